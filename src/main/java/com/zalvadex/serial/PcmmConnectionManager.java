/*
 * Finds the PCMM device by probing every serial port in parallel: testPCMMConected starts one
 * OnePort thread per serial port, and each thread opens its port, sends an unlock request and
 * waits for the reply. The first thread whose port unlocks and that has not been killed publishes
 * its connection in the static serialConnection and isPCMMConnected fields. Meanwhile
 * testPCMMConected polls the nPort counter, which every thread lowers on exit. It then runs the
 * firmware step on a found connection, reports through the IPcmmControl callback and kills the
 * threads still running. All threads share one SerialParameters object and the ports map.
 */
package com.zalvadex.serial;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.tools.Log;

import gnu.io.CommPortIdentifier;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

public class PcmmConnectionManager
{
    
    private String searchInfo;
    /**
     * Set by the constructor, replaced by a winning OnePort, and set to null when a search finds
     * nothing or close() runs.
     */
    private static ISerialConnection serialConnection = null;
    private static boolean isPCMMConnected = false;
    /**
     * Counts port threads still running: raised before each start and lowered by the thread itself
     * on exit, so the search loop waits while it is above zero.
     */
    private int nPort = 0;
    public CommPortIdentifier portFound = null;
    /**
     * Running threads keyed by port name; each thread removes its own entry when done, so the
     * entries left when the search ends belong to threads still probing.
     */
    Map<String, OnePort> ports = new ConcurrentHashMap<String, OnePort>();
    /**
     * One parameter object serves every OnePort; each thread writes its port name into it just
     * before opening its connection.
     */
    private SerialParameters parameters = new SerialParameters();

    public static final int LINUX = 0;
    public static final int WINDOWS = 1;
    private int os;
    /**
     * Pass counter for the waiting loop, reset to 0 by a port thread after it opens its port; it
     * is not cleared when a new search starts.
     */
    private int nDots = 0;


    public synchronized String getSearchInfo()
    {
        return searchInfo;
    }

    public synchronized void setSearchInfo(String searchInfo)
    {
        this.searchInfo = searchInfo;
    }
    
    public synchronized int getNPort()
    {
        return nPort;
    }

    public synchronized void setNPort(int nPort)
    {
        this.nPort = nPort;
    }
    
    public synchronized void nPortDec()
    {
        nPort--;
    }
    
    public synchronized void nPortInc()
    {
        nPort++;
    }
    
    public static synchronized ISerialConnection getSerialConnection()
    {
        return serialConnection;
    }

    public static synchronized void setSerialConnection(ISerialConnection serialConnection)
    {
        PcmmConnectionManager.serialConnection = serialConnection;
    }



    public static synchronized void setPCMMConnected(boolean isPCMMConnected)
    {
        PcmmConnectionManager.isPCMMConnected = isPCMMConnected;
    }

    public static synchronized boolean isPCMMConnected()
    {
        return isPCMMConnected;
    }


    private static IPcmmControl ipc;
    
    /**
     * Probes one serial port on its own thread, then removes itself from ports and lowers nPort,
     * whether the probe unlocked, failed or threw a caught exception.
     */
    public class OnePort extends Thread
    {
        
        private CommPortIdentifier portId;
        
        private synchronized void setPortId(CommPortIdentifier portId)
        {
            this.portId = portId;            
        }


        private synchronized CommPortIdentifier getPortId()
        {
            return portId;  
        }



        /**
         * Set by testPCMMConected on threads still running when the search ends, so that a later
         * unlock does not publish its connection.
         */
        private boolean isKilled = false;
        
        public synchronized boolean isKilled()
        {
            return isKilled;
        }

        public synchronized void setKilled(boolean isKilled)
        {
            this.isKilled = isKilled;
        }

        private ISerialConnection oneSerialConnection;
        


