/*
 * Lets the user earn coins once per option. The rate button opens the store listing, and the share
 * button opens a Facebook share dialog whose success callback pays out. Each reward writes DONE
 * under its option key, adds coins through Utils.addCoin and logs an analytics event.
 * updateOptions then hides every button whose key is DONE. The CallbackManager only learns the
 * share outcome because onActivityResult forwards results to it.
 */
package com.solrovex.stickers.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.solrovex.stickers.R;
import com.solrovex.stickers.util.Preferences;
import com.solrovex.stickers.utils.AnalyticUtils;
import com.solrovex.stickers.utils.Utils;

import static com.solrovex.stickers.utils.Constants.DONE;
import static com.solrovex.stickers.utils.Constants.RATE_OPTION;
import static com.solrovex.stickers.utils.Constants.SHARE_OPTION;

/**
 * Shows the balance and the ways to earn coins that are not done yet: rating the app (1000) and
 * sharing it (500), each once.
 */
public class GetCoinActivity extends AppCompatActivity {
    /**
     * Links the share dialog's callback to onActivityResult; it is set in onCreate before any
     * share can start.
     */
    private CallbackManager callbackManager;
    private Button rateButton;
    private Button shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_coin);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rateButton = (Button) findViewById(R.id.rate_button);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A market: URI, which the installed store app handles.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.solrovex.stickers"));
                startActivity(intent);

                // The reward is paid as soon as the store is opened, and nothing checks that a
                // rating was left. Writing DONE first means updateOptions below already hides the
                // button.
                Preferences.getInstance().writeInt(RATE_OPTION, DONE);
                Utils.addCoin(1000.0F);
                AnalyticUtils.sendGetCoin("rate");
                updateOptions();
            }
        });

        callbackManager = CallbackManager.Factory.create();
        final ShareDialog shareDialog = new ShareDialog(this);
        // Only onSuccess pays. Cancel and error leave SHARE_OPTION unchanged, so the button stays
        // for another try.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // 500 coins, against 1000 for rating.
                Utils.addCoin(500.0F);
                Preferences.getInstance().writeInt(SHARE_OPTION, DONE);
                AnalyticUtils.sendGetCoin("share");
                updateOptions();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });

        shareButton = (Button) findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.solrovex.stickers"))
                        .setContentDescription(getString(R.string.share_content))
                        .build();
                shareDialog.show(content);
            }
        });

        // Sets the initial visibility, so an option finished in an earlier session is hidden from
        // the start.
        updateOptions();
    }

    private void updateOptions() {
        // Any stored value other than DONE, including the 0 read for a missing key, leaves the
        // button visible.
        rateButton.setVisibility(Preferences.getInstance().getInt(RATE_OPTION, 0) == DONE ? View.GONE : View.VISIBLE);
        shareButton.setVisibility(Preferences.getInstance().getInt(SHARE_OPTION, 0) == DONE ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the share dialog's FacebookCallback would never run and sharing
        // would pay nothing.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow, enabled in onCreate, just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
