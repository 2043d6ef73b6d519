/*
 * Books each document of a Premium POS session into two parts of one register's day: a document
 * importer and the takings events. Both are written through one connection and committed together,
 * and on failure their in-memory states are restored as well. importReceipt keeps the reply of
 * each receipt so a resent one is not booked twice. Bill payments and VAT reports go straight to
 * book. day() creates one Day per register and date on first use and keeps it for the session,
 * choosing the document importer by the write mode. registerNumber is the hook a subclass
 * overrides to route documents to other registers.
 */
package unnamed;

import java.util.HashMap;

/**
 * Importer of a POS Premium session: each document goes into the day's documents of the session's
 * register (ImportSession, writing receipts as the mode asks) and into its daily takings
 * (CashDeskSession), both written in one transaction. A failed document leaves both as they were
 * before it.
 */
class PremiumImporter implements ReceiptImporter {

    private final DocumentWriteMode mode;

    private final int registerNumber;

    private final DocumentSettings settings;

    private final AppLogger logger;

    /**
     * The documents and takings of each register's day met in the session.
     */
    private final HashMap<String, Day> days = new HashMap<String, Day>();

    /**
     * The reply to each receipt booked in the session, by the receipt's numbers.
     */
    private final HashMap<String, DataNode> booked = new HashMap<String, DataNode>();

    PremiumImporter(DocumentWriteMode mode, int registerNumber, DocumentSettings settings, AppLogger logger) {
        this.mode = mode;
        this.registerNumber = registerNumber;
        this.settings = settings;
        this.logger = logger;
    }

    /**
     * The register a document belongs to: the session's.
     */
    int registerNumber(DataNode document) throws DataException {
        // The document is not read here, so every document goes to the register given at
        // construction.
        return this.registerNumber;
    }

    @Override
    public DataNode importReceipt(DataNode receipt, DbSession db) throws ImportException {
        // For example, register 2 with localposid 7, SystemNumber 15, shiftid 3 and fiscalNumber
        // 100 gives "2:7:15:3:100". A later receipt with the same five parts gets the stored reply
        // without being booked again.
        String key = this.registerNumber(receipt) + ":" + DataReader.readString(receipt, "localposid") + ":" + DataReader.readString(receipt, "SystemNumber")
                + ":" + DataReader.readString(receipt, "shiftid") + ":" + DataReader.readString(receipt, "fiscalNumber");
        DataNode reply = this.booked.get(key);
        if (reply == null) {
            // The reply is stored only after book returns, so a receipt whose booking threw is
            // booked anew when it is sent again.
            reply = this.book(receipt, db, 0);
            this.booked.put(key, reply);
        }
        return reply;
    }

    @Override
    public DataNode importBillPayment(DataNode receipt, DbSession db) throws ImportException {
        // Bill payments are not checked for repeats; each call books the document again.
        return this.book(receipt, db, 1);
    }

    @Override
    public DataNode importVatReport(DataNode report, DbSession db) throws ImportException {
        return this.book(report, db, 2);
    }

    /**
     * Books a receipt (kind 0), a bill payment (1) or a fiscal report (2); the reply gives the
     * day's takings document and sales total.
     */
    private DataNode book(DataNode document, DbSession db, int kind) throws ImportException {
        Day day = this.day(document, db);
        DocumentImporter documents = day.documents;
        CashDeskEvents takings = day.takings;
        // Each booking takes its own connection, and the finally block closes it on success and on
        // failure alike.
        DbConnection conn = db.getConnection();
        try {
            if (kind == 0) {
                documents.addProducts(document, conn, false);
                takings.addProducts(document);
            }
            else if (kind == 1) {
                documents.addPayment(document, conn, false);
                takings.addBillPayments(document);
            }
            else {
                takings.addVatReport(document);
            }
            // Documents and takings are written on the same connection before a single commit, so
            // the database gets both or neither.
            documents.commitDocument(conn, false);
            takings.save(conn);
            conn.commit();
            // The in-memory states are saved only after the commit succeeds, so a later failure
            // restores them to the state right after this document.
            documents.saveState();
            takings.saveSnapshot();
        }
        catch (ImportException | CashDeskException | RuntimeException ex) {
            // The rollback undoes the rows, and restoreState and restoreSnapshot return the cached
            // Day objects to their last saved state, keeping them in line with the database.
            conn.rollback();
            documents.restoreState();
            takings.restoreSnapshot();
            throw new ImportException(ex.getMessage(), ex);
        }
        finally {
            conn.close();
        }
        // The reply is read from the Day's importers after the connection is closed: the register
        // id, the takings document id and the total as a BigDecimal.
        DataMap reply = new DataMap();
        reply.put("KasaId", documents.getRegisterId());
        reply.put("DokId", takings.getDocId());
        reply.put("Razem", documents.getTotalAmount().toBigDecimal());
        return reply;
    }

    private Day day(DataNode document, DbSession db) throws ImportException {
        int number = this.registerNumber(document);
        // The date is cut to the day, so each register has one cached Day per calendar date, keyed
        // as the number, a colon and the yyyyMMdd digits.
        DateValue date = DateTimeFactory.parse(document.getDate("DateTime")).toDay();
        String key = number + ":" + date.format("yyyyMMdd");
        Day day = this.days.get(key);
        if (day == null) {
            String sessionName = "Kasa " + number;
            DocumentImporter documents;
            // The two plain write-receipt modes use createAllImporter and the two with-customer
            // modes use createCustomerImporter; any other mode gets createNoneImporter.
            switch (this.mode) {
                case Premium_Write_Receipt:
                case Premium_OneToOne_Write_Receipt:
                    documents = ImportFactory.createAllImporter(this.settings.verifyDocs, number, date, this.settings.seriesImport, this.logger, db.getConnection(), sessionName);
                    break;
                case Premium_Write_Receipt_WithCustomer:
                case Premium_OneToOne_Write_Receipt_WithCustomer:
                    documents = ImportFactory.createCustomerImporter(this.settings.verifyDocs, number, date, this.settings.seriesImport, this.logger, db.getConnection(), sessionName);
                    break;
                default:
                    documents = ImportFactory.createNoneImporter(this.settings.verifyDocs, number, date, this.settings.seriesImport, this.logger, db.getConnection(), sessionName);
                    break;
            }
            // The document importer does not commit on its own save, which leaves the single
            // commit to book.
            documents.setCommitOnSave(false);
            try {
                // A CashDeskException from creating the takings importer becomes an
                // ImportException, and the day is cached only when both parts exist.
                day = new Day(documents, ImportFactory.createSessionImporter(number, date, false, this.logger, db.getConnection(), sessionName));
            }
            catch (CashDeskException ex) {
                throw new ImportException(ex.getMessage(), ex);
            }
            this.days.put(key, day);
        }
        return day;
    }

    /**
     * Pairs the document importer and the takings events of one register's day, shared by every
     * document of that day in the session.
     */
    private static class Day {

        final DocumentImporter documents;

        final CashDeskEvents takings;

        Day(DocumentImporter documents, CashDeskEvents takings) {
            this.documents = documents;
            this.takings = takings;
        }
    }
}
