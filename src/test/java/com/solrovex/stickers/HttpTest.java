package com.solrovex.stickers;

import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.common.EventListener;
import com.solrovex.stickers.common.StickerEvent;
import com.solrovex.stickers.util.HttpRequestHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class HttpTest extends AppTestBase {

    /**
     * Builds request parameters in the form the helper takes them: a Hashtable holding only
     * pack_name.
     */
    private static Hashtable<String, String> packName(String name) {
        Hashtable<String, String> params = new Hashtable<>();
        params.put("pack_name", name);
        return params;
    }

    @Test
    public void getAndPostCarryTheAppVersionAndPlatform() throws Exception {
        HttpRequestHelper.doRequest("/sticker/single", packName("cats"), "GET");
        HttpRequestHelper.doRequest("/pack/download", packName("cats"), "POST");
        // The requests run on AsyncTask's pool, so settle waits for them before the server's log
        // is read.
        settle();
        for (String path : new String[]{"/sticker/single", "/pack/download"}) {
            Map<String, String> params = server.received(path).get(0);
            assertEquals("cats", params.get("pack_name"));
            assertEquals("10", params.get("app_version"));
            assertEquals("android", params.get("platform"));
        }
    }

    @Test
    public void aFailedReplyOrNetworkBecomesAnErrorEvent() throws Exception {
        final List<HttpRequestHelper.Error> errors = new ArrayList<>();
        EventBroadcaster.getInstance().register(new EventListener() {
            @Override
            public void onStickerEventFired(StickerEvent e) {
                if (e.getCommand() == 4) {
                    errors.add((HttpRequestHelper.Error) e.getData());
                }
            }
        });
        HttpRequestHelper.doRequest("/sticker/single", packName("nope"), "GET");
        settle();
        assertEquals(404, errors.get(0).getErrorCode());

        // With http.proxyPort set to 1, the next request is expected to fail without any reply and
        // to be reported as code -2.
        System.setProperty("http.proxyPort", "1");
        HttpRequestHelper.doRequest("/configs", null, "GET");
        settle();
        assertEquals(-2, errors.get(1).getErrorCode());
    }
}
