/*
 * Keeps a set of product symbols in memory and mirrors it to a pipe-delimited file in the user
 * config directory, named by the subclass. Construction loads the file into the map. add and
 * remove change only memory. saveIntoFile merges a collection in and rewrites the whole file, and
 * cleanAndSave empties both the map and the file. Subclasses supply only the log and the file
 * name.
 */
package com.norvidor.client.services.products.manager;

import com.norvidor.client.util.OasisFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;

public abstract class FileProductsHolder {
	
	/**
	 * Runs before the constructor body and before any subclass field is set, so getLog must not
	 * depend on subclass state.
	 */
	protected Log log = getLog();
	
	private static final String DELIMITER = "|";

	/**
	 * Each symbol maps to itself, so the map works as a set and a duplicate add keeps one entry.
	 */
	private Map<String,String> map = new HashMap<String, String> ();

	protected abstract Log getLog();
	
	protected abstract String getFilename();
	
	public boolean isEmpty(){
		return map.values().isEmpty();
	}
	
	public boolean contains (String string){
		return map.containsKey(string);
	}
	
	public Collection<String> getValues() {
		return map.values();
	}
	
	public void cleanAndSave(){
		this.map.clear();
		// The map was just cleared, so getValues is an empty view and the file is overwritten with
		// empty content.
		this.saveIntoFile(getValues());
	}

	public void add(String symbol) {
		this.map.put(symbol, symbol);
	}
	
	public void remove (String symbol){
		this.map.remove(symbol);
	}
	
	/**
	 * This method deletes the file of this holder from the user config directory
	 */
	public void deleteFile() {
		// Only the file is removed; the in-memory symbols stay, so a later saveIntoFile writes
		// them back. A file that does not exist is not treated as an error.
		String key = getFilename();
        final String filePath = OasisFileUtils.getUserConfigDir()+File.separator+key;
        final File oldFile = new File(filePath);
        if(!oldFile.exists()){
            return;
        }
        final boolean result = oldFile.delete(); //delete old file
        if(!result){
            log.error("Could not delete configuration file  " + key + ".");
        }
	}

	public void saveIntoFile(Collection<String> colletion) {
		 try {
             // Merges the given symbols into the map first, then writes every held symbol, not
             // just the given ones. For example, holding A and saving [B] writes A|B, in map
             // iteration order.
             Iterator<String> it = colletion.iterator();
	            while (it.hasNext()) {
	            	String pid = it.next();
	            	map.put(pid, pid);
	            }
	            String userConfigDir = OasisFileUtils.getUserConfigDir();
	            File f = new File(userConfigDir+File.separator+getFilename());
	            FileOutputStream fop = new FileOutputStream(f);
	            try {
	            if (f.exists()){
	                // getBytes encodes with the platform default charset.
	                fop.write(translateToString(map.values()).getBytes());
	                fop.flush();
	                fop.close();
	                if (log.isDebugEnabled()){
	                    log.debug("All products have been written to file: "+ getFilename());
	                }
	            }else{
	                if (log.isDebugEnabled()){
	                    log.debug("File "+ getFilename() +" cannot be created.");
	                }
	            }
	            } finally {
	                fop.close();
	            }
	        } catch (IOException e) {
	            // A write failure is only logged, and the merged symbols remain in memory.
	            log.error("Error trying to open the file: "+ getFilename(),e);
	        }
	}

	/**
     * This method loads the symbol products from file.
     */
    public void loadProducts() {
        final String userConfigDir = OasisFileUtils.getUserConfigDir();
        BufferedReader bufferReader = null;
        try {
            FileReader file = new FileReader(userConfigDir + File.separator + getFilename());
            bufferReader = new BufferedReader(file);
            String thisLine;
            // Every line is split, so symbols spread over several lines are all loaded into the
            // same map.
            while ((thisLine = bufferReader.readLine()) != null) {
                readLine(thisLine);
            }
        }catch (FileNotFoundException e1){
            // A missing file leaves the map unchanged, which is the expected state before the
            // first save.
            log.warn("File not found : " + getFilename());
        }catch (IOException e) {
           log.error(e.getCause(), e);
        }finally {
            try {
                if(bufferReader != null){
                    bufferReader.close();
                }
            }catch (Exception e){
                log.error("", e);
            }
        }
    }
    
    public FileProductsHolder() {
    	// The file is loaded during construction, so getFilename is also called before subclass
    	// fields are initialized and must return a value that needs none of them.
    	loadProducts();
    }
    
    private String translateToString(Collection<String> cPids) {
        StringBuilder result = new StringBuilder();
        Iterator<String> it = cPids.iterator();
        while (it.hasNext()) {
            String productPID = it.next();
            result.append(productPID);
            // The delimiter goes only between items, so one symbol yields no delimiter and an
            // empty collection yields an empty string.
            if(it.hasNext()){
                result.append(DELIMITER);
            }
        }
        return result.toString();
    }
    
    /**
     * This method loads each row from the string
     * @param line string to load
     */
    private void readLine(String line) {
        // StringTokenizer skips empty tokens, so A||B or a trailing delimiter yields just A and B.
        StringTokenizer st = new StringTokenizer(line,DELIMITER);
        while (st.hasMoreElements()) {
            final String e = (String) st.nextElement();
            map.put(e, e);
        }
    }

}
