/*
 * Hosts two tab buttons above one fragment container. onCreate titles the buttons through
 * PrivacyManager, wires each to showTab and then opens the tab named by the intent. Each showTab
 * call swaps the fragment and switches which button can be pressed. The up arrow just finishes the
 * activity.
 */
package com.welbelia.daynight;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.welbelia.privacymanager.AboutImprintFragment;
import com.welbelia.privacymanager.AboutPrivacyFragment;
import com.welbelia.privacymanager.PrivacyManager;

// Shows the imprint and the privacy policy as two tabs; the "tab_idx" extra picks the first one
public class AboutActivity extends AppCompatActivity {

    /**
     * Kept as fields because showTab, reached from both click listeners and from onCreate, sets
     * their enabled state.
     */
    private Button mImprintTab;
    private Button mPrivacyTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        PrivacyManager privacyManager = PrivacyManager.getInstance();
        // Both buttons must be found before the showTab call at the end of onCreate, which touches
        // them.
        mImprintTab = findViewById(R.id.imprintTabButton);
        mImprintTab.setText(privacyManager.getImprintTitle(this));
        mImprintTab.setOnClickListener(v -> showTab(0));
        mPrivacyTab = findViewById(R.id.privacyTabButton);
        mPrivacyTab.setText(privacyManager.getPrivacyPolicyTitle(this));
        mPrivacyTab.setOnClickListener(v -> showTab(1));

        // 0 imprint, 1 privacy policy
        showTab(getIntent().getIntExtra("tab_idx", 0));
    }

    /**
     * Shows the fragment of the tab; the button of the shown tab is disabled.
     */
    private void showTab(int tabIdx) {
        // Any index other than 1, such as 0 or an unexpected 5, shows the imprint.
        boolean privacy = tabIdx == 1;
        Fragment fragment = privacy ? new AboutPrivacyFragment() : new AboutImprintFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.aboutFragmentContainer, fragment).commit();
        // Only the tab that is not shown stays clickable, so pressing the shown tab cannot create
        // its fragment again.
        mImprintTab.setEnabled(privacy);
        mPrivacyTab.setEnabled(!privacy);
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
