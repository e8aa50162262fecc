/*
 * Maps fixed resource names to identifiers for the notification code by passing every lookup to
 * the shared ResourceFinder, so the first Context used anywhere decides that finder's stored
 * AssetManager. Each getter passes a constant name and type and returns whatever findIdentifier
 * returns, which is 0 when the app lacks that resource. getFlymeIconId alone chooses its name at
 * run time, first from the Flyme version and then, for any other version, from screen density.
 */
package com.meizu.cloud.pushsdk.notification.resources;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushsdk.util.MzSystemUtils;

public class ResourceLookup {
    public static int getAppIconId(Context context){
        // Arguments go name first and type second, matching the parameter order of findIdentifier.
        return ResourceFinder.getInstance(context).findIdentifier(context,StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
    }

    public static int getNotifyIconId(Context context){
        ResourceFinder find = ResourceFinder.getInstance(context);
        return find.findIdentifier(context,StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
    }

    public static int getFlymeIconId(Context context){
        ResourceFinder find = ResourceFinder.getInstance(context);
        // Versions 1 to 6 share one icon name, and 7 and 8 each get their own; zero, negative
        // values and anything above 8 take the density branch.
        int flymeVersion = MzSystemUtils.getFlymeVersion();
        String dir = StringDecoder.decodeString("").intern();
        String iconName;
        if (flymeVersion > 0 && flymeVersion <= 6) {
            iconName = StringDecoder.decodeString("").intern();

        } else if (flymeVersion == 7) {
            iconName = StringDecoder.decodeString("").intern();
        } else if (flymeVersion == 8) {
            iconName = StringDecoder.decodeString("").intern();
        } else {
            // Compare the screen density by at most its first three characters
            String densityString = String.valueOf(context.getResources().getDisplayMetrics().density);
            // Trimming keeps the comparison to one decimal place: a density of 2.625 prints as
            // "2.625" and becomes "2.6", while 3.0 prints as "3.0" and is left as it is.
            if(densityString.length() > 3) {
                densityString = densityString.substring(0, 3);
            }
            // Any one of these four density strings selects the same icon name.
            if(StringDecoder.decodeString("").intern().equals(densityString)
                    || StringDecoder.decodeString("").intern().equals(densityString)
                    || StringDecoder.decodeString("").intern().equals(densityString)
                    || StringDecoder.decodeString("").intern().equals(densityString)
                    ) {
                iconName = StringDecoder.decodeString("").intern();

            } else if (StringDecoder.decodeString("").intern().equals(densityString)) {
                iconName = StringDecoder.decodeString("").intern();
            } else {
                iconName = StringDecoder.decodeString("").intern();

            }
        }
        // The resource type passed here is the same constant dir for every version and density, so
        // only the name varies between branches.
        int iconId = find.findIdentifier(context, iconName, dir);
        return iconId;
    }

    /**
     * The remaining getters repeat one pattern: fetch the shared finder and resolve a single
     * constant name and type, with nothing cached between calls.
     */
    public static int getDrawableId(Context context){
        return ResourceFinder.getInstance(context).findIdentifier(context,StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
    }

    public static int getLayoutId(Context context){
        return ResourceFinder.getInstance(context).findIdentifier(context,StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
    }

    public static int getStringId(Context context){
        return ResourceFinder.getInstance(context).findIdentifier(context,StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
    }

    public static int getColorId(Context context){
        return ResourceFinder.getInstance(context).findIdentifier(context,StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
    }

    public static int getStyleId(Context context){
        return ResourceFinder.getInstance(context).findIdentifier(context,StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
    }

    public static int getDimenId(Context context){
        return ResourceFinder.getInstance(context).findIdentifier(context,StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
    }

    public static int getIdId(Context context){
        return ResourceFinder.getInstance(context).findIdentifier(context,StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
    }

    public static int getAnimId(Context context){
        return ResourceFinder.getInstance(context).findIdentifier(context,StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
    }

    public static int getRawId(Context context){
        return ResourceFinder.getInstance(context).findIdentifier(context,StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
    }

    /**
     * Like the others, this returns 0 rather than throwing when the named resource is absent.
     */
    public static int getMenuId(Context context){
        return ResourceFinder.getInstance(context).findIdentifier(context,StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
    }

}
