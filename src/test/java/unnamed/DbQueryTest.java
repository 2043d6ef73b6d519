/*
 * Runs DbQuery against the test database. The schema is created once, and each test gets its own
 * connection that is rolled back and closed afterwards, so inserted rows never reach other tests.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashSet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DbQueryTest {

    private DbConnection conn;

    @BeforeAll
    static void schema() {
        DbTestSupport.createSchema();
    }

    @BeforeEach
    void open() {
        conn = DbTestSupport.open();
    }

    @AfterEach
    void close() {
        // Rolling back before closing discards the Paragon rows that the key test inserts.
        conn.rollback();
        conn.close();
    }

    @Test
    void namedMarkersAreBoundByNameAndQuotedTextIsLeftAlone() {
        ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("unused", 5));
        params.add(DbQuery.param("b", "x"));
        params.add(DbQuery.param("a", 7));
        // Markers bind by name, not by list order, and an unused parameter is ignored; ':a' inside
        // quotes stays literal and the :: cast is not read as a marker, giving 8, x:a and 12.
        DataNode row = DbQuery.queryOne(conn, "select :a + 1 as n, :b || ':a' as t, '12'::int as c", params, null, false);
        assertEquals(8, row.getInt("N"));
        assertEquals("x:a", row.getString("t"));
        assertEquals(12, row.getInt("c"));
        // A marker with no matching parameter raises DbException.
        assertThrows(DbException.class, () -> DbQuery.queryOne(conn, "select :missing", DbQuery.newParams(), null, false));
    }

    @Test
    void executeReturnsTheGeneratedKeyOnlyWhenAsked() {
        String insert = "insert into Paragon (KasaId, DataCzas) values (:kasaid, getdate())";
        // Passing the generated-keys clause makes execute return the new key, and two inserts give
        // consecutive keys; an empty clause returns -1.
        int first = DbQuery.execute(conn, insert, DbQuery.singleParam("kasaid", 1), conn.getGeneratedKeysClause(), false);
        int second = DbQuery.execute(conn, insert, DbQuery.singleParam("kasaid", 1), conn.getGeneratedKeysClause(), false);
        assertEquals(first + 1, second);
        assertEquals(-1, DbQuery.execute(conn, insert, DbQuery.singleParam("kasaid", 2), "", false));
        // A query that finds no row gives null from queryOne but an exception from queryRequired.
        assertNull(DbQuery.queryOne(conn, "select * from Paragon where KasaId = 3", DbQuery.newParams(), null, false));
        assertThrows(DbException.class, () -> DbQuery.queryRequired(conn, "select * from Paragon where KasaId = 3", DbQuery.newParams(), null, "brak", false));
    }

    @Test
    void columnNamesComeInLowerCase() {
        // Column names come back lower-cased, so callers must look them up in lower case.
        HashSet<String> names = DbQuery.getColumnNames(conn, "Towar", false);
        assertTrue(names.contains("towid"));
        assertTrue(names.contains("zmianatylkocen"));
        assertFalse(names.contains("TowId"));
    }
}
