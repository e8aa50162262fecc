/*
 * Copies the fields the app sees from a notification item into a new UPSNotificationMessage; the
 * target, picture and cover fields are not carried over.
 */
package com.vivo.push.util;

import com.vivo.push.model.InsideNotificationItem;
import com.vivo.push.model.UPSNotificationMessage;

import java.util.HashMap;

/** The app's view of a notification item. */
public final class NotifyMessageConverter {
    private NotifyMessageConverter() {
    }

    public static UPSNotificationMessage convert(InsideNotificationItem item) {
        UPSNotificationMessage message = new UPSNotificationMessage();
        message.setMsgId(item.getMsgId());
        message.setTitle(item.getTitle());
        message.setContent(item.getContent());
        message.setIconUrl(item.getIconUrl());
        message.setSkipType(item.getSkipType());
        message.setSkipContent(item.getSkipContent());
        // The parameters go into a new map, so later changes to the message do not touch the item.
        message.setParams(new HashMap<>(item.getParams()));
        return message;
    }
}
