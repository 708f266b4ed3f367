/*
 * Holds the profile fields that are written out as JSON. Only uid and babySex have getters; the
 * other fields are carried only for serialization.
 */
package com.gq.hp.downloadlib.parentscenter;

/**
 * The logged-in profile, kept as JSON by LoginStateHolder; uid "-1" means logged out.
 */
public class LoginStateBean {
    private String uid;
    private String head;
    private String nickname;
    private boolean babySex;
    private String birthday;
    private String phone;

    public LoginStateBean(String uid, String head, String nickname, boolean babySex, String birthday, String phone) {
        this.uid = uid;
        this.head = head;
        this.nickname = nickname;
        this.babySex = babySex;
        this.birthday = birthday;
        this.phone = phone;
    }

    public String getUid() {
        return uid;
    }

    public boolean getBabySex() {
        return babySex;
    }
}
