package unnamed;

/**
 * Why a DataSource request failed: the server could not be reached, or it answered with an error.
 */
public enum SourceErrorReason {
    NO_CONNECTION, SERVER_ERROR;
}
