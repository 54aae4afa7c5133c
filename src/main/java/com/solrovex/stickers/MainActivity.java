/*
 * Shows the main sticker browser, where a horizontal footer strip of pack tabs (FooterAdapter) and
 * a ViewPager of pack pages (ContentAdapter) stay in step, both built from the same MasterCache
 * sticker-pack list. Picking a sticker arrives as a broadcast event that slides a share bar in
 * over the banner ad. The send button then either shows an interstitial or hands the sticker file
 * to Messenger, awarding coins and counting shares in Preferences. That persisted share count
 * later decides when rate and share prompts appear on resume. HTTP results also arrive as events
 * and either refresh the new-pack badge or offer an upgrade. Child activities report back through
 * request codes that onActivityResult dispatches, and events are only received between onResume
 * and onPause.
 */
package com.solrovex.stickers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solrovex.stickers.activity.GetCoinActivity;
import com.solrovex.stickers.activity.PackManagerActivity;
import com.solrovex.stickers.activity.RemoveAdsActivity;
import com.solrovex.stickers.activity.SettingActivity;
import com.solrovex.stickers.adapter.AllPackAdapter;
import com.solrovex.stickers.adapter.ContentAdapter;
import com.solrovex.stickers.adapter.FooterAdapter;
import com.solrovex.stickers.common.Command;
import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.common.EventListener;
import com.solrovex.stickers.common.StickerEvent;
import com.solrovex.stickers.data.cache.MasterCache;
import com.solrovex.stickers.data.entity.CustomStickerEntity;
import com.solrovex.stickers.data.entity.StickerEntity;
import com.solrovex.stickers.data.entity.VersionEntity;
import com.solrovex.stickers.listener.FooterChangeListener;
import com.solrovex.stickers.util.HttpRequestHelper;
import com.solrovex.stickers.util.Preferences;
import com.solrovex.stickers.utils.AnalyticUtils;
import com.solrovex.stickers.utils.Utils;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import static com.solrovex.stickers.utils.Constants.APP_VERSION;
import static com.solrovex.stickers.utils.Constants.ASK_ME_LATER;
import static com.solrovex.stickers.utils.Constants.DONE;
import static com.solrovex.stickers.utils.Constants.FOOTER_TAB_HOME;
import static com.solrovex.stickers.utils.Constants.FOOTER_TAB_SEARCH;
import static com.solrovex.stickers.utils.Constants.FOOTER_TAB_START_STICKER;
import static com.solrovex.stickers.utils.Constants.HTTP_METHOD_GET;
import static com.solrovex.stickers.utils.Constants.HTTP_METHOD_POST;
import static com.solrovex.stickers.utils.Constants.INTENT_REQUEST_CODE_GET_COINT;
import static com.solrovex.stickers.utils.Constants.INTENT_REQUEST_CODE_MANAGE_PACK;
import static com.solrovex.stickers.utils.Constants.INTENT_REQUEST_CODE_REMOVE_ADS;
import static com.solrovex.stickers.utils.Constants.INTENT_REQUEST_CODE_SETTING;
import static com.solrovex.stickers.utils.Constants.NEVER;
import static com.solrovex.stickers.utils.Constants.PREF_ASK_FOR_UPGRADE_COUNT;
import static com.solrovex.stickers.utils.Constants.PREF_IGNORED_VERSION;
import static com.solrovex.stickers.utils.Constants.PREF_LAST_CHECK_TIME;
import static com.solrovex.stickers.utils.Constants.PREF_NEW_PACK_COUNT;
import static com.solrovex.stickers.utils.Constants.RATE_OPTION;
import static com.solrovex.stickers.utils.Constants.SERVER_API_CONFIGS;
import static com.solrovex.stickers.utils.Constants.SERVER_API_NEW_PACK_COUNT;
import static com.solrovex.stickers.utils.Constants.SERVER_API_SEARCH_TAG;
import static com.solrovex.stickers.utils.Constants.SHARE_COUNT;
import static com.solrovex.stickers.utils.Constants.SHARE_OPTION;

/**
 * Acts as its own footer-tab listener, event listener and search-query listener, so the footer
 * strip, the event bus and the search view all call straight into the methods below.
 */
