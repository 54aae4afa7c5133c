/*
 * One button starts the store purchase of the remove_ads product. Success closes the screen with
 * RESULT_OK; failure shows a toast and keeps the screen open.
 */
package com.solrovex.stickers.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.BillingService;
import com.solrovex.stickers.R;

/**
 * Buys the removal of ads from the store; only a paid answer returns RESULT_OK.
 */
public class RemoveAdsActivity extends AppCompatActivity {
    /**
     * Public, so other code can name the same product id.
     */
    public static final String PRODUCT_REMOVE_ADS = "remove_ads";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.purchase_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // purchase answers with a boolean straight away, and only true counts as paid.
                if (BillingService.purchase(RemoveAdsActivity.this, PRODUCT_REMOVE_ADS)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The screen stays open so the user can try again.
                    Toast.makeText(RemoveAdsActivity.this, getString(R.string.purchase_not_completed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
