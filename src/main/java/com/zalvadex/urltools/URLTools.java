/*
 * Posts form-encoded bodies to services under a configurable base URL and reads each reply as text
 * lines. All connection state is static: the current URL and connection, the session cookie, the
 * proxy, the status message and the shared lines buffer with its count idx. The single instance
 * from createSession therefore shares that state with every request. sendRequest is the hub: it
 * stores the session cookie from the first reply and sends it back on later calls. login,
 * checkCode and test then read lines and idx and set connectionStatus.
 */
package com.zalvadex.urltools;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.tools.Log;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;

public class URLTools {
	
	/**
	 * Caps how many reply lines are kept; the remaining lines are still read but dropped.
	 */
	private static final int MAX_LINES = 5000;
	private static final int CONNECT_TIMEOUT_MS = 4000;
	/**
	 * Holds only the cookie's name=value part. It is set by the first reply that carries
	 * Set-Cookie and reused by every later request.
	 */
	private static String sessionID = null;
	private static String urlName = "http://localhost:8080/AVS_BF2/";
	private static URL url;
	private static URLConnection uc;
	static String login = "janko";
	static String heslo = "hrasko";
	/**
	 * One buffer reused by every request and returned to callers as is. A null marks where the
	 * latest reply ends, and slots after it may still hold lines from earlier replies.
	 */
	static String[] lines = new String[MAX_LINES];
	/**
	 * Number of lines stored by the latest reply; callers read it right after sendRequest.
	 */
	private static int idx;
	private static String connectionStatus = null;
	private static SocketAddress proxyAddress = null;
	private static URLTools urlTools = null;
	private String marketCode;
	
	/**
	 * Posts an empty body through a fixed local proxy and logs each reply line. It returns null
	 * when the first reply has no cookie. On an I/O error it returns the buffer with whatever it
	 * already held.
	 */
	public  String[] testProxy(){
		try {
			// This local variable shadows the static proxyAddress, so setProxyAddress has no
			// effect here.
			SocketAddress proxyAddress =  new InetSocketAddress("localhost", 3128);
			Proxy proxy =new Proxy(Proxy.Type.HTTP, proxyAddress);
			url = new URL("http://www.w3schools.com/Html/tryit_view.asp");

			try {
				uc = url.openConnection(proxy);
				uc.setDoInput(true);
				uc.setDoOutput(true);
				uc.connect();

				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
						uc.getOutputStream()));
				bw.write("");
				bw.flush();

				if (sessionID == null) {
					sessionID = uc.getHeaderField("Set-Cookie");

					if (sessionID == null) {
						return null;
					}

					// Drops the cookie attributes that follow the first ';'.
					sessionID = sessionID.substring(0, sessionID.indexOf(';'));
					Log.logger.log(Level.INFO, "Session cookie received");
				}

				InputStreamReader isr = new InputStreamReader(uc
						.getInputStream());
				BufferedReader br = new BufferedReader(isr);
				String line;
				idx = 0;

				while ((line = br.readLine()) != null) {
					if (idx < MAX_LINES) {
						lines[idx++] = line;
					}
					Log.logger.log(Level.INFO, line);
				}

				lines[idx] = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return lines;

	}

	/**
	 * Private, so instances come only from createSession.
	 */
	private URLTools(){
		
	}

	public String[] sendRequest(String service, String request) {

		return sendRequest(service, request, false);
	}
	
	/**
	 * With notJsp false, ".jsp" is appended to the service name. It returns null on a malformed
	 * URL, on an I/O error, or when the first reply sets no cookie.
	 */
	public String[] sendRequest(String service, String request, boolean notJsp) {
		String line;

		try {

			if (notJsp) {
				url = new URL(urlName + service);
			} else {
				url = new URL(urlName + service + ".jsp");
			}
			if(proxyAddress != null){
				Proxy proxy =new Proxy(Proxy.Type.HTTP, proxyAddress);
				uc = url.openConnection(proxy);				
			}
			else{
				uc = url.openConnection();
			}
			
			// Before a session exists, no cookie is sent at all.
			if (sessionID != null) {
				uc.setRequestProperty("Cookie", "login_name=" + login + ";"
						+ sessionID);
				uc.setRequestProperty("Referer",
						urlName + "bf.jsp?gsr=" + 123);
			}

			// Only the connect phase is limited to 4 s; no read timeout is set here.
			uc.setConnectTimeout(CONNECT_TIMEOUT_MS);					

			uc.setDoInput(true);
			uc.setDoOutput(true);
			uc.connect();

			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
					uc.getOutputStream()));
			bw.write(request);
			bw.flush();