        /**
         * Builds a Linux or a default connection, depending on whether the outer os value equals
         * LINUX; both are built on the shared parameters.
         */
        public OnePort(CommPortIdentifier portId)
        {
            setPortId(portId);  
            
            if (os == LINUX)
                oneSerialConnection = new SerialConnectionLinux(parameters);
            else
                oneSerialConnection = new SerialConnection(parameters);
        }
        
        
        public void run()
        {
            
            Log.logger.log(Level.INFO, getPortId().getName()+",");
            try
            {
                parameters.setPortName(getPortId().getName());
                
                oneSerialConnection.openConnection();
                // Resetting the counter restarts the 22-pass limit of the search loop each time a
                // port opens.
                nDots = 0;
                setSearchInfo(getPortId().getName());
                ipc.setText(getSearchInfo());    

                // unlock key
                long key = 32589123;

                try
                {    
                    OutputStream os = oneSerialConnection.getOs();
                    
                    os.write('L'); // unlock
                    // The receive mode is set before the key bytes go out, so the reply to the
                    // unlock sequence is read in UNLOCK mode.
                    oneSerialConnection.startReceive(ISerialConnection.ReceiveMode.UNLOCK);
                    os.write('l');
                    // The key goes out as four bytes, most significant first; write(int) keeps
                    // only the low 8 bits of each shifted value.
                    os.write((int) (key>>24));
                    os.write((int) (key>>16));
                    os.write((int) (key>>8));
                    os.write((int) (key&0xFF));
                    
                    // Waits for the reply in up to 300 sleeps of one millisecond each; an
                    // interrupt ends the wait early.
                    int endTime = 300;
                        
                        while (oneSerialConnection.isWaitForData() && endTime-- > 0) 
                        {
                            try
                            {
                                Thread.sleep(1);
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                                break;
                            }
                        }
                    
                    // A timeout leaves endTime at -1 (the last check sees 0 and then decrements
                    // it), so the unlock result is ignored in that case.
                    if (endTime > 0 && oneSerialConnection.isUnlocked())
                    {
                        Log.logger.log(Level.INFO, "PCMM found");
                        // A thread killed after the search gave up only logs, so it does not
                        // replace the shared connection.
                        if(!isKilled())
                        {
                            setPCMMConnected(true);
                            setSerialConnection(oneSerialConnection);
                            os.write('6');
                            portFound = getPortId();
                            Log.logger.log(Level.INFO, "Modul PCMM pripojen na " + getPortId().getName());
                        }
                        else
                        {
                            Log.logger.log(Level.INFO, "interupted! " + getPortId().getName());
                        }
                    }
                    else 
                    {

                        Log.logger.log(Level.INFO, "PCMM not found");
                        // A port that answers without unlocking, or not at all, is closed here,
                        // and the thread goes on to deregister itself.
                        oneSerialConnection.closeConnection();
                        
                    }
                }
                catch (IOException e)
                {
                    Log.logger.log(Level.INFO, "er1");
                    e.printStackTrace();
                }

            } catch (SerialConnectionException e1)
            {
                Log.logger.log(Level.INFO, "er2");
                e1.printStackTrace();
            }
            
            // Runs after success and after caught exceptions alike, so the search loop sees nPort
            // reach zero.
            ports.remove(getPortId().getName());
            nPortDec();
            Log.logger.log(Level.INFO, "nPort = "+getNPort());
            
        }
    }
    
    public static PcmmConnectionManager pcm = null;
    
   
    
    /**
     * Creates the single manager on the first call and runs a full search on every call; the
     * callback passed here replaces the stored one even when the manager already exists.
     */
    public static ISerialConnection getSerialConnection(int os, IPcmmControl ipc)
    {
        PcmmConnectionManager.ipc = ipc;
        if (pcm == null) pcm = new PcmmConnectionManager(os, PcmmConnectionManager.ipc);
            
        return pcm.testPCMMConected();
    }
    

    
        
    private static boolean isTested = false;
    
    /**
     * Stores a new connection of the chosen kind as the static connection until a search replaces
     * it.
     */
    public PcmmConnectionManager(int os, IPcmmControl ipc)
    {
        PcmmConnectionManager.ipc = ipc;
        this.os = os;
        
        if (os == LINUX)
            setSerialConnection(new SerialConnectionLinux(parameters));
        else
            setSerialConnection(new SerialConnection(parameters));
    }
    

    /**
     * Blocks overlapping searches: a call made while a search runs returns null at once.
     */
    private boolean isLock = false; 
    
