/*
 * Resolves the client's directory layout under the user's home and loads configuration streams
 * from there, falling back to classpath resources. The layout has an application root, shared
 * config and log dirs, and per-user config, log and data dirs keyed by the connected user. The
 * user comes from the registered OrderRoutingConnectionManager singleton, so every per-user path
 * throws IllegalStateException until a user is known; the fallback loaders catch that case and
 * read the bundled resource instead. Remote configuration is fetched over a URL, buffered fully in
 * memory and gunzipped when its bytes are gzip.
 */
package com.norvidor.client.util;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds the infrastructure directory paths for the oasis application, and loads user configuration.
 * The application directory lives at user home.
 * Inside this dir, the first level are directories with the user id (at connection time)
 * Each user directory, then allow configuration by user.
 */
public class OasisFileUtils {
    public final static String CONFIG_DIR_NAME = "config";
    public final static String LOG_DIR_NAME = "logs";
    private final static String DATA_DIR_NAME = "data";
    public final static String DEFAULT_MARKET_TYPE = "rofex";

    private final static Log log = LogFactory.getLog ( OasisFileUtils.class );

    /**
     * The root is the home directory plus the name from getOasisApp, so it changes with the market
     * type system property.
     */
    public static String getOasisRootDir()
    {
        return System.getProperty ( "user.home" ) + File.separator + getOasisApp();
    }

    public static String getMarketType() {
        return System.getProperty("MARKET_TYPE_KEY");
    }

    public static boolean hasDefaultMarketType(){
        return OasisFileUtils.DEFAULT_MARKET_TYPE.equals(getMarketType());
    }

