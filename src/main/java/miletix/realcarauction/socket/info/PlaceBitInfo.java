/*
 * Holds place, lane, item, price and member numbers; getRawData packs all but code into an 18-byte
 * little-endian frame with the layout noted in BaseInfo.
 */
package miletix.realcarauction.socket.info;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PlaceBitInfo extends BaseInfo {
    String code;
    short PlaceNo;
    short LaneNo;
    int ItemNo;
    int Price;
    int MemberNo;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public short getPlaceNo() {
        return PlaceNo;
    }

    public void setPlaceNo(short placeNo) {
        PlaceNo = placeNo;
    }

    public short getLaneNo() {
        return LaneNo;
    }

    public void setLaneNo(short laneNo) {
        LaneNo = laneNo;
    }

    public int getItemNo() {
        return ItemNo;
    }

    public void setItemNo(int itemNo) {
        ItemNo = itemNo;
    }

    public int getPrice() {
        return Price;
    }

    public void setPrice(int price) {
        Price = price;
    }

    public int getMemberNo() {
        return MemberNo;
    }

    public void setMemberNo(int memberNo) {
        MemberNo = memberNo;
    }

    /**
     * Offsets are 0-1 ASCII '1', 2-3 place, 4-5 lane, 6-9 item, 10-13 price, 14-17 member, so
     * 2+2+2+4+4+4 = 18. Absolute puts leave the buffer position unchanged, which is why index is
     * kept by hand; place 3 becomes bytes 03 00 at offset 2.
     */
    public byte[] getRawData() {
        int size = 18;
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        int index = 0;

        buffer.put(index++, (byte) '1');
        buffer.put(index++, (byte) '1');

        buffer.putShort(index, getPlaceNo());
        index += 2;

        buffer.putShort(index, getLaneNo());
        index += 2;

        buffer.putInt(index, getItemNo());
        index += 4;

        buffer.putInt(index, getPrice());
        index += 4;

        buffer.putInt(index, getMemberNo());

        return buffer.array();
    }
}
