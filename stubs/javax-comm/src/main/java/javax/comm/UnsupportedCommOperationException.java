/*
 * Stand-in for the javax.comm API (Java Communications API, served by no registry): only the
 * members the program calls, each handing on to gnu.io (nrjavaserial). PortInUseException is the
 * project's own (src/main/java). Kept apart from the program's sources; the build adds this folder as
 * an extra source root.
 */
package javax.comm;

/** The port refused a setting. */
public class UnsupportedCommOperationException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnsupportedCommOperationException(String message) {
        super(message);
    }
}
