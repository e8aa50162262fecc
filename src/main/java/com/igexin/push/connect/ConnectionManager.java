/*
 * Coordinates the periodic refresh of server address choices across a primary and a secondary
 * channel manager, picking one by the current network. When more than one address source is
 * configured, start submits the keep-alive timer, whose runs call refresh, and refresh asks the
 * current channel's manager to update if it is due. currentChannel tracks the last channel
 * returned in a static field and deactivates the other manager when the channel changes.
 * resetConnection either reloads both managers or, with a single source, stops the timer and
 * clears both managers' entries.
 */
package com.igexin.push.connect;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.base.core.task.TaskExecutor;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.push.util.NetworkUtils;

import java.util.List;

public class ConnectionManager {
    private static final String tag = (StringDecoder.decodeString("").intern() + ConnectionManager.class.getName());
    /**
     * Type of the channel returned by the last currentChannel call. The constructor first sets it
     * from the network.
     */
    private static int connectMode;
    private static ConnectionManager instance;

    private ConnectionManager() {
        connectMode = NetworkUtils.usePrimaryChannel() ? ConnectConfig.ChannelType.PRIMARY : ConnectConfig.ChannelType.SECONDARY;
    }

    public static synchronized ConnectionManager getInstance() {
        ConnectionManager connectionManager;
        synchronized (ConnectionManager.class) {
            if (instance == null) {
                instance = new ConnectionManager();
            }
            connectionManager = instance;
        }
        return connectionManager;
    }

    public static void start() {
        // With a single address source there is nothing to choose between, so the timer is not
        // started and only a log line is written.
        if (SDKUrlConfig.hasMultipleXfr()) {
            TaskExecutor.getInstance().submit(KeepAliveTask.getInstance(), false, true);
        } else {
            DebugLog.log(tag + StringDecoder.decodeString("").intern());
        }
    }

    public final void refresh() {
        if (SDKUrlConfig.hasMultipleXfr()) {
            try {
                // Errors from the manager are logged and swallowed, so refresh never throws to its
                // caller, the keep-alive timer.
                currentChannel().refreshIfDue();
            } catch (Throwable e) {
                DebugLog.log(tag + StringDecoder.decodeString("").intern() + e.toString());
            }
        }
    }

    /**
     * Goes through currentChannel, so reading the record can also deactivate the other channel's
     * manager.
     */
    public final XfrRecord getRecord() {
        return currentChannel().stats;
    }

    public final void resetConnection() {
        if (SDKUrlConfig.hasMultipleXfr()) {
            try {
                // Multi-source path: resetState is static, both managers reload, and the current
                // manager reschedules its entries.
                PrimaryXfrManager.getInstance();
                PrimaryXfrManager.resetState();
                PrimaryXfrManager.getInstance().reload();
                SecondaryXfrManager.getInstance().reload();
                XfrManager currentChannel = currentChannel();
                if (currentChannel != null) {
                    currentChannel.scheduleEntries();
                    return;
                }
                return;
            } catch (Throwable e) {
                DebugLog.log(tag + StringDecoder.decodeString("").intern() + e.toString());
                return;
            }
        }
        // Single-source path: the shared probe pool is shut down and dropped so that a later probe
        // builds a new one; failures here are ignored.
        if (SDKUrlConfig.getXfrAddress().length == 1 && ConnectionTester.executor != null) {
            try {
                ConnectionTester.executor.shutdownNow();
                ConnectionTester.executor = null;
            } catch (Throwable th) {
            }
        }
        KeepAliveTask.getInstance().stop();
        try {
            // Entries are cleared before the managers stop. A throw at any step skips the rest,
            // including resetState.
            SecondaryXfrManager.getInstance().stats.setEntries((List) null);
            PrimaryXfrManager.getInstance().stats.setEntries((List) null);
            PrimaryXfrManager.getInstance().stop();
            SecondaryXfrManager.getInstance().stop();
            PrimaryXfrManager.getInstance();
            PrimaryXfrManager.resetState();
        } catch (Throwable e2) {
            DebugLog.log(tag + StringDecoder.decodeString("").intern() + e2.toString());
        }
    }

    /**
     * Synchronized so that concurrent callers update connectMode and do the deactivation in one
     * step. Example: if the last call returned primary and the network now selects secondary, the
     * type differs, the primary manager is deactivated, and connectMode becomes secondary.
     */
    public final synchronized XfrManager currentChannel() {
        XfrManager manager;
        manager = NetworkUtils.usePrimaryChannel() ? PrimaryXfrManager.getInstance() : SecondaryXfrManager.getInstance();
        int type = manager.getType();
        // On a channel switch, deactivate the manager of the other channel
        if (type != connectMode) {
            if (type == ConnectConfig.ChannelType.PRIMARY) {
                SecondaryXfrManager.getInstance().deactivate();
            } else if (type == ConnectConfig.ChannelType.SECONDARY) {
                PrimaryXfrManager.getInstance().deactivate();
            }
        }
        connectMode = type;
        return manager;
    }
}
