/*
 * Picks one identifier strategy from the device manufacturer when the class loads, then exposes
 * static isSupported and getId wrappers that swallow every Throwable. The strategies get an
 * identifier in one of three ways: calling a method on a class loaded by name, querying a content
 * provider, or binding to another package's service and making a raw Binder transaction through
 * ServiceBinder and RemoteIdInterface. For service strategies, prepare must succeed before getId
 * can return anything, because getId only talks to an already connected remote. The static getId
 * also returns null unless appContext is non-null and the supported flag has been set to true.
 */
package com.getui.gtc.dim.deviceinfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 设备唯一标识帮助类
 */
public class DeviceIdHelper {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built object.
     */
    private static volatile DeviceIdHelper instance = null;

    public interface IdListener {
    }

    /**
     * Lazy singleton: the unsynchronized check skips locking once the instance exists, and the
     * second check inside the lock stops two racing threads from both constructing one.
     */
    public static DeviceIdHelper getInstance() {
        if (instance == null) {
            synchronized (DeviceIdHelper.class) {
                if (instance == null) {
                    instance = new DeviceIdHelper();
                }
            }
        }
        return instance;
    }

    private IdListener callback = null;
    public static ThreadPoolExecutor executor;
    static Context appContext;
    /**
     * Gates the static getId; the static isSupported wrapper only reads the provider's answer and
     * never writes this flag.
     */
    static boolean supported;
    static boolean initialized;

    /**
     * Loads a class by name in isSupported and stores it for getId, so isSupported must run first.
     * Otherwise providerClass is null and getId returns null through the caught exception.
     */
    public final static class ReflectiveIdProvider implements IdProvider {
        private Class providerClass = null;

        @Override
        public final boolean isSupported(Context context) {
            try {
                providerClass = Class.forName(StringDecoder.decodeString("").intern());
            } catch (Throwable throwable) {
                return false;
            }
            return true;
        }

        /**
         * Static, so one identifier is shared by every instance; once non-empty it is returned
         * without any reflection.
         */
        private static String cachedId;

        @Override
        public final String getId(Context context) {
            if (!TextUtils.isEmpty(cachedId)) {
                return cachedId;
            }
            try {
                Object provider = providerClass.newInstance();
                Method method = providerClass.getMethod(StringDecoder.decodeString("").intern(), Context.class);
                // String.valueOf turns a null result into the four-character text "null", which is
                // non-empty and so stays cached for later calls.
                cachedId = String.valueOf(method.invoke(provider, context));
            } catch (Throwable ignored) {
                // A failure leaves the cache null, so the next call retries the reflective lookup.
                cachedId = null;
            }
            return cachedId;
        }

        @Override
        public final boolean prepare(Context context) {
            // prepare here nothing to do
            return true;
        }
    }

    /**
     * Passes an authority and a path to UriProvider, which resolves and queries that content
     * provider.
     */
    public final static class UriServiceProvider extends UriProvider {
        public UriServiceProvider() {
            super(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        }
    }

    /**
     * Has a class name but no action, so prepare binds through an explicit ComponentName.
     */
    public final static class BasicServiceProvider extends BaseProvider {
        public BasicServiceProvider() {
            super(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), null, StringDecoder.decodeString("").intern());
        }
    }

