/*
 * Opens the package installer screen for a downloaded file and publishes install progress as
 * status and code pairs through the event dispatcher. startInstaller reports status 3 with code 1
 * before any check. A missing, non-regular or empty file then gives status 4 with code -10003, and
 * a failed launch gives status 4 with code -10002.
 */
package com.huawei.updatesdk.download;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.util.intent.IntentWrapper;
import com.huawei.updatesdk.core.common.log.impl.writer.Logger;
import com.huawei.updatesdk.events.EventDispatcher;
import com.huawei.updatesdk.support.pm.PackageInstallerActivity;

import java.io.File;

public class InstallLauncher
{
  /**
   * Both values go into one bundle under two separate keys, and every report, progress included,
   * is sent through publishError.
   */
  public static void reportStatus(int status, int code)
  {
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    bundle.putInt(StringDecoder.decodeString("").intern(), status);
    bundle.putInt(StringDecoder.decodeString("").intern(), code);
    intent.putExtras(bundle);
    EventDispatcher.getInstance().publishError(IntentWrapper.wrap(intent));
  }
  
  public static void startInstaller(Context context, String filePath, String packageName)
  {
    reportStatus(3, 1);
    File file = new File(filePath);
    boolean exists = file.exists();
    String tag = StringDecoder.decodeString("").intern();
    if ((!exists) || (!file.isFile()) || (file.length() <= 0L))
    {
      Logger.error(tag, StringDecoder.decodeString("").intern() + filePath);
      reportStatus(4, -10003);
      return;
    }
    Intent intent = new Intent(context, PackageInstallerActivity.class);
    intent.putExtra(StringDecoder.decodeString("").intern(), filePath);
    intent.putExtra(StringDecoder.decodeString("").intern(), packageName);
    // A non-Activity context needs a new task to start an activity, while an Activity context
    // keeps the intent's default flags.
    if (!(context instanceof Activity)) {
      // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_MULTIPLE_TASK
      intent.setFlags(402653184);
    }
    try
    {
      context.startActivity(intent);
      return;
    }
    catch (ActivityNotFoundException e)
    {
      reportStatus(4, -10002);
      Logger.exception(tag, StringDecoder.decodeString("").intern(), e);
    }
  }
}
