/*
 * Integer command codes that identify each StickerEvent; listeners switch on getCommand() against
 * these constants and read the event's payload as the type that command carries. The codes run
 * from 1 to 15 with no repeats, so one listener can tell every command apart.
 */
package com.solrovex.stickers.common;

public class Command {
    public static final int ON_STICKER_PACK_SELECTED = 1;
    public static final int ON_STICKER_SELECTED = 2;
    public static final int ON_HTTP_REQUEST_COMPLETED = 3;
    public static final int ON_HTTP_REQUEST_ERROR = 4;
    public static final int ON_MASTER_DATA_RELOADED = 5;
    public static final int ON_RECENT_STICKERS_DATA_UPDATED = 6;
    public static final int ON_SEARCH_QUERY_CHANGED = 7;
    public static final int ON_NEW_STICKERS_DATA_UPDATED = 8;
    public static final int ON_BALANCE_UPDATE = 9;
    public static final int ON_SHOW_GET_COIN_POPUP = 10;
    public static final int ON_DOWNLOAD_MY_OWN_STICKER = 11;
    public static final int ON_CUSTOM_STICKER_UPDATED = 12;
    public static final int ON_STICKER_OVERLAY_SETTING_CHANGED = 13;
    public static final int ON_STICKERS_FOR_PACK_DOWNLOADED = 14;
    public static final int ON_PACK_DOWNLOADED = 15;
}
