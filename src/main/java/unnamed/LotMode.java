package unnamed;

/**
 * Which documents a document export opens: all of them, or only those that carry lots.
 */
enum LotMode {
    NOTHING,
    WITH_LOTS
}
