/*
 * Builds socket tasks from address strings and sorts existing address tasks for the task
 * framework. The factory method a(Object, Object) makes a SocketTask only when the address starts
 * with a decoded prefix and the shared BackoffState.networkConnected flag is true; otherwise it
 * returns null. SteppedReconnectDelay refreshes that flag. a(f) maps an address task to a type
 * byte by the first part AddressSplitter yields. b(f) tells whether the task's address starts with
 * either of two decoded prefixes, and the private static helpers repeat the same logic.
 */
package com.igexin.push.c;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.b.a.b.AddressSplitter;
import com.igexin.b.a.d.a.TaskFactory;
import com.igexin.push.core.BackoffState;

/** push/c's task maker ({@link com.igexin.b.a.d.a.TaskFactory}): a socket task for an address of a served scheme while the network is connected. */
public final class SocketTaskFactory implements TaskFactory {
    private static final byte b = 1;
    private static final byte c = 2;
    private static final byte d = 3;
    /**
     * Context passed to the constructor, kept as a public field.
     */
    public Context a;

    public SocketTaskFactory(Context context) {
        this.a = context;
    }

    /**
     * Returns null rather than a task when the prefix is missing or the network flag is false, so
     * a caller must handle null.
     */
    private static com.igexin.b.a.b.AddressTask a(String str, com.igexin.b.a.b.CodecLink taskQueue) {
        if (str.startsWith(StringDecoder.decodeString("").intern()) && BackoffState.networkConnected) {
            return new com.igexin.b.a.b.a.a.SocketTask(str, taskQueue);
        }
        return null;
    }

    private static boolean a(com.igexin.b.a.b.AddressTask task) {
        return task.b.startsWith(StringDecoder.decodeString("").intern()) || task.b.startsWith(StringDecoder.decodeString("").intern());
    }

    private static byte b(com.igexin.b.a.b.AddressTask task) {
        String[] parts = AddressSplitter.a(task.b);
        byte type = 0;
        if (parts[0].equals(StringDecoder.decodeString("").intern())) {
            type = 3;
        } else if (parts[0].equals(StringDecoder.decodeString("").intern())) {
            type = 2;
        }
        return type;
    }

    /**
     * Returns 3 when the first split part equals one decoded string, 2 when it equals another, and
     * 0 for any other first part. The task must be an AddressTask or the cast throws
     * ClassCastException.
     */
    @Override // com.igexin.b.a.d.a.TaskFactory
    public final byte a(com.igexin.b.a.d.f task) {
        String[] parts = AddressSplitter.a(((com.igexin.b.a.b.AddressTask) task).b);
        byte type = 0;
        if (parts[0].equals(StringDecoder.decodeString("").intern())) {
            type = 3;
        } else if (parts[0].equals(StringDecoder.decodeString("").intern())) {
            type = 2;
        }
        return type;
    }

    /**
     * Both arguments are cast, so obj must be a String address and queueObj a CodecLink. A null
     * address throws NullPointerException at startsWith.
     */
    @Override // com.igexin.b.a.d.a.TaskFactory
    public final com.igexin.b.a.d.f a(Object obj, Object queueObj) {
        String str = (String) obj;
        com.igexin.b.a.b.CodecLink taskQueue = (com.igexin.b.a.b.CodecLink) queueObj;
        if (str.startsWith(StringDecoder.decodeString("").intern()) && BackoffState.networkConnected) {
            return new com.igexin.b.a.b.a.a.SocketTask(str, taskQueue);
        }
        return null;
    }

    /**
     * True when the task's address begins with either decoded prefix, so one call covers two
     * prefixes.
     */
    @Override // com.igexin.b.a.d.a.TaskFactory
    public final boolean b(com.igexin.b.a.d.f task) {
        com.igexin.b.a.b.AddressTask baseTask = (com.igexin.b.a.b.AddressTask) task;
        return baseTask.b.startsWith(StringDecoder.decodeString("").intern()) || baseTask.b.startsWith(StringDecoder.decodeString("").intern());
    }
}
