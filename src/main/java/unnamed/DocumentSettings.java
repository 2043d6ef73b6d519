package unnamed;

/**
 * Import options of a POS session: whether documents marked as updated are checked against the
 * stored receipts, and whether the rules of a receipt are numbered.
 */
class DocumentSettings {

    final boolean verifyDocs;

    final boolean seriesImport;

    DocumentSettings(boolean verifyDocs, boolean seriesImport) {
        this.verifyDocs = verifyDocs;
        this.seriesImport = seriesImport;
    }
}
