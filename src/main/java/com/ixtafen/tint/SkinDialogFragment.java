/*
 * Dialog fragment that applies the current skin to its view once the activity exists, and writes
 * nothing into the saved state bundle.
 */
package com.ixtafen.tint;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zhy.changeskin.SkinManager;

public class SkinDialogFragment extends DialogFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SkinManager.getInstance().injectSkin(getView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
