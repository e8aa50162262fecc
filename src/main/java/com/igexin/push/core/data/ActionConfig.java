/*
 * A mutable bean of action settings on top of the base action bean, held in public fields that
 * other classes read and write directly. Every getter and setter is private, so setLevel is the
 * only method besides the constructor that outside code can call, and the only one that checks its
 * argument. Writing the public level field directly skips that check.
 */
package com.igexin.push.core.data;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.extension.mod.BaseActionBean;

public final class ActionConfig extends BaseActionBean {
    /**
     * Defaults matter here: autoStart, retryable, visible, repeatable and persistent start true,
     * and forced and done start false. The numeric fields start at zero except level, which starts
     * at 3, and version, which starts at 1.
     */
    public boolean autoStart=true;
    public boolean retryable=true;
    public String name;
    public boolean visible=true;
    public String tag=null;
    public String extra=null;
    public int retryCount=0;
    public String url;
    public String content;
    public int priority;
    public String groupId;
    /**
     * Chained assignment: groupId has no initializer of its own, so this one line gives groupId
     * and parentId the same interned start value. Initializers run in declaration order, so
     * nothing later overwrites it.
     */
    public String parentId = groupId = StringDecoder.decodeString("").intern();
    /**
     * Three is also the value setLevel falls back to, so a fresh object and one given an
     * out-of-range level look the same.
     */
    public int level=3;
    public boolean done;
    public int mode=0;
        /**
         * prefix starts as an empty string, while tag, extra, hint, scheme, host, path and query
         * start null, so readers of these fields must handle both cases.
         */
        public String prefix="";
    public int version=1;
    public String hint=null;
    public boolean forced=false;
    public String scheme=null;
    public String host=null;
    public int port=0;
    public String path=null;
    public String query=null;
    public boolean repeatable=true;
    public boolean persistent=true;
    public int timeout=0;
    public int delay=0;

    public ActionConfig() {
    }

    
    // levels outside 0..4 fall back to 3
    public final void setLevel(int i) {
        // Both bounds are inclusive: 0 and 4 are stored as given, while 5 or -1 store 3.
        if (i > 4 || i < 0) {
            this.level = 3;
        } else {
            this.level = i;
        }
    }
    
    private String getGroupId() {
        return this.groupId;
    }

    private String getParentId() {
        return this.parentId;
    }

    private String getContent() {
        return this.content;
    }

    private boolean getAutoStart() {
        return this.autoStart;
    }

    /**
     * There is no separate title field; the title accessors read and write name.
     */
    private String getTitle() {
        return this.name;
    }

    private boolean getVisible() {
        return this.visible;
    }

    private String getTag() {
        return this.tag;
    }

    private String getExtra() {
        return this.extra;
    }

    private int getRetryCount() {
        return this.retryCount;
    }

    private boolean getRetryable() {
        return this.retryable;
    }

    private String getUrl() {
        return this.url;
    }

    private int getPriority() {
        return this.priority;
    }

    private int getLevel() {
        return this.level;
    }

    private boolean getDone() {
        return this.done;
    }

    private int getMode() {
        return this.mode;
    }

    private String getPrefix() {
        return this.prefix;
    }

    private int getVersion() {
        return this.version;
    }

    private String getHint() {
        return this.hint;
    }

    private boolean getForced() {
        return this.forced;
    }

    private String getScheme() {
        return this.scheme;
    }

    private String getHost() {
        return this.host;
    }

    private int getPort() {
        return this.port;
    }

    private String getPath() {
        return this.path;
    }

    private String getQuery() {
        return this.query;
    }

    private boolean getRepeatable() {
        return this.repeatable;
    }

    private boolean getPersistent() {
        return this.persistent;
    }

    private int getTimeout() {
        return this.timeout;
    }

    private int getDelay() {
        return this.delay;
    }

    
    private void setAutoStart(boolean z) {
        this.autoStart = z;
    }

    private void setTitle(String str) {
        this.name = str;
    }

    private void setVisible(boolean z) {
        this.visible = z;
    }

    private void setTag(String str) {
        this.tag = str;
    }

    private void setExtra(String str) {
        this.extra = str;
    }

    private void setRetryCount(int i) {
        this.retryCount = i;
    }

    private void setRetryable(boolean z) {
        this.retryable = z;
    }

    private void setUrl(String str) {
        this.url = str;
    }

    private void setContent(String str) {
        this.content = str;
    }

    private void setGroupId(String str) {
        this.groupId = str;
    }

    private void setParentId(String str) {
        this.parentId = str;
    }

    private void setPriority(int i) {
        this.priority = i;
    }

    /**
     * This method can only set done to true. No method in this class sets it back to false, so
     * only a direct write to the field can clear it.
     */
    private void markDone() {
        this.done = true;
    }

    private void setMode(int i) {
        this.mode = i;
    }

    private void setPrefix(String str) {
        this.prefix = str;
    }

    private void setVersion(int i) {
        this.version = i;
    }

    private void setHint(String str) {
        this.hint = str;
    }

    private void setForced(boolean z) {
        this.forced = z;
    }

    private void setScheme(String str) {
        this.scheme = str;
    }

    private void setHost(String str) {
        this.host = str;
    }

    private void setPort(int i) {
        this.port = i;
    }

    private void setPath(String str) {
        this.path = str;
    }

    private void setQuery(String str) {
        this.query = str;
    }

    private void setRepeatable(boolean z) {
        this.repeatable = z;
    }

    private void setPersistent(boolean z) {
        this.persistent = z;
    }

    private void setTimeout(int i) {
        this.timeout = i;
    }

    private void setDelay(int i) {
        this.delay = i;
    }

}
