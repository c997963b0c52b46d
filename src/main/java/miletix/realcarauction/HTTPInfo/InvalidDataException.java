/*
 * Checked exception the parsers throw when a value cannot be read as expected.
 */
package miletix.realcarauction.HTTPInfo;

public class InvalidDataException extends Exception{
	private static final long serialVersionUID = -3389159444089618610L;
	
	public InvalidDataException(String msg){
		super(msg);
	}
}
