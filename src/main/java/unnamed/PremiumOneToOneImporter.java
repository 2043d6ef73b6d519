package unnamed;

/**
 * Importer of a POS Premium session sending the documents of several registers: each document is
 * booked for the register of its own localposid.
 */
class PremiumOneToOneImporter extends PremiumImporter {

    PremiumOneToOneImporter(DocumentWriteMode mode, DocumentSettings settings, AppLogger logger) {
        super(mode, 0, settings, logger);
    }

    @Override
    int registerNumber(DataNode document) throws DataException {
        return document.getInt("localposid");
    }
}
