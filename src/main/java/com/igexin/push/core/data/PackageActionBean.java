/*
 * Action bean with three public strings: packageName, installedAction and uninstalledAction.
 */
package com.igexin.push.core.data;

import com.igexin.push.extension.mod.BaseActionBean;

public class PackageActionBean extends BaseActionBean {
    public String packageName;
    public String installedAction;
    public String uninstalledAction;
}
