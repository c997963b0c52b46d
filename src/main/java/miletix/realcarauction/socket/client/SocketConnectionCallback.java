/*
 * Hooks SocketClient calls when a connect succeeds, fails, or the client closes.
 */
package miletix.realcarauction.socket.client;

public interface SocketConnectionCallback {
    void onConnectSuccessfully();
    void onConnectionFailed();
    void onClosed();
}
