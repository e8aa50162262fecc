/*
 * Decides whether log calls reach the wrapped destination, using an on/off flag read from up to
 * four Java Properties files: one in the app's assets and three on disk, each named after the
 * package. The constructor loads the settings once, and loadConfig can be called again with
 * another property name to re-read them all. isLoggable lets through only levels whose high nibble
 * is 0 or 32, and only while some source has switched logging on; log then strips the group bits
 * before forwarding.
 */
package com.getui.gtc.base.log.config;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.log.ILogController;
import com.getui.gtc.base.log.ILogFormatter;
import com.getui.gtc.base.log.util.DestinationWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class ConfigLogController implements ILogController {
  private Context context;
  private ILogFormatter destination;
  /**
   * Property name looked up in every config source; loadConfig overwrites it before reading
   * anything.
   */
  private String key = StringDecoder.decodeString("").intern();

  /**
   * Logging is on when either flag is true: assetsEnabled comes from the assets file, fileEnabled
   * from the three on-disk files.
   */
  private boolean assetsEnabled;
  private boolean fileEnabled;

  public ConfigLogController(Context context, ILogFormatter destination) {
    this.context = context.getApplicationContext();
    this.destination = DestinationWrapper.wrap(destination);
    loadConfig(key);
  }

  public void loadConfig(String key) {
    final String filesFolder = StringDecoder.decodeString("").intern();
    final String defaultConfigValue = StringDecoder.decodeString("").intern();
    final String extension = StringDecoder.decodeString("").intern();
    this.key = key;
    // assets配置或任一本地配置文件开启即输出日志
    InputStream input = null;
    try {
      // The asset name is the package name plus the extension; a missing asset throws, the throw
      // is swallowed, and assetsEnabled keeps its previous value.
      input = this.context.getAssets().open(context.getPackageName() + extension);
      Properties properties = new Properties();
      properties.load(input);
      // parseBoolean gives true only for "true" in any case, so any other value, or a missing
      // property whose default does not read "true", means off.
      assetsEnabled = Boolean.parseBoolean(properties.getProperty(this.key,defaultConfigValue));
    } catch(Throwable t) {
    } finally {
      if(input != null) {
        try {
          input.close();
        } catch(IOException re) {
        }
      }
    }

    try {
      input = new FileInputStream(
              new File(GtcProvider.getSdcardPath() + StringDecoder.decodeString("").intern(), this.context
                      .getPackageName() + extension));
      Properties properties = new Properties();
      properties.load(input);
      // This first disk source assigns fileEnabled outright; the next two OR into it, so any one
      // of them can turn it on.
      fileEnabled = Boolean.parseBoolean(properties.getProperty(this.key,defaultConfigValue));
    } catch(Throwable t) {
    } finally {
      if(input != null) {
        try {
          input.close();
        } catch(IOException re) {
        }
      }
    }

    try {
      // getExternalFilesDir can return null when external storage is unavailable; the resulting
      // exception is caught and this source is simply skipped.
      input = new FileInputStream(this.context.getExternalFilesDir(null).getAbsolutePath()
              + filesFolder + this.context.getPackageName() + extension);
      Properties properties = new Properties();
      properties.load(input);
      fileEnabled = fileEnabled
              || Boolean.parseBoolean(properties.getProperty(this.key,defaultConfigValue));
    } catch(Throwable t) {
    } finally {
      if(input != null) {
        try {
          input.close();
        } catch(IOException re) {
        }
      }
    }

    try {
      input = new FileInputStream(this.context.getFilesDir().getAbsolutePath() + filesFolder
              + this.context.getPackageName() + extension);
      Properties properties = new Properties();
      properties.load(input);
      fileEnabled = fileEnabled
              || Boolean.parseBoolean(properties.getProperty(this.key,defaultConfigValue));
    } catch(Throwable t) {
    } finally {
      if(input != null) {
        try {
          input.close();
        } catch(IOException re) {
        }
      }
    }
  }

  @Override
  public boolean isLoggable(final int level, final String tag) {
    // 只处理无标记或标记为32的日志
    final int group = level & 0xf0;
    if(group != 0 && group != 32) {
      return false;
    }
    return assetsEnabled || fileEnabled;
  }

  @Override
  public void log(final int level, final String tag, final String msg, final Throwable tr) {
    // Ungrouped levels pass unchanged; grouped ones keep only the low nibble, so 0x23 is forwarded
    // as 3.
    final int lv = (level & 0xf0) == 0 ? level : level & 0x0f;
    destination.log(lv, tag, msg, tr);
  }
}
