/*
 * Listener that receives each SocketsStatus change from SocketsManagement.
 */
package miletix.realcarauction.socket;

public interface SocketsManagementCallback {
    void onChangedStatus(SocketsStatus socketsStatus);
}
