package com.u8.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.sdk.AssetReader;

/**
 * Stand-in for the U8 framework (not served): reads the manifest's meta-data and the assets.
 */
public class SDKTools {

    static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The meta-data value as text, or null when it is missing.
     */
    public static String getMetaData(Context context, String key) {
        Bundle metaData = getMetaData(context);
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? null : value.toString();
    }

    public static String getAssetJsonConfig(Context context, String name) {
        return AssetReader.read(context, name);
    }
}
