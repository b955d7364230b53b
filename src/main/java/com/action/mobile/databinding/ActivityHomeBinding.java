/*
 * Gives typed access to the home layout's root and its four widgets. inflate builds the layout and
 * hands the root to bind. bind looks up each widget by ID through ActivitySplashBinding.find and
 * casts it. Every lookup runs as a constructor argument, so a missing or wrongly typed view throws
 * before any instance exists. HomeActivity then reads and sets the widgets through the public
 * fields.
 */
package com.action.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.action.mobile.R;

/**
 * View binding for activity_home.xml, written by hand in the form that Android's view binding generates.
 */
public final class ActivityHomeBinding {
    private final LinearLayout rootView;
    public final Button buttonGraphics;
    public final Button buttonPlay;
    public final Button buttonStandardGraphics;
    public final EditText editTextNickname;

    private ActivityHomeBinding(LinearLayout rootView, Button buttonGraphics, Button buttonPlay, Button buttonStandardGraphics, EditText editTextNickname) {
        this.rootView = rootView;
        this.buttonGraphics = buttonGraphics;
        this.buttonPlay = buttonPlay;
        this.buttonStandardGraphics = buttonStandardGraphics;
        this.editTextNickname = editTextNickname;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityHomeBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false leaves the root detached, so the caller must pass
        // getRoot to setContentView itself.
        return bind(inflater.inflate(R.layout.activity_home, null, false));
    }

    public static ActivityHomeBinding bind(View rootView) {
        return new ActivityHomeBinding((LinearLayout) rootView, (Button) ActivitySplashBinding.find(rootView, R.id.buttonGraphics), (Button) ActivitySplashBinding.find(rootView, R.id.buttonPlay), (Button) ActivitySplashBinding.find(rootView, R.id.buttonStandardGraphics), (EditText) ActivitySplashBinding.find(rootView, R.id.editTextNickname));
    }
}
