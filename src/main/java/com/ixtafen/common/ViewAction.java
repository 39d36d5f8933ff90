/*
 * A callback that performs an action on a view, selected by an int type.
 */
package com.ixtafen.common;

import android.view.View;

public interface ViewAction {

    void perform(View view, int type);
}