    /**
     * Returns the application user dir name, suffixed with "-" and the market type
     * when the market type is not the default one.
     */
    public static String getOasisApp()
    {
        // Only a market type other than the default gets a suffix: with MARKET_TYPE_KEY set to
        // "abc" the name is the configured app dir name plus "-abc", while "rofex" leaves it
        // unchanged.
        String suffix =  hasDefaultMarketType() ? "" : "-"+getMarketType();
        return SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class).getAppUserDirName() + suffix;
    }

    public static String getGeneralConfigDir()
    {
        return getOasisRootDir () + File.separator + CONFIG_DIR_NAME;
    }

    /**
     * Never returns null: yields "" when no connection manager is registered or when it reports no
     * user.
     */
    public static String getConnectedUser()
    {
        return SingletonRegistry.hasSingleton(OrderRoutingConnectionManager.class )
                && SingletonRegistry.getSingleton ( OrderRoutingConnectionManager.class ).getUser() != null ?
                        SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).getUser() : "";
    }

    /**
     * Unlike getConnectedUser, this can return null when the manager is registered but has no
     * user, which is why getUserDir checks for both null and empty.
     */
    public static String getUserString()
    {
        String value = "";
        if ( SingletonRegistry.hasSingleton(OrderRoutingConnectionManager.class) ) {
            value =  SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).getUser();
        }

        return value;
    }

    /**
     * Throws IllegalStateException rather than build a path with an empty or null user segment;
     * every per-user path below inherits this.
     */
    public static String getUserDir()
    {
        String user = getUserString();
        if(user == null || user.isEmpty()){
            throw new IllegalStateException( "No user found");
        }
        return getOasisRootDir() + File.separator + user;
    }

    /**
     * Takes the user explicitly, so it works before anyone is connected.
     */
    public static String getUserConfigDir( String user )
    {
        return getOasisRootDir() + File.separator + user + File.separator + CONFIG_DIR_NAME;
    }

    public static String getUserConfigDir()
    {
        return getUserDir () + File.separator + CONFIG_DIR_NAME;

    }

    public static String getUserLogDir()
    {
        return getUserDir() + File.separator + LOG_DIR_NAME;
    }

    public static String getAppLogDir(){
        return getOasisRootDir() + File.separator + LOG_DIR_NAME;
    }

    public static String getUserDataDir()
    {
        return getUserDir() + File.separator + DATA_DIR_NAME;

    }

    /**
     * True when the path already exists, otherwise the result of mkdirs, which also creates
     * missing parent dirs.
     */
    public static boolean getOrCreateDirectory( String dirPath )
    {
        File dir = new File ( dirPath );
        return dir.exists () ? true : dir.mkdirs ();

    }

    /**
     * Prefers the per-user copy of the file; on a missing file or no known user it returns the
     * classpath resource instead.
     */
    public static InputStream loadUserDirConfiguration( String fileName, String alternativePath )
            throws IOException
    {
        FileInputStream in = null;
        String path = null;
        try {
            path = getUserConfigDir() + File.separator + fileName;
            log.info ( "loading config from '" + path + "'" );
            in = new FileInputStream ( path );
        }
        catch ( IOException e ) {
            // alternativePath is joined with no separator, so it must end with "/": "/conf/" and
            // "a.xml" give "/conf/a.xml". The result is null when that resource does not exist
            // either.
            return loadConfiguration ( alternativePath + fileName);
        }
        catch(IllegalStateException e){
            // No user is known yet
            return loadConfiguration ( alternativePath + fileName);
        }
        return in;
    }

    /**
     * Skips the user dir entirely and reads only the classpath resource.
     */
    public static InputStream loadConfigFileFrom(String fileName, String alternativePath)
            throws IOException {
        return loadConfiguration ( alternativePath + fileName);
    }

    /**
     * Strict variant with no fallback; getUserConfigDir throws IllegalStateException when no user
     * is known.
     */
    public static InputStream loadUserDirConfiguration( String fileName)
            throws IOException {
        FileInputStream in = null;
        String name = getUserConfigDir() + File.separator + fileName;
        log.info("Loading '" + name + "'");
        try {
            in = new FileInputStream(name);
        } catch (IOException e) {
            log.debug("File '" + name + "' not found.");
            // Rethrown after logging so callers still see the missing file.
            throw e;
        }
        return in;
    }

    /**
     * Ensures the user dir holds its own copy of the file: when it is missing, the text from
     * getReaderConfiguration is written there and the method calls itself, which then opens the
     * new copy. An unknown user surfaces as IllegalStateException.
     */
    public static InputStream loadAndSaveUserDirConfiguration( String fileName, String alternativePath )
            throws IOException
    {
        InputStream in = null;
        try {
            in = new FileInputStream ( getUserConfigDir() + File.separator + fileName );
        }
        catch ( IOException e ) {
            // Copy the default configuration into the user dir, then load it from there
            // If the config dir does not exist, FileWriter throws and the IOException leaves the
            // method, so the recursion cannot loop on that cause.
            try ( BufferedReader reader = getReaderConfiguration ( fileName, alternativePath );
                    PrintWriter outputStream =
                            new PrintWriter ( new FileWriter ( getUserConfigDir() + File.separator + fileName ) ) ) {
                String line;
                while ( (line = reader.readLine ()) != null  ) {
                    // readLine strips line endings, so each line is rewritten with CRLF whatever
                    // endings the source used.
                    outputStream.write( line + "\r\n" );
                }
            }
            // Runs after try-with-resources has closed and flushed the writer, so the retry finds
            // the complete file.
            return loadAndSaveUserDirConfiguration( fileName, alternativePath );
        }
        return in;
    }

    /**
     * Returns a reader over the user's copy if present, otherwise over the classpath resource, and
     * throws IOException if neither exists.
     */
    public static BufferedReader getReaderConfiguration( String fileName, String alternativePath )
            throws IOException
    {
        BufferedReader in = null;
        try {
            in = new BufferedReader (
                    new FileReader ( getUserConfigDir() + File.separator + fileName ) );
        }
        catch ( IOException e ) {
            // Resolved through Utils.class, so a path without a leading "/" is relative to that
            // class's package.
            URL url = Utils.class.getResource( alternativePath + fileName);
            if ( url == null ) {
                throw new IOException ( "Resource not found: " + alternativePath + fileName );
            }
            URLConnection connection = url.openConnection();
            InputStream is = connection.getInputStream();
            InputStreamReader isr     = new InputStreamReader(is);
            in = new BufferedReader(isr);
        }
        return in;
    }

    /**
     * Returns null rather than throwing when the resource is missing, as Class.getResourceAsStream
     * does.
     */
    public static InputStream loadConfiguration( String resourceName )
            throws IOException
    {
        return Utils.class.getResourceAsStream( resourceName );
    }

    /**
     * Copies a single file or a whole tree: directories are recreated and walked recursively, and
     * files are copied byte for byte, overwriting any existing target. A target dir that cannot be
     * created is logged and its subtree is skipped.
     */
    public static void copyDirectory(  File sourceLocation , File targetLocation ) throws IOException
    {
        boolean result = true;
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                result = targetLocation.mkdirs();
            }
            if ( result) {
                String[] children = sourceLocation.list();
                for (int i=0; i<children.length; i++) {
                    copyDirectory(new File(sourceLocation, children[i]),
                            new File(targetLocation, children[i]));
                }
            }
            else {
                log.error ( "No pudo crear el directorio:" + targetLocation );
            }
        } else {

            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(targetLocation)) {

                // Copy the bits from instream to outstream
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; each chunk is at most
                // 1024 bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Reads the whole remote resource into memory and returns it decompressed when it is gzip, or
     * unchanged otherwise. Any failure to open or read it becomes a ConfigurationFileException.
     */
    public static InputStream loadFromRemoteURL(String nameOrURL)
                throws ConfigurationFileException {
        InputStream zipped = loadFromRemoteURL_raw(nameOrURL);

        InputStream clear = unzipIfPossible(zipped);
        // null here means the buffering step failed to read the stream.
        if (clear == null) {
            throw new ConfigurationFileException(new IOException("Could not read content from " + nameOrURL));
        }

        return clear;
    }


    /**
     * A malformed URL and an I/O failure while opening are wrapped the same way.
     */
    private static InputStream loadFromRemoteURL_raw(String nameOrURL)
            throws ConfigurationFileException
    {
        try {
            URL url = new URL( nameOrURL);
            return url.openStream();
        } catch (MalformedURLException e) {
            throw new ConfigurationFileException(e);
        } catch (IOException e) {
            throw new ConfigurationFileException(e);
        }
    }

    /**
     * Consumes the stream; lines are joined with "\n", so a trailing line break is dropped.
     */
    public static String dump(String title, InputStream is)
    {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));

        String buf = br.lines().collect(Collectors.joining("\n"));
        return title + "\n" + buf;
    }

    /**
     * Manual check of unzipIfPossible against a local file, logging its decoded text.
     */
    public static void main(String[] args) {
        log.info("Starting unzip test..");

        try {
            testUnzip("/home/sample-user/Downloads/connections_data.xml");
        } catch(Exception e) {
            log.error("", e);
        }
    }

    private static final void testUnzip(String filename) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filename);

            InputStream text = unzipIfPossible(fis);

            log.info(dump("Clear text", text));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                log.error("", e);
            }
        }
    }

    /**
     * Copies the whole stream into memory one byte at a time and closes the source even on error.
     * Returns null after logging when reading fails.
     */
    public static ByteArrayInputStream bufferContents(InputStream is) {
        ByteArrayInputStream bis = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            for (int data = is.read(); data != -1; data = is.read()) {
                bos.write(data);
            }

            bis = new ByteArrayInputStream(bos.toByteArray());
        } catch (IOException e) {
            log.error("", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                log.error("", e);
            }
        }
        return bis;
    }

    /**
     * Lets callers accept gzip or plain content alike; the stream is buffered first so it can be
     * replayed when it is not gzip.
     */
    public static InputStream unzipIfPossible(InputStream is) {
        ByteArrayInputStream bis = bufferContents(is);
        InputStream result = null;
        if (bis == null) {
            return null;
        }

        try {
            result = unzip(bis);
        } catch(Exception e) {
            // A new ByteArrayInputStream has its mark at position 0, so reset rewinds to the start
            // and the raw bytes are returned whole.
            bis.reset();
            result = bis;
        }

        // If unzip returns null instead of throwing, null is returned.
        return result;
    }

    /**
     * Decompresses the whole gzip stream into a new in-memory stream, returning null when
     * decompression raises an IOException.
     */
    public static InputStream unzip(ByteArrayInputStream bis) {
        ByteArrayInputStream result = null;
        GZIPInputStream gis = null;
        ByteArrayOutputStream bos = null;

        try {
            gis = new GZIPInputStream(bis);

            bos = new ByteArrayOutputStream();

            for (int data = gis.read(); data != -1; data = gis.read()) {
                bos.write(data);
            }

            result = new ByteArrayInputStream(bos.toByteArray());
        } catch (IOException e) {
            log.info("No gzip format detected.");
        } finally {
            try {
                gis.close();
            } catch (IOException e) {
                log.error("", e);
            }
        }
        return result;
    }
}
