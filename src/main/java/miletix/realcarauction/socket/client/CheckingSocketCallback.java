/*
 * Listener for search and check results, called on CheckingSocket's handler thread.
 */
package miletix.realcarauction.socket.client;

public interface CheckingSocketCallback {
    void onFound();
    void onNotFound();
    void onDrop();
}
