package com.huawei.hms.availableupdate;

import android.content.Context;
import android.content.SharedPreferences;

import apkmanager.stringen.v1.StringDecoder;

public class UpdateRecord {
    public String packageName;
    public int versionCode;
    public String checksum;
    public int savedVersion;

    public int getSavedVersion() {
        return this.savedVersion;
    }

    public void saveVersion(Context context, int version, String appId) {
        this.savedVersion = version;
        save(context, appId);
    }

    public void load(Context context, String appId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(StringDecoder.decodeString("").intern() + appId, 0);
        this.packageName = sharedPreferences.getString(StringDecoder.decodeString("").intern(), "");
        this.versionCode = sharedPreferences.getInt(StringDecoder.decodeString("").intern(), 0);
        this.checksum = sharedPreferences.getString(StringDecoder.decodeString("").intern(), "");
        this.savedVersion = sharedPreferences.getInt(StringDecoder.decodeString("").intern(), 0);
    }

    public void setValues(String packageName2, int versionCode2, String checksum2) {
        this.packageName = packageName2;
        this.versionCode = versionCode2;
        this.checksum = checksum2;
        this.savedVersion = 0;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public final void save(Context context, String appId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(StringDecoder.decodeString("").intern() + appId, 0).edit();
        editor.putString(StringDecoder.decodeString("").intern(), this.packageName);
        editor.putInt(StringDecoder.decodeString("").intern(), this.versionCode);
        editor.putString(StringDecoder.decodeString("").intern(), this.checksum);
        editor.putInt(StringDecoder.decodeString("").intern(), this.savedVersion);
        editor.commit();
    }

    public boolean matches(String packageName2, int versionCode2, String checksum2) {
        return packageName2 != null && checksum2 != null && this.packageName != null && this.packageName.equals(packageName2) && this.versionCode == versionCode2 && this.checksum != null && this.checksum.equals(checksum2) && this.savedVersion <= this.versionCode;
    }
}
