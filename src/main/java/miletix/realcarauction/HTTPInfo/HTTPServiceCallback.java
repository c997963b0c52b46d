/*
 * Reports an outcome: a result object on success, or an integer error code.
 */
package miletix.realcarauction.HTTPInfo;

public interface HTTPServiceCallback
{
	void onSucessfully(Object obj);
	void onFailed(int ErrorCode);
}
