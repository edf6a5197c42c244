/*
 * Reads and writes the client's XML configuration files. Every read goes through
 * getConfigurationInfoInternal, which picks a source by ConfigLocation: the classpath, a server
 * URL built from the connection line's config prefix, or the user config directory.
 * REMOTE_OR_USER_LOCATION tries the user directory before the server. Saving finds the existing
 * copy the same way, merges the new element into it through XMLUtils, and writes the result under
 * the user config directory, creating the directory and the file first when they are absent.
 * Deleting only touches that directory.
 */
package com.norvidor.client.configuration.configurators;

import com.norvidor.client.configuration.ConfigLocation;
import com.norvidor.client.configuration.configurators.exception.NoSuchConfiguratorException;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.configuration.interfaces.ConfigurationFileManagerInterface;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;
import com.norvidor.client.util.ConfigurationFileException;
import com.norvidor.client.util.OasisFileUtils;
import com.norvidor.client.util.XMLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Apis to manage client configuration files for oasis
 */
public class ConfigurationFileManager implements ConfigurationFileManagerInterface {
    private static final Log log = LogFactory.getLog(ConfigurationFileManager.class);

    /**
     * Opens the stream only to test it, and try-with-resources closes it again; any failure to
     * find or open the source is logged and reported as false rather than thrown.
     */
    public boolean fileExists(String infoKey, ConfigLocation location) throws ConfigurationException {
        try (InputStream is = getConfigurationInfoInternal(infoKey, location)) {
            return is != null;
        } catch (Exception e) {
            log.error("", e);
            return false;
        }
    }

    public Document getConfigurationInfo(String infoKey, ConfigLocation location) throws ConfigurationException {
        try {
            InputStream is = getConfigurationInfoInternal(infoKey, location);
            return XMLUtils.getDocument(is);
        } catch (ConfigurationFileException e) {
            throw new ConfigurationException((e));
        } catch (DocumentException e) {
            log.error("Error reading document: ", e);

            // A local file that does not parse falls back once to the server copy; the retry uses
            // REMOTE_LOCATION, so a second parse error is thrown instead of recursing again.
            if (location == ConfigLocation.REMOTE_OR_USER_LOCATION) {
                log.error("Broken local file, will load remote server copy.");
                return getConfigurationInfo(infoKey, ConfigLocation.REMOTE_LOCATION);
            }
            throw new ConfigurationException(e);
        } catch (IOException e) {
            throw new ConfigurationException(e);
        }
    }

    /**
     * Returns the whole source as one string, or an empty string when the source is empty or
     * cannot be read, so callers never get null and must treat "" as missing.
     */
    protected String getConfigurationInfoAsString(String infoKey, ConfigLocation location) throws ConfigurationException {
        String value = "";
        try {
            InputStream is = getConfigurationInfoInternal(infoKey, location);
            Scanner scanner = null;
            try {
                scanner = new Scanner(is);
                // The \A delimiter matches only at the start of input, so next() returns the
                // entire stream as a single token; an empty stream makes next() throw
                // NoSuchElementException, which leaves value as "".
                scanner.useDelimiter("\\A");
                value = scanner.next();
            } catch (NoSuchElementException e) {
                log.error("", e);
            } finally {
                if (scanner != null)
                    scanner.close();
            }
        } catch (Exception e) {
            // A failure to open the source is swallowed here and yields the empty default.
            return value;
        }
        return value;
    }

    private InputStream getConfigurationInfoInternal(String infoKey, ConfigLocation location) throws IOException, ConfigurationFileException {
        InputStream is = null;
        // USER_LOCATION and any other value not listed fall to the default branch, which reads
        // from the user directory and passes the same classpath prefix that JAR_LOCATION uses.
        switch (location) {
            case JAR_LOCATION:
                is = OasisFileUtils.loadConfiguration("/com/norvidor/client/configuration/" + infoKey);
                break;
            case REMOTE_LOCATION:
                is = OasisFileUtils.loadFromRemoteURL(getCompleteURL(infoKey));
                break;
            // Any exception from the user directory, not only a missing file, switches to the
            // server; a failure from the server then propagates to the caller.
            case REMOTE_OR_USER_LOCATION:
                try {
                    // First try to load the config file from the local user directory.
                    is = OasisFileUtils.loadUserDirConfiguration(infoKey);
                } catch (Exception e) {
                    // Not found locally, load it from the server.
                    log.info("Config " + infoKey + " not found locally, now loading from server..");

                    is = OasisFileUtils.loadFromRemoteURL(getCompleteURL(infoKey));
                }
                break;
            default:
                is = OasisFileUtils.loadUserDirConfiguration(infoKey, "/com/norvidor/client/configuration/");

                break;
        }
        return is;
    }

    /**
     * Plain concatenation with no separator added, so the config prefix must already end where the
     * file name begins; for a prefix ending in "/" and the key "hosts.txt", the URL ends in
     * "/hosts.txt".
     */
    private String getCompleteURL(String filename) {
        return ConnectionLineManager.getConfig() + filename;
    }

    public void copyConfigurationInfo(String user) throws ConfigurationException {
    }


