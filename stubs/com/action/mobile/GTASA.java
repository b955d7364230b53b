// Stand-in for the game itself, the native engine's activity that the launcher starts after the
// file check: it only shows that it was started.
package com.action.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GTASA extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("GTASA: игра запущена");
        setContentView(text);
    }
}
