// Stand-in for androidx.fragment.app.FragmentManager (AndroidX Fragment, not served by any
// registry here): shows fragments in containers of its activity (or in dialogs), keeps a back
// stack of replacements and moves every fragment to the activity's lifecycle state.
package androidx.fragment.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

public class FragmentManager {
    static final int DESTROYED = 0;
    static final int CREATED = 1;
    static final int STARTED = 2;
    static final int RESUMED = 3;

    private final FragmentActivity mActivity;
    private final ArrayList<Fragment> mAdded = new ArrayList<>();
    private final Deque<Fragment[]> mBackStack = new ArrayDeque<>();
    private int mState = CREATED;

    FragmentManager(FragmentActivity activity) {
        mActivity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (f.mContainerId == id || (f.mView != null && f.mView.getId() == id)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Undoes the last replacement that was added to the back stack; false when there is none.
     */
    public boolean popBackStackImmediate() {
        Fragment[] entry = mBackStack.pollLast();
        if (entry == null) {
            return false;
        }
        remove(entry[1]);
        if (entry[0] != null) {
            add(entry[0], entry[1].mContainerId);
        }
        return true;
    }

    void replace(int containerId, Fragment fragment, boolean addToBackStack) {
        // Only the last fragment matching the id is removed, unlike AndroidX, whose replace
        // removes every fragment in that container.
        Fragment old = findFragmentById(containerId);
        if (old != null) {
            remove(old);
        }
        add(fragment, containerId);
        if (addToBackStack) {
            mBackStack.addLast(new Fragment[]{old, fragment});
        }
    }

    void add(Fragment fragment, int containerId) {
        ViewGroup container = mActivity.findViewById(containerId);
        View view = attach(fragment, containerId, container);
        if (container != null && view != null) {
            container.addView(view);
        }
        activate(fragment);
    }

    /**
     * Brings an attached fragment to the state of the activity.
     */
    void activate(Fragment fragment) {
        moveToState(fragment, mState);
    }

    /**
     * Creates the fragment and its view; a fragment from a layout's fragment tag is moved to the
     * activity's state once its view is in place.
     */
    View attach(Fragment fragment, int containerId, ViewGroup container) {
        fragment.mActivity = mActivity;
        fragment.mFragmentManager = this;
        fragment.mContainerId = containerId;
        mAdded.add(fragment);
        fragment.onCreate(null);
        fragment.mView = fragment.onCreateView(mActivity.getLayoutInflater(), container, null);
        fragment.mState = CREATED;
        return fragment.mView;
    }

    void remove(Fragment fragment) {
        moveToState(fragment, CREATED);
        fragment.onDestroyView();
        if (fragment.mView != null && fragment.mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) fragment.mView.getParent()).removeView(fragment.mView);
        }
        fragment.mView = null;
        // A fragment replaced onto the back stack is fully destroyed here and later goes through
        // onCreate again, unlike AndroidX, which only destroys its view and keeps it created until
        // the entry is popped.
        fragment.onDestroy();
        fragment.mState = DESTROYED;
        fragment.mActivity = null;
        fragment.mFragmentManager = null;
        mAdded.remove(fragment);
    }

    void dispatchState(int state) {
        mState = state;
        for (Fragment fragment : new ArrayList<>(mAdded)) {
            moveToState(fragment, state);
        }
    }

    void dispatchDestroy() {
        for (Fragment fragment : new ArrayList<>(mAdded)) {
            remove(fragment);
        }
        mBackStack.clear();
        mState = DESTROYED;
    }

    void dispatchSaveInstanceState(Bundle outState) {
        for (Fragment fragment : mAdded) {
            fragment.onSaveInstanceState(outState);
        }
    }

    private void moveToState(Fragment f, int state) {
        while (f.mState < state && f.mActivity != null) {
            if (f.mState == CREATED) {
                f.onStart();
            } else {
                f.onResume();
            }
            f.mState++;
        }
        while (f.mState > state && f.mState > CREATED) {
            if (f.mState == RESUMED) {
                f.onPause();
            } else {
                f.onStop();
            }
            f.mState--;
        }
    }
}
