/*
 * Delegates to the Commons IO method of the same name, which creates missing parent directories
 * and overwrites an existing file.
 */
package com.garneno.bridge.oss.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * 字节写入文件（目录不存在时创建）
     */
    public static void writeByteArrayToFile(File file, byte[] bytes) throws IOException {
        org.apache.commons.io.FileUtils.writeByteArrayToFile(file, bytes);
    }

}
