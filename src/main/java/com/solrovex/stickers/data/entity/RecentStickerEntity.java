/*
 * A sticker reference stamped with a time, so recent entries can be ordered newest first and saved
 * as JSON under "pack_name", "file_name" and "time". Equality and hashCode use only the pack and
 * file names, so the time never affects identity, while compareTo looks at the time alone.
 */
package com.solrovex.stickers.data.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentStickerEntity extends StickerEntity
        implements Comparable<RecentStickerEntity> {
    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis at creation or restored
     * from JSON.
     */
    protected long time;

    public RecentStickerEntity(String packName, String fileName) {
        super(packName, fileName);
        this.time = System.currentTimeMillis();
    }

    public RecentStickerEntity(JSONObject json) throws JSONException {
        super(json);
        this.time = json.getLong("time");
    }

    /**
     * Leaves the names null and time at 0; the subclass fills in its own fields.
     */
    public RecentStickerEntity() {
        super();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("pack_name",this.packName);
        json.put("file_name",this.fileName);
        json.put("time",this.time);
        return json;
    }

    public long getTime() {
        return this.time;
    }

    /**
     * Hashes the pack and file names, which equals compares.
     */
    @Override public int hashCode() {
        return (packName + "/" + fileName).hashCode();
    }

    @Override public boolean equals(Object o) {
        RecentStickerEntity another = ((RecentStickerEntity) o);
        return packName.equals(another.packName) && fileName
                .equals(another.fileName);
    }

    // Newest first
    @Override public int compareTo(RecentStickerEntity another) {
        // The arguments are swapped, so an entry with time 2000 sorts before one with time 1000.
        return Long.compare(another.time, this.time);
    }
}
