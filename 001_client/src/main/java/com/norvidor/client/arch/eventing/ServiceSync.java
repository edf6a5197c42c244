package com.norvidor.client.arch.eventing;

import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One-shot waiter: every awaitService call builds its own instance and latch.
 */
public class ServiceSync implements Subscriber {
    private static final Log log = LogFactory.getLog(ServiceSync.class);
    private Class<? extends Service> serviceClass;
    private CountDownLatch latch = new CountDownLatch(1);

    /** 
     * Allows to wait for the specified service to be ready to be used. If the service was started, this method will return beggining immediately,
     * otherwise the thread will be blocked on a latch until the service is fully initialized (and {@link ServiceReadyEvent} published). This method is useful for dependent
     * services that need to wait for another service to be ready before performing some operation, quite useful in the startup process. This method will block until the service is ready. 
     * @param clazz the class of the service which we want it to be available. 
     */
    public static boolean awaitService(Class<? extends Service> clazz){
        // 0 means wait with no time-out.
        return awaitService(clazz, 0L);
    }
    
    /** 
     * Allows to wait for the specified service to be ready to be used. If the service was started, this method will return beggining immediately,
     * otherwise the thread will be blocked on a latch until the service is fully initialized (and {@link ServiceReadyEvent} published). This method is useful for dependent
     * services that need to wait for another service to be ready before performing some operation, quite useful in the startup process. 
     * @param clazz the class of the service which we want it to be available. 
     * @param millis the maximum time to wait for the service to start before giving up and returning. 
     * @return a boolean indicating if the service gets to be available or result parameter reached its time out.
     */
    public static boolean awaitService(Class<? extends Service> clazz, long millis){
        ServiceSync ss = new ServiceSync(clazz);
        // Subscribes before checking readiness so a ServiceReadyEvent published in between is not
        // missed; if both count down, the second is harmless.
        ss.init();

        boolean success = ss.waitForService(millis);
        // Logged after a time-out or interrupt as well as on success.
        log.info("Latch '" + clazz.getSimpleName() + "' open.");
        
        return success;
    }
    
    private boolean waitForService(long millis){
        boolean result = false;
        
        try {
            // 0 waits indefinitely; a timed wait returns false when the service is not ready in
            // time.
            if (millis == 0L) {
                // Wait without time out
                this.latch.await();
                result = true;
            } else {
                result = this.latch.await(millis, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait and returns false.
            log.warn("waiting for '" + this.serviceClass.getSimpleName() + "' was interrupted.");
        }
        
        return result;
    }
    
    private ServiceSync(Class<? extends Service> serviceClass) {
        this.serviceClass = serviceClass;
    }

    private void init(){
        subscribeReadyEvents();
        setupLatch();
    }

    private void setupLatch(){
        boolean ready = isServiceInitialized();
        if (ready) {
            this.latch.countDown();
        }
    }

    private boolean isServiceInitialized(){
    	ServiceManager sm = ServiceManager.getInstance();
        return sm.isReady(this.serviceClass);
    }

	public void processEvent(GenericEvent ev) throws Exception {
		ServiceReadyEvent sre = (ServiceReadyEvent) ev;
		// Only the awaited service's event opens the latch; ready events for other services are
		// ignored.
		if (sre.getServiceClass().equals(this.serviceClass)) {
			this.latch.countDown();
		}
	}

	public void subscribeReadyEvents(){
		try {
			InternalEventService.getInstance().subscribe(ServiceReadyEvent.class,this);
		} catch (InvalidEventTypeException e) {
			log.error(e);
		}
	}
	
	@Override
	public void inform(GenericEvent event) {
		// Other event types are ignored, so the cast in processEvent cannot fail from here.
		if(event instanceof ServiceReadyEvent){
			try {
				processEvent(event);
			} catch (Exception e) {
				log.error("", e);
			}
		}
	}
}
