/*
 * Holds log text in a 5120-character StringBuffer until an IUserLoggerInterface is set, then hands
 * lines to that logger. write() sends straight through once a logger is present, flushing buffered
 * text first so earlier lines come out first. writeBuffered() always buffers. flush() drains the
 * buffer only when a logger exists. Each buffered entry is followed by a separator, and draining
 * splits on it.
 */
package com.igexin.log.sink;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.sdk.IUserLoggerInterface;

public final class LogBuffer implements LogSink {

    /**
     * Character limit for buffered text. An entry is kept only while the buffer length plus the
     * entry length stays below it.
     */
    private static final int BUFFER_SIZE = 5120;
    private final StringBuffer buffer = new StringBuffer();
    public static final String EMPTY = "";
    private IUserLoggerInterface userLogger;
    
    public LogBuffer()
    {
    }
    
    /**
     * String.split treats the separator as a regex and drops trailing empty strings, so the
     * separator after the last entry adds no empty line. Every part gets the same prefix, and the
     * buffer is cleared afterwards.
     */
    private void flushBuffer()
    {
        if(buffer.length() > 0)
        {
            String separator = StringDecoder.decodeString("").intern();
            boolean contains = buffer.toString().contains(separator);
            String prefix = StringDecoder.decodeString("").intern();
            if(contains)
            {
                String parts[] = buffer.toString().split(separator);
                int count = parts.length;
                for(int j = 0; j < count; j++)
                {
                    String part = parts[j];
                    IUserLoggerInterface logger = userLogger;
                    if(logger != null)
                        logger.log((new StringBuilder(prefix)).append(part).toString());
                }

            } else
            {
                userLogger.log((new StringBuilder(prefix)).append(buffer.toString()).toString());
            }
            buffer.setLength(0);
        }
    }
    
    @Override
    public final void flush()
    {
        if(userLogger != null)
            flushBuffer();
    }
    
    /**
     * A null argument is ignored, so once a logger is set this method cannot clear it.
     */
    @Override
    public final void setUserLogger(IUserLoggerInterface logger)
    {
        if(logger != null)
            userLogger = logger;
    }
    
    @Override
    public final void write(String text)
    {
        if(userLogger != null)
        {
            flushBuffer();
            IUserLoggerInterface logger = userLogger;
            logger.log(StringDecoder.decodeString("").intern().concat(String.valueOf(text)));
            return;
        }
        // Example: buffer 4000 and text 2000 gives 6000, which is not below 5120; 4000 + 135 is
        // not above 5120, so the text is dropped with no notice. With buffer 5000 and text 200,
        // the notice is appended instead.
        int total = buffer.length() + text.length();
        String separator = StringDecoder.decodeString("").intern();
        if(total < BUFFER_SIZE)
            buffer.append(text).append(separator);
        else
        // append the overflow notice only once, when the buffer is nearly full
        if(buffer.length() <= BUFFER_SIZE && buffer.length() + 135 > BUFFER_SIZE)
        {
            buffer.append(StringDecoder.decodeString("").intern()).append(separator);
        }
    }

    /**
     * Unlike write(), this buffers even when a user logger is set. The text waits for the next
     * flush() or write().
     */
    @Override
    public final void writeBuffered(String text)
    {
        int total = buffer.length() + text.length();
        String separator = StringDecoder.decodeString("").intern();
        if(total < BUFFER_SIZE)
        {
            buffer.append(text).append(separator);
        } else
        {
            if(buffer.length() <= BUFFER_SIZE && buffer.length() + 135 > BUFFER_SIZE)
            {
                buffer.append(StringDecoder.decodeString("").intern()).append(separator);
            }
        }
    }

}
