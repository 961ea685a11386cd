/*
 * Inflates activity_main without a parent and looks up its views once, so callers reach them as
 * fields rather than calling findViewById each time. The caller gets the inflated tree from
 * getRoot and must attach it, for example as the content view.
 */
package com.example.sellerandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.example.sellerandroid.R;

/**
 * What view binding generates for activity_main, written by hand as there is no Gradle here.
 */
public final class ActivityMainBinding {
    private final FrameLayout rootView;
    public final WebView webView;
    public final ProgressBar loading;
    public final Button btnOpenLink;
    public final RelativeLayout rllError;
    public final ImageButton imbRetry;

    /**
     * If an id is missing from the layout, its field is null, because findViewById returns null
     * for it.
     */
    private ActivityMainBinding(FrameLayout rootView) {
        this.rootView = rootView;
        webView = rootView.findViewById(R.id.webView);
        loading = rootView.findViewById(R.id.loading);
        btnOpenLink = rootView.findViewById(R.id.btnOpenLink);
        rllError = rootView.findViewById(R.id.rllError);
        imbRetry = rootView.findViewById(R.id.imbRetry);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // The cast requires the layout's root to be a FrameLayout. With attachToRoot false,
        // nothing is attached here.
        return new ActivityMainBinding((FrameLayout) inflater.inflate(R.layout.activity_main, null, false));
    }
}
