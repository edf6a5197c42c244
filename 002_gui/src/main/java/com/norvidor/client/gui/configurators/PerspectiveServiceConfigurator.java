/*
 * Builds the application's perspectives and their views from the Perspectives XML, and writes the
 * current layout back in the same shape. configure first drops perspectives that fail a
 * segment-permission check. It then creates Perspective objects in document order, sorts them,
 * fills each with views through ViewManager, and hands each to the PerspectiveConfiguratorHelper
 * as docked or detached. Dialogs are created last, through DialogConfigurators looked up by class.
 * getXMLProperties does the reverse: it walks the main window's tabs and detached perspectives,
 * then appends a dialogs element filled by the same configurators.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.configurators.Configurator;
import com.norvidor.client.configuration.configurators.interfaces.ConfigurableInterface;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.services.perspectives.helpers.PerspectiveConfiguratorHelper;
import com.norvidor.client.gui.services.perspectives.interfaces.PerspectiveService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.comp.view.ViewManager;
import com.norvidor.client.gui.ui.exceptions.PerspectiveNotActiveException;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.views.news.view.NotificationDialog;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductsViewImpl;
import com.norvidor.client.services.products.manager.SegmentProcessing;
import com.norvidor.client.util.DomUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JTabbedPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * This class can create perspectives UI and their configuration
 * 
 */
public class PerspectiveServiceConfigurator extends Configurator {

    private static final Log log = LogFactory.getLog(PerspectiveServiceConfigurator.class);

    /**
     * Written as an XML comment into every perspective element that generatePerspectiveXML
     * produces.
     */
    private static final String DESC = "El tag <perspective> contiene la informacion de las vistas que forman parte de la misma"
            + "como tambien informacion de cada vista y la ubicacion de las mismas en la pantalla";

    /**
     * Name of the dialogs child of Perspectives, used both when reading and when writing.
     */
    private static final String DIALOGS_ELEMENT = "dialogs";

    public PerspectiveServiceConfigurator(Document genericDocument) {
        super(genericDocument);
    }

    /**
     * Creates all the perspectives and views from a xml document
     */
    @Override
    public void configure(ConfigurableInterface xmlConfigurable) throws ConfigurationException {

        log.info("Configuring perspectives..");
        List<Perspective> perspectiveList = new ArrayList<Perspective>();
        List<Perspective> detachedList = new ArrayList<Perspective>();

        // Selects every perspective element under a Perspectives node, wherever that node sits in
        // the document.
        List<Element> fullElementList = DomUtils.selectElements(getDocument(), "//Perspectives/perspective");

        List<Element> elementList = fullElementList.stream().filter(element -> canUse(element))
                .collect(Collectors.toList());

        // The returned map links each name back to its element so views can be added after
        // sorting. If two elements share a name, the later element wins and both perspectives get
        // its views.
        Map<String, Element> elementsByPerspectiveName = createPerspectivesFromXML(detachedList, perspectiveList, elementList);

        Collections.sort(perspectiveList, PerspectiveOrderComparator.getInstance());

        PerspectiveConfiguratorHelper configHelper = PerspectiveManager.getPerspectiveConfiguratorHelper();
        for (Perspective perspective : perspectiveList) {
            Element perspectiveElement = elementsByPerspectiveName.get(perspective.getName());
            addViewsToPerspective(perspectiveElement, perspective);
            boolean detached = detachedList.contains(perspective);
            configHelper.addPerspectiveToWindow(perspective, perspective.getName(), detached);
        }

        List<Element> dialogsElements = DomUtils.selectElements(getDocument(), "//Perspectives/" + DIALOGS_ELEMENT);
        // With no dialogs element, a default NotificationDialog is registered and dialog
        // configuration ends; when the element exists, this registration is not made here.
        if (dialogsElements.size() == 0) {
            log.info("No pseudo-views found in perspectives document");
            SingletonRegistry.set(NotificationDialog.class, new NotificationDialog());
            return;
        }

        // Only the first dialogs element is read, and each of its children is one dialog entry.
        List<Element> pseudoViews = dialogsElements.get(0).elements();
        for (Element dialogElement : pseudoViews) {
            String className = dialogElement.attributeValue("classname");
            try {
                // An unknown class, a missing classname attribute or a class with no configurator
                // in the map all throw here, the last as a NullPointerException on the null
                // configurator. Each is wrapped in ConfigurationException, which stops the
                // remaining dialogs.
                DialogConfigurator configurator = getPseudoViewConfigurators().get(Class.forName(className));
                configurator.createDialog(dialogElement);
            }
            catch (Exception e) {
                throw new ConfigurationException(e);
            }
        }

    }

