/*
 * Runs a set of socket clients against whichever gateway the CheckingSocket finds. start() reports
 * Searching and begins the search. When a gateway is found, every enabled client connects to that
 * gateway index. Once all enabled clients are connected, the status goes to
 * CompletedConnectSuccessfully and then Reading, and each client starts reading, posting its bytes
 * to the handler here. A failed connect or any drop closes every client and the checker, then
 * searches again without resetting the gateway error counts. Every status change goes out through
 * socketsManagementCallback, and the connect callbacks test socketsStatus to decide what to do.
 */
package miletix.realcarauction.socket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.socket.client.CheckingSocket;
import miletix.realcarauction.socket.client.CheckingSocketCallback;
import miletix.realcarauction.socket.client.CheckingSocketStatus;
import miletix.realcarauction.socket.client.SocketClient;
import miletix.realcarauction.socket.client.SocketConnectionCallback;
import miletix.realcarauction.socket.info.BaseInfo;

public class SocketsManagement {

    private SocketsStatus socketsStatus;
    private List<SocketClient> socketClients;
    private CheckingSocket checkingSocket;
    private SocketsManagementCallback socketsManagementCallback;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs SocketsManagement,
     * so the messages that clients post through read() are handled on that thread one at a time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {

                case SocketClient.MSG_SOCKETS_STATUS_RECEIVED:

                    //  ########################################### RECEIVED DATA

                    int index = message.getData().getInt("SocketClientIndex");
                    // The message carries the client that read the data, since a list position
                    // passed to read() goes stale once a client before it is removed.
                    SocketClient socketClient = (SocketClient) message.obj;
                    byte[] readData = message.getData().getByteArray("ReadData");
                    // Little-endian order must be set before parsing because the parsers read
                    // multi-byte fields with absolute gets; the bytes 01 00 read as a short give 1
                    // here, but 256 in the default big-endian order.
                    ByteBuffer dataBuffer = ByteBuffer.wrap(readData);
                    dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    BaseInfo baseInfo = socketClient.parseReceivedMessage(dataBuffer);
                    socketClient.getReceivedCallback().onReceivedData(socketClient.getParam(), baseInfo);

                    break;

                // A drop reported by a client charges one error to the current gateway through
                // connectionDroped, so a gateway that drops twice is skipped by later searches;
                // the false flag passed to the search keeps those counts.
                case SocketClient.MSG_SOCKETS_STATUS_DROPPED:

                    // CONNECTION DROPPED: SEARCH AGAIN

                    checkingSocket.connectionDroped();
                    closeAll();

                    // ConnectionDropped and Searching are reported back to back, so the listener
                    // sees both states before the new search begins.
                    socketsStatus = SocketsStatus.ConnectionDropped;
                    socketsManagementCallback.onChangedStatus(socketsStatus);

                    socketsStatus = SocketsStatus.Searching;
                    socketsManagementCallback.onChangedStatus(socketsStatus);

                    checkingSocket.searchActivedGateway(false);

                    break;
            }

