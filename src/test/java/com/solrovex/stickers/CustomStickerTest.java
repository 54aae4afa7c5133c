/*
 * Adds a sticker by URL from the download tab, page 1. The URL is checked first; an accepted
 * sticker is then shown in the grid and saved to data.json, and a second add of the same URL is
 * refused. Each refusal shows as a toast.
 */
package com.solrovex.stickers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.solrovex.stickers.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CustomStickerTest extends AppTestBase {

    /**
     * Enters the URL in the download tab's dialog; returns the toast shown, or null.
     */
    private static String add(MainActivity activity, String url) throws Exception {
        // Clears earlier toasts, so a null result means this add showed none.
        ShadowToast.reset();
        currentPage(activity).findViewById(R.id.button_download).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void anImageUrlIsCheckedThenAddedAndSaved() throws Exception {
        MainActivity activity = launch();
        pager(activity).setCurrentItem(1, false);
        settle();

        // A .bmp URL fails the format check and an ftp URL fails the URL check, each with its own
        // message.
        assertEquals(activity.getString(R.string.format_not_supported), add(activity, "http://img.example/smile.bmp"));
        assertEquals(activity.getString(R.string.not_malformed_url_message), add(activity, "ftp://img.example/smile.png"));
        assertNull(add(activity, "http://img.example/smile.png"));
        // shown leaves out the banner's row of blank cells, so this count is one sticker.
        assertEquals(1, shown(currentGrid(activity)));
        JSONObject saved = new JSONObject(Utils.readFile(new File(Utils.getStorageDirPath(activity), "data.json")));
        assertEquals("http://img.example/smile.png", saved.getJSONArray("custom_stickers").getJSONObject(0).getString("url"));
        // The same URL again is refused, and the count stays at one.
        assertEquals(activity.getString(R.string.custom_sticker_existed), add(activity, "http://img.example/smile.png"));
        assertEquals(1, shown(currentGrid(activity)));
    }
}
