/*
 * Uploads files and streams to object storage buckets, deletes objects, and builds time-limited
 * signed download links, passing every storage call to an internal service built from the SDK
 * clients. Upload overloads lead into two paths: a File path that keys objects under
 * project/yyyyMMdd/ and can first copy the file to a randomly named temp file, and a stream path
 * that uses either that dated prefix or a caller-given upload path. Both paths strip the bucket's
 * endpoint host from the returned URL and prefix a configured domain. Presigning builds a client
 * from temporary credentials, finds the bucket from the URL host through configured maps, and
 * rewrites the signed host to a custom domain. afterPropertiesSet creates the temp directory that
 * File uploads with useFileName false copy into.
 */
package com.garneno.bridge.oss.service.impl;

import com.aliyun.oss.HttpMethod;
import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.common.auth.DefaultCredentialProvider;
import com.aliyun.oss.common.utils.StringUtils;
import com.aliyun.oss.model.GeneratePresignedUrlRequest;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.utils.IOUtils;
import com.garneno.bridge.oss.bean.ALIConfig;
import com.garneno.bridge.oss.bean.BridgeOssProperties;
import com.garneno.bridge.oss.dto.AliOSSTokenDTO;
import com.garneno.bridge.oss.service.InternalOssService;
import com.garneno.bridge.oss.service.OssService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.CollectionUtils;