            super.handleMessage(message);
        }

    };

    /**
     * The checker gets the gateway list and the application's check port. Its callback is set
     * here, before start(), because the checker only calls back when a callback is set.
     */
    public SocketsManagement(SocketsManagementCallback callback, String[] gatewayAddresses) {

        this.socketClients = new ArrayList<>();
        this.socketsManagementCallback = callback;
        this.checkingSocket = new CheckingSocket(gatewayAddresses, RealCarAuctionApplication.systemInfo.getCheckPortNo());
        this.checkingSocket.setCheckingSocketCallback(new ICheckingSocketCallback());

    }

    public void start() {
        Log.println(Log.INFO, "SocketsManagement", "START");

        socketsStatus = SocketsStatus.Searching;
        socketsManagementCallback.onChangedStatus(socketsStatus);

        // The true flag resets every gateway's error count and sets the index to -1, so the first
        // pass begins at gateway 0.
        checkingSocket.searchActivedGateway(true);

    }

    public void stop() {

        // Neither call waits for threads to end, so stop() returns at once; the checker is stopped
        // twice, and the second call closes whatever the first left.
        checkingSocket.stopChecking(false);
        closeAll(false);

        socketsStatus = SocketsStatus.Disconnected;
        socketsManagementCallback.onChangedStatus(socketsStatus);
    }

    public void startOne(SocketClient socketClient) {
        Log.println(Log.INFO, "SocketsManagement", "START ONE");

        SocketConnectionOne connectionCallbackOne = new SocketConnectionOne();
        // The client itself is kept, as its list position can change before the connect ends.
        connectionCallbackOne.socketClient = socketClient;


        // A client is only connected while the checker holds an active gateway. Otherwise nothing
        // happens now, and if the client is in the list and enabled, connectAll connects it on the
        // next onFound.
        if (checkingSocket.getStatus() == CheckingSocketStatus.Active) {
            socketClient.connect(checkingSocket.getConnectingGatewayIndex(), connectionCallbackOne);
        }

    }

    public void stopOne(SocketClient socketClient) {
        Log.println(Log.INFO, "SocketsManagement", "STOP ONE");

        socketClient.close(false);
    }

    /**
     * Each enabled client gets its own SocketConnectionAll callback and connects to the gateway
     * index the checker found; disabled clients are left alone.
     */
    private void connectAll() {
        Log.println(Log.INFO, "SocketsManagement", "CONNECT ALL");

        boolean isAnyConnect = false;

        for (int i = 0; i < socketClients.size(); i++) {

            SocketClient socketClient = socketClients.get(i);
            if (socketClient.isEnable()) {
                isAnyConnect = true;
                socketClient.connect(checkingSocket.getConnectingGatewayIndex(), new SocketConnectionAll());
            }

        }

        // With no enabled client, including an empty list, CompletedConnectSuccessfully is
        // reported at once and Reading is never reached from here.
        if (isAnyConnect == false) {
            socketsStatus = SocketsStatus.CompletedConnectSuccessfully;
            socketsManagementCallback.onChangedStatus(socketsStatus);
        }

    }

    /**
     * Stops the gateway check thread and closes every client, waiting for each to finish before
     * returning because true is passed.
     */
    private void closeAll() {
        Log.println(Log.INFO, "SocketsManagement", "CloseAll");

        checkingSocket.stopChecking(true);

        for (int i = 0; i < socketClients.size(); i++) {
            SocketClient socketClient = socketClients.get(i);
            socketClient.close(true);
        }

    }

    /**
     * Works like closeAll() but the caller picks whether to wait; stop() passes false.
     */
    private void closeAll(boolean isSyn) {
        Log.println(Log.INFO, "SocketsManagement", "CloseAll SYN:" + String.valueOf(isSyn));

        checkingSocket.stopChecking(isSyn);

        for (int i = 0; i < socketClients.size(); i++) {
            SocketClient socketClient = socketClients.get(i);
            socketClient.close(isSyn);
        }

    }

    public void addSocketClient(SocketClient socketClient, boolean isStart) {
        // The client is listed before startOne, so a later connectAll includes it even when
        // startOne does nothing because no gateway is active.
        socketClients.add(socketClient);

        if (isStart)
            startOne(socketClient);
    }

    public void removeSocketClient(SocketClient socketClient) {
        socketClients.remove(socketClient);
        socketClient.close(false);
    }

    public void removeAll() {
        // Besides closing the clients, closeAll also stops the gateway check thread and closes its
        // socket.
        closeAll();

        // Removing the list from itself empties it.
        socketClients.removeAll(socketClients);
    }

    /**
     * Disabled clients are ignored, so an empty list, or one with only disabled clients, counts as
     * all connected; the loop stops at the first enabled client that is not connected.
     */
    public boolean isAllConnected() {
        boolean isAllConnected = true;

        for (int i = 0; i < socketClients.size(); i++) {
            SocketClient socketClient = socketClients.get(i);

            if (socketClient.isEnable() && !socketClient.isConnected()) {
                isAllConnected = false;
                break;
            }
        }

        return isAllConnected;
    }

    final class ICheckingSocketCallback implements CheckingSocketCallback {

        @Override
        public void onFound() {

            // Connecting is set before connectAll so that the first-time branch in
            // SocketConnectionOne can finish the set once it sees all clients connected.
            socketsStatus = SocketsStatus.Connecting;
            socketsManagementCallback.onChangedStatus(socketsStatus);

            connectAll();

        }

        @Override
        public void onNotFound() {

            // Once every gateway has reached its error limit, the clients are closed and no new
            // search is started here; only start() begins one again.
            closeAll();

            socketsStatus = SocketsStatus.CompletedConnectFailed;
            socketsManagementCallback.onChangedStatus(socketsStatus);

        }

        @Override
        public void onDrop() {

            // ConnectionDropped is only reported if reading had begun; a drop while connecting
            // goes straight to Searching. Unlike a client failure, this path adds no error to the
            // gateway.
            if (socketsStatus == SocketsStatus.Reading) {
                socketsStatus = SocketsStatus.ConnectionDropped;
                socketsManagementCallback.onChangedStatus(socketsStatus);
            }

            closeAll();

            socketsStatus = SocketsStatus.Searching;
            socketsManagementCallback.onChangedStatus(socketsStatus);

            checkingSocket.searchActivedGateway(false);

        }
    }

    /**
     * connectAll creates one instance per client. Each success checks isAllConnected, so only the
     * callback of the last client to connect finds all of them connected and starts reading; with
     * three enabled clients, the first two successes do nothing.
     */
    final class SocketConnectionAll implements SocketConnectionCallback {
        @Override
        public void onConnectSuccessfully() {
            if (isAllConnected()) {

                socketsStatus = SocketsStatus.CompletedConnectSuccessfully;
                socketsManagementCallback.onChangedStatus(socketsStatus);

                socketsStatus = SocketsStatus.Reading;
                socketsManagementCallback.onChangedStatus(socketsStatus);

                for (int i = 0; i < socketClients.size(); i++) {
                    SocketClient socketClient = socketClients.get(i);

                    // The list position i is the index handed to read() together with the handler.
                    if (socketClient.isEnable())
                        socketClient.read(handler, i);
                }

            }
        }

        @Override
        public void onConnectionFailed() {

            // One client's failed connect drops the whole set: the gateway is charged an error,
            // all clients close, and a new search starts after that gateway with the counts kept.
            socketsStatus = SocketsStatus.ConnectionDropped;
            socketsManagementCallback.onChangedStatus(socketsStatus);

            checkingSocket.connectionDroped();
            closeAll();

            socketsStatus = SocketsStatus.Searching;
            socketsManagementCallback.onChangedStatus(socketsStatus);

            checkingSocket.searchActivedGateway(false);
        }

        @Override
        public void onClosed() {

        }
    }

    /**
     * Callback for a single client started through startOne, which stores the client itself.
     */
    final class SocketConnectionOne implements SocketConnectionCallback {

        int socketClientIndex;
        SocketClient socketClient;

        public int getSocketClientIndex() {
            return socketClientIndex;
        }

        public void setSocketClientIndex(int socketClientIndex) {
            this.socketClientIndex = socketClientIndex;
        }

        @Override
        public void onConnectSuccessfully() {

            // A client that connects after the set is already reading starts reading on its own at
            // its current list position, unless it is already reading.
            if (socketClient.isEnable() && socketsStatus == SocketsStatus.Reading && !socketClient.isReading()) {
                // ####################### FOR START ONE NEW #

                socketClient.read(handler, socketClients.indexOf(socketClient));

            } else if (socketClient.isEnable() && socketsStatus == SocketsStatus.Connecting && isAllConnected()) {
                // ################### FOR START 1'ST TIME #


                socketsStatus = SocketsStatus.CompletedConnectSuccessfully;
                // During the first connect this client may be the last one needed, and the steps
                // then match SocketConnectionAll. If neither branch matches, such as a connect
                // that ends while Searching, nothing happens.
                socketsManagementCallback.onChangedStatus(socketsStatus);

                socketsStatus = SocketsStatus.Reading;
                socketsManagementCallback.onChangedStatus(socketsStatus);

                for (int i = 0; i < socketClients.size(); i++) {
                    SocketClient client = socketClients.get(i);
                    if (client.isEnable())
                        client.read(handler, i);
                }
            }
        }

        @Override
        public void onConnectionFailed() {

            socketsStatus = SocketsStatus.ConnectionDropped;
            socketsManagementCallback.onChangedStatus(socketsStatus);

            checkingSocket.connectionDroped();
            closeAll();

            socketsStatus = SocketsStatus.Searching;
            socketsManagementCallback.onChangedStatus(socketsStatus);

            checkingSocket.searchActivedGateway(false);
        }

        @Override
        public void onClosed() {

        }
    }

}
