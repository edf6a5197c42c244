package com.norvidor.client.gui.services.excel.outside.helpers;

import com.neva.Coroutine;
import com.neva.DdeServer;
import com.neva.DdeServerTransactionEvent;
import com.neva.DdeServerTransactionEventAdaptor;
import com.neva.DdeServerTransactionRejectedException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.gui.services.excel.outside.interfaces.DDEBridge;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*******************************************************************************
 * CustomTransactionEventAdaptor
 * 
 * This class implements the DdeServerTransactionEventAdaptor class to
 * handle sharing and updating data.
 * 
 *******************************************************************************/

public class CustomTransactionEventAdaptor extends DdeServerTransactionEventAdaptor 
{
    /**
     * Transaction listener that serves item values from the DDE bridge as XlTable or plain text
     * and rejects every other format.
     */
    private static final Log log = LogFactory.getLog(CustomTransactionEventAdaptor.class);
    
    /**
     * Only onAdvStart checks the topic; requests pass it to the bridge without checking.
     */
    private String MyTopic;
    private int xltablefmt;
    /**
     * CF_TEXT is the predefined Windows text clipboard format, so unlike XlTable it needs no
     * registration.
     */
    private final int CF_TEXT = 1;
    private DDEBridge ddeBridge;

    public CustomTransactionEventAdaptor(DDEBridge ddeBridge) 
    {
        super();
        try {
            this.ddeBridge = ddeBridge;
            this.MyTopic = "MyTopic";
            // The XlTable format id is assigned at run time by registration, so requests can only
            // be matched against the value obtained here.
            this.xltablefmt = DdeServer.ddeRegisterClipboardFormat("XlTable");
        } catch (Throwable t){
            log.warn("The Corroutine for Java library (for system interaction with Ms Excel Program)");
            log.warn("is not installed. Call to Examplecorp for assistance.");
        }
    }

    /**
     *  Called when advise start is initiated by a client
     *
     *  @param e event information
     *  @throws DdeServerTransactionRejectedException if the topic is not valid
     */
    public void onAdvStart(DdeServerTransactionEvent e)
        throws DdeServerTransactionRejectedException
    {
        log.debug("onAdvStart");
        if (e.getTopic().equals(MyTopic))
            log.info("Transaction listener ready.");
        else {
            log.error("Invalid Topic, throwing exception: " + e);
            throw new DdeServerTransactionRejectedException();
        }
    }
	 
	 /**
	  * Called when an Advise Request is received. The item is fetched
	  * from the DDE bridge and returned in XlTable or CF_TEXT format;
	  * any other format is rejected.
	  * In:
	  * @param e event information
	  * Out:
	  * @throws DdeServerTransactionRejectedException if the advise request is rejected
	  */
	 public void onAdvReq(DdeServerTransactionEvent e)
	     throws DdeServerTransactionRejectedException
	 {
        // No topic check here; the bridge receives whatever topic and item the client sent.
        String dato = getDataFor(e.getTopic(), e.getItem());
        
        log.debug("**** ddeServer: data=");
        log.debug(dato);

        // Only a null from the bridge is rejected; a ServiceException arrives as "" and is served
        // as an empty value.
        if (dato != null) {
            if (e.getFormat() == xltablefmt) {
                byte[] xldata = buildXLTable(dato);
                e.setRequestedData(xldata);
                return;
            }
            else if (e.getFormat() == CF_TEXT) {
                // getBytes uses the platform default charset.
                e.setRequestedData(dato.getBytes());
                return;
            }
        }
        else
            log.error("Dato is null, throwing exception");
			
        // Reached for null data, or for a format that is neither XlTable nor CF_TEXT.
        throw new DdeServerTransactionRejectedException();
    }


