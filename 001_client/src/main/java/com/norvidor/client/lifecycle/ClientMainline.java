/*
 * Shared object that keeps the command line arguments as an unmodifiable list and turns them into
 * system properties. The first two become MARKET_TYPE_KEY and MARKET_NAME_KEY, and arguments from
 * the fourth on that have the form -Dname=value set their own property. The oasis.properties value
 * is then expanded into more system properties. It can also load a native library, and it reads
 * the oasis.oms flag from OasisRegistry.
 */
package com.norvidor.client.lifecycle;

import com.norvidor.client.arch.services.config.register.OasisRegistry;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Applies the client's command line arguments and oasis properties as system properties.
 */
public class ClientMainline {
    private static final Log log = LogFactory.getLog(ClientMainline.class);
    private static final ClientMainline instance = new ClientMainline();
    private List<String> cliArgs;

    public static ClientMainline instance() {
        return instance;
    }

    /**
     * Command line properties are set before oasis.properties is expanded, so a name set by both
     * ends with the oasis.properties value; that value can itself come from a -D argument.
     */
    public void setCliArgs(String[] args) {
        cliArgs = Collections.unmodifiableList(Arrays.asList(args));
        applyCliParameters(cliArgs);
        setOasisProperties();
    }

    public List<String> getCliArgs() {
        return cliArgs;
    }

    private void applyCliParameters(List<String> args) {
        // At least three arguments are required; the third is not read here. Fewer throws before
        // any property is set, though cliArgs is already stored.
        if (args.size() >= 3) {
            try {
                System.setProperty("MARKET_TYPE_KEY", args.get(0));
                System.setProperty("MARKET_NAME_KEY", args.get(1));
                log.info("MARKET_TYPE_KEY=" + System.getProperty("MARKET_TYPE_KEY"));
                log.info("MARKET_NAME_KEY=" + System.getProperty("MARKET_NAME_KEY"));
            } catch (RuntimeException e) {
                log.error("", e);
                throw new RuntimeException("Invalid argument format.", e);
            }

            if (args.size() > 3) {
                for (int i = 3; i < args.size(); i++) {
                    setPropertyFromArg(args.get(i));
                }
            }
        } else {
            throw new RuntimeException("Invalid number of arguments. Usage : -Market  -MarketName -URLs");
        }
    }

    private static void setPropertyFromArg(String arg) {
        if (arg == null) {
            return;
        }
        // Splitting on every "=" keeps only simple pairs: "-Dfoo=bar" sets foo to bar, while
        // "-Dfoo=a=b" or "-Dfoo=" does not give two parts and is skipped silently.
        String[] pair = arg.split("=");
        if (pair.length == 2 && pair[0].startsWith("-D")) {
            String name = pair[0].substring(2);
            System.setProperty(name, pair[1]);
            log.info("setting property " + name + "=" + System.getProperty(name));
        }
    }

    public void loadDll() {
        log.debug("Loading wininfo.dll");

        // A failed load is only logged and startup continues.
        try {
            System.loadLibrary("wininfo");
        } catch (UnsatisfiedLinkError e) {
            log.error("Native code library failed to load. " + e.getMessage());
        }
    }

    /**
     * Assumes the form : oasis.properties=name:value,name2:value2,name3:value3
     */
    public static void setOasisProperties() {
        log.info("Setting oasis properties..");
        String oasisPropString = System.getProperty("oasis.properties");
        if (oasisPropString == null) {
            log.warn("Property string 'oasis.properties' not found.");
            return;
        }
        // For "a:1,b:2" this sets a=1 and b=2; an item with no colon or more than one is logged
        // and skipped.
        String[] oasisProps = oasisPropString.split(",");
        for (String prop : oasisProps) {
            String[] pair = prop.split(":");
            if (pair.length == 2) {
                System.setProperty(pair[0], pair[1]);
                log.info("Positioned property : " + pair[0] + "=" + pair[1]);
            } else {
                log.warn("Ignoring malformed property : '" + prop + "'");
            }
        }
        log.info("Oasis properties positioned successfully.");
    }
    
    public static boolean oms(){
    	return OasisRegistry.instance().getBoolean("oasis.oms", false);
    }
}
