/*
 * Process-wide singleton that binds to the push service and receives log text from it through a
 * Messenger. init() binds, installs the caller's logger into the LogBuffer sink and drains what
 * was buffered before that. On connect it sends message 1 with this handler as replyTo. Message 2
 * replies arrive on the main looper and are split into lines for the sink. forward() pushes local
 * lines into the same sink, so they are buffered or delivered just like service output.
 */
package com.igexin.log.sink;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.push.core.PushContext;
import com.igexin.sdk.IUserLoggerInterface;
import com.igexin.sdk.PushManager;

public final class LogServiceConnection extends Handler implements ServiceConnection {

    public static final String EMPTY_TEXT = "";
    private static final String EMPTY_KEY = "";
    /**
     * Starts as a LogBuffer, so text received before init() is kept until a logger is installed.
     */
    public LogSink logBuffer;
    private Messenger replyMessenger;
    private Messenger serviceMessenger;

	/**
	 * Holder idiom: INSTANCE is created on the first getInstance() call, and JVM class
	 * initialisation keeps that single and thread-safe.
	 */
	static final class SingletonHolder {
		private static final LogServiceConnection INSTANCE;
	    static {
	        INSTANCE = new LogServiceConnection();
	    }
	    private SingletonHolder() {}
	}
	
	public static LogServiceConnection getInstance() {
		return SingletonHolder.INSTANCE;
	}
    
    private LogServiceConnection()
    {
        // Bound to the main looper, so handleMessage always runs on the main thread whatever
        // thread the service reply comes from.
        super(Looper.getMainLooper());
        logBuffer = new LogBuffer();
    }
    
    public void init(Context context, IUserLoggerInterface logger)
    {
        if(logger == null)
        {
            Log.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return;
        }
        // Uses the application context so the binding does not hold on to the caller's context.
        context = context.getApplicationContext();
        connect(context);
        // The logger must be set before flush(), because LogBuffer.flush() does nothing while no
        // user logger exists.
        logBuffer.setUserLogger(logger);
        logBuffer.flush();
        forward((new StringBuilder(StringDecoder.decodeString("").intern())).append(PushManager.getInstance().getVersion(context)).toString());
    }
    
    public final void connect(Context context)
    {
        DebugLog.log(StringDecoder.decodeString("").intern());
        try
        {
            Intent intent = new Intent(context, PushContext.ServiceManager.getInstance().getServiceClass(context));
            intent.setType(StringDecoder.decodeString("").intern());
            // Flag 1 is Context.BIND_AUTO_CREATE. Binding is asynchronous, so the result arrives
            // later in onServiceConnected.
            context.bindService(intent, this, 1);
        }
        catch(Exception exception)
        {
            // Bind failures are only written to logcat. The caller is not told, and
            // serviceMessenger stays null.
            String s = (new StringBuilder(StringDecoder.decodeString("").intern())).append(exception.toString()).toString();
            Log.e(StringDecoder.decodeString("").intern(), s);
        }
    }
    
    public final void forward(String content)
    {
        LogSink logSink = logBuffer;
        if(logSink != null)
            logSink.write(content);
    }
    
    @Override
    public final void handleMessage(Message message)
    {
        // Only message 2 is handled. Its bundle carries text that may hold several lines joined by
        // a separator, and each line goes to the sink separately.
        if(message.what == 2)
        {
            String text = message.getData().getString(StringDecoder.decodeString("").intern());
            if(TextUtils.isEmpty(text))
                return;
            String separator = StringDecoder.decodeString("").intern();
            if(text.contains(separator))
            {
                String parts[] = text.split(separator);
                int count = parts.length;
                for(int j = 0; j < count; j++)
                {
                    String part = parts[j];
                    logBuffer.write(part);
                }

            } else
            {
                logBuffer.write(text);
            }
        }
    }
    
    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        DebugLog.log(StringDecoder.decodeString("").intern());
        try
        {
            serviceMessenger = new Messenger(ibinder);
            // The reply Messenger is kept across reconnects, so the service always replies to this
            // same handler.
            if(replyMessenger == null)
                replyMessenger = new Messenger(this);
            Message message = Message.obtain();
            message.replyTo = replyMessenger;
            message.what = 1;
            serviceMessenger.send(message);
        }
        catch(Exception exception)
        {
            // A send failure is routed through forward(), so it reaches the user logger or the
            // buffer rather than logcat.
            String s = (new StringBuilder()).append(exception).toString();
            forward(StringDecoder.decodeString("").intern().concat(s));
        }
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // replyMessenger is kept so a later reconnect can reuse it.
        serviceMessenger = null;
    }

}
