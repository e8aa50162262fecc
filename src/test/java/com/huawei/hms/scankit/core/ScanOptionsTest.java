/*
 * Checks ScanOptions.Builder: an empty build gives maxResults 1, enabled true and flagged false,
 * and each setter's value comes back from the matching getter after build. The setters chain,
 * returning the builder.
 */
package com.huawei.hms.scankit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J9: scan-session options.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanOptionsTest {
    @Test
    public void builderKeepsValuesAndDefaults() {
        ScanOptions defaults = new ScanOptions.Builder().build();
        assertEquals(1, defaults.getMaxResults());
        assertTrue(defaults.isEnabled());
        assertFalse(defaults.isFlagged());
        ScanOptions options = new ScanOptions.Builder().setMaxResults(5).setMode(2).setPoint(new Point(3, 4))
            .setFlagged(true).setEnabled(false).build();
        assertEquals(5, options.getMaxResults());
        assertEquals(2, options.getMode());
        assertEquals(new Point(3, 4), options.getPoint());
        assertTrue(options.isFlagged());
        assertFalse(options.isEnabled());
    }
}
