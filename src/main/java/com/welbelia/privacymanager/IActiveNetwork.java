/*
 * A single-method contract that answers, for a given Context, whether a network connection is
 * available.
 */
package com.welbelia.privacymanager;

import android.content.Context;

/**
 * Interface to check if the device is online.
 */
public interface IActiveNetwork {

    boolean isConnected(Context context);
}
