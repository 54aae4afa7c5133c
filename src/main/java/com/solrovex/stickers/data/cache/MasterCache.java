/*
 * Keeps the app's sticker data in memory and mirrors it to a JSON file in app storage. That data
 * covers all known packs keyed by name, the non-deleted subset shown to the user, recent and
 * custom stickers, packs offered as new, and server settings. On first run the file is copied from
 * assets, then parsed once when initialize builds the singleton. Server calls go out through
 * HttpRequestHelper, and their replies come back as ON_HTTP_REQUEST_COMPLETED events that
 * parseHttpRespond dispatches by API. Most changes update memory first, then rewrite the file,
 * then broadcast a StickerEvent so screens reload.
 */
package com.solrovex.stickers.data.cache;

import android.content.Context;

import com.solrovex.stickers.common.Command;
import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.common.EventListener;
import com.solrovex.stickers.common.StickerEvent;
import com.solrovex.stickers.data.entity.CustomStickerEntity;
import com.solrovex.stickers.data.entity.RecentStickerEntity;
import com.solrovex.stickers.data.entity.StickerPackEntity;
import com.solrovex.stickers.data.entity.VersionEntity;
import com.solrovex.stickers.util.HttpRequestHelper;
import com.solrovex.stickers.util.Preferences;
import com.solrovex.stickers.utils.AnalyticUtils;
import com.solrovex.stickers.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.solrovex.stickers.utils.Constants.DATA_FILE_NAME;
import static com.solrovex.stickers.utils.Constants.HTTP_METHOD_GET;
import static com.solrovex.stickers.utils.Constants.MAX_RECENT_STICKERS_COUNT;
import static com.solrovex.stickers.utils.Constants.PREF_LAST_CHECK_TIME;
import static com.solrovex.stickers.utils.Constants.PREF_NEW_PACK_COUNT;
import static com.solrovex.stickers.utils.Constants.SERVER_API_CONFIGS;
import static com.solrovex.stickers.utils.Constants.SERVER_API_DOWNLOAD_STICKER;
import static com.solrovex.stickers.utils.Constants.SERVER_API_GET_STICKER_FOR_PACK;
import static com.solrovex.stickers.utils.Constants.SERVER_API_MASTER_DATA;
import static com.solrovex.stickers.utils.Constants.SERVER_API_NEW_PACK_GET;
import static com.solrovex.stickers.utils.Constants.SERVER_API_PACK_DELETED;

/**
 * Singleton and event listener. inUseStickerPacks is replaced with a new list on every rebuild, so
 * a list obtained earlier from getStickerPacks stops reflecting later changes.
 */
public class MasterCache implements EventListener {
    /**
     * Null until initialize runs; afterwards it holds whichever cache was built last.
     */
    private static MasterCache instance;

    private Context context;

    private int version;
    private String fcmToken;
    /**
     * Default host, also restored by loadUserData when the saved file has no server_address.
     */
    private String staticServerAddress = "http://cache.example";

    /*
    chua toan bo sticker, dung de query pack, sticker de hien thi
     */
    private Hashtable<String, StickerPackEntity> stickerPacks = new Hashtable<>();

    /*
    chua phan subset cua stickerpacks o tren, tuc la loai bo phan bi xoa (isDeleted = true) di
     */
    private List<StickerPackEntity> inUseStickerPacks = new ArrayList<>();

    /*
    chua recent stickers cua user, dung de hien thi cac sticker da dung gan day
     */
    private List<RecentStickerEntity> recentStickers = new ArrayList<>();

    /*
    chua danh sach sticker do user tu nhap
     */
    private List<CustomStickerEntity> customStickers = new ArrayList<>();

    /**
     * Sent as last_delete_time with the deleted-packs query and replaced by the value each reply
     * returns. It stays null until a file load or a deleted-packs reply sets it, and optString
     * gives an empty string rather than null for a missing key.
     */
    private String lastDeleteTime;
    private String fcmId;