    /**
     * Reads from OasisRegistry the map, keyed dialogConfigurators, from dialog class to
     * configurator. configure looks entries up by class and getXMLProperties iterates all of them.
     */
    private Map<Class<?>, DialogConfigurator> getPseudoViewConfigurators() {
        @SuppressWarnings("unchecked")
        Map<Class<?>, DialogConfigurator> configurators = (Map<Class<?>, DialogConfigurator>) OasisRegistry.instance().get(
            Map.class,
            "dialogConfigurators");
        return configurators;
    }

    /**
     * Rejects the whole perspective when any ProductsViewImpl view has segments but none of them
     * is permissioned. Example: segments [A, B] with permissioned [B] leave [A], size 1 against 2,
     * so the view passes; segments [A] with permissioned [] leave [A], 1 against 1, so it fails.
     * Views with no segments always pass.
     */
    private boolean canUse(Element perspectiveElement) {

        String selector = ".//view[@classname='" + ProductsViewImpl.class.getName() + "']";
        List<Element> views = DomUtils.selectElements(perspectiveElement, selector);

        String perspectiveName = perspectiveElement.attributeValue("name");
        log.info("Perspective '" + perspectiveName + "' has views "
                + views.stream().map((view) -> view.attributeValue("name")).collect(Collectors.toList()));

        List<String> permissionedSegments = getPermissionedSegments();

        for (Element view : views) {
            List<String> segmentNames = getSegmentNames(view);
            log.info("View '" + view.attributeValue("name") + "' has segments " + segmentNames);
            // A copy is taken so that removeAll leaves segmentNames intact for the size
            // comparison.
            List<String> notPermissioned = new ArrayList<String>(segmentNames);
            notPermissioned.removeAll(permissionedSegments);
            if ((notPermissioned.size() == segmentNames.size()) && (segmentNames.size() > 0)) {
                // the view doesn't have any permissioned segments
                // so it must not be added
                log.info("View '" + view.attributeValue("name") + "' only has unpermissioned segments");
                return false;
            }
        }
        log.info("Perspective '" + perspectiveElement.attributeValue("name") + "' can be used.");
        return true;
    }

    /**
     * Collects the id of each segment under the view's Criteria/segments; a segment without an id
     * contributes null.
     */
    private List<String> getSegmentNames(Element view) {

        return DomUtils.selectElements(view, ".//Criteria/segments/segment").stream()
                .map(segment -> segment.attributeValue("id")).collect(Collectors.toList());
    }

    /**
     * Ids of the segments SegmentProcessing currently holds; these count as permissioned.
     */
    private List<String> getPermissionedSegments() {
        return SegmentProcessing.instance().getSegments().stream()
                .map(Segment::getId)
                .collect(Collectors.toList());
    }

    /**
     * Creates one Perspective per element in list order, filling pList and detachedList in place.
     * setDefaultPerspective is called for each element marked default.
     */
    private Map<String, Element> createPerspectivesFromXML(List<Perspective> detachedList, List<Perspective> pList,
            List<Element> perspectivesNodes) {
        Map<String, Element> result = new HashMap<String, Element>();
        // Position among the usable elements, used as the order when the order attribute is
        // absent.
        int i = 0;
        for (Element perspectiveElement : perspectivesNodes) {
            String perspectiveName = perspectiveElement.attributeValue("name");
            String mnemonic = perspectiveElement.attributeValue("mnemonic");
            String storedOrder = perspectiveElement.attributeValue("order");
            // parseBoolean yields false for a missing value or any value other than true, so both
            // detached and default must be set explicitly.
            boolean detached = Boolean.parseBoolean(perspectiveElement.attributeValue("detached"));

            boolean isDefault = Boolean.parseBoolean(perspectiveElement.attributeValue("default"));
            if (isDefault)
                PerspectiveManager.setDefaultPerspective(perspectiveName);

            // Example: the third usable element with no order attribute gets 2. A non-numeric
            // order makes parseInt throw NumberFormatException, which this class does not catch.
            int order = (storedOrder != null) ? Integer.parseInt(storedOrder) : i;
            Perspective perspective = PerspectiveManager.getPerspectiveConfiguratorHelper().createPerspective(perspectiveName,
                mnemonic,
                order);
            pList.add(perspective);
            result.put(perspectiveName, perspectiveElement);
            if (detached) {
                detachedList.add(perspective);
            }
            i++;
        }

        return result;
    }

