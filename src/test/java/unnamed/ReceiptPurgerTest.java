/*
 * Tests ReceiptPurger against a freshly created schema. Helpers insert a Paragon row with one
 * child row in each receipt table, or a Dok row with its DokKasa link and one row in each document
 * table, and commit. The tests then call deleteReceipts or deleteDocuments and count what is left
 * by id. The checks cover which receipts the register and time window select, that a failure
 * during the deletes or at commit leaves the receipt in place, and that only the matching in-range
 * document is zeroed and loses its part rows.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ReceiptPurgerTest {

    /**
     * Child tables keyed by ParId. receipt() puts one row in each and receiptRows() adds them to
     * the Paragon row, so an untouched receipt counts 1 + 7 = 8 and a purged one counts 0.
     */
    private static final String[] RECEIPT_PARTS = {"PozPar", "PozParSzczeg", "ParBon", "ParPunkty", "ParWaluta", "RegulaPar", "RegulaPozPar"};

    /**
     * Tables keyed by DokId. document() gives each one row, so the document test expects 0 rows
     * for a purged document and 1 for a kept one.
     */
    private static final String[] DOCUMENT_PARTS = {"DokKontr", "DokPunkty", "Partia", "DokWaluta", "RozbicieDok", "PozDok", "TekstDok", "Zaleznosc"};

    private DbConnection conn;

    /**
     * The window runs from midnight of this day to the next midnight; the receipt test expects a
     * receipt at exactly from to be deleted and one at exactly to to stay.
     */
    private final ChangeDate from = DateTimeFactory.of(2026, 3, 10);

    private final ChangeDate to = DateTimeFactory.of(2026, 3, 11);

    @BeforeEach
    void fill() {
        // The schema is created before the connection opens, so every test starts on empty tables
        // with a new connection.
        DbTestSupport.createSchema();
        conn = DbTestSupport.open();
    }

    @AfterEach
    void close() {
        conn.close();
    }

    private int receipt(int kasaId, ChangeDate time) {
        ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("kasaid", kasaId));
        params.add(DbQuery.param("czas", time));
        // Passing the generated-keys clause makes execute return the id of the new Paragon row,
        // which then becomes the ParId of every child row.
        int parId = DbQuery.execute(conn, "insert into Paragon (KasaId, DataCzas) values (:kasaid, :czas)", params, conn.getGeneratedKeysClause(), false);
        for (String table : RECEIPT_PARTS) {
            DbQuery.execute(conn, "insert into " + table + " (ParId) values (:parid)", DbQuery.singleParam("parid", parId), "", false);
        }
        // Committed before the purge runs, so a rollback inside the purge cannot also undo these
        // inserts and the failure tests can still find the rows.
        conn.commit();
        return parId;
    }

    private int count(String sql, String name, int id) {
        // Every query given here must name its count column n, and the single named parameter is
        // bound to id.
        return DbQuery.queryOne(conn, sql, DbQuery.singleParam(name, id), null, true).getInt("n");
    }

    private int receiptRows(int parId) {
        int rows = count("select count(*) as n from Paragon where ParId = :id", "id", parId);
        for (String table : RECEIPT_PARTS) {
            rows += count("select count(*) as n from " + table + " where ParId = :id", "id", parId);
        }
        return rows;
    }

    @Test
    void receiptsOfTheRegisterInTheRangeGoAndTheOthersStay() {
        // Trace: one minute before from's midnight is outside; exactly from and 23:59 on the same
        // day are inside; exactly to is outside; register 2 at noon is inside the window but has
        // another KasaId, so only first and last should be purged.
        int before = receipt(1, DateTimeFactory.of(2026, 3, 9, 23, 59));
        int first = receipt(1, from);
        int last = receipt(1, DateTimeFactory.of(2026, 3, 10, 23, 59));
        int after = receipt(1, to);
        int otherRegister = receipt(2, DateTimeFactory.of(2026, 3, 10, 12, 0));
        ReceiptPurger.deleteReceipts(1, from, to, conn, false);
        assertEquals(0, receiptRows(first));
        assertEquals(0, receiptRows(last));
        assertEquals(8, receiptRows(before));
        assertEquals(8, receiptRows(after));
        assertEquals(8, receiptRows(otherRegister));
    }

    @Test
    void aFailingDeleteUndoesTheWholePurge() {
        int parId = receipt(1, DateTimeFactory.of(2026, 3, 10, 8, 0));
        // Without ParWaluta the purge's delete on that table fails partway through the
        // transaction.
        DbQuery.execute(conn, "drop table ParWaluta", DbQuery.newParams(), "", true);
        assertThrows(DbException.class, () -> ReceiptPurger.deleteReceipts(1, from, to, conn, false));
        // PozPar and the rule tables were emptied before ParWaluta failed; the rollback restores them
        assertEquals(1, count("select count(*) as n from PozPar where ParId = :id", "id", parId));
        assertEquals(1, count("select count(*) as n from RegulaPozPar where ParId = :id", "id", parId));
        // The parent row also survives, so the whole receipt is intact.
        assertEquals(1, count("select count(*) as n from Paragon where ParId = :id", "id", parId));
    }

    @Test
    void aFailedCommitFailsThePurge() {
        int parId = receipt(1, DateTimeFactory.of(2026, 3, 10, 8, 0));
        // a reference checked only at commit: the deletes pass, the commit fails
        DbQuery.execute(conn, "drop table if exists ParagonRef", DbQuery.newParams(), "", true);
        // A deferred reference is only checked when the transaction commits, so deleting the
        // Paragon row succeeds and only the commit throws. The drop if exists before it clears a
        // table left by an earlier run.
        DbQuery.execute(conn, "create table ParagonRef (ParId int references Paragon deferrable initially deferred)", DbQuery.newParams(), "", true);
        DbQuery.execute(conn, "insert into ParagonRef values (:id)", DbQuery.singleParam("id", parId), "", true);
        assertThrows(DbException.class, () -> ReceiptPurger.deleteReceipts(1, from, to, conn, false));
        // The row is still there, so the failed commit did not make the deletion permanent.
        assertEquals(1, count("select count(*) as n from Paragon where ParId = :id", "id", parId));
        DbQuery.execute(conn, "drop table ParagonRef", DbQuery.newParams(), "", true);
    }

    private int document(int kasaId, ChangeDate day, int type) {
        ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("data", day));
        params.add(DbQuery.param("typ", type));
        // Nonzero Netto, Gotowka and IlParagonow let the test see whether a document was zeroed or
        // left alone.
        int dokId = DbQuery.execute(conn, "insert into Dok (Data, TypDok, Netto, Gotowka, IlParagonow) values (:data, :typ, 100, 123, 7)", params, conn.getGeneratedKeysClause(), false);
        // The same list, still holding data and typ, is reused for the DokKasa and part inserts
        // with dokid and kasaid added.
        params.add(DbQuery.param("dokid", dokId));
        params.add(DbQuery.param("kasaid", kasaId));
        DbQuery.execute(conn, "insert into DokKasa (DokId, KasaId) values (:dokid, :kasaid)", params, "", false);
        for (String table : DOCUMENT_PARTS) {
            // Three tables get one extra column with a fixed value. For DokWaluta the statement
            // becomes "insert into DokWaluta (DokId, WalId) values (:dokid, 2)"; any other table
            // gets "(DokId) values (:dokid)".
            String columns = table.equals("DokWaluta") ? ", WalId) values (:dokid, 2)" : table.equals("RozbicieDok") ? ", Stawka) values (:dokid, 23)"
                    : table.equals("TekstDok") ? ", Znaczenie) values (:dokid, 50)" : ") values (:dokid)";
            DbQuery.execute(conn, "insert into " + table + " (DokId" + columns, params, "", false);
        }
        conn.commit();
        return dokId;
    }

    @Test
    void takingsDocumentsInTheRangeAreZeroedAndLoseTheirParts() {
        // Same register throughout: type 20 on from's day, type 33 on the same day, and type 52 on
        // the day of to. Only the first is expected to be purged.
        int inRange = document(1, DateTimeFactory.of(2026, 3, 10), 20);
        int otherType = document(1, DateTimeFactory.of(2026, 3, 10), 33);
        int nextDay = document(1, to, 52);
        ReceiptPurger.deleteDocuments(1, from, to, conn, false, LogFactory.createLogger("test", System.getProperty("java.io.tmpdir"), 100000, 1, java.util.logging.Level.INFO));
        DataNode zeroed = DbQuery.queryOne(conn, "select * from Dok where DokId = :id", DbQuery.singleParam("id", inRange), null, true);
        // signum checks for zero whatever the scale of the decimal read back.
        assertEquals(0, zeroed.getDecimal("Netto").signum());
        assertEquals(0, zeroed.getDecimal("Gotowka").signum());
        assertEquals(0, zeroed.getInt("IlParagonow"));
        for (String table : DOCUMENT_PARTS) {
            // The table name is the assertion message, so a failure shows which part table kept or
            // lost rows.
            assertEquals(0, count("select count(*) as n from " + table + " where DokId = :id", "id", inRange), table);
            assertEquals(1, count("select count(*) as n from " + table + " where DokId = :id", "id", otherType), table);
            assertEquals(1, count("select count(*) as n from " + table + " where DokId = :id", "id", nextDay), table);
        }
        // The document outside the range keeps its receipt count of 7, so its totals were not
        // zeroed.
        assertEquals(7, DbQuery.queryOne(conn, "select * from Dok where DokId = :id", DbQuery.singleParam("id", nextDay), null, true).getInt("IlParagonow"));
    }
}
