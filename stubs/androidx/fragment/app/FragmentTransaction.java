// Stand-in for androidx.fragment.app.FragmentTransaction (AndroidX Fragment, not served by any
// registry here): replaces the fragment of a container, optionally so that back undoes it.
package androidx.fragment.app;

public class FragmentTransaction {
    private final FragmentManager mManager;
    private int mContainerId;
    private Fragment mFragment;
    private boolean mAddToBackStack;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        mContainerId = containerViewId;
        mFragment = fragment;
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        return this;
    }

    public int commit() {
        // Runs at once, unlike AndroidX, whose commit is scheduled to run later.
        mManager.replace(mContainerId, mFragment, mAddToBackStack);
        return 0;
    }
}
