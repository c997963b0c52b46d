/*
 * States a SocketClient moves through, from creation through reading to closed.
 */
package miletix.realcarauction.socket.client;

public enum SocketStatus {
    init,
    connecting,
    connected,
    reading,
    closing,
    closed
}
