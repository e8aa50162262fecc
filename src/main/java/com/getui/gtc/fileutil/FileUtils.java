/*
 * Provides file helpers: a streamed digest of a file as hex, recursive removal of a file or a
 * whole directory tree, and recursive removal of prefixed files. fileDigestHex and delete log
 * errors through LogUtils instead of throwing them. deleteWithPrefix has no handler, and the
 * return values of File.delete are ignored everywhere.
 */
package com.getui.gtc.fileutil;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.log.LogUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileUtils {

    /***
     * 获取文件摘要的十六进制串
     * @param param 文件路径
     * @return 十六进制串，出错时为默认值
     */
    public static String fileDigestHex(String param) {
        // Starts as the default value, which every failure path returns.
        String result = StringDecoder.decodeString("").intern(); // 返回数据，出错时为默认值
        File file = new File(param);
        try {
            MessageDigest messagedigest;
            try {
                messagedigest = MessageDigest.getInstance(StringDecoder.decodeString("").intern());
            } catch (NoSuchAlgorithmException e) {
                LogUtils.logThrowableToFile(e);
                return result;
            }
            if (messagedigest != null) {
                FileInputStream fileinputstream = new FileInputStream(file);
                // 分片读取
                byte[] buffer = new byte[10240];
                int length;
                while (true) {
                    length = fileinputstream.read(buffer);
                    // read returns -1 at end of file, which ends the loop.
                    if (length > 0) {
                        // A short read is copied to an exact-length array so only the bytes
                        // actually read are digested. A full 10240-byte read updates from the
                        // buffer directly.
                        if (length < 10240) {
                            byte[] tempBuffer = new byte[length];
                            System.arraycopy(buffer, 0, tempBuffer, 0, length);
                            messagedigest.update(tempBuffer);
                        } else {
                            messagedigest.update(buffer); // 更新
                        }
                    } else {
                        break;
                    }
                }
                byte[] digestBytes = messagedigest.digest();
                StringBuilder hexValue = new StringBuilder();
                for (int i = 0; i < digestBytes.length; i++) {
                    // Appends one formatted entry per digest byte, in order.
                    hexValue.append(String.format(StringDecoder.decodeString("").intern(), digestBytes[i]));
                }
                result = hexValue.toString();
                // IO关闭
                fileinputstream.close();
                return result;
            }
        } catch (Exception e) {
            LogUtils.logThrowableToFile(e);
        }
        return result;
    }

    /**
     * 删除文件或文件夹
     *
     * @param file 要删除的文件或文件夹
     */
    public static void delete(File file) {
        try {
            // A plain file is deleted directly, and a failed delete goes unreported.
            if (file.isFile()) {
                file.delete();
                return;
            }

            if (file.isDirectory()) {
                File[] childFiles = file.listFiles();
                // listFiles returns null on an I/O error. In that case, as with an empty listing,
                // only the directory itself is deleted.
                if (childFiles == null || childFiles.length == 0) {
                    file.delete();
                    return;
                }

                // Children go first because File.delete fails on a non-empty directory. If any
                // child remains, the delete below fails silently.
                for (int i = 0; i < childFiles.length; i++) {
                    delete(childFiles[i]);
                }
                file.delete();
            }
        } catch (Throwable e) {
            LogUtils.error(e);
        }
    }


    public static void deleteWithPrefix(String path, final String prefix) {
        File srcPath = new File(path);
        if (!srcPath.isDirectory()) { //非文件夹则直接返回
            return;
        }
        //筛选文件夹及以prefix为前缀的文件
        File[] files = srcPath.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.isDirectory() || pathname.getName().startsWith(prefix);
                    }
                }
        );
        if (files != null && files.length > 0) {

            for (File f : files) {
                if (f.isDirectory()) {
                    deleteWithPrefix(f.getAbsolutePath(), prefix);
                } else {
                    f.delete();
                }
            }
        }


    }
}
