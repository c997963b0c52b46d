/*
 * Finds a reachable gateway by opening a TCP connection to the check port of each address in turn,
 * then watches that connection to detect when the gateway goes away. searchActivedGateway runs
 * SearchingThread, which posts FOUND or NOTFOUND to the handler. FOUND marks the checker Active,
 * calls onFound and starts CheckingThread, whose read loop posts DROP on an error or the end of
 * the stream. The handler turns these messages into callback calls on the thread that created the
 * object. The socket, input stream, current gateway index and per-gateway error counts are shared
 * by the threads, the handler and stopChecking.
 */
package miletix.realcarauction.socket.client;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import miletix.realcarauction.RealCarAuctionApplication;

public class CheckingSocket {


    /**
     * Message codes posted only to this class's own handler.
     */
    public final static int MSG_CHECKING_SOCKET_FOUND = 3;
    public final static int MSG_CHECKING_SOCKET_NOTFOUND = 4;
    public final static int MSG_CHECKING_SOCKET_DROP = 5;
    /**
     * A gateway with this many failures, counting failed connects and reported drops, is skipped;
     * after a reset with three gateways, at most six failed connects happen before NOTFOUND.
     */
    public final static int MAX_ERROR_PER_GATEWAY = 2;

    private Thread searchingThread;
    private Thread checkingThread;

    private Socket socket;
    private InputStream inputStream;


    private String connectingGatewayAddress;
    private int connectingGatewayIndex;
    private CheckingSocketStatus status;

    private String[] gatewayAddressList;
    private int[] gatewayErrorList;
    private int checkingPortNo;

    private CheckingSocketCallback checkingSocketCallback;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {

                case MSG_CHECKING_SOCKET_FOUND:

                    Log.println(Log.INFO, "Checking Port", "GATEWAY FOUND");

                    // Active is set before onFound so the listener can already use the status and
                    // gateway index, for example to connect its clients.
                    status = CheckingSocketStatus.Active;

                    if (checkingSocketCallback != null)
                        checkingSocketCallback.onFound();

                    startChecking(); // STARTING CHECKING PORT


                    break;

                case MSG_CHECKING_SOCKET_NOTFOUND:

                    Log.println(Log.INFO, "Checking Port", "GATEWAY NOT FOUND");

                    status = CheckingSocketStatus.Inactive;

                    if (checkingSocketCallback != null)
                        checkingSocketCallback.onNotFound();

                    break;

                case MSG_CHECKING_SOCKET_DROP:
                    Log.println(Log.INFO, "Checking Port", "GATEWAY DROP");

                    // By the time DROP arrives, the check thread has left its loop, so the waiting
                    // stop ends once that thread exits, and the socket is closed before onDrop
                    // lets the listener search again.
                    stopChecking(true);
                    status = CheckingSocketStatus.Inactive;

                    if (checkingSocketCallback != null)
                        checkingSocketCallback.onDrop();

                    break;
            }