	 /**
	  * Called when PULL Request is received. The item is fetched from
	  * the DDE bridge and returned in XlTable or CF_TEXT format;
	  * any other format is rejected.
	  * In:
	  * @param e event information
	  * Out:
	  * @throws DdeServerTransactionRejectedException if the request is rejected
	  */
	 public void onRequest(DdeServerTransactionEvent e)
	     throws DdeServerTransactionRejectedException
	 {
        String dato = getDataFor(e.getTopic(), e.getItem());
        if (dato != null){
            if (e.getFormat() == xltablefmt) {
                byte[] xldata = buildXLTable(dato);
                e.setRequestedData(xldata);
                return;
            }
            else if (e.getFormat() == CF_TEXT) {
                e.setRequestedData(dato.getBytes());
                return;
            }
        } else {
            log.error("Dato is null, throwing exception: " + e);
        }
        
        throw new DdeServerTransactionRejectedException();
    }

	/**
	 * Returns the bridge value as is, null included; a ServiceException is logged and replaced by
	 * "", so callers never see it.
	 */
	private String getDataFor(String topic, String item) {
		String dato;
		
		try{	 
			dato = this.ddeBridge.getData(topic, item);
		} catch (ServiceException e) {
			log.error(e,e);
			return "";
		}
		
		
		return dato;
	}

	 /**
	  * called when an exception occurs.
	  * In:
	  * @param e event information
	  * Out:
	  * @throws nothing
	  */
	@Override
    public void onException(DdeServerTransactionEvent e) {
        log.error("On Exception: " + e);
		super.onException(e);
    }

	
	 /**
	  * called to stop the advise.
	  * In:
	  * @param e event information
	  * Out:
	  * @throws DdeServerTransactionRejectedException if the request is rejected
	  */
	@Override
    public void onAdvStop(DdeServerTransactionEvent e)
        throws DdeServerTransactionRejectedException
    {
        log.info("OnAdvStop: " + e);	
		super.onAdvStop(e);
    }

	
	 /**
	  * Called whenever the client pokes some data into a topic.
	  * In:
	  * @param e event information
	  * Out:
	  * @throws DdeServerTransactionRejectedException if the poke is rejected
	  */
	@Override
    public void onPoke(DdeServerTransactionEvent e)
        throws DdeServerTransactionRejectedException
    {
        log.info("OnPoke: " + e);
		super.onPoke(e);
    }


	 /**
	  * Called when the client sends an execute command.
	  * In:
	  * @param e event information
	  * Out:
	  * @throws DdeServerTransactionRejectedException if the execute is rejected
	  */
	@Override
    public void onExecute(DdeServerTransactionEvent e)
        throws DdeServerTransactionRejectedException
    {
        log.info("OnExecute: " + e);
		super.onExecute(e);
    }


	/* 
	 * builds an XLTable encoded datas
	 */
	private byte[] buildXLTable(String s) {
        // A 13-byte header followed by the text bytes. Example: for "abc" the array is 16 bytes,
        // offset 10 holds 4, offset 12 holds 3 and bytes 13 to 15 hold the text.
        byte[] text = s.getBytes();
        // The string length is a single byte, so at most 255 bytes of text fit in one cell.
        int len = Math.min(text.length, 255);
        byte[] arr = new byte[13 + len];
        // Offsets are byte positions and each WORD write fills two bytes, so the header words sit
        // at 0, 2, 4, 6, 8 and 10 and the single length byte at 12.
        Coroutine.setWORDAtOffset(arr, 0x0010, 0);
        Coroutine.setWORDAtOffset(arr, 0x0004, 2);
        Coroutine.setWORDAtOffset(arr, 0x0001, 4);
        Coroutine.setWORDAtOffset(arr, 0x0001, 6);
        Coroutine.setWORDAtOffset(arr, 0x0002, 8);
        Coroutine.setWORDAtOffset(arr, 1 + len, 10);
        Coroutine.setBYTEAtOffset(arr, len, 12);
        System.arraycopy(text, 0, arr, 13, len);
            
        return arr;
    }
}
