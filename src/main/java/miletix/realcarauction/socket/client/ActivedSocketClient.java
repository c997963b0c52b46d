/*
 * Socket client whose messages are 33 bytes long, each parsed into an AuctionInfo, with a reading
 * timeout of 10000.
 */
package miletix.realcarauction.socket.client;

import java.nio.ByteBuffer;

import miletix.realcarauction.socket.info.AuctionInfo;
import miletix.realcarauction.socket.info.BaseInfo;

public class ActivedSocketClient extends SocketClient {

    public ActivedSocketClient(int port, String[] serverAddress, Object param, SocketReceivedCallback receivedCallback) {
        super(port, serverAddress, param, receivedCallback);

        setReadingTimeout(10000);
        setReceivedMessageSize(33);
    }

    @Override
    public BaseInfo parseReceivedMessage(ByteBuffer dataBuffer) {

        // Fields are read at fixed offsets with absolute gets in the buffer's little-endian order:
        // code characters at 0 and 1, shorts at 2 and 4, ints at 6 and 10, and single bytes from
        // 14 to 17. The reads continue up to the last byte at 32, which gives the 33-byte size set
        // above.
        AuctionInfo info = new AuctionInfo();
        info.setCode(String.format("%c%c", (char) dataBuffer.get(0), (char) dataBuffer.get(1)));
        info.setPlaceNo(dataBuffer.getShort(2));
        info.setLaneNo(dataBuffer.getShort(4));
        info.setItemNo(dataBuffer.getInt(6));
        info.setPrice(dataBuffer.getInt(10));
        info.setFlagCorrection((char) dataBuffer.get(14));
        info.setFlagStart((char) dataBuffer.get(15));
        info.setFlagSellout((char) dataBuffer.get(16));
        info.setFlagLamp((char) dataBuffer.get(17));
        info.setLastMemberNo(dataBuffer.getInt(18));
        info.setSeri((char) dataBuffer.get(22));
        info.setNextItemNo(dataBuffer.getInt(23));
        info.setState((char) dataBuffer.get(27));
        info.setStartPrice(dataBuffer.getInt(28));
        info.setInSeri((char) dataBuffer.get(32));

        return info;
    }
}
