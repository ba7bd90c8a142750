/*
 * Tests the middleware repository's database keywords. Static helpers map a database type,
 * ignoring case, to a JDBC URL and a driver class, and return null for unknown types. Conditions
 * are name/value pairs, and an odd count is rejected. getMatchingRecords keeps the rows in which
 * every condition value equals the row's value. The last test needs a reachable local MySQL
 * database with an AUDIT_EVENTS table of six columns. It inserts rows directly over JDBC and
 * checks the audit keywords, which wait up to a timeout and return their matches as flat
 * name/value lists.
 */
package com.selvolix.robotframework.rfmiddlewarelibrary.keywords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class RFMiddlewareRepositoryTest {

    @Test
    public void connectionStringAndDriverPerDbType() {
        // Each type has its own URL shape. Sybase and MySQL put the port after a colon, Oracle
        // uses a thin @host:port: form, and SQL Server adds DatabaseName and SelectMethod.
        assertEquals("jdbc:sybase:Tds:h:5000/db", RFMiddlewareRepository.getDBConnection("sybase", "h", 5000, "db"));
        assertEquals("jdbc:oracle:thin:@h:1521:db", RFMiddlewareRepository.getDBConnection("ORACLE", "h", 1521, "db"));
        assertEquals("jdbc:mysql://h:3307/db", RFMiddlewareRepository.getDBConnection("MySql", "h", 3307, "db"));
        assertEquals("jdbc:sqlserver://h:1434;DatabaseName=db;SelectMethod=cursor",
                RFMiddlewareRepository.getDBConnection("SQLSERVER", "h", 1434, "db"));
        assertNull(RFMiddlewareRepository.getDBConnection("DB2", "h", 1, "db"));

        assertEquals("com.sybase.jdbc3.jdbc.SybDriver", RFMiddlewareRepository.getDBDriverName("Sybase"));
        assertEquals("oracle.jdbc.driver.OracleDriver", RFMiddlewareRepository.getDBDriverName("oracle"));
        assertEquals("com.mysql.jdbc.Driver", RFMiddlewareRepository.getDBDriverName("MYSQL"));
        assertEquals("com.microsoft.sqlserver.jdbc.SQLServerDriver", RFMiddlewareRepository.getDBDriverName("sqlserver"));
        assertNull(RFMiddlewareRepository.getDBDriverName("DB2"));

        RuntimeException e = assertThrows(RuntimeException.class, () -> new RFMiddlewareRepository(null)
                .setDBMSConnection("DB2", "h", 1, "db", "u", "p"));
        // An unknown type makes setDBMSConnection throw with the type in its message.
        assertTrue(e.getMessage().startsWith("Illegal dbType (DB2)"));
    }

    @Test
    public void oddConditionIsRejected() {
        RFMiddlewareRepository repo = new RFMiddlewareRepository(null);
        // The count in the message is that of the trailing condition list, which has one element
        // here.
        String msg = "Illegal condition. The number of elements in list has to be even. Elements in condition are 1";
        assertEquals(msg, assertThrows(RuntimeException.class,
                () -> repo.verifyAuditEvent("c", "e", "i", "t", "1s", "Description")).getMessage());
        assertEquals(msg, assertThrows(RuntimeException.class,
                () -> repo.verifyAuditEventWithTimestamp(0, "1s", "Description")).getMessage());
    }

    @Test
    public void matchingRecordsMeetEveryConditionPair() {
        Map<String, Object> r1 = record("A", "x", "B", 1);
        Map<String, Object> r2 = record("A", "x", "B", 2);
        Map<String, Object> r3 = record("A", null, "B", 2);
        List<Map<String, Object>> rows = Arrays.asList(r1, r2, r3);
        RFMiddlewareRepository repo = new RFMiddlewareRepository(null);

        // Each result is a flat list of alternating names and values; toMap turns it back into a
        // map for comparison.
        List<Object> res = repo.getMatchingRecords(rows, record("A", "x", "B", 2));
        assertEquals(1, res.size());
        assertEquals(r2, toMap((List<?>) res.get(0)));

        // An empty condition matches every row.
        assertEquals(3, repo.getMatchingRecords(rows, new HashMap<>()).size());
        assertEquals(2, repo.getMatchingRecords(rows, record("B", 2)).size());
        // Matching compares with equals, so a Long 2 does not match an Integer 2.
        assertEquals(0, repo.getMatchingRecords(rows, record("B", 2L)).size());
        // A null condition value matches nothing, not even the row whose A is null.
        assertEquals(0, repo.getMatchingRecords(rows, record("A", null)).size());
        // A column that no row has matches nothing.
        assertEquals(0, repo.getMatchingRecords(rows, record("C", "x")).size());
    }

    @Test
    public void auditEventsAreVerifiedInTheDatabase() throws Exception {
        RFMiddlewareRepository repo = new RFMiddlewareRepository();
        // Needs a reachable local MySQL database and uses the credentials given in the call.
        repo.setDBMSConnection("MYSQL", "127.0.0.1", 3306, "rfmw", "rfmw", "rfmw");
        try {
            repo.deleteAllAuditEvents();
            // Rows are inserted over a separate JDBC connection, not through the repository.
            try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1/rfmw", "rfmw", "rfmw");
                    PreparedStatement ps = c.prepareStatement("INSERT INTO AUDIT_EVENTS VALUES (?,?,?,?,?,?)")) {
                insert(ps, "E1", 100.0, "first");
                // An id containing a single quote must still be found by verifyAuditEvent below.
                insert(ps, "E'2", 200.0, "second");
            }

            // The four leading arguments are the values inserted in the first four columns,
            // followed by the timeout and then name/value pairs. The result carries every column
            // by name.
            List<Object> res = repo.verifyAuditEvent("CAT", "ENT", "E1", "T1", "2s", "Description", "first");
            assertEquals(1, res.size());
            Map<String, Object> row = toMap((List<?>) res.get(0));
            assertEquals("first", row.get("Description"));
            assertEquals(100.0, row.get("EventTimestamp"));

            res = repo.verifyAuditEvent("CAT", "ENT", "E'2", "T1", "2s");
            assertEquals("second", toMap((List<?>) res.get(0)).get("Description"));

            // Only events after the given timestamp match: 150 leaves E'2 at 200 but not E1 at
            // 100, and 250 leaves none.
            res = repo.verifyAuditEventWithTimestamp(150.0, "2s", "Category", "CAT");
            assertEquals(1, res.size());
            assertEquals("E'2", toMap((List<?>) res.get(0)).get("EntityId"));

            // The count is passed as text and must equal the table's row count exactly.
            repo.verifyNumAuditEvents("2");
            assertThrows(RuntimeException.class, () -> repo.verifyNumAuditEvents("3"));

            RuntimeException e = assertThrows(RuntimeException.class,
                    () -> repo.verifyAuditEvent("CAT", "ENT", "E1", "T1", "1s", "Description", "second"));
            assertTrue(e.getMessage().startsWith("Verify Audit Event Failed. No records verify the condition."));
            e = assertThrows(RuntimeException.class,
                    () -> repo.verifyAuditEventWithTimestamp(250.0, "1s", "Category", "CAT"));
            assertTrue(e.getMessage().startsWith("Verify Audit Event Failed. No records verify the condition."));

            repo.deleteAllAuditEvents();
            repo.verifyNumAuditEvents("0");
        } finally {
            // The connection is closed even when an assertion fails.
            repo.closeDBMSConnection();
        }
    }

    /**
     * Binds the six column values by position, counting from 1 as JDBC requires. Every value is
     * fixed except the id, the timestamp and the description.
     */
    private static void insert(PreparedStatement ps, String entityId, double ts, String desc) throws Exception {
        Object[] values = {"CAT", "ENT", entityId, "T1", ts, desc};
        for (int i = 0; i < values.length; i++) {
            ps.setObject(i + 1, values[i]);
        }
        ps.executeUpdate();
    }

    /**
     * Builds a map from alternating name and value arguments. An odd count throws
     * ArrayIndexOutOfBoundsException, and a repeated name keeps its last value.
     */
    private static Map<String, Object> record(Object... nameValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            map.put((String) nameValues[i], nameValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> toMap(List<?> flat) {
        return record(flat.toArray());
    }
}
