/*
 * Action bean with one public field, delaySeconds, and no behavior.
 */
package com.igexin.push.core.data;

import com.igexin.push.extension.mod.BaseActionBean;

public class DelayActionBean extends BaseActionBean {
    public long delaySeconds;
}
