package com.getui.gtc.base.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.log.config.ConfigLogController;
import com.getui.gtc.base.log.file.FileLogDestination;
import com.getui.gtc.base.log.formatter.DetailedLogFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J16: the log switch file, the formatter and the file destination behind Logger. */
@RunWith(RobolectricTestRunner.class)
public class LogJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        GtcProvider.setContext(app);
    }

    @Test
    public void j16_switchFileTurnsFileLogOn() throws Exception {
        List<Integer> levels = new ArrayList<>();
        ILogFormatter formatter = (level, tag, msg, t) -> levels.add(level);
        assertFalse(new ConfigLogController(app, formatter).isLoggable(2, "t"));

        // hidden folder, extension and key are blank: "<filesDir><pkg>" holding "=true"
        File switchFile = new File(app.getFilesDir().getAbsolutePath() + app.getPackageName());
        Files.write(switchFile.toPath(), "=true".getBytes(StandardCharsets.UTF_8));
        ConfigLogController controller = new ConfigLogController(app, formatter);
        assertTrue(controller.isLoggable(2, "t"));
        assertFalse(controller.isLoggable(0x12, "t"));
        controller.log(0x22, "t", "m", null);
        assertEquals(Integer.valueOf(2), levels.get(0));

        List<String> lines = new ArrayList<>();
        new DetailedLogFormatter(app, (level, tag, message) -> lines.add(tag + message)).log(2, "T", "hello", null);
        assertTrue(lines.get(0).contains("hello"));
        assertTrue(lines.get(0).contains(String.valueOf(android.os.Process.myPid())));

        // Logger: switched on, a record makes the log file; the key header and the record stop at the hidden
        // RandomAccessFile mode (on the writer thread), so the file stays empty
        File logFile = new FileLogDestination(app).logFile;
        logFile.delete();
        new Logger(app).d("record");
        assertTrue(logFile.exists());
        Thread.sleep(500);
        assertEquals(0, logFile.length());
        switchFile.delete();
    }
}
