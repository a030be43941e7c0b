/*
 * Stand-in for the javax.comm API (Java Communications API, served by no registry): only the
 * members the program calls, each handing on to gnu.io (nrjavaserial). PortInUseException is the
 * project's own (src/main/java). Kept apart from the program's sources; the build adds this folder as
 * an extra source root.
 */
package javax.comm;

import java.util.EventListener;

/** Receives serial port events. */
public interface SerialPortEventListener extends EventListener {
    void serialEvent(SerialPortEvent ev);
}
