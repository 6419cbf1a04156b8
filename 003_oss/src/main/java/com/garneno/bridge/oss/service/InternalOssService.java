package com.garneno.bridge.oss.service;

import com.garneno.bridge.oss.callback.ProgressCallback;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Oss操作接口类
 *
 */
public interface InternalOssService {
    /** 默认过期时间, 1分钟 */
    Long expTimeMillis = 1000 * 60L;

    /**
     *  上传文件(不对页面展示使用)
     * @param file 文件流
     * @param dir oss目录
     */
    List<String> upload(File file, String dir);

    /**
     * 上传文件并指定文件名(不对页面展示使用)
     * @param file 文件流
     * @param dir oss目录
     * @param bucketName 存储桶
     */
    List<String> upload(File file, String dir, String bucketName);

    /**
     * 上传文件并指定文件名、进度回调(不对页面展示使用)
     * @param file 文件流
     * @param dir oss目录
     * @param bucketName 存储桶
     * @param progressCallback 回调
     */
    List<String> upload(File file, String dir, String bucketName, ProgressCallback progressCallback);

     /**
      * 上传文件，可加密存储并返回oss文件路径,默认单线程重试传输, 用于上传大文件
      * @param file 文件流
      * @param dir oss目录
      * @param async 是否异步
     */
    List<String> upload(File file, String dir, String bucketName, ProgressCallback progressCallback, boolean async);

    /**
     * 上传文件，可加密存储并返回oss文件路径,默认单线程重试传输, 用于上传大文件
     * @param file 文件流
     * @param dir oss目录
     * @param bucketName 存储桶
     * @param progressCallback 回调
     * @param async 是否异步
     * @param isPreview 是否按文件类型设置 Content-Type 以便预览
     */
    List<String> upload(File file, String dir, String bucketName, ProgressCallback progressCallback, boolean async, boolean isPreview);


    /**
     * 上传流文件,返回oss文件路径
     * @param inputStream 输入流
     * @param dir oss目录
     * @param fileName 文件名
     */
    String uploadAsStream(InputStream inputStream, String dir, String fileName);

    /**
     * 上传流文件，可加密存储,返回oss文件路径
     * @param inputStream 输入流
     * @param dir oss目录
     * @param fileName 文件名
     * @param encrypt 是否加密存储
     */
    String uploadAsStream(InputStream inputStream, String dir, String fileName, boolean encrypt);

    /**
     * 上传流文件，可加密存储,返回oss文件路径
     * @param inputStream 输入流
     * @param dir oss目录
     * @param fileName 文件名
     * @param contentType 文件类型
     * @param encrypt 是否加密存储
     */
    String uploadAsStream(InputStream inputStream, String dir, String fileName, String contentType, boolean encrypt);

    /**
     * 上传流文件，可加密存储,返回oss文件路径
     * @param inputStream 输入流
     * @param dir oss目录
     * @param fileName 文件名
     * @param contentType 文件类型
     * @param progressCallback 进度回调
     * @param encrypt 是否加密存储
     */
    String uploadAsStream(InputStream inputStream, String dir, String fileName, String contentType, ProgressCallback progressCallback, boolean encrypt);

    /**
     * 上传流文件，可加密存储并返回oss文件路径,默认单线程重试传输
     * @param inputStream 输入流
     * @param dir oss目录
     * @param filename 文件名
     * @param contentType 文件类型
     * @param progressCallback 回调
     * @param encrypt 是否加密存储
     * @param parallel 是否多线程
     */
    String uploadAsStream(InputStream inputStream, String dir, String filename, String contentType, ProgressCallback progressCallback, boolean encrypt, boolean parallel);

    /**
     * 上传对页面隐藏展示的文件(加密存储) , 目前仅阿里OSS支持, 默认加密存储
     * @param file 文件
     * @param dir oss目录
     */
    List<String> uploadEncrypt(File file, String dir);

    /**
     * 上传对页面隐藏展示的文件(加密存储) , 目前仅阿里OSS支持, 默认加密存储
     * @param file 文件
     * @param dir oss目录
     * @param fileName 文件名
     */
    List<String> uploadEncrypt(File file, String dir, String fileName);
    /**
     * 上传对页面隐藏展示的文件(加密存储) , 目前仅阿里OSS支持, 默认加密存储
     * @param file 文件
     * @param dir oss目录
     * @param fileName 文件名
     * @param progressCallback 回调函数
     */
    List<String> uploadEncrypt(File file, String dir, String fileName, ProgressCallback progressCallback);

