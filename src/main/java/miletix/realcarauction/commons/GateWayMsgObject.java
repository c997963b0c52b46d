package miletix.realcarauction.commons;

public class GateWayMsgObject {
	/**
	 * Fields have package access, so other classes in miletix.realcarauction.commons can read and
	 * write them directly without going through the setters.
	 */
	String MsgCode;
	short PlaceNo;
	short LaneNo;
	long ProductNo;
	long CurrentPrice;
	
	char TeiseiFlag;
	
	char StartFlag;
	char UrikiriFlag;
	char LampFlag;
	char SeriResult;
	char State;
	
	long LastMemberNo;
	long NextProductNo;
	long StartPrice;
	char AudioInSeriFlag;
	
	
	public String getMsgCode() {
		return MsgCode;
	}
	public void setMsgCode(String msgCode) {
		MsgCode = msgCode;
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
	public long getProductNo() {
		return ProductNo;
	}
	public void setProductNo(long productNo) {
		ProductNo = productNo;
	}
	public long getCurrentPrice() {
		return CurrentPrice;
	}
	public void setCurrentPrice(long currentPrice) {
		CurrentPrice = currentPrice;
	}
	public char getTeiseiFlag() {
		return TeiseiFlag;
	}
	public void setTeiseiFlag(char teiseiFlag) {
		TeiseiFlag = teiseiFlag;
	}
	public char getStartFlag() {
		return StartFlag;
	}
	public void setStartFlag(char startFlag) {
		StartFlag = startFlag;
	}
	public char getUrikiriFlag() {
		return UrikiriFlag;
	}
	public void setUrikiriFlag(char urikiriFlag) {
		UrikiriFlag = urikiriFlag;
	}
	public char getLampFlag() {
		return LampFlag;
	}
	public void setLampFlag(char lampFlag) {
		LampFlag = lampFlag;
	}
	public long getLastMemberNo() {
		return LastMemberNo;
	}
	public void setLastMemberNo(long lastMemberNo) {
		LastMemberNo = lastMemberNo;
	}
	public char getSeriResult() {
		return SeriResult;
	}
	public void setSeriResult(char seriResult) {
		SeriResult = seriResult;
	}
	public long getNextProductNo() {
		return NextProductNo;
	}
	public void setNextProductNo(long nextProductNo) {
		NextProductNo = nextProductNo;
	}
	public char getState() {
		return State;
	}
	public void setState(char state) {
		State = state;
	}
	public long getStartPrice() {
		return StartPrice;
	}
	public void setStartPrice(long startPrice) {
		StartPrice = startPrice;
	}
	public char getAudioInSeriFlag() {
		return AudioInSeriFlag;
	}
	public void setAudioInSeriFlag(char audioInSeriFlag) {
		AudioInSeriFlag = audioInSeriFlag;
	}
	
	
	

}
