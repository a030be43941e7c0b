/*
 * Stand-in for the javax.comm API (Java Communications API, served by no registry): only the
 * members the program calls, each handing on to gnu.io (nrjavaserial). PortInUseException is the
 * project's own (src/main/java). Kept apart from the program's sources; the build adds this folder as
 * an extra source root.
 */
package javax.comm;

import java.util.EventObject;

/** A serial port event (data available and the like). */
public class SerialPortEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public static final int DATA_AVAILABLE = gnu.io.SerialPortEvent.DATA_AVAILABLE;

    private final int eventType;
    private final boolean oldValue;
    private final boolean newValue;

    public SerialPortEvent(SerialPort source, int eventType, boolean oldValue, boolean newValue) {
        super(source);
        this.eventType = eventType;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public int getEventType() {
        return eventType;
    }

    public boolean getOldValue() {
        return oldValue;
    }

    public boolean getNewValue() {
        return newValue;
    }
}
