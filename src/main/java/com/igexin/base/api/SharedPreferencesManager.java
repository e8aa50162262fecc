/*
 * get only wraps a file name; the Context is found through InvokeUtil.findAppContext on every read
 * and write. An instance can therefore be made before any Context exists. When none is found,
 * reads return the default and writes are dropped. The runtime type of def or value chooses the
 * typed getter or setter.
 */
package com.igexin.base.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.igexin.base.util.InvokeUtil;

/** A named SharedPreferences file of the app, found without a context being handed in. */
public final class SharedPreferencesManager {

    private final String name;

    private SharedPreferencesManager(String name) {
        this.name = name;
    }

    public static SharedPreferencesManager get(String prefsName) {
        return new SharedPreferencesManager(prefsName);
    }

    private SharedPreferences prefs() {
        Context ctx = InvokeUtil.findAppContext();
        return ctx == null ? null : ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The stored value in the type of def (String, Integer, Long, Boolean, Float); def when absent. */
    public Object getParam(String key, Object def) {
        SharedPreferences p = prefs();
        // An absent key returns def itself, of whatever type.
        if (p == null || !p.contains(key)) {
            return def;
        }
        // A key must be read with a default of the type it was saved with; SharedPreferences
        // throws ClassCastException when a value saved as a Long is read through getInt.
        if (def instanceof Integer) {
            return p.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            return p.getLong(key, (Long) def);
        } else if (def instanceof Boolean) {
            return p.getBoolean(key, (Boolean) def);
        } else if (def instanceof Float) {
            return p.getFloat(key, (Float) def);
        }
        // A null def, a String def, or any other type such as Double reads the value as a String.
        return p.getString(key, def == null ? null : def.toString());
    }

    public void saveParam(String key, Object value) {
        SharedPreferences p = prefs();
        if (p == null) {
            return;
        }
        SharedPreferences.Editor e = p.edit();
        if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else {
            // Other types are stored as their toString, for example a Double 1.5 as "1.5". A null
            // value is stored with putString null, which SharedPreferences treats as removing the
            // key.
            e.putString(key, value == null ? null : value.toString());
        }
        e.apply();
    }
}
