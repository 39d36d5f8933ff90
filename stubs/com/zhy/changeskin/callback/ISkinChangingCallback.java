// Stand-in for the ChangeSkin library's skin change callback (com.zhy.changeskin), which is not
// served.
package com.zhy.changeskin.callback;

public interface ISkinChangingCallback {

    void onStart();

    void onComplete();

    void onError(Exception e);
}
