/*
 * Checked exception carrying the message of an XML pull-parser or read failure.
 */
package miletix.realcarauction.HTTPInfo;

public class XMLParserException extends Exception
{
	private static final long serialVersionUID = -7950364258543619231L;

	public XMLParserException(String detailMessage)
	{
		super(detailMessage);
	}
}
