package unnamed;

/**
 * One attempt to read a source, for the status log.
 */
class StatusEntry {
    final String sourceName;
    final ChangeDate when;

    StatusEntry(String sourceName, ChangeDate when) {
        this.sourceName = sourceName;
        this.when = when;
    }

    String format(String result) {
        return when.format("HH:mm:ss") + "  " + sourceName + ": " + result;
    }
}
