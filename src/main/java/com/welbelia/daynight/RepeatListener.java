/*
 * Fires repeated clicks through a Handler. ACTION_DOWN clicks once and schedules mRepeatTask,
 * which reschedules itself before each click. ACTION_UP or ACTION_CANCEL removes the task.
 * mTouchedView carries the pressed view from the touch event to the task.
 */
package com.welbelia.daynight;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for buttons that repeat while held: one click on press, another after the
 * initial interval, then one every normal interval until the finger is lifted or the touch is
 * cancelled.
 */
public class RepeatListener implements View.OnTouchListener {

    /**
     * The no-argument Handler binds to the creating thread's Looper, so the listener must be built
     * on such a thread, normally the UI thread.
     */
    private final Handler mHandler = new Handler();
    private final int mInitialInterval;
    private final int mNormalInterval;
    private final View.OnClickListener mClickListener;
    private View mTouchedView;

    private final Runnable mRepeatTask = new Runnable() {
        @Override
        public void run() {
            // Rescheduled before the click, so the time the click takes does not delay the next
            // one.
            mHandler.postDelayed(this, mNormalInterval);
            mClickListener.onClick(mTouchedView);
        }
    };

    public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        mInitialInterval = initialInterval;
        mNormalInterval = normalInterval;
        mClickListener = clickListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drops a task left from an earlier press, so two repeat chains never run at once.
                mHandler.removeCallbacks(mRepeatTask);
                mTouchedView = view;
                view.setPressed(true);
                mClickListener.onClick(view);
                mHandler.postDelayed(mRepeatTask, mInitialInterval);
                // Returning true claims the gesture, so the later UP or CANCEL events reach this
                // listener.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mRepeatTask);
                view.setPressed(false);
                mTouchedView = null;
                return true;
        }
        // Other actions, such as moves, are not consumed; the repeat keeps running even if the
        // finger slides off the view.
        return false;
    }
}
