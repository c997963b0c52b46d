package miletix.realcarauction.socket.info;

/**
 * Common return type of SocketClient.parseReceivedMessage; it declares no fields.
 */
public class BaseInfo {

    //PlaceBitInfo : 1 1 placeId laneId currentItemId currentPrice currentMemberId

}
