package com.igexin.push.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.igexin.push.core.cache.SettingsStore;
import com.igexin.push.core.command.PushCommandHandler;
import com.igexin.push.core.command.actions.DelayAction;
import com.igexin.push.core.command.actions.DisableAction;
import com.igexin.push.core.command.actions.PackageAction;
import com.igexin.push.core.command.actions.PlainAction;
import com.igexin.push.core.command.actions.RemoveTaskAction;
import com.igexin.push.core.data.PackageActionBean;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushTaskBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Core job J5: the action chain of a push message, run by MessageProcessor through the action registry. */
@RunWith(RobolectricTestRunner.class)
public class MessageChainTest {
    private Application app;
    private final MessageProcessor processor = MessageProcessor.getInstance();

    @AfterClass
    public static void tearDown() throws InterruptedException {
        CoreTestSupport.settle();
    }

    @Before
    public void setUp() {
        app = CoreTestSupport.seed();
    }

    /** A task "t"/"m" whose chain is one action per JSON object (action type names are hidden, so "" is the type key). */
    private PushTaskBean store(JSONObject... actions) {
        PushTaskBean task = new PushTaskBean();
        task.setTaskId("t");
        task.setMessageId("m");
        JSONArray chain = new JSONArray();
        for (JSONObject action : actions) {
            chain.put(action);
        }
        JSONObject message = new JSONObject();
        try {
            message.put("", chain);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertTrue(processor.checkTask(message, task));
        PushConfig.taskMap.put(PushCommandHandler.joinKey("t", "m"), task);
        return task;
    }

    // J5: a delay action pauses push for its seconds; a message arriving then is held until processPending runs
    // after the pause is lifted by the disable action.
    @Test
    public void delayActionHoldsMessagesUntilDisabled() throws Exception {
        processor.register("5", new DelayAction());
        store(new JSONObject().put("", "5"));

        PushCommandHandler.runAction("t", "m", "5");

        assertTrue(SettingsStore.getInstance().paused);
        assertEquals(System.currentTimeMillis() + 5000L, PushConfig.pauseEndTime, 1000L);
        JSONObject later = new JSONObject().put("", "app1");
        processor.process(later, null);
        assertFalse(MessageProcessor.isReady());

        BaseActionBean unpause = new DisableAction().parseAction(new JSONObject().put("", ""));
        new DisableAction().executeAction(new PushTaskBean(), unpause);
        assertTrue(MessageProcessor.isReady());
        processor.processPending();
        assertFalse(MessageProcessor.isReady());
    }

    // J5: the package action runs the "installed" follow-up when the package is there, and stops when it is not.
    @Test
    public void packageActionBranchesOnInstalledApp() throws Exception {
        processor.register("3", new RemoveTaskAction());
        PushTaskBean task = store(new JSONObject().put("", "3"));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.a";
        shadowOf(app.getPackageManager()).installPackage(info);
        PackageActionBean bean = new PackageActionBean();
        bean.packageName = "com.example.a";
        bean.installedAction = "3";

        assertTrue(new PackageAction().executeAction(task, bean));
        assertNull(PushConfig.taskMap.get(PushCommandHandler.joinKey("t", "m")));

        PushConfig.taskMap.put(PushCommandHandler.joinKey("t", "m"), task);
        bean.packageName = "com.example.missing";
        assertTrue(new PackageAction().executeAction(task, bean));
        assertNotNull(PushConfig.taskMap.get(PushCommandHandler.joinKey("t", "m")));
    }

    // J5: a plain action goes on to its follow-up id; a stopped task runs nothing more.
    @Test
    public void plainActionFollowsChainUnlessStopped() throws Exception {
        processor.register("3", new RemoveTaskAction());
        PushTaskBean task = store(new JSONObject().put("", "3"));
        BaseActionBean plain = new PlainAction().parseAction(new JSONObject().put("", "3"));
        assertEquals("3", plain.getDoActionId());

        task.setStop(true);
        new PlainAction().executeAction(task, plain);
        assertNotNull(PushConfig.taskMap.get(PushCommandHandler.joinKey("t", "m")));

        task.setStop(false);
        new PlainAction().executeAction(task, plain);
        assertNull(PushConfig.taskMap.get(PushCommandHandler.joinKey("t", "m")));
    }

    // Engine rule: a message for another app, or one whose action is unknown, starts no task.
    @Test
    public void foreignOrMalformedMessagesAreDropped() throws Exception {
        assertFalse(processor.checkParams("other", "t", "m"));
        assertFalse(processor.checkTask(new JSONObject().put("", new JSONArray().put(new JSONObject().put("", "no-such-type"))),
            new PushTaskBean()));
        processor.process(new JSONObject().put("", "other"), null);
        assertTrue(PushConfig.taskMap.isEmpty());
    }
}
