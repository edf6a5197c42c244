/*
 * Reads XML into dom4j documents with external entity resolution switched off, and writes W3C DOM
 * or dom4j documents to files or streams with indentation. It can also swap a replacement element
 * into a dom4j document in place of the first element with the same name. Reading and writing are
 * independent static calls with no shared state.
 */
package com.norvidor.client.util;

import com.norvidor.client.configuration.configurators.exception.NoSuchConfiguratorException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XMLUtils {

    /**
     * Serializes the DOM through an identity Transformer straight into the named file. Both
     * checked transformer exceptions are rethrown as IllegalStateException, so callers do not have
     * to declare them.
     */
    public static void writeXmlFile(Document doc, String filename) {
        try {
            // Prepare the DOM document for writing
            Source source = new DOMSource(doc);

            // Prepare the output file
            File file = new File(filename);
            Result result = new StreamResult(file);

            // Write the DOM document to the file
            Transformer xformer = TransformerFactory.newInstance().newTransformer();

            // These are the standard output property keys for indentation and the output method.
            xformer.setOutputProperty("indent", "yes");
            xformer.setOutputProperty("method", "xml");

            xformer.transform(source, result);
        } catch (TransformerConfigurationException e) {
            throw new IllegalStateException(e);
        } catch (TransformerException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Both features are set before reading, so external general and parameter entities in the
     * input are not resolved. If the parser rejects a feature, the SAXException is rewrapped so
     * callers only deal with DocumentException. The stream is not closed here.
     */
    public static org.dom4j.Document getDocument(InputStream stream) throws DocumentException {
        SAXReader saxReader = new SAXReader();
        // Do not resolve external entities
        try {
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            throw new DocumentException(e.getMessage(), e);
        }
        return saxReader.read(stream);
    }

    public static void doWrite(File file, org.dom4j.Document doc) throws IOException {
        // The finally block closes the underlying writer even when writing throws. After a
        // successful write it is closed a second time, which has no effect under the Closeable
        // contract.
        Writer os = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            XMLWriter output = new XMLWriter(os, OutputFormat.createPrettyPrint());
            output.write(doc);
            output.close();
        } finally {
            os.close();
        }
    }

    public static void doWrite(OutputStream os, org.dom4j.Document doc) throws IOException {
        // Pretty-prints the document onto the caller's stream rather than into a file.
        XMLWriter output = new XMLWriter(os, OutputFormat.createPrettyPrint());
        output.write(doc);
        output.close();
    }

    /**
     * Looks up the first element anywhere in the document whose name matches, using the XPath
     * "//name", and replaces it. The replacement is appended at the end of the old element's
     * parent, so <a><b/><c/></a> with a new b becomes <a><c/><b/></a>. A null element returns the
     * document unchanged. If no element matches, the lookup gives null and getParent fails.
     */
    public static org.dom4j.Document updateDocument(org.dom4j.Document document, Element element) {
        if (element == null) {
            return document;
        }
        Element elementToReplace = (Element) document.selectSingleNode("//" + element.getName());
        Element parent = elementToReplace.getParent();
        if (parent != null) {
            parent.remove(elementToReplace);
            // Clears the element's parent link first, so that adding it to its new parent is not
            // refused on the grounds that it is already attached.
            element.setParent(null);
            parent.add(element);
        } else {
            // The matched element is the root. It is removed before the new root is added because
            // a document holds one root element.
            document.remove(elementToReplace);
            document.add(element);
        }
        return document;
    }

    /**
     * Parses the input stream, then re-serializes it into the file using the given format. The
     * file writer uses the format's own encoding, so the declared encoding and the written bytes
     * agree. The inner finally closes the writer and the outer finally closes the input stream,
     * even if parsing fails.
     */
    public static void write(File file, OutputFormat outFormat, InputStream is) throws IOException, DocumentException, NoSuchConfiguratorException {

        try {
            org.dom4j.Document doc = getDocument(is);
            Writer os = new OutputStreamWriter(new FileOutputStream(file), outFormat.getEncoding());
            try {
                XMLWriter output = new XMLWriter(os, outFormat);
                output.write(doc);
                output.close();
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }

}
