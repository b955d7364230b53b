/*
 * Binds the splash layout: its LinearLayout root and one percentage text view. It also holds find,
 * the shared lookup that every other binding in this package calls, so a missing view fails the
 * same way in all of them.
 */
package com.action.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.mobile.R;

/**
 * View binding for activity_splash.xml, written by hand in the form that Android's view binding generates.
 */
public final class ActivitySplashBinding {
    private final LinearLayout rootView;
    public final TextView textViewPercent;

    private ActivitySplashBinding(LinearLayout rootView, TextView textViewPercent) {
        this.rootView = rootView;
        this.textViewPercent = textViewPercent;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivitySplashBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_splash, null, false));
    }

    public static ActivitySplashBinding bind(View rootView) {
        return new ActivitySplashBinding((LinearLayout) rootView, (TextView) find(rootView, R.id.textViewPercent));
    }

    /**
     * Searches the root's subtree for the ID and throws when nothing matches. The message uses the
     * resource name in the form package:id/textViewPercent, instead of returning null for a later
     * cast or call to trip over.
     */
    static View find(View rootView, int id) {
        View view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
