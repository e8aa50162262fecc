/*
 * Tests the resolvers behind the request URLs. ResolverRegistry hands out a PackageVerifier for a
 * key, and the store package it resolves is kept in shared state that new instances also see.
 * AssetUrlFetcher.refresh copies a cached service country into UpdateSettings only when the
 * country's stored time is less than a day old. The resolved package, the country and the request
 * URL are all shared, so tearDown resets all three.
 */
package com.huawei.updatesdk.urlfetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.updatesdk.core.server.task.bean.ServerRequest;
import com.huawei.updatesdk.service.otaupdate.UpdateSettings;
import com.huawei.updatesdk.support.app.context.ContextProvider;
import com.huawei.updatesdk.support.storage.SettingsStore;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlFetchTest {
    private Context context;

    @Before
    public void setUp() {
        context = Robolectric.setupContentProvider(ContextProvider.class).getContext();
    }

    @After
    public void tearDown() {
        // Passing null clears any store package a test set, so the next test starts unresolved, as
        // the second test requires.
        ResolverRegistry.forKey("x").onUrlResolved(null);
        UpdateSettings.getInstance().setServiceCountry(null);
        ServerRequest.setUrl(null);
    }

    @Test
    public void storePackageIsSetOnceAndThenNotResolvedAgain() {
        GrsUrlFetcher fetcher = ResolverRegistry.forKey("x");
        assertTrue(fetcher instanceof PackageVerifier);
        fetcher.onUrlResolved("com.store");
        // A fresh PackageVerifier reports the same value, so it is held outside the instance that
        // resolved it.
        assertEquals("com.store", new PackageVerifier().getUrlKey());
        // once set, it is not resolved again: no request, so the request URL stays as it was
        ServerRequest.setUrl("https://127.0.0.1:9/");
        fetcher.onUrlsReceived(List.of());
        assertEquals("com.store", fetcher.getUrlKey());
        assertEquals("https://127.0.0.1:9/", currentUrl());
    }

    @Test
    public void storePackageResolvedByNeitherVerifyKitNorServerStaysUnset() {
        // no installed store answers the verify kit; the server fallback posts to the blank resource URL, 4 times
        ResolverRegistry.forKey("x").onUrlsReceived(List.of());
        assertNull(new PackageVerifier().getUrlKey());
        // currentUrl gives an empty string here, not null: the server fallback left the request
        // URL set.
        assertEquals("", currentUrl());
    }

    @Test
    public void refreshReusesTheCountryCachedLessThanADayAgo() {
        String key = UpdateSettings.getInstance().getPackageName();
        assertEquals(context.getPackageName(), key);
        SettingsStore.getInstance().putString(key, "DE");
        // The country and its time share the package-name key. A time one day and one second old
        // is stale, so the first refresh leaves the country unset.
        SettingsStore.getInstance().putTime(key, System.currentTimeMillis() - 86400000L - 1000);
        AssetUrlFetcher fetcher = new AssetUrlFetcher();
        fetcher.refresh();
        assertNull(UpdateSettings.getInstance().getServiceCountry());
        // A time of now is fresh, so the next refresh takes over the cached DE.
        SettingsStore.getInstance().putTime(key, System.currentTimeMillis());
        fetcher.refresh();
        assertEquals("DE", UpdateSettings.getInstance().getServiceCountry());
        UpdateSettings.getInstance().setServiceCountry(null);
        // no country: the default, from an asset of a blank hidden name, which cannot be read
        assertEquals("", fetcher.getUrl(context));
    }

    private static String currentUrl() {
        // A request built with null reports the URL set through ServerRequest.setUrl, as the first
        // test shows, so it tells which URL the next request would use.
        return new com.huawei.updatesdk.service.appmgr.bean.PackageRequest(null).getUrl();
    }
}
