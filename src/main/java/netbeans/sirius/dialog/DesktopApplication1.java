/*
 * Entry point: builds a Play with the arguments null, true and null, then shows it.
 */
package netbeans.sirius.dialog;

public class DesktopApplication1 {
    public static void main(String[] ss) {
        new Play(null, true, null).setVisible(true);
    }
}
