/*
 * Encodes the name-value pairs as a UTF-8 form and sends it to the URL, in the request body for
 * the exact method "POST" and in the query string otherwise. It then reads the whole reply and
 * parses it as one JSON object. Any exception along the way, an unparsable reply included, is
 * logged and turns into null.
 */
package norvalor.arellenor;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class JSONParser {

	// Sends the params as a form by POST or GET and parses the answer; null when the server can't be reached
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair param : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				// A null value is sent as empty, so ("kod", null) becomes kod=.
				String value = param.getValue() == null ? "" : param.getValue();
				form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
			// The comparison is case-sensitive, so "post" or any other method is sent as GET.
			boolean post = method.equals("POST");
			HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + form).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			// HttpURLConnection throws here on an error status, which also ends in null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder answer = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				answer.append(line).append('\n');
			}
			reader.close();
			return new JSONObject(answer.toString());
		} catch (Exception e) {
			Log.e("JSON Parser", "Error " + e.toString());
			return null;
		}
	}
}
