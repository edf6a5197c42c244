package com.norvidor.client;

/**
 * Holds property key names only, never values, and cannot be instantiated.
 */
public class OasisProperties {

    /**
     * A file name, not a key like the other constants here.
     */
    public static final String OASIS_PROPERTIES = "oasis.properties";

    /**
     * Te decimos que no te conectes a WS.
     */
    public static final String WS_DISABLED = "oasis.ws.disabled";

    /**
     * Muestra una solapa de cosas de test.
     */
    public static final String TEST_VIEWS_ENABLED = "oasis.testviews";

    /**
     * Cantidad de mensajes fix que se procesa por ciclo.
     */
    public static final String FIX_READER_QUEUE_CHUNK = "processingQueue.chunk";

    /**
     * Cantidad de milis de delay entre cada ciclo.
     */
    public static final String FIX_READER_QUEUE_DELAY = "processingQueue.delay";
    /**
     * These three keys have no oasis. prefix, unlike most keys in this class.
     */
    public static final String APP_LOG_MAX_FILE_SIZE = "logging.maxFileSize";
    public static final String APP_LOG_MAX_BACKUP_INDEX = "logging.maxBackupIndex";
    public static final String QUEUE_MONITOR_PERIOD = "queueMonitor.period";

    /**
     * Muestra el User Id entre paretesis luego del nombre de usuario en la barra de titulo.
     */
    public static final String USER_IN_TITLEBAR = "oasis.userInTitlebar";

    /**
     * Prefijo del nombre de archivo de heap dump.
     */
    public static final String HEAP_DUMP = "oasis.heapDump";

    /**
     * private constructor
     */
    private OasisProperties() {
    }

}
