/*
 * Checks what ServerConfig read from the test settings file. It then checks that
 * UserRegistry.disconnectAll closes the connections of sessions made through DatabaseRegistry and
 * empties the registry, and that closing a DbSession closes its stored RowSet statements and can
 * be repeated.
 */
package com.quaratra.dbcruiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * The settings file's registry, the user registry and the closing of a DbSession.
 */
public class RegistryTest {

    @Test
    public void serverConfigLoadsDriversConnectionsAndSettings() {
        DriverRegistry registry = ServerConfig.getInstance().getRegistry();
        assertEquals(Arrays.asList("H2", "MySQL"), registry.getProductNames());
        ArrayList ids = new ArrayList();
        for (int i = 0; i < registry.getConnections().size(); i++) {
            ids.add(((ConnectionItem)registry.getConnections().get(i)).getId());
        }
        assertEquals(Arrays.asList("archive", "test"), ids);
        assertEquals("jdbc:h2:mem:archive;DB_CLOSE_DELAY=-1", registry.findConnection("archive").getUrl());
        assertNull(registry.findDriver("org.example.NoDriver"));
        assertEquals("20", Settings.get("page.size"));
    }

    @Test
    public void disconnectAllClosesEverySessionAndEmptiesTheRegistry() throws Exception {
        DatabaseRegistry databases = new DatabaseRegistry();
        // Each getDbSession call registers its new DbSession with the UserRegistry, which is how
        // disconnectAll reaches these connections.
        Connection first = databases.getDbSession("test").getConnection();
        Connection second = databases.getDbSession("archive").getConnection();
        UserRegistry.getInstance().disconnectAll();
        assertTrue(first.isClosed() && second.isClosed());
        // UserRegistry is a single process-wide instance, so sessions created by tests that ran
        // earlier are disconnected here as well.
        assertEquals(0, UserRegistry.getInstance().countUsers());
    }

    @Test
    public void closingADbSessionClosesItsStatements() throws Exception {
        DbSession dbSession = new DatabaseRegistry().getDbSession("test");
        RowSet rowSet = new RowSet(dbSession, "SELECT 1");
        rowSet.prepare();
        dbSession.putStatement("one", rowSet);
        dbSession.close();
        assertTrue(rowSet.getResource().isClosed());
        // The second close checks that closing again throws nothing.
        dbSession.close();
    }
}
