/*
 * Plain holder for one auction state record: place, lane, item and price like PlaceBitInfo, plus
 * single-character flags, member and next-item numbers, a start price and a state. It does no
 * encoding or parsing of its own; whoever builds it fills it through the setters, and as a
 * BaseInfo subclass it can be what a parseReceivedMessage implementation returns.
 */
package miletix.realcarauction.socket.info;

public class AuctionInfo extends BaseInfo {

    /**
     * Fields have package access, so other classes in the info package can read and write them
     * without the accessors.
     */
    String code;
    /**
     * short limits place and lane to -32768..32767; a wider int must be cast down and wraps, so
     * 40000 would be stored as -25536.
     */
    short PlaceNo;
    short LaneNo;
    int ItemNo;
    int Price;
    /**
     * Each flag is a 16-bit Java char, not a byte, so a one-byte value from a frame has to be
     * widened when stored.
     */
    char flagCorrection;
    char flagStart;
    char flagSellout;
    char flagLamp;
    int LastMemberNo;
    char Seri;
    int NextItemNo;
    int StartPrice;
    char State;
    char inSeri;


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

    public char getFlagCorrection() {
        return flagCorrection;
    }

    public void setFlagCorrection(char flagCorrection) {
        this.flagCorrection = flagCorrection;
    }

    public char getFlagStart() {
        return flagStart;
    }

    public void setFlagStart(char flagStart) {
        this.flagStart = flagStart;
    }

    public char getFlagSellout() {
        return flagSellout;
    }

    public void setFlagSellout(char flagSellout) {
        this.flagSellout = flagSellout;
    }

    public char getFlagLamp() {
        return flagLamp;
    }

    public void setFlagLamp(char flagLamp) {
        this.flagLamp = flagLamp;
    }

    public int getLastMemberNo() {
        return LastMemberNo;
    }

    public void setLastMemberNo(int lastMemberNo) {
        LastMemberNo = lastMemberNo;
    }

    public char getSeri() {
        return Seri;
    }

    public void setSeri(char seri) {
        Seri = seri;
    }

    public int getNextItemNo() {
        return NextItemNo;
    }

    public void setNextItemNo(int nextItemNo) {
        NextItemNo = nextItemNo;
    }

    public char getState() {
        return State;
    }

    public void setState(char state) {
        State = state;
    }

    public int getStartPrice() {
        return StartPrice;
    }

    public void setStartPrice(int startPrice) {
        StartPrice = startPrice;
    }

    public char getInSeri() {
        return inSeri;
    }

    public void setInSeri(char inSeri) {
        this.inSeri = inSeri;
    }
}
