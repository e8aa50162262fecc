/*
 * Buffers exception records by type, writes them to numbered files as length-prefixed frames that
 * may be encrypted, and later reads those files back and uploads their contents. Records collect
 * in a map passed in through setMessageMap and filled by addMessage. flushMessages drains each
 * type's list through writeRecords, which appends frames while holding an exclusive lock on a
 * sibling lock file. processCacheFiles calls ReportHelper.moveFiles between two paths and lists
 * the files under the second. For each file it takes the same kind of lock, parses frames with
 * readMessages, passes the strings to uploadMessages and deletes the file.
 */
package com.xiaomi.stats.cache;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;

import apkmanager.stringen.v1.StringDecoder;

import com.xiaomi.channel.commonutils.logger.Logger;
import com.xiaomi.push.ByteConverter;
import com.xiaomi.push.ByteStringUtils;
import com.xiaomi.push.CipherUtils;
import com.xiaomi.push.IoUtils;
import com.xiaomi.push.ReportHelper;
import com.xiaomi.stats.control.StatsController;
import com.xiaomi.stats.model.BaseRecord;
import com.xiaomi.stats.model.ExceptionRecord;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class FileMessageCache implements EventCallback
{
    /**
     * Marker written before every frame and required at the start of each frame on read; any other
     * value ends parsing of that file.
     */
    private static final int BLUE_DATA_RECORD_USE_MAGIC_V2 = -573785174;
    protected Context context;
    /**
     * Maps a record type, as a string, to its pending records; while null, addMessage and
     * flushMessages do nothing.
     */
    private HashMap<String, ArrayList<BaseRecord>> messageMap;

    public FileMessageCache(Context context)
    {
        this.context = context;
    }

    /**
     * Reverses encodeMessage: with the stats config enabled it decrypts with the key parsed from
     * ReportHelper's key string, Base64-decodes with flag 2 (NO_WRAP) and converts the bytes to a
     * string. It returns null on empty input, a missing key or any cipher failure, and
     * readMessages then skips that frame.
     */
    private String decodeMessage(byte[] data)
    {
        if (data.length <= 0)
        {
            return null;
        }
        // The same flag chooses the path in encodeMessage, so both sides must see the same setting
        // for a frame to round-trip.
        if (!StatsController.getInstance(context).getConfig().enabled)
        {
            return ByteStringUtils.bytesToString(data);
        }
        String xmsfKey = ReportHelper.getKeyString(context);
        if (TextUtils.isEmpty(xmsfKey))
        {
            return null;
        }
        byte[] key = ReportHelper.parseKey(xmsfKey);
        if (key == null || key.length <= 0)
        {
            return null;
        }
        try
        {
            return ByteStringUtils.bytesToString(Base64.decode(CipherUtils.decrypt(key, data), 2));
        }
        catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | InvalidKeyException
                | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e)
        {
            Logger.log(e);
            return null;
        }
    }

    /**
     * Parses a file of frames, each a 4-byte marker, a 4-byte length and a payload of that length.
     * Parsing stops at the first malformed frame but keeps what was decoded so far; for example,
     * two good frames followed by a wrong marker yield two strings. I/O errors are logged and also
     * return the partial list.
     */
    private List<String> readMessages(String file)
    {
        ArrayList arraylist;

        arraylist = new ArrayList();

        byte[] readByte = new byte[4];

        byte[] readLength = new byte[4];

        FileInputStream is = null;

        try
        {
            is = new FileInputStream(new File(file));

            while (true)
            {
                // read may return fewer bytes than asked for; any count other than 4 is treated as
                // corruption below.
                int len = is.read(readByte);
                //file read finished
                if (len == -1) break;

                String error = StringDecoder.decodeString("").intern();

                //this seems not good, maybe data in file is totally messed. only one situation
                if (len != 4 || ByteConverter.bytesToInt(readByte) != BLUE_DATA_RECORD_USE_MAGIC_V2)
                {
                    Logger.logError(error);
                    break;
                }
                //reached end of file when reading message length
                int lengthRead = is.read(readLength);
                // End of stream right after a marker ends quietly, unlike a partial length read,
                // which is logged.
                if (lengthRead == -1)
                {
                    break;
                }

                if (lengthRead != 4)
                {
                    error = StringDecoder.decodeString("").intern();
                    Logger.logError(error);
                    break;
                }
                int msgLen = ByteConverter.bytesToInt(readLength);

                // 4096 is the same upper bound writeRecords puts on encoded payloads, so a larger
                // or non-positive length means the length field cannot be used.
                if (msgLen <= 0 || msgLen > 4096)
                {
                    error = StringDecoder.decodeString("").intern();
                    Logger.logError(error);
                    break;
                }

                byte[] bArr = new byte[msgLen];
                // One read must fill the whole payload; a short read, such as a truncated last
                // frame, stops parsing.
                int msgLength = is.read(bArr);
                if (msgLength != msgLen)
                {
                    error = StringDecoder.decodeString("").intern();
                    Logger.logError(error);
                    break;
                }
                String decodeMessage = decodeMessage(bArr);
                // Payloads that decode to null or empty are dropped without ending the loop.
                if (!TextUtils.isEmpty(decodeMessage))
                {
                    arraylist.add(decodeMessage);
                }
            }
        }
        catch (Exception e)
        {
            Logger.log(e);
        }
        finally
        {
            IoUtils.closeQuietly(is);
        }
        return arraylist;
    }

    /**
     * Releases the lock only while it is still valid, then closes the file whether or not release
     * succeeded; either argument may be null.
     */
    private static void releaseLock(RandomAccessFile f, FileLock lock)
    {
        if (lock != null && lock.isValid())
        {
            try
            {
                lock.release();
            }
            catch (IOException e)
            {
                Logger.log(e);
            }
        }
        IoUtils.closeQuietly(f);
    }

    /**
     * Appends frames to the first writable file named fileRootDir plus an index 0 to 99; for type
     * 3 and index 0 the path ends in "/3" + "0", i.e. ".../30". The type comes from records[0], so
     * the array must be non-empty with a non-null head. Returns the unwritten tail if the file
     * stops being writable mid-batch, so flushMessages can retry it. Returns null when all records
     * were written, no file was writable, or an exception occurred.
     */
    private BaseRecord[] writeRecords(BaseRecord[] records)
    {
        BaseRecord record = records[0];
        String name = StringDecoder.decodeString("").intern();
        String type = String.valueOf(record.type);


        String fileName = null;

        File dir = context.getExternalFilesDir(name);
        String fileRootDir = dir != null ? (dir.getAbsolutePath() + File.separator + type) : null;

        if (fileRootDir != null)
        {
            // The first index that ReportHelper.isWritable accepts is used; if none of the 100 is
            // accepted, nothing is written.
            for (int i = 0; i < 100; i++)
            {
                String nextFile = fileRootDir + i;
                if (ReportHelper.isWritable(context, nextFile))
                {
                    fileName = nextFile;
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(fileName)) return null;

        RandomAccessFile fis = null;
        FileLock lock = null;
        BufferedOutputStream os = null;

        try
        {
            File lockFile = new File(fileName + StringDecoder.decodeString("").intern());
            IoUtils.createFileIfMissing(lockFile);

            fis = new RandomAccessFile(lockFile, StringDecoder.decodeString("").intern());
            // lock() blocks until the exclusive lock is held; it is kept across the whole batch so
            // frames from this batch are not interleaved with another holder of the same lock.
            lock = fis.getChannel().lock();

            File outFile = new File(fileName);
            // Append mode keeps the frames already in the file.
            os = new BufferedOutputStream(new FileOutputStream(outFile, true));

            int recordsSize = records.length;
            int remaingRecordsSize = 0;
            for (int i = 0; i < recordsSize; i++)
            {
                BaseRecord record2 = records[i];
                if (record2 == null)
                {
                    continue;
                }
                byte[] encoded = encodeMessage(record2.toJsonString());
                // A record whose encoding is null, empty or over 4096 bytes is logged and skipped,
                // matching the limit readMessages enforces.
                if (encoded != null && encoded.length > 0 && encoded.length <= 4096)
                {
                    // Checked before every frame, and the returned slice starts at i, so the
                    // current record is retried; for example, 5 records with the file no longer
                    // writable at i=2 return records 2 to 4.
                    if (!ReportHelper.isWritable(context, fileName))
                    {
                        BaseRecord[] remaingRecords = new BaseRecord[(records.length - i)];
                        System.arraycopy(records, i, remaingRecords, 0, remaingRecords.length);
                        return remaingRecords;
                    }

                    os.write(ByteConverter.intToBytes(BLUE_DATA_RECORD_USE_MAGIC_V2));
                    os.write(ByteConverter.intToBytes(encoded.length));
                    os.write(encoded);
                    // Flushing after each frame puts every written frame on disk before the next
                    // isWritable check of this file.
                    os.flush();

                    remaingRecordsSize++;
                }
                else
                {
                    Logger.logError(StringDecoder.decodeString("").intern());
                }
            }
        }
        catch (Exception e)
        {
            Logger.log(StringDecoder.decodeString("").intern(), e);
        }
        finally
        {
            IoUtils.closeQuietly(os);
            releaseLock(fis, lock);
        }
        // Reached after full success and after an exception alike, so a failure drops the rest of
        // the batch instead of returning it for a retry.
        return null;
    }

    /**
     * With the config enabled, Base64-encodes the message bytes with NO_WRAP and encrypts them.
     * Returns null for an empty message, a missing key string, a parsed key of one byte or fewer,
     * message bytes of one byte or fewer, or a cipher exception. With the config disabled it
     * returns the plain bytes.
     */
    private byte[] encodeMessage(String message)
    {
        byte[] result = null;
        if (TextUtils.isEmpty(message))
        {
            return null;
        }
        if (!StatsController.getInstance(context).getConfig().enabled)
        {
            return ByteStringUtils.stringToBytes(message);
        }

        String xmsfKey = ReportHelper.getKeyString(context);
        byte[] bytes = ByteStringUtils.stringToBytes(message);
        if (!TextUtils.isEmpty(xmsfKey)
                && bytes != null
                && bytes.length > 1)
        {
            byte[] key = ReportHelper.parseKey(xmsfKey);

            if (key != null && key.length > 1)
            {
                try
                {
                    result = CipherUtils.encrypt(key, Base64.encode(bytes, 2));
                }
                catch (Exception e)
                {
                    Logger.log(e);
                }
            }

        }

        return result;
    }

    /**
     * A file larger than 5242880 bytes (5 × 1024 × 1024) is not parsed: an exception record naming
     * the file and its formatted size is uploaded in its place and the file is deleted. Every
     * other file is locked, read, uploaded and then deleted.
     */
    @Override
    public final void processCacheFiles()
    {
        FileLock fileLock;
        String cacheRootPath = StringDecoder.decodeString("").intern();
        String cacheTempPath = StringDecoder.decodeString("").intern();

        ReportHelper.moveFiles(context, cacheRootPath, cacheTempPath);
        File[] messageFiles = ReportHelper.listFiles(context, cacheTempPath);
        // Nothing to do when the listing is null or empty.
        if (messageFiles == null || messageFiles.length <= 0) return;

        String lockFilePath;
        fileLock = null;
        RandomAccessFile raf = null;
        File lockFile = null;

        for (File fileToRead : messageFiles)
        {
            // the lock and lock file of the last processed file are released after every entry
            try
            {
                if (fileToRead == null)
                {
                    continue;
                }

                if (fileToRead.length() > 5242880L)
                {
                    Logger.logError(new StringBuilder(StringDecoder.decodeString("").intern()).
                            append(fileToRead.getName()).
                            append(StringDecoder.decodeString("").intern()).
                            append(fileToRead.length()).toString());

                    String fileName = fileToRead.getName();
                    String fileSize = Formatter.formatFileSize(context, fileToRead.length());
                    String content = new StringBuilder(StringDecoder.decodeString("").intern()).
                            append(fileName).
                            append(StringDecoder.decodeString("").intern()).
                            append(fileSize).toString();

                    ExceptionRecord record = StatsController.getInstance(context).createExceptionRecord(content);
                    List<String> stringList = new ArrayList<String>();
                    stringList.add(record.toJsonString());
                    uploadMessages(stringList);

                    fileToRead.delete();
                    continue;
                }

                lockFilePath = fileToRead.getAbsolutePath();

                lockFile = new File(lockFilePath + StringDecoder.decodeString("").intern());
                IoUtils.createFileIfMissing(lockFile);

                raf = new RandomAccessFile(lockFile, StringDecoder.decodeString("").intern());
                fileLock = raf.getChannel().lock();

                // readMessages gets the data file's path, not the lock file's. It catches its own
                // errors, so an unreadable file still yields a possibly empty list and is deleted.
                // If uploadMessages throws, the delete is skipped and the file stays.
                uploadMessages(readMessages(lockFilePath));

                fileToRead.delete();
            }
            catch (Exception e)
            {
                Logger.log(e);
            }
            finally
            {
                // Runs for every entry, including skipped and oversized ones, so the lock file is
                // removed even when reading fails.
                releaseLock(raf, fileLock);
                if (lockFile != null) lockFile.delete();
            }
        }
    }

    /**
     * Only ExceptionRecord instances are buffered; any other record is ignored. Records are
     * grouped under String.valueOf(type), and the list is created on first use and put back into
     * the map.
     */
    @Override
    public final void addMessage(BaseRecord baseRecord)
    {

        if (!(baseRecord instanceof ExceptionRecord)) return;
        ExceptionRecord record = (ExceptionRecord) baseRecord;
        if (messageMap == null) return;
        String type = String.valueOf(record.type);
        ArrayList<BaseRecord> records = messageMap.get(type);
        if (records == null)
        {
            records = new ArrayList<BaseRecord>();
        }

        records.add(record);
        messageMap.put(type, records);
    }

    /**
     * The caller's map is kept by reference, so addMessage and the clear in flushMessages change
     * that same map.
     */
    @Override
    public final void setMessageMap(HashMap<String, ArrayList<BaseRecord>> messageMap)
    {
        this.messageMap = messageMap;
    }

    /**
     * Hook through which processCacheFiles sends decoded strings and oversized-file reports; it
     * delegates to ReportHelper.uploadReports.
     */
    public void uploadMessages(List<String> messages)
    {
        ReportHelper.uploadReports(context, messages);
    }

    /**
     * Writes each type's buffered records, calling writeRecords again with the returned tail until
     * it comes back null, empty or with a null head. One batch can therefore spread across several
     * numbered files.
     */
    @Override
    public final void flushMessages()
    {
        if (messageMap == null) return;
        int messageMapSize = messageMap.size();
        if (messageMapSize > 0)
        {
            for (String recordKey : messageMap.keySet())
            {
                ArrayList<BaseRecord> records = messageMap.get(recordKey);
                if (records == null || records.size() <= 0) continue;
                int remainLen = records.size();
                BaseRecord[] remainRecords = new BaseRecord[remainLen];

                records.toArray(remainRecords);
                // A list whose first element is null is logged and not written, since writeRecords
                // reads the type from element 0.
                if (remainLen != 0 && remainRecords[0] != null)
                {
                    do
                    {
                        remainRecords = writeRecords(remainRecords);
                    } while (remainRecords != null && remainRecords.length > 0
                            && remainRecords[0] != null);
                }
                else
                {
                    String decodeString = StringDecoder.decodeString("").intern();
                    Logger.log(decodeString);
                }
            }
        }

        // Cleared even when some writes failed, so records that were not written are dropped.
        messageMap.clear();
    }
}
