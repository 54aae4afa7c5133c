/*
 * Compile-time settings shared across the app: the app version, logging switches, server paths,
 * HTTP method names, error codes, preference keys and UI sizes.
 */
package com.solrovex.stickers.utils;

public class Constants {
    /**
     * Sent as app_version with every HttpRequestHelper request.
     */
    public static final int APP_VERSION = 10;
    public static final String DEBUG_TAG = "stickers";
    /**
     * Gates every call in the Log wrapper; the response log in HttpRequestHelper ignores it.
     */
    public static final boolean DEBUG = true;

    public static final String APP_FOLDER = ".solrovex_stickers";
    public static final String DATA_FILE_NAME = "data.json";
    public static final int MAX_RECENT_STICKERS_COUNT = 50;

    public static final String STATIC_SERVER_ADDRESS = "http://static-server.example";
    /**
     * Prefix for every HttpRequestHelper request; doRequest appends a SERVER_API_* path directly,
     * so each path starts with a slash and this value must not end with one.
     */
    public static final String API_SERVER_ADDRESS = "http://api-server.example";

    public static final String SERVER_API_GET_STICKER_FOR_PACK = "/sticker/single";
    public static final String SERVER_API_SEARCH = "/search";
    public static final String SERVER_API_SEARCH_TAG = "/search/tag";
    public static final String SERVER_API_STICKER_USE = "/sticker/use";
    public static final String SERVER_API_STICKER_CUSTOM = "/sticker/custom";
    public static final String SERVER_API_MASTER_DATA = "/master";
    public static final String SERVER_API_CONFIGS = "/configs";
    public static final String SERVER_API_PACK_DOWNLOAD = "/pack/download";
    public static final String SERVER_API_PACK_DELETED = "/pack/deleted";
    public static final String SERVER_API_DOWNLOAD_STICKER = "/sticker/download";
    public static final String SERVER_API_EVENT_COMMON = "/event/common";
    public static final String SERVER_API_EVENT_MESSENGER = "/event/messenger";
    public static final String SERVER_API_APP_INSTALL = "/app/install";
    public static final String SERVER_API_APP_OPEN = "/app/open";
    public static final String SERVER_API_NEW_PACK_GET = "/v2/pack/new";
    public static final String SERVER_API_NEW_PACK_COUNT = "/pack/new/count";

    /**
     * Compared with equals in doRequest: GET sends the parameters in the query string, POST in the
     * body.
     */
    public static final String HTTP_METHOD_GET = "GET";
    public static final String HTTP_METHOD_POST = "POST";

    public static final int DEFAULT_GRID_VIEW_CELL_SIZE = 260;
    public static final int PREVIEW_GRID_VIEW_CELL_SIZE = 180;

    public static final int FOOTER_TAB_SEARCH = 0;
    public static final int FOOTER_TAB_DOWNLOAD = 1;
    public static final int FOOTER_TAB_RECENT = 2;
    public static final int FOOTER_TAB_HOME = 3;
    public static final int FOOTER_TAB_START_STICKER = 4;

    public static final int INTENT_REQUEST_CODE_MANAGE_PACK = 1;

    public static final int INTENT_REQUEST_CODE_GET_COINT = 3;
    public static final int INTENT_REQUEST_CODE_SETTING = 4;
    public static final int INTENT_REQUEST_CODE_REMOVE_ADS = 5;

    public static final String PREF_COIN = "coin";

    /**
     * Negative codes that HttpRequestHelper puts in an Error when the failure is found on the
     * device: ERROR_NETWORK for a non-200 status or IOException, ERROR_SERVER for JSON that cannot
     * be parsed, ERROR_MALFORMED_URL for a bad URL.
     */
    public static final int ERROR_NETWORK = -2;
    public static final int ERROR_UNKNOWN = -3;
    public static final int ERROR_SERVER = -4;
    public static final int ERROR_MALFORMED_URL = -5;

    public static final float DEFAULT_BALANCHE = 100;

    public static final String PREF_LAST_CHECK_TIME = "last_check_time";
    public static final String RATE_OPTION = "efm_rate_option";

    public static final int NEVER = 1;
    public static final int ASK_ME_LATER = 0;
    public static final String SHARE_OPTION = "efm_share_option";
    public static final String PREF_IGNORED_VERSION = "ignored_version";
    public static final String PREF_NEW_PACK_COUNT = "new_pack_count";

    public static final String PREF_ASK_FOR_UPGRADE_COUNT = "ask_for_upgrade_count";
    public static final String SHARE_COUNT = "efm_share_count";
    public static final String PREF_LIKE = "liked";

    public static final String PREF_IS_STICKER_OVERLAY_ENABLED = "sticker_overlay_enable";

    public static final int DONE = 2;
}
