package com.zalvadex.serial;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.tools.Log;

import gnu.io.CommPortIdentifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * Localiza la gafa entre todos los puertos serie posibles
 */
public final class DeviceConnector
{
    /**
     * Estado actual
     */
    private String status;
    
    /**
     * Objeto encargado de la gestión del canal de comunicación
     */
    private static SerialConnection connection = null;
    
    /**
     * Indicativo de si está conectado
     */
    private static boolean connected = false;
    
    /**
     * Número pendiente de conexión
     */
    private int pendingCount = 0;
    
    /**
     * Relación puerto jni y hilo que lo comprueba
     */
    Map portMap = new ConcurrentHashMap();
    
    /**
     * Objeto encargado de avisar los cambios en los estados de conexión
     */
    PortSettings notifier = new PortSettings();
    
    /**
     * Objeto singleton
     */
    private static DeviceConnector service = null;
    
    /**
     * Posibilita el poder informar del estado de la conexión a algún objeto que implemente la interface ScanListener
     */
    static ScanListener statusView;
    int mode;
   
    int retries = 0;
    
    /**
     * Devolvemos el estado
     */
    public synchronized String getStatus() {
        return status;
    }
    
    /**
     * Colocamos el estado
     * @param s nuevo estado
     */
    public synchronized void setStatus(String s) {
        status = s;
    }

    /**
     * Número de hilos de conexión lanzados que aún no han terminado
     */
    public synchronized int getPendingCount() {
        return pendingCount;
    }

    /**
     * Decremento del contador por lanzamiento de hilo
     */
    public synchronized void finishPending() {
        pendingCount--;
    }
    
    /**
     * Aumento del contador por lanzamiento de hilo
     */
    private synchronized void addPending() {
        pendingCount++;
    }
    
    /**
     * Devuelve la conexión actual con la gafa
     */
    private static synchronized SerialConnection getConnection() {
        return connection;
    }
    
    /**
     * Coloca la conexión
     * @param link
     */
    public static synchronized void setConnection(SerialConnection link) {
        connection = link;
    }
    
    /**
     * Indicamos en toda la aplicación si estamos conectados o no
     * @param b
     */
    public static synchronized void setConnected(boolean b) {
        connected = b;
    }
    
    /**
     * Permite saber si estamos conectados
     */
    public static synchronized boolean isConnected() {
        return connected;
    }

    /**
     * Punto de entrada de búsqueda de puertos
     * @param mode Indica si se usa el jni de rxtx o el de javax
     * @param view Implementación de la interface de notificación
     * @return La conexión encontrada o null
     */
    public static SerialConnection connect(int mode, ScanListener view) {
    	// Singleton. mode is used only when the first call creates the instance; later calls only
    	// replace the listener.
    	statusView = view;
        if (service == null) {
            service = new DeviceConnector(mode, statusView);
        }
        return service.search();
    }

    /**
     * Constructor de la clase
     * @param mode Indica qué tipo de jni vamos a usar
     * @param view Implementación de la interface de notificación
     */
    private DeviceConnector(int mode, ScanListener view) {
    	statusView = view;
    	this.mode = mode;
        // Mode 0 uses GnuSerialLink; any other value uses JavaxSerialLink.
        if(mode==0){
        	setConnection(new GnuSerialLink(notifier));
        } else{
        	setConnection( new JavaxSerialLink(notifier));
        }
    }
   
