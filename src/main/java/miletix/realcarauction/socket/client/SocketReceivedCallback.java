/*
 * Receiver taking the caller-supplied param together with the received data.
 */
package miletix.realcarauction.socket.client;

public interface SocketReceivedCallback {
    void onReceivedData(Object param, Object data);
}
