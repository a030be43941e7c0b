/*
 * Stand-in for the javax.comm API (Java Communications API, served by no registry): only the
 * members the program calls, each handing on to gnu.io (nrjavaserial). PortInUseException is the
 * project's own (src/main/java). Kept apart from the program's sources; the build adds this folder as
 * an extra source root.
 */
package javax.comm;

/** No port of the given name. */
public class NoSuchPortException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoSuchPortException(String portName) {
        super("No such port: " + portName);
    }
}
