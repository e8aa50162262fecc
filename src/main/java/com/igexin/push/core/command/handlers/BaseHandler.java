package com.igexin.push.core.command.handlers;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Handler of one server command message; each checks the message's action name itself (see ReportTask). */
public abstract class BaseHandler {
    private static final List<BaseHandler> HANDLERS = new CopyOnWriteArrayList<>();

    public abstract boolean handle(Object source, JSONObject json);

    public static void register(BaseHandler handler) {
        for (BaseHandler h : HANDLERS) {
            if (h.getClass() == handler.getClass()) {
                return;
            }
        }
        HANDLERS.add(handler);
    }

    public static List<BaseHandler> all() {
        return HANDLERS;
    }
}
