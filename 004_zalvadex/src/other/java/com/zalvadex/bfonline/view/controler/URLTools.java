/*
 * Sends HTTP POST requests to a fixed application path on one server and keeps the login session
 * between calls. Almost all state is static: the session cookie, the base URL, the proxy, the
 * status message and the shared response buffer lines with its count idx. createSession hands out
 * one shared instance. sendRequest does the real work: it builds the URL, adds the cookie headers
 * once a session exists, posts the body, keeps the first Set-Cookie and stores the response lines
 * ending with a null entry. The other methods pick a function name and body, call sendRequest, and
 * read lines or idx. A returned array is the same shared buffer, so its contents must be used
 * before the next request overwrites them.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.bfonline.model.BfDataXY;
import com.zalvadex.common.tools.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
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
   * At most 499 response lines are stored; one slot is kept for the terminating null and any
   * further lines are dropped.
   */
  private static final int MAX_LINES = 500;
  /**
   * Applies to connecting only; no read timeout is set.
   */
  private static final int CONNECT_TIMEOUT_MS = 4000;
  
  /**
   * The name=value part of the first Set-Cookie received, up to its first ';'. For "JSESSIONID=x;
   * Path=/" this keeps "JSESSIONID=x". Nothing shown resets it.
   */
  private static String sessionID = null;
  /**
   * Base URL ending in '/', to which function names are appended; setServer and setUrlName replace
   * it.
   */
  private static String urlName = "http://localhost:8080/AVS_BF2/";
  private static URL url;
  private static URLConnection uc;

  static String login = "demo_user";
  static String heslo = "<password>";
  static String[] lines = new String[MAX_LINES];
  /**
   * Number of lines stored from the most recent response.
   */
  private static int idx;
  
  private static String connectionStatus;
  
  /**
   * Null means requests connect directly, without a proxy.
   */
  private static SocketAddress proxyAddress = null;
  
  private static URLTools urlTools = null;
  
  /**
   * Uses a fixed proxy at localhost:3128 and a fixed external page, with the same cookie capture
   * as sendRequest. It returns null if no cookie arrives. After an IOException it returns the
   * buffer with whatever it held before.
   */
  public String[] testProxy() {
     try {

      InetSocketAddress addr = new InetSocketAddress("localhost", 3128);
      Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);


      url = new URL("http://www.w3schools.com/Html/tryit_view.asp");
      try {
        uc = url.openConnection(proxy);
        uc.setDoInput(true);
        uc.setDoOutput(true);
        uc.connect();

        BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(uc.getOutputStream()));
        String urlParameters = "";
        wr.write(urlParameters);
        wr.flush();


        if(sessionID == null) {
          sessionID = uc.getHeaderField("Set-Cookie");
          if(sessionID == null) {
            return null;
          }
          sessionID = sessionID.substring(0, sessionID.indexOf(';'));
          Log.logger.log(Level.INFO, "session cookie received");
        }

        InputStreamReader isr = new InputStreamReader(uc.getInputStream());              
        BufferedReader buffisr = new BufferedReader(isr);
        String s;
        idx = 0;
        while ((s = buffisr.readLine()) != null) {
          // one slot is kept for the terminating null
          if (idx + 1 < MAX_LINES) {
            lines[idx++] = s;
          }
          Log.logger.log(Level.INFO, s);
        }
        lines[idx] = null;
      } 
      catch (IOException ex) {
        ex.printStackTrace();
      }


    } catch (MalformedURLException ex) {
      ex.printStackTrace();
    }

    return lines;
  }
  
  public String[] sendRequest(String function, String param) {
    return this.sendRequest(function, param, false);
  }
  
  /**
   * With raw set, the function is used as a path, so "download/bg.xml" gives urlName +
   * "download/bg.xml". Otherwise ".jsp" is appended, so "login" gives urlName + "login.jsp".
   */
  public String[] sendRequest(String function, String param, boolean raw) {
    try {
      if(raw) {
        url = new URL(urlName + function);
      }
      else {
        url = new URL(urlName + function + ".jsp");
      }
      if(proxyAddress != null) {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
        uc = url.openConnection(proxy);
      }

      else 
        uc = url.openConnection();

      // Cookie headers are sent only once a session has been captured, so the first request goes
      // out without them.
      if(this.sessionID != null) {
        uc.setRequestProperty("Cookie", "login_name=" + login + ";" + sessionID);
        uc.setRequestProperty("Referer", urlName + "bf.jsp?gsr=123");
      }
      
      uc.setConnectTimeout(CONNECT_TIMEOUT_MS);
      uc.setDoInput(true);
      // With doOutput set, an HTTP connection sends a POST. param is written as it is, so callers
      // must URL-encode the values themselves.
      uc.setDoOutput(true);
      uc.connect();
      
      
      BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(uc.getOutputStream()));
      String urlParameters = param;
      wr.write(urlParameters);
      wr.flush();
      
      // If the first response carries no Set-Cookie, null is returned, and callers treat this the
      // same as a connection failure.
      if(sessionID == null) {
        sessionID = uc.getHeaderField("Set-Cookie");
        if(sessionID == null) {          
          return null;
        }
        sessionID = sessionID.substring(0, sessionID.indexOf(';'));
        Log.logger.log(Level.INFO, "session cookie received");        
      }
                     
      InputStreamReader isr = new InputStreamReader(uc.getInputStream());              
      BufferedReader buffisr = new BufferedReader(isr);
      String s;
      // Only the first idx slots are rewritten. The null at lines[idx] marks the end, and entries
      // after it keep text from longer earlier responses.
      idx = 0;
      while ((s = buffisr.readLine()) != null) {
        if (idx+1 < MAX_LINES) {
          lines[idx++] = s;
        }
      }
      lines[idx] = null;
      
      wr.close();
      
      buffisr.close();
      
      return lines;
    } catch (MalformedURLException ex) {
      return null;
    } 
    catch (IOException ex2) {
      return null;
    }
  }
  
  /**
   * The credentials are stored in the static fields, and both are encoded before posting. Success
   * requires at least two lines with the second equal to "ok"; a reply {"", "ok"} gives
   * "Connected".
   */
  public boolean login(String login1, String heslo1) {
    this.login = login1;
    this.heslo = heslo1;
    if(sendRequest("login", "login=" + URLUTF8Encoder.encode(login1) + "&heslo=" + URLUTF8Encoder.encode(heslo1) + "&prihlasit=prihlas") == null) {
      connectionStatus = "Error connection";
      return false;
    }
    for (int i = 0; i < idx; i++) {
      Log.logger.log(Level.INFO, "##" + lines[i]);
    }    

    if((idx > 1) && lines[1].equals("ok")) {
      connectionStatus = "Connected";
      return true;
    }
    connectionStatus = "Wrong username or password";
    return false;
  }
  
  public String getConnectionStatus() {
    return connectionStatus;
  }
  
  /**
   * The reply is only logged, using idx from this request.
   */
  public void sendData() {
    sendRequest("bf", "gsr=10");

    for (int i = 0; i < idx; i++) {
      Log.logger.log(Level.INFO, "##" + lines[i]);
    }
  }
  
  public static void main(String[] args) {
 
  }

  public ListSessions readList() {
    // lines may be null when the request fails, and it is passed to ListSessions as it is.
    String[] lines = sendRequest("list", "lang=" + Config.locale);
    ListSessions list = new ListSessions(lines);
    return list;
  }
    
  public String[] readSession(String file, 
          String version, 
          String build, 
          String bg, 
          String other) 
  {
    // The values are joined into the body without encoding. The log loop stops at the null
    // terminator or at a null array.
    Log.logger.log(Level.INFO, "Request session -file=" + file + "&version=" + version + 
            "&build=" + build + 
            "&bg=" + bg + 
            "&other=" + other);
    String[] lines = sendRequest("session", "file=" + file + "&version=" + version + 
            "&build=" + build + 
            "&bg=" + bg + 
            "&other=" + other);
    Log.logger.log(Level.INFO, "Received session:");
    for(int i=0;lines != null && i< lines.length;i++) {
      if(lines[i] == null) {
        break;
      }
      Log.logger.log(Level.INFO, lines[i]);
    }
    return lines;
  }

  /**
   * Encodes buff[from] to buff[to - 1] with indices counted from from. For from = 5 and to = 7,
   * buff[5] becomes g0, m0, f0, t0 and buff[6] becomes g1…t1, each pair followed by '&'. The
   * reply, null on failure, goes to setDataFromString, and the method returns true in every case.
   */
  public boolean sendGsr(BfDataXY bfDataXY, RealTimeControl.BfLine[] buff, int from, int to, boolean flush) {
    StringBuffer sb = new StringBuffer();
    for(int k=from;k< to;k++) {
      sb.append("g");sb.append(k-from);sb.append("=");sb.append(buff[k].gsr);sb.append("&");
      sb.append("m");sb.append(k-from);sb.append("=");sb.append(buff[k].gsr_mode);sb.append("&");
      sb.append("f");sb.append(k-from);sb.append("=");sb.append(buff[k].freq);sb.append("&");
      sb.append("t");sb.append(k-from);sb.append("=");sb.append(buff[k].time);sb.append("&");      
    }
    bfDataXY.setDataFromString(sendRequest("bf", "" + sb));

    return true;
  }

  public void setServer(String server) {
    if(server != null) {
      // server may include a port; a null argument leaves the current base URL unchanged.
      urlName = "http://" + server + "/AVS_BF2/";
    }
  }

  /**
   * Posts an empty login. The server counts as reachable only when there are at least two lines
   * and the second contains "wron" in any letter case.
   */
  public boolean test() {    
    if(sendRequest("login", "") == null) {
      connectionStatus = "Error connection";
      return false;
    }
    if((idx > 1) && lines[1].toLowerCase().contains("wron")) {
      connectionStatus = "OK";
      return true;
    }
    connectionStatus = "Connection is OK but server not";
    return false;
  }

  public void setProxyAddress(String host, String port) {
    if((host != null) && (port != null)) {
      // Integer.parseInt throws NumberFormatException if port is not numeric. If either argument
      // is null, the proxy is cleared.
      proxyAddress = new InetSocketAddress(host, Integer.parseInt(port));
    }
    else {
      proxyAddress = null;
    }
  }

  public SocketAddress getProxyAddress() {
    return proxyAddress;
  }

  public void sendFeedback(String fb, boolean isSendLogFile) {
    StringBuffer sb = new StringBuffer();
    if(isSendLogFile) {
      BufferedReader reader;
      try {
        // log.txt is read relative to the working directory, with each line ending in "\n". If the
        // file is missing, the feedback is still sent, with an empty log.
        reader = new BufferedReader(new FileReader("log.txt"));
        String line;
        try {
          while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
          }
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      } 
      catch (FileNotFoundException ex) {
        ex.printStackTrace();
      }
    }
    
    String[] lines = null;
    if(isSendLogFile) {
      Log.logger.log(Level.INFO, "send feedback with log size=" + sb.length());
      lines = sendRequest("feedback", "fb=" + URLUTF8Encoder.encode(fb) + "&log=" + URLUTF8Encoder.encode(sb.toString()));
    }
    else {
      lines = sendRequest("feedback", "fb=" + URLUTF8Encoder.encode(fb));
    }
    if(lines == null) {
      connectionStatus = "Error connection";
    }
  }

  public String sendAsk4Result(boolean isManualExit) {
    StringBuffer sb = new StringBuffer();
    String[] lines = sendRequest("result", "manualexit=" + isManualExit);
    String lineRet = "";
    if(lines != null) {
      // the response is terminated by a null entry
      for(int i=1;i< lines.length && lines[i] != null;i++) {
        lineRet = lines[i];
        Log.logger.log(Level.INFO, lines[i]);
        if(lineRet.length() > 5)
          break;
      }
    }
    else {
      connectionStatus = "Error connection";
      Log.logger.log(Level.INFO, connectionStatus);
    }
    return lineRet;
  }

  public String[] getSoundList() {
    StringBuffer sb = new StringBuffer();
    // The raw path and empty body fetch the XML list of sounds; on failure the status is set and
    // null is returned.
    String[] lines = sendRequest("download/bg.xml", "", true);
    if(lines == null) {
      connectionStatus = "Error connection";
      Log.logger.log(Level.WARNING, connectionStatus);
    }
    return lines;
  }

  public String getUrlName() {
    return urlName;
  }
  
  /**
   * Unlike setServer, this adds nothing, so the value must already end with '/'.
   */
  public void setUrlName(String urlName) {
    this.urlName = urlName;
  }
  
  /**
   * The first call creates the instance and later calls return it. Because the fields are static,
   * every instance shares the same state anyway.
   */
  public static URLTools createSession() {
    if(urlTools == null) {
      urlTools = new URLTools();
    }
    return urlTools;
  }
}
