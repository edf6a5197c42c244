/*
 * Resets logging preferences during an upgrade. execute first deletes old log files anywhere under
 * the application root. Then, for each user's preferences.xml, it makes sure a Section named Logs
 * exists and forces five fixed entries in it. setEntryValue either updates or creates each entry,
 * so running the update again leaves one entry per name with the same values.
 */
package com.norvidor.client.gui.versioning;

import com.norvidor.client.gui.versioning.util.UpdaterTools;
import com.norvidor.client.preferences.LogOutputType;
import com.norvidor.client.util.OasisFileUtils;
import com.norvidor.client.versioncontrol.Updater;

import java.io.File;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class LoggingOptionsUpdater implements Updater {

     private static final Log log = LogFactory.getLog(LoggingOptionsUpdater.class);
    
     private static final String LOGS = "Logs";

    @Override
    public void execute() throws Exception {
        
            deleteOldVersionUpdateLog();
        
            UpdaterTools updaterTools = new UpdaterTools();
            
            Consumer<Document> xmlProcessor = document -> {
              
                String selector = "//Section[@name='" + LOGS + "']";
                Element logElement = (Element) document.selectSingleNode(selector);
        
                // With no Logs section yet, a new one is appended under the root Preferences
                // element before the entries are filled in.
                if ( logElement == null ){
                    
                    log.info("Generating new Log section element..");
                    
                    Element preferencesElement = (Element) document.selectSingleNode("Preferences");
                    logElement = DocumentHelper.createElement("Section");
                    preferencesElement.add( logElement );
                    logElement.addAttribute("name", LOGS);
                }
        
                setEntryValue(logElement, "AppLogLevel", "INFO");
                
                setEntryValue(logElement, "AppLogOutputType", "" + LogOutputType.FILE_PLUS_CONSOLE );
                
                setEntryValue(logElement, "EnableFixDebugLog", "true");
                
                setEntryValue(logElement, "EnableProfiling", "false");
                
                setEntryValue(logElement, "EnableQueueTracing", "false");
            };

            updaterTools.processUserXMLFiles("preferences.xml", xmlProcessor);
        }

    private void deleteOldVersionUpdateLog() {
        
        // Matches versionUpdate.log by exact name, and files starting with Fix-, OasisApp- or
        // OasisInit- unless they end in .lck; for example Fix-1.log is selected while
        // Fix-1.log.lck is kept.
        Predicate<File> selector = file -> {
            String name = file.getName();
            if ( name.equals("versionUpdate.log")){
                return true;
            }
            
            return (name.startsWith("Fix-") || 
                    name.startsWith("OasisApp-") || 
                    name.startsWith("OasisInit-")
                   ) && ! name.endsWith(".lck"); // don't try to delete the locked .lck file
        };
        
        Consumer<File> processor = file -> {
            // A file that cannot be deleted gives false and is passed over without a log line, so
            // it does not stop the walk or the later preferences update.
            boolean deleted = file.delete();
            if ( deleted )
                log.info("Deleted " + file.getAbsolutePath());
        };
        
        // walk descends through every subdirectory of the root, so matching files at any depth are
        // removed.
        new UpdaterTools().walk( new File(OasisFileUtils.getOasisRootDir()), selector, processor );
    }

    private void setEntryValue(Element logElement, String name, String value) {
        
        // Looks only among the direct entry children of the section; a missing entry is created
        // with its name, and addAttribute then sets or replaces its value.
        Element entryElement = (Element) logElement.selectSingleNode("entry[@name='" + name + "']");
        if ( entryElement == null ){
            entryElement = DocumentHelper.createElement("entry");
            logElement.add(entryElement);
            entryElement.addAttribute("name", name);
        }
        
        entryElement.addAttribute("value", value);
    }
}
