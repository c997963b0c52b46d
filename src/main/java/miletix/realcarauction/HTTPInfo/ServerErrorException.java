/*
 * Checked exception thrown by the parsers when a Status or flag equals -1.
 */
package miletix.realcarauction.HTTPInfo;

public class ServerErrorException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ServerErrorException(String detailMessage)
	{
		super(detailMessage);
	}
}
