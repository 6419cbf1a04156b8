/*
 * Tests OssService against the in-memory OssStandInServer on a free port, with the SDK endpoint
 * pointed at it and type ALI selected. Each check reads objects straight from that server with a
 * plain GET on /bucket/key, so it sees exactly which bucket and key an upload reached. The tests
 * cover generated and kept file names, project and path handling, and deletion from the public or
 * private bucket. They also cover presigned URLs, including whether the temporary client is
 * closed. The static-domain properties decide the host part of returned URLs.
 */
package com.garneno.bridge.oss;

import com.aliyun.oss.common.comm.IdleConnectionReaper;
import com.garneno.bridge.oss.dto.AliOSSTokenDTO;
import com.garneno.bridge.oss.service.OssService;
import com.garneno.bridge.stubs.oss.OssStandInServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class OssServiceTest {

    static final byte[] CONTENT = "hello oss".getBytes(StandardCharsets.UTF_8);
    /**
     * These bucket names must match the properties set below, because get() reads objects by them.
     */
    static final String PUBLIC_BUCKET = "s-yyjzt-com";
    static final String PRIVATE_BUCKET = "s-pri-yyjzt-com";

    static OssStandInServer server;
    static ApplicationContextRunner contextRunner;

    @TempDir
    Path dir;

    @BeforeAll
    static void startStandIn() throws Exception {
        // Port 0 takes a free port, which the endpoint property then reads back.
        server = OssStandInServer.start(0);
        contextRunner = new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(BridgeOssAutoConfiguration.class))
                .withPropertyValues("bridge.oss.type=ALI",
                        "bridge.oss.aliconfig.sdk-oss-endpoint=http://localhost:" + server.getPort(),
                        "bridge.oss.aliconfig.access-key-id=test-id",
                        "bridge.oss.aliconfig.access-key-secret=test-secret",
                        "bridge.oss.aliconfig.public-bucket-name=" + PUBLIC_BUCKET,
                        "bridge.oss.aliconfig.bucket-name=" + PRIVATE_BUCKET,
                        "infr.url.jzzc.static-img=s.demo-corp.example",
                        "infr.url.jzzc.static-img-pri=s-pri.demo-corp.example");
    }

    @AfterAll
    static void stopStandIn() {
        server.stop();
    }

    @Test
    void fileUploadLandsUnderProjectAndDateOnStaticDomain() throws Exception {
        File file = Files.write(dir.resolve("photo.png"), CONTENT).toFile();
        // The date folder in keys uses yyyyMMdd, so it is computed here to build the expected
        // keys.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        contextRunner.run(ctx -> {
            OssService ossService = ctx.getBean(OssService.class);

            // The slashes around "/demo/" do not appear in the key, which starts with "demo/"
            // under the date folder.
            String url = ossService.upload(file, "/demo/");
            assertThat(url).startsWith("https://s.demo-corp.example");
            String key = keyOf(url, "demo/");
            // Without the keep-name flag, the stored name is 13 digits and 4 lowercase hex
            // characters, and the .png extension is kept.
            assertThat(key).matches("demo/" + today + "/\\d{13}[0-9a-f]{4}\\.png");
            assertThat(get(PUBLIC_BUCKET, key)).isEqualTo(CONTENT);

            // The true flag keeps the original file name under the same project and date folder.
            String named = ossService.upload(file, "demo", true);
            assertThat(keyOf(named, "demo/")).isEqualTo("demo/" + today + "/photo.png");

            File missing = dir.resolve("missing.png").toFile();
            // A missing file makes upload throw, and nothing is stored under its name.
            assertThatThrownBy(() -> ossService.upload(missing, "demo", true)).isInstanceOf(RuntimeException.class);
            assertThat(get(PUBLIC_BUCKET, "demo/" + today + "/missing.png")).isNull();
        });
    }

    @Test
    void streamUploadWithPathLandsUnderIt() {
        contextRunner.run(ctx -> {
            String url = ctx.getBean(OssService.class).upload(new ByteArrayInputStream(CONTENT), "demo", "a.txt", "/sub/dir", true, true);
            // the bucket's static domain; the stand-in's host is not Aliyun's, so dealPublicPath leaves it in
            assertThat(url).startsWith("https://s.demo-corp.example").endsWith("/demo/sub/dir/a.txt");
            // The path "/sub/dir" ends up between the project and the file name with no doubled
            // slashes.
            assertThat(get(PUBLIC_BUCKET, "demo/sub/dir/a.txt")).isEqualTo(CONTENT);
        });
    }

    @Test
    void removeDeletesFromTheRightBucket() throws Exception {
        File file = Files.write(dir.resolve("doc.txt"), CONTENT).toFile();
        contextRunner.run(ctx -> {
            OssService ossService = ctx.getBean(OssService.class);
            String publicKey = keyOf(ossService.upload(file, "demo", true), "demo/");
            // The extra false argument sends the file to the private bucket. Both uploads then
            // share the key demo/<date>/doc.txt in different buckets, so the deletes below show
            // which bucket each call used.
            String privateKey = keyOf(ossService.upload(file, "demo", true, false), "demo/");
            assertThat(get(PRIVATE_BUCKET, privateKey)).isEqualTo(CONTENT);

            // The key is passed with a leading slash and false selects the private bucket, so only
            // that copy goes and the public one stays.
            ossService.removeFiles(Arrays.asList("/" + privateKey), false);
            assertThat(get(PRIVATE_BUCKET, privateKey)).isNull();
            assertThat(get(PUBLIC_BUCKET, publicKey)).isEqualTo(CONTENT);

            ossService.removeFile(publicKey);
            assertThat(get(PUBLIC_BUCKET, publicKey)).isNull();
        });
    }

    @Test
    void presignedUrlFetchesTheBytes() {
        contextRunner.run(ctx -> {
            OssService ossService = ctx.getBean(OssService.class);
            String url = ossService.upload(new ByteArrayInputStream(CONTENT), "demo", true, "Sign.txt", true);
            AliOSSTokenDTO token = new AliOSSTokenDTO();
            token.setAccessKeyId("sts-id");
            token.setAccessKeySecret("sts-secret");
            token.setSecurityToken("sts-token");

            // IdleConnectionReaper.size counts live OSS SDK clients, so an unchanged count after
            // preSignFileUrl shows that its client was shut down.
            int clients = IdleConnectionReaper.size();
            String presigned = ossService.preSignFileUrl(token, url);
            // The endpoint is path style, so the bucket sits in the URL path and the signature
            // travels as a query parameter.
            assertThat(presigned).contains("/" + PUBLIC_BUCKET + "/demo/").contains("Signature=");
            // the client made for the STS token is shut down again
            assertThat(IdleConnectionReaper.size()).isEqualTo(clients);
            assertThat(read(presigned)).isEqualTo(CONTENT);
        });
    }

    @Test
    void noUsableServiceUnlessTypeIsAli() {
        // With any type other than ALI, the context offers no OssService bean.
        contextRunner.withPropertyValues("bridge.oss.type=AWS")
                .run(ctx -> assertThat(ctx.getBeanProvider(OssService.class).getIfAvailable()).isNull());
    }

    /** object key in a returned URL: from the project folder on */
    static String keyOf(String url, String project) {
        // lastIndexOf takes the last occurrence, so a project name that also appears in the host
        // or bucket does not cut the key short.
        return url.substring(url.lastIndexOf(project));
    }

    static byte[] get(String bucket, String key) throws Exception {
        return read("http://127.0.0.1:" + server.getPort() + "/" + bucket + "/" + key);
    }

    /** body of a GET, or null on 404 */
    static byte[] read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The response code is checked first, because HttpURLConnection.getInputStream throws on a
        // 404 instead of returning the error body.
        if (connection.getResponseCode() == 404) {
            return null;
        }
        return connection.getInputStream().readAllBytes();
    }
}
