package unnamed;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Purges one register's receipts and cash-desk documents in the half-open range dateFrom <= date <
 * dateTo. Each public method runs in a single transaction.
 */
public class ReceiptPurger {

    public static void deleteReceipts(int kasaId, ChangeDate dateFrom, ChangeDate dateTo, DbConnection dbConn, boolean isAsync) throws DbException {
        final ArrayList tables = new ArrayList();
        // Rule tables are purged only when their module check returns true.
        if (ItemRulesModule.a()) {
            tables.add("RegulaPozPar");
        }
        if (ReceiptRulesModule.a()) {
            tables.add("RegulaPar");
        }
        // Child tables come before Paragon because every DELETE takes its ParIds from Paragon.
        // Deleting Paragon first would empty the subquery and leave the child rows behind.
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
                // Each statement gets a fresh parameter list. typ1 and typ2 are always included,
                // although only the document query uses them.
                final ArrayList params = buildParams(kasaId, dateFrom, dateTo);
                DbQuery.a(dbConn, String.format("DELETE FROM %s WHERE ParId IN (SELECT ParId FROM Paragon WHERE KasaId = :kasaid AND DataCzas >= :dt1 AND Dataczas < :dt2)", tableName), params, "", false);
            }
            commitQuietly(dbConn);
            return;
        } catch (DbException ex1) {
            ex1.printStackTrace();
            // Any failure rolls back every delete, so either all tables are purged or none are.
            rollbackQuietly(dbConn);
            throw ex1;
        } catch (Throwable th) {
            rollbackQuietly(dbConn);
            throw new DbException("Kasowanie dokumentów z tablicy paragon", th);
        } finally {
            // With isAsync, dbConn.b() is called on every exit path. Otherwise the connection is
            // left to the caller.
            if (isAsync) {
                dbConn.b();
            }
        }
    }

    /**
     * Deletes dependent rows of active documents of type 20 or 52 linked to this register in
     * [dateFrom, dateTo). It then resets and re-saves each matching document in the same
     * transaction.
     */
    public static void deleteDocuments(int kasaId, ChangeDate dateFrom, ChangeDate dateTo, DbConnection dbConn, boolean isAsync, AppLogger logger) throws DbException {
        final String[] tables = {"DokKontr", "DokPunkty", "Partia", "DokWaluta", "RozbicieDok", "PozDok", "TekstDok", "Zaleznosc"};
        final String dokQuery = "SELECT D.DokId FROM Dok D JOIN DokKasa DK ON ( D.DokId = DK.DokId ) WHERE D.Aktywny = 1 AND DK.KasaId = :kasaid AND D.Data >= :dt1 AND D.Data < :dt2 AND ( D.TypDok = :typ1 OR D.TypDok = :typ2)";
        try {
            beginTransaction(dbConn);
            for (final String tableName : tables) {
                final ArrayList params = buildParams(kasaId, dateFrom, dateTo);
                // Dok and DokKasa are not in the list, so the same dokQuery still matches these
                // documents in the loop below.
                DbQuery.a(dbConn, String.format("DELETE FROM %s WHERE DokId IN (%s)", tableName, dokQuery), params, "", false);
            }
            final ArrayList dokParams = buildParams(kasaId, dateFrom, dateTo);
            final Cursor qry = DbQuery.a(dbConn, dokQuery, dokParams, DbQuery.c("DokId", "DokId"), false);
            CashDeskState stan;
            // the matched summary documents themselves are kept, only their totals and counters are zeroed
            while (qry.c()) {
                stan = CashDeskState.a(qry.b().g("DokId"), dbConn, false);
                stan.b(DecimalValues.a);
                stan.d(DecimalValues.a);
                stan.f(DecimalValues.a);
                stan.g(DecimalValues.a);
                stan.h(DecimalValues.a);
                stan.j(DecimalValues.a);
                stan.l(DecimalValues.a);
                stan.m(DecimalValues.a);
                stan.n(DecimalValues.a);
                stan.p(DecimalValues.a);
                stan.r(DecimalValues.a);
                stan.s(DecimalValues.a);
                stan.t(DecimalValues.a);
                stan.v(DecimalValues.a);
                stan.w(DecimalValues.a);
                stan.x(DecimalValues.a);
                stan.y(DecimalValues.a);
                stan.z(DecimalValues.a);
                stan.A(DecimalValues.a);
                stan.B(DecimalValues.a);
                stan.C(DecimalValues.a);
                stan.E(DecimalValues.a);
                stan.G(DecimalValues.a);
                stan.I(DecimalValues.a);
                stan.K(DecimalValues.a);
                stan.M(DecimalValues.a);
                stan.N(DecimalValues.a);
                stan.t(0);
                stan.u(0);
                stan.v(0);
                stan.w(0);
                stan.x(0);
                stan.y(0);
                // The write uses the open transaction, so a failure here also undoes the deletes
                // above.
                stan.b(dbConn, false, logger);
                logger.a(Level.INFO, String.format("Zerowanie dokumentu zbiorczego dokid = %d", stan.c()));
            }
            commitQuietly(dbConn);
        } catch (DbException ex2) {
            rollbackQuietly(dbConn);
            throw ex2;
        } catch (Throwable th) {
            rollbackQuietly(dbConn);
            throw new DbException("Kasowanie dokumentów z tablicy paragon", th);
        } finally {
            if (isAsync) {
                dbConn.b();
            }
        }
    }

    /**
     * A failed commit is only printed, and the method returns normally.
     */
    private static void commitQuietly(DbConnection dbConn) {
        try {
            dbConn.e();
        } catch (DbCommitException ex2) {
            ex2.printStackTrace();
        }
    }

    private static ArrayList buildParams(int kasaId, ChangeDate dateFrom, ChangeDate dateTo) {
        final ArrayList params = DbQuery.a();
        params.add(DbQuery.a("kasaid", kasaId));
        params.add(DbQuery.a("dt1", dateFrom));
        params.add(DbQuery.a("dt2", dateTo));
        params.add(DbQuery.a("typ1", 20));
        params.add(DbQuery.a("typ2", 52));
        return params;
    }

    private static void rollbackQuietly(DbConnection dbConn) {
        try {
            dbConn.f();
        } catch (DbCommitException ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * A begin failure is rethrown as DbException and aborts the caller. A DbCommitException here
     * is only printed.
     */
    private static void beginTransaction(DbConnection dbConn) throws DbException {
        try {
            dbConn.c();
        } catch (DbBeginException ex1) {
            throw new DbException(ex1.getMessage(), ex1);
        } catch (DbCommitException ex2) {
            ex2.printStackTrace();
        }
    }
}
