/*
 * Singleton map from IM account to Buddy, cleared as a whole by clearBuddyCache.
 */
package com.jalteno.im.contact;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Chat partners seen in this login, by account.
 */
public class ContactDataCache {

    private static final ContactDataCache instance = new ContactDataCache();

    /**
     * Keyed by getAccount; adding the same account again replaces the buddy, and a null account
     * throws.
     */
    private final ConcurrentHashMap<String, Buddy> buddies = new ConcurrentHashMap<String, Buddy>();

    public static ContactDataCache getInstance() {
        return instance;
    }

    public boolean hasBuddy(String account) {
        return buddies.containsKey(account);
    }

    public void addOrUpdateBuddy(Buddy buddy) {
        buddies.put(buddy.getAccount(), buddy);
    }

    public void clearBuddyCache() {
        buddies.clear();
    }
}
