/*
 * Wraps one Bundle together with the packages a command comes from and goes to. Every put and get
 * goes straight to that Bundle, so the object and anyone holding getData() see the same contents.
 */
package com.vivo.push;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

/** The fields of one command over the Bundle that is sent, with the package it comes from and the one it goes to. */
public final class CommandMessage {
    private final String packageName;
    private final String targetPackage;
    private final Bundle data;

    public CommandMessage(String packageName, String targetPackage, Bundle data) {
        this.packageName = packageName;
        this.targetPackage = targetPackage;
        // A null Bundle is replaced with an empty one, so the put and get methods never work on
        // null.
        this.data = data == null ? new Bundle() : data;
    }

    public Bundle getData() {
        // Returns the live Bundle field itself, so changes made through it show up in this
        // object's getters.
        return data;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTargetPackage() {
        return targetPackage;
    }

    public void putString(String key, String value) {
        data.putString(key, value);
    }

    public void putLong(String key, long value) {
        data.putLong(key, value);
    }

    public void putInt(String key, int value) {
        data.putInt(key, value);
    }

    public void putBoolean(String key, boolean value) {
        data.putBoolean(key, value);
    }

    public void putStringArrayList(String key, ArrayList<String> value) {
        data.putStringArrayList(key, value);
    }

    public void putSerializable(String key, Serializable value) {
        data.putSerializable(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        data.putByteArray(key, value);
    }

    public String getString(String key) {
        return data.getString(key);
    }

    /**
     * Bundle getters return their default, or null or false for those without one, when the key is
     * missing.
     */
    public long getLong(String key, long defaultValue) {
        return data.getLong(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return data.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return data.getBoolean(key);
    }

    public ArrayList<String> getStringArrayList(String key) {
        return data.getStringArrayList(key);
    }

    public Serializable getSerializable(String key) {
        return data.getSerializable(key);
    }

    public byte[] getByteArray(String key) {
        return data.getByteArray(key);
    }
}