    /**
     * obj must be a dom4j Element; anything else fails the cast and surfaces, like every other
     * error here, as a ConfigurationException.
     */
    public void saveConfiguration(String infoKey, Object obj) throws ConfigurationException {
        try {
            Element element = (Element) obj;
            InputStream is = null;

            // The lookup mirrors REMOTE_OR_USER_LOCATION so the new element merges into whichever
            // copy is current; if both lookups fail, is stays null and doWrite builds a new
            // document from the element alone.
            try {
                is = OasisFileUtils.loadUserDirConfiguration(infoKey);
            } catch (Exception e) {
                // No local copy, try the server copy.
                try {
                    is = OasisFileUtils.loadFromRemoteURL(getCompleteURL(infoKey));
                } catch (ConfigurationFileException ee) {
                    // Failed to load from server as well. Continue, creating a new file instead.
                    log.info("could not find original file on server : " + infoKey);
                }
            }

            // The result is written to the user config directory even when the original came from
            // the server, so later REMOTE_OR_USER_LOCATION reads find the local copy first.
            String filePath = OasisFileUtils.getUserConfigDir() + File.separator + infoKey;
            OutputFormat format = OutputFormat.createPrettyPrint();
            // The same encoding is used for the writer's charset and for the XML declaration, so
            // the two match.
            format.setEncoding("ISO-8859-1");
            writeXMLFile(format, is, filePath, element);
        } catch (Exception e) {
            throw new ConfigurationException(e);
        }
    }

    /**
     * Deletes only the copy in the user directory; a missing file counts as already deleted and
     * returns quietly, while a failed delete of an existing file throws.
     */
    public void deleteConfiguration(String key) throws ConfigurationException {
        String filePath = OasisFileUtils.getUserConfigDir() + File.separator + key;
        File oldFile = new File(filePath);

        if (!oldFile.exists()) {
            return;
        }

        boolean result = oldFile.delete();

        if (!result) {
            throw new ConfigurationException("Could not delete configuration file " + key + ".");
        }
    }

    /**
     * Writes the xml file and create the config directory if needed
     *
     * @param outFormat xml format
     * @param is        the original file (if any)
     * @param filePath  the file path
     * @param element   the Root element
     * @throws ConfigurationException
     */
    private void writeXMLFile(OutputFormat outFormat, InputStream is, String filePath, Element element) throws ConfigurationException {
        try {
            // The directory is checked first because createNewFile in write fails when the parent
            // directory does not exist.
            boolean exists = (new File(OasisFileUtils.getUserConfigDir())).exists();
            File file = new File(filePath);

            if (exists) {
                write(outFormat, is, filePath, element, file);
            } else {
                File dir = new File(OasisFileUtils.getUserConfigDir());
                // mkdirs returns false when it could not create the directory, and that case is
                // reported as an error.
                boolean success = dir.mkdirs();
                if (success) {
                    write(outFormat, is, filePath, element, file);
                } else {
                    throw new ConfigurationException("Failed to create the configuration directory \n " + dir.getPath());
                }
            }
        } catch (IOException | DocumentException | NoSuchConfiguratorException e) {
            throw new ConfigurationException("Failed to save configuration." + e.getMessage(), e);
        }
    }

    private void write(OutputFormat outFormat, InputStream is, String filePath, Element element, File file) throws IOException, DocumentException, ConfigurationException, NoSuchConfiguratorException {
        // An existing file is overwritten in place; otherwise the file is created first, so a
        // failure to create it is reported on its own before any writing.
        if (file.exists()) {
            doWrite(file, outFormat, is, element);
        } else {
            boolean success = file.createNewFile();
            if (!success) {
                throw new ConfigurationException("Failed to create the configuration files in directory \n " + filePath);
            }
            doWrite(file, outFormat, is, element);
        }
    }

    /**
     * Writes the document to the file
     *
     * @throws IOException
     * @throws DocumentException
     * @throws NoSuchConfiguratorException
     */
    private void doWrite(File file, OutputFormat outFormat, InputStream is, Element element) throws IOException, DocumentException, NoSuchConfiguratorException {
        // The original is parsed and merged fully before the output stream truncates the target, so
        // reading from the same path still sees the old content.
        if (is != null) {
            // Region original file exists:
            try {
                Document doc = XMLUtils.getDocument(is);
                // The merge rules live in XMLUtils.updateDocument; the document it returns
                // replaces the whole content of the file.
                doc = XMLUtils.updateDocument(doc, element);
                try (Writer os = new OutputStreamWriter(new FileOutputStream(file), outFormat.getEncoding())) {
                    XMLWriter output = new XMLWriter(os, outFormat);
                    output.write(doc);
                    output.close();
                }
            } finally {
                // The original stream is closed even when parsing or merging fails.
                is.close();
            }
        } else {
            // Region: create new doc:
            Document doc = DocumentHelper.createDocument();
            // Without an original, the element becomes the root of a fresh document.
            doc.add(element);
            try (Writer os = new OutputStreamWriter(new FileOutputStream(file), outFormat.getEncoding())) {
                XMLWriter output = new XMLWriter(os, outFormat);
                output.write(doc);
                output.close();
            }
        }

    }

}
