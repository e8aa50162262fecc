/*
 * Handles incoming push intents that carry notification messages: it checks whether an intent is
 * meant for this app, parses it into a MessageV3, picks a notification renderer from the message's
 * style, and sorts out when the notification may appear. Each overridden hook casts the inherited
 * handler's Object message to MessageV3 and passes it to a typed helper. Shown and received events
 * go to StatisticsReporter. Messages held for later are sent again to NotificationService, either
 * through an alarm set for the start show time or through the dispatcher's pending intent queue.
 * The next handler configures the shared builder before any renderer is created.
 */
package com.meizu.cloud.pushsdk.handler.intent;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.NotificationService;
import com.meizu.cloud.pushsdk.PushIntentDispatcher;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.handler.dispatch.PendingIntentQueue;
import com.meizu.cloud.pushsdk.notification.DefaultNotification;
import com.meizu.cloud.pushsdk.notification.NotificationCallback;
import com.meizu.cloud.pushsdk.notification.PictureNotification;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.notification.StyledNotification;
import com.meizu.cloud.pushsdk.notification.system.AndroidPictureNotification;
import com.meizu.cloud.pushsdk.notification.system.AndroidStandardNotification;
import com.meizu.cloud.pushsdk.notification.system.AndroidTextNotification;
import com.meizu.cloud.pushsdk.notification.system.VideoNotification;
import com.meizu.cloud.pushsdk.notification.flyme.FlymePictureNotification;
import com.meizu.cloud.pushsdk.notification.flyme.FlymeStandardNotification;
import com.meizu.cloud.pushsdk.notification.flyme.FlymeTextNotification;
import com.meizu.cloud.pushsdk.notification.model.BrightRemindSetting;
import com.meizu.cloud.pushsdk.notification.model.NotificationStyle;
import com.meizu.cloud.pushsdk.notification.model.styleenum.BaseStyleModel;
import com.meizu.cloud.pushsdk.notification.model.styleenum.InnerStyleLayout;
import com.meizu.cloud.pushsdk.util.MinSdkChecker;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.meizu.cloud.pushsdk.util.PackageUtils;
import com.meizu.cloud.pushsdk.util.StatisticsReporter;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMessageHandler extends BaseIntentHandler {
   /**
    * Reads one key from the message's self-defined content JSON and uses it as the click package
    * name. Returns null when the content is empty or is not valid JSON. It also returns null when
    * the key is missing, because getString throws JSONException for a missing key and that
    * exception is caught and logged here.
    */
   private String getSelfDefineContent(MessageV3 message) {
      String selfDefineContent = MzPushMessage.fromMessageV3(message).getSelfDefineContentString();
      if(!TextUtils.isEmpty(selfDefineContent)) {
         try {
            return new JSONObject(selfDefineContent).getString(StringDecoder.decodeString("").intern());
         } catch (JSONException e) {
            DebugLogger.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
         }
      }

      return null;
   }

   public NotificationMessageHandler(Context context, HandlerCallback callback) {
      super(context, callback);
   }

   @Override
   public int requestFlag() {
      return 4;
   }

   @Override
   protected NotificationCallback buildNotification(Object message) {
      return this.buildNotification((MessageV3)message);
   }

   /**
    * A null renderer shows nothing and builds nothing. Otherwise the message is shown first, and a
    * renderer is then built again from the same message.
    */
   protected void showNotification(MessageV3 message, NotificationCallback notification) {
      if (notification != null) {
         notification.show(message);
         this.buildNotification(message);
      }

   }

   @Override
   protected void displayNotification(Object message, NotificationCallback notification) {
      this.showNotification((MessageV3)message, notification);
   }

   @Override
   public boolean canHandle(Intent intent) {
      String tag = StringDecoder.decodeString("").intern();
      DebugLogger.i(tag, StringDecoder.decodeString("").intern());
      // Gates on the target package before looking at the action or data, so an intent for a
      // package that is not allowed is rejected whatever else it carries.
      if(!this.isPackageAllowed(0, this.getTargetPackageName(intent))) {
         return false;
      }

      String action = intent.getAction();
      // First accepting path: a fixed action paired with a fixed message-data value. A matching
      // action with any other data value is not rejected here; it falls through to the check
      // below.
      if(StringDecoder.decodeString("").intern().equals(action)) {
         String messageData = this.getMessageData(intent);
         if(StringDecoder.decodeString("").intern().equals(messageData)) {
            return true;
         }
      }

      // Second accepting path: the intent has no message data at all, and its package extra equals
      // this app's own package. An empty or absent package extra fails this check.
      if(TextUtils.isEmpty(this.getMessageData(intent))) {
         String packageName = intent.getStringExtra(StringDecoder.decodeString("").intern());
         if(!TextUtils.isEmpty(packageName) && this.isSamePackage(packageName)) {
            DebugLogger.e(tag, StringDecoder.decodeString("").intern());
            return true;
         }
      }

      return false;
   }

   @Override
   protected boolean checkMessage(Object message, String target) {
      return this.checkMessageTarget((MessageV3)message, target);
   }

   @Override
   protected void onPreHandle(Object message) {
      this.reportMessageShown((MessageV3)message);
   }

   protected boolean checkMessageTarget(MessageV3 message, String target) {
      return this.processMessage(message, target);
   }

   @Override
   protected Object parseMessage(Intent intent) {
      return this.parseMessage2(intent);
   }

   @Override
   protected void onHandled(Object message) {
      this.reportMessageReceived((MessageV3)message);
   }

   @Override
   protected int getActionType(Object message) {
      return this.resolveDisplayState((MessageV3)message);
   }

   /**
    * Both reports pass the same identifying fields taken from the message, including the
    * delayed-report millis, and differ only in the event they record.
    */
   protected void reportMessageShown(MessageV3 message) {
      StatisticsReporter.reportShown(this.getContext(), message.getUploadDataPackageName(), message.getDeviceId(), message.getTaskId(), message.getSeqId(), message.getPushTimestamp(), message.getDelayedReportMillis());
   }

   protected void reportMessageReceived(MessageV3 message) {
      StatisticsReporter.reportReceived(this.getContext(), message.getUploadDataPackageName(), message.getDeviceId(), message.getTaskId(), message.getSeqId(), message.getPushTimestamp(), message.getDelayedReportMillis());
   }

   @Override
   protected void onIntercepted(Object message) {
      this.scheduleShowAlarm((MessageV3)message);
   }

   /**
    * The builder is created first, given the click package from the self-defined content, and then
    * configured by the next handler, because every renderer receives the builder in its
    * constructor. Any style combination left unmatched by the branches below falls back to
    * DefaultNotification, so this method never returns null.
    */
   protected NotificationCallback buildNotification(MessageV3 message) {
      PushNotificationBuilder builder = new PushNotificationBuilder(this.getContext());
      builder.setClickPackageName(this.getSelfDefineContent(message));
      this.getNextHandler().configureBuilder(builder);
      NotificationStyle notificationStyle = message.getNotificationStyle();
      String tag = StringDecoder.decodeString("").intern();
      StyledNotification notification = null;
      // Only two base styles inspect the inner style, and both map it the same way onto standard,
      // text, picture or video layouts. For example, an inner style code with no matching layout
      // leaves the renderer null, and the fallback is used. The pure-picture base style ignores
      // the inner style completely.
      if(notificationStyle != null) {
         int baseStyle = message.getNotificationStyle().getBaseStyle();
         int flymeCode = BaseStyleModel.FLYME.getCode();
         String videoLogMessage = StringDecoder.decodeString("").intern();
         if(flymeCode == baseStyle) {
            int innerStyle = message.getNotificationStyle().getInnerStyle();
            if(InnerStyleLayout.EXPANDABLE_STANDARD.getCode() == innerStyle) {
               DebugLogger.i(tag, StringDecoder.decodeString("").intern());
               notification = new FlymeStandardNotification(this.getContext(), builder);
            } else if(InnerStyleLayout.EXPANDABLE_TEXT.getCode() == innerStyle) {
               DebugLogger.i(tag, StringDecoder.decodeString("").intern());
               notification = new FlymeTextNotification(this.getContext(), builder);
            } else if(InnerStyleLayout.EXPANDABLE_PIC.getCode() == innerStyle) {
               DebugLogger.i(tag, StringDecoder.decodeString("").intern());
               notification = new FlymePictureNotification(this.getContext(), builder);
            } else if(InnerStyleLayout.EXPANDABLE_VIDEO.getCode() == innerStyle) {
               DebugLogger.i(tag, videoLogMessage);
               notification = new VideoNotification(this.getContext(), builder);
            }
         } else if(BaseStyleModel.PURE_PICTURE.getCode() == baseStyle) {
            notification = new PictureNotification(this.getContext(), builder);
            DebugLogger.i(tag, StringDecoder.decodeString("").intern());
         } else if(BaseStyleModel.ANDROID.getCode() == baseStyle) {
            int innerStyle = message.getNotificationStyle().getInnerStyle();
            if(InnerStyleLayout.EXPANDABLE_STANDARD.getCode() == innerStyle) {
               DebugLogger.i(tag, StringDecoder.decodeString("").intern());
               notification = new AndroidStandardNotification(this.getContext(), builder);
            } else if(InnerStyleLayout.EXPANDABLE_TEXT.getCode() == innerStyle) {
               DebugLogger.i(tag, StringDecoder.decodeString("").intern());
               notification = new AndroidTextNotification(this.getContext(), builder);
            } else if(InnerStyleLayout.EXPANDABLE_PIC.getCode() == innerStyle) {
               DebugLogger.i(tag, StringDecoder.decodeString("").intern());
               notification = new AndroidPictureNotification(this.getContext(), builder);
            } else if(InnerStyleLayout.EXPANDABLE_VIDEO.getCode() == innerStyle) {
               DebugLogger.i(tag, videoLogMessage);
               notification = new VideoNotification(this.getContext(), builder);
            }
         }
      }

      if(notification == null) {
         DebugLogger.e(tag, StringDecoder.decodeString("").intern());
         notification = new DefaultNotification(this.getContext(), builder);
      }

      return notification;
   }

   @Override
   protected void onDropped(Object message) {
      this.dispatchToService((MessageV3)message);
   }

   /**
    * A message without a URI package name is treated as available. Otherwise the result depends on
    * whether that package is installed on the device.
    */
   protected boolean isPackageAvailable(MessageV3 message) {
      String uriPackageName = message.getUriPackageName();
      return !TextUtils.isEmpty(uriPackageName)?MzSystemUtils.isPackageInstalled(this.getContext(), uriPackageName):true;
   }

   @Override
   protected boolean shouldShow(Object message) {
      return this.isPackageAvailable((MessageV3)message);
   }

   /**
    * Returns 0 unless one of three checks applies. The checks run in a fixed order: bright remind,
    * then advertisement, then time display. Only the first check whose condition holds decides the
    * result.
    */
   protected int resolveDisplayState(MessageV3 message) {
      BrightRemindSetting brightRemindSetting = message.getBrightRemindSetting();
      int displayState = 0;
      // Gives state 4 only when bright remind is on and the device is not interactive. While the
      // screen is interactive, evaluation moves on to the advertisement check.
      if(brightRemindSetting != null && message.getBrightRemindSetting().getIsBrightRemind() && !MzSystemUtils.isInteractive(this.getContext())) {
         displayState = 4;
      } else if(message.getAdvertisementOption() != null && !TextUtils.isEmpty(message.getAdvertisementOption().getAdInstallPackage())) {
         long installTime = PackageUtils.getInstallTime(this.getContext(), message.getAdvertisementOption().getAdPackage());
         String logMessage = StringDecoder.decodeString("").intern() + installTime;
         DebugLogger.i(StringDecoder.decodeString("").intern(), logMessage);
         // recorded time lies less than 14 days back
         if(installTime != 0L && installTime + 1209600000L > System.currentTimeMillis()) {
            displayState = 5;
            StatisticsReporter.reportAdPackageInstalled(this.getContext(), message.getAdvertisementOption().getAdInstallPackage(), message.getDeviceId(), message.getTaskId(), message.getSeqId(), message.getPushTimestamp());
         }
      } else if(message.getTimeDisplaySetting() != null && message.getTimeDisplaySetting().isTimeDisplay()) {
         // Compares the current time with the end time first, then with the start time. For
         // example, with start 1000 and end 2000: at now=2500 the result is 1 (code 2200), at
         // now=1500 it is 2 (code 2201), and at now=500 it is 3 (code 2202). Both times must parse
         // as longs.
         if(System.currentTimeMillis() > Long.valueOf(message.getTimeDisplaySetting().getEndShowTime())) {
            displayState = 1;
            StatisticsReporter.reportTimeDisplayStatus(this.getContext(), StringDecoder.decodeString("").intern(), 2200, message.getTaskId(), message.getDeviceId());
         } else if(System.currentTimeMillis() > Long.valueOf(message.getTimeDisplaySetting().getStartShowTime())) {
            displayState = 2;
            StatisticsReporter.reportTimeDisplayStatus(this.getContext(), StringDecoder.decodeString("").intern(), 2201, message.getTaskId(), message.getDeviceId());
         } else {
            displayState = 3;
            StatisticsReporter.reportTimeDisplayStatus(this.getContext(), StringDecoder.decodeString("").intern(), 2202, message.getTaskId(), message.getDeviceId());
         }
      }

      return displayState;
   }

   /**
    * Schedules NotificationService to receive this message again at its start show time. The
    * method needs a non-null time display setting whose start show time parses as a long.
    */
   protected void scheduleShowAlarm(MessageV3 message) {
      AlarmManager alarmManager = (AlarmManager)this.getContext().getSystemService(StringDecoder.decodeString("").intern());
      Intent intent = new Intent(this.getContext(), NotificationService.class);
      intent.setPackage(message.getPackageName());
      intent.addCategory(message.getPackageName());
      // Appending the current time to the data URI makes each intent differ under
      // Intent.filterEquals. Because the request code is always 0, this stops
      // PendingIntent.getService from returning a PendingIntent that already exists for an earlier
      // message.
      intent.setData(Uri.parse(StringDecoder.decodeString("").intern() + System.currentTimeMillis()));
      intent.putExtra(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
      intent.setAction(StringDecoder.decodeString("").intern());
      intent.putExtra(StringDecoder.decodeString("").intern(), message);
      intent.putExtra(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
      // FLAG_IMMUTABLE where supported, FLAG_ONE_SHOT otherwise
      int flags = MinSdkChecker.isSupportSetDrawableSmallIcon() ? 67108864 : 1073741824;
      PendingIntent pendingIntent = PendingIntent.getService(this.getContext(), 0, intent, flags);
      String startShowTime = message.getTimeDisplaySetting().getStartShowTime();
      SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decodeString("").intern());
      String startShowDate = !TextUtils.isEmpty(startShowTime) ? dateFormat.format(new Date(Long.valueOf(startShowTime).longValue())) : null;
      // The delay is measured against wall-clock time but is added to elapsed realtime below. For
      // example, a start time 90000 ms ahead gives a delay of 90000, so the alarm fires 90000 ms
      // of elapsed time from now and the log shows 90 seconds. A start time already in the past
      // gives a negative delay.
      long delay = Long.valueOf(startShowTime) - System.currentTimeMillis();
      String logMessage = StringDecoder.decodeString("").intern() + delay / 1000L + StringDecoder.decodeString("").intern() + startShowDate;
      String tag = StringDecoder.decodeString("").intern();
      DebugLogger.i(tag, logMessage);
      // From KITKAT on, the plain set call may be batched by the system, so setExact is used to
      // keep the trigger time. Earlier releases use set. If AlarmManager is unavailable, no alarm
      // is scheduled.
      if(alarmManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
         DebugLogger.i(tag, StringDecoder.decodeString("").intern());
         // Type 2 is ELAPSED_REALTIME_WAKEUP. The trigger therefore follows the elapsed-realtime
         // clock, which is why the delay is added to SystemClock.elapsedRealtime() and not to the
         // wall clock.
         alarmManager.setExact(2, SystemClock.elapsedRealtime() + delay, pendingIntent);
      } else if(alarmManager != null) {
         DebugLogger.i(tag, StringDecoder.decodeString("").intern());
         alarmManager.set(2, SystemClock.elapsedRealtime() + delay, pendingIntent);
      }

   }

   /**
    * Builds the same intent as scheduleShowAlarm but does not set an alarm. Instead it hands the
    * intent to the dispatcher's pending intent queue, keyed by the upload-data package name.
    */
   protected void dispatchToService(MessageV3 message) {
      Intent intent = new Intent(this.getContext(), NotificationService.class);
      intent.setPackage(message.getPackageName());
      intent.addCategory(message.getPackageName());
      intent.setData(Uri.parse(StringDecoder.decodeString("").intern() + System.currentTimeMillis()));
      intent.putExtra(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
      intent.setAction(StringDecoder.decodeString("").intern());
      intent.putExtra(StringDecoder.decodeString("").intern(), message);
      intent.putExtra(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
      PendingIntentQueue queue = PushIntentDispatcher.getInstance(this.getContext()).getPendingIntentQueue();
      // When the dispatcher has no queue, the intent is neither queued nor sent.
      if(queue != null) {
         queue.addPendingIntent(intent, message.getUploadDataPackageName());
      }

   }

   /**
    * Parses the message JSON together with routing fields read from the intent. These are this
    * app's package, the target package, the request id and the app id, plus further string,
    * boolean and long extras, all passed to MessageV3.parse.
    */
   protected MessageV3 parseMessage2(Intent intent) {
      String messageData = this.getMessageData(intent);
      // The message-data value decides which extra key holds the JSON. One fixed data value
      // selects one key, and any other value, including null, selects the other.
      String messageJson = intent.getStringExtra(StringDecoder.decodeString("").intern().equals(messageData)
            ? StringDecoder.decodeString("").intern()
            : StringDecoder.decodeString("").intern());
      return MessageV3.parse(this.getContext().getPackageName(), this.getTargetPackageName(intent), this.getRequestId(intent), this.getAppId(intent), this.getStringExtra(intent), this.getStringExtraAlt(intent), messageJson, this.getBooleanExtra(intent), this.getLongExtra(intent));
   }
}
