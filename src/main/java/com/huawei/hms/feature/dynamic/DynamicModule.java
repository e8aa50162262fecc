package com.huawei.hms.feature.dynamic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.feature.DynamicModuleInitializer;

import java.io.File;

/**
 * A feature module loaded at run time: a version policy picks the module info of the module service (remote) or of
 * the app itself (local), and the module APK is loaded with a child-first class loader.
 */
public class DynamicModule {
    /** The module info key of the module APK's path, as the module service gives it. */
    public static final String KEY_MODULE_PATH = "module_path";

    /** Prefers the highest version; a remote failure counts only when no version is usable. */
    public static final VersionPolicy PREFER_HIGHEST_OR_LOCAL_VERSION = new com.huawei.hms.feature.dynamic.a.PreferHighestOrLocalPolicy();

    /** Prefers the remote module when its version is at least the local one. */
    public static final VersionPolicy PREFER_REMOTE = new com.huawei.hms.feature.dynamic.a.PreferRemotePolicy();

    /** Prefers the remote module when there is one, else the local one. */
    public static final VersionPolicy PREFER_REMOTE_ELSE_LOCAL = new com.huawei.hms.feature.dynamic.a.PreferRemoteElseLocalPolicy();

    private static volatile ModuleInfoProvider remoteProvider;

    private final Bundle moduleInfo;

    private final ClassLoader classLoader;

    public interface VersionPolicy {
        Bundle getModuleInfo(Context context, String moduleName) throws LoadingException;
    }

    /** The module service (on a device, HMS Core) that reports the installed module versions. */
    public interface ModuleInfoProvider {
        Bundle getModuleInfo(Context context, String moduleName) throws LoadingException;
    }

    public static class LoadingException extends Exception {
        public LoadingException(String message) {
            super(message);
        }
    }

    private DynamicModule(Bundle moduleInfo, ClassLoader classLoader) {
        this.moduleInfo = moduleInfo;
        this.classLoader = classLoader;
    }

    /** Sets the module service; with none, remote lookups fail. */
    public static void setRemoteProvider(ModuleInfoProvider provider) {
        remoteProvider = provider;
    }

    public static Bundle getRemoteModuleInfo(Context context, String moduleName) throws LoadingException {
        ModuleInfoProvider provider = remoteProvider;
        if (provider == null) {
            throw new LoadingException("no module service for " + moduleName);
        }
        Bundle info = provider.getModuleInfo(context, moduleName);
        return info == null ? new Bundle() : info;
    }

    /** The app's own module info: its manifest meta-data, empty when there is none. */
    public static Bundle getLocalModuleInfo(Context context, String moduleName) {
        try {
            ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? new Bundle() : new Bundle(info.metaData);
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    /** Picks the module info with the policy and loads the module APK it names. */
    public static DynamicModule load(Context context, VersionPolicy policy, String moduleName)
        throws LoadingException {
        if (DynamicModuleInitializer.getContext() == null) {
            DynamicModuleInitializer.initializeModule(context.getApplicationContext());
        }
        Bundle info = policy.getModuleInfo(context, moduleName);
        String path = info.getString(KEY_MODULE_PATH);
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            throw new LoadingException("no module apk for " + moduleName);
        }
        ClassLoader parent = context.getClassLoader();
        ClassLoader loader = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? new com.huawei.hms.feature.dynamic.a.ChildFirstPathClassLoader(path, parent)
            : new com.huawei.hms.feature.dynamic.a.ChildFirstDexClassLoader(path, context.getCodeCacheDir().getPath(), parent);
        return new DynamicModule(info, loader);
    }

    public Bundle getModuleInfo() {
        return moduleInfo;
    }

    public ClassLoader getModuleClassLoader() {
        return classLoader;
    }
}
