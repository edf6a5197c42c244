/*
 * Abstract base for configurators that write a products view into XML. getViewData adds attributes
 * to the element built by the superclass for the title, section separators, aggregated depth,
 * depth, selected account and bold font. It then appends Criteria, columnGroup and Ordering blocks
 * before attaching the element to baseElement. Criteria records extra and excluded instrument ids,
 * segments, underlyings and product types. columnGroup records each table column in on-screen
 * order with widths, optional alignment and colours, and marks the sort column. Ordering lists the
 * displayed instruments with their expanded flag. A static helper issues random view ids that it
 * has not issued before.
 */
package com.norvidor.client.gui.configurators;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Underlying;
import com.norvidor.client.arch.common.product.CriteriaProductGroup;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.interfaces.ProductsView;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.PidConfig;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductsViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.CTHeader;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.CTTableModel;
import com.norvidor.client.util.ColorUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public abstract class ProductsViewConfigurator extends DefaultViewConfigurator
        implements ViewConfigurableInterface
{
    /**
     * Static and shared by every instance; it records each id returned by getNextProdViewID, and
     * no code in this class removes entries.
     */
    private static List<String> prodViewIds = new ArrayList<String>();
    private static final Log log = LogFactory.getLog(ProductsViewConfigurator.class);
    /**
     * Element and attribute names used for the Ordering block, also visible to subclasses.
     */
    protected static final String ORDERING_ELEMENT = "Ordering";
    protected static final String INSTRUMENT_ELEMENT = "instrument";
    protected static final String PID_ATTRIBUTE = "name";
    protected static final String EXPANDED_ATTRIBUTE = "expanded";

    public ProductsViewConfigurator(XMLViewConfigurator configurator)
    {
        super(configurator);
    }

    /**
     * Draws a random int in the range 0 to 999999998 as decimal text and redraws while that text
     * is already in prodViewIds. For example, if "42" was issued earlier and is drawn again,
     * another number is drawn. The result is recorded before being returned, and contains scans
     * the whole list on every draw.
     */
    public static String getNextProdViewID()
    {
        String id = new Integer(new Random().nextInt(999999999)).toString();
        while (prodViewIds.contains(id))
        {
            id = Integer.valueOf(new Random().nextInt(999999999)).toString();
        }

        prodViewIds.add(id);

        return id;
    }

    @Override
    public Element getViewData(final ComponentInterface component, final Element baseElement)
    {
        ProductsViewImpl productView  = (ProductsViewImpl) component;
        Element viewElement = super.getViewData(component, baseElement);
        // Numeric and boolean values are turned into text by concatenation, for example a true
        // depth flag becomes "true".
        viewElement.addAttribute("name", productView.getTitleDesc());
        viewElement.addAttribute("sections", productView.getSectionSeparators() + "");
        viewElement.addAttribute("aggregated", productView.isAggregatedDepth() + "");
        viewElement.addAttribute("depth", productView.isDepthActive() + "");
        viewElement.addAttribute("accountForPosition", productView.getModel().getSelectedAccount());
        viewElement.addAttribute("boldCase", productView.isBoldFont() +"");

        // Child blocks are appended in the order Criteria, columnGroup, Ordering.
        addCriteriaTag(viewElement, productView);
        addColumnsTag(productView, viewElement);
        addProductOrdering(viewElement, productView);

        baseElement.add(viewElement);
        return baseElement;
    }

    /**
     * Writes one instrument per displayed PidConfig in the order the view returns them; the
     * Ordering element is written even when no products are displayed.
     */
    private void addProductOrdering(Element viewElement, ProductsViewImpl pvi)
    {
        Element orderingElement = viewElement.addElement(ORDERING_ELEMENT);

        for (PidConfig pidConfig : pvi.getDisplayedProducts())
        {
            orderingElement.add(createInstrumentElement(pidConfig));
        }
    }

    /**
     * Builds a detached element that the caller attaches. The pid goes in the name attribute and
     * the expanded flag as "true" or "false".
     */
    private Element createInstrumentElement(PidConfig pidConfig)
    {
        Element instrumentElement = DocumentHelper.createElement(INSTRUMENT_ELEMENT);

        instrumentElement.addAttribute(PID_ATTRIBUTE, pidConfig.getPid());
        instrumentElement.addAttribute(EXPANDED_ATTRIBUTE,
                "" + pidConfig.isExpanded());

        return instrumentElement;
    }

    /**
     * Each criteria collection is copied to an array and every element is cast to its expected
     * type, so an element of another type throws ClassCastException. The plusPIDs, minusPIDs,
     * segments, underlyings and prodTypes elements are always written, even when empty.
     */
    private void addCriteriaTag(Element viewElement, ProductsView productView)
    {
        CriteriaProductGroup viewCriteria = productView.getCriteria();
        Object[] segments = viewCriteria.getSegments().toArray();
        Object[] pTypes = viewCriteria.getProductTypes().toArray();
        Object[] underlyings = viewCriteria.getUnderlyings().toArray();

        Element criteriaElement = viewElement.addElement("Criteria");

        Element plusPIDsElement = criteriaElement.addElement("plusPIDs");
        // The XML comment text is written into the saved file next to the list.
        plusPIDsElement.addComment("Instrumentos que se mostraran ademas de los criterios de seleccion");
        for(Object pid : viewCriteria.getPlusPids())
        {
            Element instrumentElement = DocumentHelper.createElement("instrument");
            // Instruments in the criteria lists carry the id in a prodID attribute, unlike the
            // name attribute used in the Ordering block.
            instrumentElement.addAttribute("prodID", (String)pid);
            plusPIDsElement.add(instrumentElement);
        }

        Element minusPIDsElement = criteriaElement.addElement("minusPIDs");
        minusPIDsElement.addComment("Instrumentos de los criterios de seleccion que no se mostraran");
        for(Object pid : viewCriteria.getMinusPids())
        {
            Element instrumentElement = DocumentHelper.createElement("instrument");
            instrumentElement.addAttribute("prodID", (String)pid);
            minusPIDsElement.add(instrumentElement);
        }

        Element segmentsElement = criteriaElement.addElement("segments");
        for(Object segmentObj : segments)
        {
            Element segmentElement = DocumentHelper.createElement("segment");
            Segment segment = (Segment)segmentObj;
            segmentElement.addAttribute("id", segment.getId());
            segmentElement.addAttribute("exchangeCode", segment.getExchangeCode());
            segmentsElement.add(segmentElement);
        }

        Element underlyingsElement = criteriaElement.addElement("underlyings");
        for(Object underlyingObj : underlyings)
        {
            Element underlyingElement = DocumentHelper.createElement("underlying");
            Underlying underlying = (Underlying)underlyingObj;
            underlyingElement.addAttribute("segment", underlying.getSegment());
            underlyingElement.addAttribute("symbol", underlying.getSymbol());
            underlyingsElement.add(underlyingElement);
        }

        Element pTypesElement = criteriaElement.addElement("prodTypes");
        for(Object prodTypeObj : pTypes)
        {
            Element pTypeElement = DocumentHelper.createElement("pType");
            ContractType prodType = (ContractType)prodTypeObj;
            pTypeElement.addAttribute("name", prodType.name());
            pTypesElement.add(pTypeElement);
        }
    }

    /**
     * Walks the JTable column model by view position, so the saved order follows any column
     * reordering the user made. Each header value must be a CTHeader, whose prop names the column.
     */
    private void addColumnsTag(ProductsView productView, Element viewElement)
    {
        Element columnGroupElement = viewElement.addElement("columnGroup");
        ProductsViewImpl productViewImpl = (ProductsViewImpl)productView;
        JTable productTable = productViewImpl.getProductTable();
        TableProductProp currentSortCol = getCurrentSortColumn(productViewImpl);

        for(int pos = 0; pos < productTable.getColumnCount(); pos++)
        {
            TableColumn column = productTable.getColumnModel().getColumn(pos);

            Element columnElement = DocumentHelper.createElement("column");

            CTHeader colname = (CTHeader)column.getHeaderValue();

            columnElement.addAttribute("name", colname.prop.name());
            columnElement.addAttribute("preferredWidth",
                        String.valueOf(column.getPreferredWidth()));
            columnElement.addAttribute("maxWidth", String.valueOf(column.getMaxWidth()));

            TableProductProp tableProp = colname.prop;
            String align = productView.getAlignByColumn(tableProp);

            // Alignment and the two colours are only written when the view returns a non-null
            // value for the column.
            if(align != null)
            {
                columnElement.addAttribute("align", align);
            }

            Color bgColor = productView.getBgColorByColumn(tableProp);

            if(bgColor != null)
            {
                columnElement.addAttribute("colorBg",
                        ColorUtils.convertColorToString(bgColor));
            }

            Color fgColor = productView.getFgColorByColumn(tableProp);

            if(fgColor != null)
            {
                columnElement.addAttribute("colorFg",
                        ColorUtils.convertColorToString(fgColor));
            }

            columnGroupElement.add(columnElement);

            // Compares identity with the model's current sort column. The attribute value is the
            // ascending flag, so "false" marks a descending sort, not an unsorted column.
            if(currentSortCol == colname.prop)
            {
                boolean ascending = isAscendingOrder(productViewImpl);
                columnElement.addAttribute("defaultSortCol", "" + ascending);
            }
        }
    }

    /**
     * Requires the table model to be a CTTableModel, otherwise the cast throws ClassCastException.
     */
    private TableProductProp getCurrentSortColumn(ProductsViewImpl pvi)
    {
        CTTableModel tableModel = (CTTableModel)pvi.getProductTable().getModel();

        return tableModel.getCurrentSortColumn();
    }

    /**
     * Reads the model's sort-direction field directly, through the same cast as
     * getCurrentSortColumn.
     */
    private boolean isAscendingOrder(ProductsViewImpl pvi)
    {
        CTTableModel tableModel = (CTTableModel)pvi.getProductTable().getModel();

        return tableModel.m_sortAsc;
    }
}
