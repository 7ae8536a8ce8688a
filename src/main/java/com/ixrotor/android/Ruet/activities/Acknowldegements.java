/*
 * Reuses the terms screen and swaps only the string resource it shows.
 */
package com.ixrotor.android.Ruet.activities;

import com.ixrotor.android.Ruet.R;

public class Acknowldegements extends TermsOfServices {

    @Override
    int text() {
        return R.string.acknowledgements;
    }
}
