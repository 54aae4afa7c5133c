/*
 * A recent-sticker entry identified by one URL instead of a pack and file name, stamped with a
 * creation time and saved to JSON under "url" and "time". getImageUrl checks for a local file
 * resolved from the URL and falls back to the URL itself.
 */
package com.solrovex.stickers.data.entity;

import android.net.Uri;

import com.solrovex.stickers.data.cache.MasterCache;
import com.solrovex.stickers.utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomStickerEntity extends RecentStickerEntity {
    private String url;

    public CustomStickerEntity(String url) {
        this.url = url;
        time = System.currentTimeMillis();
    }

    public CustomStickerEntity(JSONObject json) throws JSONException {
        // The no-argument parent constructor leaves pack and file names null, and this class does
        // not set them.
        super();
        // getLong and getString throw JSONException when "time" or "url" is missing.
        this.time = json.getLong("time");
        this.url = json.getString("url");
    }

    @Override
    public String getImageUrl() {
        File file= Utils.getLocalFile( Uri.parse(url), MasterCache.getInstance().getContext());
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        return url;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("url", this.url);
        json.put("time", this.time);
        return json;
    }

    @Override
    public boolean equals(Object o) {
        // Only the URL counts, so two entries for the same URL with different times are equal.
        return o instanceof CustomStickerEntity && url.equals(((CustomStickerEntity)o).url);
    }
}
