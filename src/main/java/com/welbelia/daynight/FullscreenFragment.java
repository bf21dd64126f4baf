/*
 * Shows the world map full screen, with an optional date/time caption that writes the shared
 * DataModel's time through the long-date and time formats. When the caption is on, its color shows
 * whether the model time is unchanged: black or white normally, blue or yellow otherwise. Tapping
 * the caption resets the model to now, restarts the update timer and forces a map rebuild. The
 * base class refreshes the screen through updateFields, which uses the same method as the first
 * draw.
 */
package com.welbelia.daynight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.welbelia.daynight.databinding.FragmentFullscreenBinding;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Fragment to display world map in full screen mode
 */

public class FullscreenFragment extends UpdateableFragment {

    private FragmentFullscreenBinding binding;

    /**
     * Both formats come from the activity's application context in onCreateView.
     */
    private DateFormat mLongDateFormat;
    private DateFormat mTimeFormat;

    /**
     * The caption text is set before the image, and it is written even when the caption is hidden.
     */
    private void updateDayNightImage(boolean updateMap) {
        DataModel model = DataModel.getDataModel();
        Calendar dateTime = model.getCurrentDateTimeUTC();
        // The format string takes two arguments: the long date, then the time.
        binding.textViewDateTime.setText(
                String.format(getString(R.string.dateTimeString),
                        mLongDateFormat.format(dateTime.getTime()),
                        mTimeFormat.format(dateTime.getTime())));

        Bitmap bitmap = model.updateDayNightImage(getContext(), updateMap);

        binding.WorldImageView.setImageBitmap(bitmap);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentFullscreenBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        initAds(root);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            mLongDateFormat = android.text.format.DateFormat.getLongDateFormat(activity.getApplicationContext());
            mTimeFormat = android.text.format.DateFormat.getTimeFormat(activity.getApplicationContext());
        }

        DataModel dataModel = DataModel.getDataModel();
        binding.WorldImageView.setDayNightImage(dataModel.getDayNightImage(), dataModel.getImageConfig());

        Context context = getContext();
        if (context != null) {
            int backgroundColor = dataModel.getFullScreenBackground(context);
            if (dataModel.showDateTimeFullScreen()) {
                // For example, a white background with a changed time gives blue text; a dark
                // background with an unchanged time gives white.
                boolean unchanged = dataModel.isCurrentTimeUnchanged();
                int textColor;
                if (backgroundColor == Color.WHITE) {
                    textColor = unchanged ? Color.BLACK : Color.BLUE;
                } else {
                    textColor = unchanged ? Color.WHITE : Color.YELLOW;
                }
                binding.textViewDateTime.setTextColor(textColor);

                // The click handler is attached only while the caption is shown.
                binding.textViewDateTime.setOnClickListener(view -> {
                    dataModel.now();
                    startUpdateTimer();
                    // After resetting to now, the caption returns to the normal color for the
                    // background.
                    int color = backgroundColor == Color.WHITE ? Color.BLACK : Color.WHITE;
                    binding.textViewDateTime.setTextColor(color);
                    updateDayNightImage(true);
                });

                if (!unchanged) {
                    // Shown once per view creation, whenever the model time was changed when the
                    // view was built.
                    Toast.makeText(context, getString(R.string.noAutoUpdate), Toast.LENGTH_LONG).show();
                }
            } else {
                binding.textViewDateTime.setVisibility(View.GONE);
            }

            binding.fullScreenLayout.setBackgroundColor(backgroundColor);

            if (activity != null) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(Color.BLACK);
            }
        }

        // The first draw is not forced and comes after the formats and colors are set.
        updateDayNightImage(false);

        return root;
    }

    @Override
    public void updateFields(boolean forceImageUpdate) {
        // Delegates to the same method as the first draw, passing on the force flag.
        updateDayNightImage(forceImageUpdate);
    }
}
