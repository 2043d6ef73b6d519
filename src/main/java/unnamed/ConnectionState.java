/*
 * Connection conditions that CommFilter combines with OR when matching a store.
 */
package unnamed;

public enum ConnectionState {
    Connected,
    DisConnected,
    ErrorOnServer,
    ErrorOnServerArchiver;
}
