/*
 * Abstract TCP client that opens a socket to one of several addresses on a background thread, then
 * reads fixed-size frames on a second thread and posts each to an Android Handler. connect()
 * starts AnsynConnect, whose outcome reaches the SocketConnectionCallback through
 * handlerConnecting. After success, read() starts ReadingThread, which sends every
 * ReceivedMessageSize-byte frame as a RECEIVED message. socketStatus is shared by the caller and
 * both threads, and close() sets it under the object lock so a late connect discards its socket.
 * Decoding frames is left to subclasses through parseReceivedMessage.
 */
package miletix.realcarauction.socket.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

import miletix.realcarauction.socket.info.BaseInfo;

public abstract class SocketClient {


    /**
     * Codes posted to handlerReceiving. RECEIVED carries the bytes under "ReadData", the tag
     * under "SocketClientIndex" and this client as obj.
     */
    public static final int MSG_SOCKETS_STATUS_RECEIVED = 2;
    /**
     * Posted with no bundle or obj, and only when a read fails while the thread is not interrupted
     * and the socket still looks open.
     */
    public static final int MSG_SOCKETS_STATUS_DROPPED = 3;


    private Object param;
    private String[] address;
    private int port;
    private Socket socket;
    /**
     * Index into address, set by connect and reused by reconnect; an index outside the array fails
     * inside the connect thread and ends in onConnectionFailed.
     */
    private int addressIndex;

    private boolean isEnable;
    private OutputStream outputStream;
    private InputStream inputStream;
    /**
     * Frame length in bytes; the reader sizes its buffer from this once at start, so it must be
     * set before read().
     */
    private int ReceivedMessageSize;
    private Handler handlerReceiving;

    private Thread connectingThread;
    private Thread readingThread;
    private int tag;
    /**
     * Applied with setSoTimeout only at connect time; 0 means reads wait with no limit.
     */
    private int readingTimeout = 0;


    public int getReadingTimeout() {
        return readingTimeout;
    }


    public void setReadingTimeout(int readingTimeout) {
        this.readingTimeout = readingTimeout;

    }

    public int getReceivedMessageSize() {
        return ReceivedMessageSize;
    }

    public void setReceivedMessageSize(int receivedMessageSize) {
        ReceivedMessageSize = receivedMessageSize;
    }


    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public Handler getHandlerReceiving() {
        return handlerReceiving;
    }

