/*
 * Reads exact byte counts from the socket through a buffered stream. From outside, only the public
 * constructor and readAll can be reached. readAll keeps calling read until the buffer is full, and
 * throws an IOException if the stream ends or returns nothing first. A caller therefore never gets
 * a partly filled buffer.
 */
package com.igexin.socket.conn;

import apkmanager.stringen.v1.StringDecoder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/** The packet reader's input: the socket's stream, buffered; {@link #readAll} fills a buffer or fails. */
public final class PacketInput {

    private final BufferedInputStream input;
    
    public PacketInput(InputStream input)
    {
        this.input = new BufferedInputStream(input);
    }
    
    private PacketInput(Socket socket)
        throws IOException
    {
        this.input = new BufferedInputStream(socket.getInputStream());
    }
    
    private int readByte()
        throws IOException
    {
        return input.read();
    }
    
    private int readFully(byte buffer[], int offset, int size)
        throws IOException
    {
    	int length = 0;
    	int count = 0;
    	int remaining = size;
    	int position = offset;
    	
    	for(; remaining > 0; remaining -= count)
    	{
    		length = remaining;
    		
    		count = input.read(buffer, position, length);
            if(count <= 0)
               break;
            position += count;
    	}
        
        return count;
    }
    
    private int readInto(byte buffer[])
        throws IOException
    {
        return input.read(buffer);
    }
    
    private void close()
        throws IOException
    {
        input.close();
    }
    
    public final int readAll(byte buffer[])
        throws IOException
    {
        int remaining = buffer.length;
        int count = 0;
        // read may return fewer bytes than asked. For example, with 3 of 7 header bytes read, the
        // offset moves to 3 and the next call asks for the remaining 4.
        for(int offset = 0; remaining > 0; offset += count)
        {
            count = input.read(buffer, offset, remaining);
            if(count <= 0)
                throw new IOException(StringDecoder.decodeString("").intern());
            remaining -= count;
        }

        // Returns the count of the last read, not the total; for an empty buffer the loop never
        // runs and the result is 0.
        return count;
    }

}