            super.handleMessage(message);
        }

    };

    /**
     * These defaults are overwritten at once by the arguments; the error list stays empty until
     * searchActivedGateway(true) sizes it to the address list.
     */
    public CheckingSocket(String[] gatewayAddressList, int checkingPortNo) {
        this.connectingGatewayIndex = -1;
        this.connectingGatewayAddress = "";
        this.status = CheckingSocketStatus.Inactive;
        this.gatewayAddressList = new String[0];
        this.gatewayErrorList = new int[0];
        this.checkingPortNo = 0;

        this.gatewayAddressList = gatewayAddressList;
        this.checkingPortNo = checkingPortNo;
    }

    public CheckingSocketStatus getStatus() {
        return status;
    }

    public String[] getGatewayAddressList() {
        return gatewayAddressList;
    }

    public void setGatewayAddressList(String[] gatewayAddressList) {
        this.gatewayAddressList = gatewayAddressList;
    }

    public int getConnectingGatewayIndex() {
        return connectingGatewayIndex;
    }

    public String getConnectingGatewayAddress() {
        return connectingGatewayAddress;
    }

    public CheckingSocketCallback getCheckingSocketCallback() {
        return checkingSocketCallback;
    }

    public void setCheckingSocketCallback(CheckingSocketCallback checkingSocketCallback) {
        this.checkingSocketCallback = checkingSocketCallback;
    }

    public void searchActivedGateway(boolean isFirst) {

        Log.println(Log.INFO, "searchActivedGateway", "Start Searching Gateway");

        // Only a first search resets the counts and puts the index back to -1; a later search
        // keeps both, so it resumes after the gateway that last failed.
        if (isFirst) {
            gatewayErrorList = new int[gatewayAddressList.length];
            connectingGatewayIndex = -1;

            for (int i = 0; i < gatewayErrorList.length; i++)
                gatewayErrorList[i] = 0;
        }

        searchingThread = new Thread(new SearchingThread());
        searchingThread.setPriority(Thread.NORM_PRIORITY + 3);
        searchingThread.start();
    }

    /**
     * Charges the current gateway one error, so it needs an index set by an earlier search.
     */
    public void connectionDroped() {

        Log.println(Log.INFO, "searchActivedGateway", "connectionDroped =======");

        gatewayErrorList[connectingGatewayIndex]++;
    }

    public void startChecking() {

        Log.println(Log.INFO, "searchActivedGateway", "Start Checking Gateway");

        checkingThread = new Thread(new CheckingThread());
        checkingThread.setPriority(Thread.NORM_PRIORITY + 3);
        checkingThread.start();
    }

    /**
     * Interrupts before closing the stream, because closing wakes the blocked read and the check
     * thread only reports a drop when it is not interrupted, so a requested stop posts no DROP.
     * With isSyn true, the caller spins until the thread has exited.
     */
    public void stopChecking(boolean isSyn) {

        Log.println(Log.INFO, "searchActivedGateway", "STOP Checking Gateway");

        try {
            if (checkingThread != null) {

                if (checkingThread.isAlive()) {
                    checkingThread.interrupt();
                    if (inputStream != null) {
                        inputStream.close();
                        inputStream = null;
                    }
                    while (isSyn && checkingThread.isAlive()) ;
                }
                checkingThread = null;

            }
            // The stream and socket are closed even when no check thread is running, so a
            // connection left by the search is released too.
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            // On a close error only the socket reference is cleared; the stream field may stay
            // set.
            socket = null;
        }
    }

    /**
     * Each pass picks the next gateway after connectingGatewayIndex whose error count is under the
     * limit. With three addresses, a start from -1 probes (-1+1)%3 = 0 and a start from 2 probes
     * (2+1)%3 = 0; if gateway 0 already has two errors, the next i gives 1.
     */
    final class SearchingThread implements Runnable {

        public void run() {
            Message msg = new Message();
            msg.what = 0;

            Socket tempSocket = null;

            // With an empty address list the loop never runs, so no message is posted and no
            // callback fires.
            while (!Thread.currentThread().isInterrupted() && gatewayAddressList.length > 0) {
                // CHOOSE GATEWAY
                boolean hasGateway = false;

                for (int i = 1; i <= gatewayAddressList.length; i++) {
                    if (gatewayErrorList[(connectingGatewayIndex + i) % gatewayAddressList.length] < MAX_ERROR_PER_GATEWAY) {
                        hasGateway = true;
                        connectingGatewayIndex = (connectingGatewayIndex + i) % gatewayAddressList.length;
                        break;
                    }
                }

                // NOTFOUND ends the thread without resetting any counts.
                if (!hasGateway) {

                    msg = new Message();
                    msg.what = MSG_CHECKING_SOCKET_NOTFOUND;
                    handler.sendMessage(msg);
                    break;
                }

                try {

                    InetSocketAddress endPoint = new InetSocketAddress(gatewayAddressList[connectingGatewayIndex], checkingPortNo);

                    // The connection is built in tempSocket and published to socket, with its
                    // stream, only once it is fully set up and the thread was not interrupted.
                    socket = null;
                    tempSocket = new Socket();

                    // The connect timeout comes from the socket_timeout setting. The read timeout
                    // set next is the inspect time, so the gateway must send data within that time
                    // or the check thread treats the silence as a drop.
                    tempSocket.connect(endPoint, RealCarAuctionApplication.getIntConfiguration("socket_timeout"));
                    tempSocket.setTcpNoDelay(true);
                    tempSocket.setSoTimeout(RealCarAuctionApplication.systemInfo.getInspectTime());

                    // An interrupt during the connect discards the new connection, and the loop
                    // condition then ends the thread without a message.
                    if (Thread.currentThread().isInterrupted()) {
                        tempSocket.shutdownInput();
                        tempSocket.shutdownOutput();
                        tempSocket.close();
                    } else {
                        inputStream = tempSocket.getInputStream();
                        socket = tempSocket;
                        msg = new Message();
                        msg.what = CheckingSocket.MSG_CHECKING_SOCKET_FOUND;
                        handler.sendMessage(msg);
                        break;
                    }

                } catch (Exception e) {
                    // Any failure, such as a timeout or a refused connect, charges the gateway,
                    // and the loop tries the next eligible one.
                    gatewayErrorList[connectingGatewayIndex]++;
                }
            }
        }
    }

    /**
     * Reads two bytes at a time and discards them, because the data only shows the link is alive.
     * The loop also ends without a message when stopChecking has set inputStream to null.
     */
    final class CheckingThread implements Runnable {
        public void run() {

            Message msg = new Message();
            msg.what = 0;

            byte[] buffer = new byte[2];

            try {
                while (!Thread.currentThread().isInterrupted() && inputStream != null) {
                    // End of stream: the gateway closed the check connection, which is a drop.
                    if (inputStream.read(buffer) < 0)
                        throw new EOFException();
                }
            } catch (SocketException e) {
                // A reset by the gateway is a drop; a close by stopChecking comes after its
                // interrupt.
                if (!Thread.currentThread().isInterrupted()) {
                    msg = new Message();
                    msg.what = MSG_CHECKING_SOCKET_DROP;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Other errors, including a read timeout or the end of the stream, report a drop
                // unless the thread was interrupted.
                if (!Thread.currentThread().isInterrupted()) {
                    msg = new Message();
                    msg.what = MSG_CHECKING_SOCKET_DROP;
                    handler.sendMessage(msg);
                }
            }

        }
    }
}
