package com.ixrotor.android.Ruet.activities.dialogs;

import android.app.DialogFragment;

/**
 * The licence agreement dialog. Nothing shows it yet.
 */
public class EulaDialogFragment extends DialogFragment {

    public interface ActivityComponent {
        void inject(EulaDialogFragment fragment);
    }
}