public class ALIOssServiceImpl implements OssService, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(ALIOssServiceImpl.class);

    /**
     * Set by either constructor; all upload and delete I/O goes through it, so the methods here
     * only build keys, pick buckets and rewrite URLs.
     */
    private InternalOssService internalOssService;

    /**
     * Holds bucket names, endpoint domains and the bucket/domain maps; the four-argument
     * constructor also sets it directly.
     */
    @Autowired
    private BridgeOssProperties ossProperties;

    /**
     * Domain used only by the File upload path for the public bucket; the stream path takes its
     * domain from the bucket-to-domain map instead.
     */
    @Value("${infr.url.jzzc.static-img}")
    private String staticImg;

    /**
     * Domain used only by the File upload path for the private bucket.
     */
    @Value("${infr.url.jzzc.static-img-pri}")
    private String staticPreImg;

    /**
     * Computed once at class load from the JVM temp directory; temp copies of uploaded files are
     * written here.
     */
    private static final String TMP_PATH = System.getProperty("java.io.tmpdir") + File.separator + "oss_tmpfile";

    /**
     * Only internalOssService is set here; ossProperties, staticImg and staticPreImg rely on field
     * injection.
     */
    public ALIOssServiceImpl(DefaultAcsClient acsClient, OSS ossClient, ALIConfig aliConfig) {
        super();
        this.internalOssService = new InternalALIOssServiceImpl(acsClient, ossClient, aliConfig);
    }

    @Override
    public String upload(File file, String projectName) throws Exception {
        return upload(file, projectName, false);
    }

    @Override
    public String upload(File file, String projectName, boolean useFileName) throws Exception {
        return upload(file, projectName, useFileName, true);
    }

    //可以再这里去进行存储桶域名移除，或者增加自定义domain替换
    private String dealPublicPath(String publicPath, String bucketName) throws Exception {
        if (StringUtils.isNullOrEmpty(publicPath)) return "";
        // Falls back to the literal region when none is configured, so the stripped host matches
        // the SDK's default endpoint form.
        String region = StringUtils.isNullOrEmpty(ossProperties.getSdkRegion()) ?
                "oss-cn-hangzhou" : ossProperties.getSdkRegion();
        return publicPath.replaceAll("https://" + bucketName + "." + region + ".aliyuncs.com", "");
    }

    /**
     * Copies src into dest in 4 KB chunks; dest is created or overwritten, and both streams are
     * closed quietly in finally.
     */
    private void copyFile(File src, File dest) throws Exception {
        InputStream is = new FileInputStream(src);
        OutputStream os = new FileOutputStream(dest);
        try {
            byte[] buf = new byte[4096];
            int len = -1;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }
    }

    @Override
    public String upload(InputStream is, String projectName, boolean closeInputStream) throws Exception {
        // A generated name is passed with useFileName true, so the object keeps that name as-is,
        // with no extension.
        return upload(is, projectName, closeInputStream, generateFileName(), true);
    }

    private String generateTmpAbsolutPath() {
        return generateTmpAbsolutPath(generateFileName());
    }

    private String generateTmpAbsolutPath(String fileName) {
        StringBuilder sb = new StringBuilder("");
        sb.append(TMP_PATH);
        sb.append(File.separator);
        sb.append(fileName);
        return sb.toString();
    }

    /**
     * Current millis followed by the first four characters of a random UUID, e.g. 1234567890123
     * and "3f2a-..." give "12345678901233f2a"; collisions need the same millisecond and the same
     * four characters.
     */
    private String generateFileName() {
        StringBuilder sb = new StringBuilder("");
        sb.append(System.currentTimeMillis());
        sb.append(UUID.randomUUID().toString().substring(0, 4));
        return sb.toString();
    }

    @Override
    public void afterPropertiesSet() {
        // mkdir creates only the last directory, which is enough because its parent is the JVM
        // temp directory.
        File tmpDir = new File(TMP_PATH);
        if (!tmpDir.exists()) tmpDir.mkdir();
    }

    @Override
    public String upload(InputStream is, String projectName, boolean closeInputStream, String fileName) throws Exception {
        // useFileName is false here, so only the extension of fileName is kept and the rest of the
        // name is generated.
        return upload(is, projectName, closeInputStream, fileName, false);
    }

    @Override
    public void removeFiles(List<String> ossPaths) {
        removeFiles(ossPaths, true);
    }

    @Override
    public void removeFile(String ossPath) {
        removeFile(ossPath, true);
    }

    private static String checkPath(String uploadPath) {
        //处理格式问题
        if (!StringUtils.isNullOrEmpty(uploadPath)) {
            // Drops one leading slash and collapses "//" into "/", e.g. "/a//b.png" becomes
            // "a/b.png"; null or empty gives "".
            return uploadPath.startsWith("/") ? uploadPath.substring(1).replaceAll("//", "/") : uploadPath.replaceAll("//", "/");
        } else {
            return "";
        }
    }

    @Override
    public String upload(InputStream is, String projectName, boolean closeInputStream, String fileName, boolean useFileName) throws Exception {
        return upload(is, projectName, closeInputStream, fileName, useFileName, true);
    }

    @Override
    public String upload(File file, String projectName, boolean useFileName, boolean isPublic) throws Exception {
        //处理字符串，去除所有的 /
        projectName = projectName.replaceAll("/", "");
        // Key prefix is "project/yyyyMMdd/" with every slash already removed from projectName,
        // e.g. "a/b" becomes "ab/yyyyMMdd/".
        StringBuilder sb = new StringBuilder();
        sb.append(projectName);
        sb.append("/");
        // ...日期
        sb.append(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        sb.append("/");
        String uploadPath = sb.toString();
        //如果不使用源文件名，复制为随机文件名的临时文件
        if (!useFileName) {
            //获取源文件扩展名
            String[] split = file.getName().split("\\.");
            // Extension is the text after the last dot: "a.tar.gz" gives "gz", while a name with
            // no dot gives "temp".
            String suffix = split.length >= 2 ? split[split.length - 1] : "temp";
            // The copy gets a generated name so the stored object does not reuse the caller's file
            // name.
            File newFile = new File(generateTmpAbsolutPath() + "." + suffix);
            copyFile(file, newFile);
            // Reassigning file makes the finally block below delete only the temp copy, never the
            // caller's file.
            file = newFile;
        }
        String bucketName;
        if (isPublic) {
            bucketName = ossProperties.getAliconfig().getPublicBucketName();
        } else {
            bucketName = ossProperties.getAliconfig().getBucketName();
        }
        List<String> list;
        try {
            // The finally deletes the temp copy whether the upload returns or throws.
            list = internalOssService.upload(file, uploadPath, bucketName);
        } finally {
            //删除临时文件
            if (!useFileName) file.delete();
        }
        // An empty or null result from the internal service is returned to the caller as null
        // rather than a URL.
        if (CollectionUtils.isEmpty(list)) return null;
        String netFileUrl = list.get(0);
        //处理路径问题
        String relativePath = dealPublicPath(netFileUrl, bucketName);
        String staticDomain;
        if (isPublic) {
            staticDomain = staticImg;
        } else {
            staticDomain = staticPreImg;
        }
        // The public bucket maps to staticImg and the private one to staticPreImg, followed by the
        // relative key from dealPublicPath.
        return "https://" + staticDomain + relativePath;
    }

    @Override
    public String upload(InputStream is, String projectName, boolean closeInputStream, String fileName, boolean useFileName, boolean isPublic) throws Exception {
        String bucketName;
        if (isPublic) {
            bucketName = ossProperties.getAliconfig().getPublicBucketName();
        } else {
            bucketName = ossProperties.getAliconfig().getBucketName();
        }
        return upload(is, projectName, closeInputStream, fileName, useFileName, bucketName);
    }

    @Override
    public String upload(InputStream is, String projectName, boolean closeInputStream, String fileName,
                         boolean useFileName, String bucketName) throws Exception {

        // uploadPath is null, so the private upload builds the dated "project/yyyyMMdd/" prefix.
        return upload(is, closeInputStream, null, projectName, fileName, useFileName, bucketName);
    }

    /**
     * 支持传入 公共桶和私有桶名
     * @param ossPaths 带 bucketName 的ossPath
     */
    @Override
    public void removeFiles(List<String> ossPaths, boolean isPublic) {
        // ossPaths must not be null; each entry is normalized by checkPath so keys have no leading
        // slash or doubled slashes.
        List<String> newOssPaths = new ArrayList<>();
        for (String ossPath : ossPaths) {
            //处理格式问题
            newOssPaths.add(checkPath(ossPath));
        }
        String bucketName = isPublic ? ossProperties.getAliconfig().getPublicBucketName() : ossProperties.getAliconfig().getBucketName();
        // All keys go to one batch delete against the single bucket chosen by isPublic.
        internalOssService.deleteBatch(newOssPaths, bucketName);
        newOssPaths.clear();
        newOssPaths = null;
    }

    /**
     * 支持传入 公共桶和私有桶名
     * @param ossPath 带 bucketName 的ossPath
     */
    @Override
    public void removeFile(String ossPath, boolean isPublic) {
        // Same normalization as the batch form, then a single delete in the chosen bucket.
        ossPath = checkPath(ossPath);
        String bucketName = isPublic ? ossProperties.getAliconfig().getPublicBucketName() : ossProperties.getAliconfig().getBucketName();
        internalOssService.delete(ossPath, bucketName);
    }

    /**
     * @param is
     * @param projectName 文件上级目录名称
     * @param fileName    文件名称(可带扩展名,可不带)
     * @param uploadPath  可不填 ，如要指定路径则使用 '/'分割, 如 "/toumpath/subpath/filedir"
     * @param isPublic    公共区 or 私有区
     * @param useFileName 是否使用当前文件名
     * @return 文件地址
     * @throws Exception
     * @Description: 根据 指定路径上传文件, 如果 uploadPath 不为null则 上传路径为 bucketName/uploadpath/filename
     * uploadPath 为 "/" 分割, 如 "/toumpath/subpath/filedir"
     * 如果 uploadPath为null则 上传路径为 bucketName/projectName/当前日期/filename
     */
    @Override
    public String upload(InputStream is, String projectName, String fileName, String uploadPath, boolean isPublic,
                         boolean useFileName) throws Exception {
        String bucketName;
        if (isPublic) {
            bucketName = ossProperties.getAliconfig().getPublicBucketName();
        } else {
            bucketName = ossProperties.getAliconfig().getBucketName();
        }

        // Only the bucket choice differs from the overload below.
        return upload(is, projectName, fileName, uploadPath, bucketName, useFileName);
    }

    /**
     * @param is
     * @param projectName 文件上级目录名称
     * @param fileName    文件名称(可带扩展名,可不带)
     * @param uploadPath  可不填 ，如要指定路径则使用 '/'分割, 如 "/toumpath/subpath/filedir"
     * @param bucketName  仓库名称
     * @param useFileName 否使用当前文件名
     * @return 文件地址
     * @throws Exception
     * @Description: 根据 指定路径上传文件, 如果 uploadPath 不为null则 上传路径为 bucketName/uploadpath/filename
     * uploadPath 为 "/" 分割, 如 "/toumpath/subpath/filedir"
     * 如果 uploadPath为null则 上传路径为 bucketName/projectName/当前日期/filename
     */
    @Override
    public String upload(InputStream is, String projectName, String fileName, String uploadPath, String bucketName,
                         boolean useFileName) throws Exception {
        // closeInputStream is false, so on this path the caller still owns the stream and must
        // close it.
        return upload(is, false, uploadPath, projectName, fileName, useFileName, bucketName);
    }

    /**
     * Joins projectName and uploadPath with exactly one slash: "img" with "/x/y" or with "x/y"
     * both give "img/x/y".
     */
    private String getOssPathString(String projectName, String uploadPath) {
        String slash = "/";
        //如果文件路径以 "/" 开头则直接拼接，否则补充 "/" 后拼接
        String key;
        if (uploadPath.startsWith(slash)) {
            key = projectName + uploadPath;
        } else {
            key = projectName + slash + uploadPath;
        }
        return key;
    }

    /**
     * Builds the full object key, uploads the stream, and rewrites the returned URL to the
     * bucket's mapped domain; projectName must not be null.
     */
    private String upload(InputStream is, boolean closeInputStream, String uploadPath, String projectName,
                          String fileName, boolean useFileName, String bucketName) throws Exception {

        try {
            //处理字符串，去除所有的 /
            projectName = projectName.replaceAll("/", "");
            StringBuilder sb = new StringBuilder();
            // Null or empty uploadPath selects the dated prefix; otherwise the caller's path is
            // placed under the project name.
            if (org.springframework.util.StringUtils.isEmpty(uploadPath)) {
                sb.append(projectName);
                sb.append("/");
                // ...日期
                sb.append(new SimpleDateFormat("yyyyMMdd").format(new Date()));
                sb.append("/");
            } else {
                // e.g. project "img" and uploadPath "/x/y" give "img/x/y", and a slash is appended
                // before the file name.
                uploadPath = getOssPathString(projectName, uploadPath);
                sb.append(uploadPath);
                sb.append("/");
            }
            //如果 文件名称 为空 则 uuid+时间作为文件名称
            if (StringUtils.isNullOrEmpty(fileName)) {
                // No file name given: a generated name with no extension is used even when
                // useFileName is true.
                sb.append(generateFileName());
            } else {
                //如果需要自制生产文件路径
                if (!useFileName){
                    //获取源文件扩展名
                    String[] split = fileName.split("\\.");
                    // Keeps only the extension of the given name, e.g. "photo.jpg" gives
                    // "<generated>.jpg", while "photo" gives "<generated>.temp".
                    String suffix= split.length >=2? split[split.length-1]:"temp";
                    String newFileName = generateFileName() + "."+suffix;
                    sb.append(newFileName);
                }else {
                    //添加文件名
                    sb.append(fileName);
                }
            }
            uploadPath = sb.toString();
            //处理格式问题
            uploadPath = uploadPath.replaceAll("//", "/");
            List<String> list = internalOssService.upload(bucketName, uploadPath, is);
            if (CollectionUtils.isEmpty(list)) return null;

            String netFileUrl = list.get(0);
            // The returned domain comes from the bucket-to-domain map, not from staticImg or
            // staticPreImg.
            String domain = ossProperties.getBucketNameStaticUrlMap().get(bucketName);
            String relativePath = dealPublicPath(netFileUrl, bucketName);
            return "https://" + domain + relativePath;
        } finally {
            // Runs on success and on failure, but only when the caller asked for the stream to be
            // closed.
            if (closeInputStream)
                IOUtils.closeQuietly(is);
        }
    }

    private String getCustomBucketName(String url) {
        return getBucketName(url, Arrays.asList(ossProperties.getCustomOssEndpointDomain()));
    }

    private static String retainDomainPath(String url) {
        if (StringUtils.isNullOrEmpty(url)) {
            return url;
        }
        url = url.replace("https://", "").replace("http://", "");
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        return url;
    }

    private String getAliBucketName(String url) {
        return getBucketName(url, Arrays.asList(ossProperties.getAliOssEndpointDomain(), ossProperties.getAliOssInternalEndpointDomain()));
    }

    /**
     * Uses the first listed domain found in the URL and returns the text before it minus the
     * joining dot, e.g. "bkt.oss.example/k" with domain "oss.example" gives "bkt"; returns null
     * when no domain matches.
     */
    private String getBucketName(String url, List<String> domains) {
        url = retainDomainPath(url);
        int domainIdx = -1;
        for (String domain : domains) {
            domainIdx = url.indexOf(domain);
            if (domainIdx != -1) {
                break;
            }
        }
        if (domainIdx == -1) {
            return null;
        }
        return url.substring(0, domainIdx - 1);
    }

    private static String getFilePath(String url) {
        url = retainDomainPath(url);
        int pathStartIdx = url.indexOf("/");
        if (pathStartIdx == -1) {
            return null;
        }
        url = url.substring(pathStartIdx + 1);
        return url;
    }

    /**
     * Reverse lookup in the custom-to-bucket map; the first key in iteration order whose value
     * equals aliBucketName wins, and null means no mapping.
     */
    private String getCostomBucketNameByAliBucketName(String aliBucketName) {
        for (String customBucketName : ossProperties.getCustomBucketAliBucketMap().keySet()) {
            String mappedAliBucketName = ossProperties.getCustomBucketAliBucketMap().get(customBucketName);
            if (Objects.equals(aliBucketName, mappedAliBucketName)) {
                return customBucketName;
            }
        }
        return null;
    }

    /**
     * Swaps the "bucket.endpointDomain" host of a signed URL for "customBucket.customDomain",
     * keeping path and signature query untouched.
     */
    private String aliDomainToCustomDomain(String url, String aliBucket) {
        String customBucket = getCostomBucketNameByAliBucketName(aliBucket);
        String aliBucketDomain = String.format("%s.%s", aliBucket,
                ossProperties.getAliOssEndpointDomain());
        String customBucketDomain = String.format("%s.%s",
                customBucket, ossProperties.getCustomOssEndpointDomain());

        url = url.replaceAll(aliBucketDomain, customBucketDomain);
        return url;
    }

    @Override
    public String preSignFileUrl(AliOSSTokenDTO aliOSSTokenDTO, String bucketName, String fileUrl) {
        List<String> fileUrls = new ArrayList<>();
        fileUrls.add(fileUrl);
        List<String> presinedUrls = preSignFileUrl(aliOSSTokenDTO, bucketName, fileUrls);
        // Wraps the URL in a one-element list, so exactly one signed URL comes back.
        return presinedUrls.get(0);
    }

    @Override
    public List<String> preSignFileUrl(AliOSSTokenDTO aliOSSTokenDTO, String bucketName, List<String> fileUrls) {
        // These checks run only when the JVM has assertions enabled.
        assert (aliOSSTokenDTO != null);
        assert !StringUtils.isNullOrEmpty(aliOSSTokenDTO.getAccessKeyId());
        assert !StringUtils.isNullOrEmpty(aliOSSTokenDTO.getAccessKeySecret());
        assert !StringUtils.isNullOrEmpty(aliOSSTokenDTO.getSecurityToken());
        assert (fileUrls != null);
        // Temporary credentials with a security token; a new client is built for every call and
        // shut down in the finally below.
        DefaultCredentialProvider credentialsProvider = new DefaultCredentialProvider(
                aliOSSTokenDTO.getAccessKeyId(), aliOSSTokenDTO.getAccessKeySecret(),
                aliOSSTokenDTO.getSecurityToken());
        OSS ossClient = new OSSClientBuilder().build(ossProperties.getAliconfig().getSdkOssEndpoint(), credentialsProvider);

        // One expiry shared by every URL in the batch: now plus the configured seconds, e.g. 600
        // gives 600000 ms later; the 1000L keeps the product in long arithmetic.
        Date expiration = new Date();
        long expTimeMillis = expiration.getTime();
        expTimeMillis += ossProperties.getDownlodDurationSeconds() * 1000L;
        expiration.setTime(expTimeMillis);

        List<String> presinedUrls = new LinkedList<>();
        try {
            for (String fileUrl : fileUrls) {
                // Only the key is taken from the URL; the bucket comes from the bucketName
                // argument, not from the URL's host.
                String filePath = getFilePath(fileUrl);
                GeneratePresignedUrlRequest req = new GeneratePresignedUrlRequest(bucketName, filePath, HttpMethod.GET);
                req.setExpiration(expiration);
                URL presignUrl = ossClient.generatePresignedUrl(req);
                String presinedUrl = presignUrl.toString();
                log.info("OSS文件生成签名:original:{},bucket:{}", fileUrl, bucketName);
                // Signing happens against the SDK endpoint host, so the result is rewritten to the
                // custom domain afterwards.
                presinedUrl = aliDomainToCustomDomain(presinedUrl, bucketName);
                presinedUrls.add(presinedUrl);
            }
        } finally {
            ossClient.shutdown();
        }
        return presinedUrls;
    }

    @Override
    public String preSignFileUrl(AliOSSTokenDTO tokenDTO, String fileUrl) {
        String bucketName = getAliBucketNameByFileUrl(fileUrl);
        return preSignFileUrl(tokenDTO, bucketName, fileUrl);
    }

    @Override
    public List<String> preSignFileUrl(AliOSSTokenDTO tokenDTO, List<String> fileUrls) {
        // Each URL resolves its own bucket and goes through the single-URL method, so each URL
        // gets its own client.
        List<String> preSignUrls = new LinkedList<>();
        for (String fileUrl : fileUrls) {
            String bucketName = getAliBucketNameByFileUrl(fileUrl);
            String preSignUrl = preSignFileUrl(tokenDTO, bucketName, fileUrl);
            preSignUrls.add(preSignUrl);
        }
        return preSignUrls;
    }

    private String getAliBucketNameByFileUrl(String fileUrl) {
        // 先替换特殊域名，再按自定义域名或阿里云域名解析桶名，解析不到时使用默认私有桶
        fileUrl = fileUrl.toLowerCase();
        for (String specialDomain : ossProperties.getPriBucketSpecialDomainMap().keySet()) {
            // Each special domain is rewritten to its mapped value once, before any bucket
            // matching, so those hosts then resolve through the normal domain checks.
            fileUrl = fileUrl.replaceFirst(specialDomain, ossProperties.getPriBucketSpecialDomainMap().get(specialDomain));
        }
        String aliBucketName = null;
        String customBucketName = null;
        if (fileUrl.contains(ossProperties.getCustomOssEndpointDomain())) {
            customBucketName = getCustomBucketName(fileUrl);
            aliBucketName = ossProperties.getCustomBucketAliBucketMap().get(customBucketName);
        }
        // A match on the SDK endpoint domains overrides any bucket found through the custom
        // domain.
        if (fileUrl.contains(ossProperties.getAliOssEndpointDomain()) ||
                fileUrl.contains(ossProperties.getAliOssInternalEndpointDomain())) {
            aliBucketName = getAliBucketName(fileUrl);
        }
        // Falls back to the default private bucket when neither domain form yields a bucket name.
        if (StringUtils.isNullOrEmpty(aliBucketName)) {
            aliBucketName = ossProperties.getAliconfig().getBucketName();
        }
        return aliBucketName;
    }

    /**
     * Sets every dependency directly, unlike the other constructor, which leaves ossProperties and
     * both static domains to injection.
     */
    public ALIOssServiceImpl(InternalOssService internalOssService, BridgeOssProperties ossProperties,
                             String staticImg, String staticPreImg) {
        super();
        this.internalOssService = internalOssService;
        this.ossProperties = ossProperties;
        this.staticImg = staticImg;
        this.staticPreImg = staticPreImg;
    }
}
