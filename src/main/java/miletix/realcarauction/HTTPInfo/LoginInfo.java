/*
 * Builds a login result from a server XML reply, keeping the status code, result text and member
 * type; username and password are set only through their setters.
 */
package miletix.realcarauction.HTTPInfo;

import java.util.List;

import org.apache.http.NameValuePair;

public class LoginInfo extends BaseInfo {
	private String username = "";
	private String password = "";
	private String result = "";
	private String memberType = "";


	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMemberType() {
		return memberType;
	}

	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}
	public static final String TAG_STATUS = "Status";
	public static final String TAG_RESULT = "Result";
	public static final String TAG_MEMBER_TYPE = "MemberType";
	public LoginInfo(String data) throws XMLParserException,InvalidDataException,ServerErrorException
	{
		super();
		try{
			// Pairs from the inherited parse are matched by name without regard to case; other
			// names are ignored, and a repeated name keeps its last value.
			List<NameValuePair> parserResult = parse(data);
			for(NameValuePair nvp : parserResult)
			{
				if(nvp.getName().equalsIgnoreCase(LoginInfo.TAG_STATUS)){
					if(Integer.parseInt(nvp.getValue())==-1){
						throw new ServerErrorException("Server Error");
					}else{
						this.setStatus(Integer.parseInt(nvp.getValue()));
					}
				}
				else if(nvp.getName().equalsIgnoreCase(LoginInfo.TAG_RESULT)){
					this.setResult(nvp.getValue());
				}
				else if(nvp.getName().equalsIgnoreCase(LoginInfo.TAG_MEMBER_TYPE)){
					this.setMemberType(nvp.getValue());
				}			
			}
		}catch (XMLParserException e){
			e.printStackTrace();
			throw e;
		}catch(ServerErrorException e){
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw new InvalidDataException(e.getMessage());
		}
	}
}
