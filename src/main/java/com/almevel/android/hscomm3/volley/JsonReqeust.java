/*
 * Builds Volley requests that decode a JSON reply with Gson into the BaseVO subtype given as type
 * and pass it to the listener. POST requests send their parameter map, placed after fixed protocol
 * fields, to the server URL read from MyConfig, while the GET form uses the given URL as is.
 * Volley calls parseNetworkResponse on a worker thread, which decodes the body and, for methods
 * listed in HttpConst.interfaceCachelist, stores the reply under the key from getCacheKey, merging
 * later pages of a paged list into the first page's entry. deliverResponse then logs the exchange
 * and calls the listener. Calling setIsGetDataFromCache(true) instead answers at once from that
 * stored entry and cancels the network call.
 */
package com.almevel.android.hscomm3.volley;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.landara.signgenerator.SignGenerator;
import com.almevel.android.hscomm3.pojo.BaseVO;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsonReqeust<T> extends Request<BaseVO> {

	private static final String TAG = "JsonReqeust";
	// 默认缓存过期时间
	private int defaultClientCacheExpiry = 0;
	// 默认HTTP超时时间为60秒
	private int defaultHttpTimeOut = 60000;
	// 请求参数
	private Map<String, String> methodBoby;
	// 服务器地址
	private String serverUrl = "";
	// 方法名称
	private String methodName = "";
	// 成功监听器
	private Response.Listener<BaseVO> listener;
	/**
	 * Gson target type; it must decode to a BaseVO subtype, since the result is cast to BaseVO.
	 */
	private Type type;
	/**
	 * Stays false until setIsGetDataFromCache is called, so the parseCacheResponse calls in the
	 * constructors return at once.
	 */
	private boolean isGetDataFromCache;
	// 是否命中缓存
	private boolean isHitCache;

	/** The static mGson. */
	private static final Gson mGson = new GsonBuilder().registerTypeAdapter(
			Date.class, new DateDeserializer()).create();

	/**
	 * Get请求
	 * 
	 * @param url
	 * @param type
	 * @param listener
	 */

	public JsonReqeust(String url, Type type,
			Response.Listener<BaseVO> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		// Requests sharing this tag can be cancelled together through RequestQueue.cancelAll with
		// the same tag.
		setTag("ONSTOP_CANCEL");
		this.listener = listener;
		this.type = type;

		// With caching off, Volley neither reads nor writes its cache for this request on its own;
		// only parseIgnoreCacheHeaders and parseCacheResponse touch the cache.
		setShouldCache(false);
		// Field initializers have already run after the super call, so the 60000 ms default is the
		// timeout used here.
		setRetryPolicy(new DefaultRetryPolicy(defaultHttpTimeOut,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		parseCacheResponse();
	}

	private boolean isOnline;

	/**
	 * Post请求
	 * 
	 * @param methodName
	 * @param methodBoby
	 * @param type
	 * @param listener
	 */

	public JsonReqeust(String methodName, Map<String, String> methodBoby,
			Type type, Response.Listener<BaseVO> listener,
			Response.ErrorListener errorListener, boolean isOnline,
			boolean isCancel) {
		// The URL is left empty because getUrl supplies it whenever a parameter map is present.
		super(Method.POST, "", errorListener);

		// Only when isCancel is true does the request join the cancellable tag group.
		if (isCancel) {
			setTag("ONSTOP_CANCEL");
		}
		this.isOnline = isOnline;
		this.methodName = methodName;
		this.methodBoby = methodBoby;
		this.listener = listener;
		this.type = type;

		setShouldCache(false);
		setRetryPolicy(new DefaultRetryPolicy(defaultHttpTimeOut,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		parseCacheResponse();
	}

	/**
	 * Post请求
	 * 
	 * @param methodName
	 * @param methodBoby
	 * @param type
	 * @param listener
	 */

	public JsonReqeust(String methodName, Map<String, String> methodBoby,
			Type type, Response.Listener<BaseVO> listener,
			Response.ErrorListener errorListener) {
		// Defaults to an online, cancellable request.
		this(methodName, methodBoby, type, listener, errorListener, true, true);
	}

	/**
	 * 解析缓存数据
	 */
	private void parseCacheResponse() {
		if (!isGetDataFromCache) {
			return;
		}

		Cache cache = MyVolley.getRequestQueue().getCache();
		String cacheKey = getCacheKey();
		Cache.Entry entry = cache.get(cacheKey);
		// A hit cancels the request so Volley will not also deliver a network reply, then calls
		// the listener synchronously on the caller's thread; the cached bytes are decoded with the
		// platform default charset.
		if (entry != null && entry.data != null) {
			cancel();

			BaseVO result = mGson.fromJson(new String(entry.data), type);
			listener.onResponse(result);
		}
	}

	/**
	 * Call this after construction; setting true runs the cache lookup immediately, so a hit can
	 * reach the listener before the request is even queued.
	 */
	public void setIsGetDataFromCache(boolean isGetDataFromCache) {
		this.isGetDataFromCache = isGetDataFromCache;
		parseCacheResponse();
	}

	public void setDefaultClientCacheExpiry(int defaultClientCacheExpiry) {
		this.defaultClientCacheExpiry = defaultClientCacheExpiry;
	}

	/**
	 * The retry policy captured the old timeout when it was built, so it is rebuilt for the new
	 * value to take effect.
	 */
	public void setDefaultHttpTimeOut(int defaultHttpTimeOut) {
		this.defaultHttpTimeOut = defaultHttpTimeOut;
		setRetryPolicy(new DefaultRetryPolicy(defaultHttpTimeOut,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	protected void deliverResponse(BaseVO response) {
		// Volley calls this on the main thread with the result of parseNetworkResponse; the
		// exchange is logged before the listener runs.
		printInterfaceLog(response);
		listener.onResponse(response);
	}

	@Override
	protected Response<BaseVO> parseNetworkResponse(NetworkResponse response) {
		Response<BaseVO> parsed;
		try {
			// The charset comes from the Content-Type header; an unsupported charset becomes a
			// ParseError sent to the error listener.
			String parsedString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			parsed = Response.success(parseNetworkResponseDelegate(parsedString),
					parseIgnoreCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			parsed = Response.error(new ParseError(e));
		}
		return parsed;
	}

	@Override
	public String getCacheKey() {

		// For POST requests the key joins the server URL, method name and parameters in the map's
		// iteration order, e.g. server U, method getList and body {page=2, size=10} give
		// "U:getListpage=2&size=10"; GET requests keep Volley's default key.
		if (!"".equals(methodName)) {
			StringBuilder cacheKey = new StringBuilder();
			cacheKey.append(MyConfig.getInstance().getServerUrl() + ":");
			cacheKey.append(methodName);
			Iterator<Map.Entry<String, String>> iter = methodBoby.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String val = entry.getValue();
				cacheKey.append(key);
				cacheKey.append("=");
				cacheKey.append(val);
				cacheKey.append("&");
			}
			// Drops the trailing "&" left by the loop.
			cacheKey.deleteCharAt(cacheKey.length() - 1);
			return cacheKey.toString();
		} else {
			return super.getCacheKey();
		}

	}

	/**
	 * Volley框架默认是采用遵守http协议原则来处理缓存的，这里把过期时间加上后可以强制修改缓存的过期时间
	 * 
	 * @see com.android.volley.toolbox.HttpHeaderParser#parseCacheHeaders
	 * @param response
	 * @return
	 */
	private Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {

		// 1、获取当前时间
		long now = System.currentTimeMillis();

		// 2、获取头信息和Etag
		Map<String, String> headers = response.headers;
		// No server date is parsed; stored entries carry a server date of 0.
		long serverDate = 0;
		String serverEtag = headers.get("ETag");

		// 3、设置缓存过期时间
		long finalExpire = now + defaultClientCacheExpiry;

		Cache.Entry cache;

		// 4、替换原有数据
		String cacheKey = getCacheKey();
		// matches() tests the whole key, so "page=1" must end the key or be followed by "&";
		// "page=10&size=5" does not count as a first page.
		boolean isClearCache = false;
		// 如果请求的是第一页的数据，那么就清空缓存
		if (cacheKey.matches("(?s).*page=1(&.*)?")) {
			isClearCache = true;
		}

		// 各页数据统一存放在第一页的缓存键下
		if (cacheKey.contains("page=")) {
			// Rewrites the page number to 1 so every page of a list shares one entry, e.g.
			// "...page=3&size=10" becomes "...page=1&size=10".
			String suffixPath = cacheKey.substring(cacheKey.indexOf("page=")
					+ "page=".length());
			int pageEnd = suffixPath.indexOf("&");
			String pageStr = pageEnd >= 0 ? suffixPath.substring(0, pageEnd)
					: suffixPath;// 获取当前的页码

			cacheKey = cacheKey.replace("page=" + pageStr, "page=1");
		}
		Cache cache2 = MyVolley.getRequestQueue().getCache();

		cache = cache2.get(cacheKey);
		// A first-page request discards whatever was stored, so the list starts over from this
		// reply.
		if (isClearCache) {
			cache = null;
		}

		// Only listed methods are written to the cache; for others the looked-up entry, or null,
		// is returned unchanged.
		if (HttpConst.interfaceCachelist.contains(methodName)) {
			if (cache != null && cache.data != null) {
				String datas = new String(cache.data);

				if (datas.contains("datas")) {
					// The first "[" and first "]" of each text bound the list. Example: stored
					// {"datas":[a,b]} and reply {"datas":[c]} give {"datas":[a,b,c]}; an empty
					// stored list takes the reply's items, and an empty reply leaves the stored
					// list as it was.
					int open = datas.indexOf("[");
					int close = datas.indexOf("]");
					String total = new String(response.data);
					int tOpen = total.indexOf("[");
					int tClose = total.indexOf("]");

					if (open >= 0 && close > open && tOpen >= 0 && tClose > tOpen) {
						String str = datas.substring(open + 1, close);
						total = total.substring(tOpen + 1, tClose);
						if (str.length() == 0) {
							str = total;
						} else if (total.length() > 0) {
							str = str + "," + total;
						}

						str = datas.substring(0, open + 1) + str + datas.substring(close);
						cache.data = str.getBytes();
					}
				} else {
					// A stored entry without "datas" is replaced by this reply as a whole.
					cache = new Cache.Entry();
					cache.data = response.data;
				}
			} else {
				cache = new Cache.Entry();
				cache.data = response.data;
			}

			cache.etag = serverEtag;
			// softTtl 0 marks the entry as needing refresh; ttl is now plus
			// defaultClientCacheExpiry milliseconds, so the default 0 gives a ttl equal to the
			// store time.
			cache.softTtl = 0;
			cache.ttl = finalExpire;
			cache.serverDate = serverDate;
			cache.responseHeaders = headers;

			// The entry is stored under the page-1 key, not under the key getCacheKey returns for
			// a later page.
			MyVolley.getRequestQueue().getCache().put(cacheKey, cache);
		}

		// Handed to Response.success as the reply's cache entry; because shouldCache is false
		// Volley does not store it again.
		return cache;

	}

	/**
	 * 处理服务器返回的具体类
	 */
	private BaseVO parseNetworkResponseDelegate(String jsonString) {

		Log.d("debug", jsonString);
		return (BaseVO) mGson.fromJson(jsonString, type);

	}

	@Override
	public String getUrl() {

		// A parameter map marks a POST request; when isOnline the address is refreshed from
		// MyConfig on each call, otherwise serverUrl keeps its initial empty value.
		if (methodBoby != null) {
			if (isOnline) {
				serverUrl = MyConfig.getInstance().getServerUrl();
			}
			return serverUrl;
		} else {
			return super.getUrl();
		}

	}

	/**
	 * Post请求参数封装
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		if (methodBoby != null) {
			// A LinkedHashMap keeps the fixed protocol fields first and the caller's entries after
			// them in iteration order; a caller key equal to a fixed one replaces its value but
			// keeps its position.
			LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
			linkedHashMap.put("method", methodName);
			linkedHashMap.put("appKey", "YOUR_APP_KEY");
			linkedHashMap.put("v", "1.0");
			linkedHashMap.put("locale", "zh_CN");
			linkedHashMap.put("messageFormat", "json");
			Iterator<Map.Entry<String, String>> iter = methodBoby.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String val = entry.getValue();
				linkedHashMap.put(key, val);
			}

			String str = SignGenerator.getSign(linkedHashMap, "YOUR_APP_SECRET");
			Log.d(TAG, str);
			return linkedHashMap;
		} else {

			return super.getParams();
		}

	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return super.getHeaders();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		return super.getBody();
	}

	private void printInterfaceLog(Object methodResult) {
		String jsonmethodBody;

		// The "photo" value is swapped for a placeholder in a copy, so the logged body omits the
		// real value and the caller's map is left untouched.
		if (methodBoby != null && methodBoby.containsKey("photo")) {

			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.putAll(methodBoby);
			hashMap.put("photo", "upload file");
			jsonmethodBody = mGson.toJson(hashMap);
		} else {
			jsonmethodBody = mGson.toJson(methodBoby);
		}

		String result = "Null";
		if (methodResult != null) {
			// Non-string results are re-serialized with Gson and pretty-printed, and only in this
			// case is the body pretty-printed too.
			if (methodResult instanceof String) {
				result = (String) methodResult;
			} else {
				result = JsonPrinter.formatJson(mGson.toJson(methodResult), "  ");
				jsonmethodBody = JsonPrinter.formatJson(jsonmethodBody, "  ");
			}
		}
		StringBuilder logString = new StringBuilder();
		Log.w(TAG, " \n★★★★★★★★★★★★★ Begin " + methodName + "  ebag ★★★★★★★★★★★★★");

		Log.w(TAG, "★SERVER ADDR★\n");

		Log.w(TAG, getUrl() + "\n");
		Log.w(TAG, "★isCache：" + isHitCache + "★\n");
		logString.append("★METHODNAME★\n");
		logString.append(methodName + "\n");
		logString.append("★METHODBODY★\n");
		logString.append(jsonmethodBody + "\n");

		logString.append("★METHODRESULT★\n");
		logString.append(result);

		// Logs in chunks of at most 2000 characters, e.g. 4500 characters go out as 2000, 2000 and
		// 500.
		while (logString.length() > 0) {
			Log.w(TAG, logString.substring(0, Math.min(2000, logString.length())).toString());
			logString.delete(0, 2000);
		}

		Log.w(TAG, "★★★★★★★★★★★★★ End " + methodName + " ★★★★★★★★★★★★★\n ");
	}

	/**
	 * 反序列化时间类
	 * 
	 * 
	 */
	private static class DateDeserializer implements JsonDeserializer<Date> {

		@Override
		@SuppressLint("SimpleDateFormat")
		public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {

			Date date = null;
			// Digits-only text is read as epoch milliseconds, e.g. "0" gives the epoch start; any
			// other text must match the pattern below.
			if (TextUtils.isDigitsOnly(json.getAsString())) {
				date = new Date(json.getAsLong());
			} else {
				DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String dateStr = json.getAsString();
				try {
					date = dateformat.parse(dateStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			return date;
		}
	}
}
