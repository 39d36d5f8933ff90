/*
 * A single callback that AppAgent.exit invokes; MainActivity finishes itself from it.
 */
package org.ixtafen.lib.ads.dialog;

/**
 * Told when the user confirms leaving the app (AppAgent.exit).
 */
public interface OnExitListener {

    void onExitEvent();
}