    public void setHandlerReceiving(Handler handlerReceiving) {
        this.handlerReceiving = handlerReceiving;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public int getAddressIndex() {
        return addressIndex;
    }

    public void setAddressIndex(int addressIndex) {
        this.addressIndex = addressIndex;
    }

    public Socket getSocket() {
        return socket;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }


    public String[] getAddress() {
        return address;
    }

    public void setAddress(String[] address) {
        this.address = address;
    }

    private SocketReceivedCallback receivedCallback;

    public SocketReceivedCallback getReceivedCallback() {
        return receivedCallback;
    }

    public void setReceivedCallback(SocketReceivedCallback receivedCallback) {
        this.receivedCallback = receivedCallback;
    }

    public Object getParam() {
        return param;
    }

    public void setParam(Object param) {
        this.param = param;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }


    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the client, and the connection callbacks run there. Messages are handled
     * only while still connecting, so a close() in between suppresses both callbacks.
     */
    private Handler handlerConnecting = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (socketStatus == SocketStatus.connecting) {
                switch (msg.what) {
                    case MSG_CONNECT_SUCCESSFULLY:
                        Log.println(Log.INFO, "SocketClient", "Connected ");
                        socketStatus = SocketStatus.connected;
                        socketConnectionCallback.onConnectSuccessfully();
                        break;
                    case MSG_CONNECT_FAILED:
                        Log.println(Log.INFO, "SocketClient", "Failed ====");
                        socketStatus = SocketStatus.closed;
                        socketConnectionCallback.onConnectionFailed();
                        break;

                }
                super.handleMessage(msg);
            }
        }

    };


    /**
     * These overlap the public RECEIVED value of 2, which does not clash because they go only to
     * handlerConnecting.
     */
    private final int MSG_CONNECT_SUCCESSFULLY = 1;
    private final int MSG_CONNECT_FAILED = 2;
    /**
     * Normal path is init, connecting, connected, reading, then closing and closed.
     */
    private SocketStatus socketStatus;
    private SocketConnectionCallback socketConnectionCallback;

    public SocketClient(int port, String[] addresses, Object param, SocketReceivedCallback socketReceivedCallback) {
        this.setPort(port);
        this.setAddress(addresses);
        this.setParam(param);
        this.setReceivedCallback(socketReceivedCallback);
        socketStatus = SocketStatus.init;
    }

    public abstract BaseInfo parseReceivedMessage(ByteBuffer received);

    /**
     * Returns at once; the result arrives later as onConnectSuccessfully or onConnectionFailed.
     * Example: two addresses and gatewayIndex 2 throw inside the thread, get caught, and end with
     * status closed and onConnectionFailed.
     */
    public void connect(int gatewayIndex, SocketConnectionCallback connectionCallback) {
        this.socketConnectionCallback = connectionCallback;
        addressIndex = gatewayIndex;
        socketStatus = SocketStatus.connecting;
        connectingThread = new AnsynConnect();
        connectingThread.start();
    }

    /**
     * Does nothing until connect has stored a callback; then dials the same address index with the
     * same callback.
     */
    public void reconnect() {
        if (socketConnectionCallback != null && addressIndex > -1) {
            socketStatus = SocketStatus.connecting;
            connectingThread = new AnsynConnect();
            connectingThread.start();
        }
    }


    /**
     * With sync true the caller spins until both worker threads end; with false it returns after
     * interrupting them.
     */
    public void close(boolean sync) {
        try {
            synchronized (this) {
                // Set under the lock AnsynConnect holds while publishing its socket, so a connect
                // finishing after this point closes its own socket.
                socketStatus = SocketStatus.closing;
            }
            if (connectingThread != null) {
                if (connectingThread.isAlive()) {
                    connectingThread.interrupt();
                    // busy-wait for the thread to end when closing synchronously
                    while (sync && connectingThread.isAlive()) {
                    }
                }
                connectingThread = null;
            }


            if (readingThread != null) {
                if (readingThread.isAlive()) {
                    readingThread.interrupt();

                    // Interrupting does not unblock a waiting socket read, but closing the input
                    // stream does; it also closes the socket, so the reader's catch sees isClosed
                    // and posts no DROPPED.
                    if (inputStream != null) {
                        inputStream.close();
                        inputStream = null;
                    }
                    while (sync && readingThread.isAlive()) {
                    }
                }
                readingThread = null;
            }

            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }

            if (socket != null) {
                if (socket.isConnected())
                    socket.close();
                socket.close();
                socket = null;
            }
            // Reached only if every close above succeeded; an IOException skips onClosed but still
            // ends in closed.
            if (socketConnectionCallback != null)
                socketConnectionCallback.onClosed();
        } catch (IOException e) {
            socket = null;
        }
        socketStatus = SocketStatus.closed;

    }


    /**
     * Writes on the caller's thread; returns false with no open socket or stream, or when write
     * throws.
     */
    public boolean send(byte[] bytes) {
        boolean result = false;
        try {
            if (socket != null && socket.isConnected() && !socket.isClosed() && outputStream != null) {
                outputStream.write(bytes);
                result = true;
            }
        } catch (IOException ignored) {
        }
        return result;
    }

    /**
     * Needs the streams from a successful connect. Reader priority is MAX_PRIORITY - 2, that is 10
     * - 2 = 8.
     */
    public void read(Handler receivedHandler, int tag) {
        this.handlerReceiving = receivedHandler;
        this.tag = tag;
        socketStatus = SocketStatus.reading;
        readingThread = new Thread(new ReadingThread());
        readingThread.setPriority(Thread.MAX_PRIORITY - 2);
        Log.println(Log.INFO, "SocketClient", "Start Reading ");
        readingThread.start();
    }

    public boolean isReading() {
        return socketStatus == SocketStatus.reading;
    }

    public boolean isConnected() {
        return socketStatus == SocketStatus.connected || socketStatus == SocketStatus.reading;
    }

    final class AnsynConnect extends Thread {


        @Override
        public void run() {
            Socket sk;
            Message msg = new Message();
            try {

                InetSocketAddress socketAddress = new InetSocketAddress(
                        getAddress()[getAddressIndex()], getPort());
                // Cleared first so send() and any old reader find no socket while the new one
                // opens.
                socket = null;
                sk = new Socket();
                // A 3000 ms timeout throws an IOException and reports MSG_CONNECT_FAILED.
                sk.connect(socketAddress, 3000);
                sk.setTcpNoDelay(true);
                // A silent peer makes the read throw after readingTimeout ms, reported as a drop.
                sk.setSoTimeout(readingTimeout);
                // If close() ran or the thread was interrupted during the connect, the new socket
                // is dropped and msg.what stays 0, which handlerConnecting ignores. The lock keeps
                // close() from setting closing between the check and the store.
                synchronized (SocketClient.this) {
                    if (!(socketStatus == SocketStatus.connecting && !Thread.currentThread().isInterrupted()))
                    {
                        sk.shutdownInput();
                        sk.shutdownOutput();
                        sk.close();
                    } else {
                        setInputStream(sk.getInputStream());
                        setOutputStream(sk.getOutputStream());
                        socket = sk;
                        msg.what = MSG_CONNECT_SUCCESSFULLY;
                    }
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                msg.what = MSG_CONNECT_FAILED;
            } catch (IOException e) {
                e.printStackTrace();
                msg.what = MSG_CONNECT_FAILED;
            } catch (Exception e) {
                // Covers other errors, such as a bad address index or a null address array.
                e.printStackTrace();
                msg.what = MSG_CONNECT_FAILED;
            }
            // After close() nothing is posted, not even a failure.
            if (socketStatus == SocketStatus.connecting) {
                handlerConnecting.sendMessage(msg);
            }

        }
    }

    /**
     * Each read asks only for the bytes missing from the current frame, so a frame never absorbs
     * the next one's start. Example with size 18: reads of 10 and 8 give start 10 then 18, a
     * RECEIVED message goes out, and start resets to 0.
     */
    final class ReadingThread implements Runnable {


        @Override
        public void run() {
            int sizeRead;
            int start = 0;
            byte[] data = new byte[ReceivedMessageSize];
            try {
                while (!Thread.currentThread().isInterrupted() && socket != null && socket.isConnected() && !socket.isClosed()) {
                    sizeRead = inputStream.read(data, start, ReceivedMessageSize - start);
                    start += sizeRead;
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    if (start >= ReceivedMessageSize) {
                        Message message = new Message();
                        message.what = MSG_SOCKETS_STATUS_RECEIVED;
                        Bundle bundle = new Bundle();
                        // A copy is posted because data is overwritten by the next frame while the
                        // handler may still use this one.
                        bundle.putByteArray("ReadData", data.clone());
                        bundle.putInt("SocketClientIndex", tag);
                        message.setData(bundle);
                        message.obj = SocketClient.this;
                        handlerReceiving.sendMessage(message);
                        start = 0;
                    }
                }
            } catch (IOException e) {
                // Failures caused by close(), seen as an interrupt or a closed socket, are not
                // reported as drops.
                if (!Thread.currentThread().isInterrupted() && socket != null && socket.isConnected() && !socket.isClosed()) {
                    Message messageDropped = new Message();
                    messageDropped.what = MSG_SOCKETS_STATUS_DROPPED;
                    handlerReceiving.sendMessage(messageDropped);
                }
            } catch (Exception e) {
                if (!Thread.currentThread().isInterrupted() && socket != null && socket.isConnected() && !socket.isClosed()) {
                    Message messageDropped = new Message();
                    messageDropped.what = MSG_SOCKETS_STATUS_DROPPED;
                    handlerReceiving.sendMessage(messageDropped);
                }
            }


        }
    }
}
