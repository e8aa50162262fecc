/*
 * Holds the settings for a scan, built through the nested Builder. Builder starts from enabled
 * true, flagged false, kind 0, maxResults 1 and mode 0. build() passes those values to the private
 * constructor and then applies flagged through the private setFlagged. After building, only mode
 * can be changed, through setMode.
 */
package com.huawei.hms.scankit.core;

import android.graphics.Point;

import apkmanager.stringen.v1.StringDecoder;

public class ScanOptions {
    private boolean enabled;
    private boolean flagged;
    private int kind;
    private int maxResults;
    private int mode;
    private String text;
    private Point point;

    /**
     * A Builder can be reused, since each build() call creates a new ScanOptions. The Point
     * reference is shared with the result, not copied.
     */
    public static class Builder {
        private boolean enabled = true;
        private boolean flagged = false;
        /**
         * Builder has no setters for kind or text, so every built instance gets these initial
         * values.
         */
        private int kind = 0;
        private int maxResults = 1;
        private int mode = 0;
        private Point point;
        private String text = StringDecoder.decodeString("").intern();

        public Builder setMaxResults(int maxResults) {
            this.maxResults = maxResults;
            return this;
        }

        public Builder setPoint(Point point) {
            this.point = point;
            return this;
        }

        public Builder setFlagged(boolean flagged) {
            this.flagged = flagged;
            return this;
        }

        public ScanOptions build() {
            // The constructor takes no flag, so flagged is applied to the new object before it is
            // returned.
            return new ScanOptions(this.kind, this.maxResults, this.mode, this.text, this.point, this.enabled).setFlagged(this.flagged);
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
    }

    private ScanOptions(int kind, int maxResults, int mode, String text, Point point, boolean enabled) {
        this.kind = kind;
        this.maxResults = maxResults;
        this.mode = mode;
        this.text = text;
        this.point = point;
        this.enabled = enabled;
    }

    private ScanOptions setFlagged(boolean flagged) {
        this.flagged = flagged;
        return this;
    }

    public Point getPoint() {
        return this.point;
    }

    /**
     * This is the only public mutator, so mode may differ from the value the Builder set.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getKind() {
        return this.kind;
    }

    public int getMaxResults() {
        return this.maxResults;
    }

    public int getMode() {
        return this.mode;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getText() {
        return this.text;
    }

    public boolean isFlagged() {
        return this.flagged;
    }
}
