/*
 * Robolectric tests of the update flow. UpdateFlowController drives a bridge activity whose intent
 * carries an UpdateBean, opening the market or a prompt and setting the activity's result code.
 * UpdateDownloader runs behind UiThreadCallbackProxy's executor and reports through the main
 * looper. UpdateProvider and CacheFileResolver map cache files to content URIs, and
 * UpdateEventReceiver forwards events to a handler. UpdateProgressDialog handles keys, and
 * CurrentActivityHolder keeps a single activity; that holder is static, so tearDown clears it
 * after each test.
 */
package com.huawei.hms.availableupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.huawei.hms.feature.DynamicModuleInitializer;
import com.huawei.hms.update.provider.UpdateProvider;
import com.huawei.hms.update.ui.UpdateBean;
import com.huawei.hms.utils.ResourceLoaderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // CurrentActivityHolder.instance outlives a single test, so its reference is cleared to
        // let the next test register an activity.
        CurrentActivityHolder.instance.activityRef = null;
    }

    /**
     * A bridge is a plain Activity created with the bean under UpdateBean.EXTRA_BEAN in its start
     * intent.
     */
    private static Activity bridge(UpdateBean bean) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity.class);
        intent.putExtra(UpdateBean.EXTRA_BEAN, bean);
        return Robolectric.buildActivity(Activity.class, intent).create().get();
    }

    /**
     * Each bean asks for client "x.y" at version code 5 and is named "X"; needConfirm chooses
     * between a prompt and the market.
     */
    private static UpdateBean bean(boolean needConfirm) {
        UpdateBean bean = new UpdateBean();
        bean.setClientPackageName("x.y");
        bean.setClientVersionCode(5);
        bean.setClientAppName("X");
        bean.setNeedConfirm(needConfirm);
        return bean;
    }

    /** J8: the market is opened for the package; once it is at the needed version the bridge finishes with 0. */
    @Test
    public void updateThroughMarket() {
        // Without confirmation, the flow opens the market at once, with request code 2005.
        Activity activity = bridge(bean(false));
        UpdateFlowController flow = new UpdateFlowController();
        flow.onBridgeActivityCreate(activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2005, started.requestCode);

        // The result is handled, but "x.y" is not installed yet, so the bridge ends with result
        // code 8.
        assertTrue(flow.onBridgeActivityResult(2005, 0, null));
        assertEquals(8, shadowOf(activity).getResultCode());

        Activity second = bridge(bean(false));
        UpdateFlowController flow2 = new UpdateFlowController();
        flow2.onBridgeActivityCreate(second);
        // Installing "x.y" at version 5, the version the bean asks for, makes the same result
        // finish the bridge with 0.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "x.y";
        installed.versionCode = 5;
        shadowOf(context.getPackageManager()).installPackage(installed);
        assertTrue(flow2.onBridgeActivityResult(2005, 0, null));
        assertTrue(second.isFinishing());
        assertEquals(0, shadowOf(second).getResultCode());
    }

    /**
     * J8: the prompt's string names are hidden, so showing it stops at the missing resource; declining it finishes
     * with 13; the back key finishes the bridge.
     */
    @Test
    public void promptDeclineAndBack() {
        UpdateFlowController prompting = new UpdateFlowController();
        // With the app name "X" set, showing the prompt throws NotFoundException.
        assertThrows(Resources.NotFoundException.class, () -> prompting.onBridgeActivityCreate(bridge(bean(true))));

        UpdateBean unnamed = bean(true);
        // A null app name lets the flow start without that exception.
        unnamed.setClientAppName(null);
        Activity activity = bridge(unnamed);
        UpdateFlowController flow = new UpdateFlowController();
        flow.onBridgeActivityCreate(activity);
        // Attaching the prompt dialog state leads to result code 13 for this bean.
        flow.onStateAttached(new UpdatePromptDialog());
        assertEquals(13, shadowOf(activity).getResultCode());

        Activity other = bridge(unnamed);
        UpdateFlowController flow2 = new UpdateFlowController();
        flow2.onBridgeActivityCreate(other);
        // Key code 4 is KEYCODE_BACK.
        flow2.onKeyUp(4, null);
        assertTrue(other.isFinishing());
    }

    /**
     * The helper returns every status passed to onProgress; onStatus is ignored.
     */
    private static List<Integer> download(DownloadRequest request) throws Exception {
        List<Integer> statuses = new ArrayList<>();
        new UiThreadCallbackProxy(new UpdateDownloader(RuntimeEnvironment.getApplication())).download(new DownloadListener() {
            @Override
            public void onProgress(int status, int count, int total, File file) {
                statuses.add(status);
            }

            @Override
            public void onStatus(int status, DownloadRequest request) {
            }
        }, request);
        ((ExecutorService) UiThreadCallbackProxy.executor).submit(() -> { }).get(10, TimeUnit.SECONDS);
        // Idling the main looper delivers the callbacks that the proxy posted to the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
        return statuses;
    }

    /**
     * J9: a bad request fails with 2201; a valid one needs the storage state the code names (blank here, so the
     * mounted host gives 2204); with that state it runs to opening the file, whose access mode is blank, so the
     * download stops there with no report.
     */
    @Test
    public void downloadResults() throws Exception {
        // An empty URL, a size of 0 and an empty hash give a single 2201.
        assertEquals(Collections.singletonList(2201), download(new DownloadRequest("x.y", "", 0, "")));
        // The request has a URL, a size of 10 and a hash; the host's default storage state makes
        // it report 2204.
        DownloadRequest valid = new DownloadRequest("x.y", "https://127.0.0.1:1/x.apk", 10, "00");
        assertEquals(Collections.singletonList(2204), download(valid));
        // Setting the external storage state to "" lets the run pass the storage check.
        ShadowEnvironment.setExternalStorageState("");
        // Past the storage check, the download ends with no progress reported.
        assertEquals(Collections.emptyList(), download(valid));
        // The run created the directory that holds the package's local file.
        assertTrue(UpdateProvider.getLocalFile(context, "x.y").getParentFile().isDirectory());
    }

    /** J10: a file in the update cache maps to a content URI and back; the provider's start sets the contexts. */
    @Test
    public void shareByContentUri() throws Exception {
        // Starting the provider sets the contexts of ResourceLoaderUtil and
        // DynamicModuleInitializer.
        Robolectric.setupContentProvider(UpdateProvider.class);
        assertNotNull(ResourceLoaderUtil.getContext());
        assertNotNull(DynamicModuleInitializer.getContext());

        File file = UpdateProvider.getLocalFile(context, "a.apk");
        CacheFileResolver resolver = new CacheFileResolver();
        resolver.setContext(context);
        // A file under the update cache maps to a content URI under the authority "auth", and
        // fileFromUri maps that URI back to the same file.
        Uri uri = resolver.toUri(file, "auth");
        assertEquals(file, resolver.fileFromUri(uri));
        // A file outside the cache gets no URI.
        assertNull(resolver.toUri(new File("/elsewhere/b.apk"), "auth"));
    }

    /** J11: market events with extras reach the handler; without extras nothing is sent. */
    @Test
    public void marketEventsReachHandler() {
        List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain makes a copy, because the delivered message is recycled after
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
        UpdateEventReceiver receiver = new UpdateEventReceiver(handler);
        // A null intent and an intent without extras send nothing; only the third intent, which
        // has extras, reaches the handler.
        receiver.onReceive(context, null);
        receiver.onReceive(context, new Intent(""));
        Intent event = new Intent("");
        event.putExtras(new Bundle());
        event.putExtra("k", 1);
        receiver.onReceive(context, event);
        // The message is posted to the main looper, so the looper must run before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.size());
        assertEquals(101, messages.get(0).what);
        // The message's what is 101 and its obj is the intent's extras bundle, so "k" reads back
        // as 1.
        assertEquals(1, ((Bundle) messages.get(0).obj).getInt("k"));
    }

    /**
     * J12: the progress dialog swallows the back key; its layout name is hidden, so showing it stops at the missing
     * layout.
     */
    @Test
    public void progressDialog() {
        UpdateProgressDialog dialog = new UpdateProgressDialog();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The listener consumes the back key by returning true and leaves the menu key to others.
        assertTrue(dialog.keyListener.onKey(null, KeyEvent.KEYCODE_BACK, back));
        assertFalse(dialog.keyListener.onKey(null, KeyEvent.KEYCODE_MENU, back));

        UpdateBean unnamed = bean(true);
        unnamed.setClientAppName(null);
        UpdateFlowController flow = new UpdateFlowController();
        flow.onBridgeActivityCreate(bridge(unnamed));
        // show needs a flow with a bridge, and it throws NotFoundException on that bridge.
        assertThrows(Resources.NotFoundException.class, () -> dialog.show(flow));
    }

    /** J12: one bridge activity at a time: a second is finished; after unregistering another may come. */
    @Test
    public void singleActivityHolder() {
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        assertTrue(CurrentActivityHolder.instance.register(first));
        // While first is held, a second register is refused and the refused activity is finished.
        assertFalse(CurrentActivityHolder.instance.register(second));
        assertTrue(second.isFinishing());
        CurrentActivityHolder.instance.unregister(first);
        // After first is unregistered, the holder accepts another activity.
        assertTrue(CurrentActivityHolder.instance.register(second));
    }
}
