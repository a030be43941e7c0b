package zenbevo;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens documents in the user's web browser, the host of every link the labels show.
 */
public final class JnlpProxy {

  private JnlpProxy() {
  }

  /**
   * Returns false when the desktop has no browser or the address cannot be opened.
   */
  public static boolean showDocument(String url) {
    try {
      if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        return false;
      }
      Desktop.getDesktop().browse(new URI(url));
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
