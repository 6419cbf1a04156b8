/*
 * Infers a file suffix from a file's leading bytes: getFileContent turns up to 28 of them into a
 * hex string and looks it up in FileType. getFileNameByBinaryContent calls it only when the name's
 * own extension is missing or fails validateSuffix, appends any suffix found, and rewinds the
 * stream so the caller can still read those bytes.
 */
package com.garneno.bridge.oss.util;

import com.garneno.bridge.oss.constant.FileType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileContentUtil {

    private static final Logger logger = LoggerFactory.getLogger(FileContentUtil.class);

    /**
     * 判断文件类型
     */
    public static String getFileContent(byte[] file) {
        // Only the first 28 bytes are compared, giving a 56-character hex string for
        // FileType.getFileType; an unmatched signature returns null.
        byte[] b = new byte[28];
        try {
            System.arraycopy(file,0,b,0,28);
        } catch (IndexOutOfBoundsException e) {
            logger.error(e.getMessage(), e);
        } catch (ArrayStoreException e) {
            logger.error(e.getMessage(), e);
        }
        String content = bytesToHexString(b);
        FileType type = FileType.getFileType(content);
        if (null == type) {
            return null;
        }
        return type.getSuffix();
    }

    private static String bytesToHexString(byte[] b) {
        StringBuilder stringBuilder = new StringBuilder();
        if (b == null || b.length <= 0) {
            return null;
        }
        for (int i = 0; i <b.length; i++) {
            // Masking turns a signed byte into 0..255 before formatting, and single digits are
            // zero-padded, e.g. 0x0A gives "0a" and -1 gives "ff".
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * true为合法后缀，false为非法后缀
     */
    public static boolean validateSuffix(String suffix){
        String regex = "^[A-Za-z0-9]+$";
        boolean isMatch = Pattern.matches(regex, suffix);
        if (!isMatch) {
            return isMatch;
        }
        regex = "^[\\d]+$";
        isMatch = Pattern.matches(regex, suffix);
        return !isMatch;
    }

    public static String getFileNameByBinaryContent(BufferedInputStream bis, String fileName) {
        // Marks the stream start so that the reset after sniffing returns to it.
        bis.mark(0);
        String fileSuffix = FilenameUtils.getExtension(fileName);
        // 如果文件后缀不合法时，读取文件二进制头填充文件后缀
        if (null == fileSuffix || fileSuffix.isEmpty() || !validateSuffix(fileSuffix)) {
            try {
                byte[] b = new byte[32];
                bis.read(b);
                String suffix = getFileContent(b);
                // If FileType yields suffix s, the name becomes "name.s"; otherwise the name is
                // left unchanged.
                fileName = null == suffix ? fileName : String.format("%s.%s", fileName, suffix);
                bis.reset();
            } catch (IOException e) {
                // On a read or reset failure the name as it stood at that point is returned.
                return fileName;
            }
        }
        return fileName;
    }

    public static void main(String[] args) {
        // Prints false for "12" and true for "mp3".
        System.out.println(validateSuffix("12"));
        System.out.println(validateSuffix("mp3"));
    }

}
