package com.zalvadex.serial;

import com.zalvadex.common.tools.Log;

import gnu.io.CommPortIdentifier;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Singleton that probes every serial port in parallel and hands the first answering one to a
 * device handler. The instance and isLock are unsynchronized, so calls are expected from one
 * thread.
 */
public class ConnectionManager {

	private static ConnectionManager instance = null;
	private int os;
	Map<String, Port> ports = new HashMap<String, Port>();
	private int nDots = 0;
	private boolean isLock = false;
	private static Map<String, String> portFounds = new HashMap<String, String>();
	
	/**
	 * Operacni system = Linux
	 */
	public static final int LINUX = 0;
	/**
	 * Operacni system = Windows
	 */
	public static final int WINDOWS = 1;
	
	/**
	 * Prihlaseni k singletonu.
	 * 
	 * @param os = LINUX pro Linux, WINDOWS pro Windows
	 * @return Pokud je singleton uz existuje, vrati instanci. Pokud neexistuje, vytvori ho a vrati.
	 */
	public static ConnectionManager getInstance(int os) {
		// The os argument is used only when the first call creates the instance; later calls keep
		// the os chosen then.
		if (instance == null) {
			instance = new ConnectionManager(os);
		}
		return instance;
	}

	/**
	 * Prihlaseni k singletonu. Pri vytvoreni pouzije WINDOWS.
	 * @return Pokud je singleton uz existuje, vrati instanci. Pokud neexistuje, vytvori ho a vrati.
	 */
	public static ConnectionManager getInstance() {
		// If this overload runs first the instance is fixed to WINDOWS, and a later
		// getInstance(LINUX) does not change it.
		if (instance == null) {
			instance = new ConnectionManager(WINDOWS);
		}
		return instance;
	}   
	
	private ConnectionManager(int os) {
		this.os = os;       
	}
	
	/**
	 * Uzavira objekt serioveho portu.
	 * @param portName
	 */
	public void close(String portName) {
		// Unknown port names are ignored. The entry stays in ports after closing.
		Port port = ports.get(portName);
		if (port != null) {
			port.close();
		}
	}


	/**
	 * Retezec s informacemi o vsech portech
	 * @return Retezec s informacemi o vsech portech
	 */
	public String portList() {
		StringBuffer sb = new StringBuffer();
		// The null check never triggers here because ports is initialized at construction and only
		// cleared.
		if (ports == null) {
			Log.logger.log(Level.WARNING, "ports == null");
			return "ports == null";
		}
		for (Port port : ports.values()) {
			if (port == null) {
				Log.logger.log(Level.WARNING, "port == null");
			}
			else {
				SerialDevice portOwner = port.getPortOwner();
				String name = "unknown";
				if (portOwner != null) {
					name = portOwner.getClass().getName();
				}
				// One line per port as "name - status - owner class"; owner shows "unknown" only
				// when getPortOwner returns null.
				sb.append(port.getPortId().getName() + " - " + port.getStatus().name() + " - " + name);
				sb.append('\n');				
			}
		}
		return sb.toString();
	}

	/**
	 * Pokus o nalezeni zarizeni na portu serioveho rozhrani 
	 * @param lockStr Identifikace zamku
	 * @param testRequest testovaci zadost
	 * @param testResponse testovaci reakce (odpoved)
	 * @param control zobrazeni stavu hledani
	 * @param sdw Identifikace obsluhy zarizeni
	 * @param version verze protokolu
	 * @return nalezene spojeni, nebo null
	 */
	public ISerialConnection findSerialDevice(String lockStr, String testRequest, String testResponse, ISerialControl control, SerialDevice sdw, int version) {
		return findSerialDevice(lock2int(lockStr), testRequest, testResponse, control, sdw, version);
	}
	
