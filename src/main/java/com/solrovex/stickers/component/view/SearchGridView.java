/*
 * Grid of sticker search results: a query-change event records the text and sends a GET search
 * request, and the completed-request event carries the response back, which is parsed into
 * StickerEntity items for the SearchStickerAdapter. The latest query text is the state that links
 * the two, so only the response to the newest query is shown. Attaching starts a search with empty
 * text.
 */
package com.solrovex.stickers.component.view;

import android.content.Context;
import android.util.AttributeSet;

import com.solrovex.stickers.adapter.SearchStickerAdapter;
import com.solrovex.stickers.common.Command;
import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.common.StickerEvent;
import com.solrovex.stickers.data.entity.StickerEntity;
import com.solrovex.stickers.util.HttpRequestHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.solrovex.stickers.utils.Constants.HTTP_METHOD_GET;
import static com.solrovex.stickers.utils.Constants.SERVER_API_SEARCH;

public class SearchGridView extends BaseGridView {
    /**
     * Query most recently sent; starts empty, which is also the text of the search issued on
     * attach.
     */
    private String latestSearchText = "";

    public SearchGridView(Context context) {
        super(context);
    }

    public SearchGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onStickerEventFired(StickerEvent e) {
        switch (e.getCommand()) {
            case Command.ON_HTTP_REQUEST_COMPLETED:
                // Completed requests for any API arrive here; parseSearchResult acts only on
                // search responses.
                parseSearchResult((HttpRequestHelper.Result) e.getData());
                break;
            case Command.ON_SEARCH_QUERY_CHANGED:
                String searchText = (String) e.getData();
                search(searchText);
                break;
        }
        super.onStickerEventFired(e);
    }

    private void parseSearchResult(HttpRequestHelper.Result result) {
        try {
            switch (result.getApi()) {
                case SERVER_API_SEARCH:
                    JSONObject data = ((JSONObject) result.getData()).getJSONObject("data");
                    // The server echoes the query in data.search_text; for example, typing "ca"
                    // then "cat" sets latestSearchText to "cat", so a late response for "ca" fails
                    // the check below and is dropped.
                    String searchText = data.getString("search_text");
                    // Ignore responses for queries that are no longer current
                    if (this.latestSearchText.equals(searchText)){

                        JSONArray searchResults = data.getJSONArray("search_results");
                        List<StickerEntity> stickerEntities = new ArrayList<>();
                        for (int i = 0; i< searchResults.length(); i++){
                            StickerEntity stickerEntity = new StickerEntity(searchResults.getJSONObject(i));
                            // Each result is tagged with the query that produced it.
                            stickerEntity.setTag(this.latestSearchText);
                            stickerEntities.add(stickerEntity);
                        }
                        SearchStickerAdapter adapter = (SearchStickerAdapter)getAdapter();
                        adapter.setStickers(stickerEntities);
                        adapter.notifyDataSetChanged();
                        setAdapter(adapter);
                    }

                    break;
            }
        } catch (JSONException e) {
            // A malformed response is logged and the grid keeps its previous results.
            e.printStackTrace();
        }
    }

    private void search(String searchText) {
        // Set before the request goes out so the response can be matched against it.
        this.latestSearchText = searchText;
        Hashtable<String, String> params = new Hashtable<>();
        params.put("text", searchText);
        HttpRequestHelper.doRequest(SERVER_API_SEARCH, params, HTTP_METHOD_GET);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBroadcaster.getInstance().register(this);
        search("");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBroadcaster.getInstance().unregister(this);
    }
}
