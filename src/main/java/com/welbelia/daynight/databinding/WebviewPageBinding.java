/*
 * Binds the webview_page layout, whose root is itself a WebView, so rootView and webView refer to
 * the same object; inflate builds the layout and passes it to bind, which only checks and casts
 * it.
 */
package com.welbelia.daynight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbelia.daynight.R;

public final class WebviewPageBinding {
    @NonNull
    private final WebView rootView;

    @NonNull
    public final WebView webView;

    private WebviewPageBinding(@NonNull WebView rootView, @NonNull WebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }

    @NonNull
    public WebView getRoot() {
        return rootView;
    }

    @NonNull
    public static WebviewPageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WebviewPageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.webview_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebviewPageBinding bind(@NonNull View rootView) {
        // Casting null would not throw, so this check makes a null root fail at once with a clear
        // message.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not a WebView throws ClassCastException here.
        WebView webView = (WebView) rootView;
        return new WebviewPageBinding((WebView) rootView, webView);
    }
}