public class MainActivity extends AppCompatActivity implements FooterChangeListener, EventListener, SearchView.OnQueryTextListener {
    /**
     * Prompts fire when the share count modulo SHARE_COUNT_LIMIT + 1 (that is, 6) equals 5, so
     * with no other changes they appear at counts 5, 11, 17 and so on.
     */
    public static final int SHARE_COUNT_LIMIT = 5;
    /**
     * Request code for the system overlay-permission screen; onActivityResult checks it to turn
     * the floating widget off if permission was still refused.
     */
    public static final int REQUEST_OVERLAY_PERMISSION = 2;

    /**
     * Set to the newest instance in onCreate and never cleared here, so getInstance returns
     * whichever MainActivity was created last.
     */
    private static MainActivity mInstance;
    private RecyclerView mRecyclerView;
    private ViewPager mContentView;
    private FooterAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Set by showShareBar and cleared by hideShareBar; read through isShowingShareBar together
     * with the banner's presence.
     */
    private boolean isShowingShareBar;
    /**
     * True when the activity was launched with ACTION_PICK; sendToMessenger then replies to the
     * caller with finishShareToMessenger instead of starting a new share.
     */
    private boolean mPicking;
    /**
     * Stored when a sticker-selected event arrives and read by sendToMessenger when
     * the send button is tapped.
     */
    private StickerEntity mSelectedSticker;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    /**
     * Stays null when the rate option is 2 and becomes null after a successful remove-ads result;
     * every use checks for null, and a null banner also hides the remove-ads menu item.
     */
    private AdView mAdView;
    private TextView mBadgeIcon;

    private ContentAdapter mContentAdapter;
    private SearchView searchView;
    /**
     * Always constructed, but it only gets an ad unit and a load request when ads are enabled, so
     * with ads off adsOrSendToMessenger goes straight to sending.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mInstance = this;

        // The launch intent is checked once here; a later intent delivered to the same instance
        // would not change picking mode.
        if (Intent.ACTION_PICK.equals(getIntent().getAction())) {
            mPicking = true;
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.footer_recycle_view);
        mBadgeIcon = (TextView) findViewById(R.id.badge_icon);

        ImageButton manageButton = (ImageButton) findViewById(R.id.add_button);
        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startManageActivity();
            }
        });
        // Shows the count persisted from the last "/pack/new/count" response right away, before
        // the fresh request below returns.
        updateBadgeIcon();

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The footer adapter and the ContentAdapter below share MasterCache's pack list, so tab
        // index N in the footer is page N in the pager; reloadMasterData refreshes both together
        // to keep that pairing.
        mAdapter = new FooterAdapter(MasterCache.getInstance().getStickerPacks());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setFooterChangeListener(this);

        mContentView = (ViewPager) findViewById(R.id.content_view);
        mContentAdapter = new ContentAdapter(getSupportFragmentManager(), this, MasterCache.getInstance().getStickerPacks());
        mContentView.setAdapter(mContentAdapter);

        // A swipe keeps the footer highlight, title and strip position in step with the page and
        // hides the share bar, because the selected sticker belonged to the page being left; page
        // 0 is where the search view is focused.
        mContentView.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mAdapter.setSelectedIndex(position);
                changeActionBarTitle(mContentAdapter.getPageTitle(position));
                scrollFooterToPosition(position);
                hideShareBar();

                if (position == FOOTER_TAB_SEARCH) {
                    setFocusSearchView(true);
                } else {
                    setFocusSearchView(false);
                }
            }
        });

        // Opens on tab 3 with the footer highlight set, while the next line leaves the footer
        // strip scrolled to its first item.
        selectTab(FOOTER_TAB_HOME);
        mLayoutManager.scrollToPosition(0);

        findViewById(R.id.messenger_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adsOrSendToMessenger();
            }
        });

        mInterstitialAd = new InterstitialAd(this);
        // The rate dialog writes 2 to "efm_rate_option" when the user chooses to rate, so from
        // then on neither the banner nor the interstitial is loaded in new instances.
        if (Preferences.getInstance().getInt(RATE_OPTION, 0) != DONE) {
            mAdView = (AdView) findViewById(R.id.adView);
            if (mAdView != null) {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mAdView.loadAd(adRequest);
            }
            String adUnitId = getResources().getString(R.string.full_screen_ad_unit_id);
            mInterstitialAd.setAdUnitId(adUnitId);
            // When the interstitial closes, the next one is preloaded and the send it interrupted
            // is carried out, so the sticker still goes out after the ad.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    sendToMessenger();
                }
            });
            requestNewInterstitial();
        }


        // Both requests run on every creation; parseHttpRespond handles "/configs" and
        // "/pack/new/count" results when they arrive as HTTP-completed events.
        MasterCache.getInstance().requestVersionData();
        requestNewPackCount();

        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);
        // A successful share adds 500 coins and writes 2 to "efm_share_option", which stops
        // checkRateAndShare from asking to share again.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Utils.addCoin(500.0F);
                Preferences.getInstance().writeInt(SHARE_OPTION, DONE);
                int shareCount = Preferences.getInstance().getInt(SHARE_COUNT, 0);
                AnalyticUtils.sendShareEvent(shareCount);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
    }

    /**
     * Request code 1 makes onActivityResult refresh the new-pack count and reload both adapters
     * when the pack manager returns.
     */
    private void startManageActivity() {
        Intent managePackIntent = new Intent(this, PackManagerActivity.class);
        startActivityForResult(managePackIntent, INTENT_REQUEST_CODE_MANAGE_PACK);
    }

