/*
 * Collects file and text helpers. They copy an asset or a file, read and write text line by line,
 * and hash a file with MD5 into lowercase hex. They also strip punctuation or non-Chinese
 * characters from strings, start a media scan and delete a file. Most methods catch their I/O
 * exceptions and log them under TAG, returning null, an empty or partial result, or false instead
 * of throwing. Streams are closed in finally blocks, several of them through closeQuietly.
 */
package com.vivo.agent.base.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件相关的操作
 */
public class IoUtils {

    public static String TAG = "FileUtil";

    public static void copyAssetToDir(Context context, String dirName,
                                      String srcName, String dstName) {
        // getDir returns the app-private directory for dirName and creates it if needed.
        File dir = context.getDir(dirName, Context.MODE_PRIVATE);
        File dstFile = new File(dir, dstName);
        // The destination is first created empty; if creation fails, it is logged and the copy
        // below is skipped because the file still does not exist.
        if (!dstFile.exists()) {
            try {
                dstFile.createNewFile();
            } catch (IOException e) {
                LogUtils.error(TAG, "", e);
            }
        }
        if (dstFile.exists()) {
            InputStream is = null;
            OutputStream os = null;
            try {
                is = context.getAssets().open(srcName);
                // FileOutputStream truncates, so an existing destination is always overwritten
                // with the asset. If opening the asset fails, the file is left as it was, and may
                // be empty.
                os = new FileOutputStream(dstFile);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                }
            } catch (Exception ex) {
                LogUtils.error(TAG, "", ex);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        LogUtils.error(TAG, "", e);
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        LogUtils.error(TAG, "", e);
                    }
                }
            }
        }
    }

    /**
     * A null argument does nothing and a close failure is only logged, so this can be called from
     * finally blocks.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (null != closeable) {
                closeable.close();
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "", e);
        }
    }

    public static void flushQuietly(Flushable flushable) {
        try {
            if (null != flushable) {
                flushable.flush();
            }
        } catch (Exception e) {
            LogUtils.error("FileUtil", "fluse exception", e);
        }

    }

    /**
     * 根据文件名获取或创建文件
     * @param fileName 文件名称
     * @param dir 父级目录
     * @param expand 文件扩展名
     * @return 文件，参数无效或目录不可用时为null
     */
    public static File getOrCreateFile(String fileName, String expand, File dir, Context context) {
        // Returns null for an empty name, a null directory, a directory that cannot be created, or
        // a path that exists but is not a directory.
        if(TextUtils.isEmpty(fileName) || dir == null) {
            return null;
        }
        if(!dir.exists()) {
            if(!dir.mkdirs()) {
                return null;
            }
        }
        if(!dir.isDirectory()) {
            return null;
        }
        // expand is appended as it is, so it must carry its own dot: the name "log" with ".txt"
        // gives log.txt.
        File tempFile = new File(dir, fileName + expand);
        if (!tempFile.exists()) {
            try {
                // A failed creation is only logged; the File is still returned, so callers should
                // check exists() before relying on it.
                tempFile.createNewFile();
            } catch (IOException e) {
                LogUtils.error(TAG, "", e);
            }
        }
        return tempFile;
    }

    /**
     * 获取文件的MD5值
     *
     * @param file 文件
     * @return MD5十六进制字符串，失败时为null
     */
    public static String getFileMd5(File file) {
        // Directories and missing paths return null before any digest work.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Feeds the file to the digest in chunks of up to 1024 bytes; a failure to read or to
            // get the algorithm returns null.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "", e);
            return null;
        } finally {
            try {
                if (in != null){
                    in.close();
                }
            } catch (IOException e) {
                LogUtils.error(TAG, "", e);
                // A failure to close the stream also returns null, even though the digest was
                // complete.
                return null;
            }
        }
        // The 16-byte MD5 result becomes 32 lowercase hex characters.
        return bytesToHexString(digest.digest());
    }

    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        int len = src.length;
        for (int i = 0; i < len; i++) {
            // Masking with 0xFF turns the signed byte into 0..255, so byte -1 becomes 255, written
            // "ff". Byte 10 gives "a", which is padded below to "0a" so that every byte takes two
            // characters.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static String readAssetToString(Context context, String fileName) {
        InputStream is = null;
        BufferedReader reader = null;
        StringBuilder buffer = new StringBuilder();
        String str;
        try {
            is = context.getAssets().open(fileName);
            // No charset is given, so the platform default charset decodes the asset.
            reader = new BufferedReader(new InputStreamReader(is));
            while ((str = reader.readLine()) != null) {
                // readLine drops line terminators, so each line gets "\n" back. CRLF lines come
                // out as LF, and non-empty output always ends with a newline. On an IOException,
                // the text read so far is returned.
                buffer.append(str).append("\n");
            }
        } catch (IOException e) {
            LogUtils.error(TAG, "", e);
        } finally {
            closeQuietly(reader);
            closeQuietly(is);
        }
        return buffer.toString();
    }

    public static ArrayList<String> readFileLines(String path) {
        File file = new File(path);
        // A missing path returns null, whereas a read failure returns the lines collected so far,
        // which may be an empty list.
        if (!file.exists()) {
            return null;
        }
        ArrayList<String> strings = new ArrayList<String>();
        InputStream is = null;
        BufferedReader reader = null;
        String str;
        try {
            is = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            while ((str = reader.readLine()) != null) {
                strings.add(str);
            }
            reader.close();
        } catch (IOException e) {
            LogUtils.error(TAG, "", e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                LogUtils.error(TAG, "", e);
            }
        }
        return strings;
    }

    public static void writeFileLines(ArrayList<String> lines, String path) {
        File file = new File(path);
        FileOutputStream os = null;
        BufferedWriter writer = null;
        try {
            if(!file.exists()){ // 判断文件是否存在
                LogUtils.info(TAG, "file is not exists");
                file.createNewFile();
            }
            LogUtils.info(TAG, "file write start");
            // The second argument opens the file in append mode, so the lines go after any
            // existing content rather than replacing it.
            os = new FileOutputStream(path, true);
            writer = new BufferedWriter(new OutputStreamWriter(os));
            // Only IOException is caught, so a null list throws out of the method, after the file
            // may already have been created.
            for (String line : lines) {
                // Each line is followed by "\n" and encoded with the platform default charset.
                writer.write(line + "\n");
            }
        } catch (IOException e) {
            LogUtils.error(TAG, "", e);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                LogUtils.error(TAG, "", e);
            }
        }
    }

    /**
     * 拷贝文件
     * @param sourcefile 源文件
     * @param targetFile 目标文件
     */
    public static void copyFile(File sourcefile, File targetFile) {
        FileInputStream input = null;
        OutputStream outputStream = null;
        try {
            input = new FileInputStream(sourcefile);
            // The target is truncated before copying; the loop stops at the first read that
            // returns no bytes.
            outputStream = new FileOutputStream(targetFile);
            byte[] buf = new byte[1024];
            int readLen = 0;
            while ((readLen = input.read(buf)) > 0) {
                outputStream.write(buf, 0, readLen);
            }
        } catch (Exception ex) {
            // A failure is logged and any data already written to the target stays there; both
            // streams are still closed below.
            LogUtils.error(TAG, "copyFile image failed: " + ex.toString());
        } finally {
            closeQuietly(input);
            closeQuietly(outputStream);
        }
    }



    /**
     * 去除标点符号
     * @param word 原文本
     * @return 去除标点后的文本
     */
    public static String removePunctuation(String word){
        if(word==null) return null;
        // The character class lists ASCII and full-width punctuation as well as a space, so spaces
        // are removed too: "Hi, 你好！" becomes "Hi你好". Null input returns null.
        String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& ;*（）——+|{}【】‘；：”“’。，、？|-]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(word);
        return m.replaceAll("");
    }

    /**
     * 去除标点符号，小写
     * @param word 原文本
     * @return 去除标点并转为小写后的文本
     */
    public static String removePunctuationToLowerCase(String word){
        if(word==null) return null;
        String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& ;*（）——+|{}【】‘；：”“’。，、？|-]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(word);
        // Lowercasing follows the device's default locale, so the result can differ between
        // locales.
        return m.replaceAll("").toLowerCase(Locale.getDefault());
    }

    /**
     * 只保留中文字符
     * @param word 原文本
     * @return 仅含中文字符的文本
     */
    public static String extractChinese(String word){
        if(word==null) return null;
        String regEx="[^\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(word);
        return m.replaceAll("");
    }

    public static void scanMediaDirectory(Context context, File dirName) {
        // The scan runs asynchronously with the MIME type "text/directory", and its completion
        // callback does nothing, so the method returns without waiting for the scan to finish.
        MediaScannerConnection.scanFile(context, new String[] { dirName.getPath() }, new String[] { "text/directory" },
            new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
    }

    /**
     * 读取文件内容为字符串
     *
     * @return 文件内容，不存在或读取失败时为空字符串
     */
    public static String readFileToString(String filePath) {
        String result = "";
        FileInputStream fis = null;
        try {
            File file = new File(filePath);
            // Returns "" for a missing file, when available() reports no bytes, and after any
            // exception.
            if(!file.exists()){
                LogUtils.error(TAG , "File does not exit");
                return result;
            }
            fis = new FileInputStream(file);
            // The buffer is sized by available() and filled by a single read, and the bytes are
            // then decoded with the platform default charset.
            int length = fis.available();
            if (length <= 0) {
                return "";
            }
            byte[] buffer = new byte[length];
            fis.read(buffer);
            result =new String(buffer);
        } catch (Exception e) {
            LogUtils.error(TAG, "", e);
            LogUtils.error(TAG, "Read file failed");
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LogUtils.error(TAG, "", e);
                    LogUtils.error(TAG, "Close FileInputStream failed");
                }
            }
        }
        return result;
    }

    public static boolean deleteFile(String filePath) {
        boolean isDeleteSuccess = false;
        try {
            File file = new File(filePath);
            // Only existing regular files are deleted. Directories and missing paths give false,
            // and so does any exception, such as one from a null path.
            if (file.exists() && file.isFile()) {
                isDeleteSuccess = file.delete();
            }
        } catch (Exception e) {
        }
        return isDeleteSuccess;
    }
}
