package com.getui.gtc.dim.deviceinfo;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.util.CommonUtil;
import com.getui.gtc.dim.util.DeviceUtils;
import com.getui.gtc.dim.util.GtcLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

public final class DeviceInfo {

    private static final Map<String, String> defaultBrandMap = new HashMap<String, String>() {
        {
            put(StringDecoder.decodeString("").intern(),
                    StringDecoder.decodeString("").intern());

            String intern = StringDecoder.decodeString("").intern();
            String intern1 = StringDecoder.decodeString("").intern();
            put(intern, intern1);

            put(StringDecoder.decodeString("").intern(), intern1);
            put(StringDecoder.decodeString("").intern(), intern1);
            put(StringDecoder.decodeString("").intern(), intern1);

            put(StringDecoder.decodeString("").intern(),
                    StringDecoder.decodeString("").intern());

            put(StringDecoder.decodeString("").intern(),
                    StringDecoder.decodeString("").intern());

            put(StringDecoder.decodeString("").intern(),
                    StringDecoder.decodeString("").intern());

            put(StringDecoder.decodeString("").intern(), intern1);

            put(StringDecoder.decodeString("").intern(),
                    StringDecoder.decodeString("").intern());

            put(StringDecoder.decodeString("").intern(),
                    StringDecoder.decodeString("").intern());

            put(StringDecoder.decodeString("").intern(),
                    StringDecoder.decodeString("").intern());

            put(StringDecoder.decodeString("").intern(),
                    StringDecoder.decodeString("").intern());

            put(StringDecoder.decodeString("").intern(),
                    StringDecoder.decodeString("").intern());

            put(StringDecoder.decodeString("").intern(),
                    StringDecoder.decodeString("").intern());
        }
    };

    public static final Map<String, String> brandMap = new HashMap<>();

    private static Lock wifiLock = new ReentrantLock();

    private static Condition wifiScanDone = wifiLock.newCondition();

