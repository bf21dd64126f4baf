/*
 * Shows the upgrade screen. When billing is set up, the button shows the price from
 * DayNightApp.getIAB(), and a click starts the purchase, finishing the activity through its
 * callback. The action bar's up arrow closes the screen.
 */
package com.welbelia.daynight;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

// Offers the in-app upgrade purchase
public class UpgradeActivity extends AppCompatActivity {
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        setupActionBar();
        
        // Set price and enable button click
        final Button upgradeButton = findViewById(R.id.upgradeButton);
        
        // The price is filled in only when billing is ready and the price is not empty; otherwise
        // the button keeps its layout text.
        if(DayNightApp.getIAB().isBillingSetup()) {
            String price = DayNightApp.getIAB().getUpgradePrice();
            if(price != null && price.length() > 0) {
                upgradeButton.setText(String.format(getString(R.string.upgradeNowPrice), price));
            }
        }
        // The button is enabled even without billing, but then the click does nothing because the
        // same check is repeated.
        upgradeButton.setEnabled(true);
        upgradeButton.setOnClickListener(view -> {
            if (DayNightApp.getIAB().isBillingSetup()) {
                // finish is passed as the callback the IAB runs after the purchase flow.
                DayNightApp.getIAB().startPurchase(UpgradeActivity.this, UpgradeActivity.this::finish);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item is handled; every other item goes to the superclass.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
