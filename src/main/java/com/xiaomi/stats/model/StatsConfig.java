/*
 * Holds stats settings built from a StatsConfigBuilder. A builder field left at -1 or null counts
 * as unset, and the constructor then keeps the class default. The builder stores boolean flags as
 * ints (-1 unset, 0 false, 1 true), and the constructor turns them into booleans. toString renders
 * every field on one line.
 */
package com.xiaomi.stats.model;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.xiaomi.push.AppIdentifier;

public final class StatsConfig {
    private String packageName;
    /**
     * Defaults used when the builder leaves a value unset: 1048576 for the file size, and 86400
     * for both intervals, which StatsController treats as seconds.
     */
    public long maxFileSize = 1048576;
    public long uploadInterval = 86400;
    public long cleanInterval = 86400;
    public boolean enabled = true;
    public boolean eventEnabled = false;
    public boolean perfEnabled = false;

    public static final class StatsConfigBuilder {
        public String packageName = null;
        /**
         * Only 0 turns the config off; -1, meaning never set, leaves enabled true.
         */
        int enabled = -1;
        public long maxFileSize = -1;
        /**
         * Unlike enabled, only 1 turns event collection on, so an unset -1 leaves it off. The same
         * rule applies to perfEnabled.
         */
        int eventEnabled = -1;
        int perfEnabled = -1;
        public long uploadInterval = -1;
        public long cleanInterval = -1;

        public final StatsConfigBuilder setEnabled(boolean paramBoolean) {
            this.enabled = (paramBoolean) ? 1 : 0;
            return this;
        }

        public final StatsConfig build(Context paramContext) {
            // The byte argument only selects the package-visible constructor, which forwards to
            // the private one.
            return new StatsConfig(paramContext, this, (byte) (0));
        }

        public final StatsConfigBuilder setEventEnabled(boolean paramBoolean) {
            this.eventEnabled = (paramBoolean) ? 1 : 0;
            return this;
        }

        public final StatsConfigBuilder setPerfEnabled(boolean paramBoolean) {
            this.perfEnabled = (paramBoolean) ? 1 : 0;
            return this;
        }
    }

    private StatsConfig() {
    }

    private StatsConfig(Context paramContext, StatsConfigBuilder paramStatsConfigBuilder) {
        if (paramStatsConfigBuilder.enabled == 0) {
            this.enabled = false;
        } else {
            this.enabled = true;
        }
        // A null or empty builder package name falls back to AppIdentifier.get on the context.
        this.packageName = (!TextUtils.isEmpty(paramStatsConfigBuilder.packageName)) ? paramStatsConfigBuilder.packageName : AppIdentifier.get(paramContext);
        // Any value of 0 or more overrides the default, so 0 is accepted. For example, maxFileSize
        // 0 gives 0, while -1 keeps 1048576.
        if (paramStatsConfigBuilder.maxFileSize > -1) {
            this.maxFileSize = paramStatsConfigBuilder.maxFileSize;
        }
        if (paramStatsConfigBuilder.uploadInterval > -1) {
            this.uploadInterval = paramStatsConfigBuilder.uploadInterval;
        }
        if (paramStatsConfigBuilder.cleanInterval > -1) {
            this.cleanInterval = paramStatsConfigBuilder.cleanInterval;
        }
        if ((paramStatsConfigBuilder.eventEnabled != 0) && (paramStatsConfigBuilder.eventEnabled == 1)) {
            this.eventEnabled = true;
        } else {
            this.eventEnabled = false;
        }
        if ((paramStatsConfigBuilder.perfEnabled != 0) && (paramStatsConfigBuilder.perfEnabled == 1)) {
            this.perfEnabled = true;
        } else {
            this.perfEnabled = false;
        }
    }

    /**
     * Package-visible entry point used by build; the byte is ignored.
     */
    StatsConfig(Context paramContext, StatsConfigBuilder paramStatsConfigBuilder, byte paramByte) {
        this(paramContext, paramStatsConfigBuilder);
    }

    @Override
    public final String toString() {
        // Output is a prefix, then enabled, then the package name closed by a single quote, then
        // each remaining field after its own label, ending with a closing brace.
        StringBuilder localStringBuilder = new StringBuilder(StringDecoder.decodeString("").intern());
        localStringBuilder.append(this.enabled);
        localStringBuilder.append(StringDecoder.decodeString("").intern());
        localStringBuilder.append(this.packageName).append('\'');
        localStringBuilder.append(StringDecoder.decodeString("").intern()).append(this.maxFileSize);
        localStringBuilder.append(StringDecoder.decodeString("").intern()).append(this.eventEnabled);
        localStringBuilder.append(StringDecoder.decodeString("").intern()).append(this.perfEnabled);
        localStringBuilder.append(StringDecoder.decodeString("").intern()).append(this.uploadInterval);
        localStringBuilder.append(StringDecoder.decodeString("").intern()).append(this.cleanInterval);
        localStringBuilder.append('}');
        return localStringBuilder.toString();
    }
}
