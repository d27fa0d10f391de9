/*
 * Single enum instance that wraps DatabaseUtils contact calls and tells an optional listener after
 * each change that succeeds.
 */
package com.jalteno.auction.model;

import com.jalteno.auction.database.AccountInfo;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.service.LocalService;

import java.sql.SQLException;

public enum ContactManager {
    INSTANCE;

    private LocalService.OnContactUpdateListener mContactListener;

    /**
     * A null contact is ignored. The listener runs only after the write returns without an
     * SQLException.
     */
    public void addContact(Contact c) throws SQLException {
        if (c != null) {
            DatabaseUtils.createOrUpdateContact(c);

            if (mContactListener != null) {
                mContactListener.onUpdate();
            }
        }
    }

    /**
     * Prints and swallows any SQLException, so a null result can mean a failed query as well as no
     * match.
     */
    public Contact getContact(AccountInfo info, String id, Contact.Type type) {
        Contact contact = null;
        try {
            contact = DatabaseUtils.getContact(id, type, info);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return contact;
    }

    /**
     * Deletes within the current Account.INSTANCE account. Returns true, and notifies the
     * listener, only when more than 0 rows were removed; a null id gives false.
     */
    public boolean removeContact(String id) throws SQLException {
        int res = 0;
        if (id != null) {
            res = DatabaseUtils.deleteContact(Account.INSTANCE.getInfo(), id);
        }

        if (res > 0 && mContactListener != null) {
            mContactListener.onUpdate();
        }

        return res > 0;
    }


}
