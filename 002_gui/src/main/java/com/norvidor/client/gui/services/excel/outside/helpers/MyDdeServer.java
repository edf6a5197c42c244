package com.norvidor.client.gui.services.excel.outside.helpers;

import com.neva.DdeServer;
import com.norvidor.client.gui.services.excel.outside.interfaces.DDEBridge;

import java.util.TooManyListenersException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DDE server registered under a name built from a system property; its own thread posts the time
 * item every second until stop is called.
 */
public class MyDdeServer extends DdeServer implements Runnable {
	private static final Log log = LogFactory.getLog(MyDdeServer.class);
	
	private DDEBridge ddeBridge;
	private Thread thread=null;
	private String   serviceName=null;
	private CustomConnectionEventAdaptor customConnectionEventAdaptor;
	private CustomTransactionEventAdaptor customTransactionEventAdaptor;
	/**
	 * Volatile so the publishing thread sees a stop requested from another thread.
	 */
	private volatile boolean stopRequested;
	
	
	public String getServiceName() {
		return serviceName;
	}
	
	/** 
	 *  This is a service constructor whose paramters are the ddeBridge
	 *  @param anDdeBridge, the service name will be composed as: System property MARKET_TYPE_KEY + _JavaDdeServer
	 */
	public MyDdeServer(DDEBridge anDdeBridge, String topic){	
		
		super();
		
		try{
			this.stopRequested=false;
			// If MARKET_TYPE_KEY is unset, the concatenation gives "null_JavaDdeServer".
			this.serviceName = System.getProperty("MARKET_TYPE_KEY") + "_JavaDdeServer";
			setService(serviceName);
			this.ddeBridge = anDdeBridge;
			// Listeners are attached before the thread starts, so the first advise already goes
			// through them.
			addEventListeners(ddeBridge);
			if (thread==null){
				thread = new Thread(this);
				thread.setName(serviceName);
				thread.start();
			}
			log.debug("DDE Server started");
		}
		catch (UnsatisfiedLinkError e){
			log.error(e,e);
		} catch (NoClassDefFoundError e) {
			log.error(e,e);
		} catch (TooManyListenersException e) {
			log.error(e,e);
		}
		
	}
	
	private void addEventListeners(DDEBridge ddeBridge) throws TooManyListenersException {
		this.customConnectionEventAdaptor = new CustomConnectionEventAdaptor();
		this.addDdeServerConnectionEventListener(customConnectionEventAdaptor);
		
		this.customTransactionEventAdaptor = new CustomTransactionEventAdaptor(ddeBridge);
		this.addDdeServerTransactionEventListener(customTransactionEventAdaptor);
	}
	
	private void removeEventListeners(DDEBridge ddeBridge) throws TooManyListenersException {
		this.removeDdeServerConnectionEventListener(customConnectionEventAdaptor);
		this.customConnectionEventAdaptor=null;
		
		this.removeDdeServerTransactionEventListener(customTransactionEventAdaptor);
		this.customTransactionEventAdaptor=null;
		
		log.debug("MyDdeServer: event listeners removed");
	}

	/**
	 *  
	 *  This method is called for publishing data in a particular Excell Topic
	 *  
	 *  @param topic, name of the Excel Topic in which the application publishes data
	 *  @param data, the data to publish
	 */
	public void update (String topic, String data){ 
		 
		 // After stop, publishing is silently ignored.
		 if(!stopRequested)
			 postAdvise(topic, data);
	}

	public void stop(){
		
		// The flag is set first, so the loop and update stop even if the interrupt lands between
		// checks.
		this.stopRequested=true;
		if (this.thread!=null){
			// The interrupt wakes the thread from its one-second sleep.
			this.thread.interrupt();
			this.thread = null;
		}
		
		try {
			removeEventListeners(this.ddeBridge); //elimine los listeners
		} catch (TooManyListenersException e) {
			log.error(e,e);
		}
		
		this.serviceName=null;
		this.ddeBridge=null;
	}
	
	/**
	 * Metodo empleado para publicar la hora sobre el topico cada segundo
	 * mientras el servidor no haya sido detenido.
	 */
    @Override
    public void run() {
    	try{
	        while(!stopRequested){
	        	// Posts an advise for the TIME item on the bridge topic, so clients request the
	        	// time again.
	        	postAdvise(ddeBridge.getTopic(), ExcelDataBuilder.TIME);
	        	
	        	Thread.sleep(1000);
	        }
    	}catch (InterruptedException ex) {
    		log.debug("I going out of the thread "+System.getProperty("MARKET_TYPE_KEY") + "_JavaDdeServer");
    		// Restores the interrupt status that the thrown exception cleared.
    		Thread.currentThread().interrupt();
		} catch (Exception e) {
			Thread.currentThread().interrupt();
    		log.error(e,e);
		}
    }
    
    public boolean isRunning() {
		// Reflects only whether stop was called, not whether the thread is alive.
		return !stopRequested;
	}
	
}
