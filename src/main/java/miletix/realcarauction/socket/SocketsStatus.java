/*
 * Connection states that SocketsManagement reports while searching, connecting and reading.
 */
package miletix.realcarauction.socket;

public enum SocketsStatus {
    init,
    Searching,
    Connecting,
    CompletedConnectSuccessfully,
    CompletedConnectFailed,
    ConnectionDropped,
    Reading,
    Disconnected
}
