package com.meizu.cloud.pushsdk.notification.resources;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushsdk.util.MzSystemUtils;

public class ResourceLookup {
    public static int getAppIconId(Context context){
        return ResourceFinder.getInstance(context).findIdentifier(context,StringDecoder._se_v1("").intern(),
                StringDecoder._se_v1("").intern());
    }

    public static int getNotifyIconId(Context context){
        ResourceFinder find = ResourceFinder.getInstance(context);
        return find.findIdentifier(context,StringDecoder._se_v1("").intern(),
                StringDecoder._se_v1("").intern());
    }

    public static int getFlymeIconId(Context context){
        ResourceFinder find = ResourceFinder.getInstance(context);
        int flymeVersion = MzSystemUtils.getFlymeVersion();
        String dir = StringDecoder._se_v1("").intern();
        String iconName;
        if (flymeVersion > 0 && flymeVersion <= 6) {
            iconName = StringDecoder._se_v1("").intern();

        } else if (flymeVersion == 7) {
            iconName = StringDecoder._se_v1("").intern();
        } else if (flymeVersion == 8) {
            iconName = StringDecoder._se_v1("").intern();
        } else {
            // Compare the screen density by at most its first three characters
            String densityString = String.valueOf(context.getResources().getDisplayMetrics().density);
            if(densityString.length() > 3) {
                densityString = densityString.substring(0, 3);
            }
            if(StringDecoder._se_v1("").intern().equals(densityString)
                    || StringDecoder._se_v1("").intern().equals(densityString)
                    || StringDecoder._se_v1("").intern().equals(densityString)
                    || StringDecoder._se_v1("").intern().equals(densityString)
                    ) {
                iconName = StringDecoder._se_v1("").intern();

            } else if (StringDecoder._se_v1("").intern().equals(densityString)) {
                iconName = StringDecoder._se_v1("").intern();
            } else {
                iconName = StringDecoder._se_v1("").intern();

            }
        }
        int iconId = find.findIdentifier(context, iconName, dir);
        return iconId;
    }

    public static int getDrawableId(Context context){
        return ResourceFinder.getInstance(context).findIdentifier(context,StringDecoder._se_v1("").intern(),
                StringDecoder._se_v1("").intern());
    }

    public static int getLayoutId(Context context){
        return ResourceFinder.getInstance(context).findIdentifier(context,StringDecoder._se_v1("").intern(),
                StringDecoder._se_v1("").intern());
    }

    public static int getStringId(Context context){
        return ResourceFinder.getInstance(context).findIdentifier(context,StringDecoder._se_v1("").intern(),
                StringDecoder._se_v1("").intern());
    }

    public static int getColorId(Context context){
        return ResourceFinder.getInstance(context).findIdentifier(context,StringDecoder._se_v1("").intern(),
                StringDecoder._se_v1("").intern());
    }

    public static int getStyleId(Context context){
        return ResourceFinder.getInstance(context).findIdentifier(context,StringDecoder._se_v1("").intern(),
                StringDecoder._se_v1("").intern());
    }

    public static int getDimenId(Context context){
        return ResourceFinder.getInstance(context).findIdentifier(context,StringDecoder._se_v1("").intern(),
                StringDecoder._se_v1("").intern());
    }

    public static int getIdId(Context context){
        return ResourceFinder.getInstance(context).findIdentifier(context,StringDecoder._se_v1("").intern(),
                StringDecoder._se_v1("").intern());
    }

    public static int getAnimId(Context context){
        return ResourceFinder.getInstance(context).findIdentifier(context,StringDecoder._se_v1("").intern(),
                StringDecoder._se_v1("").intern());
    }

    public static int getRawId(Context context){
        return ResourceFinder.getInstance(context).findIdentifier(context,StringDecoder._se_v1("").intern(),
                StringDecoder._se_v1("").intern());
    }

    public static int getMenuId(Context context){
        return ResourceFinder.getInstance(context).findIdentifier(context,StringDecoder._se_v1("").intern(),
                StringDecoder._se_v1("").intern());
    }

}
