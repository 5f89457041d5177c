/*
 * String-level URL helpers for extracting a host, resolving a link against a base URL, stripping
 * an http or https prefix, and reading a path to test for an m3u8 suffix. Each helper tries
 * java.net.URI first and falls back to plain string searches when parsing fails or yields no part.
 */
package clean;

import android.text.TextUtils;

import java.net.URI;

public class UrlUtils {
	
	public static String getHost(String url) {
		if (url == null) {
			return "";
		}
		int currentIndex = url.indexOf('/', 8);
		if (currentIndex != -1) {
			url = url.substring(0, currentIndex);
		}
		URI uri = null;
		try {
			uri = new URI(url);
		} catch (Exception e) {
			
		}
		String host = (uri == null ? null : uri.getHost());
		if (host == null) {
			host = stripScheme(url);
		}
		return host;
	}
	
	public static final String resolveUrl(String baseUrl, String url) {
		if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(url)) {
			if (url.startsWith("http")) {
				return url;
			}
			String scheme = getScheme2(baseUrl);
			if (url.startsWith("/")) {
				String authority = null;
				try {
					authority = new URI(baseUrl).getRawAuthority();
				} catch (Exception e) {
				}
				if (authority == null) {
					authority = getHost(baseUrl);
				}
				baseUrl = authority;
				baseUrl = new StringBuilder().append(scheme).append("://").append(baseUrl).toString();
			} else {
				int qOfs = baseUrl.indexOf("?");
				if (qOfs > 0) {
					baseUrl = baseUrl.substring(0, qOfs);
				}
				if (baseUrl.endsWith("/")) {
					if (baseUrl.length() > 1) {
						return baseUrl + url;
					}
				}
				int i = baseUrl.lastIndexOf("/");
				int s = baseUrl.indexOf("://");
				if (s > 0 && i <= s + 2) {
					return baseUrl + "/" + url;
				}
				if (i <= 0) {
					return url;
				}
				baseUrl = baseUrl.substring(0, i + 1);
			}
			url = baseUrl + url;
		}
		return url;
	}
	
	public static String stripScheme(String url) {
		if (url == null)
			return null;
		url = url.trim();
		int httpLength = 0;
		if (url.startsWith("http://")) {
			httpLength = 7;
		} else if (url.startsWith("https://")) {
			httpLength = 8;
		}
		try {
			url = url.substring(httpLength);
		} catch (Exception e) {
		}
		return url;
	}

	public static boolean isM3u8Url(String url) {
		String urlPath = getUrlPath(url);
		return !TextUtils.isEmpty(urlPath) && urlPath.toLowerCase().endsWith(".m3u8");
	}

	public static final String getUrlPath(String url) {
		if (TextUtils.isEmpty(url))
			return "";
		String path = null;
		try {
			path = new URI(url).getPath();
		} catch (Exception localException) {
		}
		if (TextUtils.isEmpty(path)) {
			int i = url.indexOf("://");
			if (i > 0) {
				String str2 = url.substring(i + 3);
				int j = str2.indexOf("/");
				if ((j > 0) && (j < -1 + str2.length())) {
					path = str2.substring(j + 1);
				}
			}
		}
		// URI paths keep their leading slash, while the fallback path has none; a trailing slash
		// is removed in both cases.
		return (!TextUtils.isEmpty(path)) && (path.endsWith("/")) ? path.substring(0, -1 + path.length()) : path;
	}

	private static final String getScheme2(String url) {
		if (!TextUtils.isEmpty(url)) {
			try {
				String res = new URI(url).getScheme();
				if (res != null) {
					return res;
				}
			} catch (Exception localException) {
				
			}
		}
		// The default when the URL has no scheme or fails to parse.
		return "http";
	}
}
