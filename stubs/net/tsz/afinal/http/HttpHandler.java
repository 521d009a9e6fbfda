// Stand-in for afinal's HttpHandler: runs one transfer on its own thread, posts the callbacks to the main thread; stop() ends it.
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class HttpHandler<T> {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final AjaxCallBack<T> callBack;
	private volatile boolean stopped;
	private volatile HttpURLConnection conn;
	private long lastLoading;

	protected HttpHandler(AjaxCallBack<T> callBack) {
		this.callBack = callBack;
	}

	protected abstract T run() throws Exception;

	public HttpHandler<T> start() {
		post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		new Thread() {
			public void run() {
				try {
					final T result = HttpHandler.this.run();
					post(new Runnable() {
						public void run() {
							callBack.onSuccess(result);
						}
					});
				} catch (final Throwable t) {
					final int errorNo = t instanceof HttpError ? ((HttpError) t).code : 0;
					post(new Runnable() {
						public void run() {
							callBack.onFailure(t, errorNo, t.getMessage());
						}
					});
				}
			}
		}.start();
		return this;
	}

	/** Keeps the connection so stop() can close it; throws once stopped. */
	protected void using(HttpURLConnection conn) throws IOException {
		this.conn = conn;
		checkStopped();
	}

	protected void checkStopped() throws IOException {
		if (stopped) {
			throw new IOException("stopped");
		}
	}

	/** Reports progress at most once a second, and always at the end (current == count). */
	protected void loading(final long count, final long current) {
		long now = System.currentTimeMillis();
		if (now - lastLoading < 1000 && current != count) {
			return;
		}
		lastLoading = now;
		post(new Runnable() {
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private void post(final Runnable r) {
		if (callBack == null) {
			return;
		}
		main.post(new Runnable() {
			public void run() {
				if (!stopped) {
					r.run();
				}
			}
		});
	}

	public void stop() {
		stopped = true;
		HttpURLConnection c = conn;
		if (c != null) {
			c.disconnect();
		}
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		stop();
		return true;
	}

	public static class HttpError extends IOException {
		final int code;

		public HttpError(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}
}
