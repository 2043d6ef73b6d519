package unnamed;

/**
 * Document type as the POS knows it. The POS numbers documents as the store does (TypDok).
 */
class DocTypeMapper {

    static int toExternalType(Integer typDok) {
        return typDok.intValue();
    }
}
