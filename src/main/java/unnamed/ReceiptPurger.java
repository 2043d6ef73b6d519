/*
 * Purges one register's data for a date range, where dateFrom is included and dateTo is not.
 * deleteReceipts removes receipt rows table by table, ending with Paragon. deleteDocuments removes
 * the rows tied to matching active Dok documents of the two summary types, then zeroes those
 * documents' totals through CashDeskState. Each method runs inside a single transaction and rolls
 * back on failure, and it closes the connection only when isAsync is set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.logging.Level;

public class ReceiptPurger {

    public static void deleteReceipts(int kasaId, ChangeDate dateFrom, ChangeDate dateTo, DbConnection dbConn, boolean isAsync) throws DbException {
        // Child tables come first and Paragon last. Each DELETE selects its ParId values from
        // Paragon, so removing Paragon earlier would leave the later statements matching nothing.
        final ArrayList tables = new ArrayList();
        // The rule tables are added only when their modules are installed.
        if (ItemRulesModule.isInstalled()) {
            tables.add("RegulaPozPar");
        }
        if (ReceiptRulesModule.isInstalled()) {
            tables.add("RegulaPar");
        }
        tables.add("PozParSzczeg");
        tables.add("PozPar");
        tables.add("ParBon");
        tables.add("ParPunkty");
        tables.add("ParWaluta");
        tables.add("Paragon");
        try {
            beginTransaction(dbConn);
            for (Object o : tables) {
                final String tableName = (String) o;
                // A new parameter list is built for every statement.
                final ArrayList params = buildParams(kasaId, dateFrom, dateTo);
                DbQuery.execute(dbConn, String.format("DELETE FROM %s WHERE ParId IN (SELECT ParId FROM Paragon WHERE KasaId = :kasaid AND DataCzas >= :dt1 AND Dataczas < :dt2)", tableName), params, "", false);
            }
            commitQuietly(dbConn);
            return;
        } catch (DbException ex1) {
            // A DbException is rethrown unchanged after rollback, while any other Throwable is
            // wrapped with a fixed message.
            ex1.printStackTrace();
            rollbackQuietly(dbConn);
            throw ex1;
        } catch (Throwable th) {
            rollbackQuietly(dbConn);
            throw new DbException("Kasowanie dokumentów z tablicy paragon", th);
        } finally {
            // With isAsync, dbConn.close() is called on every exit path. Otherwise the connection is
            // left to the caller.
            if (isAsync) {
                dbConn.close();
            }
        }
    }

    public static void deleteDocuments(int kasaId, ChangeDate dateFrom, ChangeDate dateTo, DbConnection dbConn, boolean isAsync, AppLogger logger) throws DbException {
        // Dok and DokKasa are not in this list, so the subquery below still finds the same
        // documents after these deletes.
        final String[] tables = {"DokKontr", "DokPunkty", "Partia", "DokWaluta", "RozbicieDok", "PozDok", "TekstDok", "Zaleznosc"};
        final String dokQuery = "SELECT D.DokId FROM Dok D JOIN DokKasa DK ON ( D.DokId = DK.DokId ) WHERE D.Aktywny = 1 AND DK.KasaId = :kasaid AND D.Data >= :dt1 AND D.Data < :dt2 AND ( D.TypDok = :typ1 OR D.TypDok = :typ2)";
        try {
            beginTransaction(dbConn);
            for (final String tableName : tables) {
                final ArrayList params = buildParams(kasaId, dateFrom, dateTo);
                DbQuery.execute(dbConn, String.format("DELETE FROM %s WHERE DokId IN (%s)", tableName, dokQuery), params, "", false);
            }
            final ArrayList dokParams = buildParams(kasaId, dateFrom, dateTo);
            final DbCursor qry = DbQuery.query(dbConn, dokQuery, dokParams, DbQuery.columnMapper("DokId", "DokId"), false);
            CashDeskState stan;
            // the matched summary documents themselves are kept, only their totals and counters are zeroed
            while (qry.next()) {
                // Each matching summary document is loaded, cleared of totals and written back
                // within the same transaction.
                stan = CashDeskState.load(qry.current().getInteger("DokId"), dbConn, false);
                stan.clearTotals();
                stan.write(dbConn, false, logger);
                logger.log(Level.INFO, String.format("Zerowanie dokumentu zbiorczego dokid = %d", stan.getDocId()));
            }
            commitQuietly(dbConn);
        } catch (DbException ex2) {
            // As in deleteReceipts, a DbException passes through and anything else is wrapped.
            rollbackQuietly(dbConn);
            throw ex2;
        } catch (Throwable th) {
            rollbackQuietly(dbConn);
            throw new DbException("Kasowanie dokumentów z tablicy paragon", th);
        } finally {
            if (isAsync) {
                dbConn.close();
            }
        }
    }

    /**
     * A failed commit is printed and rethrown, so the purge rolls back and fails.
     */
    private static void commitQuietly(DbConnection dbConn) {
        try {
            dbConn.commit();
        } catch (DbCommitException ex2) {
            ex2.printStackTrace();
            throw ex2;
        }
    }

    private static ArrayList buildParams(int kasaId, ChangeDate dateFrom, ChangeDate dateTo) {
        final ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("kasaid", kasaId));
        params.add(DbQuery.param("dt1", dateFrom));
        params.add(DbQuery.param("dt2", dateTo));
        params.add(DbQuery.param("typ1", CashDeskState.DOC_TYPE));
        params.add(DbQuery.param("typ2", CashDeskState.SALES_DOC_TYPE));
        return params;
    }

    /**
     * A failed rollback is printed and swallowed, so the exception that caused it is the one the
     * caller sees.
     */
    private static void rollbackQuietly(DbConnection dbConn) {
        try {
            dbConn.rollback();
        } catch (DbCommitException ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * A failed begin is rethrown as DbException. A DbCommitException is only printed, and the
     * purge goes on.
     */
    private static void beginTransaction(DbConnection dbConn) throws DbException {
        try {
            dbConn.begin();
        } catch (DbBeginException ex1) {
            throw new DbException(ex1.getMessage(), ex1);
        } catch (DbCommitException ex2) {
            ex2.printStackTrace();
        }
    }
}
