/*
 * Talks HTTP to the configured server through one instance whose state is all static. sendRequest
 * posts a form body to baseUrl plus the page name (with ".jsp" unless static), optionally through
 * a proxy. It keeps the first session cookie and sends it on later requests. Response lines land
 * in the shared responseLines buffer with responseCount. Each public call builds a body, reads the
 * lines it needs and sets statusMessage on failure, so every request overwrites the previous
 * response.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.bfonline.model.BfDataXY;
import com.zalvadex.common.tools.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.logging.Level;

public class URLTools {

	/**
	 * Null until a response carries Set-Cookie; while null, no Cookie header is sent, and a reply
	 * without Set-Cookie makes sendRequest return null.
	 */
	private static String sessionCookie = null;
	
	/**
	 * Replaced by setServerHost; every page name is appended to this prefix.
	 */
	private static String baseUrl = "http://localhost:8080/AVS_BF2/";

	private static URL u;

	private static URLConnection c;

	/**
	 * Sent inside the Cookie header next to the session cookie; login replaces it with the given
	 * username.
	 */
	private static String loginName = "demouser";

	// Fixed-size buffer for response lines; the entry after the last line is null.
	private static String[] responseLines = new String[500];

	/**
	 * Number of lines stored by the last request, not counting the null terminator.
	 */
	private static int responseCount;

	/**
	 * Last human-readable outcome, set by the request methods and read through getStatusMessage.
	 */
	private static String statusMessage;

	/**
	 * Null means direct connections; setProxy sets or clears it.
	 */
	private static SocketAddress proxyAddress = null;
	
	private static URLTools instance = null;
	
	/**
	 * Sends a request via HTTP.
	 * 
	 * @param page endpoint name
	 * @param addon request body
	 * @param isStatic true if page is a complete file name, false to append ".jsp"
	 * @return response lines terminated by null, or null on error
	 */
	private static String[] sendRequest(String page, String addon, boolean isStatic) {

		try {
			
			if (isStatic) {
				u = new URL(baseUrl + page);
			} else {
				u = new URL(baseUrl + page + ".jsp");
			}
			
			// The proxy is chosen again on each request, so a change from setProxy applies to the
			// next call.
			if (proxyAddress != null) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
				c = u.openConnection(proxy);
			} else {
				c = u.openConnection();
			}
			
			if (sessionCookie != null) {
				c.setRequestProperty("Cookie", "login_name=" + loginName
					+ ";" + sessionCookie);
				// Cookie and Referer are added only once a session cookie exists, so the first
				// request goes out without them.
				c.setRequestProperty("Referer", baseUrl + "bf.jsp?gsr=123");
			}
			
			c.setConnectTimeout(4000);			
			
			c.setDoInput(true);
			// Enabling output makes the request a POST with addon as its body.
			c.setDoOutput(true);
			
			c.connect();
			
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(c
					.getOutputStream()));
			

			out.write(addon);
			out.flush();

			// The cookie is taken from the response to the first request that returns one and is
			// kept for the whole run.
			if (sessionCookie == null) {
				sessionCookie = c.getHeaderField("Set-Cookie");
				
				if (sessionCookie == null) {
					return null;	
				}
				
				// Keeps only the part before the first ';'. For example, "SID=abc; Path=/" becomes
				// "SID=abc".
				sessionCookie = sessionCookie.substring(0, sessionCookie.indexOf(';'));
				Log.logger.log(Level.INFO, "session cookie received");
			}

			InputStreamReader isr = new InputStreamReader(c.getInputStream());
			BufferedReader in = new BufferedReader(isr);
			
			responseCount = 0;
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				
				// At most 499 lines are kept; further lines are read but dropped, so there is
				// always room for the null terminator.
				if (responseCount+1 < responseLines.length) {
					responseLines[responseCount++] = inputLine;	
				}
			}
			responseLines[responseCount] = null;
			out.close();
			in.close();

			// Returns the shared static buffer itself, so its contents change with the next
			// request.
			return responseLines;
		} catch (MalformedURLException ex) {
			// Any malformed URL or I/O failure yields null, and the session cookie is left as it
			// was.
			return null;
		} catch (IOException ex) {
			return null;
		}
	}

	public boolean login(String username, String password) {

		loginName = username;
		
		// Username and password are URL-encoded as form values.
		String addon = "login=" + encodeFormValue(username) + "&heslo=" + encodeFormValue(password)
				+ "&prihlasit=prihlas";

		String[] responseArr = sendRequest("login", addon, false);

		if (responseArr == null) {
			statusMessage = "Error connection";
			return false;
		}
		
		for (int i = 0; i < responseCount; i++) {
			Log.logger.log(Level.INFO, "##" + responseLines[i]);		
		}
		
		// Success requires a second line (index 1) that is exactly "ok"; the first line is
		// ignored.
		if (responseCount <= 1 || !responseLines[1].equals("ok")) {
			statusMessage = "Wrong username or password";
			return false;
		}
		
		statusMessage = "Connected";
		return true;
	}

	private static String encodeFormValue(String value) {
		if (value == null) {
			// A null value becomes the text "null" in the body.
			return String.valueOf(value);
		}
		try {
			// UTF-8 form encoding turns a space into "+" and "&" into "%26".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			return value;
		}
	}

	static public String getStatusMessage() {
		return statusMessage;
	}
	
	public static void main(String[] args) {

	}

	public ListSessions listSessions() {
		
		String addon = "lang=" + AppConfig.locale;

		String[] responsraw = sendRequest("list", addon, false);

		ListSessions x;
		// The raw response, which is null on connection failure, goes straight to ListSessions.
		x = new ListSessions(responsraw);

		return x;
	}

	public String[] requestSession(String fileName, String version, String build, String bg,
			String any) {

		Log.logger.log(Level.INFO, "Request session -file=" + fileName + "&version=" + version + "&build=" + build 
				+ "&bg=" + bg + "&other=" + (String) null);
		
		// Values are appended without URL encoding, and other is always the literal text null.
		String addon = "file=" + fileName + "&version=" + version + "&build=" + build + "&bg=" + bg + "&other=" + (String) null;

		String[] sessionResponse = sendRequest("session", addon, false);

		Log.logger.log(Level.INFO, "Received session:");
		
		int i;
		// Logs lines up to the null terminator, or nothing when the response is null.
		for (i = 0; sessionResponse != null && i < sessionResponse.length; i++) {
			if (sessionResponse[i] == null) {
				break;
			}
			Log.logger.log(Level.INFO, sessionResponse[i]);
		}
		
		return sessionResponse;
	}

	
	public boolean sendMeasurements(BfDataXY bfDataXY, RealTimeSample[] xy,
			int firstIndex, int lastIndex) {

		
		StringBuffer s = new StringBuffer();
		
		// Keys use the offset from firstIndex. For example, firstIndex 10 and lastIndex 20 give
		// g0..g9, m0..m9, f0..f9 and t0..t9, each pair followed by '&'.
		for (int i = firstIndex; i < lastIndex; i++) {
			s.append("g");
			s.append(i-firstIndex);
			s.append("=");
			s.append(xy[i].channel);
			s.append("&");
			s.append("m");
			s.append(i-firstIndex);
			s.append("=");
			s.append(xy[i].status);
			s.append("&");
			s.append("f");
			s.append(i-firstIndex);
			s.append("=");
			s.append(xy[i].value);
			s.append("&");
			s.append("t");
			s.append(i-firstIndex);
			s.append("=");
			s.append(xy[i].timestamp);
			s.append("&");
		}
					
		String responseArr[] = sendRequest("bf", s + "", false);
		if (responseArr == null) {
			statusMessage = "Error connection";
			return false;
		}
		// The whole shared buffer, including its null terminator, is handed to applyLines.
		bfDataXY.applyLines(responseArr);
		
		return true;
	}
	
	public static void setServerHost(String serverHost) {
		if (serverHost != null) {
			baseUrl = "http://" + serverHost + "/AVS_BF2/";
		}
	}

	public boolean checkConnection() {		
		
		String responseArr[] = sendRequest("login", "", false);
		
		
		if (responseArr == null) {
			statusMessage = "Error connection";
			return false;
		}
		
		// Posts an empty login and reports OK only when the second line contains "wron" in any
		// letter case.
		if (responseCount>1 && responseLines[1].toLowerCase().contains("wron")) {
			statusMessage = "OK";
			return true;	
		}
		statusMessage = "Connection is OK but server not";
		return false;
	}

	public static void setProxy(String serverHost, String serverPort) {
		if (serverHost != null && serverPort != null) {
			// A non-numeric or empty port throws NumberFormatException to the caller; a port
			// outside 0..65535 makes InetSocketAddress throw IllegalArgumentException.
			int port = Integer.parseInt(serverPort);
			proxyAddress = new InetSocketAddress(serverHost, port);	
		} else {
			proxyAddress = null;
		}
	}

	public void sendFeedback(String feedback, boolean attachLog) {
		StringBuffer log = new StringBuffer();
		
		// Reads log.txt from the working directory; if it is missing or unreadable, the error is
		// printed and the log part is sent empty or partial.
		if (attachLog) {
			FileReader fis;
			try {
				fis = new FileReader("log.txt");
				BufferedReader d = new BufferedReader(fis);
				String line;
				try {				
					while ((line = d.readLine())!=null) {
						log.append(line+"\n");
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
			}			
		}
		
		String[] responseArr;
		if (attachLog) {
			Log.logger.log(Level.INFO, "send feedback with log size=" + log.length());
			
			String addon = "fb=" + encodeFormValue(feedback) + "&log=" + encodeFormValue(log.toString());
			responseArr = sendRequest("feedback", addon, false);
		} else {
			String addon = "fb=" + encodeFormValue(feedback);
			responseArr = sendRequest("feedback", addon, false);
		}
		
		// Only a connection failure is recorded; the response content is not checked.
		if (responseArr == null) {
			statusMessage = "Error connection";
		} 
	}

	public String fetchResult(boolean manualExit) {
		String addon = "manualexit=" + manualExit;
		
		String[] responseArr = sendRequest("result", addon, false);
		
		String result = "";
				
		if (responseArr != null) {
			// Scans from the second line and returns the first line longer than five characters,
			// otherwise the last line read, or "" if there is none. For example, lines "x", "ok",
			// "result=42" give "result=42".
			for (int i=1; i<responseArr.length && responseArr[i] != null; i++) {
				result = responseArr[i];
				Log.logger.log(Level.INFO, responseArr[i]);
				if (result.length() > 5) {
					break;
				}
			}
		} else {
			statusMessage = "Error connection";
			Log.logger.log(Level.INFO, statusMessage);
		}
		
		return result;
	}

	public String[] getBackgroundList() {
		// Static mode uses the page name as given, so ".jsp" is not appended twice.
		String[] responseArr = sendRequest("bglist.jsp", "", true);
		
		if (responseArr == null) {
			statusMessage = "Error connection";
			Log.logger.log(Level.WARNING, statusMessage);
		} 
		
		return responseArr;	
	}
	
	public static String getServerUrl() {
		return baseUrl;
	}

	/**
	 * Created lazily on first call; since all state is static, any instance would share it.
	 */
	public static URLTools getInstance() {
		if (instance == null) {
			instance = new URLTools();
		}
		return instance;
	}
	
}
