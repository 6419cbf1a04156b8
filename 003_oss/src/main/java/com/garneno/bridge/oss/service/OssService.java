package com.garneno.bridge.oss.service;

import com.garneno.bridge.oss.dto.AliOSSTokenDTO;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * This is the upload, delete and pre-sign contract. The File overloads are marked forRemoval, so
 * callers compile with removal warnings and should use the InputStream overloads. A failed upload
 * surfaces as an exception and any retry is left to the caller. Every upload declares throws
 * Exception, so callers must handle the broad type.
 */
public interface OssService {

    /**
     * 资源上传
     *
     * @param file 文件资源
     * @param dir  oss对应的文件夹
     * @return 资源访问地址
     */
    @Deprecated(since = "1.0.0.15-feature-SNAPSHOT", forRemoval = true)
    String upload(File file, String dir) throws Exception;


    /**
     * 资源上传
     *
     * @param file  文件资源
     * @param dir   oss对应的文件夹
     * @param useFileName 是否使用当前文件名
     * @return 资源访问地址
     */
    @Deprecated(since = "1.0.0.15-feature-SNAPSHOT", forRemoval = true)
    String upload(File file, String dir, boolean useFileName) throws Exception;

    /**
     * 上传文件
     *
     * @param file   文件资源
     * @param dir    oss对应的文件夹
     * @param useFileName 是否使用当前文件名
     * @param isPublic    公共区 or 私有区
     * @return 资源访问地址
     */
    @Deprecated(since = "1.0.0.15-feature-SNAPSHOT", forRemoval = true)
    String upload(File file, String dir, boolean useFileName, boolean isPublic) throws Exception;

    /**
     * 上传文件临时路径
     * 上传失败直接抛异常，要根据业务需求于上层进行重试
     *
     * @param inputStream 文件流
     * @param dir         文件夹
     * @param closeInputStream 上传后是否关闭文件流
     * @return 资源访问地址
     */
    String upload(InputStream inputStream, String dir, boolean closeInputStream) throws Exception;


    /**
     * 上传文件临时路径
     *
     * @param inputStream 文件流
     * @param dir         文件夹
     * @param fileName    文件名
     * @param closeInputStream 上传后是否关闭文件流
     * @return 资源访问地址
     */
    String upload(InputStream inputStream, String dir, boolean closeInputStream, String fileName) throws Exception;

    /**
     * 上传文件临时路径
     *
     * @param inputStream 文件流
     * @param dir         文件夹
     * @param fileName    文件名
     * @param useFileName 是否使用当前文件名
     * @param closeInputStream 上传后是否关闭文件流
     * @return 资源访问地址
     */
    String upload(InputStream inputStream, String dir, boolean closeInputStream, String fileName, boolean useFileName) throws Exception;

    /**
     * 上传文件临时路径
     *
     * @param inputStream 文件流
     * @param dir         文件夹
     * @param fileName    文件名
     * @param useFileName 是否使用当前文件名
     * @param isPublic    公共区 or 私有区
     * @param closeInputStream 上传后是否关闭文件流
     * @return 资源访问地址
     */
    String upload(InputStream inputStream, String dir, boolean closeInputStream, String fileName, boolean useFileName, boolean isPublic) throws Exception;

    /**
     * 上传文件临时路径
     *
     * @param inputStream 文件流
     * @param dir         文件夹
     * @param fileName    文件名
     * @param bucketName  仓库名称
     * @param useFileName 是否使用当前文件名
     * @param closeInputStream 上传后是否关闭文件流
     * @return 资源访问地址
     */
    String upload(InputStream inputStream, String dir, boolean closeInputStream, String fileName, boolean useFileName, String bucketName) throws Exception;

    /**
     * 批量删除oss存储的文件路径
     * @param objectKeys
     */
    void removeFiles(List<String> objectKeys);

    /**
     * 批量删除oss存储的文件路径
     * @param objectKey
     */
    void removeFile(String objectKey);


    /**
     * 批量删除oss存储的文件路径
     * @param objectKeys
     * @param isPublic 公共区 or 私有区
     */
    void removeFiles(List<String> objectKeys, boolean isPublic);

    /**
     * 批量删除oss存储的文件路径
     * @param objectKey
     * @param isPublic 公共区 or 私有区
     */
    void removeFile(String objectKey, boolean isPublic);

    /**
     * 上传文件临时路径
     *
     * @param inputStream 文件流
     * @param dir         文件夹
     * @param fileName    文件名
     * @param uploadPath  可不填 ，如要指定路径则使用 '/'分割, 如 "/toumpath/subpath/filedir"
     * @param isPublic    公共区 or 私有区
     * @return 资源访问地址
     */
    String upload(InputStream inputStream, String dir, String fileName, String uploadPath, boolean isPublic, boolean useFileName) throws Exception;

    /**
     * This works like the overload above, but it names the bucket directly instead of choosing one
     * through isPublic. Four String parameters sit in a row, so a swapped dir, fileName,
     * uploadPath or bucketName still compiles. Check argument positions against the signature.
     * There is no closeInputStream flag here, unlike the other stream overloads, so this signature
     * does not choose whether the stream is closed.
     */
    String upload(InputStream inputStream, String dir, String fileName, String uploadPath, String bucketName, boolean useFileName) throws Exception;

    /**
     * 资源下载地址获取
     *
     * @param token    token信息
     * @param bucket   存储桶
     * @param fileUrl  文件地址
     * @return 资源下载地址
     */
    String preSignFileUrl(AliOSSTokenDTO token, String bucket, String fileUrl);

    /**
     * 批量获取下载地址
     *
     * @param token
     * @param bucket
     * @param fileUrls
     * @return
     */
    List<String> preSignFileUrl(AliOSSTokenDTO token, String bucket, List<String> fileUrls);

    /**
     * 资源下载地址获取
     *
     * @param token    token信息
     * @param fileUrl  文件地址
     * @return 资源下载地址
     */
    String preSignFileUrl(AliOSSTokenDTO token, String fileUrl);

    /**
     * 资源下载地址获取
     *
     * @param token     token信息
     * @param fileUrls  文件地址列表
     * @return 资源下载地址列表
     */
    List<String> preSignFileUrl(AliOSSTokenDTO token, List<String> fileUrls);
}
