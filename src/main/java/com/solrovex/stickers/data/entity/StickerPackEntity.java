/*
 * A sticker pack read from JSON and written back to it: name, priority, deleted flag, thumbnail,
 * price, type, description and the list of sticker file names. Packs sort by descending priority
 * and compare equal by name. getThumbnailUrl resolves the thumbnail the same way a sticker image
 * is resolved: bundled asset, then local file, then static server URL. The downloaded flag lives
 * only in memory and is not part of the JSON.
 */
package com.solrovex.stickers.data.entity;

import android.net.Uri;

import com.solrovex.stickers.data.cache.MasterCache;
import com.solrovex.stickers.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerPackEntity implements Comparable<StickerPackEntity> {
    /**
     * Starts true and is never read from or written to JSON, so a pack rebuilt from JSON counts as
     * downloaded until setDownloaded(false) is called.
     */
    private boolean isDownloaded = true;
    private String name;
    private int priority;
    /**
     * Kept as an int flag where only 1 means deleted; a missing "deleted" key reads as 0 through
     * optInt.
     */
    private int deleted;
    private String type;

    public String getType() {
        return type;
    }

    public double getPrice() {
        return price;
    }

    private double price;

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    private String thumbnail;
    /**
     * Sticker file names in JSON order. The constructor creates the list, so it is non-null
     * afterwards, though it may be empty.
     */
    private List<String> stickers;
    private String description;


    public void setDeleted(){
        this.deleted = 1;
    }
    public boolean isDeleted() {
        return deleted == 1;
    }

    public String getDescription() {
        return description;
    }

    /**
     * "name", "priority", "thumbnail", "price" and "type" are required and throw JSONException
     * when absent; "deleted", "description" and "stickers" are optional.
     */
    public StickerPackEntity(JSONObject json) throws JSONException {
        stickers = new ArrayList<>();
        this.name = json.getString("name");
        this.priority = json.getInt("priority");
        this.deleted = json.optInt("deleted");
        this.thumbnail = json.getString("thumbnail");
        this.price = json.getDouble("price");
        this.type = json.getString("type");
        this.description = json.optString("description");
        if (json.has("stickers")) {
            JSONArray jsonStickers = json.getJSONArray("stickers");
            setStickers(jsonStickers);
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name",getName());
        json.put("priority",this.priority);
        json.put("deleted",this.deleted);
        json.put("thumbnail",this.thumbnail);
        json.put("price",this.price);
        json.put("type",this.type);
        json.put("description",this.description);
        // The whole list is written even when empty, so the output always has a "stickers" key
        // that the constructor can read back.
        json.put("stickers",new JSONArray(this.stickers));
        return json;
    }

    /**
     * Appends rather than replaces, so calling it a second time adds the new names after the
     * existing ones, duplicates included.
     */
    public void setStickers(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            this.stickers.add(jsonArray.getString(i));
        }
    }

    public String getName() {return name;}

    /**
     * Returns null for a pack with no stickers.
     */
    public String getFirstSticker() {
        if (stickers.size() > 0) {
            return stickers.get(0);
        }
        return null;
    }

    public List<String> getStickers() {
        return stickers;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override public String toString() {
        return "Sticker: " + name
                + (" tags: " + stickers.toString());
    }

    @Override public int compareTo(StickerPackEntity another) {
        // Subtracts this priority from the other one, so a pack with priority 5 sorts before one
        // with 2, because 2 - 5 = -3.
        return another.priority - this.priority;
    }

    @Override public boolean equals(Object o) {
        // Only names are compared; priority, price and stickers are ignored.
        return ((StickerPackEntity) o).getName().equals(name);
    }

    /**
     * Uses the same lookup order as StickerEntity.getImageUrl, with the pack name as the directory
     * and the thumbnail as the file name.
     */
    public String getThumbnailUrl() {
        String url;
        if (MasterCache.getInstance().isInAssets(name)){
            url = "asset:///stickers" + File.separator
                    + name + File.separator + thumbnail;
        } else{
            File file=Utils.getLocalFile(name,thumbnail,MasterCache.getInstance().getContext());
            if (file.exists()){
                url=Uri.fromFile(file).toString();
            } else{
                url=MasterCache.getInstance().getStaticServerAddress()
                        + "/stickers/" + Uri.encode(name) + "/" + Uri.encode(thumbnail);
            }
        }
        return url;
    }
}
