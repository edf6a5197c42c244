/*
 * Rebuilds a products view from its saved XML element and pushes every setting into the
 * `ProductsView`. `createView` applies settings in a fixed order, then registers the view with the
 * shared `XMLViewConfigurator`: the product ordering from the "Ordering" child, the filter
 * criteria, the title and flags, the selected account, the column layout from "columnGroup", and
 * last the font and row height. The column helpers do two things for each column. They record
 * colours and alignment in the view's per-column maps, and they return values that are collected
 * into parallel arrays whose indexes follow the order of the active columns in the XML.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.common.product.CriteriaProductGroup;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.CriteriaXMLParser;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.preferences.ProductsPreferencesEditor;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.interfaces.ProductsView;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.PidConfig;
import com.norvidor.client.util.ColorUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.dom4j.Element;

public class ProductsViewConfiguratorWrapper extends ProductsViewConfigurator {

    public ProductsViewConfiguratorWrapper(XMLViewConfigurator configurator) {
        super(configurator);
    }

    @Override
    public ComponentInterface createView(Element element,
            ComponentInterface baseView) throws ApplicationException {
        // The base view must be a `ProductsView`; anything else fails here with a
        // `ClassCastException` before any setting is applied.
        ProductsView produInterface = (ProductsView) baseView;
        // When there is no "Ordering" child this is null, and `readProductOrdering` then yields an
        // empty list rather than failing.
        Element orderingElement = (Element) element.selectSingleNode("Ordering");
        produInterface.setSavedProductPositions(readProductOrdering(orderingElement));
        setCriteria(element, produInterface);
        String selectedAccount = element.attributeValue("accountForPosition");

        produInterface.setTitleDesc(element.attributeValue("name"));
        // A missing "sections" or "depth" attribute reads as false, because both
        // `Boolean.valueOf(null)` and `parseBoolean(null)` return false.
        produInterface.setSectionSeparators(Boolean.valueOf(element.attributeValue("sections")));
        produInterface.setDepthActive(Boolean.parseBoolean(element.attributeValue("depth")));

        // "aggregated" is only read when depth is on, so with depth off the model keeps whatever
        // aggregated value it already had.
        if (produInterface.isDepthActive()) {
            produInterface.setAggregatedDepth(Boolean.parseBoolean(element.attributeValue("aggregated")));
        }

        // Null, empty and "-" all mean no account, so for example accountForPosition="-" ends up
        // as `setSelectedAccount(null)`.
        if ((selectedAccount != null) && (!selectedAccount.equals("")) && (!selectedAccount.equals("-"))) {
            produInterface.getModel().setSelectedAccount(selectedAccount);
        } else {
            produInterface.getModel().setSelectedAccount(null);
        }

        // Runs only after the name, criteria and account have been applied to the view.
        produInterface.compoundTitle();
        produInterface.setId(getNextProdViewID());

        // `setColumns` iterates this element's children without a null check, so a products view
        // element must carry a columnGroup child.
        Element columnGroupElement = (Element) element.selectSingleNode("columnGroup");
        setColumns(element, produInterface, columnGroupElement);

        setFontAndRowHeight(element, produInterface);

        // Registration happens only after the view is fully configured, so a failure in any step
        // above leaves the view unregistered.
        configurator.addCreatedView(baseView);
        return baseView;
    }

    /**
     * Walks the column elements twice. The first pass takes every named column, active or not, as
     * the visible column list and ordering reference. The second pass keeps only active columns
     * and builds the per-column preference arrays, all of which stay index-aligned with the
     * `tableProps` array.
     */
    private void setColumns(Element element, ProductsView produInterface, Element columnGroupElement)
            throws ApplicationException {

        // `TableProductProp.valueOf` throws `IllegalArgumentException` for a column name that is
        // not an enum constant, which aborts the whole view setup.
        List<TableProductProp> visibleColumnNames = getVisibleColumnames(columnGroupElement);

        // this orders the product table columns based on the session configurations (default values held in an enum)
        produInterface.orderReferenceColumns(visibleColumnNames);
        produInterface.setTableVisibleColumns(visibleColumnNames);

        // now we get the main attributes from each persisted column
        List<TableProductProp> tablePropList = new ArrayList<>();

        List<Integer> preferredColumnWidthList = new ArrayList<>();
        List<Integer> maxColumnWidthList = new ArrayList<>();
        List<Color> preferredColumnBgColorList = new ArrayList<>();
        List<Color> preferredColumnFgColorList = new ArrayList<>();
        List<String> preferredColumnAlignList = new ArrayList<>();
        TableProductProp sortColProp = null;
        boolean ascending = false;

        Iterator<Element> it2 = columnGroupElement.elementIterator("column");
        while (it2.hasNext()) {
            Element columnElement = it2.next();
            String colName = columnElement.attributeValue("name");
            String sortCol = columnElement.attributeValue("defaultSortCol");
            TableProductProp tableProp = TableProductProp.valueOf(colName);
            // Inactive columns are dropped before anything is added, which keeps all six lists
            // aligned. For example, with A active, B inactive and C active, `tableProps` is [A, C]
            // and widths[1] belongs to C.
            if (!tableProp.isActive()) {
                continue;
            }
            tablePropList.add(tableProp);

            // Any column carrying `defaultSortCol` becomes the sort column, and its value gives
            // the direction: "true" means ascending, and any other text means descending. If
            // several columns carry it, the last one in document order wins.
            if (sortCol != null) {
                sortColProp = tableProp;
                ascending = Boolean.parseBoolean(sortCol);
            }
            // Exactly one entry is added to each list per active column, so a column with no
            // colour or alignment contributes a null entry rather than shifting the later ones.
            preferredColumnWidthList.add(getPreferredWidthFrom(columnElement));
            maxColumnWidthList.add(getMaxWidthFrom(columnElement));
            preferredColumnBgColorList.add(setBgColorFrom(columnElement, produInterface));
            preferredColumnFgColorList.add(setFgColorFrom(columnElement, produInterface));
            preferredColumnAlignList.add(setAlignFrom(columnElement, produInterface));

        }

        TableProductProp[] tableProps = tablePropList.toArray(new TableProductProp[0]);
        Integer[] preferredColumnsWidth = preferredColumnWidthList.toArray(new Integer[0]);
        Integer[] maxColumnsWidth = maxColumnWidthList.toArray(new Integer[0]);
        Color[] preferredColumnsBgColor = preferredColumnBgColorList.toArray(new Color[0]);
        Color[] preferredColumnsFgColor = preferredColumnFgColorList.toArray(new Color[0]);
        String[] preferredColumnsAlign = preferredColumnAlignList.toArray(new String[0]);

        produInterface.setCustomColumnPreferences(tableProps,
                sortColProp,
                ascending,
                preferredColumnsWidth,
                maxColumnsWidth,
                preferredColumnsBgColor,
                preferredColumnsFgColor,
                preferredColumnsAlign
        );
    }

    /**
     * An explicit `preferredWidth` attribute wins. Otherwise the stored preference from the
     * `ProductsPreferencesEditor` singleton is used, and if that lookup throws
     * `ConfigurationException` the width stays 0. A non-numeric attribute throws
     * `NumberFormatException`.
     */
    private Integer getPreferredWidthFrom(Element columnElement) {
        Integer prefWith = 0;
        String colname = columnElement.attributeValue("name");
        String prefWithStr = columnElement.attributeValue("preferredWidth");
        if (prefWithStr == null) {
            try {
                TableProductProp tableProp = TableProductProp.valueOf(colname);
                prefWith = SingletonRegistry.getSingleton(ProductsPreferencesEditor.class).getStoredPreferredWidthForColumn(tableProp);
            } catch (ConfigurationException e) {
            }
        } else {
            prefWith = Integer.valueOf(prefWithStr);
        }

        return prefWith;
    }

    /**
     * Follows the same precedence as the preferred width: the `maxWidth` attribute, then the
     * stored preference, then 0 when the lookup throws `ConfigurationException`.
     */
    private Integer getMaxWidthFrom(Element columnElement) {
        Integer maxWith = 0;
        String colname = columnElement.attributeValue("name");
        String maxWithStr = columnElement.attributeValue("maxWidth");
        if (maxWithStr == null) {
            try {
                TableProductProp tableProp = TableProductProp.valueOf(colname);
                maxWith = SingletonRegistry.getSingleton(ProductsPreferencesEditor.class).getStoredMaxWithForColumn(tableProp);
            } catch (ConfigurationException e) {
            }
        } else {
            maxWith = Integer.valueOf(maxWithStr);
        }

        return maxWith;
    }

    /**
     * The alignment map is only written when the attribute is present, so it holds explicit
     * alignments only. The raw value, or null, is returned for the parallel array.
     */
    private String setAlignFrom(Element columnElement, ProductsView produInterface) {
        String colname = columnElement.attributeValue("name");
        TableProductProp tableProp = TableProductProp.valueOf(colname);
        String align = columnElement.attributeValue("align");
        if (align != null) {
            produInterface.getAlignByColumnMap().put(tableProp, align);

        }

        return align;
    }

    /**
     * Fills the map only for columns with a colorBg attribute; the string-to-colour conversion is
     * left to `ColorUtils`.
     */
    private Color setBgColorFrom(Element columnElement, ProductsView produInterface) {
        Color bgColor = null;
        String colname = columnElement.attributeValue("name");
        String backgColorStr = columnElement.attributeValue("colorBg");
        if (backgColorStr != null) {
            bgColor = ColorUtils.convertStringToColor(backgColorStr);
            TableProductProp tableProp = TableProductProp.valueOf(colname);

            produInterface.getBgColorsByColumnMap().put(tableProp, bgColor);
        }

        return bgColor;
    }

    /**
     * Mirrors the background handling for the colorFg attribute and the foreground colour map.
     */
    private Color setFgColorFrom(Element columnElement, ProductsView produInterface) {
        Color fgColor = null;
        String colname = columnElement.attributeValue("name");
        String ForegColorStr = columnElement.attributeValue("colorFg");
        if (ForegColorStr != null) {
            fgColor = ColorUtils.convertStringToColor(ForegColorStr);
            TableProductProp tableProp = TableProductProp.valueOf(colname);

            produInterface.getFgColorsByColumnMap().put(tableProp, fgColor);
        }

        return fgColor;
    }

    /**
     * Includes every column element in document order, without the active check applied in
     * `setColumns`.
     */
    private List<TableProductProp> getVisibleColumnames(Element topElement) {
        List<TableProductProp> visibleColumnNames = new ArrayList<TableProductProp>();
        Iterator<Element> it = topElement.elementIterator("column");
        while (it.hasNext()) {
            Element columnElement = it.next();
            String columname = columnElement.attributeValue("name");
            TableProductProp tableProp = TableProductProp.valueOf(columname);

            visibleColumnNames.add(tableProp);
        }
        return visibleColumnNames;
    }

    /**
     * Entries without a name attribute are skipped, and a missing or non-"true" expanded attribute
     * means collapsed. The `LinkedList` keeps document order, which is the saved product order.
     */
    private List<PidConfig> readProductOrdering(final Element element) {
        final List<PidConfig> pids = new LinkedList<PidConfig>();

        if (element != null) {
            // read all instrument entries in document order
            Iterator<Element> it = element.elementIterator("instrument");
            Element instrumentElement;

            while (it.hasNext()) {
                instrumentElement = it.next();
                String pid = instrumentElement.attributeValue("name");

                if (pid != null) {
                    String expandedStr = instrumentElement.attributeValue("expanded");
                    boolean expanded = Boolean.parseBoolean(expandedStr);
                    pids.add(new PidConfig(pid, expanded));
                }
            }
        }

        return pids;
    }

    private void setCriteria(Element element, ProductsView produInterface) {
        // The criteria are parsed from the whole view element, not from a dedicated child.
        CriteriaXMLParser.CriteriaData criterium = new CriteriaXMLParser().parse(element);
        CriteriaProductGroup criteria = new CriteriaProductGroup(criterium);
        produInterface.setCriteria(criteria);
    }

    /**
     * Each offset is applied only when its attribute is present, but `updateFontAndRowHeight` runs
     * every time, so the view recomputes from whatever offsets it already holds. The bold flag is
     * set after that update. `createView` ignores the return value.
     */
    private ComponentInterface setFontAndRowHeight(Element element, ProductsView view) throws ApplicationException {
        String fontSizeOffset = element.attributeValue("fontSizeOffset");
        String tableRowHeight = element.attributeValue("tableRowHeight");

        if (fontSizeOffset != null) {
            int fSizeOffset = Integer.parseInt(fontSizeOffset);
            view.setFontSizeOffset(fSizeOffset);
        }

        if (tableRowHeight != null) {
            int rowH = Integer.parseInt(tableRowHeight);
            view.setTableRowHeightOffset(rowH);
        }

        view.updateFontAndRowHeight();

        boolean boldCase = Boolean.parseBoolean(element.attributeValue("boldCase"));
        view.setBoldFont(boldCase);

        return view;
    }
}
