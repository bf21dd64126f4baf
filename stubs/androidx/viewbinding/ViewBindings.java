// Stand-in for androidx.viewbinding.ViewBindings, the view lookup helper that the generated
// binding classes in databinding/ call: finds a child view of the root by id.
package androidx.viewbinding;

import android.view.View;

public class ViewBindings {
    public static <T extends View> T findChildViewById(View rootView, int id) {
        // May return the root itself, unlike AndroidX.
        return rootView.findViewById(id);
    }
}
