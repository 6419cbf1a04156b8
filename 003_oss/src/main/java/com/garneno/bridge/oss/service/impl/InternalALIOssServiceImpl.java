/*
 * Stores, fetches, lists, deletes and pre-signs objects in Aliyun OSS through the injected OSS
 * client, with ALIConfig supplying the default bucket and the endpoint for result URLs. Most
 * overloads fill in defaults and call the next-wider variant, so each call reaches one working
 * method. Download and upload fall back to the configured bucket when the bucket name is null or
 * empty, while delete, list and pre-sign only default it in their shorter overloads. Uploads place
 * one local file under a slash-terminated prefix and return a one-element list holding the
 * object's https URL. Listing follows the marker through truncated pages until every matching key
 * is collected.
 */
package com.garneno.bridge.oss.service.impl;

import com.aliyun.oss.HttpMethod;
import com.aliyun.oss.OSS;
import com.aliyun.oss.model.GeneratePresignedUrlRequest;
import com.aliyun.oss.model.ListObjectsRequest;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.OSSObjectSummary;
import com.aliyun.oss.model.ObjectListing;
import com.aliyun.oss.model.ObjectMetadata;
import com.aliyuncs.DefaultAcsClient;
import com.garneno.bridge.oss.bean.ALIConfig;
import com.garneno.bridge.oss.callback.ProgressCallback;
import com.garneno.bridge.oss.service.InternalOssService;
import com.garneno.bridge.oss.util.ByteUtils;
import com.garneno.bridge.oss.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 阿里云对象存储服务实现类
 */
class InternalALIOssServiceImpl implements InternalOssService {

    private final static Logger log = LoggerFactory.getLogger(InternalALIOssServiceImpl.class);

    private final DefaultAcsClient acsClient;

    /**
     * Every object operation goes through this client; it is set once by the constructor.
     */
    private final OSS ossClient;

    /**
     * Supplies the fallback bucket name and the endpoint that getFullUrl builds URLs from.
     */
    private final ALIConfig aliConfig;

    @Override
    public void downloadFile(String key, String downloadPath) {
        // A null bucket makes downloadFileStream use the configured bucket.
        downloadFile(key, downloadPath, null);
    }

    @Override
    public void downloadFile(String key, String downloadPath, String bucketName) {
        downloadFile(key, downloadPath, bucketName, null);
    }

    @Override
    public void downloadFile(String key, String downloadPath, String bucketName, ProgressCallback callback) {
        downloadFile(key, downloadPath, bucketName, callback, false);
    }

    @Override
    public void downloadFile(String key, String downloadPath, String bucketName, ProgressCallback callback, boolean async) {
        downloadFile(key, downloadPath, bucketName, callback, async, false);
    }

