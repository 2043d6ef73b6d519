/*
 * Failure categories that LabelResponse assigns from the err#00 through err#05 reply codes.
 */
package unnamed;

public enum  ResponseStatus2 {

    ServerBusy,
    DataError,
    JsonNotRecognized,
    OrderNotRecognized,
    LabelDataError,
    LabelFormatUnknown;
}
