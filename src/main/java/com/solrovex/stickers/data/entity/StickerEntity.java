/*
 * A sticker named by its pack and file name, with an optional free-form tag, that works out where
 * its image can be loaded from. getImageUrl tries three sources in order: a bundled asset path
 * when MasterCache reports the pack is in assets, then an existing local file, then a URL on the
 * static server.
 */
package com.solrovex.stickers.data.entity;

import android.net.Uri;

import com.solrovex.stickers.data.cache.MasterCache;
import com.solrovex.stickers.utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerEntity {

    private String tag;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag(){
        return this.tag;
    }

    public StickerEntity( ) {
    }

    public StickerEntity(String packname, String fileName) {
        this.packName = packname;
        this.fileName = fileName;
    }

    public StickerEntity(JSONObject json) throws JSONException {
        // Both "pack_name" and "file_name" are required; getString throws JSONException if either
        // is missing.
        this(json.getString("pack_name"), json.getString("file_name"));
    }

    protected String packName;

    public String getFileName() {
        return fileName;
    }

    protected String fileName;

    public String getPackName() {
        return packName;
    }

    public String getImageUrl() {
        String url;
        if (MasterCache.getInstance().isInAssets(packName)) {
            url = "asset:///stickers" + File.separator
                    + packName + File.separator + fileName;
        }  else{
            File file = Utils.getLocalFile(packName, fileName,MasterCache.getInstance().getContext());
            if (file.exists()) {
                url = Uri.fromFile(file).toString();
            } else {
                // Both names are URI-encoded, so a pack named "My Pack" becomes "My%20Pack" in the
                // server path.
                url = MasterCache.getInstance().getStaticServerAddress()
                        + "/stickers/" + Uri.encode(packName) + "/" + Uri
                        .encode(fileName);
            }
        }
        return url;
    }
}