    /**
     * Folder names under assets/stickers; it stays the empty initial list if listing the assets
     * fails.
     */
    private List<String> packsInAssets = new ArrayList<>();
    /**
     * Packs offered for download, kept unique by equals; entries are marked not downloaded when
     * parsed.
     */
    private List<StickerPackEntity> newPacks = new ArrayList<>();

    public boolean isInAssets(String packName) {
        return packsInAssets.contains(packName);
    }

    /**
     * Ignores a null, empty or unchanged token, so the file write and install event only happen
     * when the token actually changes. The id is stored only together with a new token.
     */
    public void updateFCMToken(String id, String token) {
        if (token == null || token.isEmpty() || token.equals(fcmToken)) {
            return;
        }

        fcmId = id;
        fcmToken = token;
        saveMasterData();
        AnalyticUtils.sendAppInstallEvent(fcmId, fcmToken);
    }

    public String getFcmId() {
        return fcmId;
    }

    /**
     * The reply is handled under SERVER_API_CONFIGS in parseHttpRespond, which chains on to either
     * master data or the deleted-pack check.
     */
    public void requestVersionData() {
        HttpRequestHelper.doRequest(SERVER_API_CONFIGS, null, HTTP_METHOD_GET);
    }

    /**
     * An equal entry is removed before the new one is appended, so using a sticker again moves it
     * instead of duplicating it. The list is then re-sorted by the entity's natural order. The
     * in-memory list is not trimmed; only the saved copy is capped.
     */
    public void addRecentSticker(String packname, String fileName) {
        RecentStickerEntity recentStickerEntity = new RecentStickerEntity(packname, fileName);
        recentStickers.remove(recentStickerEntity);
        recentStickers.add(recentStickerEntity);
        Collections.sort(recentStickers);

        saveMasterData();
        EventBroadcaster.getInstance().broadcast(new StickerEvent(Command.ON_RECENT_STICKERS_DATA_UPDATED));
    }

    /**
     * Without a stored delete time the query goes out with no parameters at all.
     */
    private void checkDeletedPacks() {
        Hashtable<String, String> params = null;
        if (lastDeleteTime != null) {
            params = new Hashtable<>();
            params.put("last_delete_time", lastDeleteTime);
        }
        HttpRequestHelper.doRequest(SERVER_API_PACK_DELETED, params, HTTP_METHOD_GET);
    }

    public Context getContext() {
        return context;
    }

    public boolean hasRecentStickers() {
        return !recentStickers.isEmpty();
    }

    public List<RecentStickerEntity> getRecentStickers() {
        return recentStickers;
    }

    public List<CustomStickerEntity> getCustomStickers() {
        return customStickers;
    }

