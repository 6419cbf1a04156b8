/*
 * Reads a whole input stream into memory through Commons IO; the caller still owns and closes the
 * stream.
 */
package com.garneno.bridge.oss.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class ByteUtils {

    /**
     * 读取输入流全部字节
     */
    public static byte[] toByteArray(InputStream in) throws IOException {
        return IOUtils.toByteArray(in);
    }

}
