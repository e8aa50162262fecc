package com.igexin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.igexin.push.core.CoreTestSupport;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.data.RequestUrl;
import com.igexin.push.core.feedback.FeedbackManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Core jobs J11 (feedback intent relayed to the app) and J12 (pending activity cache, URL builder); the receiver's hand-over. */
@RunWith(RobolectricTestRunner.class)
public class SdkEntryTest {
    private Application app;

    @AfterClass
    public static void tearDown() throws InterruptedException {
        CoreTestSupport.settle();
    }

    @Before
    public void setUp() {
        app = CoreTestSupport.seed();
    }

    // J11: a feedback intent with our package and token is passed on with the forward token; a foreign one is not.
    @Test
    public void feedbackIntentIsRelayedWithForwardToken() {
        PushConfig.feedbackToken = app.getPackageName();
        PushConfig.forwardToken = "fwd";

        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        FeedbackManager.handleFeedbackIntent(new Intent().putExtra("", "other"));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());

        FeedbackManager.handleFeedbackIntent(new Intent().putExtra("", app.getPackageName()));
        Intent forwarded = shadowOf(app).getNextStartedService();
        if (forwarded == null) {
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            forwarded = sent.size() > broadcasts ? sent.get(sent.size() - 1) : null;
        }
        assertNotNull(forwarded);
        assertEquals("fwd", forwarded.getStringExtra(""));
    }

    // J12: the URL builder appends the request key (its separators are hidden, so blank); the page cache is only
    // filled by private methods nothing calls.
    @Test
    public void requestUrlAppendsKey() {
        PushConfig.requestKey = "k";
        RequestUrl url = new RequestUrl();
        url.baseUrl = "http://h/p";
        url.appendKey = true;
        assertEquals("http://h/pk", url.build());
    }

    // The receiver hands every broadcast to the push service.
    @Test
    public void receiverForwardsToPushService() {
        new PushReceiver().onReceive(app, new Intent("android.intent.action.USER_PRESENT"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        assertEquals("android.intent.action.USER_PRESENT", started.getAction());
        assertTrue(started.getComponent().getPackageName().equals(app.getPackageName()));
    }

    // J2 from the service: an intent with no action and no extras is a plain start; the app hears it is online.
    @Test
    public void serviceRoutesPlainStart() {
        PushConfig.online = true;
        PushConfig.serviceStarted = false;
        PushService.handleIntent(app, new Intent());
        assertTrue(PushConfig.serviceStarted);
        assertEquals("", PushConfig.startSource);
    }

    // The app's debug logger: it gets the SDK's lines, and the push service answers a log client (what 1) with its
    // stored history (what 2).
    @Test
    public void debugLoggerAndServiceLogAnswer() throws Exception {
        List<String> lines = new ArrayList<>();
        PushManager.getInstance().setDebugLogger(app, lines::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lines.isEmpty());

        PushService service = Robolectric.buildService(PushService.class).create().get();
        Messenger toService = new Messenger(service.onBind(new Intent()));
        List<Integer> replies = new ArrayList<>();
        Message hello = Message.obtain(null, 1);
        hello.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                replies.add(message.what);
            }
        });
        toService.send(hello);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(2), replies);
    }
}