	/**
	 * Packs the string bytes big-endian into an int; only the last four bytes survive overflow.
	 * Example: "AB" gives 65*256+66 = 16706. Bytes are signed, so non-ASCII characters subtract
	 * instead of add.
	 */
	private int lock2int(String lockStr) {
		int lock = 0;
		byte[] bytes = lockStr.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			lock = lock * 256 + bytes[i];			
		}
		Log.logger.log(Level.INFO, "lock = " + lockStr + ", int lock = " + lock);
		return lock;
	}
	
	/**
	 * Pokus o nalezeni zarizeni na portu serioveho rozhrani 
	 * @param lock Identifikace zamku
	 * @param testRequest testovaci zadost
	 * @param testResponse testovaci reakce (odpoved)
	 * @param control zobrazeni stavu hledani
	 * @param sdw Identifikace obsluhy zarizeni
	 * @param version verze protokolu
	 * @return nalezene spojeni, nebo null
	 */
	public ISerialConnection findSerialDevice(int lock, String testRequest, String testResponse, ISerialControl control, SerialDevice sdw, int version) {
		//  pomoci metody CommPortIdentifier.getPortIdentifiers() ziska seznam vsech portu
		//  pro kazdy seriovy port spusti test ve vlastni niti
		//  prvni nalezeny port bez vlastnika prevezme obsluha zarizeni
		ISerialConnection connection = null;

		// Reentry guard: a second search while one runs returns null at once instead of starting
		// competing tests on the same ports.
		if (isLock) {
			return connection;
		}
		isLock = true;
		// Dot counter doubles as the timeout counter for the wait loop below.
		nDots = 0;

		//  request: u + 4 bajty zamku + 6 + testovaci zadost (nebo i)
		
		Enumeration commPortIds = CommPortIdentifier.getPortIdentifiers();
		Log.logger.log(Level.INFO, "start test");

		String sStatus = "SearchingDevice";
		int sleepTime = 200;  // ms
		int findTime = 10000; // ms
		int nextDotTime = 500;  //ms

		if (control != null) {
			control.setText(sStatus);
		}

		//  porty, ktere se po nastavene dobe neprihlasi, se na konci zastavi

		List<CommPortIdentifier> lp = new ArrayList<CommPortIdentifier>(); 
		// Copied to a list so the ports can be walked in reverse order.
		while(commPortIds.hasMoreElements()){
			CommPortIdentifier cpi = (CommPortIdentifier) commPortIds.nextElement();
			lp.add(cpi);
		}

		// Previous Port objects are dropped without being closed.
		ports.clear();
		// Walks from the last identifier to the first; each new Port starts its own test thread in
		// its constructor.
		for (int i = lp.size(); i > 0; i--) {
			CommPortIdentifier commPortId = lp.get(i - 1);
			String portName = commPortId.getName();
			int porttype = commPortId.getPortType();

			// Ports named in portFounds are skipped; nothing shown here adds to that map, so it
			// stays empty.
			if (porttype == CommPortIdentifier.PORT_SERIAL && !portFounds.containsKey(portName)) {  
				Port port;
				if (!ports.containsKey(commPortId.getName())) {
					port = new Port(commPortId, os, lock, testRequest, testResponse, version);
					ports.put(commPortId.getName(), port);
				}
				try {
					// Spacing of 200 ms between thread starts, applied per serial port probed.
					Thread.sleep(sleepTime);
				} catch (InterruptedException ex) {
					Log.logger.log(Level.WARNING, ex.getLocalizedMessage());
				}
			}
		}

		Log.logger.log(Level.INFO, portList());
		//  cekani na ukonceni
		List<Port> lport = new ArrayList<Port>(); 
		for (Port p : ports.values()) {
			lport.add(p);
		}
		
		while (lport.size() > 0) {
			//  nalezl nekoho?
			for (Port port : lport) {
				// First found port without an owner wins; clearing lport ends the outer loop after
				// this pass.
				if (port.getStatus() == PortStatus.FOUNDED && !port.hasOwner()) {
					connection = port.take(sdw);
					lport.clear();
					break;
				}              
				else if (port.getStatus() != PortStatus.UNKNOW 
							&& port.getStatus() != PortStatus.PROCESSING) {
					// Ports that finished without success are removed; break is needed because
					// removing inside a for-each would throw ConcurrentModificationException, so
					// at most one port is removed per 500 ms pass.
					lport.remove(port);
					break;
				}
			}		

			try {
				Thread.sleep(nextDotTime);
			} catch (InterruptedException ex) {
				Log.logger.log(Level.WARNING, ex.getLocalizedMessage());
			}
			sStatus += ".";
			if (control != null){
				control.setText(sStatus);
			}
			// Ends after about findTime/nextDotTime + 2 passes: 10000/500 = 20, post-increment and
			// '>' give 22 passes, roughly 11 s.
			if (nDots++ > (findTime / nextDotTime)) {
				break;
			}
		}
		//  ukonci testy, ktere stale bezi
		for (Map.Entry<String, Port> entry : ports.entrySet()) {
			Port p = entry.getValue();
			if (p.getStatus() == PortStatus.PROCESSING) {
				Log.logger.log(Level.INFO, "kill:" + p.getPortId().getName());
				p.kill();
			}
		}

		// Not reached if anything above throws, which would leave every later search returning
		// null.
		isLock = false;
		
		Log.logger.log(Level.INFO, "end of test");
		Log.logger.log(Level.INFO, portList());
		Log.logger.log(Level.INFO, "connection = " + connection);
		return connection;
	}
	public int getOs() {
		return os;
	}

	/**
	 * Seznam komunikacnich portu seriove linky
	 * @return Seznam komunikacnich portu
	 */
	@SuppressWarnings("unchecked")
	public Enumeration<String> getSerialPortList() {
		// Enumerates live on each call; only serial ports are listed, parallel ports are skipped.
		Enumeration commPortIds = CommPortIdentifier.getPortIdentifiers();
		Vector<String> portNumbers = new Vector<String>();
		String pName;
		while (commPortIds.hasMoreElements()) {
			CommPortIdentifier cpi = (CommPortIdentifier) commPortIds.nextElement();
			if (cpi.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				pName = cpi.getName();
				Log.logger.log(Level.INFO, pName + ',');
				portNumbers.add(pName);
			}
		}
		return portNumbers.elements();
	}
	/**
	 * Ziskej serialovou komunikaci
	 * @param sp parametry serioveho portu
	 * @param version verze protokolu
	 * @return seriove spojeni
	 */
	public SerialPortConnection getSerialConnection(SerialParameters sp, int version) {
		return new SerialPortConnection(sp, version);
	}

	/**
	 * Otevri spojeni se serialovym portem
	 * @param sc seriove spojeni
	 * @return uspech/neuspech operace
	 */
	public boolean open(SerialPortConnection sc) {
		// Failure is reported only as false; the exception message goes to the log.
		try {
			sc.openConnection();
			return true;
		} catch (SerialConnectionException e) {
			Log.logger.log(Level.WARNING, e.getMessage());
			return false;
		}
	}
}
