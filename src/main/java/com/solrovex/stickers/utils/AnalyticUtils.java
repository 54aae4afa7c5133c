/*
 * Reports app and sticker usage events to the API server as POST requests through
 * HttpRequestHelper.doRequest, without waiting for or returning the outcome. Each method fills a
 * new Hashtable with fcm_id and event-specific fields, and doRequest then adds app_version and
 * platform before sending; the server's reply is broadcast as an event elsewhere. Most methods
 * read the id from MasterCache and send nothing while it is null or empty, while the install and
 * open events take the id as an argument.
 */
package com.solrovex.stickers.utils;

import com.solrovex.stickers.data.cache.MasterCache;
import com.solrovex.stickers.data.entity.StickerEntity;
import com.solrovex.stickers.util.HttpRequestHelper;

import java.util.Hashtable;

import static com.solrovex.stickers.utils.Constants.HTTP_METHOD_POST;
import static com.solrovex.stickers.utils.Constants.SERVER_API_APP_INSTALL;
import static com.solrovex.stickers.utils.Constants.SERVER_API_APP_OPEN;
import static com.solrovex.stickers.utils.Constants.SERVER_API_EVENT_COMMON;
import static com.solrovex.stickers.utils.Constants.SERVER_API_EVENT_MESSENGER;
import static com.solrovex.stickers.utils.Constants.SERVER_API_STICKER_CUSTOM;

public class AnalyticUtils {
    /**
     * Sends without checking the ids; Hashtable rejects null values, so a null fcm_id or fcm_token
     * throws NullPointerException here.
     */
    public static void sendAppInstallEvent(String fcm_id, String fcm_token) {
        Hashtable<String, String> params = new Hashtable<>();
        params.put("fcm_id", fcm_id);
        params.put("fcm_token", fcm_token);
        HttpRequestHelper.doRequest(SERVER_API_APP_INSTALL, params, HTTP_METHOD_POST);
    }

    public static void sendCustomStickerEvent(String url) {
        String fcmId = MasterCache.getInstance().getFcmId();
        if (fcmId == null || fcmId.isEmpty()) {
            return;
        }

        Hashtable<String, String> params = new Hashtable<>();
        params.put("fcm_id", fcmId);
        // url must be non-null for the same Hashtable reason.
        params.put("url", url);
        HttpRequestHelper.doRequest(SERVER_API_STICKER_CUSTOM, params, HTTP_METHOD_POST);
    }

    /**
     * Uses the caller's id rather than the cached one, and skips when it is null or empty.
     */
    public static void sendAppOpenEvent(String fcm_id) {
        if (fcm_id == null || fcm_id.isEmpty()) {
            return;
        }
        Hashtable<String, String> params = new Hashtable<>();
        params.put("fcm_id", fcm_id);
        HttpRequestHelper.doRequest(SERVER_API_APP_OPEN, params, HTTP_METHOD_POST);
    }

    public static void sendSendToMessengerEvent(StickerEntity stickerEntity) {
        String fcmId = MasterCache.getInstance().getFcmId();
        if (fcmId == null || fcmId.isEmpty()) {
            return;
        }

        Hashtable<String, String> params = new Hashtable<>();
        params.put("fcm_id", fcmId);
        // Sends the entity's pack and file names, with target fixed to messenger, to the messenger
        // endpoint rather than the common one.
        params.put("pack_name", stickerEntity.getPackName());
        params.put("file_name", stickerEntity.getFileName());
        params.put("target", "messenger");
        HttpRequestHelper.doRequest(SERVER_API_EVENT_MESSENGER, params, HTTP_METHOD_POST);
    }

    /**
     * The common endpoint tells events apart by type; here upgrading from build 9 to 10 sends
     * extra_message "9" and extra_message2 "10".
     */
    public static void sendUpgradeEvent(int from_build, int to_build) {
        String fcmId = MasterCache.getInstance().getFcmId();
        if (fcmId == null || fcmId.isEmpty()) {
            return;
        }
        Hashtable<String, String> params = new Hashtable<>();
        params.put("fcm_id", fcmId);
        params.put("type", "upgrade");
        params.put("extra_message", String.valueOf(from_build));
        params.put("extra_message2", String.valueOf(to_build));
        HttpRequestHelper.doRequest(SERVER_API_EVENT_COMMON, params, HTTP_METHOD_POST);
    }

    /**
     * medthod is passed through unchanged as extra_message, so it must be non-null.
     */
    public static void sendGetCoin(String medthod) {
        String fcmId = MasterCache.getInstance().getFcmId();
        if (fcmId == null || fcmId.isEmpty()) {
            return;
        }
        Hashtable<String, String> params = new Hashtable<>();
        params.put("fcm_id", fcmId);
        params.put("type", "get_coin");
        params.put("extra_message", medthod);
        HttpRequestHelper.doRequest(SERVER_API_EVENT_COMMON, params, HTTP_METHOD_POST);
    }

    /**
     * The count is sent as decimal text, so 3 becomes "3".
     */
    public static void sendRateEvent(int askCount) {
        String fcmId = MasterCache.getInstance().getFcmId();
        if (fcmId == null || fcmId.isEmpty()) {
            return;
        }
        Hashtable<String, String> params = new Hashtable<>();
        params.put("fcm_id", fcmId);
        params.put("type", "rate");
        params.put("extra_message", String.valueOf(askCount));
        HttpRequestHelper.doRequest(SERVER_API_EVENT_COMMON, params, HTTP_METHOD_POST);
    }

    /**
     * Same shape as the rate event, differing only in type.
     */
    public static void sendShareEvent(int askCount) {
        String fcmId = MasterCache.getInstance().getFcmId();
        if (fcmId == null || fcmId.isEmpty()) {
            return;
        }
        Hashtable<String, String> params = new Hashtable<>();
        params.put("fcm_id", fcmId);
        params.put("type", "share");
        params.put("extra_message", String.valueOf(askCount));
        HttpRequestHelper.doRequest(SERVER_API_EVENT_COMMON, params, HTTP_METHOD_POST);
    }

    /**
     * pack_name must be non-null; the download and delete events differ only in type.
     */
    public static void sendDownloadPackEvent(String pack_name) {
        String fcmId = MasterCache.getInstance().getFcmId();
        if (fcmId == null || fcmId.isEmpty()) {
            return;
        }
        Hashtable<String, String> params = new Hashtable<>();
        params.put("fcm_id", fcmId);
        params.put("type", "download");
        params.put("extra_message", pack_name);
        HttpRequestHelper.doRequest(SERVER_API_EVENT_COMMON, params, HTTP_METHOD_POST);
    }

    public static void sendDeletePackEvent(String pack_name) {
        String fcmId = MasterCache.getInstance().getFcmId();
        if (fcmId == null || fcmId.isEmpty()) {
            return;
        }
        Hashtable<String, String> params = new Hashtable<>();
        params.put("fcm_id", fcmId);
        params.put("type", "delete");
        params.put("extra_message", pack_name);
        HttpRequestHelper.doRequest(SERVER_API_EVENT_COMMON, params, HTTP_METHOD_POST);
    }
}
