/*
 * Action bean with a targetId string and a clearAll flag; fields only.
 */
package com.igexin.push.core.data;

import com.igexin.push.extension.mod.BaseActionBean;

public class ClearNotificationBean extends BaseActionBean {
    public String targetId;
    public boolean clearAll;
}
