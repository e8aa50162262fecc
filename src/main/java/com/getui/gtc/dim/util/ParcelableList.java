/*
 * Wraps a list of Parcelables so that the whole list can be written as a single Parcelable. The
 * parcel carries the element class name first and then the typed list. When reading, that class is
 * loaded by name, its static Creator is fetched by reflection and each item is rebuilt with it.
 * Only the first element's class is recorded, so every item is read back with that class's
 * Creator. Failures in either constructor are logged and leave the affected fields null.
 */
package com.getui.gtc.dim.util;

import android.os.Parcel;
import android.os.Parcelable;

import apkmanager.stringen.v1.StringDecoder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

final class ParcelableList implements Parcelable {
    /**
     * readParcelable in DeviceUtils.deserializeParcel finds this field to rebuild a ParcelableList
     * from the parcel.
     */
    public static final Creator<ParcelableList> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return new ParcelableList(parcel);
        }

        public final Object[] newArray(int i) {
            return new ParcelableList[i];
        }
    };
    private String className;
    List<Parcelable> items;

    public final int describeContents() {
        return 0;
    }

    /**
     * With an empty list, get(0) throws and is logged. items is still set, but className stays
     * null.
     */
    public ParcelableList(List<Parcelable> list) {
        try {
            this.items = list;
            this.className = list.get(0).getClass().getName();
        } catch (Throwable th) {
            GtcLog.warn(th);
        }
    }

    protected ParcelableList(Parcel parcel) {
        try {
            this.className = parcel.readString();
            // Reads a static field with a fixed name from the element class through reflection.
            // setAccessible lets a non-public field be read, and get(null) works because the field
            // is static.
            Field declaredField = Class.forName(this.className).getDeclaredField(StringDecoder.decodeString("").intern());
            declaredField.setAccessible(true);
            this.items = new ArrayList<>();
            parcel.readTypedList(this.items, (Creator) declaredField.get(null));
        } catch (Throwable th) {
            GtcLog.warn(th);
        }
    }

    /**
     * The write order, the class name and then the list, must match what the Parcel constructor
     * reads.
     */
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.className);
        parcel.writeTypedList(this.items);
    }
}
