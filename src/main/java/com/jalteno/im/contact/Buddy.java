package com.jalteno.im.contact;

import android.text.TextUtils;

/**
 * A chat partner: IM account and name. The display name falls back to the account.
 */
public class Buddy {

    private String account;

    private String name;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayname() {
        return TextUtils.isEmpty(name) ? account : name;
    }
}
