package com.meizu.cloud.pushsdk.handler.logupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.meizu.cloud.pushsdk.handler.RecordingCallback;
import com.meizu.cloud.pushsdk.handler.intent.model.LogUploadMessage;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J9: log-upload command: zip of the listed logs, then the upload. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static File logs() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "logs");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.txt"))) {
            out.write("abc".getBytes());
        }
        try (RandomAccessFile big = new RandomAccessFile(new File(dir, "big.bin"), "rw")) {
            big.setLength(10L * 1024 * 1024 + 1);
        }
        return dir;
    }

    @Test
    public void packerZipsListedLogsInsideStorageOnly() throws Exception {
        logs();
        File zip = new File(app.getCacheDir(), "out.zip");
        new LogZipPacker(zip.getAbsolutePath()).packLogs(Arrays.asList("/logs", "/../etc"));
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            for (Enumeration<? extends ZipEntry> e = file.entries(); e.hasMoreElements(); ) {
                names.add(e.nextElement().getName());
            }
        }
        assertEquals("[logs" + File.separator + "a.txt]", names.toString());
    }

    @Test
    public void commandZipsLogsAndKeepsZipWhenUploadFails() throws Exception {
        logs();
        // under the blank keys the log id and the app id are one value
        LogUploadMessage command = new LogUploadMessage("{\"\":[\"/logs\"]}", "{\"\":{\"\":\"L1\"}}", app.getPackageName(), "t");
        new LogUploadHandler(app, new RecordingCallback()).displayNotification(command, null);
        // the upload URL is a hidden blank: the upload fails and the zip stays for the next try
        File zip = new File(MzSystemUtils.getDocumentsPath(app) + "L1L1");
        assertTrue(zip.exists());
        assertTrue(zip.length() > 0);
    }
}
