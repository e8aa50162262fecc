/*
 * Each install launches the activity twice. The first launch carries the APK path and package
 * name; it copies the file into a new installer session and commits it with a PendingIntent that
 * points back at this activity. The installer then relaunches it with EXTRA_STATUS, and that
 * launch only handles the status. Both launches finish at once, so the activity shows no screen of
 * its own. Failures go to InstallLauncher.reportStatus with 4 as the first argument and a negative
 * code.
 */
package com.huawei.updatesdk.support.pm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Bundle;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.base.log.ErrorLog;
import com.huawei.updatesdk.download.InstallLauncher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs a downloaded APK through the system installer (a PackageInstaller session), then finishes. The
 * installer's answer comes back to this activity: a confirmation it asks for is shown, a failure is reported.
 */
public class PackageInstallerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // EXTRA_STATUS is present only on the installer's callback, so its presence tells the two
        // launches apart.
        if (intent.hasExtra(PackageInstaller.EXTRA_STATUS)) {
            onInstallerStatus(intent);
        } else {
            // The first extra is passed to install as the APK path, the second as the package
            // name.
            install(intent.getStringExtra(StringDecoder.decodeString("").intern()),
                    intent.getStringExtra(StringDecoder.decodeString("").intern()));
        }
        finish();
    }

    private void onInstallerStatus(Intent intent) {
        // A status that is missing counts as STATUS_FAILURE and is reported.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm != null) {
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(confirm);
            }
        } else if (status != PackageInstaller.STATUS_SUCCESS) {
            // The failure statuses are positive, so they are reported negated; for example
            // STATUS_FAILURE_ABORTED (3) becomes -3.
            InstallLauncher.reportStatus(4, -status);
        }
    }

    private void install(String filePath, String packageName) {
        File file = filePath == null ? null : new File(filePath);
        // A null path, a missing file or a directory reports -10003 without creating any session.
        if (file == null || !file.isFile()) {
            InstallLauncher.reportStatus(4, -10003);
            return;
        }
        PackageInstaller installer = getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params =
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(packageName);
        // -1 means no session has been created yet, so the catch block abandons only a session
        // that exists.
        int sessionId = -1;
        try {
            sessionId = installer.createSession(params);
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                try (InputStream in = new FileInputStream(file);
                     OutputStream out = session.openWrite(file.getName(), 0, file.length())) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    // fsync pushes the written bytes to the installer's storage before the stream
                    // closes and the session commits.
                    session.fsync(out);
                }
                Intent callback = new Intent(this, PackageInstallerActivity.class);
                // From API 31 a PendingIntent must state its mutability; it has to be mutable
                // because the installer adds the status extras to it.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
                // Using sessionId as the request code keeps each session's callback PendingIntent
                // distinct.
                session.commit(PendingIntent.getActivity(this, sessionId, callback, flags).getIntentSender());
            }
        } catch (IOException | RuntimeException e) {
            // On an I/O or runtime failure the error is logged, any created session is abandoned,
            // and -10003 is reported.
            ErrorLog.error(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), e);
            if (sessionId != -1) {
                installer.abandonSession(sessionId);
            }
            InstallLauncher.reportStatus(4, -10003);
        }
    }
}
