package com.norvidor.client.communications.fix;

import java.io.File;
import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Utility for dealing with files.<br>
 * This class supports dom4j reading of an input stream of XML.
 */
public class FileHandlingUtils {

	private static FileHandlingUtils singleton = null;

	public static FileHandlingUtils getInstance() {
		if (singleton == null) {
			singleton = new FileHandlingUtils();
		}
		return singleton;
	}

	/**
	 * Reads specified inputStream of XML and creates XML Document for further
	 * processing
	 */
	public Document getDocument(InputStream inputStream) throws DocumentException {
		// A fresh reader per call, so the disabled features apply to every document and never
		// carry over between calls.
		SAXReader saxReader = new SAXReader();
		// Keep the parser from resolving external entities and DTDs
		disableFeature(saxReader, "http://xml.org/sax/features/external-general-entities");
		disableFeature(saxReader, "http://xml.org/sax/features/external-parameter-entities");
		disableFeature(saxReader, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		// Malformed XML surfaces as DocumentException to the caller.
		return saxReader.read(inputStream);
	}

	/** Turns off a parser feature, skipping features the parser does not support. */
	private static void disableFeature(SAXReader saxReader, String feature) {
		// A parser that rejects a feature keeps its default for it, and reading still goes on.
		try {
			saxReader.setFeature(feature, false);
		} catch (SAXException e) {
			// feature not supported by the underlying parser
		}
	}

	/**
	 * Util to return system user directory
	 * 
	 * @return the user's home directory followed by the file separator
	 */
	public static String getUserDirectory() {
		// The trailing separator lets callers append a file name directly.
		return System.getProperty("user.home") + File.separator;
	}

}
