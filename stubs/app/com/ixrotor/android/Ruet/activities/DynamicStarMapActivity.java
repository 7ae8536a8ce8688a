// Stand-in for the sky map renderer, which is not part of this app: a plain screen.
package com.ixrotor.android.Ruet.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class DynamicStarMapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText("Sky simulation: a stand-in for the sky map renderer.");
        setContentView(text);
    }
}
