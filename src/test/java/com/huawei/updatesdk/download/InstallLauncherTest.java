/*
 * Tests the install hand-off through a listener on the shared event dispatcher. For an existing
 * APK, startInstaller publishes a type-2 event with code 1 and launches PackageInstallerActivity
 * in a new task. That activity opens one PackageInstaller session, commits it and finishes at
 * once. For a missing APK, a second type-2 event carries the failure code and no activity is
 * launched. Each event is recorded as "type:code", where the code is the int extra, read with a
 * default of 0.
 */
package com.huawei.updatesdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.huawei.updatesdk.events.EventDispatcher;
import com.huawei.updatesdk.events.EventListener;
import com.huawei.updatesdk.support.pm.PackageInstallerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallLauncherTest {
    private final List<String> events = new ArrayList<>();
    private final EventListener listener = (type, data) -> events.add(type + ":" + data.getIntExtra("", 0));

    @Before
    public void setUp() {
        EventDispatcher.getDispatcher().addListener(listener);
    }

    @After
    public void tearDown() {
        // The dispatcher is shared across tests, so the listener is removed to keep later tests
        // from recording into this instance's list.
        EventDispatcher.getDispatcher().removeListener(listener);
    }

    @Test
    public void installStartsTheInstallerActivityWhichCommitsASession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = File.createTempFile("update", ".apk");
        // Ten bytes give the launcher an existing, non-empty file, which the missing-file test
        // below shows is what decides between launching and failing.
        Files.write(apk.toPath(), new byte[10]);
        // the two extras' keys are one blank hidden string, so the path is handed as the package name as well
        InstallLauncher.startInstaller(app, apk.getPath(), apk.getPath());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageInstallerActivity.class.getName(), started.getComponent().getClassName());
        // An application context has no task of its own to start an activity in, so the launch
        // must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(List.of("2:1"), events);

        PackageInstallerActivity activity = Robolectric.buildActivity(PackageInstallerActivity.class, started)
                .create().get();
        // Creating the activity from the launch intent is enough for it to open the session and
        // finish; exactly one session exists afterwards.
        assertTrue(activity.isFinishing());
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        List<PackageInstaller.SessionInfo> sessions = installer.getAllSessions();
        assertEquals(1, sessions.size());

        // the session was committed with this activity as the receiver of the installer's answer
        shadowOf(installer).setSessionSucceeds(sessions.get(0).getSessionId());
        // Marking the session successful makes the shadow installer deliver its answer, which
        // starts the same activity again; the event list stays at one entry, so that answer
        // publishes nothing here.
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageInstallerActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals(List.of("2:1"), events);
    }

    @Test
    public void installOfAMissingFileReportsTheFailure() {
        Application app = RuntimeEnvironment.getApplication();
        InstallLauncher.startInstaller(app, new File(app.getCacheDir(), "none.apk").getPath(), "com.example");
        // A missing file stops before any launch: the type-2 event with code 1 still comes first,
        // then a second type-2 event carrying -10003.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of("2:1", "2:-10003"), events);
    }
}
