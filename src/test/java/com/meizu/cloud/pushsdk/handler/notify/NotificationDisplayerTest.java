package com.meizu.cloud.pushsdk.handler.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.content.Context;

import com.meizu.cloud.pushsdk.alarm.AlarmTimer;
import com.meizu.cloud.pushsdk.handler.MessageV3;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J15: delayed display through AlarmTimer; a replayed message is silenced. */
@RunWith(RobolectricTestRunner.class)
public class NotificationDisplayerTest {

    @Test
    public void delayedDisplayFindsNoAlarmManagerUnderBlankName() {
        NotificationDisplayer displayer = new NotificationDisplayer(RuntimeEnvironment.getApplication());
        // AlarmTimer looks the alarm service up by a hidden (blank) name and gets none
        assertThrows(NullPointerException.class, () -> displayer.showNotification(3, new Notification(), 1));
    }

    @Test
    public void cancelledTimerCanBeScheduledAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmTimer timer = new AlarmTimer(app, () -> { }, 60000);
        // the timer's own lookup uses the blank service name; hand it the real alarm manager
        Field manager = AlarmTimer.class.getDeclaredField("alarmManager");
        manager.setAccessible(true);
        manager.set(timer, app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(timer.schedule());
        timer.cancel();
        assertTrue(timer.schedule());
    }

    @Test
    public void replayedMessageIsSilenced() {
        MessageV3 msg = MessageV3.parse("p", "p", "1", "d", "t", "s",
                "{\"\":{\"\":1}}", false, 0L);
        // under the blank keys both settings come from the one object: sound title "1", priority 1
        assertEquals(1, msg.getAdvanceSettingEx().getPriorityDisplay());
        new NotificationDisplayer(RuntimeEnvironment.getApplication()).applyAdvanceSettings(msg);
        assertFalse(msg.getAdvanceSetting().getNotifyType().isSound());
        assertFalse(msg.getAdvanceSetting().getNotifyType().isVibrate());
        assertNull(msg.getAdvanceSettingEx().getSoundTitle());
        assertEquals(0, msg.getAdvanceSettingEx().getPriorityDisplay());
    }
}
