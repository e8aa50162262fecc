/*
 * Downloads the file for a config item to a local path. Before any request is made, checkRateLimit
 * reads a per-item attempt count and window start through ConfigManager's dao, decides whether
 * this attempt is allowed, and writes both values back.
 */
package com.getui.gtc.net;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.base.http.Request;
import com.getui.gtc.base.http.Response;
import com.getui.gtc.db.config.ConfigManager;
import com.getui.gtc.entity.ConfigGroup;

import java.io.File;

/**
 * 下载文件
 */
public final class FileDownloader {

    /**
     * @param item     下载的配置
     * @param fileName 目标文件名
     * @throws Exception 下载IO错误
     */
    public static void downloadFile(ConfigGroup.ConfigItem item, String fileName) throws Exception {
        // The check runs and updates the stored count on every call, so each call counts as an
        // attempt whether or not the download later succeeds.
        if (checkRateLimit(item)) {
            // 下载次数达到上限
            throw new RuntimeException(StringDecoder.decodeString("").intern());
        }

        // 获取文件
        Request request = new Request.Builder()
                .url(item.url)
                .method(StringDecoder.decodeString("").intern())
                .build();
        // A null body becomes a RuntimeException; otherwise the body is written to fileName.
        Response response = HttpClientHolder.client.newCall(request).execute();
        if (response.body() == null) {
            throw new RuntimeException(StringDecoder.decodeString("").intern());
        }
        // 保存文件
        response.body().file(new File(fileName));
    }

    /**
     * 下载失败控制
     */
    private static boolean checkRateLimit(ConfigGroup.ConfigItem item) {
        // The flag acts as an attempt count, where -1 means blocked, and the secondary value holds
        // the window start in milliseconds.
        int retryTimes = ConfigManager.getInstance().dao.getFlags(item.itemId);
        long time = ConfigManager.getInstance().dao.getSecondaryValue(item.itemId);
        long lastTime = time;
        int totalTimes = retryTimes;

        // 判断是否超过限制
        boolean throwException = false;
        long now = System.currentTimeMillis();
        // For example, a count of 10 blocks this call and stores -1 with the current time. A -1
        // less than an hour old stays blocked and unchanged. After an hour, that call is still
        // blocked but resets the count to 0, so the next call may download. A count of 3 inside
        // the hour becomes 4; after the hour it becomes 0.
        if (retryTimes >= 10) {
            // 重试次数达到10次上限，标记为-1并记录时间
            throwException = true;
            totalTimes = -1;
            lastTime = now;
        } else {
            long diff = now - time;
            if (retryTimes < 0) {
                // 重试次数小于0，即已达到过上限，本次仍不可下载；若超过1小时，重置计数
                throwException = true;
                if (diff > 60 * 60 * 1000) {
                    totalTimes = 0;
                    lastTime = now;
                }
            } else if (diff > 60 * 60 * 1000) {
                // 超过1小时，重置计数
                totalTimes = 0;
                lastTime = now;
            } else {
                // 未超过1小时，累计次数 ＋1
                totalTimes += 1;
            }
        }

        // 保存重试次数和时间
        ConfigManager.getInstance().dao.putSecondaryValue(item.itemId, lastTime, totalTimes);
        return throwException;
    }
}
