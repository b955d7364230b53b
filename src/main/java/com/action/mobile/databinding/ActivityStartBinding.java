/*
 * Binds the start layout: the LinearLayout root, the install button and the nickname field.
 * inflate builds the layout without a parent. bind resolves both widgets through
 * ActivitySplashBinding.find, so either missing ID throws a NullPointerException carrying its
 * resource name.
 */
package com.action.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.action.mobile.R;

/**
 * View binding for activity_start.xml, written by hand in the form that Android's view binding generates.
 */
public final class ActivityStartBinding {
    private final LinearLayout rootView;
    public final Button buttonInstall;
    public final EditText editTextNickname;

    private ActivityStartBinding(LinearLayout rootView, Button buttonInstall, EditText editTextNickname) {
        this.rootView = rootView;
        this.buttonInstall = buttonInstall;
        this.editTextNickname = editTextNickname;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityStartBinding inflate(LayoutInflater inflater) {
        // The root is not attached to a parent; StartActivity passes it to setContentView.
        return bind(inflater.inflate(R.layout.activity_start, null, false));
    }

    public static ActivityStartBinding bind(View rootView) {
        return new ActivityStartBinding((LinearLayout) rootView, (Button) ActivitySplashBinding.find(rootView, R.id.buttonInstall), (EditText) ActivitySplashBinding.find(rootView, R.id.editTextNickname));
    }
}
