/*
 * Puts an AnimationFragment over the whole content area and acts as the SharingHandler's data
 * provider, passing media creation and the message text on to that fragment. Sharing begins in
 * startSharing, which builds a new SharingHandler each time. The storage permission answer is
 * routed back to that same handler.
 */
package com.welbelia.daynight;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

// Shows the animation screen and shares its animated GIF
public class AnimationActivity extends AppCompatActivity implements SharingHandler.DataProvider {
    private AnimationFragment mAnimationFragment;
    /**
     * Null until startSharing runs, so a storage permission result that arrives earlier is
     * ignored.
     */
    private SharingHandler mSharingHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Kept in a field because createMediaFile and getMessage forward to it; a new one is added
        // on every onCreate.
        mAnimationFragment = AnimationFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mAnimationFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void startSharing() {
        mSharingHandler = new SharingHandler(this, this);
        mSharingHandler.startSharing();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == DataModel.PERMISSION_REQUEST_STORAGE && mSharingHandler != null) {
            // An empty grantResults, as when the request is interrupted, counts as denied.
            mSharingHandler.doShareIntent(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    public SharingHandler.SharedInfoType getSharedInfoType() {
        return SharingHandler.SharedInfoType.ANIMATION;
    }

    @Override
    public void createMediaFile(SharingHandler.MediaFileHandler mediaFileHandler) {
        // The fragment reports the finished file or the error through mediaFileHandler, not
        // through a return value.
        mAnimationFragment.generateMediaFile(mediaFileHandler);
    }

    @Override
    public String getMessage() {
        return mAnimationFragment.getTweet();
    }
}