    /**
     * Order matters: assets are listed, the listener is registered, then the file is read. If
     * reading fails partway, fields already set before the failing key keep their new values and
     * the rest keep their initializers.
     */
    private MasterCache(Context context) {
        this.context = context;
        try {
            // Pack names bundled under assets/stickers, used by isInAssets.
            packsInAssets = Arrays.asList(context.getAssets().list("stickers"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Registered even when the data can't be read, so the server's replies fill the cache.
        EventBroadcaster.getInstance().register(this);
        try {
            loadUserData();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null until initialize has been called.
     */
    public static MasterCache getInstance() {
        return instance;
    }

    /**
     * Each call builds a fresh cache, which registers itself as a listener and reloads the file
     * from storage.
     */
    public static void initialize(Context context) {
        instance = new MasterCache(context);
    }

    public List<StickerPackEntity> getStickerPacks() {
        return inUseStickerPacks;
    }

    /**
     * Indexes the visible, non-deleted list, so positions match getStickerPacks; an out-of-range
     * index throws.
     */
    public StickerPackEntity getStickerPack(int index) {
        return getStickerPacks().get(index);
    }

    /**
     * The first run copies the bundled DATA_FILE_NAME asset into the storage directory, creating
     * the directory if needed; later runs read the stored copy. sticker_packs and data_version are
     * required, so a file missing either throws JSONException, while every other key is optional.
     */
    private void loadUserData() throws IOException, JSONException {
        File userData = new File(Utils.getStorageDirPath(context), DATA_FILE_NAME);

        if (!userData.exists()) {
            File storageDir = new File(Utils.getStorageDirPath(context));
            if (!storageDir.exists()) {
                storageDir.mkdir();
            }
            InputStream i = context.getAssets().open(DATA_FILE_NAME);
            OutputStream o = new FileOutputStream(userData);
            try {
                Utils.copyFile(i, o);
            } finally {
                i.close();
                o.close();
            }
        }

        String dataStr = Utils.readFile(userData);
        JSONObject json;
        json = new JSONObject(dataStr);
        // Merges into stickerPacks rather than replacing it, so deleted flags already held there
        // win over the file's entries.
        inUseStickerPacks = parseStickerPacks(json.getJSONArray("sticker_packs"));

        version = json.getInt("data_version");
        fcmToken = json.optString("fcm_token");
        fcmId = json.optString("fcm_id");

        // optString yields an empty string when the key is absent, which triggers the fallback
        // below.
        staticServerAddress = json.optString("server_address");
        if (staticServerAddress.isEmpty()) {
            staticServerAddress = "http://cache.example";
        }

        recentStickers = parseRecentStickers(json.optJSONArray("recent_stickers"));
        customStickers = parseCustomStickers(json.optJSONArray("custom_stickers"));
        newPacks = parseNewStickers(json.optJSONArray("new_stickers"));

        lastDeleteTime = json.optString("last_delete_time");

        // The saved order is not relied on; the list is sorted again after loading.
        Collections.sort(recentStickers);
    }

    /**
     * Only HTTP completion events are handled; other commands fall through the switch.
     */
    @Override
    public void onStickerEventFired(StickerEvent event) {
        switch (event.getCommand()) {
            case Command.ON_HTTP_REQUEST_COMPLETED:
                parseHttpRespond((HttpRequestHelper.Result) event.getData());
                break;
        }
    }

    /**
     * Rebuilds the whole file from memory on every call. It writes stickerPacks, including packs
     * flagged deleted, not the visible subset, so deletion flags survive restarts and keep
     * parseStickerPacks from restoring those packs. A JSONException is printed before the file is
     * written.
     */
    private void saveMasterData() {
        try {
            JSONObject json = new JSONObject();
            json.put("data_version", version);
            json.put("fcm_id", fcmId);
            json.put("fcm_token", fcmToken);
            json.put("server_address", staticServerAddress);

            JSONArray packs = new JSONArray();
            for (StickerPackEntity pack : stickerPacks.values()) {
                packs.put(pack.toJson());
            }
            json.put("sticker_packs", packs);

            JSONArray recentOnes = new JSONArray();
            int i = 0;
            for (RecentStickerEntity entity : recentStickers) {
                // At most MAX_RECENT_STICKERS_COUNT + 1 recent stickers are saved.
                if (i > MAX_RECENT_STICKERS_COUNT) {
                    break;
                }
                recentOnes.put(entity.toJson());
                i++;
            }
            json.put("recent_stickers", recentOnes);

            JSONArray customOnes = new JSONArray();
            for (CustomStickerEntity entity : customStickers) {
                customOnes.put(entity.toJson());
            }
            json.put("custom_stickers", customOnes);

            JSONArray newOnes = new JSONArray();
            for (StickerPackEntity entity : newPacks) {
                newOnes.put(entity.toJson());
            }
            json.put("new_stickers", newOnes);

            // Skipped while null, so the key only appears once a delete time is known.
            if (lastDeleteTime != null) {
                json.put("last_delete_time", lastDeleteTime);
            }

            File userData = new File(Utils.getStorageDirPath(context), DATA_FILE_NAME);
            Utils.saveTextToFile(userData, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null array gives an empty list, and duplicates by equals are dropped, keeping the first.
     * Example: entries A, B, A load as A, B.
     */
    private List<RecentStickerEntity> parseRecentStickers(JSONArray json) throws JSONException {
        List<RecentStickerEntity> recentStickers = new ArrayList<>();

        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                RecentStickerEntity recentStickerEntity = new RecentStickerEntity(json.getJSONObject(i));
                if (!recentStickers.contains(recentStickerEntity)) {
                    recentStickers.add(recentStickerEntity);
                }
            }
        }
        return recentStickers;
    }

    /**
     * Same rules as parseRecentStickers: null gives an empty list and later duplicates by equals
     * are dropped.
     */
    private List<CustomStickerEntity> parseCustomStickers(JSONArray json) throws JSONException{
        List<CustomStickerEntity> customStickers = new ArrayList<>();

        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                CustomStickerEntity customStickerEntity = new CustomStickerEntity(json.getJSONObject(i));
                if (!customStickers.contains(customStickerEntity)) {
                    customStickers.add(customStickerEntity);
                }
            }
        }
        return customStickers;
    }

    /**
     * Each pack is marked not downloaded whatever the file stored, then deduplicated by equals.
     */
    private List<StickerPackEntity> parseNewStickers(JSONArray json) throws JSONException{
        List<StickerPackEntity> newPacks = new ArrayList<>();

        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                StickerPackEntity pack = new StickerPackEntity(json.getJSONObject(i));
                pack.setDownloaded(false);
                if (!newPacks.contains(pack)) {
                    newPacks.add(pack);
                }
            }
        }
        return newPacks;
    }

    /**
     * Rebuilds the visible list from every pack not flagged deleted, sorted by the pack's natural
     * order. Example: stored cats (deleted) and dogs give a one-item list holding dogs.
     */
    private List<StickerPackEntity> extractInUseStickers() {
        List<StickerPackEntity> inUsePacks = new ArrayList<>();
        for (StickerPackEntity pack : stickerPacks.values()) {
            if (!pack.isDeleted()) {
                inUsePacks.add(pack);
            }
        }
        Collections.sort(inUsePacks);

        return inUsePacks;
    }

    public String getStaticServerAddress() {
        return staticServerAddress;
    }

    public StickerPackEntity getNewpack(int position) {
        return newPacks.get(position);
    }

    /**
     * A pack with no stickers triggers a download request, and its SERVER_API_DOWNLOAD_STICKER
     * reply later reaches saveDownloadedPack. A pack that already has stickers is saved at once.
     */
    public void persistPack(StickerPackEntity newPack) {
        if (newPack.getStickers().isEmpty()) { // we need teo download stickers from server
            Hashtable<String, String> params = new Hashtable<>();
            params.put("pack_name", newPack.getName());
            HttpRequestHelper.doRequest(SERVER_API_DOWNLOAD_STICKER, params, HTTP_METHOD_GET);
        } else { // otherwise update master data
            saveDownloadedPack(newPack);
        }
    }

    /**
     * Marks the pack downloaded and stores it under its name, replacing any entry with that name.
     * It then refreshes the visible list and saves, and broadcasts both a reload and
     * ON_PACK_DOWNLOADED carrying the pack.
     */
    private void saveDownloadedPack(StickerPackEntity newPack) {
        newPack.setDownloaded(true);
        stickerPacks.put(newPack.getName(), newPack);
        saveDataAndNotifyUpdate();
        EventBroadcaster.getInstance().broadcast(new StickerEvent(Command.ON_PACK_DOWNLOADED, newPack));
        AnalyticUtils.sendDownloadPackEvent(newPack.getName());
    }

    /**
     * The pack stays in stickerPacks with its deleted flag. That drops it from the visible list,
     * and the saved flag stops later master-data merges from bringing it back.
     */
    public void removePack(StickerPackEntity pack) {
        pack.setDownloaded(false);
        pack.setDeleted();
        stickerPacks.put(pack.getName(), pack);
        saveDataAndNotifyUpdate();
        AnalyticUtils.sendDeletePackEvent(pack.getName());
    }

    /**
     * The visible list is refreshed before saving and broadcasting, so listeners reading
     * getStickerPacks see the new state.
     */
    private void saveDataAndNotifyUpdate() {
        inUseStickerPacks = extractInUseStickers();
        saveMasterData();
        EventBroadcaster.getInstance().broadcast(new StickerEvent(Command.ON_MASTER_DATA_RELOADED));
    }

    /**
     * Adds or replaces each server pack by name, except when the stored pack with that name is
     * flagged deleted, in which case the stored entry is kept. Example: if cats is stored as
     * deleted and the server sends cats again, the deleted one stays and cats remains hidden.
     * Packs absent from the array are left in place.
     */
    private List<StickerPackEntity> parseStickerPacks(JSONArray packs) throws JSONException {
        for (int i = 0; i < packs.length(); i++) {
            StickerPackEntity pack = new StickerPackEntity(packs.getJSONObject(i));
            StickerPackEntity oldPack = stickerPacks.get(pack.getName());
            if (oldPack == null || !oldPack.isDeleted()) {
                stickerPacks.put(pack.getName(), pack);
            }
        }

        return extractInUseStickers();
    }

    /**
     * Returns true only when the URL made a new entry. An equal entry already in the list leaves
     * everything unchanged and returns false.
     */
    public boolean downloadCustomSticker(String url) {
        boolean successfullyDownloaded = false;

        CustomStickerEntity stickerEntity = new CustomStickerEntity(url);
        if (!customStickers.contains(stickerEntity)) {
            customStickers.add(stickerEntity);
            Collections.sort(customStickers);
            saveMasterData();
            AnalyticUtils.sendCustomStickerEvent(url);
            EventBroadcaster.getInstance().broadcast(new StickerEvent(Command.ON_CUSTOM_STICKER_UPDATED));

            successfullyDownloaded = true;
        }
        return successfullyDownloaded;
    }

    public List<StickerPackEntity> getNewPacks() {
        return newPacks;
    }

    /**
     * Linear search of newPacks by name; returns the first match, or null when none matches.
     */
    public StickerPackEntity getEmptyStickerPack(String packName) {
        for (StickerPackEntity p : newPacks) {
            if (p.getName().equals(packName)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Returns null when the reply has no stickers or when no pack with that name is in newPacks.
     * Otherwise the newPacks entry itself receives the stickers, so that same object is what
     * saveDownloadedPack later stores in stickerPacks.
     */
    private StickerPackEntity saveDownloadedStickers(JSONObject json) throws JSONException {
        StickerPackEntity newPack = null;

        JSONArray stickers = json.getJSONArray("stickers");
        String packName = json.getString("pack_name");

        if (stickers.length() > 0) {
            newPack = getEmptyStickerPack(packName);
            if (newPack != null) {
                newPack.setStickers(stickers);
            }
        }

        return newPack;
    }

    /**
     * A reply without a data object throws JSONException, which is printed. Any state already
     * changed before the throw is kept.
     */
    private void parseHttpRespond(HttpRequestHelper.Result respond) {
        try {
            JSONObject json = ((JSONObject) respond.getData()).getJSONObject("data");
            String serverAddress;
            switch (respond.getApi()) {
                case SERVER_API_CONFIGS:
                    VersionEntity newVersion = VersionEntity.fromJSON(json);
                    // Both branches end in a deleted-pack check: a newer server version fetches
                    // master data first, and that reply calls checkDeletedPacks itself.
                    if (version < newVersion.getDataVersion()) {
                        // if new data has been publish, sync it to client
                        HttpRequestHelper.doRequest(SERVER_API_MASTER_DATA, null, HTTP_METHOD_GET);
                    } else {
                        // otherwise just check if some packs have been deleted
                        checkDeletedPacks();
                    }
                    serverAddress = json.optString("server_address");
                    // A reply without server_address keeps the stored address.
                    if (!serverAddress.isEmpty() && !serverAddress.equals(staticServerAddress)) {
                        staticServerAddress = serverAddress;
                        saveMasterData();
                        EventBroadcaster.getInstance().broadcast(new StickerEvent(Command.ON_MASTER_DATA_RELOADED));
                    }
                    break;

                case SERVER_API_MASTER_DATA:
                    // data_version is read only after the packs merge. A reply missing it
                    // therefore throws after stickerPacks has changed but before version or the
                    // file is updated.
                    JSONArray packs = json.getJSONArray("sticker_packs");
                    inUseStickerPacks = parseStickerPacks(packs);

                    version = json.getInt("data_version");
                    saveMasterData();
                    EventBroadcaster.getInstance().broadcast(new StickerEvent(Command.ON_MASTER_DATA_RELOADED));
                    checkDeletedPacks();
                    break;

                case SERVER_API_PACK_DELETED:
                    // The server-supplied time replaces the stored one before the names are
                    // processed, so the next query starts from it.
                    lastDeleteTime = json.optString("last_delete_time");
                    JSONArray deletedPackNames = json.getJSONArray("deleted_packs");
                    for (int i = 0; i < deletedPackNames.length(); i++) {
                        // Names not in stickerPacks are ignored, and matched packs are only
                        // flagged, not removed.
                        StickerPackEntity pack = stickerPacks.get(deletedPackNames.get(i));
                        if (pack != null) { // just to make sure we dont get in a NullPointerException
                            pack.setDeleted();
                        }
                    }
                    inUseStickerPacks = extractInUseStickers();
                    saveMasterData();
                    EventBroadcaster.getInstance().broadcast(new StickerEvent(Command.ON_MASTER_DATA_RELOADED));
                    break;

                case SERVER_API_NEW_PACK_GET:
                    JSONArray newPacksJson = json.getJSONArray("new_packs");
                    // An empty array changes nothing, not even the stored check time. Otherwise
                    // packs already present by equals are skipped, the new-pack count preference
                    // is reset to zero, and the server's last_check_time is stored.
                    if (newPacksJson.length() > 0) {
                        for (int i = 0; i < newPacksJson.length(); i++) {
                            StickerPackEntity pack = new StickerPackEntity(newPacksJson.getJSONObject(i));
                            pack.setDownloaded(false);
                            if (!newPacks.contains(pack)) {
                                newPacks.add(pack);
                            }
                        }
                        Preferences.getInstance().writeInt(PREF_NEW_PACK_COUNT, 0);
                        String lastCheckTime = json.getString("last_check_time");
                        Preferences.getInstance().writeString(PREF_LAST_CHECK_TIME, lastCheckTime);
                        saveMasterData();
                        EventBroadcaster.getInstance().broadcast(new StickerEvent(Command.ON_NEW_STICKERS_DATA_UPDATED));
                    }
                    break;

                // Fills stickers on a newPacks entry without marking it downloaded or adding it to
                // stickerPacks.
                case SERVER_API_GET_STICKER_FOR_PACK:
                    StickerPackEntity downloadedPack = saveDownloadedStickers(json);
                    if (downloadedPack != null) {
                        saveMasterData();
                        EventBroadcaster.getInstance().broadcast(new StickerEvent(Command.ON_STICKERS_FOR_PACK_DOWNLOADED));
                    }
                    break;

                // Reply to persistPack's request; a matching pack completes the download through
                // saveDownloadedPack.
                case SERVER_API_DOWNLOAD_STICKER:
                    StickerPackEntity newPack = saveDownloadedStickers(json);
                    if (newPack != null) {
                        saveDownloadedPack(newPack);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
