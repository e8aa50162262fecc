/*
 * Writes encoded log lines into a file named from the current time under a directory, and keeps
 * that directory to the seven newest matching files. Callers call open, then write per entry, then
 * close; write does nothing while no writer is open, and open appends to an existing file of the
 * same name.
 */
package com.meizu.cloud.pushsdk.logging;

import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Class which will write logs to an output file
 */
class LogFileWriter {
    private BufferedWriter writer;
    /**
     * SimpleDateFormat is not thread-safe; this instance is used only inside open.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decodeString("").intern());
    private final LogEncoder encoder = new LogEncoder(StringDecoder.decodeString("").intern());

    public LogFileWriter() {
    }

    public void close() throws IOException {
        if ( writer != null ) {
            writer.flush();
            writer.close();
            writer = null;
        }
    }

    /**
     * Sorts newest first: a later lastModified comes before an earlier one, so index 0 is the most
     * recent file.
     */
    class ModifiedTimeComparator implements Comparator {
        public int compareModified(File a, File b) {
            // Only the sign of the long difference is returned, which avoids the overflow a cast
            // of the difference to int could cause.
            long diff = a.lastModified() - b.lastModified();
            if (diff > 0)
                return -1;
            else if (diff == 0)
                return 0;
            else
                return 1;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareModified((File)o1, (File)o2);
        }

    }

    /**
     * listFiles returns null if baseDir is not a readable directory; with 10 matching files the
     * three oldest, at indices 7 to 9 after sorting, are deleted, and delete results are ignored.
     */
    void trimOldFiles(File baseDir) {
        // keep only the 7 most recently modified log files
        File[] files = baseDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(StringDecoder.decodeString("").intern());
            }
        });
        if ( files != null && files.length > 7 ) {
            Arrays.sort(files, new ModifiedTimeComparator());
            for (int i = 7; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    public void open(String directory) throws IOException {
        File baseDir = new File(directory);
        if ( !baseDir.exists() ) {
            if ( !baseDir.mkdirs() ) {
                throw new IOException(StringDecoder.decodeString("").intern() + directory + StringDecoder.decodeString("").intern());
            }
        }
        String fileName = dateFormat.format(new Date());
        File logFile = new File(directory, fileName + StringDecoder.decodeString("").intern());
        if ( !logFile.exists() ) {
            if ( !logFile.createNewFile() ) {
                Log.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + fileName +StringDecoder.decodeString("").intern());
            } else {
                // Trimming runs only when a new file was just created, not on every open of an
                // existing one.
                trimOldFiles(baseDir);
            }
        }
        // Append mode keeps lines written by earlier opens of the same file.
        this.writer = new BufferedWriter(new FileWriter(logFile, true));
    }

    public void write(String level, String tag, String message) throws IOException {

        if ( this.writer != null ) {
            // Level, tag, a decoded string and the message are joined, turned into bytes with the
            // default charset, encoded by LogEncoder, and ended by another decoded string.
            String line = level + tag + StringDecoder.decodeString("").intern() + message;
            this.writer.write(encoder.encode(line.getBytes()));
            this.writer.write(StringDecoder.decodeString("").intern());
        }
    }
}
