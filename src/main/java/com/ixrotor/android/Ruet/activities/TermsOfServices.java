/*
 * Shows a string resource in a padded TextView built in code; a subclass chooses the text by
 * overriding text().
 */
package com.ixrotor.android.Ruet.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixrotor.android.Ruet.R;

public class TermsOfServices extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // These values are pixels, not dp.
        text.setPadding(32, 32, 32, 32);
        text.setText(text());
        setContentView(text);
    }

    /**
     * Package-private hook that Acknowldegements overrides.
     */
    int text() {
        return R.string.terms_of_services;
    }
}
