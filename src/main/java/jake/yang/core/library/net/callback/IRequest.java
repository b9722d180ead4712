/*
 * Callback pair that brackets one network request, start then end.
 */
package jake.yang.core.library.net.callback;

public interface IRequest {
	/**
	 * 请求开始
	 */
	void onRequestStart();

	/**
	 * 请求结束
	 */
	void onRequestEnd();
}
