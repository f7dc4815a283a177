/*
 * Boots the watch-together dialog: readies Hawk and UiHelper, makes the dialog both the host for
 * its callbacks and the shared WatchEngine's listener, then shows it.
 */
package com.rensanix.android.tv;

import android.app.Activity;
import android.os.Bundle;

import com.orhanobut.hawk.Hawk;
import com.rensanix.android.tv.lvdou.WatchEngine;
import com.rensanix.android.tv.lvdou.dialog.WatchTogetherDialog;

import unnamed.UiHelper;

public class MainActivity extends Activity implements WatchTogetherDialog.Host {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Hawk.init(this).build();
        // showToast needs the context that init stores.
        UiHelper.init(this);
        WatchTogetherDialog dialog = WatchTogetherDialog.create(this, this);
        WatchEngine.get().setListener(dialog);
        dialog.show();
    }

    @Override
    public void onWatchCreate(boolean fromCollapse, WatchTogetherDialog self) {
        // A failed create is reported only here: WatchEngine passes (null, message) to the pending
        // callback and then skips its listener's onError.
        WatchEngine.get().create((state, errMsg) -> {
            if (state == null) UiHelper.showToast(errMsg);
        });
    }

    @Override
    public void onWatchJoined(WatchEngine.RoomState state, WatchTogetherDialog self) {}

    @Override
    public void onWatchLeft(WatchTogetherDialog self) {}
}
