package com.igexin.socket.conn.listener;

import com.igexin.socket.conn.TimedTask;

/** Told of each packet the writer sends and how the writer ended. */
public interface TaskListener {

    void onFinish();

    void onException(Exception e);

    void onTaskSent(TimedTask task);
}
