// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX AppCompat, not served by any
// registry here): the support action bar over the platform one, and the fragments of
// FragmentActivity.
package androidx.appcompat.app;

import android.widget.Toolbar;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }

    /**
     * Takes the platform android.widget.Toolbar, unlike AppCompat, whose setSupportActionBar takes
     * androidx.appcompat.widget.Toolbar.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
