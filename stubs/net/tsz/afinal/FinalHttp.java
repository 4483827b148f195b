/*
 * Stand-in for the afinal library's FinalHttp, which Maven Central does not
 * serve: only download(), fetching the url into the target file off the main
 * thread and reporting to the callback on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {

	public void download(final String url, final String target,
			final AjaxCallBack<File> callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final File file = new File(target);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					final long total = conn.getContentLengthLong();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					long current = 0;
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						current += n;
						final long done = current;
						main.post(new Runnable() {
							public void run() {
								callback.onLoading(total, done);
							}
						});
					}
					out.close();
					in.close();
					conn.disconnect();
					main.post(new Runnable() {
						public void run() {
							callback.onSuccess(file);
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						public void run() {
							callback.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}).start();
	}
}