    // Wakes up a thread waiting in getWifiScanResults
    public static BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (StringDecoder.decodeString("").intern().equals(intent.getAction())) {
                try {
                    wifiLock.tryLock(5000, TimeUnit.MILLISECONDS);
                    wifiScanDone.signal();
                } catch (Throwable e) {
                    GtcLog.warn(e);
                } finally {
                    try {
                        wifiLock.unlock();
                    } catch (Throwable e) {
                    }
                }
            }
        }
    };

    private static final Map<String, String> fallbackBrandMap = new HashMap<String, String>() {
        {
            put(StringDecoder.decodeString("").intern(),
                    StringDecoder.decodeString("").intern());
            put(StringDecoder.decodeString("").intern(),
                    StringDecoder.decodeString("").intern());
        }
    };

    public static final Map<String, String> customBrandMap = new HashMap<>();


    public static String readCommandOutput() {
        final String intern = StringDecoder.decodeString("").intern();
        BufferedReader bufferedReader = null;
        Process process = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            process = Runtime.getRuntime().exec(StringDecoder.decodeString("").intern());
            InputStream inputStream = process.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (Pattern.matches(StringDecoder.decodeString("").intern(), line)) {
                    line = line.substring(line.indexOf(intern) + 2);
                    stringBuilder.append(stringBuilder.length() == 0 ? "" : StringDecoder.decodeString("").intern());
                    stringBuilder.append(line.substring(0, line.indexOf(intern)));
                    stringBuilder.append(StringDecoder.decodeString("").intern());
                    // the value belonging to a matched line is on the following line
                    if ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line.substring(line.indexOf(StringDecoder.decodeString("").intern()) + 11,
                                line.indexOf(StringDecoder.decodeString("").intern())));
                    }
                }
            }
            return stringBuilder.toString();
        } catch (Throwable e) {
            GtcLog.warn(e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable ignored) {
                }
            }
            if (process != null) {
                try {
                    process.destroy();
                } catch (Throwable ignored) {
                }
            }
        }
        return "";
    }

    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            if (Build.VERSION.SDK_INT >= 29)
                throw new RuntimeException(StringDecoder.decodeString("").intern());

            DeviceUtils.requirePermission(context, StringDecoder.decodeString("").intern(), true);

            TelephonyManager tm = (TelephonyManager) context.getSystemService(StringDecoder.decodeString("").intern());
            if (!TextUtils.isEmpty(tm.getDeviceId()))
                deviceId = tm.getDeviceId();
        } catch (Throwable e) {
            GtcLog.warn(e);
        }
        return deviceId;
    }

    public static String getSlotDeviceId(int slotIndex, Context context) {
        String imei = "";
        try {
            if (Build.VERSION.SDK_INT >= 29)
                throw new RuntimeException(StringDecoder.decodeString("").intern());
            if (StringDecoder.decodeString("").intern().equalsIgnoreCase(getBrand()) && Build.VERSION.SDK_INT < 26)
                throw new RuntimeException(StringDecoder.decodeString("").intern());
            DeviceUtils.requirePermission(context, StringDecoder.decodeString("").intern(), true);

            Object object = DeviceUtils.invokeTelephonyInt(slotIndex, StringDecoder.decodeString("").intern(), context);
            if (object != null) {
                imei = (String) object;
            }
        } catch (Throwable e) {
            GtcLog.warn(e);
        }
        return imei;
    }

    public static String getImsi(Context context) {
        String imsi = "";
        try {
            if (Build.VERSION.SDK_INT >= 29)
                throw new RuntimeException(StringDecoder.decodeString("").intern());
            DeviceUtils.requirePermission(context, StringDecoder.decodeString("").intern(), true);

            TelephonyManager tm = (TelephonyManager) context.getSystemService(StringDecoder.decodeString("").intern());
            String tmpImsi = tm.getSubscriberId();
            if (!TextUtils.isEmpty(tmpImsi)) {
                imsi = tmpImsi;
            }
        } catch (Throwable e) {
            GtcLog.warn(e);
        }

        return imsi;
    }

    public static String getSimSerial(Context context) {
        String serial = "";
        try {
            DeviceUtils.requirePermission(context, StringDecoder.decodeString("").intern(), true);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(StringDecoder.decodeString("").intern());
            serial = tm.getSimSerialNumber();
            if (TextUtils.isEmpty(serial))
                serial = "";
            // short values are not accepted as serial numbers
            if (!TextUtils.isEmpty(serial)) {
                if (serial.length() >= 20)
                    return serial;
            }
        } catch (Throwable e) {
            GtcLog.warn(e);
        }
        serial = "";
        return serial;
    }

    public static int getSubscriptionIdBySlot(int slotIndex, Context context) {
        String s = StringDecoder.decodeString("").intern();
        int subId = -1;
        Cursor cursor = null;
        try {
            DeviceUtils.requirePermission(context, StringDecoder.decodeString("").intern(), true);
            try {
                if (Build.VERSION.SDK_INT >= 22) {
                    subId = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slotIndex).getSubscriptionId();
                }
                if (subId == -1)
                    throw new RuntimeException(StringDecoder.decodeString("").intern());
            } catch (Throwable ignored) {
                // fall back to querying the content provider
                cursor = context.getContentResolver().query(Uri.parse(StringDecoder.decodeString("").intern()),
                        new String[]{s, StringDecoder.decodeString("").intern()},
                        StringDecoder.decodeString("").intern(), new String[]{String.valueOf(slotIndex)}, null);
                if (cursor != null && cursor.moveToFirst())
                    subId = cursor.getInt(cursor.getColumnIndex(s));
            }
        } catch (Throwable e) {
            GtcLog.warn(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return subId;
    }

    public static String getSlotSerial(int slotIndex, Context context) {
        String serial = "";
        try {
            if (Build.VERSION.SDK_INT >= 29)
                throw new RuntimeException(StringDecoder.decodeString("").intern());

            DeviceUtils.requirePermission(context, StringDecoder.decodeString("").intern(), true);

            Object object = DeviceUtils.invokeTelephonyInt(slotIndex, StringDecoder.decodeString("").intern(), context);
            if (object != null) {
                serial = (String) object;
            }
        } catch (Throwable e) {
            GtcLog.warn(e);
        }
        return serial;
    }

    public static String getSlotProperty(int slotIndex, Context context) {
        String property = "";
        try {
            DeviceUtils.requirePermission(context, StringDecoder.decodeString("").intern(), true);
            Object object = DeviceUtils.invokeTelephonyInt(slotIndex, StringDecoder.decodeString("").intern(), context);
            if (object != null) {
                property = (String) object;
            }
            if (!TextUtils.isEmpty(property)) {
                if (property.length() >= 20)
                    return property;
            }
            property = "";
        } catch (Throwable e) {
            GtcLog.warn(e);
        }
        return property;
    }

    public static String getSecureAndroidId(Context context) {
        String androidId;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), StringDecoder.decodeString("").intern());
        } catch (Throwable e) {
            GtcLog.warn(e);
            androidId = "";
        }
        return androidId;
    }

    public static String getBrand() {
        try {
            return Build.BRAND;
        } catch (Throwable e) {
            GtcLog.warn(e);
        }
        return "";
    }

    public static String getModel() {
        try {
            return Build.MODEL;
        } catch (Throwable e) {
            GtcLog.warn(e);
        }
        return "";
    }

    public static String getManufacturer() {
        try {
            return Build.MANUFACTURER;
        } catch (Throwable e) {
            GtcLog.warn(e);
        }
        return "";
    }

    public static String getOsVersion() {
        try {
            return Build.VERSION.RELEASE;
        } catch (Throwable e) {
            GtcLog.warn(e);
        }
        return "";
    }

    public static String getVendorName() {
        try {
            String brand = getBrand();
            if (!TextUtils.isEmpty(brand)) {
                String key = brand.toLowerCase();
                if (brandMap.containsKey(key))
                    return DeviceUtils.resolvePrefix(brandMap.get(key), "");
                if (defaultBrandMap.containsKey(key))
                    return DeviceUtils.resolvePrefix(defaultBrandMap.get(key), "");
            }
            String manufacturer = getManufacturer();
            if (!TextUtils.isEmpty(manufacturer)) {
                String key = manufacturer.toLowerCase();
                if (brandMap.containsKey(key))
                    return DeviceUtils.resolvePrefix(brandMap.get(key), "");
                if (defaultBrandMap.containsKey(key))
                    return DeviceUtils.resolvePrefix(defaultBrandMap.get(key), "");
            }
        } catch (Throwable e) {
            GtcLog.warn(e);
        }
        return "";
    }

    public static String getOaid(Context context) {
        String oaid;
        try {
            if (CommonUtil.isMainThread())
                throw new RuntimeException(StringDecoder.decodeString("").intern());

            try {
                context.getPackageManager().getPackageInfo(StringDecoder.decodeString("").intern(), 0);
            } catch (Throwable e) {
                GtcLog.warn(e);
            }
            final String action = StringDecoder.decodeString("").intern();
            Intent intent = new Intent(action);
            intent.setPackage(StringDecoder.decodeString("").intern());
            OaidServiceConnection connection = new OaidServiceConnection();
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                try {
                    if (connection.bound)
                        throw new IllegalStateException();
                    connection.bound = true;
                    IBinder binder = connection.binderQueue.poll(3000, TimeUnit.MILLISECONDS);
                    oaid = new IdBinderProxy(binder).queryId();
                } catch (Exception e) {
                    throw e;
                } finally {
                    context.unbindService(connection);
                }
            } else {
                throw new IOException(StringDecoder.decodeString("").intern());
            }
        } catch (Throwable e) {
            GtcLog.warn(e);
            oaid = "";
        }
        return oaid;
    }

    private final static class OaidServiceConnection implements ServiceConnection {
        boolean bound = false;
        final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binderQueue.put(service);
            } catch (Throwable e) {
                GtcLog.warn(e);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
        }

    }

    private final static class IdBinderProxy implements IInterface {
        private IBinder remote;

        IdBinderProxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public final IBinder asBinder() {
            return remote;
        }

        private String queryId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String oaid = null;
            try {
                data.writeInterfaceToken(StringDecoder.decodeString("").intern());
                remote.transact(1, data, reply, 0);
                reply.readException();
                oaid = reply.readString();
            } catch (Exception e) {
                GtcLog.warn(e);
            } finally {
                reply.recycle();
                data.recycle();
            }
            return oaid;
        }
    }

    public static String getReflectedId(Context context) {
        String id = null;
        try {
            if (Build.VERSION.SDK_INT < 26) {
                Class c = Class.forName(StringDecoder.decodeString("").intern());
                id = (String) c.getMethod(StringDecoder.decodeString("").intern(), String.class)
                        .invoke(c, StringDecoder.decodeString("").intern());
            } else {
                DeviceUtils.requirePermission(context, StringDecoder.decodeString("").intern(), true);
                Class c = Class.forName(StringDecoder.decodeString("").intern());
                id = (String) c.getMethod(StringDecoder.decodeString("").intern()).invoke(c);
            }
        } catch (Throwable e) {
            GtcLog.warn(e);
            id = null;
        }
        return id;
    }

    public static String readSdcardFile() {
        try {
            byte[] bytes = DeviceUtils.readFileBytes(new File(GtcProvider.getSdcardPath() + StringDecoder.decodeString("").intern(),
                    StringDecoder.decodeString("").intern()));
            return new String(bytes, StringDecoder.decodeString("").intern());
        } catch (Throwable e) {
            GtcLog.warn(e);
        }
        return "";
    }


    public static String getCachedId(Context context) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new RuntimeException(StringDecoder.decodeString("").intern());
            }
            DeviceIdHelper.getInstance();
            if (DeviceIdHelper.provider != null && context != null) {
                DeviceIdHelper.appContext = context.getApplicationContext();
                // remembers whether the helper is supported and prepares the provider if so
                if (DeviceIdHelper.initialized = DeviceIdHelper.isSupported()) {
                    DeviceIdHelper.supported = DeviceIdHelper.provider.prepare(DeviceIdHelper.appContext);
                }
            }
            if (DeviceIdHelper.supported) {
                return DeviceIdHelper.getId();
            }
            return null;
        } catch (Throwable e) {
            GtcLog.warn(e);
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        String mac = "";
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                while (networkInterfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = networkInterfaces.nextElement();
                    if (StringDecoder.decodeString("").intern().equalsIgnoreCase(networkInterface.getName())) {
                        byte[] hardwareAddress = networkInterface.getHardwareAddress();
                        if (hardwareAddress != null && hardwareAddress.length != 0) {
                            StringBuilder builder = new StringBuilder();
                            for (byte b : hardwareAddress) {
                                builder.append(String.format(StringDecoder.decodeString("").intern(), b));
                            }
                            // drop the trailing separator
                            if (builder.length() > 0) {
                                builder.deleteCharAt(builder.length() - 1);
                            }
                            mac = builder.toString();
                        }
                    }
                }
            } else {
                DeviceUtils.requirePermission(context, StringDecoder.decodeString("").intern(), true);
                mac = ((WifiManager) context.getApplicationContext().getSystemService(StringDecoder.decodeString("").intern()))
                        .getConnectionInfo().getMacAddress();
            }
        } catch (Throwable e) {
            GtcLog.warn(e);
        }
        return mac;
    }

    public static String getSimOperator(Context context) {
        try {
            return DeviceUtils.nullToEmpty(((TelephonyManager) context.getSystemService(StringDecoder.decodeString("").intern()))
                    .getSimOperator());
        } catch (Throwable e) {
            GtcLog.warn(e);
        }
        return "";
    }

    public static List getWifiScanResults(Context context) {
        try {
            wifiLock.tryLock(5000, TimeUnit.MILLISECONDS);
            if (CommonUtil.isMainThread()) {
                throw new IllegalStateException(StringDecoder.decodeString("").intern());
            }
            DeviceUtils.requirePermission(context, StringDecoder.decodeString("").intern(), true);
            DeviceUtils.requirePermission(context, StringDecoder.decodeString("").intern(), true);
            WifiManager wifiman = (WifiManager) context.getApplicationContext().getSystemService(StringDecoder.decodeString("").intern());
            if (wifiman.startScan()) {
                // wait for the scan-finished broadcast, at most 4 seconds
                wifiScanDone.await(4000, TimeUnit.MILLISECONDS);
                List<ScanResult> results = wifiman.getScanResults();
                if (results != null && results.size() > 0) {
                    return results;
                }
            }
        } catch (Throwable e) {
            GtcLog.warn(e);
        } finally {
            try {
                wifiLock.unlock();
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    public static WifiInfo getWifiInfo(Context context) {
        try {
            DeviceUtils.requirePermission(context, StringDecoder.decodeString("").intern(), true);
            WifiManager wifiManager = ((WifiManager) context.getApplicationContext().getSystemService(StringDecoder.decodeString("").intern()));
            return wifiManager.getConnectionInfo();
        } catch (Throwable e) {
            GtcLog.warn(e);
        }
        return null;
    }

    public static String getWifiSsidAndGateway(Context context) {
        try {
            DeviceUtils.requirePermission(context, StringDecoder.decodeString("").intern(), true);
            if (DeviceUtils.isWifiNetwork(context)) {
                WifiManager wm = (WifiManager) (context.getSystemService(StringDecoder.decodeString("").intern()));
                String ssid = wm.getConnectionInfo().getSSID();
                String gatewayMac = DeviceUtils.getMacFromArp(DeviceUtils.intToAddress(wm.getDhcpInfo().gateway));
                String wifiName = ssid.replace(StringDecoder.decodeString("").intern(), "");
                return new StringBuilder(StringDecoder.decodeString("").intern()).append(wifiName)
                        .append(StringDecoder.decodeString("").intern()).append(gatewayMac).toString();
            }
        } catch (Throwable e) {
            GtcLog.warn(e);
            return "";
        }
        return StringDecoder.decodeString("").intern();
    }

    public static String getCellInfoString(Context context) {
        StringBuilder cellInfo = new StringBuilder();
        try {
            String comma = StringDecoder.decodeString("").intern();
            int sys = Build.VERSION.SDK_INT;
            String permissionCL = StringDecoder.decodeString("").intern();
            if (sys >= 29) {
                DeviceUtils.requirePermission(context, permissionCL, true);
            } else {
                if (!DeviceUtils.hasPermission(context, StringDecoder.decodeString("").intern())
                        && !DeviceUtils.hasPermission(context, permissionCL)) {
                    throw new IllegalStateException(StringDecoder.decodeString("").intern());
                }
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(StringDecoder.decodeString("").intern());
            int status = tm.getSimState();
            int mcc = 0, mnc = 0, lac = 0, cid = 0;
            List<NeighboringCellInfo> neighboringCellInfoList = null;
            if (status == TelephonyManager.SIM_STATE_READY) {
                String operator = tm.getNetworkOperator();
                if (operator != null && operator.length() >= 3) {
                    mcc = Integer.parseInt(operator.substring(0, 3));
                    mnc = Integer.parseInt(operator.substring(3));
                }
                try {
                    CellLocation location = tm.getCellLocation();
                    if (location instanceof GsmCellLocation) {
                        lac = ((GsmCellLocation) location).getLac();
                        cid = ((GsmCellLocation) location).getCid();
                    } else if (location instanceof CdmaCellLocation) {
                        lac = ((CdmaCellLocation) location).getNetworkId();
                        if (mnc == 0) {
                            mnc = ((CdmaCellLocation) location).getSystemId();
                        }
                        cid = ((CdmaCellLocation) location).getBaseStationId();
                    }
                } catch (Throwable e) {
                    GtcLog.warn(e);
                }
                if (Build.VERSION.SDK_INT < 29) {
                    neighboringCellInfoList = (List<NeighboringCellInfo>) tm.getClass()
                            .getMethod(StringDecoder.decodeString("").intern()).invoke(tm);
                }
            }

            cellInfo.append(mcc).append(comma).append(mnc).append(comma).append(lac).append(comma).append(cid).append(comma);
            int i = 0;
            while (null != neighboringCellInfoList && i < neighboringCellInfoList.size()) {
                cellInfo.append(neighboringCellInfoList.get(i).getCid());
                if (i < (neighboringCellInfoList.size() - 1))
                    cellInfo.append(StringDecoder.decodeString("").intern());
                i++;
            }
        } catch (Throwable e) {
            GtcLog.warn(e);
            return StringDecoder.decodeString("").intern();
        }
        return cellInfo.toString();
    }

    public static String getAllCellIdentities(Context context) {
        final String nothing = StringDecoder.decodeString("").intern();
        final String sep = StringDecoder.decodeString("").intern();
        try {
            if (Build.VERSION.SDK_INT < 17)
                throw new RuntimeException(StringDecoder.decodeString("").intern());
            DeviceUtils.requirePermission(context, StringDecoder.decodeString("").intern(), true);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(StringDecoder.decodeString("").intern());
            int mnc = 0, mcc = 0, lac = 0, ci = 0;
            Set<Integer> networkIdSet = new HashSet<>();
            List<CellInfo> cellInfoList = tm.getAllCellInfo();
            if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
                return nothing;
            }
            if (cellInfoList != null && cellInfoList.size() != 0) {
                for (int i = 0; i < cellInfoList.size(); i++) {
                    // the first cell fills mcc/mnc/lac/ci, the others only add their cell id
                    if (cellInfoList.get(i) instanceof CellInfoLte) {
                        try {
                            if (mcc == 0) {
                                CellIdentityLte cellIdentity = ((CellInfoLte) cellInfoList.get(i)).getCellIdentity();
                                mcc = cellIdentity.getMcc();
                                mnc = cellIdentity.getMnc();
                                lac = cellIdentity.getTac();
                                ci = cellIdentity.getCi();
                            } else {
                                networkIdSet.add(((CellInfoLte) cellInfoList.get(i)).getCellIdentity().getCi());
                            }
                        } catch (Exception e) {
                            GtcLog.warn(e);
                        }
                    } else if (Build.VERSION.SDK_INT >= 18) {
                        try {
                            if (cellInfoList.get(i) instanceof CellInfoWcdma) {
                                if (mcc == 0) {
                                    CellIdentityWcdma cellIdentity = ((CellInfoWcdma) cellInfoList.get(i)).getCellIdentity();
                                    mcc = cellIdentity.getMcc();
                                    mnc = cellIdentity.getMnc();
                                    lac = cellIdentity.getLac();
                                    ci = cellIdentity.getCid();
                                } else {
                                    networkIdSet.add(((CellInfoWcdma) cellInfoList.get(i)).getCellIdentity().getCid());
                                }
                            }
                        } catch (Exception e) {
                            GtcLog.warn(e);
                        }
                    }
                }
                StringBuilder result1 = new StringBuilder();
                result1.append(mcc).append(sep).append(mnc).append(sep).append(lac).append(sep).append(ci).append(sep);
                for (Integer name : networkIdSet) {
                    result1.append(name).append(StringDecoder.decodeString("").intern());
                }
                if (result1.charAt(result1.length() - 1) == ',')
                    result1.deleteCharAt(result1.length() - 1);

                return result1.toString();
            }
            return getCellInfoString(context);
        } catch (Throwable e) {
            GtcLog.warn(e);
            return nothing;
        }
    }

    public static String getNetworkType(Context context) {
        String defaultType = StringDecoder.decodeString("").intern();
        try {
            DeviceUtils.requirePermission(context, StringDecoder.decodeString("").intern(), true);
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(StringDecoder.decodeString("").intern());
            if (connectivityManager == null)
                throw new IllegalStateException(StringDecoder.decodeString("").intern());

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                throw new IllegalStateException(StringDecoder.decodeString("").intern());
            }
            if (!networkInfo.isAvailable()) {
                throw new IllegalStateException(StringDecoder.decodeString("").intern());
            }
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
                return StringDecoder.decodeString("").intern();
            }
            int finalType = networkInfo.getSubtype();
            TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(StringDecoder.decodeString("").intern());
            if (phoneManager != null) {
                finalType = phoneManager.getNetworkType();
            }

            switch (finalType) {
                case 20:// TelephonyManager.NETWORK_TYPE_NR
                    return StringDecoder.decodeString("").intern();
                case 13:// TelephonyManager.NETWORK_TYPE_LTE
                    return StringDecoder.decodeString("").intern();
                case 3:// TelephonyManager.NETWORK_TYPE_UMTS
                case 5:// TelephonyManager.NETWORK_TYPE_EVDO_0
                case 6:// TelephonyManager.NETWORK_TYPE_EVDO_A
                case 8:// TelephonyManager.NETWORK_TYPE_HSDPA
                case 9:// TelephonyManager.NETWORK_TYPE_HSUPA
                case 10:// TelephonyManager.NETWORK_TYPE_HSPA
                case 12:// TelephonyManager.NETWORK_TYPE_EVDO_B
                case 14:// TelephonyManager.NETWORK_TYPE_EHRPD
                case 15:// TelephonyManager.NETWORK_TYPE_HSPAP
                    return StringDecoder.decodeString("").intern();
                case 1:// TelephonyManager.NETWORK_TYPE_GPRS
                case 2:// TelephonyManager.NETWORK_TYPE_EDGE
                case 4:// TelephonyManager.NETWORK_TYPE_CDMA
                case 7:// TelephonyManager.NETWORK_TYPE_1xRTT
                case 11:// TelephonyManager.NETWORK_TYPE_IDEN
                    return StringDecoder.decodeString("").intern();
                default:
                    return defaultType;
            }
        } catch (Throwable e) {
            GtcLog.warn(e);
            return defaultType;
        }
    }

    public static String getIpv4Addresses(Context context) {
        String addresses = "";
        try {
            if (!DeviceUtils.isNetworkAvailable(context)) {
                throw new IllegalStateException(StringDecoder.decodeString("").intern());
            }
            boolean loadMobileAddress = DeviceUtils.isMobileNetwork(context);
            boolean loadWIFIAddress = DeviceUtils.isWifiNetwork(context);
            String mobileNetworkName = StringDecoder.decodeString("").intern();
            String wifiNetworkName = StringDecoder.decodeString("").intern();
            List<String> mobileAddresses = new ArrayList<>();
            List<String> wifiAddresses = new ArrayList<>();
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                if ((loadMobileAddress && networkInterface.getName().toLowerCase().contains(mobileNetworkName))
                        || (loadWIFIAddress && networkInterface.getName().toLowerCase().contains(wifiNetworkName))) {
                    List<InterfaceAddress> interfaceAddresses =
                            networkInterface.getInterfaceAddresses();
                    List<String> tempAddresses = new ArrayList<>();
                    for (InterfaceAddress interfaceAddress : interfaceAddresses) {
                        InetAddress interfaceInetAddress = interfaceAddress.getAddress();
                        if (!interfaceInetAddress.isLoopbackAddress()) {
                            tempAddresses.add(interfaceInetAddress.getHostAddress());
                        }
                    }
                    if (loadMobileAddress) {
                        mobileAddresses.addAll(tempAddresses);
                    }
                    if (loadWIFIAddress) {
                        wifiAddresses.addAll(tempAddresses);
                    }
                }
            }
            String join = StringDecoder.decodeString("").intern();
            if (loadMobileAddress) {
                StringBuilder mobileIps = new StringBuilder();
                for (String ip : mobileAddresses) {
                    mobileIps.append(ip);
                    mobileIps.append(join);
                }
                if (mobileIps.toString().endsWith(join)) {
                    mobileIps.deleteCharAt(mobileIps.length() - 1);
                }
                return mobileIps.toString();
            }else if (loadWIFIAddress) {
                StringBuilder wifiIps = new StringBuilder();
                for (String ip : wifiAddresses) {
                    wifiIps.append(ip);
                    wifiIps.append(join);
                }
                if (wifiIps.toString().endsWith(join)) {
                    wifiIps.deleteCharAt(wifiIps.length() - 1);
                }
                return wifiIps.toString();
            }
        } catch (Throwable e) {
            GtcLog.warn(e);
        }
        return addresses;
    }



    // Collects IPv6 addresses of interfaces that also carry an IPv4 address
    public static String getIpAddressesPreferV6(Context context) {
        String addresses = "";
        try {
            if (!DeviceUtils.isNetworkAvailable(context)) {
                throw new IllegalStateException(StringDecoder.decodeString("").intern());
            }
            boolean loadMobileAddress = DeviceUtils.isMobileNetwork(context);
            boolean loadWIFIAddress = DeviceUtils.isWifiNetwork(context);
            String mobileNetworkName = StringDecoder.decodeString("").intern();
            String mobileNetworkName2 = StringDecoder.decodeString("").intern();
            String wifiNetworkName = StringDecoder.decodeString("").intern();
            List<String> mobileAddresses = new ArrayList<>();
            List<String> wifiAddresses = new ArrayList<>();
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                String niName = networkInterface.getName().toLowerCase();
                if ((loadMobileAddress &&
                        (niName.contains(mobileNetworkName) || niName.contains(mobileNetworkName2))
                        || (loadWIFIAddress && niName.contains(wifiNetworkName)))) {
                    List<InterfaceAddress> interfaceAddresses =
                            networkInterface.getInterfaceAddresses();
                    List<String> tempAddresses = new ArrayList<>();
                    boolean hasIpv4 = false;
                    for (InterfaceAddress interfaceAddress : interfaceAddresses) {
                        InetAddress interfaceInetAddress = interfaceAddress.getAddress();
                        if (!interfaceInetAddress.isLoopbackAddress()) {
                            if (interfaceInetAddress instanceof Inet6Address) {
                                tempAddresses.add(interfaceInetAddress.getHostAddress());
                            } else if (interfaceInetAddress instanceof Inet4Address) {
                                hasIpv4 = true;
                            }
                        }
                    }
                    if (hasIpv4) {
                        if (loadMobileAddress) {
                            mobileAddresses.addAll(tempAddresses);
                        }
                        if (loadWIFIAddress) {
                            wifiAddresses.addAll(tempAddresses);
                        }
                    }
                }
            }
            String join = StringDecoder.decodeString("").intern();
            if (loadMobileAddress) {
                StringBuilder mobileIps = new StringBuilder();
                for (String ip : mobileAddresses) {
                    mobileIps.append(ip);
                    mobileIps.append(join);
                }
                if (mobileIps.toString().endsWith(join)) {
                    mobileIps.deleteCharAt(mobileIps.length() - 1);
                }
                return mobileIps.toString();
            }else if (loadWIFIAddress) {
                StringBuilder wifiIps = new StringBuilder();
                for (String ip : wifiAddresses) {
                    wifiIps.append(ip);
                    wifiIps.append(join);
                }
                if (wifiIps.toString().endsWith(join)) {
                    wifiIps.deleteCharAt(wifiIps.length() - 1);
                }
                return wifiIps.toString();
            }
        } catch (Throwable e) {
            GtcLog.warn(e);
        }
        return addresses;
    }

    public static Location getLastKnownLocation2(Context context) {
        Location location = null;
        try {
            DeviceUtils.requirePermission(context, StringDecoder.decodeString("").intern(), true);
            LocationManager manager = (LocationManager) context.getSystemService(StringDecoder.decodeString("").intern());
            location = manager.getLastKnownLocation(StringDecoder.decodeString("").intern());
        } catch (Throwable e) {
            GtcLog.warn(e);
        }
        return location;
    }

    public static Location getLastLocationFallback(Context context) {
        Location location = null;
        try {
            DeviceUtils.requirePermission(context, StringDecoder.decodeString("").intern(), true);
            LocationManager manager = (LocationManager) context.getSystemService(StringDecoder.decodeString("").intern());
            location = manager.getLastKnownLocation(StringDecoder.decodeString("").intern());
        } catch (Throwable e) {
            GtcLog.warn(e);
        }
        return location;
    }

    public static List<PackageInfo> queryActivityPackages(Context context) {
        try {
            List<PackageInfo> packages = new ArrayList<>();
            Intent intent = new Intent();
            intent.setAction(StringDecoder.decodeString("").intern());
            intent.addCategory(StringDecoder.decodeString("").intern());
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
            if (resolveInfos.size() > 0) {
                for (ResolveInfo info : resolveInfos) {
                    PackageInfo packageInfo = DeviceUtils.getPackageInfo(context, info.activityInfo.packageName);
                    if (packageInfo != null) {
                        packages.add(packageInfo);
                    }
                }
            }
            return packages;
        } catch (Throwable e) {
            GtcLog.warn(e);
            return Collections.emptyList();
        }
    }

    public static List<PackageInfo> getInstalledPackages(Context context) {
        try {
            String brand = getBrand().toLowerCase();
            String permission;
            if (customBrandMap.containsKey(brand)) {
                permission = customBrandMap.get(brand);
            } else {
                if (!fallbackBrandMap.containsKey(brand)) {
                    throw new RuntimeException(StringDecoder.decodeString("").intern().concat(String.valueOf(brand)));
                }
                permission = fallbackBrandMap.get(brand);
            }
            DeviceUtils.requirePermission(context, permission, false);
            // PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA
            return context.getPackageManager().getInstalledPackages(132);
        } catch (Throwable e) {
            GtcLog.warn(e);
            return Collections.emptyList();
        }
    }

    // Lists packages whose folders exist next to this app's external data folder
    public static List<PackageInfo> getPackagesFromExternalDirs(Context context) {
        try {
            DeviceUtils.requirePermission(context, StringDecoder.decodeString("").intern(), true);
            File externalCacheDir = context.getExternalCacheDir();
            File dataDir = null;
            if (externalCacheDir != null) {
                File parentFile = externalCacheDir.getParentFile();
                if (parentFile != null) {
                    dataDir = parentFile.getParentFile();
                }
            }
            if (dataDir != null && dataDir.isDirectory()) {
                String[] names = dataDir.list(new FilenameFilter() {
                    @Override
                    public final boolean accept(File dir, String name) {
                        try {
                            if (dir.isDirectory() && name.contains(StringDecoder.decodeString("").intern())) {
                                return true;
                            }
                        } catch (Throwable e) {
                        }
                        return false;
                    }
                });
                if (names != null) {
                    List<PackageInfo> packages = new ArrayList<>();
                    PackageManager packageManager = context.getPackageManager();
                    for (String name : names) {
                        try {
                            packages.add(packageManager.getPackageInfo(name, 0));
                        } catch (Throwable e) {
                        }
                    }
                    return packages;
                }
            }
        } catch (Throwable e) {
            GtcLog.warn(e);
        }
        return Collections.emptyList();
    }

}
