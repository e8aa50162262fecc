/*
 * For this relative path, readSnapshot still returns a Snapshot object rather than null or an
 * exception, with both its signatures and packageNames left null.
 */
package com.huawei.updatesdk.signature;

import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageSignatureReaderTest {
    @Test
    public void parserOfABlankHiddenNameGivesAnEmptySnapshot() {
        PackageSignatureReader.Snapshot snapshot = PackageSignatureReader.readSnapshot(new File("x.apk"));
        assertNull(snapshot.signatures);
        assertNull(snapshot.packageNames);
    }
}
