/*
 * Sends packets from ConnectionManager's shared queue to a socket stream on a dedicated thread.
 * run() loops under the manager's lock: it waits on queueNotEmpty while the queue is empty, then
 * encodes each task's payload with the codec and writes it to the output stream. cancel() clears
 * running and signals the condition so a blocked run() wakes and exits. finish() reports the
 * outcome once to the TaskListener.
 */
package com.igexin.socket.conn;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.socket.PacketCodec;
import com.igexin.socket.conn.listener.TaskListener;

public final class PacketSender extends AbstractSender {
	
    public static final int PROTOCOL_TYPE = -2036;
	private static final String EMPTY = "";
	protected PacketCodec codec;
	TaskListener callback;
	protected StreamWrapper output;

    public PacketSender(StreamWrapper output, PacketCodec codec)
    {
        super(-2036, codec);
        this.codec = codec;
        this.output = output;
    }
    
    private void setCallback(TaskListener callback)
    {
        this.callback = callback;
    }
    
    /**
     * The callback is cleared after it is notified, so a repeated finish() reports nothing. An
     * ERROR state with an empty message calls neither onException nor onFinish.
     */
    @Override
    public final void finish() {
		super.finish();
		
		DebugLog.log(StringDecoder.decodeString("").intern());
        if(callback != null)
        {
            if(state == State.ERROR)
            {
                if(!TextUtils.isEmpty(errorMessage))
                    callback.onException(new Exception(errorMessage));
            } else
            {
                callback.onFinish();
            }
        }
        callback = null;
	}
	
	@Override
	public final void run()
    {
    	super.run();
    	
    	Thread thread = Thread.currentThread();
    	String prefix = StringDecoder.decodeString("").intern();
    	DebugLog.log((new StringBuilder(prefix)).append(thread).append(StringDecoder.decodeString("").intern()).toString());
    	ConnectionManager manager = ConnectionManager.getInstance();
        // Each pass takes and releases the lock, so a producer or cancel() can get the lock
        // between packets.
        while(running && !thread.isInterrupted() && !finished)
        {
        	try
        	{
                manager.lock.lock();
                // wait until a packet is queued or the sender is cancelled
                if(manager.pendingTasks.isEmpty() && running)
                    manager.queueNotEmpty.await();
                // Can be null after a wakeup caused by cancel(), and then nothing is sent in this
                // pass.
                PacketTask task = manager.pendingTasks.poll();
                if(task != null && running && output != null && running)
                {
                    state = State.RUNNING;
                    if(callback != null && running)
                    	callback.onTaskSent((TimedTask) task);
                    if(task.payload != null)
                    {
                    	StreamWrapper stream = output;
                    	byte[] bytes = (byte[]) codec.encode(null, task.payload);
                    	// The write and flush happen while the manager lock is held, so other
                    	// users of that lock wait for the socket write to finish.
                    	stream.out.write(bytes, 0, bytes.length);
                    	stream.out.flush();
                    }
                    if(task.payload != null)
                        DebugLog.log((new StringBuilder(prefix)).append(task.payload.getClass().getName()).append(StringDecoder.decodeString("").intern()).toString());
                }
        	} catch(Throwable tr)
        	{
        		// Any failure ends the loop. The state becomes ERROR with the throwable's text
        		// unless cancel() already set CANCELLED, and finish() later reports it.
        		running = false;
                if(state != State.CANCELLED)
                {
                    state = State.ERROR;
                    errorMessage = tr.toString();
                }
        	} finally
        	{
        		try
        		{
        			// Wrapped because unlock() throws IllegalMonitorStateException when lock()
        			// itself failed and the lock was never taken.
        			manager.lock.unlock();
        		} catch(Exception exception) { }
        	}
        }
        
        // Marks the loop as ended, so a later cancel() no longer tries to signal the condition.
        finished = true;
        DebugLog.log(StringDecoder.decodeString("").intern());
    }

    
    @Override
    public final int getType()
    {
        return -2036;
    }
    
    @Override
    public final void cancel()
    {
        boolean wasRunning = running;
        boolean wasFinished = finished;
        // Clearing running before signalling means the woken run() sees false and leaves the loop
        // instead of waiting again.
        running = false;
        state = State.CANCELLED;
        ConnectionManager manager = ConnectionManager.getInstance();
        try
        {
        	if(!finished)
        	{
        		manager.lock.lock();
        		manager.queueNotEmpty.signalAll();
        	}
        } catch(Exception ignored) { }
        finally
		{
        	// When finished was already true the lock was never taken, and the resulting unlock()
        	// exception is swallowed here.
        	try
        	{
        		manager.lock.unlock();
        	} catch(Exception exception) { }
		}
	}
}
