/*
 * Reads a selection-criteria block from a dom4j element into a CriteriaData value holding six
 * lists. parse calls one reader per list. Each reader looks up the "Criteria" child of the given
 * element on its own, then one named list node: "instruments", "plusPIDs", "minusPIDs",
 * "prodTypes", "underlyings" or "segments". It iterates every child element of that node. A
 * missing Criteria or list node gives an empty list, so no field of the result is null.
 */
package com.norvidor.client.configuration;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Underlying;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class CriteriaXMLParser {
    private static final Log log = LogFactory.getLog(CriteriaXMLParser.class);
    /**
     * The references are final, but the lists passed in are stored as given and stay mutable
     * through the public fields.
     */
    public static class CriteriaData {
        public final List<String> instrumenttIds;
        public final List<String> plusPids;
        public final List<String> minusPids;
        public final List<ContractType> contractTypes;
        public final List<Underlying> underlyings;
        public final List<Segment> segments;

        /**
         * The constructor parameter named segment fills the segments field; argument order must
         * match the call in parse.
         */
        public CriteriaData(List<String> instrumenttIds, List<String> plusPids, List<String> minusPids,
                List<ContractType> contractTypes, List<Underlying> underlyings, List<Segment> segment) {
            this.instrumenttIds = instrumenttIds;
            this.plusPids = plusPids;
            this.minusPids = minusPids;
            this.contractTypes = contractTypes;
            this.underlyings = underlyings;
            this.segments = segment;
        }
    }

    /**
     * Reads the Criteria node six separate times, once per list. The arguments follow the
     * constructor's order: instruments, plusPIDs, minusPIDs, prodTypes, underlyings, segments.
     */
    public CriteriaXMLParser.CriteriaData parse(Element element) {
        return new CriteriaXMLParser.CriteriaData(this.parseInstruments(element),
                this.parseInstrumentsData(element, "plusPIDs"), this.parseInstrumentsData(element, "minusPIDs"),
                this.parseContractTypes(element), this.parseUnderlyings(element), this.parseSegments(element));
    }

    private List<Segment> parseSegments(Element element) {
        List<Segment> segments = new ArrayList<>();
        Element selectedElement = (Element) element.selectSingleNode("Criteria");
        if (null == selectedElement) {
            return segments;
        } else {
            Element segmentsElement = (Element) selectedElement.selectSingleNode("segments");
            if (null == segmentsElement) {
                return segments;
            }
            // Every child element is taken regardless of its tag name. Its id and exchangeCode
            // attributes become a Segment, and a missing attribute reaches Segment.newSegment as
            // null.
            Iterator it = segmentsElement.elementIterator();

            while (it.hasNext()) {
                Element childElement = (Element) it.next();
                String segmentID = childElement.attributeValue("id");
                String exchangeCode = childElement.attributeValue("exchangeCode");
                segments.add(Segment.newSegment(segmentID, exchangeCode));
            }

            return segments;
        }
    }

    private List<Underlying> parseUnderlyings(Element element) {
        List<Underlying> underlyings = new ArrayList<>();
        Element selectedElement = (Element) element.selectSingleNode("Criteria");
        if (null == selectedElement) {
            return underlyings;
        } else {
            Element underlyingsElement = (Element) selectedElement.selectSingleNode("underlyings");
            if (null == underlyingsElement) {
                return underlyings;
            }
            Iterator it = underlyingsElement.elementIterator();

            while (it.hasNext()) {
                Element childElement = (Element) it.next();
                String segment = childElement.attributeValue("segment");
                String symbol = childElement.attributeValue("symbol");
                // The symbol attribute is passed first and segment second, the opposite of the
                // order in which they are read.
                underlyings.add(new Underlying(symbol, segment));
            }

            return underlyings;
        }
    }

    private List<ContractType> parseContractTypes(Element element) {
        List<ContractType> contractTypes = new ArrayList<>();
        Element selectedElement = (Element) element.selectSingleNode("Criteria");
        if (null == selectedElement) {
            return contractTypes;
        } else {
            Element pTypesElement = (Element) selectedElement.selectSingleNode("prodTypes");
            if (null == pTypesElement) {
                return contractTypes;
            }
            // Each child's name attribute must equal a ContractType constant name exactly. For
            // example, name="ABC" that matches no constant, or a missing attribute (null), is
            // logged as a warning and skipped, so the list can be shorter than the number of
            // children.
            Iterator it = pTypesElement.elementIterator();

            while (it.hasNext()) {
                Element childElement = (Element) it.next();
                String name = childElement.attributeValue("name");

                try {
                    ContractType contractType = ContractType.valueOf(name);
                    contractTypes.add(contractType);
                } catch (IllegalArgumentException | NullPointerException e) {
                    log.warn("ignoring unrecognized contract type : " + name);
                }
            }

            return contractTypes;
        }
    }

    private List<String> parseInstruments(Element element) {
        return this.parseInstrumentsData(element, "instruments");
    }

    /**
     * Shared by instruments, plusPIDs and minusPIDs. Collects the prodID attribute of each child
     * element in document order; a child without prodID adds a null entry, and duplicates are
     * kept.
     */
    private List<String> parseInstrumentsData(Element element, String nodeName) {
        List<String> instruments = new ArrayList<>();
        Element selectedElement = (Element) element.selectSingleNode("Criteria");
        if (null == selectedElement) {
            return instruments;
        } else {
            Element instrumentsElement = (Element) selectedElement.selectSingleNode(nodeName);
            if (null == instrumentsElement) {
                return instruments;
            } else {
                Iterator it = instrumentsElement.elementIterator();

                while (it.hasNext()) {
                    Element childElement = (Element) it.next();
                    String pid = childElement.attributeValue("prodID");
                    instruments.add(pid);
                }

                return instruments;
            }
        }
    }
}