    /**
     * Adds views to the perspective based on the XML document
     */
    public void addViewsToPerspective(Element perspectiveElement, Perspective perspective) throws ConfigurationException {

        try {
            log.debug("Adding views to perspective:" + perspective);
            Collection<View<?, ?>> createdViews = SingletonRegistry.getSingleton(ViewManager.class).createViews(
                perspectiveElement,
                perspective);

            // The base panel is removed only when at least one view was created; with no views it
            // stays in place.
            if (!createdViews.isEmpty()) {
                perspective.removeView(perspective.getBasePanel());
            }

            for (View<?, ?> view : createdViews) {
                perspective.addView(view);

            }
        }
        catch (Exception e) {
            // Any failure while creating or adding views is logged and wrapped, which aborts
            // configure for the remaining perspectives.
            log.error("", e);
            throw new ConfigurationException(e);
        }

    }

    /**
     * @return Returns the xml data of this class, a Perspectives element
     */
    @Override
    public Element getXMLProperties(ConfigurableInterface configurable) {

        PerspectiveService perspectiveSrv = (PerspectiveService) configurable;
        MainWindow mainWindow = GUIConnectionAdmin.getInstance().getMainWindow();
        Element perspectivesElement = DocumentHelper.createElement("Perspectives");

        // Names are gathered as docked tabs left to right, then detached perspectives, so saved
        // order numbers follow that sequence.
        List<String> perspectiveNames = new LinkedList<String>();

        JTabbedPane tabbedPane = GUIConnectionAdmin.getInstance().getMainWindow().getPerspectivePane();

        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            perspectiveNames.add(tabbedPane.getTitleAt(i));
        }
        perspectiveNames.addAll(GUIConnectionAdmin.getInstance().getMainWindow().getDetachedPerspectiveNames());

        // Example: tabs A and B plus detached C are written with orders 0, 1 and 2. If
        // getPerspectiveByName throws for B, counter is not advanced and C gets 1.
        int counter = 0;
        for (String perspectiveName : perspectiveNames) {
            try {
                Perspective perspective = perspectiveSrv.getPerspectiveByName(perspectiveName);
                Element perspectiveElement = generatePerspectiveXML(perspective,
                    perspectiveName,
                    counter++,
                    mainWindow.isDetached(perspective));

                perspectivesElement.add(perspectiveElement);

            }
            catch (PerspectiveNotActiveException e) {
                // A perspective that is not active is only logged and left out of the saved XML.
                log.error("", e);
            }

        }

        // The dialogs element is always appended, even when no configurator writes into it.
        Element pvElement = DocumentHelper.createElement(DIALOGS_ELEMENT);
        Map<Class<?>, DialogConfigurator> configurators = getPseudoViewConfigurators();
        for (DialogConfigurator configurator : configurators.values()) {
            configurator.getDialogData(pvElement);
        }

        perspectivesElement.add(pvElement);

        return perspectivesElement;
    }

    /**
     * Builds the XML structure from the given parameters, typically used by getXMLProperties()
     * 
     * @param perspective
     * @param name
     * @param counter
     * @param detached
     * @return the XML for a perspective
     */
    public Element generatePerspectiveXML(Perspective perspective, String name, int counter, boolean detached) {

        // Writes the attributes that createPerspectivesFromXML reads back: name, mnemonic, order,
        // detached and default.
        Element perspectiveElement = DocumentHelper.createElement("perspective");
        perspectiveElement.addComment(DESC);

        perspectiveElement.addAttribute("name", name);
        perspectiveElement.addAttribute("mnemonic", perspective.getMnemonic());
        perspectiveElement.addAttribute("order", Integer.toString(counter++));
        perspectiveElement.addAttribute("detached", "" + detached);

        // Compares the perspective's own name, not the name parameter, with the manager's default
        // perspective.
        Boolean isDefault = perspective.getName().equals(PerspectiveManager.getDefaultPerspective());
        perspectiveElement.addAttribute("default", Boolean.toString(isDefault));

        // The caller receives the element that getXMLViewData returns, not necessarily the one
        // built above.
        XMLViewConfigurator xmlViewConfigurator = new XMLViewConfigurator(perspective.getBasePanel(), perspectiveElement);

        perspectiveElement = xmlViewConfigurator.getXMLViewData();

        return perspectiveElement;
    }

}