    /**
     * 上传对页面隐藏展示的文件(加密存储)，可选加密存储, 目前仅阿里OSS支持, 默认加密存储
     * @param file 文件
     * @param dir oss目录
     * @param fileName 文件名
     * @param progressCallback 回调函数
     * @param encrypt 是否加密存储
     */
    List<String> uploadEncrypt(File file, String dir, String fileName, ProgressCallback progressCallback, boolean encrypt);

    /**
     * 上传对页面展示的视频文件，
     * @param file 文件
     * @param dir oss目录
     */
    List<String> uploadVideo(File file, String dir);

    /**
     * 上传对页面展示的视频文件，
     * @param file 文件
     * @param dir oss目录
     * @param filename 文件名
     */
    List<String> uploadVideo(File file, String dir, String filename);
    /**
     * 文件直接上传，支持进度回调
     * @param file 本地文件
     * @param dir oss指定路径目录
     * @param filename 文件名（不包含目录）
     * @param progressCallback 进度回调
     */
    List<String> uploadVideo(File file, String dir, String filename, ProgressCallback progressCallback);


    /**
     * 文件直接上传，可加密存储,支持进度回调
     * @param file 本地文件
     * @param dir oss指定路径目录
     * @param filename 文件名（不包含目录）
     * @param progressCallback 进度回调
     * @param encrypt 是否加密存储
     */
    List<String> uploadVideo(File file, String dir, String filename, ProgressCallback progressCallback, boolean encrypt);

    /**
     * 批量文件上传
      * @param files 批量文件
     * @param dir oss目录
     */
    List<String> uploadBatch(List<File> files, String dir);

    /**
     * 批量文件上传
     * @param files 批量文件
     * @param dir oss目录
     * @param filename 文件名(默认按顺序随机命名)
     */
    List<String> uploadBatch(List<File> files, String dir, String filename);

    /**
     * 批量文件上传
     * @param files 批量文件
     * @param dir oss目录
     * @param filename 文件名(默认按顺序随机命名)
     * @param progressCallback 回调
     */
    List<String> uploadBatch(List<File> files, String dir, String filename, ProgressCallback progressCallback);

    /**
     * 批量文件上传, 可加密存储
     * @param files 批量文件
     * @param dir oss目录
     * @param filename 文件名(默认按顺序随机命名)
     * @param encrypt 是否加密存储
     * @param progressCallback 回调
     */
    List<String> uploadBatch(List<File> files, String dir, String filename, ProgressCallback progressCallback, boolean encrypt);

    /**
     * 批量文件上传, 可加密存储， 支持并行
     * @param files 批量文件
     * @param dir oss目录
     * @param filename 文件名(默认按顺序随机命名)
     * @param encryptKey 是否加密存储
     * @param progressCallback 回调
     */
    List<String> uploadBatch(List<File> files, String dir, String filename, ProgressCallback progressCallback, boolean encryptKey, boolean parallel);


    /**
     * 下载文件,存储到本地路径
     * @param filename 文件名
     */
    void downloadFile(String filename, String rootPath);

    /**
     * 下载文件,存储到本地路径
     * @param filename 文件名
     * @param bucketName 存储桶
     */
    void downloadFile(String filename, String rootPath, String bucketName);
    /**
     * 下载文件, 存储到本地路径, 支持进度回调
     * @param filename 文件名
     * @param rootPath 本地文件目录
     * @param bucketName 存储桶
     * @param progressCallback 进度回调
     */
    void downloadFile(String filename, String rootPath, String bucketName, ProgressCallback progressCallback);

    /**
     * 下载指定文件, 存储到本地路径, 支持进度回调, 支持解密
     * @param filename 文件名
     * @param rootPath 本地文件目录
     * @param bucketName 存储桶
     * @param progressCallback 进度回调
     * @param async 是否异步
     */
    void downloadFile(String filename, String rootPath, String bucketName, ProgressCallback progressCallback, boolean async);

