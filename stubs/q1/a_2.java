// Stand-in for the view-binding lookup helper that the generated binding classes in
// databinding/ call under its obfuscated name: finds a child view of the root by id.
package q1;

import android.view.View;

public class a_2 {
    public static <T extends View> T a(View rootView, int id) {
        return rootView.findViewById(id);
    }
}
