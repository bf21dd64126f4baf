/*
 * A single-method contract that reports whether the app runs as the pro version.
 */
package com.welbelia.privacymanager;

/**
 * Interface to check if the app runs as pro version.
 */
public interface IProVersionState {

    boolean isProVersion();
}
