/*
 * Gives typed access to the install layout's root, its two progress bars and its two text views.
 * inflate inflates the layout detached and passes its root to bind. bind finds every widget by ID
 * with ActivitySplashBinding.find and casts each one to its field's type. If an ID is absent, find
 * throws a NullPointerException naming it.
 */
package com.action.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.action.mobile.R;

/**
 * View binding for activity_install.xml, written by hand in the form that Android's view binding generates.
 */
public final class ActivityInstallBinding {
    private final LinearLayout rootView;
    public final ProgressBar progressBar;
    public final TextView textViewProgress;
    public final ProgressBar unzipPB;
    public final TextView warnText;

    private ActivityInstallBinding(LinearLayout rootView, ProgressBar progressBar, TextView textViewProgress, ProgressBar unzipPB, TextView warnText) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.textViewProgress = textViewProgress;
        this.unzipPB = unzipPB;
        this.warnText = warnText;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityInstallBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_install, null, false));
    }

    public static ActivityInstallBinding bind(View rootView) {
        // All four lookups are evaluated as constructor arguments, so one absent or mistyped view
        // fails the whole bind and no partial binding is ever returned.
        return new ActivityInstallBinding((LinearLayout) rootView, (ProgressBar) ActivitySplashBinding.find(rootView, R.id.progressBar), (TextView) ActivitySplashBinding.find(rootView, R.id.textViewProgress), (ProgressBar) ActivitySplashBinding.find(rootView, R.id.unzipPB), (TextView) ActivitySplashBinding.find(rootView, R.id.warnText));
    }
}
