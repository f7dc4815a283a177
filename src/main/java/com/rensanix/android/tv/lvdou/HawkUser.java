/*
 * Reads the user info saved under Hawk's userInfo key, so Hawk must be initialised first.
 */
package com.rensanix.android.tv.lvdou;

import com.orhanobut.hawk.Hawk;
import com.rensanix.android.tv.lvdou.bean.AdmUser;

public class HawkUser {
    public static AdmUser.DataBean.UserinfoBean userInfo() {
        return Hawk.get("userInfo");
    }
}
