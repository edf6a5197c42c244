/*
 * Looks up localized strings, first in the messages-instance bundle and then in the generic
 * messages bundle, and returns the key itself when neither has it. The language comes from the
 * first line of language.txt in a config directory, or else from the first code in the
 * etrader.langs property (default "es,en"), and can be written back to that file. instance()
 * creates the shared object and loads the language once. Lookups need setLocale to have run,
 * because the bundles are null until then. Each missing key is warned about once until the locale
 * changes.
 */
package com.norvidor.client.i18n;

import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.util.OasisFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Lang {
    /**
     * Comma-separated language codes offered to the user; the first one is the fallback when no
     * saved choice is read.
     */
    public static final String LANGUAGE_LIST_PROP = "etrader.langs";
    private static final String LANG_FILENAME = "language.txt";

    public static final String DEFAULT_LANGS = "es,en";
    public static final String LANG_PROP_PREFIX = "lang_";
    public static final String TRACE_KEY = "langTraceOn";

    //TODO: Esta seccion debe ser cambiada para poder setear el basename de acuerdo al componente que se desea traducir
    public static final String I18N_LOCATION = "com.norvidor.client.configuration.";
    public static final String I18N_GENERIC_MESSAGES = "messages";
    public static final String I18N_INSTANCE_MESSAGES = "messages-instance";

    private static final Log log = LogFactory.getLog(Lang.class);
    private static Lang instance;

    private Locale locale;
    private ResourceBundle resources;
    private ResourceBundle genericResources;
    private boolean traceOn = false;    //default with tracing off..
    /**
     * Keys already reported as missing, so each is warned once; setLocale clears it, so a key
     * missing in the new language is reported again.
     */
    private final CopyOnWriteArraySet<String> keyFaults = new CopyOnWriteArraySet<String>();

    /**
     * Pairs a language code with its localized display name; toString returns the display name so
     * a list of entries shows readable names, and equality and hashing use both fields, treating
     * two nulls as equal.
     */
    public static class LangEntry {
        public final String iso639;
        public final String display;

        private LangEntry(String iso639, String display) {
            this.iso639 = iso639;
            this.display = display;
        }

        @Override
        public String toString() {
            return display;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result
                    + ((display == null) ? 0 : display.hashCode());
            result = prime * result + ((iso639 == null) ? 0 : iso639.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            LangEntry other = (LangEntry) obj;
            if (display == null) {
                if (other.display != null)
                    return false;
            } else if (!display.equals(other.display))
                return false;
            if (iso639 == null) {
                if (other.iso639 != null)
                    return false;
            } else if (!iso639.equals(other.iso639))
                return false;
            return true;
        }
    }

    public Lang() {
        String traceStr = System.getProperty(TRACE_KEY);
        // Boolean.parseBoolean gives true only for "true" in any letter case; an absent or other
        // value leaves tracing off.
        traceOn = (traceStr != null ? Boolean.parseBoolean(traceStr) : false);
    }

    public boolean isTraceOn() {
        return traceOn;
    }

    public void setTraceOn(boolean traceOn) {
        this.traceOn = traceOn;
    }

    /**
     * Lazily creates the shared Lang and loads the saved language on the first call only; later
     * calls return the same object without reloading, so setLocale on it changes the language for
     * every caller.
     */
    public static Lang instance() {
        if (null == instance) {
            instance = new Lang();
            instance.loadLanguage();
        }

        return instance;
    }

    public ResourceBundle getResources() {
        return resources;
    }

    private String[] getLangs() {
        String langProp = System.getProperty(LANGUAGE_LIST_PROP);

        if (langProp == null) {
            log.info("System property '" + LANGUAGE_LIST_PROP
                    + "' not found, defaulting to built-in list '" + DEFAULT_LANGS + "'");
            langProp = DEFAULT_LANGS;
        }

        // Only the whole value is trimmed, so spaces after commas stay in the codes: "es, en"
        // gives "es" and " en".
        return langProp.trim().split(",");
    }

    /**
     * Looks up the current language's name under "lang_" plus its code: for locale "es" the key is
     * "lang_es", and if no bundle has it the key text itself becomes the display name.
     */
    public LangEntry getLangEntry() {
        return new LangEntry(
                locale.getLanguage(),
                getLocalString(LANG_PROP_PREFIX + locale.getLanguage()));
    }

    /**
     * Display names come from the bundles of the current locale, so every configured language is
     * named in the active language; one entry per code, in property order.
     */
    public LangEntry[] getLangEntries() {

        final String[] langs = getLangs();
        final LangEntry[] entries = new LangEntry[langs.length];

        for (int i = 0; i < langs.length; i++) {
            final String display = getLocalString(LANG_PROP_PREFIX + langs[i]);
            entries[i] = new LangEntry(langs[i], display);
        }

        return entries;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(String lang) {
        setLocale(new Locale(lang));
    }

    /**
     * ResourceBundle.getBundle picks the closest locale match and falls back to the base bundle,
     * throwing MissingResourceException when no bundle of that base name exists. The locale also
     * becomes the Swing and JVM default, so later formatting and new components follow it.
     */
    public void setLocale(Locale l) {
        locale = l;
        genericResources = ResourceBundle.getBundle(I18N_LOCATION + I18N_GENERIC_MESSAGES, locale);
        resources = ResourceBundle.getBundle(I18N_LOCATION + I18N_INSTANCE_MESSAGES, locale);
        JComponent.setDefaultLocale(locale);
        Locale.setDefault(locale);
        keyFaults.clear();
    }

    public void dumpResources() {
        System.out.println("Resources : -----------");
        for (String key : resources.keySet()) {
            System.out.println(key + "=" + resources.getString(key));
        }
        System.out.println("-----------------------");
        System.out.println("Generic Resources : ---");
        for (String key : genericResources.keySet()) {
            System.out.println(key + "=" + genericResources.getString(key));
        }
        System.out.println("-----------------------");
    }

    public String getLocalString(I18N key) {
        return getLocalStringWithDefault(key.name(), key.name());
    }

    public String getLocalString(String key) {
        return getLocalStringWithDefault(key, key);
    }

    /**
     * Prefixes the key with the class's simple name: class Foo and key "title" look up
     * "Foo.title", which is also returned when no bundle has it.
     */
    public String getLocalString(Class<?> clazz, String key) {
        String str = clazz.getSimpleName() + "." + key;
        return getLocalStringWithDefault(str, str);
    }

    public String getLocalString(String prefix, String key) {
        String str = prefix + "." + key;
        return getLocalStringWithDefault(str, str);
    }

    /**
     * The instance bundle wins over the generic bundle; only when both lack the key is the default
     * returned and the fault logged.
     */
    public String getLocalStringWithDefault(String key, String defaultValue) {
        String value = null;

        try {
            value = resources.getString(key);
        } catch (MissingResourceException e) {
            try {
                value = genericResources.getString(key);
            } catch (MissingResourceException e1) {
                value = defaultValue;
                logKeyFault(key);
            }
        }

        return value;
    }

    private void logKeyFault(String key) {
        boolean oldFault = keyFaults.contains(key);

        if (!oldFault) {
            log.warn("no I18N for: '" + key + "'");

            keyFaults.add(key);
        }
    }

    /**
     * Returns the first line of language.txt, read with the platform charset and not trimmed. When
     * the file is absent, cannot be read, or is empty (readLine gives null), the first configured
     * code is used, e.g. "es" with the default list.
     */
    public String loadLanguageOption() {
        String userConfigDir = getUserConfigDir();
        String language = null;

        try {
            String filename = userConfigDir + File.separator + LANG_FILENAME;
            File file = new File(filename);

            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);

                try {
                    language = new BufferedReader(new InputStreamReader(fis)).readLine();
                } finally {
                    fis.close();
                }
            } else {
                log.warn("File '" + filename
                        + "' not found, defaulting to system property '"
                        + LANGUAGE_LIST_PROP + "'");
            }
        } catch (FileNotFoundException e) {
            log.error("", e);
        } catch (IOException e) {
            log.error("", e);
        }

        if (language == null) {
            //language was not retrieved, use first language option
            language = getLangs()[0];
        }

        return language;
    }

    public String loadLanguage() {
        String language = loadLanguageOption();

        setLocale(language);

        log.info("Language : " + locale.getLanguage());

        return language;
    }

    /**
     * The langConfigDir system property, when set, overrides the general config dir for both
     * reading and writing language.txt.
     */
    private String getUserConfigDir() {
        final String result;

        final String langConfig = System
                .getProperty("ar.com.primary.oasis.langConfigDir");

        if (langConfig == null) {
            result = OasisFileUtils.getGeneralConfigDir();
        } else {
            result = langConfig;
        }

        return result;
    }

    public String getLanguage() {
        return locale.getLanguage();
    }

    /**
     * Writes under the same directory that loadLanguageOption reads from: langConfigDir when set,
     * otherwise the general config dir.
     */
    public void saveLanguageOptionToFile(String language) {
        try {
            String userConfigDir = getUserConfigDir();

            boolean dirExists = new File(userConfigDir).exists();

            if (!dirExists) {
                File dir = new File(userConfigDir);
                // If the directory cannot be created, nothing is written and no message is logged.
                dirExists = dir.mkdirs();
            }

            if (dirExists) {
                saveFile(language, LANG_FILENAME);
            }
        } catch (IOException e) {
            log.error("Failed to create or open file: "
                    + LANG_FILENAME, e);
        }
    }

    /**
     * Recomputes the directory the same way the caller does. An existing file is overwritten; if
     * createNewFile reports false, the failure is logged only at debug level.
     */
    private void saveFile(String text, String filename) throws FileNotFoundException, IOException {
        String userConfigDir = getUserConfigDir();
        File f = new File(userConfigDir + File.separator + filename);

        if (f.exists()) {
            writeFile(text, f);
        } else {
            boolean success = f.createNewFile();

            if (success) {
                writeFile(text, f);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("Cannot create file: " + filename);
                }
            }
        }
    }

    private void writeFile(String text, File f) throws FileNotFoundException,
            IOException {
        // FileOutputStream truncates the file; the text is written in the platform charset with no
        // line break, so loadLanguageOption reads it back whole as the first line.
        FileOutputStream fop = new FileOutputStream(f);
        try {
            fop.write(text.getBytes());
            fop.flush();
        } finally {
            fop.close();
        }

        if (log.isDebugEnabled()) {
            log.debug("Last username data has been written to file: "
                    + f.getCanonicalPath());
        }
    }

    /**
     * Manual check: points the config and image directories at fixed local paths, sets registry
     * values, forces Spanish and logs a few lookups and the language entries.
     */
    public static void main(String[] args) {
        System.setProperty("ar.com.primary.oasis.langConfigDir", "/home/jdoe/ETrader-ROFX/config");
        System.setProperty("ar.com.primary.oasis.images", "/home/rsmith/eee/etrader/etrader-gui/src/main/resources");
        OasisRegistry.instance().set(String.class, "ExchangeId", "ROFX");
        OasisRegistry.instance().setBoolean("useGrouping", false);
        final Locale locale = new Locale("es");

        instance().setLocale(locale);

        log.info(get("INVALID_MAX_QUOTE_PRICE"));
        log.info(get("testValue"));
        log.info(get("genericTestValue"));
        log.info(get("instanceTestValue"));

        LangEntry[] langs = instance().getLangEntries();

        for (LangEntry langEntry : langs) {
            log.info("Lang entry : " + langEntry);
        }

        log.info("Default Lang Entry : " + instance().getLangEntry());
    }

    /**
     * Returns "name --> value" for logging; it reads the static field directly, so instance() must
     * have run first or this throws NullPointerException.
     */
    public static String get(String name) {
        return name + " --> " + instance.getLocalString(name);
    }
}
