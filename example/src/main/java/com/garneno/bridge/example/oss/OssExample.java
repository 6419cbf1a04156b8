/*
 * Command-line walkthrough of OssService against a live endpoint. It uploads one file twice, first
 * as a File and then as a stream, and presigns the stream upload's URL with STS credentials bound
 * from example.oss.token. It then downloads through that URL, deletes the object and fetches the
 * URL again to show the status after removal.
 */
package com.garneno.bridge.example.oss;

import com.garneno.bridge.oss.dto.AliOSSTokenDTO;
import com.garneno.bridge.oss.service.OssService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;

import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 用法：OssExample &lt;file&gt;（OSS 替身服务见 README）
 */
@SpringBootApplication
public class OssExample {

    public static void main(String[] args) throws Exception {
        File file = new File(args[0]);
        try (ConfigurableApplicationContext ctx = new SpringApplicationBuilder(OssExample.class)
                .web(WebApplicationType.NONE).run()) {
            OssService ossService = ctx.getBean(OssService.class);
            System.out.println("upload(File): " + ossService.upload(file, "example"));
            String url;
            try (InputStream in = new FileInputStream(file)) {
                // The inner try closes the stream once upload returns; the URL from this call is
                // the one presigned and removed below.
                url = ossService.upload(in, "example", true, file.getName(), true);
            }
            System.out.println("upload(InputStream): " + url);

            // BindResult.get throws NoSuchElementException when no example.oss.token properties
            // are set.
            AliOSSTokenDTO token = Binder.get(ctx.getEnvironment()).bind("example.oss.token", AliOSSTokenDTO.class).get();
            String presigned = ossService.preSignFileUrl(token, url);
            System.out.println("presigned: " + presigned);
            HttpURLConnection get = (HttpURLConnection) new URI(presigned).toURL().openConnection();
            // getInputStream throws IOException for 4xx and 5xx statuses, so a failed download
            // ends the program here.
            System.out.println("GET presigned: " + get.getResponseCode() + ", " + get.getInputStream().readAllBytes().length + " bytes");

            // 桶名之后的路径即对象路径
            String path = URI.create(presigned).getPath();
            // For a path /bucket/dir/a.txt, indexOf('/', 1) finds the slash after the bucket,
            // which leaves /dir/a.txt.
            ossService.removeFile(path.substring(path.indexOf('/', 1)));
            HttpURLConnection again = (HttpURLConnection) new URI(presigned).toURL().openConnection();
            // getResponseCode returns the status without throwing, so the code after removal
            // prints even on an error.
            System.out.println("after removeFile, GET presigned: " + again.getResponseCode());
        }
    }
}
