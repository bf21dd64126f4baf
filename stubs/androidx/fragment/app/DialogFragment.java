// Stand-in for androidx.fragment.app.DialogFragment (AndroidX Fragment, not served by any
// registry here): a fragment shown in a dialog, made by onCreateDialog, with the view of
// onCreateView as its content when there is one.
package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

public class DialogFragment extends Fragment {
    private Dialog mDialog;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getContext());
    }

    public void show(FragmentManager manager, String tag) {
        View view = manager.attach(this, View.NO_ID, null);
        // Always passes null saved state, unlike DialogFragment, which passes the saved state when
        // re-created.
        mDialog = onCreateDialog(null);
        if (view != null) {
            mDialog.setContentView(view);
        }
        mDialog.setOnDismissListener(dialog -> {
            if (isAdded()) {
                getParentFragmentManager().remove(this);
            }
        });
        mDialog.show();
        manager.activate(this);
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
