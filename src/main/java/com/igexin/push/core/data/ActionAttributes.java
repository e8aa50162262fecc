/*
 * A bean that adds five string attributes to the base action bean. Every accessor here is private,
 * so other classes reach name, value, label and category through the public fields. token is
 * private and has no initializer, so it stays null until setToken runs.
 */
package com.igexin.push.core.data;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.extension.mod.BaseActionBean;

public final class ActionAttributes extends BaseActionBean {
    

    private String token;
    public String name = "";
    public String value = "";
    public String label = "";
    /**
     * Unlike the empty-string defaults above, category starts from a StringDecoder result,
     * interned so equal values share one instance.
     */
    public String category = StringDecoder.decodeString("").intern();

    public ActionAttributes() {
    }

    
    private String getToken() {
        return this.token;
    }

    private String getName() {
        return this.name;
    }

    private String getValue() {
        return this.value;
    }

    private String getLabel() {
        return this.label;
    }

    private String getCategory() {
        return this.category;
    }

    
    private void setToken(String str) {
        this.token = str;
    }

    private void setName(String str) {
        this.name = str;
    }

    private void setValue(String str) {
        this.value = str;
    }

    private void setLabel(String str) {
        this.label = str;
    }

    private void setCategory(String str) {
        this.category = str;
    }

}
