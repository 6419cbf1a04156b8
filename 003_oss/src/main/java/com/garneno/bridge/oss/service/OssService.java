package com.garneno.bridge.oss.service;

import com.garneno.bridge.oss.dto.AliOSSTokenDTO;

import java.io.File;
import java.io.InputStream;
import java.util.List;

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
     * @param parallel 是否异步，大文件使用异步方式
     * @return 资源访问地址
     */
    @Deprecated(since = "1.0.0.15-feature-SNAPSHOT", forRemoval = true)
    String upload(File file, String dir, boolean parallel) throws Exception;

    /**
     * 上传文件
     *
     * @param file   文件资源
     * @param dir    oss对应的文件夹
     * @param parallel  是否异步，大文件使用异步方式
     * @param encrypt 是否加密存储
     * @return 资源访问地址
     */
    @Deprecated(since = "1.0.0.15-feature-SNAPSHOT", forRemoval = true)
    String upload(File file, String dir, boolean encrypt, boolean parallel) throws Exception;

    /**
     * 上传文件临时路径
     * 上传失败直接抛异常，要根据业务需求于上层进行重试
     *
     * @param inputStream 文件流
     * @param dir         文件夹
     * @param encrypt  是否加密存储
     * @return 资源访问地址
     */
    String upload(InputStream inputStream, String dir, boolean encrypt) throws Exception;


    /**
     * 上传文件临时路径
     *
     * @param inputStream 文件流
     * @param dir         文件夹
     * @param fileName    文件名
     * @param encrypt  是否加密存储
     * @return 资源访问地址
     */
    String upload(InputStream inputStream, String dir, boolean encrypt, String fileName) throws Exception;

    /**
     * 上传文件临时路径
     *
     * @param inputStream 文件流
     * @param dir         文件夹
     * @param fileName    文件名
     * @param parallel    是否异步，大文件使用异步方式
     * @param encrypt  是否加密存储
     * @return 资源访问地址
     */
    String upload(InputStream inputStream, String dir, boolean encrypt, String fileName, boolean parallel) throws Exception;

    /**
     * 上传文件临时路径
     *
     * @param inputStream 文件流
     * @param dir         文件夹
     * @param fileName    文件名
     * @param parallel    是否异步，大文件使用异步方式
     * @param overwrite   是否允许覆盖同名对象
     * @param encrypt  是否加密存储
     * @return 资源访问地址
     */
    String upload(InputStream inputStream, String dir, boolean encrypt, String fileName, boolean parallel, boolean overwrite) throws Exception;

    /**
     * 上传文件临时路径
     *
     * @param inputStream 文件流
     * @param dir         文件夹
     * @param fileName    文件名
     * @param contentType 文件类型
     * @param parallel    是否异步，大文件使用异步方式
     * @param encrypt  是否加密存储
     * @return 资源访问地址
     */
    String upload(InputStream inputStream, String dir, boolean encrypt, String fileName, boolean parallel, String contentType) throws Exception;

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
     * @param encrypt 是否加密
     */
    void removeFiles(List<String> objectKeys, boolean encrypt);

    /**
     * 批量删除oss存储的文件路径
     * @param objectKey
     * @param encrypt 是否加密
     */
    void removeFile(String objectKey, boolean encrypt);

    /**
     * 上传文件临时路径
     *
     * @param inputStream 文件流
     * @param dir         文件夹
     * @param fileName    文件名
     * @param contentType 文件类型
     * @param encrypt  是否加密存储
     * @return 资源访问地址
     */
    String upload(InputStream inputStream, String dir, String fileName, String contentType, boolean encrypt, boolean parallel) throws Exception;

    String upload(InputStream inputStream, String dir, String fileName, String contentType, String bucket, boolean parallel) throws Exception;

    /**
     * 资源下载地址获取
     *
     * @param token    token信息
     * @param fileName 文件名
     * @param bucket   存储桶
     * @return 资源下载地址
     */
    String preSignFileUrl(AliOSSTokenDTO token, String fileName, String bucket);

    /**
     * 批量获取下载地址
     *
     * @param token
     * @param fileNames
     * @param bucket
     * @return
     */
    List<String> preSignFileUrl(AliOSSTokenDTO token, String bucket, List<String> fileNames);

    /**
     * 资源下载地址获取
     *
     * @param token    token信息
     * @param fileName 文件名
     * @return 资源下载地址
     */
    String preSignFileUrl(AliOSSTokenDTO token, String fileName);

    /**
     * 资源下载地址获取
     *
     * @param token     token信息
     * @param fileNames 文件名列表
     * @return 资源下载地址列表
     */
    List<String> preSignFileUrl(AliOSSTokenDTO token, List<String> fileNames);
}
