/*
 * Stand-in for the Facebook Graph service, which can't be reached here: an https URL handler that
 * answers, in-process and in the Graph's own JSON shapes, the paths the project uses (me,
 * me/friends, me/apprequests, me/permissions, an object's id for GET and DELETE, me/scores,
 * me/achievements and a story's action path), alone or in a batch, from the user, friends, app
 * requests and grants that a run holds here. A token it does not hold is rejected, and while
 * offline is set no host can be reached. install() sets it for https, once per JVM.
 */
package graph;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Graph extends URLStreamHandler {
	public static final Set<String> tokens = new HashSet<String>();
	// The permissions granted to each token
	public static final Map<String, List<String>> granted = new HashMap<String, List<String>>();
	public static JSONObject me;
	public static final List<JSONObject> friends = new ArrayList<JSONObject>();
	public static final List<JSONObject> requests = new ArrayList<JSONObject>();
	// Each POST: "path {parameters}"
	public static final List<String> posted = new ArrayList<String>();
	// While set, the Graph can't be reached, as when the device is offline
	public static boolean offline;

	private static final Pattern PART = Pattern.compile("name=\"([^\"]+)\"[^\\n]*\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n(.*?)\\r?\\n--", Pattern.DOTALL);

	public static void install() {
		try {
			URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? new Graph() : null);
		} catch (Error alreadyInstalled) {
		}
	}

	@Override
	protected URLConnection openConnection(URL url) {
		return new HttpURLConnection(url) {
			private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
			private byte[] answer;
			private boolean gzip;

			public void setRequestProperty(String key, String value) {
				gzip |= key.equals("Content-Encoding") && value.equals("gzip");
				super.setRequestProperty(key, value);
			}

			public void connect() {
				connected = true;
			}

			public void disconnect() {
			}

			public boolean usingProxy() {
				return false;
			}

			public OutputStream getOutputStream() {
				return sent;
			}

			public int getResponseCode() throws IOException {
				if (offline) {
					throw new UnknownHostException(getURL().getHost());
				}
				if (answer == null) {
					InputStream body = new ByteArrayInputStream(sent.toByteArray());
					String[] reply = answer(getRequestMethod(), getURL(), new String((gzip && sent.size() > 0 ? new GZIPInputStream(body) : body).readAllBytes(), "UTF-8"));
					responseCode = Integer.parseInt(reply[0]);
					answer = reply[1].getBytes("UTF-8");
				}
				return responseCode;
			}

			public InputStream getInputStream() throws IOException {
				if (getResponseCode() >= 400) {
					throw new IOException("Server returned HTTP response code: " + responseCode + " for URL: " + getURL());
				}
				return new ByteArrayInputStream(answer);
			}

			public InputStream getErrorStream() {
				return (responseCode >= 400) ? new ByteArrayInputStream(answer) : null;
			}
		};
	}

	private static void decode(String pairs, Map<String, String> into) throws IOException {
		for (String pair : (pairs == null || pairs.isEmpty()) ? new String[0] : pairs.split("&")) {
			String[] parts = pair.split("=", 2);
			into.put(URLDecoder.decode(parts[0], "UTF-8"), (parts.length > 1) ? URLDecoder.decode(parts[1], "UTF-8") : "");
		}
	}

	private static JSONObject find(List<JSONObject> objects, String id) {
		for (JSONObject object : objects) {
			if (object.optString("id").equals(id)) {
				return object;
			}
		}
		return null;
	}

	private static String error(String message, String type, int code) {
		return "{\"error\":{\"message\":" + JSONObject.quote(message) + ",\"type\":\"" + type + "\",\"code\":" + code + "}}";
	}

	// The status and the body for a request
	static synchronized String[] answer(String method, URL url, String body) throws IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		decode(url.getQuery(), parameters);
		// A body is multipart or else a form
		if (body.startsWith("--")) {
			Matcher part = PART.matcher(body);
			while (part.find()) {
				parameters.put(part.group(1), part.group(2));
			}
		} else {
			decode(body, parameters);
		}
		if (parameters.containsKey("method")) {
			method = parameters.remove("method").toUpperCase();
		}
		String path = url.getPath().replaceFirst("^/(v\\d+\\.\\d+/)?", "");
		if (!url.getHost().startsWith("graph.")) {
			return new String[] { "404", error("Unknown host " + url.getHost(), "GraphMethodException", 100) };
		}
		try {
			// Each entry of a batch is answered as its own request, with its own token
			if (parameters.containsKey("batch")) {
				JSONArray entries = new JSONArray(parameters.get("batch"));
				JSONArray replies = new JSONArray();
				for (int i = 0; i < entries.length(); ++i) {
					JSONObject entry = entries.getJSONObject(i);
					String[] reply = answer(entry.getString("method"), new URL(url, "/" + entry.getString("relative_url")), entry.optString("body"));
					replies.put(new JSONObject().put("code", Integer.parseInt(reply[0])).put("body", reply[1]));
				}
				return new String[] { "200", replies.toString() };
			}
			if (!tokens.contains(parameters.get("access_token"))) {
				return new String[] { "400", error("Invalid OAuth access token.", "OAuthException", 190) };
			}
			if (method.equals("POST")) {
				parameters.keySet().removeAll(Arrays.asList("access_token", "format", "sdk"));
				posted.add(path + " " + new JSONObject(parameters));
				return new String[] { "200", path.equals("me/scores") ? "true" : "{\"id\":\"" + posted.size() + "\"}" };
			}
			JSONObject object = path.equals("me") ? me : find(requests, path);
			if (method.equals("DELETE") && object != null && object != me) {
				requests.remove(object);
				return new String[] { "200", "true" };
			} else if (method.equals("GET") && (path.equals("me/friends") || path.equals("me/apprequests"))) {
				return new String[] { "200", new JSONObject().put("data", new JSONArray(path.equals("me/friends") ? friends : requests)).toString() };
			} else if (method.equals("GET") && path.equals("me/permissions")) {
				JSONArray data = new JSONArray();
				for (String permission : granted.getOrDefault(parameters.get("access_token"), new ArrayList<String>())) {
					data.put(new JSONObject().put("permission", permission).put("status", "granted"));
				}
				return new String[] { "200", new JSONObject().put("data", data).toString() };
			} else if (method.equals("GET") && object != null) {
				return new String[] { "200", object.toString() };
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return new String[] { "400", error("Unsupported " + method.toLowerCase() + " request.", "GraphMethodException", 100) };
	}
}