    public ISerialConnection testPCMMConected()
    {
        if (isLock)
            return null;
        
        isLock = true;
        
        Enumeration<CommPortIdentifier> portIdentifiers = CommPortIdentifier.getPortIdentifiers();

        Log.logger.log(Level.INFO, "start test");
        

        String msg = Config.getSrb().getString("SearchingDevice");
        ipc.setText(msg);
        
        List<CommPortIdentifier> portList = new ArrayList<CommPortIdentifier>();

        Log.logger.log(Level.INFO, "t3");
        while ( portIdentifiers.hasMoreElements() )
          portList.add( portIdentifiers.nextElement() );        
        
        Log.logger.log(Level.INFO, "t4");
        // Visits ports from the last enumerated to the first; only serial-type ports get a thread,
        // each started 200 ms after the one before.
        for (int i = portList.size(); i > 0; i--)
        {
            CommPortIdentifier portId = portList.get(i-1);;
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
            {                
                // Raised before start so that the thread's own decrement cannot drop the counter
                // below the real number of running threads.
                nPortInc();
                OnePort op = new OnePort(portId);
                    ports.put(portId.getName(),op);
                    op.start();

                    try
                    {
                        Thread.sleep(200);
                    } catch (InterruptedException e)
                    {
                        Log.logger.log(Level.WARNING, e.getLocalizedMessage());
                    }
            }
        }

        Log.logger.log(Level.INFO, "t5");
        // Waits in 500 ms steps until every port thread has ended or one has connected, adding a
        // dot to the status text each pass; with no reset the loop breaks on the 22nd pass, when
        // nDots++ first sees 21.
        while (getNPort() > 0 && !isPCMMConnected())
        {
            try
            {
                Thread.sleep(500);
            } catch (InterruptedException e)
            {
                Log.logger.log(Level.WARNING, e.getLocalizedMessage());
            }
            msg = msg+".";
            Log.logger.log(Level.INFO, "t5a1");
            ipc.setText(msg);
            Log.logger.log(Level.INFO, "t5a2");
            if (nDots++ > 20) 
                break;
        }
        Log.logger.log(Level.INFO, "t5b");
        // Clearing the connection here makes the method return null when no port unlocked.
        if (!isPCMMConnected())
            setSerialConnection(null);
        
        // The iterator is taken now and used after the firmware step; the concurrent map's
        // iterator tolerates entries that finishing threads remove in between.
        Iterator<?> iterator = ports.entrySet().iterator();

        Log.logger.log(Level.INFO, "t6");

        if (isPCMMConnected())
        {
            try
            {
                // Hands the found connection to UploadFirmware and polls its isRunning flag every
                // 100 ms, so '6' is written only after that step has stopped running.
                Pcmm.pcmm.connection = getSerialConnection();
                Log.logger.log(Level.INFO, "Firmware test");
                UploadFirmware firmware = new UploadFirmware();
                if(ipc != null)
                	firmware.testAndUpload(Pcmm.pcmm.connection, ipc);
                else
                	firmware.testAndUpload(Pcmm.pcmm.connection, null);
                while(firmware.isRunning)
                {
                	try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                }
                
                getSerialConnection().getOs().write('6');
                
            } catch (IOException e)
            {
                Log.logger.log(Level.INFO, "exception = "+e.getMessage());

            }
            if(ipc != null)
            {
            	ipc.setText(Config.getSrb().getString("GlassesConnected"));
            	ipc.changePCMMState(true);
            }
        }
        else
        {
        	if(ipc != null)
        	{
        		try
	            {
	              // When no device is found, the method pauses 3 s before reporting, and only when
	              // a callback is present.
	              Thread.sleep(3000);
	            } catch (InterruptedException e)
	            {
	              e.printStackTrace();
	            }
	            Log.logger.log(Level.INFO, Config.getSrb().getString("GlassesNotConnected"));
	            ipc.setText(Config.getSrb().getString("GlassesNotConnected"));
        	}
        }

        Log.logger.log(Level.INFO, "t7");

        // stop the remaining port threads
        while (iterator.hasNext())
        {
            @SuppressWarnings("unchecked")
            OnePort op = ((Map.Entry<String, OnePort>) iterator.next()).getValue();
            // Each remaining thread is flagged as killed before it is interrupted, so an unlock
            // that arrives later is only logged.
            Log.logger.log(Level.INFO, "kill:" + op.getPortId().getName());
            op.setKilled(true);
            op.interrupt();
        }
        // The lock is released before the result is read; the method returns the static
        // connection, which is null when the search failed.
        isLock = false;
        ISerialConnection serialConnectionLoc = getSerialConnection();
        Log.logger.log(Level.INFO, "end of test");
        return serialConnectionLoc;
   
    }



    /**
     * Expects a connection to be set: it closes that connection, reports through the callback if
     * one is present, clears the connected flag and the shared connection, and always returns
     * null.
     */
    public static ISerialConnection close()
    {
    	getSerialConnection().closeConnection();
        if(ipc != null)
        	ipc.setText(Config.getSrb().getString("GlassesNotConnected"));
        setPCMMConnected(false);
        setSerialConnection(null);
        return null;
    }

    
    
}
