/*
 * Extracts a zip archive with zip4j and returns the extracted regular files. The path overloads
 * delegate to the File version; the two-argument one extracts into the archive's own directory.
 */
package com.vivo.agent.base.util;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class ZipUtils {
    public static File[] unzip(String zipFile, String dest, String passwd) throws ZipException {
        return unzip(new File(zipFile), dest, passwd);
    }

    public static File[] unzip(String zipFile, String passwd) throws ZipException {
        File file = new File(zipFile);
        File parentFile = file.getParentFile();
        return unzip(file, parentFile.getAbsolutePath(), passwd);
    }

    public static File[] unzip(File zipFile, String dest, String passwd) throws ZipException {
        ArrayList<File> arrayList = new ArrayList<File>();

        ZipFile zFile = new ZipFile(zipFile);
        // Entry names are decoded as GBK. The charset is set before the archive is checked or
        // read.
        zFile.setCharset(Charset.forName("GBK")); //设置文件名编码
        if (!zFile.isValidZipFile()) {
            throw new ZipException("zip file is illegal");
        }

        File parent = new File(dest);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // A null password becomes empty, and the password is applied only when the archive reports
        // encryption.
        if (passwd == null) {
            passwd = "";
        }
        if (zFile.isEncrypted()) {
            zFile.setPassword(passwd.toCharArray()); //设置密码
        }
        zFile.extractAll(dest);

        List<FileHeader> headers = zFile.getFileHeaders();

        if (headers != null) {
            // Paths are built from the archive headers resolved against dest, with directories
            // left out. The array therefore lists entries as named in the archive, not as found by
            // a scan of the disk.
            for (FileHeader fileHeader : headers) {
                if (!fileHeader.isDirectory()) {
                    File file = new File(parent, fileHeader.getFileName());//fileHeader.getFileName()返回的是相对路径
                    arrayList.add(file);
                }
            }
        }

        File[] files = new File[arrayList.size()];
        arrayList.toArray(files);
        return files;
    }
}