    /**
     * With no stored "last_check_time" the params stay null and the count request is sent without
     * parameters; otherwise the stored value is passed through unchanged.
     */
    private void requestNewPackCount() {
        Hashtable<String, String> params = null;
        String lastCheckTime = Preferences.getInstance().getString(PREF_LAST_CHECK_TIME);
        if (lastCheckTime != null) {
            params = new Hashtable<>();
            params.put(PREF_LAST_CHECK_TIME, lastCheckTime);
        }
        HttpRequestHelper.doRequest(SERVER_API_NEW_PACK_COUNT, params, HTTP_METHOD_GET);
    }

    /**
     * Every keystroke broadcasts the whole current query as a search-query event, so listeners
     * filter live; submitting returns true without doing anything more.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        search();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    /**
     * Remove-ads returns under request code 5 and settings under 4; other items such as the search
     * item fall to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isAccepted = true;

        switch (item.getItemId()) {
            case R.id.action_remove_ads:

                Intent intent = new Intent(MainActivity.this, RemoveAdsActivity.class);
                startActivityForResult(intent, INTENT_REQUEST_CODE_REMOVE_ADS);
                break;

            case R.id.action_settings:
                Intent settingsIntent = new Intent(MainActivity.this, SettingActivity.class);
                startActivityForResult(settingsIntent, INTENT_REQUEST_CODE_SETTING);
                break;
            default:
                isAccepted = super.onOptionsItemSelected(item);
                break;
        }
        return isAccepted;
    }

    /**
     * The menu can be rebuilt with invalidateOptionsMenu after ads are removed, and the null
     * banner check then hides the remove-ads item.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_movie_search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.search);
        if (mAdView == null) {
            MenuItem removeAd = menu.findItem(R.id.action_remove_ads);
            removeAd.setVisible(false);
        }

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);

        // Focusing the search field hides every other menu item and jumps to tab 0, the page that
        // shows search results.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setItemsVisibility(menu, searchItem, false);
                    switchToTab(FOOTER_TAB_SEARCH);
                }
            }
        });
        // Returning false keeps SearchView's own close behaviour after the hidden items are
        // restored.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                setItemsVisibility(menu, searchItem, true);
                return false;
            }
        });
        return true;
    }

    /**
     * Only the item passed as the exception is left alone, so the search item keeps its state
     * while the others are toggled.
     */
    private void setItemsVisibility(Menu menu, MenuItem exception, boolean visible) {
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            if (item != exception) item.setVisible(visible);
        }
    }

    /**
     * Only called from onQueryTextChange, which can only fire after onCreateOptionsMenu has
     * assigned searchView.
     */
    private void search() {
        EventBroadcaster.getInstance().broadcast(new StickerEvent(Command.ON_SEARCH_QUERY_CHANGED, searchView.getQuery().toString()));
    }

    /**
     * Both adapters get the fresh list before being notified, so neither redraws against the old
     * list.
     */
    private void reloadMasterData() {
        mAdapter.setStickerPacks(MasterCache.getInstance().getStickerPacks());
        mContentAdapter.setStickerPacks(MasterCache.getInstance().getStickerPacks());
        mAdapter.notifyDataSetChanged();
        mContentAdapter.notifyDataSetChanged();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    public static MainActivity getInstance() {
        return mInstance;
    }

    /**
     * Reports true whenever a banner exists, even while the share bar is hidden.
     */
    public boolean isShowingShareBar() {
        return isShowingShareBar || mAdView != null;
    }

    private void scrollFooterToPosition(int position) {
        mLayoutManager.scrollToPosition(position);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering in onResume and unregistering in onPause means events broadcast while the
        // activity is in the background are not handled here.
        EventBroadcaster.getInstance().register(this);
        // [START screen_view_hit]
        Tracker t = ((SolrovexApplication) getApplication()).getTracker();
        t.setScreenName("MainActivity");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screen_view_hit]

        if (!checkRateAndShare() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Preferences.getInstance().isFloatingWidgetEnabled()) {
            checkDrawOverlayPermission();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        EventBroadcaster.getInstance().unregister(this);
    }

    /**
     * The footer tab was already tapped, so unlike onPageSelected this path does not scroll the
     * strip; setCurrentItem also fires onPageSelected when the page actually changes.
     */
    @Override
    public void onFooterTabChange(int index) {
        mContentView.setCurrentItem(index, true);
        changeActionBarTitle(mContentAdapter.getPageTitle(index));
        if (index == FOOTER_TAB_SEARCH) {
            setFocusSearchView(true);
        } else {
            setFocusSearchView(false);
        }
    }

    /**
     * searchView stays null until the options menu is created, so calls made earlier do nothing.
     */
    private void setFocusSearchView(boolean hasFocus) {
        if (searchView != null) {
            if (hasFocus) {
                searchView.setIconified(false);
                searchView.requestFocus();
            } else {
                searchView.setIconified(true);
            }
        }
    }

    /**
     * Sets the title on both the platform action bar and the support action bar; only the platform
     * bar has its up arrow turned off, and only when the title equals the home page title.
     */
    private void changeActionBarTitle(CharSequence title) {
        final String homeTitle = getString(R.string.title_home_page);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            if (homeTitle.equals(title)) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }
        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(title);
        }
    }

    @Override
    public void onStickerEventFired(StickerEvent event) {
        // Each command carries a different payload: a selected pack an Integer pack index, an HTTP
        // result an HttpRequestHelper.Result, a selected sticker a StickerEntity; commands not
        // listed are ignored.
        switch (event.getCommand()) {
            case Command.ON_STICKER_PACK_SELECTED:
                int packIndex = (Integer) event.getData();
                // pack tabs start after the four fixed tabs
                int tabIndex = packIndex + FOOTER_TAB_START_STICKER;
                switchToTab(tabIndex);
                break;

            case Command.ON_HTTP_REQUEST_COMPLETED:
                parseHttpRespond((HttpRequestHelper.Result) event.getData());
                break;

            case Command.ON_SHOW_GET_COIN_POPUP:
                showGetCoinPopup();
                break;

            case Command.ON_MASTER_DATA_RELOADED:
                reloadMasterData();
                break;

            case Command.ON_DOWNLOAD_MY_OWN_STICKER:
                downloadMyOwnSticker();
                break;

            case Command.ON_STICKER_SELECTED:
                // The share bar is shown first and then the sticker is stored, so a send only
                // works once at least one sticker-selected event has set mSelectedSticker.
                showShareBar();
                mSelectedSticker = (StickerEntity) event.getData();
                break;
        }
    }

    /**
     * Input is checked in order: format first, then URL validity, then the download. Each failure
     * shows its own toast, and a false result from downloadCustomSticker is reported with the
     * already-existing message.
     */
    public void downloadMyOwnSticker() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.prompt_download, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText)
                promptsView.findViewById(R.id.editTextDialogUserInput);

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_option),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String url = userInput.getText().toString();
                                if (!Utils.isSupportedFormat(url)) {
                                    Toast.makeText(MainActivity.this, getString(R.string.format_not_supported), Toast.LENGTH_SHORT).show();
                                } else if (!Utils.isValidUrl(url)) {
                                    Toast.makeText(MainActivity.this, getString(R.string.not_malformed_url_message), Toast.LENGTH_SHORT).show();
                                } else {
                                    boolean result = MasterCache.getInstance().downloadCustomSticker(url);
                                    if (!result) {
                                        Toast.makeText(MainActivity.this, getString(R.string.custom_sticker_existed), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.cancel_option),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Request code 3 makes onActivityResult broadcast a balance update when the coin screen
     * returns.
     */
    public void showGetCoinPopup() {
        Intent intent = new Intent(MainActivity.this, GetCoinActivity.class);
        startActivityForResult(intent, INTENT_REQUEST_CODE_GET_COINT);
    }

    /**
     * Does nothing when the pager already shows the tab, so repeat requests do not re-animate or
     * re-scroll.
     */
    private void switchToTab(int tabIndex) {
        if (mContentView.getCurrentItem() != tabIndex) {
            selectTab(tabIndex);

            scrollFooterToPosition(tabIndex);
        }
    }

    /**
     * The banner is hidden first because the bar takes its place; the bar fades in from alpha 0
     * and slides back to translationY 0, undoing the offset left by hideShareBar.
     */
    private void showShareBar() {
        hideAdView();
        isShowingShareBar = true;
        LinearLayout view = (LinearLayout) findViewById(R.id.share_messenger);
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            view.clearAnimation();
            view.setAlpha(0);
            view.animate().alpha(1).translationY(0);
        }
    }

    /**
     * A bar caught mid-fade (alpha not 1) is hidden at once; a fully shown bar fades out while
     * sliding down by its own height.
     */
    private void hideShareBar() {
        isShowingShareBar = false;
        final LinearLayout view = (LinearLayout) findViewById(R.id.share_messenger);
        if (view.getVisibility() != View.GONE) {
            if (view.getAlpha() != 1) {
                view.setVisibility(View.GONE);
            } else {
                view.clearAnimation();
                view.animate().alpha(0).translationY(view.getHeight()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // If a showShareBar started a fade-in before this animation ended, alpha
                        // is no longer 0, so the bar stays visible and the banner stays hidden.
                        if (view.getAlpha() == 0) {
                            view.setVisibility(View.GONE);
                            showAdView();
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns true only when an animated hide was started; an immediate hide or an already-gone
     * banner gives false.
     */
    private boolean hideAdView() {
        boolean isChanged = false;
        if (mAdView != null && mAdView.getVisibility() != View.GONE) {
            if (mAdView.getAlpha() != 1) {
                mAdView.setVisibility(View.GONE);
            } else {
                mAdView.clearAnimation();
                mAdView.animate().alpha(0).translationY(mAdView.getHeight()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // mAdView is checked again because a remove-ads result can null it while
                        // this animation is still running.
                        if (mAdView != null && mAdView.getAlpha() == 0) {
                            mAdView.setVisibility(View.GONE);
                        }
                    }
                });
                isChanged = true;
            }
        }
        return isChanged;
    }

    /**
     * Mirrors showShareBar: the banner restarts at alpha 0 and slides back to translationY 0 after
     * hideAdView pushed it down.
     */
    private void showAdView() {
        if (mAdView != null && mAdView.getVisibility() != View.VISIBLE) {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.clearAnimation();
            mAdView.setAlpha(0);
            mAdView.animate().alpha(1).translationY(0);
        }
    }

    /**
     * Does not scroll the footer strip; switchToTab follows it with scrollFooterToPosition, while
     * onCreate scrolls the strip on its own.
     */
    private void selectTab(int index) {
        mAdapter.setSelectedIndex(index);
        mContentView.setCurrentItem(index, true);
        changeActionBarTitle(mContentAdapter.getPageTitle(index));
    }

    private void adsOrSendToMessenger() {
        int shareCount = Preferences.getInstance().getInt(SHARE_COUNT, 0);
        // The interstitial is shown only on odd share counts with an ad ready; for example count 3
        // shows the ad and count 4 sends directly. sendToMessenger raises the count afterwards in
        // both cases.
        if (mInterstitialAd.isLoaded() && shareCount % 2 == 1) {
            mInterstitialAd.show();
        } else {
            sendToMessenger();
        }
    }

    /**
     * When getLocalUri returns null nothing is sent and no coins or counts change. The MIME type
     * comes from the file name's ending, for example "cat.jpeg" gives image/jpeg, and any other
     * ending, ".gif" included, keeps image/gif.
     */
    private void sendToMessenger() {
        Uri localUri = Utils.getLocalUri(mSelectedSticker.getImageUrl(), this);
        if (localUri != null) {
            String fineName = localUri.getLastPathSegment().trim();
            String mimeType = "image/gif";
            if (fineName.endsWith(".jpg") || fineName.endsWith(".jpeg")) {
                mimeType = "image/jpeg";
            } else if (fineName.endsWith(".png")) {
                mimeType = "image/png";
            }
            ShareToMessengerParams shareToMessengerParams =
                    ShareToMessengerParams.newBuilder(localUri, mimeType)
                            .build();

            if (mPicking) {
                MessengerUtils.finishShareToMessenger(this, shareToMessengerParams);
            } else {
                MessengerUtils.shareToMessenger(this,
                        0,
                        shareToMessengerParams);
            }

            // Each send adds 10 coins and raises the share count that drives both interstitial
            // frequency and the rate and share prompts.
            Utils.addCoin(10.0F);
            increaseShareCount();

            // Custom stickers skip the recent list, the tag report and the analytics event;
            // packaged stickers only report a tag when they carry one.
            if (! (mSelectedSticker instanceof CustomStickerEntity)) {
                MasterCache.getInstance().addRecentSticker(mSelectedSticker.getPackName(), mSelectedSticker.getFileName());
                if (mSelectedSticker.getTag() != null) {
                    Hashtable<String, String> params = new Hashtable<>();
                    params.put("pack_name", mSelectedSticker.getPackName());
                    params.put("file_name", mSelectedSticker.getFileName());
                    params.put("tag", mSelectedSticker.getTag());
                    HttpRequestHelper.doRequest(SERVER_API_SEARCH_TAG, params, HTTP_METHOD_POST);
                }

                //send event for analytics
                AnalyticUtils.sendSendToMessengerEvent(mSelectedSticker);
            }
        }
    }

    private void increaseShareCount() {
        int shareCount = Preferences.getInstance().getInt(SHARE_COUNT, 0);
        Preferences.getInstance().writeInt(SHARE_COUNT, shareCount + 1);
    }

    /**
     * Worked example: rate 0, share 1, count 5 gives 5 % 6 == 5, so the count becomes 6 and
     * askForRate runs. Incrementing before the dialog makes the next resume see 6 % 6 == 0 and
     * stay quiet. When both options are non-zero it returns false at once.
     */
    public boolean checkRateAndShare() {
        int rate_option = Preferences.getInstance().getInt(RATE_OPTION, 0);
        int share_option = Preferences.getInstance().getInt(SHARE_OPTION, 0);
        if (rate_option != ASK_ME_LATER && share_option != ASK_ME_LATER) {
            return false;
        }
        int shareCount = Preferences.getInstance().getInt(SHARE_COUNT, 0);
        if (shareCount % (SHARE_COUNT_LIMIT + 1) != SHARE_COUNT_LIMIT) return false;
        increaseShareCount();
        if (rate_option == ASK_ME_LATER) {
            askForRate();
        } else if (share_option == ASK_ME_LATER) {
            askForShare();
        } else {
            return false;
        }
        return true;
    }

    /**
     * The stored ask count is read before increaseAskCount, so "never" is offered only when that
     * earlier value exceeds 1. Rate now writes 2, which also disables ads in later sessions, and
     * adds 1000 coins; later writes 0; never writes 1.
     */
    private void askForRate() {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(getResources().getString(R.string.rate_title));
        LayoutInflater inflater = LayoutInflater.from(this);
        View promptsView = inflater.inflate(R.layout.prompts_rate, null);


        final int askCount  = Preferences.getInstance().getAskCount();
        Button rate_now = (Button) promptsView.findViewById(R.id.rate_button);
        rate_now.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.solrovex.stickers"));
                startActivity(intent);

                Preferences.getInstance().writeInt(RATE_OPTION, DONE);
                AnalyticUtils.sendRateEvent(askCount);
                Utils.addCoin(1000.0F);
                dialog.dismiss();
            }
        });

        Button ask_later = (Button) promptsView.findViewById(R.id.neutral_button);
        ask_later.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Preferences.getInstance().writeInt(RATE_OPTION, ASK_ME_LATER);
                dialog.dismiss();
            }
        });

        Button never = (Button) promptsView.findViewById(R.id.never_button);
        if (askCount > 1) {
            never.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Preferences.getInstance().writeInt(RATE_OPTION, NEVER);
                    dialog.dismiss();
                }

            });
        } else {
            never.setVisibility(View.GONE);
        }

        Preferences.getInstance().increaseAskCount();

        dialog.setContentView(promptsView);

        dialog.show();
    }

    /**
     * Share opens the Facebook link share dialog and dismisses this prompt without changing
     * "efm_share_option"; later writes 0 and never writes 1.
     */
    private void askForShare() {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(getString(R.string.share_dialog_title));
        LayoutInflater inflater = LayoutInflater.from(this);
        View promptsView = inflater.inflate(R.layout.prompts_share, null);

        Button share_now = (Button) promptsView.findViewById(R.id.rate_button);
        share_now.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.solrovex.stickers"))
                        .setContentDescription(MainActivity.this.getString(R.string.share_content))
                        .build();

                ShareDialog.show(MainActivity.this, content);

                dialog.dismiss();
            }
        });

        Button ask_later = (Button) promptsView.findViewById(R.id.neutral_button);
        ask_later.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Preferences.getInstance().writeInt(SHARE_OPTION, ASK_ME_LATER);
                dialog.dismiss();
            }
        });

        Button never = (Button) promptsView.findViewById(R.id.never_button);
        never.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Preferences.getInstance().writeInt(SHARE_OPTION, NEVER);
                dialog.dismiss();
            }

        });

        dialog.setContentView(promptsView);

        dialog.show();
    }

    /**
     * Every handled response must carry a "data" object; a missing key or field throws
     * JSONException, which is only logged, so the badge or upgrade prompt is simply skipped.
     */
    private void parseHttpRespond(HttpRequestHelper.Result result) {
        try {
            JSONObject respond = (JSONObject) result.getData();
            JSONObject data = respond.getJSONObject("data");
            switch (result.getApi()) {
                case SERVER_API_CONFIGS:
                    VersionEntity versionEntity = VersionEntity.fromJSON(data);
                    if (APP_VERSION < versionEntity.getAndroidVersion()
                            && Preferences.getInstance().getInt(PREF_IGNORED_VERSION, 0) != versionEntity.getAndroidVersion()) {
                        askForUpgrade(versionEntity.getAndroidVersion());
                    }
                    break;

                case SERVER_API_NEW_PACK_COUNT:
                    Preferences.getInstance().writeInt(PREF_NEW_PACK_COUNT, data.getInt("new_pack_count"));
                    updateBadgeIcon();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero or negative counts hide the badge; mBadgeIcon is checked because the layout may not
     * contain it.
     */
    private void updateBadgeIcon() {
        int newPackCount = Preferences.getInstance().getInt(PREF_NEW_PACK_COUNT, 0);
        if (mBadgeIcon != null) {
            if (newPackCount > 0) {
                mBadgeIcon.setText(String.valueOf(newPackCount));
                mBadgeIcon.setVisibility(View.VISIBLE);
            } else {
                mBadgeIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The ask count is read before this showing, so "never" first appears on the third prompt
     * (stored count 2). Upgrading or choosing never resets the count to 0, never also stores this
     * version as ignored, and later leaves the count as incremented.
     */
    private void askForUpgrade(final int version) {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(getResources().getString(R.string.upgrade_title));
        LayoutInflater inflater = LayoutInflater.from(this);
        View promptsView = inflater.inflate(R.layout.prompts_upgrade, null);

        Button upgrade_now = (Button) promptsView.findViewById(R.id.upgrade_button);
        upgrade_now.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.solrovex.stickers"));
                startActivity(intent);

                Preferences.getInstance().writeInt(PREF_ASK_FOR_UPGRADE_COUNT, 0);
                AnalyticUtils.sendUpgradeEvent(APP_VERSION, version);
                dialog.dismiss();
            }
        });

        Button ask_later = (Button) promptsView.findViewById(R.id.neutral_button);
        ask_later.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        int askCount = Preferences.getInstance().getInt(PREF_ASK_FOR_UPGRADE_COUNT, 0);
        Button never = (Button) promptsView.findViewById(R.id.never_button);
        if (askCount > 1) {
            never.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Preferences.getInstance().writeInt(PREF_IGNORED_VERSION, version);
                    Preferences.getInstance().writeInt(PREF_ASK_FOR_UPGRADE_COUNT, 0);
                    dialog.dismiss();
                }

            });
        } else {
            never.setVisibility(View.GONE);
        }

        Preferences.getInstance().writeInt(PREF_ASK_FOR_UPGRADE_COUNT, askCount + 1);

        dialog.setContentView(promptsView);

        dialog.show();
    }

    /**
     * No dialog is shown when permission is already granted; cancelling turns the floating widget
     * preference off, so onResume stops calling this.
     */
    @TargetApi(23)
    public void checkDrawOverlayPermission() {
        /** check if we already  have permission to draw over other apps */
        if (!Settings.canDrawOverlays(this)) {
            LayoutInflater li = LayoutInflater.from(this);
            View promptsView = li.inflate(R.layout.prompts_shortcut, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setView(promptsView);

            // set dialog message
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_option),
                            new DialogInterface.OnClickListener() {
                                // The permission screen opens under REQUEST_OVERLAY_PERMISSION so
                                // onActivityResult can check the outcome.
                                public void onClick(DialogInterface dialog, int id) {
                                    /** if not construct intent to request permission */
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:" + getPackageName()));
                                    /** request permission via start activity for result */
                                    startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel_option),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Preferences.getInstance().setIsFloatingWidgetEnabled(false);
                                    dialog.cancel();
                                }
                            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // The overlay check runs before the request-code chain; the other request codes are
        // handled whatever the result code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == REQUEST_OVERLAY_PERMISSION) {
                if (!Settings.canDrawOverlays(this)) {
                    Preferences.getInstance().setIsFloatingWidgetEnabled(false);
                }
            }
        }

        if (requestCode == INTENT_REQUEST_CODE_MANAGE_PACK) {
            requestNewPackCount();
            reloadMasterData();
        } else if (requestCode == INTENT_REQUEST_CODE_GET_COINT) {
            EventBroadcaster.getInstance().broadcast(new StickerEvent(Command.ON_BALANCE_UPDATE));
        } else if (requestCode == INTENT_REQUEST_CODE_SETTING) {
            // The overlay-setting event is broadcast only when AllPackAdapter reports the
            // sticker-overlay setting changed while settings were open.
            if (AllPackAdapter.isStickerOverlaySettingChanged()) {
                EventBroadcaster.getInstance().broadcast(new StickerEvent(Command.ON_STICKER_OVERLAY_SETTING_CHANGED));
            }
        } else if (requestCode == INTENT_REQUEST_CODE_REMOVE_ADS) {
            // After a successful remove-ads purchase the banner is hidden, dropped and the menu
            // rebuilt, so the remove-ads item disappears and isShowingShareBar no longer counts
            // the banner.
            if (resultCode == RESULT_OK) {
                hideAdView();
                mAdView = null;
                invalidateOptionsMenu();
            }
        }
    }
}
