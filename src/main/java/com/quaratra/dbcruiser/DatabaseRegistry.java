/*
 * Keeps one DbSession per connection name for an HTTP session, creating it on first request from
 * the configured ConnectionItem and registering it with the UserRegistry under its key, from which
 * it can later be disconnected.
 */
package com.quaratra.dbcruiser;

import java.util.Hashtable;

/**
 * The database sessions of one HTTP session, by connection name.
 */
class DatabaseRegistry {

    private Hashtable sessions = new Hashtable();

    DbSession getDbSession(String name) {
        DbSession dbSession = (DbSession)sessions.get(name);
        if (dbSession == null) {
            ConnectionItem item = ServerConfig.getInstance().getRegistry().findConnection(name);
            dbSession = new DbSession(new ConnectionProvider(item), item.getName(), CharTable.nextUniqueId());
            dbSession.setName(item.getName());
            dbSession.setSchema(item.getSchema());
            UserRegistry.getInstance().addUser(dbSession.getKey(), dbSession);
            sessions.put(name, dbSession);
        }
        return dbSession;
    }
}
