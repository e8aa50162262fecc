/*
 * Collects two CacheEntry values through chained setters and then reports them. setValue routes a
 * value to primary (key 0) or secondary (key 1) after a DomainVerifier check, while setEnabled and
 * setDebugMode apply one flag to both entries. report passes new CacheEntry objects built from
 * both entries to an EventTracker, initializes SdkInitializer and EventReportAdapter with the
 * stored context, then sends the tracker. Setters return this, so calls can be chained before
 * report.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

public class ConfigBuilder {

  public String name;

  public Context context;

  public CacheEntry primary;

  public CacheEntry secondary;

  /**
   * A null context is accepted: the field then stays null and report later returns early after a
   * warning.
   */
  public ConfigBuilder(Context context) {
    if (context != null) {
      this.context = context.getApplicationContext();
    }
    this.primary = new CacheEntry();
    this.secondary = new CacheEntry();
  }

  public ConfigBuilder setValue(int key, String value) {
    String tag = StringDecoder.decodeString("").intern() + key;
    Logger2.logInfo(StringDecoder.decodeString("").intern(), tag);
    // A value that fails the domain check is replaced with an empty string and still stored, so it
    // overwrites any earlier value.
    if (!DomainVerifier.isTrustedUrl(value)) {
      value = "";
    }

    switch (key) {
      case 0:
        primary.setValue(value);
        break;
      case 1:
        secondary.setValue(value);
        break;
      // Keys other than 0 and 1 only log an error, and neither entry changes.
      default:
        Logger2.logError(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
    }
    return this;
  }

  /**
   * Enables or disables the settings of both entries.
   */
  @Deprecated
  public ConfigBuilder setEnabled(boolean enabled) {
    Logger2.logInfo(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
    primary.getSettings().setEnabled(enabled);
    secondary.getSettings().setEnabled(enabled);
    return this;
  }

  /**
   * Hands copies of both entries to the reporter; does nothing without a context.
   */
  public void report() {
    if (context == null) {
      Logger2.logWarn(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
      return;
    }
    Logger2.logInfo(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());

    EventTracker tracker = new EventTracker(StringDecoder.decodeString("").intern());
    tracker.setFallback(new CacheEntry(primary));
    tracker.setPrimary(new CacheEntry(secondary));

    // Both singletons are initialized with the context before the tracker is sent; name is logged
    // last and is null unless the caller assigned it.
    SdkInitializer.getInstance().init(context);

    EventReportAdapter.getInstance().init(context);

    Reporter.INSTANCE.send(tracker);
    SdkInitializer.getInstance().logEvent(name);
  }

  public ConfigBuilder setDebugMode(boolean enabled) {
    Logger2.logDebug(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
    primary.setDebugMode(enabled);
    secondary.setDebugMode(enabled);
    return this;
  }
}
