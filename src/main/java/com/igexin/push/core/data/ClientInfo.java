/*
 * Gathers app configuration, device identifiers and network state into one record and turns it
 * into nested JSON text. The constructor copies values from PushConfig, Build and DeviceInfo once,
 * so a ClientInfo is a snapshot of the moment it was created. toJsonString writes those fields
 * into an inner object and turns null strings into empty ones. It also adds several values read
 * fresh at call time, such as the serial number, the service class name and the notification flag.
 * The inner object is then placed inside an outer object that also carries the creation timestamp.
 */
package com.igexin.push.core.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.crypto.Hashing;
import com.igexin.push.core.MessageIds;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.PushContext;
import com.igexin.push.util.DeviceInfo;
import com.igexin.push.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClientInfo {

    public String appId = StringDecoder.decodeString("").intern();
    public String clientId;
    public String deviceId;
    public String model;
    public String osVersion;
    public String packageName;
    public String pushToken;
    public String token;
    public String appKey;
    public String appSecret;
    public String channel;
    public String sdkVersion;
    public long timestamp;
    public String extraInfo;
    public String imsi;
    public String brand;
    public String imei;
    public String mac;
    public String systemVersion;
    public String androidId;
    public String operator;
    public String networkType;
    public String cpuInfo;
    public String oaid;

    public ClientInfo() {
        // The separator and suffix are appended only when PushConfig.appIdSuffix is set; otherwise
        // appId keeps its field initializer value.
        if (PushConfig.appIdSuffix != null) {
            appId += StringDecoder.decodeString("").intern() + PushConfig.appIdSuffix;
        }
        sdkVersion = StringDecoder.decodeString("").intern();
        appKey = PushConfig.appKey;
        appSecret = PushConfig.appSecret;
        channel = PushConfig.channel;
        clientId = PushConfig.cid;
        extraInfo = StringDecoder.decodeString("").intern();
        // osVersion is a fixed prefix followed by the Android release string from
        // Build.VERSION.RELEASE.
        osVersion = new StringBuilder(StringDecoder.decodeString("").intern()).append(Build.VERSION.RELEASE).toString();
        model = StringDecoder.decodeString("").intern();
        packageName = PushConfig.packageName;
        // Taken once at construction. toJsonString serializes this value, so the JSON shows when
        // the object was built, not when it was written.
        timestamp = System.currentTimeMillis();
        imsi = PushConfig.imsi;
        pushToken = PushConfig.pushToken;
        token = PushConfig.token;
        deviceId = PushConfig.deviceId;
        brand = Build.BRAND;
        imei = DeviceInfo.getDeviceId();
        mac = DeviceInfo.getMacAddress();
        systemVersion = DeviceInfo.getRomName();
        androidId = DeviceInfo.getAndroidId();
        oaid = DeviceInfo.getOaid();
        cpuInfo = DeviceInfo.getCpuAbi();
        // Keeps the first five characters of the IMSI, so an IMSI beginning 12345 gives 12345. A
        // null IMSI or one shorter than five characters gives null.
        operator = imsi != null && imsi.length() >= 5 ? imsi.substring(0, 5) : null;
        NetworkInfo network = null;
        // Both the context and the ConnectivityManager are checked. With no context, no manager or
        // no active network, networkType ends up null rather than throwing.
        if (PushConfig.context != null) {
            ConnectivityManager cm = (ConnectivityManager) PushConfig.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            network = cm == null ? null : cm.getActiveNetworkInfo();
        }
        networkType = network == null ? null : network.getTypeName();
    }

    private static String toJsonString(ClientInfo clientInfo) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        String str = clientInfo.clientId;
        // Each string field follows the same pattern: a null value is replaced by an empty string
        // before put, so every one of these keys is present in the output.
        if (str == null) {
            str = "";
        }
        jSONObject.put(StringDecoder.decodeString("").intern(), str);
        String str2 = clientInfo.appKey;
        if (str2 == null) {
            str2 = "";
        }
        jSONObject.put(StringDecoder.decodeString("").intern(), str2);
        String str3 = clientInfo.appSecret;
        if (str3 == null) {
            str3 = "";
        }
        jSONObject.put(StringDecoder.decodeString("").intern(), str3);
        String str4 = clientInfo.channel;
        if (str4 == null) {
            str4 = "";
        }
        jSONObject.put(StringDecoder.decodeString("").intern(), str4);
        String str5 = clientInfo.sdkVersion;
        if (str5 == null) {
            str5 = "";
        }
        jSONObject.put(StringDecoder.decodeString("").intern(), str5);
        String str6 = clientInfo.appId;
        if (str6 == null) {
            str6 = "";
        }
        jSONObject.put(StringDecoder.decodeString("").intern(), str6);
        jSONObject.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        String str7 = clientInfo.model;
        if (str7 == null) {
            str7 = "";
        }
        jSONObject.put(StringDecoder.decodeString("").intern(), str7);
        StringBuilder sb = new StringBuilder(StringDecoder.decodeString("").intern());
        String str8 = clientInfo.packageName;
        if (str8 == null) {
            str8 = "";
        }
        jSONObject.put(StringDecoder.decodeString("").intern(), sb.append(str8).toString());
        String str9 = clientInfo.imsi;
        if (str9 == null) {
            str9 = "";
        }
        jSONObject.put(StringDecoder.decodeString("").intern(), str9);
        String str10 = clientInfo.pushToken;
        if (str10 == null) {
            str10 = "";
        }
        jSONObject.put(StringDecoder.decodeString("").intern(), str10);
        String str11 = clientInfo.osVersion;
        if (str11 == null) {
            str11 = "";
        }
        jSONObject.put(StringDecoder.decodeString("").intern(), str11);
        String str12 = clientInfo.deviceId;
        if (str12 == null) {
            str12 = "";
        }
        jSONObject.put(StringDecoder.decodeString("").intern(), str12);
        // The serial number and ROM name are put without a null guard. org.json's put removes the
        // key when the value is null, so these keys can be missing from the output.
        String serialNumber = DeviceInfo.getSerialNumber();
        jSONObject.put(StringDecoder.decodeString("").intern(), serialNumber);
        String deviceIdentifier = DeviceInfo.getRomName();
        jSONObject.put(StringDecoder.decodeString("").intern(), deviceIdentifier);
        // TextUtils.isEmpty covers both null and empty, so either one yields an empty token.
        String str13 = TextUtils.isEmpty(clientInfo.token) ? "" : clientInfo.token;
        jSONObject.put(StringDecoder.decodeString("").intern(), str13);
        String str14 = PushConfig.clientExtra == null ? "" : PushConfig.clientExtra;
        jSONObject.put(StringDecoder.decodeString("").intern(), str14);
        // getServiceClass returns a class, and its fully qualified name is what gets compared and
        // reported.
        String name = PushContext.ServiceManager.getInstance().getServiceClass(PushConfig.context).getName();
        // only report the service when it is not the default one
        if (!MessageIds.DEFAULT_SERVICE_NAME.equals(name)) {
            jSONObject.put(StringDecoder.decodeString("").intern(), name);
        }
        PushContext.ServiceManager.getInstance();
        String cid = PushContext.queryServiceName(PushConfig.context);
        jSONObject.put(StringDecoder.decodeString("").intern(), cid);
        boolean connected = NetworkUtils.isAppNotificationAllowed(PushConfig.context);
        // The boolean is stored as 1 or 0 rather than as a JSON boolean.
        jSONObject.put(StringDecoder.decodeString("").intern(), connected ? 1 : 0);
        // replaceAll treats its first argument as a regular expression, so every match in the hash
        // string is stripped.
        String hashed = Hashing.hash(PushConfig.hashSource, "").replaceAll(StringDecoder.decodeString("").intern(), "");
        jSONObject.put(StringDecoder.decodeString("").intern(), hashed);
        JSONObject jSONObject3 = new JSONObject();
        jSONObject3.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        String valueOf = String.valueOf(clientInfo.timestamp);
        jSONObject3.put(StringDecoder.decodeString("").intern(), valueOf);
        // The device object is nested as a value of the outer object, so readers find the device
        // fields one level below the timestamp.
        jSONObject3.put("", jSONObject);
        return jSONObject3.toString();
    }

}
