/*
 * Maps a hex string of a file's leading bytes to a file type and its usual extension. Each
 * constant pairs a hex prefix with a suffix, and getFileType scans the constants in declaration
 * order, comparing case-insensitively, and returns the first one whose prefix starts the content.
 * The prefix of any constant can be replaced at runtime through setValue, which changes later
 * lookups.
 */
package com.garneno.bridge.oss.constant;

/**
 * 文件类型校验
 *
 */
public enum FileType {

    /**
     * JEPG.
     */
    JPEG("ffd8ffe0", "jpg"),

    /**
     * PNG.
     */
    PNG("89504e47", "png"),

    /**
     * GIF.
     */
    GIF("47494638", "gif"),

    /**
     * TIFF.
     */
    TIFF("49492a00", "tif"),

    /**
     * 16色位图.
     */
    X16BMP("424d228c01", "bmp"),

    /**
     * 24位位图.
     */
    X24BMP("424d824009", "bmp"),

    /**
     * 256色位图.
     */
    X256BMP("424d8e1b0", "bmp"),

    /**
     * CAD.
     */
    CAD("41433130", "dwg"),

    /**
     * HTML.
     */
    HTML("3c21444", "html"),

    /**
     * HTM.
     */
    HTM("3c21646f", "htm"),

    /**
     * CSS.
     */
    CSS("48544d4c", "css"),

    /**
     * JS.
     */
    JAVASCRIPT("696b2e71", "js"),

    /**
     * RTF.
     */
    RTF("7b5c727466", "rtf"),

    /**
     * PSD.
     */
    PHOTOSHOP("38425053", "psd"),

    /**
     * EML.
     */
    EMAIL("46726f6d3a203d3f6762", "eml"),

    /**
     * Microsoft Office.
     */
    OFFICE("d0cf11e0", "xls"),

    /**
     * vsd.
     */
    VISIO("d0cf11e0a1b1", "vsd"),

    /**
     * MDB.
     */
    ACCESS("5374616E64617264204A", "mdb"),

    /**
     * PS.
     */
    PS("252150532D41646F6265", "ps"),

    /**
     * PDF.
     */
    PDF("255044462d312e", "pdf"),

    /**
     * RMVB.
     */
    RMVB("2e524d4600000012", "rmvb"),

    /**
     * FLV.
     */
    FLV("464c560105000000", "flv"),

    /**
     * MP4.
     */
    MP4("0000002066747970", "mp4"),

    /**
     * MP3.
     */
    MP3("4944330300000000", "mp3"),

    /**
     * MPG.
     */
    MPG("000001ba21000100", "mpg"),

    /**
     * WMV.
     */
    WMV("3026b2758e66c", "wmv"),

    /**
     * WAV.
     */
    WAV("52494646e2780", "wav"),

    /**
     * AVI.
     */
    AVI("52494646d07d6", "avi"),

    /**
     * MID.
     */
    MIDI("4d5468640000", "mid"),

    /**
     * ZIP.
     */
    ZIP("504b030414", "zip"),

    /**
     * RAR.
     */
    RAR("526172211a", "rar"),

    /**
     * INI.
     */
    INI("2354686973", "ini"),

    /**
     * JAR.
     */
    JAR("504b03040a", "jar"),

    /**
     * EXE.
     */
    EXE("4d5a900003", "exe"),

    /**
     * JSP.
     */
    JSP("3c25402070", "jsp"),

    /**
     * MF.
     */
    MF("4d616e69666", "mf"),

    /**
     * XML.
     */
    XML("3c3f786d6c", "xml"),

    /**
     * SQL.
     */
    SQL("494e5345525", "sql"),

    /**
     * JAVA.
     */
    JAVA("7061636b61", "java"),

    /**
     * BAT.
     */
    BAT("40656368", "bat"),

    /**
     * GZ.
     */
    GZ("1f8b08", "gz"),

    /**
     * PROPERTIES.
     */
    PROPERTIES("6c6f6734", "properties"),

    /**
     * CLASS.
     */
    CLASS("cafebabe", "class"),

    /**
     * CHM.
     */
    CHM("49545346", "chm"),

    /**
     * MXP.
     */
    MXP("04000000", "mxp"),

    /**
     * DOCX.
     */
    DOCX("504b0304", "docx"),

    /**
     * WPS.
     */
    WPS("d0cf11e0", "wps"),

    /**
     * torrent.
     */
    TORRENT("6431303a", "torrent"),

    /**
     * MOV.
     */
    MOV("6d6f6f76", "mov"),

    /**
     * WPD.
     */
    WPD("ff575043", "wpd"),

    /**
     * dbx.
     */
    DBX("cfad12fec5fd746f", "dbx"),

    /**
     * pst.
     */
    PST("2142444e", "pst"),

    /**
     * qdf.
     */
    QDF("ac9ebd8f", "qdf"),

    /**
     * pwl.
     */
    PWL("e3828596", "pwl"),

    /**
     * ram.
     */
    RAM("2e7261fd", "ram");

    /**
     * Hex prefix tested against the start of the content passed to getFileType; lengths differ
     * between constants, from six to twenty characters.
     */
    private String value;
    /**
     * Extension without a leading dot; it is not unique, since the three bitmap constants all use
     * bmp.
     */
    private String suffix;

    FileType(String value, String suffix) {
        this.value = value;
        this.suffix = suffix;
    }

    public String getValue() {
        return value;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * Enum constants are single shared instances, so a new value here alters matching for every
     * caller in the JVM, not just the one that set it.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Expects content as a hex string of the file's first bytes. A null content throws
     * NullPointerException, and an empty string matches nothing and yields null. Example:
     * "FFD8FFE0ABCD" returns JPEG, because JPEG's "ffd8ffe0" upper-cased is its prefix.
     */
    public static FileType getFileType(String content) {
        FileType[] filetype = FileType.values();
        for (FileType type : filetype) {
            // Upper-casing both sides makes the match case-insensitive. When two values are equal
            // or one is a prefix of another, the constant declared earlier wins, so reordering
            // constants can change results.
            if (content.toUpperCase().startsWith(type.getValue().toUpperCase())) {
                return type;
            }
        }
        // No prefix matched, so callers get null rather than an exception.
        return null;
    }
}
