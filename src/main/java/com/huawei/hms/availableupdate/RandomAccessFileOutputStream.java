/*
 * Adapts a RandomAccessFile to the OutputStream interface, so bytes can be written at any offset
 * of a file sized up front. Callers seek and then write. If the file cannot be opened, the field
 * stays null, and seek, write and close then do nothing.
 */
package com.huawei.hms.availableupdate;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomAccessFileOutputStream extends OutputStream {
    public RandomAccessFile file;

    /**
     * Errors here are logged, not thrown, so a caller cannot tell from construction whether the
     * file is usable.
     */
    public RandomAccessFileOutputStream(File f, int length) {
        super();
        String str = StringDecoder.decodeString("").intern();
        String str2 = StringDecoder.decodeString("").intern();
        try {
            this.file = new RandomAccessFile(f, StringDecoder.decodeString("").intern());
            // setLength extends or truncates the file to length bytes before any write.
            this.file.setLength(length);
        } catch (FileNotFoundException e) {
            HMSLog.e(str2, str);
        } catch (IOException e2) {
            // The file was already opened when setLength failed, so it is closed here; the field
            // still refers to that closed file.
            IOUtils.closeQuietly(this.file);
            HMSLog.e(str2, str);
        }
    }

    public void seek(long position) throws IOException {
        RandomAccessFile file = this.file;
        if (file != null) {
            file.seek(position);
        }
    }

    @Override
    public void close() throws IOException {
        RandomAccessFile file = this.file;
        if (file != null) {
            file.close();
        }
    }

    @Override
    public void write(int oneByte) throws IOException {
        // Only the low byte survives the cast, e.g. 0x1FF is written as 0xFF.
        write(new byte[]{(byte) oneByte}, 0, 1);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        RandomAccessFile file = this.file;
        if (file != null) {
            // Writes at the current file pointer, which then advances by count.
            file.write(buffer, offset, count);
        }
    }
}
