package com.meizu.cloud.pushsdk.handler.logupload;

import android.os.Environment;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogZipPacker {

    private final File outputFile;

    public LogZipPacker(String outputFileName) {
        outputFile = new File(outputFileName);
    }

    private void addToZip(File toAdd, ZipOutputStream zipOutputStream, String path)
        throws Exception {
        String addedPath = path + (path.trim().length() == 0 ? "" : File.separator) + toAdd
            .getName();
        if (toAdd.isDirectory()) {
            for (File file : toAdd.listFiles()) {
                addToZip(file, zipOutputStream, addedPath);
            }
        } else {
            String log = StringDecoder.decodeString("").intern()
                + addedPath
                + StringDecoder.decodeString("").intern()
                + toAdd.getName()
                + StringDecoder.decodeString("").intern()
                + toAdd.length() / 1024
                + StringDecoder.decodeString("").intern();
            DebugLogger.i(StringDecoder.decodeString("").intern(), log);
            // Files of 10 MB or more are left out of the archive
            if (toAdd.length() < 10 * 1024 * 1024) {
                byte[] buffer = new byte[1024 * 1024];
                int bytesRead;
                BufferedInputStream bufferedInputStream = new BufferedInputStream(
                    new FileInputStream(toAdd), 1024 * 1024);
                zipOutputStream.putNextEntry(new ZipEntry(addedPath));
                while ((bytesRead = (bufferedInputStream.read(buffer))) != -1) {
                    zipOutputStream.write(buffer, 0, bytesRead);
                }
                bufferedInputStream.close();
                zipOutputStream.flush();
                zipOutputStream.closeEntry();
            }
        }
    }

    private void zipFiles(Collection<File> filesToAdd, File zipFile) throws Exception {
        ZipOutputStream zipOut = new ZipOutputStream(
            new BufferedOutputStream(new FileOutputStream(zipFile), 1024 * 1024));
        for (File toAdd : filesToAdd) {
            addToZip(toAdd, zipOut, "");
        }
        zipOut.close();
    }

    public void packLogs(List<String> appLogPath) throws Exception {
        if (!outputFile.exists()) {
            outputFile.getParentFile().mkdirs();
        }
        List<File> logs = new ArrayList<File>();
        // Log paths are relative to the external storage root
        String rootDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File rootDirectory = new File(rootDirectoryPath);
        for (String app : appLogPath) {
            File log = new File(rootDirectoryPath + app);
            if (log.exists() && isWithin(rootDirectory, log)) {
                logs.add(log);
            }
        }
        zipFiles(logs, outputFile);
    }

    private static boolean isWithin(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

}