    public final static class DefaultServiceProvider extends BaseProvider {
        public DefaultServiceProvider() {
            super(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), null, StringDecoder.decodeString("").intern());
        }
    }

    /**
     * Sets all four connection fields and returns version 2, which callRemote uses as the Binder
     * transaction code.
     */
    public final static class LegacyServiceProvider extends BaseProvider {
        public LegacyServiceProvider() {
            super(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        }

        @Override
        protected final int getVersion() {
            return 2;
        }
    }

    /**
     * Unlike the other service providers, it overrides the hooks so the transaction carries this
     * app's package name, its signing-certificate digest and a fixed extra string.
     */
    public final static class SignatureIdProvider extends BaseProvider {
        public SignatureIdProvider() {
            super(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        }

        private String cachedDigest;
        private String packageName2;

        @Override
        protected final String getExtra() {
            return StringDecoder.decodeString("").intern();
        }

        @Override
        protected final String getPackageName(Context context) {
            // Caches the package name on first use; getSignatureDigest reads it through this
            // method.
            if (TextUtils.isEmpty(packageName2)) {
                packageName2 = context.getPackageName();
            }
            return packageName2;
        }

        @Override
        protected final String getSignatureDigest(Context context) {
            if (!TextUtils.isEmpty(cachedDigest)) {
                return cachedDigest;
            }
            try {
                final String packageName = getPackageName(context);
                final PackageManager packageManager = context.getPackageManager();
                final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                Signature[] signatures = packageInfo.signatures;
                if (signatures != null && signatures.length > 0) {
                    // Hashes only the first signature in the array; any further signatures are
                    // ignored.
                    byte[] digestBytes = MessageDigest.getInstance(StringDecoder.decodeString("").intern()).digest(signatures[0].toByteArray());
                    StringBuilder digestBuilder = new StringBuilder();
                    for (byte digestByte : digestBytes) {
                        // OR-ing with 0x100 forces three hex digits and substring(1, 3) keeps the
                        // last two, so each byte becomes exactly two characters: 0x0A gives "10a"
                        // then "0a", and -1 gives "1ff" then "ff".
                        digestBuilder.append(Integer.toHexString(0x100 | (digestByte & 0xFF)).substring(1, 3));
                    }
                    cachedDigest = digestBuilder.toString();
                }
            } catch (Throwable ignored) {
            }
            // Stays null when there are no signatures or any step throws, so the next call tries
            // again.
            return cachedDigest;
        }
    }

    /**
     * Bridges the asynchronous service callback to the synchronous bind call through a latch that
     * onServiceConnected counts down.
     */
    public final static class ServiceBinder implements ServiceConnection {
        private String descriptor;
        ServiceBinder(String descriptor, CountDownLatch connectLatch) {
            this.descriptor = descriptor;
            this.connectLatch = connectLatch;
        }

        RemoteIdInterface remote;
        private CountDownLatch connectLatch;
        private IBinder binder;

        /**
         * Returns true at once if a remote proxy already exists. Otherwise it waits up to one
         * second for the connection, and may return true from bindService while remote stays null
         * because the service never connected in time.
         */
        final boolean bind(Context context, Intent intent) {
            if (context == null) {
                return false;
            }
            if (remote != null) {
                return true;
            }
            try {
                boolean bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
                // A timeout ends the wait without error; the binder field is then still null, and
                // asInterface turns that into a null remote.
                connectLatch.await(1, TimeUnit.SECONDS);
                remote = RemoteIdInterface.asInterface(binder, descriptor);
                return bound;
            } catch (Throwable e) {
                return false;
            }
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binder = service;
                // Releases the thread waiting in bind, which then wraps the stored binder.
                connectLatch.countDown();
            } catch (Throwable ignored) {
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Clearing both fields lets a later bind start a new connection instead of reusing a
            // dead proxy.
            remote = null;
            binder = null;
        }
    }

    /**
     * Minimal proxy over a raw IBinder; it knows no method table, only the interface descriptor,
     * and sends fixed string arguments.
     */
    public final static class RemoteIdInterface implements IInterface {
        private String descriptor;
        private RemoteIdInterface(IBinder binder, String descriptor) {
            this.binder = binder;
            this.descriptor = descriptor;
        }

        private IBinder binder;

        @Override
        public final IBinder asBinder() {
            return binder;
        }

        /**
         * queryLocalInterface returns a local object when the service runs in the same process;
         * otherwise a new proxy wraps the remote binder.
         */
        static RemoteIdInterface asInterface(IBinder binder, String descriptor) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(descriptor);
            if (iInterface instanceof RemoteIdInterface) {
                return (RemoteIdInterface) iInterface;
            }
            return new RemoteIdInterface(binder, descriptor);
        }

        /**
         * Writes the interface token, then only the non-empty values in the order package, digest,
         * extra, so a skipped value shifts the later ones forward. The version is the transaction
         * code: 1 by default, 2 for the providers that override it.
         */
        final String callRemote(String pn, String digest, String extra, int version) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                data.writeInterfaceToken(descriptor);
                if (!TextUtils.isEmpty(pn)) {
                    data.writeString(pn);
                }
                if (!TextUtils.isEmpty(digest)) {
                    data.writeString(digest);
                }
                if (!TextUtils.isEmpty(extra)) {
                    data.writeString(extra);
                }
                binder.transact(version, data, reply, 0);
                // Raises any exception the remote side wrote, which the catch below turns into an
                // empty string.
                reply.readException();
                return reply.readString();
            } catch (Throwable rt) {
                try {
                    data.recycle();
                    reply.recycle();
                } catch (Exception ignored) {
                }
                // The empty result counts as empty in getId, so it is not treated as a final
                // identifier.
                return "";
            }
        }
    }

    /**
     * Shared base for service strategies; subclasses set the package, class, action and
     * descriptor, and may override the four protected hooks that feed callRemote.
     */
    static class BaseProvider implements IdProvider {
        private String className;
        private String packageName;
        private String action;
        private String descriptor;

        public BaseProvider(String packageName, String className, String action, String descriptor) {
            this.packageName = packageName;
            this.className = className;
            this.action = action;
            this.descriptor = descriptor;
        }

        /**
         * One static latch with count one serves every instance and subclass, so after the first
         * connection has counted it down, later bind calls do not wait.
         */
        private final static CountDownLatch connectLatch = new CountDownLatch(1);

        /**
         * Static, so an identifier obtained once answers every later getId call.
         */
        private static String cachedId;
        private ServiceBinder serviceConnection;

        /**
         * Static as well: the first completed check answers for all later calls.
         */
        private static boolean checked;
        private static boolean cachedSupported;

        protected int getVersion() {
            return 1;
        }

        protected String getExtra() {
            return null;
        }

        protected String getPackageName(Context context) {
            return null;
        }

        protected String getSignatureDigest(Context context) {
            return null;
        }

        @Override
        public boolean isSupported(Context context) {
            if (checked) {
                return cachedSupported;
            }
            boolean rst = false;
            if (context != null && !TextUtils.isEmpty(packageName)) {
                PackageInfo packageInfo;
                try {
                    packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                    // On Android P and later, the result returns early without setting checked, so
                    // the package lookup runs again on every call; a lookup failure likewise
                    // returns false without caching.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        return packageInfo != null && packageInfo.getLongVersionCode() >= 1L;
                    }
                } catch (Throwable ignored) {
                    return false;
                }
                // Before Android P, the int versionCode must be positive for the package to count
                // as usable.
                rst = packageInfo != null && packageInfo.versionCode > 0;
            }
            cachedSupported = rst;
            checked = true;
            return cachedSupported;
        }

        @Override
        public String getId(Context context) {
            if (!TextUtils.isEmpty(cachedId)) {
                return cachedId;
            }
            // Without a successful prepare there is no remote proxy, so this returns the
            // still-empty cache.
            if (serviceConnection == null || serviceConnection.remote == null) {
                return cachedId;
            }
            try {
                cachedId = serviceConnection.remote.callRemote(getPackageName(context), getSignatureDigest(context), getExtra(), getVersion());
                // Unbinds only after a non-empty identifier arrives; later calls are answered from
                // the static cache.
                if (!TextUtils.isEmpty(cachedId)) {
                    if (serviceConnection != null) {
                        context.unbindService(serviceConnection);
                    }
                }
            } catch (Throwable ignored) {
            }
            return cachedId;
        }

        @Override
        public boolean prepare(Context context) {
            // Builds the bind intent: a class name makes it explicit, otherwise it is limited to
            // the package. An action is added only when one is given.
            if (context == null || TextUtils.isEmpty(packageName)) {
                return false;
            }
            if (serviceConnection == null) {
                serviceConnection = new ServiceBinder(descriptor, connectLatch);
            }
            Intent intent = new Intent();
            if (TextUtils.isEmpty(className)) {
                intent.setPackage(packageName);
            } else {
                ComponentName componentName = new ComponentName(packageName, className);
                intent.setComponent(componentName);
            }
            if (!TextUtils.isEmpty(action)) {
                intent.setAction(action);
            }
            return serviceConnection.bind(context, intent);
        }
    }

    /**
     * Gets an identifier by querying a content provider; support means the authority resolves
     * through PackageManager.
     */
    public static class UriProvider implements IdProvider {
        private String authority;
        private String path;

        /**
         * The checked flag is per instance while supported is static, so each new instance
         * re-checks but writes the shared result.
         */
        protected boolean checked = false;
        String[] projection;

        public UriProvider(String authority, String path) {
            this.authority = authority;
            this.path = path;
        }

        protected static boolean supported;
        private static String cachedId;

        @Override
        public boolean isSupported(Context context) {
            if (checked) {
                return supported;
            }
            if (context == null) {
                return false;
            }
            try {
                PackageManager packageManager = context.getPackageManager();
                // A null PackageManager or an unresolved authority both count as unsupported.
                supported = null != packageManager && packageManager.resolveContentProvider(authority, 0) != null;
            } catch (Throwable rt) {
                supported = false;
            }
            checked = true;
            return supported;
        }

        @Override
        public String getId(Context context) {
            if (!TextUtils.isEmpty(cachedId)) {
                return cachedId;
            }
            Uri uri = Uri.parse(StringDecoder.decodeString("").intern() + authority + StringDecoder.decodeString("").intern() + path);
            Cursor cursor = null;
            try {
                // The projection field is passed in the selectionArgs position of query; it stays
                // null unless a subclass sets it.
                cursor = context.getContentResolver().query(uri, null, null, projection, null);
                if (cursor != null) {
                    // The moveToFirst result is not checked, so an empty cursor or a missing
                    // column makes getString throw. The catch then leaves the cache null, and the
                    // finally block still closes the cursor.
                    cursor.moveToFirst();
                    cachedId = cursor.getString(cursor.getColumnIndex(StringDecoder.decodeString("").intern()));
                }
            } catch (Throwable rt) {
                cachedId = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return cachedId;
        }

        @Override
        public final boolean prepare(Context context) {
            // prepare here nothing to do
            return true;
        }
    }

    /**
     * Uses an authority with an empty path. When the authority does not resolve, support is
     * decided by a status query instead.
     */
    public final static class CursorIdProvider extends UriProvider {

        public CursorIdProvider() {
            super(StringDecoder.decodeString("").intern(), "");
        }

        @Override
        public final boolean isSupported(Context context) {
            // If the authority resolves, support is true without any query; otherwise a separate
            // status Uri is queried for one column.
            if (!super.isSupported(context)) {
                // provider not resolved: query its status directly
                Uri uri = Uri.parse(StringDecoder.decodeString("").intern());
                try {
                    Cursor cursor = context.getContentResolver().query(uri, null, null, new String[]{StringDecoder.decodeString("").intern()}, null);
                    if (cursor == null) {
                        return false;
                    }
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(StringDecoder.decodeString("").intern());
                    if (columnIndex >= 0) {
                        String value = cursor.getString(columnIndex);
                        // An empty status value returns false without setting checked, so the next
                        // call queries again.
                        if (TextUtils.isEmpty(value)) {
                            return false;
                        }
                        // Support holds only when the status text equals the expected value.
                        UriProvider.supported = StringDecoder.decodeString("").intern().equals(value);
                    } else {
                        UriProvider.supported = false;
                    }
                } catch (Throwable e) {
                    UriProvider.supported = false;
                    return false;
                }
            }
            else {
                UriProvider.supported = true;
            }
            // Reached on both the resolved path and the path where a status value was read, so the
            // decision is cached from here on.
            checked = true;
            return UriProvider.supported;
        }

        @Override
        public final String getId(Context context) {
            // Sets the selection arguments before delegating, so the inherited query carries them.
            projection = new String[]{StringDecoder.decodeString("").intern()};
            return super.getId(context);
        }
    }

    /**
     * Passes no class name, so prepare restricts the intent by package and sets the action.
     */
    public final static class FallbackServiceProvider extends BaseProvider {

        public FallbackServiceProvider() {
            super(StringDecoder.decodeString("").intern(), null, StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        }
    }

    /**
     * Binds by explicit component with no action, and uses transaction code 2.
     */
    public final static class PlainServiceProvider extends BaseProvider {

        public PlainServiceProvider() {
            super(StringDecoder.decodeString("")
                    .intern(),
                    StringDecoder.decodeString("")
                            .intern(),
                    null,
                    StringDecoder.decodeString("")
                            .intern());
        }

        @Override
        protected final int getVersion() {
            return 2;
        }
    }

    /**
     * Stays null for any manufacturer not matched below, which makes the static isSupported return
     * false and getId return null.
     */
    static final IdProvider provider;

    static {
        // Upper-casing first makes the match ignore the manufacturer's letter case. The hash picks
        // a candidate branch and equals confirms it, so a hash collision cannot select the wrong
        // index.
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        int index = -1;
        switch (manufacturer.hashCode()) {
            case -2053026509:
                if (manufacturer.equals(StringDecoder.decodeString("").intern())) {
                    index = 0;
                }
                break;
            case -1712043046:
                if (manufacturer.equals(StringDecoder.decodeString("").intern())) {
                    index = 1;
                }
                break;
            case -1706170181:
                if (manufacturer.equals(StringDecoder.decodeString("").intern())) {
                    index = 2;
                }
                break;
            case -1134767290:
                if (manufacturer.equals(StringDecoder.decodeString("").intern())) {
                    index = 3;
                }
                break;
            case 89198:
                if (manufacturer.equals(StringDecoder.decodeString("").intern())) {
                    index = 4;
                }
                break;
            case 2018896:
                if (manufacturer.equals(StringDecoder.decodeString("").intern())) {
                    index = 5;
                }
                break;
            case 2255112:
                if (manufacturer.equals(StringDecoder.decodeString("").intern())) {
                    index = 6;
                }
                break;
            case 2432928:
                if (manufacturer.equals(StringDecoder.decodeString("").intern())) {
                    index = 7;
                }
                break;
            case 2634924:
                if (manufacturer.equals(StringDecoder.decodeString("").intern())) {
                    index = 8;
                }
                break;
            case 68924490:
                if (manufacturer.equals(StringDecoder.decodeString("").intern())) {
                    index = 9;
                }
                break;
            case 73239724:
                if (manufacturer.equals(StringDecoder.decodeString("").intern())) {
                    index = 10;
                }
                break;
            case 77852109:
                if (manufacturer.equals(StringDecoder.decodeString("").intern())) {
                    index = 11;
                }
                break;
            case 1670208650:
                if (manufacturer.equals(StringDecoder.decodeString("").intern())) {
                    index = 12;
                }
                break;
            case 1972178256:
                if (manufacturer.equals(StringDecoder.decodeString("").intern())) {
                    index = 13;
                }
                break;
            case 2141820391:
                if (manufacturer.equals(StringDecoder.decodeString("").intern())) {
                    index = 14;
                }
                break;
            default:
                break;
        }
        IdProvider idProvider;
        // Maps each matched index to a strategy; several indexes share one strategy class.
        switch (index) {
            case 0:
            case 4:
                idProvider = new DefaultServiceProvider();
                break;
            case 1:
                idProvider = new BasicServiceProvider();
                break;
            case 2:
            case 3:
            case 11:
                idProvider = new ReflectiveIdProvider();
                break;
            case 5:
                idProvider = new LegacyServiceProvider();
                break;
            case 6:
            case 8:
                idProvider = new UriServiceProvider();
                break;
            case 7:
                idProvider = new SignatureIdProvider();
                break;
            case 9:
            case 13:
            case 14:
                idProvider = new FallbackServiceProvider();
                break;
            case 10:
                idProvider = new CursorIdProvider();
                break;
            case 12:
                idProvider = new PlainServiceProvider();
                break;
            default:
                idProvider = null;
                break;
        }
        provider = idProvider;
    }

    /**
     * 以防意外，不为 isSupported 和 getId 方法抛出异常致命性错误
     *
     * @return 是否支持获取手机唯一设备标识符
     */
    static boolean isSupported() {
        // Any Throwable from the provider is caught and reported as unsupported rather than passed
        // to the caller.
        try {
            if (null == appContext) {
                return false;
            }
            if (null == provider) {
                return false;
            }
            return provider.isSupported(appContext);
        } catch (Throwable rt) {
        }
        return false;
    }

    static String getId() {
        try {
            if (null == appContext) {
                return null;
            }
            if (null == provider) {
                return null;
            }
            // Checks the static supported flag rather than calling provider.isSupported, so the
            // flag must already hold the result.
            if (!supported) {
                return null;
            }
            return provider.getId(appContext);
        } catch (Throwable rt) {
        }
        return null;
    }

    /**
     * Contract for every strategy: isSupported checks whether the source exists, prepare sets up
     * any connection, and getId reads the identifier, returning null or empty when none is
     * available.
     */
    interface IdProvider {
        boolean isSupported(Context context);

        String getId(Context context);

        boolean prepare(Context context);
    }
}