    /**
     * Reads the whole object into a byte array with ByteUtils before writing it to downloadPath,
     * so the object must fit in memory.
     */
    @Override
    public void downloadFile(String key, String downloadPath, String bucketName, ProgressCallback callback, boolean async, boolean decrypted) {
        // The stream is opened before the try but is still closed by try-with-resources, whether
        // or not the read or write succeeds.
        InputStream in = this.downloadFileStream(key, bucketName);
        //文件到磁盘
        File file = new File(downloadPath);
        try (in) {
            byte[] bytes = ByteUtils.toByteArray(in);
            FileUtils.writeByteArrayToFile(file, bytes);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public InputStream downloadFileStream(String key, String bucketName) {
        return downloadFileStream(key, bucketName, false);
    }

    /**
     * The caller owns the returned content stream and must close it; downloadFile does so through
     * try-with-resources.
     */
    @Override
    public InputStream downloadFileStream(String key, String bucketName, boolean decrypted) {
        if (bucketName == null || bucketName.isEmpty()) {
            bucketName = aliConfig.getBucketName();
        }
        OSSObject ossObject = ossClient.getObject(bucketName, key);
        return ossObject.getObjectContent();
    }

    @Override
    public void downloadDir(String key, String downloadDirPath) {
        throw new NotImplementedException();
    }

    @Override
    public void downloadDir(String key, String downloadDirPath, String bucketName) {
        throw new NotImplementedException();
    }

    @Override
    public void downloadDir(String key, String downloadDirPath, String bucketName, ProgressCallback callback) {
        throw new NotImplementedException();
    }

    @Override
    public void downloadDir(String key, String downloadDirPath, String bucketName, ProgressCallback callback, boolean async) {
        throw new NotImplementedException();
    }

    @Override
    public void downloadDir(String key, String downloadDirPath, String bucketName, ProgressCallback callback, boolean async, boolean decrypted) {
        throw new NotImplementedException();
    }

    @Override
    public List<String> upload(File file, String uploadPath) {
        return upload(file, uploadPath, null);
    }

    @Override
    public List<String> upload(File file, String uploadPath, String bucketName) {
        return upload(file, uploadPath, bucketName, null);
    }

    @Override
    public List<String> upload(File file, String uploadPath, String bucketName, ProgressCallback callback) {
        return upload(file, uploadPath, bucketName, callback, false);
    }

    @Override
    public List<String> upload(File file, String uploadPath, String bucketName, ProgressCallback callback, boolean async) {
        return upload(file, uploadPath, bucketName, callback, false, true);
    }

    /**
     * Path normalisation example: "docs" becomes "docs/" and the key "docs/a.pdf"; "docs/" is left
     * unchanged; null or "" gives the bare key "a.pdf" with no leading slash.
     */
    @Override
    public List<String> upload(File file, String uploadPath, String bucketName, ProgressCallback callback, boolean async, boolean isPreview) {
        if (bucketName == null || bucketName.isEmpty()) {
            bucketName = aliConfig.getBucketName();
        }
        if (uploadPath == null) {
            uploadPath = "";
        }
        if (uploadPath.length() > 0 && !uploadPath.endsWith("/")) {
            uploadPath = uploadPath + "/";
        }
        // On success the list always holds exactly one URL.
        List<String> urlList = new LinkedList<>();
        if (file.isDirectory()) {
            throw new NotImplementedException();
        }
        // The MIME type is guessed from the local file through its file: URL connection and stored
        // as the object's Content-Type.
        if (isPreview) {
            try {
                URLConnection connection = file.toURL().openConnection();
                String mimeType = connection.getContentType();
                ObjectMetadata meta = new ObjectMetadata();
                meta.setContentType(mimeType);
                ossClient.putObject(bucketName, uploadPath + file.getName(), file, meta);
            } catch (Exception ex) {
                log.error("文件读取失败:{},{}", file.getAbsolutePath(), ex);
                throw new RuntimeException(ex.getMessage(), ex);
            }
        } else {
            // No metadata is passed here, so the SDK decides the content type itself.
            ossClient.putObject(bucketName, uploadPath + file.getName(), file);
        }
        // The URL is built from the same bucket and key as the put, so it names the object just
        // written.
        urlList.add(getFullUrl(bucketName, uploadPath + file.getName()));
        return urlList;
    }

    @Override
    public List<String> uploadEncrypt(File file, String uploadPath) {
        throw new NotImplementedException();
    }

    @Override
    public List<String> uploadEncrypt(File file, String uploadPath, String bucketName) {
        throw new NotImplementedException();
    }

    @Override
    public List<String> uploadEncrypt(File file, String uploadPath, String bucketName, ProgressCallback callback) {
        throw new NotImplementedException();
    }

    @Override
    public List<String> uploadEncrypt(File file, String uploadPath, String bucketName, ProgressCallback callback, boolean async) {
        throw new NotImplementedException();
    }

    @Override
    public List<String> uploadVideo(File file, String uploadPath) {
        return null;
    }

    @Override
    public List<String> uploadVideo(File file, String uploadPath, String bucketName) {
        return null;
    }

    @Override
    public List<String> uploadVideo(File file, String uploadPath, String bucketName, ProgressCallback callback) {
        return null;
    }

    @Override
    public List<String> uploadVideo(File file, String uploadPath, String bucketName, ProgressCallback callback, boolean async) {
        return null;
    }

    @Override
    public List<String> uploadBatch(List<File> files, String uploadPath) {
        throw new NotImplementedException();
    }

    @Override
    public List<String> uploadBatch(List<File> files, String uploadPath, String bucketName) {
        throw new NotImplementedException();
    }

    @Override
    public List<String> uploadBatch(List<File> files, String uploadPath, String bucketName, ProgressCallback callback) {
        throw new NotImplementedException();
    }

    @Override
    public List<String> uploadBatch(List<File> files, String uploadPath, String bucketName, ProgressCallback callback, boolean async) {
        throw new NotImplementedException();
    }

    @Override
    public List<String> uploadBatch(List<File> files, String uploadPath, String bucketName, ProgressCallback callback, boolean async, boolean encrypted) {
        throw new NotImplementedException();
    }

    @Override
    public void delete(String fileKey) {
        delete(fileKey, aliConfig.getBucketName());
    }

    @Override
    public void delete(String fileKey, String bucketName) {
        // The bucket name is used as given, with no fallback when it is null or empty.
        ossClient.deleteObject(bucketName, fileKey);
    }

    @Override
    public void deleteBatch(List<String> fileKeys) {
        deleteBatch(fileKeys, aliConfig.getBucketName());
    }

    @Override
    public void deleteBatch(List<String> fileKeys, String bucketName) {
        // Deletes run one request per key, in list order; an exception stops the remaining
        // deletes, and earlier ones stay applied.
        fileKeys.forEach(f -> delete(f, bucketName));
    }

    @Override
    public List<String> listFiles() {
        return listFiles(aliConfig.getBucketName());
    }

    @Override
    public List<String> listFiles(String bucketName) {
        return listFiles(bucketName, null);
    }

    /**
     * Pages through the listing: each request after the first resumes at the previous page's next
     * marker, and delimiter and max-keys are left null so the client defaults apply; e.g. three
     * truncated pages mean three requests and one combined key list.
     */
    @Override
    public List<String> listFiles(String bucketName, String prefix) {
        ObjectListing objectListing = ossClient.listObjects(bucketName, prefix);
        List<OSSObjectSummary> objectSummary = objectListing.getObjectSummaries();
        while (objectListing.isTruncated()) {
            objectListing = ossClient.listObjects(new ListObjectsRequest(bucketName, prefix, objectListing.getNextMarker(), null, null));
            // Later pages are appended to the summary list taken from the first page.
            objectSummary.addAll(objectListing.getObjectSummaries());
        }
        // Only the keys are returned, in listing order.
        return objectSummary.stream().map(OSSObjectSummary::getKey).collect(Collectors.toList());
    }

    @Override
    public URL preSignFileUrl(String fileKey) {
        return preSignFileUrl(fileKey, expTimeMillis);
    }

    @Override
    public URL preSignFileUrl(String fileKey, long expTimeMillis) {
        return preSignFileUrl(aliConfig.getBucketName(), fileKey, expTimeMillis);
    }

    @Override
    public URL preSignFileUrl(String bucketName, String fileKey, long expTimeMillis) {
        return preSignFileUrl(bucketName, fileKey, expTimeMillis, false);
    }

    /**
     * The URL is signed for GET only; its expiry is absolute, e.g. expTimeMillis 3600000 makes it
     * valid until one hour after this call.
     */
    @Override
    public URL preSignFileUrl(String bucketName, String fileKey, long expTimeMillis, boolean pathStyleAccess) {
        GeneratePresignedUrlRequest req = new GeneratePresignedUrlRequest(bucketName, fileKey, HttpMethod.GET);
        Date expiration = new Date(System.currentTimeMillis() + expTimeMillis);
        req.setExpiration(expiration);
        return ossClient.generatePresignedUrl(req);
    }

    private String getFullUrl(String bucketName, String key) {
        return String.format("%s%s.%s/%s","https://",bucketName,aliConfig.getSdkOssEndpoint().replace("https://","").replace("http://",""),key);
    }

    @Override
    public String uploadAsStream(InputStream in, String fileName, String uploadPath) {
        throw new NotImplementedException();
    }

    @Override
    public String uploadAsStream(InputStream in, String fileName, String uploadPath, String bucketName, ProgressCallback callback, boolean async) {
        throw new NotImplementedException();
    }

    @Override
    public String uploadAsStream(InputStream in, String fileName, String uploadPath, boolean redefineName) {
        throw new NotImplementedException();
    }

    @Override
    public String uploadAsStream(InputStream in, String fileName, String uploadPath, String bucketName, boolean redefineName) {
        throw new NotImplementedException();
    }

    @Override
    public String uploadAsStream(InputStream in, String fileName, String uploadPath, String bucketName, ProgressCallback callback, boolean redefineName, boolean async) {
        throw new NotImplementedException();
    }

    /**
     * Bucket and key are used exactly as given, with no fallback bucket and no prefix
     * normalisation; the stream is not closed here, so the caller keeps ownership.
     */
    @Override
    public List<String> upload(String bucketName, String fileKey, InputStream is) throws Exception {
        List<String> urlList = new LinkedList<>();
        ossClient.putObject(bucketName, fileKey, is);
        urlList.add(getFullUrl(bucketName, fileKey));
        return urlList;
    }

    /**
     * All three dependencies are assigned once and never replaced.
     */
    public InternalALIOssServiceImpl(DefaultAcsClient acsClient, OSS ossClient, ALIConfig aliConfig) {
        this.acsClient = acsClient;
        this.ossClient = ossClient;
        this.aliConfig = aliConfig;
    }
}