			if (sessionID == null) {
				sessionID = uc.getHeaderField("Set-Cookie");

				if (sessionID == null) {
					// sessionID stays null, so the next request tries again to obtain a cookie.
					return null;
				}
				
				sessionID = sessionID.substring(0, sessionID.indexOf(';'));
				Log.logger.log(Level.INFO, "Session cookie received");
			}


			InputStreamReader isr = new InputStreamReader(uc.getInputStream());

			BufferedReader br = new BufferedReader(isr, 32768);
			idx = 0;

			// one slot is always kept free for the terminating null
			while ((line = br.readLine()) != null) {
				// With MAX_LINES 5000, at most 4999 lines are stored.
				if(idx+1<MAX_LINES){
					lines[idx++] = line;
				}
			}

			lines[idx] = null;
			bw.close();
			br.close();
			return lines;
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}

		return null;
	}

	/**
	 * Stores the credentials in static fields, so later requests put this login into their Cookie
	 * header.
	 */
	public boolean login(String login, String heslo) {

		URLTools.login = login;
		URLTools.heslo = heslo;
		String[] response = sendRequest("login", "login="
				+ URLEncoder.encode(login, StandardCharsets.UTF_8) + "&heslo="
				+ URLEncoder.encode(heslo, StandardCharsets.UTF_8) + "&prihlasit=prihlas");

		if (response == null) {
			connectionStatus = "Error connection";
			
			return false;
		}

		for (int i = 0; i < idx; i++) {
			Log.logger.log(Level.INFO, "##" + lines[i]);
			// The check idx > 1 means a reply made of a single "ok" line counts as a failure.
			if (idx > 1 && lines[i].equals("ok")) {
				connectionStatus = "Connected";
				return true;
			}
		}
		
		connectionStatus = "Wrong username or password";
		return false;
	}

	public String getConnectionStatus() {
		return connectionStatus;
	}

	public void sendData() {
		sendRequest("bf", "gsr=" + (10));

		for (int i = 0; i < idx; i++) {
			Log.logger.log(Level.INFO, "##" + lines[i]);
		}
	}

	public static void main(String[] args) {
	}

	/**
	 * Sends the current locale as the lang parameter.
	 */
	public String[] readList() {

		String[] lines = sendRequest("list",
				"lang=" + Config.locale);

		return lines;
	}

	public boolean readToFile(File file) {

		// The service name already ends in ".jsp", so notJsp is true to keep the suffix from
		// doubling.
		String[] lines = sendRequest("getmarket2.jsp", "", true);

		if (lines == null) {
			return false;
		}

		BufferedWriter bw;
		try {
			bw = new BufferedWriter(new FileWriter(file));

			// Starts at index 1, so the first reply line is never written. Empty lines are
			// skipped, and the loop stops at the null marker.
			for (int i = 1; i < lines.length; i++) {
				try {
					if (lines[i] == null) {
						bw.close();
						return true;
					}
					if (lines[i].length() > 0) {
						bw.write(lines[i] + "\n");
					}

				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}

			}

			bw.close();
			return true;
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
	}

	public String[] readSession(String fileName, String version, String build,
			String bg, String other) {

		Log.logger.log( Level.INFO,
				"Request session -file=" + fileName + "&version=" + version
						+ "&build=" + build + "&bg=" + bg + "&other=" + other);
		
		// Parameters are appended as given, without URL encoding.
		String[] lines = sendRequest("session", "file=" + fileName + "&version="
				+ version + "&build=" + build + "&bg=" + bg + "&other=" + other);

		Log.logger.log(Level.INFO, "Received session:");

		for (int i = 0; lines != null && i < lines.length; i++) {
			if(lines[i] == null){
				break;
			}
			Log.logger.log(Level.INFO, lines[i]);
		}
		
		return lines;
	}

	/**
	 * Changes the base URL for all later requests. A null argument keeps the current base.
	 */
	public void setServer(String serverIP) {
		if (serverIP != null) {
			urlName = "http://" + serverIP + "/AVS_BF2/";
		}
	}

	/**
	 * Sends an empty login request. The server counts as healthy only when the second reply line
	 * contains "wron", ignoring case.
	 */
	public boolean test() {
		String[] response = sendRequest("login", "");

		if (response == null) {
			connectionStatus = "Error connection";
			return false;
		}
		
		if(idx > 1 && lines[1 ].toLowerCase().contains("wron")){
			connectionStatus = "OK";
			return true;
		}
		
		connectionStatus = "Connection is OK but server not";
		return false;
		
	}

	/**
	 * Both arguments must be non-null to set a proxy, and either one being null clears it. A
	 * non-numeric port throws NumberFormatException.
	 */
	public void setProxyAddress(String address, String port) {
		if(address != null && port != null){
			proxyAddress=new InetSocketAddress(address, Integer.parseInt(port));	
		}
		else{
			proxyAddress = null;
		}
	}

	public SocketAddress getProxyAddress() {
		return proxyAddress;
	}

	/**
	 * 
	 * @param feedback
	 * @param b
	 *            - true => log will be send
	 */
	public void sendFeedback(String feedback, boolean b) {
		BufferedReader br;
		StringBuffer log = new StringBuffer();

		// Reads log.txt from the working directory, one line plus "\n" at a time. A missing file
		// leaves the log empty, and the feedback is still sent.
		if (b) {
			try {
				br = new BufferedReader(new FileReader("log.txt"));

				try {
					String line;
					while ((line = br.readLine()) != null) {
						log.append(line + "\n");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		String[] response;
		if (b) {
			Log.logger.log( Level.INFO,
					"send feedback with log size=" + log.length());
			
			// Both values are URL-encoded, so newlines and '&' in the log do not break the form
			// body.
			response = sendRequest("feedback", "fb="
					+ URLEncoder.encode(feedback, StandardCharsets.UTF_8)
					+ "&log="
					+ URLEncoder.encode(log.toString(), StandardCharsets.UTF_8));
		} else {
			response = sendRequest("feedback", "fb="
					+ URLEncoder.encode(feedback, StandardCharsets.UTF_8));
		}

		// Only a failure changes connectionStatus; a success leaves it as it was.
		if (response == null) {
			connectionStatus = "Error connection";
			return;
		}
	}

	public String sendAsk4Result(boolean isManualExit) {
		StringBuffer log = new StringBuffer();

		// Returns "" only when the request fails.
		String[] response = sendRequest("result","manualexit="+ isManualExit);
		String result = "";

		if (response == null) {
			connectionStatus = "Error connection";
					Log.logger.log( Level.INFO,
					connectionStatus);
			return result;
		}

		for (int i = 1; i < response.length; i++) {
			result = response[i];
			
			Log.logger.log( Level.INFO, response[i]);
			
			if(result == null || result.length() > 5){
				break;
			}
		}
		return result;
	}
	
	
	public String[] getSoundList() {
		StringBuffer log = new StringBuffer();

		// The failure sets the status and logs it, but the null is still returned to the caller.
		String[] response = sendRequest("bglist.jsp","",true);

		if (response == null) {
			connectionStatus = "Error connection";
			Log.logger.log( Level.WARNING, connectionStatus);
		}

		return response;
	}

	public String getUrlName() {
		return urlName;
	}

	/**
	 * Creates the single instance lazily on first call.
	 */
	public static URLTools createSession() {
		if(urlTools == null){
			urlTools = new URLTools();
		}
		return urlTools;
	}

	/**
	 * Opens a GET to an absolute URL through the proxy if one is set, without the session cookie.
	 * The caller must close the stream. Returns null on any error. Like the other requests, it
	 * overwrites the shared url and uc fields.
	 */
	public InputStream getInputStream(String urlName) {
		try {
			url = new URL(urlName);
			if(proxyAddress != null){
				Proxy proxy =new Proxy(Proxy.Type.HTTP, proxyAddress);
				uc = url.openConnection(proxy);
			}
			else{
				uc = url.openConnection();
			}
			
			return uc.getInputStream();
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Returns true if the resource can be opened. For HTTP, an error status such as 404 makes
	 * getInputStream throw an IOException, so the result is false.
	 */
	public boolean fileExists(String iconfile) {
		try {
			url = new URL(iconfile);
			if(proxyAddress != null){
				Proxy proxy =new Proxy(Proxy.Type.HTTP, proxyAddress);
				uc = url.openConnection(proxy);
			}
			else{
				uc = url.openConnection();
			}
			
			uc.getInputStream().close();
			return true;
		} catch (MalformedURLException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Follows the same acceptance rule as login: some line must equal "ok", and the reply must
	 * have more than one line.
	 */
	public boolean checkCode(String marketCode) {
		Log.logger.log( Level.INFO, "check code: " + marketCode);
		
		this.marketCode = marketCode;
		String[] response = sendRequest("checkmc", "mc="
				+ URLEncoder.encode(marketCode, StandardCharsets.UTF_8));

		if (response == null) {
			connectionStatus = "Error connection";
			return false;
		}

		for (int i = 0; i < idx; i++) {
			Log.logger.log(Level.INFO, "##" + lines[i]);
			if (idx > 1 && lines[i].equals("ok")) {
				connectionStatus = "Connected";
				return true;
			}
		}
		
		connectionStatus = "Wrong market code";
		return false;		
	}

}
