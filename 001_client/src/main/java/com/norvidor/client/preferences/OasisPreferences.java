/*
 * Keeps name/value preferences for each app and user, grouped into named sections, and stores them
 * as an XML file under the user's home directory. instance caches one object per app, user and
 * file name, and loads that file the first time the object is created. Callers then read and
 * change values in memory and call save to write the whole set back. Sections and entries are
 * sorted by name. In the XML, a Preferences root holds Section elements with a name attribute, and
 * each holds entry elements with name and value attributes.
 */
package com.norvidor.client.preferences;

import com.norvidor.client.util.DomUtils;
import com.norvidor.client.util.OasisFileUtils;
import com.norvidor.client.util.XMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class OasisPreferences {

	private static final Log log = LogFactory.getLog(OasisPreferences.class);

	public static final String USER_PREFS_FILE_ROOT = "preferences";
	public static final String XML_ROOT_ELEMENT = "Preferences";
	public static final String XML_SECTION_ELEMENT = "Section";
	public static final String XML_SECTION_NAME_ATTR = "name";
	public static final String XML_ENTRY_ELEMENT = "entry";
	public static final String XML_ENTRY_NAME_ATTR = "name";
	public static final String XML_ENTRY_VALUE_ATTR = "value";

	/**
	 * One section's entries, kept sorted by name; getProperties exposes them as a read-only view.
	 */
	private static class Section {
		private Map<String, String> properties = new TreeMap<String, String>();

		private void put(String name, String value) {
			properties.put(name, value);
		}

		private String get(String name) {
			return properties.get(name);
		}
		
		private String remove(String name) {
			return properties.remove(name);
		}

		public Map<String, String> getProperties() {
			return Collections.unmodifiableMap(properties);
		}
	}

	/**
	 * Cache from id() to instance; after clearInstances the next instance call creates a new
	 * object and rereads the file.
	 */
	private static Map<String, OasisPreferences> instances = new HashMap<String, OasisPreferences>();

	private final String appName;
	private final String username;
	private final String filename;
	/**
	 * A TreeMap, so sections, and therefore the generated XML, come out in name order.
	 */
	private final Map<String, Section> sections = new TreeMap<String, Section>();

	private OasisPreferences(String appName, String username, String filename) {
		this.appName = appName;
		this.username = username;
		this.filename = filename;
		log.info("Ctor(" + appName + ":" + username + ":" + filename + ")");
	}

	@Override
	public String toString() {
		return "OasisPreferences[" + appName + ":" + username + ":" + filename + "]";
	}

	public static OasisPreferences instance() {
		// Uses the current app and user from OasisFileUtils, with the default file name.
		return instance(OasisFileUtils.getOasisApp(), OasisFileUtils.getUserString(), null);
	}

	public static OasisPreferences instance(String appName, String username) {
		return instance(appName, username, null);
	}

	/**
	 * Example: ("MyAppIII", "jdoe", null) gives filename "preferences" and id
	 * "MyAppIII:jdoe:preferences"; the first call loads the file, and later calls return the same
	 * object with any unsaved changes.
	 */
	public static OasisPreferences instance(String appName, String username, String filename) {
		if (filename == null) {
			filename = USER_PREFS_FILE_ROOT;
		}
		String id = id(appName, username, filename);
		OasisPreferences prefs = instances.get(id);
		if (prefs == null) {
			prefs = new OasisPreferences(appName, username, filename);
			prefs.load();
			instances.put(id, prefs);
		}
		return prefs;
	}

	public static void clearInstances() {
		instances.clear();
	}

	private static String id(String app, String user, String filename) {
		return app + ":" + user + (filename != null ? ":" + filename : "");
	}

	public void put(String sectionName, String name, String value) {

		// Empty sections are NOT persisted!!!
		Section section = getOrCreateSection(sectionName);

		section.put(name, value);
	}

	/**
	 * Returns the removed value, or null when the section or the name is absent; a section left
	 * empty stays in the map.
	 */
	public String remove(String sectionName, String name) {

		Section section = sections.get(sectionName);
		
		if (section != null) {
			return section.remove(name);
		}
		
		return null;
	}
	
	public void removeSection(String sectionName) {
		sections.remove(sectionName);
	}

	public void clear() {
		sections.clear();
	}

	public String get(String sectionName, String name, String defaultValue) {
		String value = get(sectionName, name);
		// A stored value wins even when empty; the default is used only when the entry is absent.
		return value != null ? value : defaultValue;
	}

	public String get(String sectionName, String name) {
		Section section = sections.get(sectionName);
		return section != null ? section.get(name) : null;
	}

	public boolean getBoolean(String sectionName, String name, boolean defaultValue) {
		String str = get(sectionName, name);
		boolean ret = defaultValue;
		if (str != null) {
			// Any text other than "true" (ignoring case) parses to false, so an odd stored value
			// overrides a true default.
			ret = Boolean.parseBoolean(str);
		}
		return ret;
	}

	public int getInt(String sectionName, String name, int defaultValue) {
		String str = get(sectionName, name);
		int ret = defaultValue;
		if (str != null) {
			try {
				// An unparseable value such as "abc" keeps defaultValue, unlike getBoolean.
				ret = Integer.parseInt(str);
			} catch (NumberFormatException nfe) {
				// keep the default value
			}
		}
		return ret;
	}

	public Map<String, Section> getSections() {
		return Collections.unmodifiableMap(sections);
	}

	private Section getOrCreateSection(String name) {
		Section section = sections.get(name);
		if (section == null) {
			section = new Section();
			sections.put(name, section);
		}
		return section;
	}

	public void save() {
		// Writes every section currently in memory, replacing the file's content.
		saveXML(generateXML());
	}

	private void load() {
		parseXML(loadXML());
	}

	private Document generateXML() {

		Element userPrefsElement = DocumentHelper.createElement(OasisPreferences.XML_ROOT_ELEMENT);

		generateXML(userPrefsElement);

		return DocumentHelper.createDocument(userPrefsElement);

	}

	/**
	 * Public, so a caller can put these sections under a root element of its own; each entry
	 * becomes an entry element inside its Section element.
	 */
	public void generateXML(Element userPrefsElement) {

		for (String sectionName : sections.keySet()) {

			Element sectionElement = DocumentHelper.createElement(OasisPreferences.XML_SECTION_ELEMENT);
			sectionElement.addAttribute(OasisPreferences.XML_SECTION_NAME_ATTR, sectionName);

			Section section = sections.get(sectionName);
			Map<String, String> props = section.getProperties();
			for (String name : props.keySet()) {
				String value = props.get(name);

				Element entryElement = DocumentHelper.createElement(OasisPreferences.XML_ENTRY_ELEMENT);
				entryElement.addAttribute(OasisPreferences.XML_ENTRY_NAME_ATTR, name);
				entryElement.addAttribute(OasisPreferences.XML_ENTRY_VALUE_ATTR, value);

				sectionElement.add(entryElement);
			}

			userPrefsElement.add(sectionElement);
		}
	}

	private void parseXML(Document doc) {

		try {
			// A null document from a failed load throws here, and the catch only logs it, so
			// sections are not cleared.
			log.info("Parsing document : " + doc.asXML());

			// Cleared so that a load replaces the in-memory state instead of merging into it.
			sections.clear();

			// Only entry elements directly under a Section under the root are read; anything else
			// in the file is ignored.
			String selector = "//" + OasisPreferences.XML_ROOT_ELEMENT + "/" + OasisPreferences.XML_SECTION_ELEMENT
					+ "/" + OasisPreferences.XML_ENTRY_ELEMENT;
			List<Element> entryElements = DomUtils.selectElements(doc, selector);

			for (Element entryElement : entryElements) {

				String entryName = entryElement.attributeValue(OasisPreferences.XML_ENTRY_NAME_ATTR);
				// The section name comes from the entry's parent Section element.
				String sectionName = entryElement.getParent().attributeValue(OasisPreferences.XML_SECTION_NAME_ATTR);
				String entryValue = entryElement.attributeValue(OasisPreferences.XML_ENTRY_VALUE_ATTR);

				put(sectionName, entryName, entryValue);
			}
		} catch (Exception e) {
			log.error("", e);
		}

		log.info("..parsing finished.");
	}

	private void saveXML(Document document) {

		try {
			String userConfigDir = getUserConfigDir();
			boolean userDirCreated = OasisFileUtils.getOrCreateDirectory(userConfigDir);
			// Nothing is written when the config directory can't be created.
			if (!userDirCreated) {
				log.error("Could not create user directory '" + userConfigDir + "'");
				return;
			}

			// The same path loadXML reads, e.g. user.home/MyAppIII/jdoe/config/preferences.xml.
			String filePath = userConfigDir + File.separator + filename + ".xml";
			XMLUtils.doWrite(new File(filePath), document);

		} catch (IOException e) {
			log.error("", e);
		}
	}

	private String getUserConfigDir() {
		// With an empty username the path becomes user.home/app/config, with no extra separator.
		return System.getProperty("user.home") + File.separator + appName + File.separator + username
				+ (username.isEmpty() ? "" : File.separator) + "config";
	}

	private Document loadXML() {
		return loadXML(getUserConfigDir());
	}

	private Document loadXML(String userConfigDir) {

		Document doc = null;

		try {
			String filePath = userConfigDir + File.separator + filename + ".xml";
			log.info(this.toString() + " loading from " + filePath);
			File file = new File(filePath);
			// A missing file gives an empty document, so a first run starts with no sections.
			if (file.exists()) {
				FileInputStream in = new FileInputStream(filePath);
				try {
					doc = XMLUtils.getDocument(in);
				} finally {
					// Closes the stream even when parsing throws.
					in.close();
				}
			} else {
				doc = DocumentHelper.createDocument();
			}

		} catch (IOException e) {
			// An I/O or parse error is logged, and null is returned to parseXML.
			log.error("", e);
		} catch (DocumentException e) {
			log.error("", e);
		}

		return doc;
	}

	public static void main(String[] args) {
		testSave();
	}
	
	/**
	 * Writes four sample entries in two sections to the MyAppIII/jdoe preferences file.
	 */
	public static void testSave() { 
		OasisPreferences prefs = OasisPreferences.instance("MyAppIII", "jdoe", null);

		prefs.put("PersonalDetails", "firstName", "John");
		prefs.put("PersonalDetails", "lastName", "Doe");
		prefs.put("WorkHistory", "currentCompany", "ExampleCorp");
		prefs.put("WorkHistory", "previousCompany", "SampleCorp");
		
		prefs.save();
	}
}