    boolean searching = false;
    /**
     * Funcion que se encarga de buscar la gafa
     * @return La conexión encontrada o null
     */
    private SerialConnection search() {
        // A search already in progress makes a second call return null at once.
        if(searching){
            return null;
        }
        searching = true;
        //Enumeracion de todos los puertos serie posibles del equipo
        Enumeration portList = 
        	CommPortIdentifier.getPortIdentifiers();
        Log.logger.log(Level.INFO, "start test");
        CommPortIdentifier portId = null;
        String baseText = AppConfig.getMenuModel().lookup("SearchingDevice");
        if (statusView != null) {
            statusView.onPortTrying(baseText);
        }
        List ports = new ArrayList();
        Log.logger.log(Level.INFO, "t3");
        while (portList.hasMoreElements()) {
            ports.add((CommPortIdentifier)portList.nextElement());
        }
        Log.logger.log(Level.INFO, "t4");
        //Comprobamos desde el último hasta el primero generando el hilo de comprobación
        for (int i = ports.size(); i > 0 ; i--) {
            CommPortIdentifier id = (CommPortIdentifier) ports.get(i-1);
                portId = id;
                if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL){
                    addPending();
                    PortProbeThread pt = new PortProbeThread(this, portId);
                    portMap.put(portId.getName(),pt);
                    pt.start();
                    try{
                        Thread.sleep(200);
                    }catch(InterruptedException ie){
                        Log.logger.log(Level.WARNING,ie.getLocalizedMessage());
                    }
                }
        }
        Log.logger.log(Level.INFO, "t5");
        retries = 0;
        //Comprobamos si se ha enganchado el puerto en el tiempo de espera
        while (this.getPendingCount() > 0 && !isConnected()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ie) {
                Log.logger.log(Level.WARNING,ie.getLocalizedMessage());
            }
            baseText+=".";
            Log.logger.log(Level.INFO, "t5a1");
            if (statusView != null) {
                statusView.onPortTrying(baseText);
            }
            Log.logger.log(Level.INFO, "t5a2");
            if(retries++>20){
                break;
            }
        }
        Log.logger.log(Level.INFO, "t5b");
        // Without a connection the link built in the constructor is discarded, so null is
        // returned.
        if(!isConnected()){
            setConnection(null);
        }

        Set set = portMap.entrySet();
        Iterator i = set.iterator();
        Log.logger.log(Level.INFO, "t6");
        if (isConnected()) {
            try {
                SerialState.terminal.port = getConnection();
                Log.logger.log(Level.INFO, "Firmware test");
                
                UploadFirmware upd = new UploadFirmware();
                if(statusView!=null){
                    upd.upload(SerialState.terminal.port,statusView);
                }else{
                 upd.upload(SerialState.terminal.port,null);   
                }
                // Blocks until the firmware check finishes, then sends '6'.
                while(upd.uploading){
                    try{
                        Thread.sleep(100);
                    }catch(InterruptedException ie){
                        ie.printStackTrace();
                    }
                }
                
                
                getConnection().getOutput().write('6');
                
                
            }catch (IOException ioe) {
                Log.logger.log(Level.INFO, "exception = " + ioe.getMessage());
            }
            if(statusView != null) {
                statusView.onPortTrying(AppConfig.getMenuModel().lookup("GlassesConnected"));
                statusView.onResult(true);
            }
                
        }

        else {
            if (statusView != null) {

                try{
                    Thread.sleep(3000);
                }catch(InterruptedException ie){
                    ie.printStackTrace();
                }
                Log.logger.log(Level.INFO,AppConfig.getMenuModel().lookup("GlassesNotConnected"));
                statusView.onPortTrying(AppConfig.getMenuModel().lookup("GlassesNotConnected"));
            }

        }
        Log.logger.log(Level.INFO, "t7");
        // Stops every probe thread, including ones still running after the connection was found.
        while (i.hasNext()) {

            Map.Entry entry = (Map.Entry) i.next();
            PortProbeThread portProbeThread = (PortProbeThread)entry.getValue();
            Log.logger.log(Level.INFO, "kill:"+portProbeThread.getPort().getName());
            portProbeThread.cancel(true);
            portProbeThread.interrupt();
        }
        //avoid double enter at this method
        searching = false;
        SerialConnection theLink = getConnection();
        Log.logger.log(Level.INFO, "end of test");
        return theLink;

    }

    /**
     * Desconecta la gafa
     * @return siempre null
     */
    public static SerialConnection disconnect() {
        // Always returns null so callers can clear their reference.
        getConnection().close();
        if (statusView != null) {
            statusView.onPortTrying(AppConfig.getMenuModel().lookup("GlassesNotConnected"));
        }
        setConnected(false);
        setConnection(null);
        return null;
    }
}
