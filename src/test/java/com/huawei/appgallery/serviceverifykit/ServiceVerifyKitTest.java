/*
 * Robolectric test of which package ServiceVerifyKit accepts for an intent. The builder helper
 * targets an activity, prefers package "a.b" and gives it one legacy entry. With nothing resolving
 * the intent, genVerifiedPackageName gives null. After "a.b" is installed with a signature and set
 * to resolve the intent, both ServiceVerifier.verify and the builder still accept no package.
 */
package com.huawei.appgallery.serviceverifykit;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.huawei.appgallery.serviceverifykit.api.ServiceVerifyKit;
import com.huawei.appgallery.serviceverifykit.verify.ServiceVerifier;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceVerifyKitTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private ServiceVerifyKit.Builder builder(Intent intent) {
        // Every builder gets the same context, activity target, preferred package "a.b" and legacy
        // entry for "a.b".
        return new ServiceVerifyKit.Builder().setContext(context)
            .setTargetComponent(intent, ServiceVerifyKit.Builder.ComponentType.ACTIVITY)
            .setPreferredPkgs(Collections.singletonList("a.b"))
            .addLegacyInfo("a.b", "00");
    }

    /**
     * J6: a package that resolves the intent is checked by its signature digest; the digest name is hidden (blank), so
     * the candidate is dropped and no package is verified. With nothing resolving, the verifier has no list at all.
     */
    @Test
    public void resolvedPackageIsDroppedWithoutDigest() {
        // Nothing has been registered to resolve an intent with an empty action yet.
        Intent intent = new Intent("");
        assertNull(builder(intent).genVerifiedPackageName());

        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = "a.b";
        // The signature is arbitrary bytes; the package manager returns it for "a.b".
        packageInfo.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = "a.b";
        packageInfo.applicationInfo.metaData = new Bundle();
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = "a.b";
        resolveInfo.activityInfo.name = "a.b.Main";
        resolveInfo.activityInfo.applicationInfo = packageInfo.applicationInfo;
        // From here on the intent resolves to the activity a.b.Main in the installed package.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, resolveInfo);

        ServiceVerifier verifier = new ServiceVerifier(context);
        // The verifier gets the same package entry, the intent and the activity type; the
        // remaining arguments are empty, null, 0 or 1.
        verifier.configure("", null, null, null, null, Collections.singletonMap("a.b", new String[] {"00"}),
            Collections.singletonMap("a.b", 0), 0, Collections.emptyList(), Collections.emptyList(), 1, null, null,
            intent, ServiceVerifyKit.Builder.ComponentType.ACTIVITY);
        // verify returns a list of verified candidates, and it is empty for "a.b".
        assertTrue(verifier.verify().isEmpty());
        assertNull(builder(intent).genVerifiedPackageName());
    }
}
