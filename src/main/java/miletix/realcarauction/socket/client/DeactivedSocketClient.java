/*
 * Socket client for 14-byte messages, each parsed into a SimpleAuctionInfo, with a reading timeout
 * of 180000, eighteen times that of ActivedSocketClient.
 */
package miletix.realcarauction.socket.client;

import java.nio.ByteBuffer;

import miletix.realcarauction.socket.info.BaseInfo;
import miletix.realcarauction.socket.info.SimpleAuctionInfo;

public class DeactivedSocketClient  extends SocketClient  {

    public DeactivedSocketClient(int port, String[] serverAddress, Object param, SocketReceivedCallback receivedCallback) {
        super(port, serverAddress, param, receivedCallback);

        setReadingTimeout(180000);
        setReceivedMessageSize(14);
    }

    @Override
    public BaseInfo parseReceivedMessage(ByteBuffer dataBuffer){

        SimpleAuctionInfo info = new SimpleAuctionInfo();
        // The code is always set to 02 and bytes 0 and 1 are skipped; the int at 10 ends at byte
        // 13, which gives the 14-byte size.
        info.setCode("02");
        info.setPlaceNo(dataBuffer.getShort(2));
        info.setLaneNo(dataBuffer.getShort(4));
        info.setItemNo(dataBuffer.getInt( 6));
        info.setPrice(dataBuffer.getInt( 10));

        return info;
    }
}
