/*
 * Builds a Swing label that shows a centered HTML link, or an icon, and behaves like a hyperlink
 * under the mouse. Each constructor attaches a listener from getURLInputListener. That listener
 * switches the top-level window's cursor to a hand on enter and back on exit, and passes the URL
 * to JnlpProxy.showDocument on click. Text labels keep their display string so that setFont can
 * resize them to fit the new font.
 */
package zenbevo;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class URLLabel extends JLabel {

  private static final long serialVersionUID = 116748087021241415L;

  private String display;

  public URLLabel(String label, URL url, String display) {
    // Converts the URL to its external string form and delegates to the three-string constructor.
    this(label, url.toExternalForm(), display);
  }

  public URLLabel(String label, String url) {
    // The URL text doubles as the link's visible text.
    this(label, url, url);
  }

  public URLLabel(String label, String url, String display) {
    super("<html><div align=center>"
      + label
      + "<a href=\""
      + url
      + "\">"
      + display
      + "</a>"
      + "</div></html");

    addMouseListener(getURLInputListener(url));
    setToolTipText(url);
    this.display = display;
    // This fixed size holds until a later setFont recomputes it from display.
    setPreferredSize(new Dimension(200, 100));
  }

  public static MouseListener getURLInputListener(final String url) {

    MouseAdapter ma = new MouseAdapter() {

      @Override
      public void mouseEntered(MouseEvent e) {
        JComponent comp = (JComponent) e.getComponent();
        // Sets the cursor on the whole window, not just the label, so mouseExited must restore it
        // there too.
        comp.getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }

      @Override
      public void mouseExited(MouseEvent e) {
        JComponent comp = (JComponent) e.getComponent();
        comp.getTopLevelAncestor().setCursor(Cursor.getDefaultCursor());
      }

      @Override
      public void mouseClicked(MouseEvent e) {
        JnlpProxy.showDocument(url);
      }

    };

    return ma;
  }

  public URLLabel(String url, Icon icon) {
    super(icon);
    addMouseListener(getURLInputListener(url));
    setToolTipText(url);
    // With display null, setFont never resizes this icon label.
    display = null;
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    // setFont can also run while the JLabel superclass is being constructed, before display is
    // assigned, so the null check skips sizing then.
    if (display != null) {
      setPreferredSize(buildPreferredSize(display));
    }
  }

  private Dimension buildPreferredSize(String display) {
    FontMetrics fm = getFontMetrics(getFont());

    // Width is the text width plus 3 pixels of slack, so a 97-pixel string gives 100. Height is
    // the font's line height.
    return new Dimension(3+fm.stringWidth(display), fm.getHeight());
  }

}
