package com.huawei.updatesdk.hashcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.huawei.updatesdk.support.app.context.ContextProvider;
import com.huawei.updatesdk.support.storage.SettingsStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApkHashCacheTest {
    @Test
    public void hashIsKeptPerPackageStampAndRecomputedWhenTheStampChanges() throws Exception {
        Robolectric.setupContentProvider(ContextProvider.class);
        File apk = File.createTempFile("base", ".apk");
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.hash" + System.nanoTime();
        info.versionCode = 3;
        info.lastUpdateTime = 42;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.sourceDir = apk.getPath();
        ApkHashCache cache = ApkHashCache.getInstance();

        // the stamp and hash keys are one blank hidden prefix plus the package: a stored stamp that matches is
        // taken as the stored hash, without reading the file
        String stamp = "" + info.lastUpdateTime + info.versionCode + info.packageName;
        SettingsStore.getInstance().putString(info.packageName, stamp);
        assertEquals(stamp, cache.getHash(info));
        apk.delete();
        assertEquals(stamp, cache.getHash(info));
        // a new version: recomputed, with the blank hidden digest name, which gives no hash
        info.versionCode++;
        assertNull(cache.getHash(info));
        assertNull(cache.getHash(null));
    }
}
