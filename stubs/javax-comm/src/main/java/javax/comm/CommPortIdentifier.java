/*
 * Stand-in for the javax.comm API (Java Communications API, served by no registry): only the
 * members the program calls, each handing on to gnu.io (nrjavaserial). PortInUseException is the
 * project's own (src/main/java). Kept apart from the program's sources; the build adds this folder as
 * an extra source root.
 */
package javax.comm;

import java.util.HashMap;
import java.util.Map;

/** Port identifier: finds a port by name and opens it, through gnu.io.CommPortIdentifier. */
public class CommPortIdentifier {

    public static final int PORT_SERIAL = gnu.io.CommPortIdentifier.PORT_SERIAL;

    private final gnu.io.CommPortIdentifier id;
    private final Map<CommPortOwnershipListener, gnu.io.CommPortOwnershipListener> listeners =
            new HashMap<CommPortOwnershipListener, gnu.io.CommPortOwnershipListener>();

    private CommPortIdentifier(gnu.io.CommPortIdentifier id) {
        this.id = id;
    }

    public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
        try {
            return new CommPortIdentifier(gnu.io.CommPortIdentifier.getPortIdentifier(portName));
        } catch (gnu.io.NoSuchPortException e) {
            throw new NoSuchPortException(portName);
        }
    }

    public String getName() {
        return id.getName();
    }

    public int getPortType() {
        return id.getPortType();
    }

    public CommPort open(String appName, int timeout) throws PortInUseException {
        gnu.io.CommPort port;
        try {
            port = id.open(appName, timeout);
        } catch (gnu.io.PortInUseException e) {
            throw new PortInUseException(String.valueOf(id.getCurrentOwner()));
        }
        if (port instanceof gnu.io.SerialPort) {
            return new SerialPort((gnu.io.SerialPort) port);
        }
        port.close();
        // This stub closes a port that is not serial and throws PortInUseException; javax.comm
        // returns it as a CommPort.
        throw new PortInUseException("not a serial port: " + id.getName());
    }

    public synchronized void addPortOwnershipListener(final CommPortOwnershipListener listener) {
        gnu.io.CommPortOwnershipListener adapter = new gnu.io.CommPortOwnershipListener() {
            public void ownershipChange(int type) {
                listener.ownershipChange(type);
            }
        };
        listeners.put(listener, adapter);
        id.addPortOwnershipListener(adapter);
    }

    public synchronized void removePortOwnershipListener(CommPortOwnershipListener listener) {
        gnu.io.CommPortOwnershipListener adapter = listeners.remove(listener);
        if (adapter != null) {
            id.removePortOwnershipListener(adapter);
        }
    }
}
