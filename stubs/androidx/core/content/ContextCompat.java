// Stand-in for androidx.core.content.ContextCompat (AndroidX Core, not served by any registry
// here): only the member the sources call, handed on to the platform.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
