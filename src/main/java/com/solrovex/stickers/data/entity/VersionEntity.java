/*
 * Holds the two version numbers read from JSON, "android_version" and "data_version". fromJSON
 * throws JSONException if either key is missing or is not an int.
 */
package com.solrovex.stickers.data.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionEntity {
    private int androidVersion;
    private int dataVersion;

    public static VersionEntity fromJSON(JSONObject json) throws JSONException {
        VersionEntity versionEntity = new VersionEntity();
        versionEntity.androidVersion = json.getInt("android_version");
        versionEntity.dataVersion = json.getInt("data_version");
        return versionEntity;
    }

    public int getAndroidVersion() {
        return androidVersion;
    }

    public int getDataVersion() {
        return dataVersion;
    }


}
