/*
 * Finds configuration files and runs an XML document processor over each. processUserXMLFiles
 * targets the named file in the config directory of every top-level directory under the
 * application root, while processAppConfigFile targets the root's own config directory. Both wrap
 * the processor in XMLFileProcessor, which parses the file, hands the document to the processor,
 * logs and writes it back, and then clears OasisPreferences instances. walk offers a separate
 * recursive file search.
 */
package com.norvidor.client.gui.versioning.util;

import com.norvidor.client.OasisConstants;
import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.util.OasisFileUtils;
import com.norvidor.client.util.XMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class UpdaterTools {

    private static final Log log = LogFactory.getLog(UpdaterTools.class);
    
    /**
     * Processes the XML file with the given name in the config directory of every top level directory.
     */
    public void processUserXMLFiles(String filename, Consumer<Document> xmlProcessor) {

        Consumer<File> fileProcessor = new XMLFileProcessor(xmlProcessor);
        
        processUserFiles(filename, fileProcessor);
    }
    
    /**
     * Depth-first: directories are only descended into, and the selector and processor apply to
     * plain files only.
     */
    public void walk( File file, Predicate<File> selector, Consumer<File> processor ){
        
        if ( file.isDirectory() ){
            for( File child : file.listFiles() )
                walk(child, selector, processor);
        }
        else if ( selector.test(file) ){
            processor.accept(file);
        }
    }
    
    private void processUserFiles(String filename, Consumer<File> fileProcessor) {
        File[] topLevelFiles = new File(OasisFileUtils.getOasisRootDir()).listFiles();
        // Top-level plain files are skipped; a directory without a config subdirectory is ignored,
        // and a missing file inside one is skipped by processFile.
        for (File topLevelFile : topLevelFiles) {
            
            if ( topLevelFile.isDirectory() ){
                File configDir = new File(topLevelFile, "config");
                if ( configDir.exists() ){
                    File configFile = new File(configDir, filename);
                    processFile(configFile, fileProcessor);
                }
            }
        }
    }

    public void processAppConfigFile(String filename, Consumer<Document> xmlProcessor) {
        
        Consumer<File> fileProcessor = new XMLFileProcessor(xmlProcessor);

        // Builds root/config/filename from the root directory string.
        String qname = OasisFileUtils.getOasisRootDir() + File.separator + "config" + File.separator + filename;
        File file = new File( qname );
        processFile(file, fileProcessor);
    }

    private void processFile(File configFile, Consumer<File> fileProcessor) {

        // Files that do not exist are skipped without a log line.
        if (configFile.exists()) {

            log.info("Updating file " + configFile.getAbsolutePath());

            try {
                // Any exception from the processor, including runtime ones not caught inside
                // XMLFileProcessor, is logged here so the remaining files are still processed.
                fileProcessor.accept(configFile);
            } catch (Exception e) {
                log.error("", e);
            }
        }
    }

    /**
     * Consumer to process the Xml file.
     *
     */
    private class XMLFileProcessor implements Consumer<File> {
       
        private final Consumer<Document> documentProcessor;

        public XMLFileProcessor(Consumer<Document> documentProcessor) {
            this.documentProcessor = documentProcessor;
        }

        @Override
        public void accept( File preferencesFile ) {

            try {
                Document document;
                // The input stream is closed before the processor runs and before the same path is
                // reopened for writing.
                try (FileInputStream is = new FileInputStream(preferencesFile)) {
                    document = XMLUtils.getDocument(is);
                }

                // The document is changed in place, and it is saved only if the processor returns
                // normally, so a failing processor leaves the file on disk as it was.
                documentProcessor.accept(document);

                log.info(
                        "Saving to '" + preferencesFile.getPath() + "' the following contents :" + OasisConstants.EOL
                                + prettyPrint(document));

                saveXml(document, preferencesFile.getPath());
                
                // Clearing runs only after a successful save.
                OasisPreferences.clearInstances();

            } catch (DocumentException | IOException e) {
                log.error("", e);
            }
        }
    }

    /**
     * Pretty prints the document to a string that is returned.
     */
    public static String prettyPrint(Document doc) {

        final StringWriter sw = new StringWriter();

        OutputFormat format = OutputFormat.createPrettyPrint();

        XMLWriter writer = new XMLWriter(sw, format);

        try {
            writer.write(doc);
        } catch (IOException e) {
            log.error("", e);
        }

        return sw.toString();
    }
    
    /**
     * Overwrites the file with pretty-printed XML, declared and encoded as ISO-8859-1 whatever
     * encoding the file had before.
     */
    private static void saveXml( Document doc, String filename ) throws IOException {
        try (FileOutputStream fos = new FileOutputStream( filename )) {
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("ISO-8859-1");
            XMLWriter writer = new XMLWriter(fos, format);
            writer.write(doc);
            writer.flush();
        }

        log.info("..Saved configuration file '" + filename + "'.");
    }
}
