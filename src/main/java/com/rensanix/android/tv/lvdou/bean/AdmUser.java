/*
 * Carries a user's id, nickname and avatar as private fields with getters only, and nothing here
 * writes them.
 */
package com.rensanix.android.tv.lvdou.bean;

public class AdmUser {
    public static class DataBean {
        public static class UserinfoBean {
            private int id;
            private String nickname, avatar;

            public int getId() { return id; }
            public String getNickname() { return nickname; }
            public String getAvatar() { return avatar; }
        }
    }
}
