// Stand-in for androidx.core.app.ActivityCompat (AndroidX Core, not served by any registry
// here): only the members the sources call, handed on to the platform.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Calls the platform directly, without ActivityCompat's handling for API levels below 23.
        activity.requestPermissions(permissions, requestCode);
    }
}