    /**
     * 下载指定文件, 存储到本地路径, 支持进度回调, 支持解密, 支持并行
     * @param filename 文件名
     * @param rootPath 本地文件目录
     * @param bucketName 存储桶
     * @param progressCallback 进度回调
     * @param async 是否异步
     * @param decrypt 是否解密, 当文件采取服务端加密时适用
     */
    void downloadFile(String filename, String rootPath, String bucketName, ProgressCallback progressCallback, boolean async, boolean decrypt);


    /**
     * 直接下载文件
     * @param filename 文件名
     * @param bucketName 存储桶
     */
    InputStream downloadFileStream(String filename, String bucketName);

    /**
     * 直接下载文件，服务端解密
     * @param filename 文件名
     * @param bucketName 存储桶
     */
    InputStream downloadFileStream(String filename, String bucketName, boolean decrypt);

    /**
     * 下载目录, 存储到本地路径
     * @param filename 文件名
     */
    void downloadDir(String filename, String rootPath);

    /**
     * 下载目录, 存储到本地路径
     * @param filename 文件名
     * @param dir 目录
     */
    void downloadDir(String filename, String rootPath, String dir);
    /**
     * 下载目录, 存储到本地路径, 支持进度回调
     * @param filename 文件名
     * @param rootPath 本地目录路径
     * @param dir 目录名称
     * @param progressCallback 进度回调
     */
    void downloadDir(String filename, String rootPath, String dir, ProgressCallback progressCallback);

    /**
     * 支持服务端解密下载, 将目录下文件下载到本地路径。支持进度回调
     * @param filename 文件名
     * @param rootPath 本地文件目录
     * @param dir 目录路径
     * @param progressCallback 进度回调
     * @param decrypt 是否解密, 当文件采取服务端加密时适用
     */
    void downloadDir(String filename, String rootPath, String dir, ProgressCallback progressCallback, boolean decrypt);

    /**
     * 支持服务端解密下载, 将目录下文件下载到本地路径。支持进度回调, 支持并行
     * @param filename 文件名
     * @param rootPath 本地文件目录
     * @param dir 目录路径
     * @param progressCallback 进度回调
     * @param decrypt 是否解密, 当文件采取服务端加密时适用
     * @param parallel 是否并行下载
     */
    void downloadDir(String filename, String rootPath, String dir, ProgressCallback progressCallback, boolean decrypt, boolean parallel);

    /**
     * 删除文件
     */
    void delete(String filename);

    /**
     * 删除文件
     */
    void delete(String filename, String bucketName);

    /**
     * 批量删除
     * @param filename 需要删除的文件名称
     */
    void deleteBatch(List<String> filename);

    /**
     * 批量删除
     * @param filename 需要删除的文件名称
     * @param bucketName 存储桶
     */
    void deleteBatch(List<String> filename, String bucketName);

    /**
     * 查看完整的文件列表
     */
    List<String> listFiles();
    /**
     * 查看完整的文件列表
     */
    List<String> listFiles(String bucketName);

    /**
     * 查看指定目录下的文件列表
     * @param bucketName 存储桶
     * @param prefix 目录前缀
     */
    List<String> listFiles(String bucketName, String prefix);

    /**
     * 获取临时路径
     * @param bucketName 存储桶
     * @param fileName 文件名
     * @param expTimeMillis 过期时间，毫秒
     * @param pathStyleAccess 是否路径方式访问
     */
    URL preSignFileUrl(String bucketName, String fileName, long expTimeMillis, boolean pathStyleAccess);

    /**
     * 获取临时路径
     * @param bucketName 存储桶
     * @param fileName 文件名
     * @param expTimeMillis 过期时间，毫秒
     */
    URL preSignFileUrl(String bucketName, String fileName, long expTimeMillis);

    /**
     * 获取临时路径
     * @param fileName 文件名
     * @param expTimeMillis 过期时间，毫秒
     */
    URL preSignFileUrl(String fileName, long expTimeMillis);

    /**
     * 获取临时路径
     * @param fileName 文件名
     */
    URL preSignFileUrl(String fileName);

    /**
     * 上传文件临时路径
     *
     * @param bucketName  存储桶
     * @param fileName     文件名
     * @param inputStream 文件流
     */
    List<String> upload(String bucketName, String fileName, InputStream inputStream) throws Exception;
}
