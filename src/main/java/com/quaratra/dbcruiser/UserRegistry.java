/*
 * Singleton map from id to User, created at the end of the static block so that the instance's
 * logger finds the lookup table already filled. Users are added, removed and looked up by id.
 * Disconnecting works either on one id or on a snapshot array of all users, calling killConnection
 * on each. The backing Hashtable synchronizes each single call, but disconnectAll holds no lock
 * across its loop.
 */
package com.quaratra.dbcruiser;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Keeps the users by id and can kill their connections.
 */
class UserRegistry {

    private Logger logger = Logger.getLogger(lookupStrings[1]);

    private static UserRegistry instance = null;

    /**
     * Non-null once the class is loaded, since the static block assigns it.
     */
    public static UserRegistry getInstance() {
        return instance;
    }

    private Hashtable users = new Hashtable();

    private UserRegistry() {}

    void addUser(String id, User user) {
        // A null user is ignored because Hashtable rejects null values; a null id with a real user
        // still throws.
        if (user != null) {
            // A user added under an existing id replaces the previous one.
            users.put(id, user);
        }
    }

    void removeUser(String id) {
        users.remove(id);
    }

    User getUser(String id) {
        return (User)users.get(id);
    }

    void disconnectUser(String id) {
        User user = getUser(id);
        // An unknown id does nothing.
        if (user != null) user.killConnection();
    }

    void disconnectAll() {
        logger.debug(lookupStrings[0]);
        if (users != null) {
            // Works on a snapshot, so users added or removed during the loop are not seen, and
            // disconnected users stay in the map.
            User[] list = getUsers();
            for (int i = 0; i < list.length; i++) {
                list[i].killConnection();
                // Clears only the array slot; the map still holds the user.
                list[i] = null;
            }
        }
    }

    User[] getUsers() {
        return (User[])users.values().toArray(new User[users.size()]);
    }

    int countUsers() { return users.size(); }

    // Decoded at class load: XOR with a repeating five-value key.
    private static final String[] lookupStrings;
    static {
        String[] values = new String[2];
        String data = "";
        for (int s = 0; s < values.length; ++s) {
            char[] chars = data.toCharArray();
            for (int i = 0, l = chars.length; i < l; ++i) {
                switch (i % 5) {
                    // The key is picked by index mod 5; for example, index 4 takes 11, and index 5
                    // wraps back to 109.
                    case 0: chars[i] ^= 109;
                        break;
                    case 1: chars[i] ^= 121;
                        break;
                    case 2: chars[i] ^= 107;
                        break;
                    case 3: chars[i] ^= 110;
                        break;
                    default: chars[i] ^= 11;
                }
            }
            values[s] = new String(chars).intern();
            data = "";
        }
        lookupStrings = values;
        // the instance's logger needs the lookup table, so create it last
        instance = new UserRegistry();
    }
}
