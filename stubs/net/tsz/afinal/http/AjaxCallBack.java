/*
 * Stand-in for the afinal library's AjaxCallBack, which Maven Central does not
 * serve: only the members the app calls, each doing nothing by default.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
