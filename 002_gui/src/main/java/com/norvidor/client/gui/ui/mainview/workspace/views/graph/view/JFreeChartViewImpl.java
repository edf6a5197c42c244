/*
 * A Swing view that shows a product's price chart under a product label and a link button whose
 * clicks go to the controller. Linking is asynchronous. linkTo queues a request on a single-thread
 * executor, which waits for the product service. The request then links at once if the product is
 * tradable, or records its ID in linkRequests. inform, subscribed to product property events,
 * finishes a recorded request when that product turns READY_TO_TRADE. Both routes end in
 * linkToThisSelected, which updates the label, button and model on the Swing thread. The model
 * holds the visualized product and the linked flag that decide what enabling or disconnecting the
 * view shows.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.graph.view;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductProperty;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.ServiceSync;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.ProductPropertiesEvent;
import com.norvidor.client.gui.ui.comp.view.BaseViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.graph.controller.GraphViewController;
import com.norvidor.client.gui.ui.mainview.workspace.views.graph.interfaces.GraphView;
import com.norvidor.client.gui.ui.mainview.workspace.views.graph.model.GraphModel;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.gui.util.SwingUtils;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.products.manager.ProductPropertiesChangeSet;
import com.norvidor.client.services.products.manager.ProductPropertyChange;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JFreeChartViewImpl extends BaseViewImpl<GraphViewController, GraphModel> implements GraphView, Subscriber {

	private static final Log log = LogFactory.getLog(JFreeChartViewImpl.class);

	private String TOOLTIP = Lang.instance().getLocalString(I18N.GraphView_tooltip); 

	/**ui elements*/

	private JLabel prodNameLbl;

	private JButton buttonUpdate;
	/**
	 * The button starts with this text alone. unlinkAndShowThisSelected appends a product ID to
	 * it.
	 */
	private static String LINK="LINK TO ";

	private ProductPriceChart chart;
	/**
	 * These fonts are captured once from the freshly built components. updateFontAndRowHeight
	 * derives each new size from them, so repeated calls do not stack the offset.
	 */
	private Font btnFont;
	private Font lblFont=null;
	/**
	 * Link requests run one at a time on this thread, away from the caller, because each may block
	 * until the product service is up.
	 */
	private final Executor requestExecutor;
	/**
	 * The product ID of the pending link request, if any. inform finishes the link when that product
	 * becomes READY_TO_TRADE.
	 */
	private final Set<String> linkRequests;
	
	
	
	/**
	 * The executor and set are created before initialize because initialize subscribes this view
	 * to events, and inform uses linkRequests as soon as one arrives. disableComponent and
	 * setComponentsFont need the components that initialize builds.
	 */
	public JFreeChartViewImpl() {
		requestExecutor=Executors.newSingleThreadExecutor();
		linkRequests=ConcurrentHashMap.newKeySet();
		setToolTipText(TOOLTIP);
		initialize();
		setViewName("JFreeChartView");
		setMinimumSize(new Dimension(340,50));		
		disableComponent();
		setComponentsFont();
	}

	/**
	 * When not linked, shows the focused product (or none); when linked,
	 * requests the link to the visualized product again.
	 */
	private void updateWithProduct(){
		if (log.isDebugEnabled()) log.debug("updateWithProduct()");
		if(!model.isLinked()){
			IProduct focusedProd = SwingUtils.getFocusedProduct();
			if(focusedProd != null){
				model.updateViewWithProd(focusedProd.getId());
			}
			else{
				model.updateViewWithProd(null);
			}
		}else{
			try {
				// Relinking goes through the full asynchronous request again, so a visualized
				// product that is not yet tradable is registered again in linkRequests.
				linkTo(model.getVisualizedProd());
			} catch (ApplicationException e) {
				log.error("",e);
			} catch (ServiceException e) {
				log.error("",e);
			}

		}
	}

	private void setComponentsFont(){
		SwingTools.checkEDT(log);
		if (log.isDebugEnabled()) log.debug("setComponentsFont()");
		this.btnFont=buttonUpdate.getFont();
		this.lblFont=prodNameLbl.getFont();
	}
	/*
	 * -------------------------
	 * GraphView implementation
	 * -------------------------
	 */

	@Override
	public void updateGraphWith(Long time, double value) {
		SwingTools.checkEDT(log);
		// The chart stores prices with addOrUpdate, so a second value at the same millisecond
		// replaces the first.
		chart.addPrice(time, value);
	}
	
	public void enableRefresh(boolean value){
		// While false, the price series sends no change events, so prices added in that time do
		// not each trigger a redraw.
		chart.enableRefresh(value);
	}

	@Override
	public void clearGraph() {
		// Unlike updateGraphWith, which must run on the event dispatch thread, this queues the
		// clear there, so any thread may call it.
		Runnable task = new Runnable(){
			@Override
			public void run() {
				chart.clearGraph();		
			}
		};
		SwingTools.invokeLater(task);
	}
	/*
	 * -------------------------
	 * BaseView implementation
	 * -------------------------
	 */

	@Override
	public void createModelAndController() {
		SwingTools.checkEDT(log);
		model = new GraphModel(this);
		controller = new GraphViewController(this,model);
	}


	private void initialize() {
		SwingTools.checkEDT(log);
		try {
			chart = new ProductPriceChart();
			prodNameLbl = new JLabel("");
			prodNameLbl.setFont(new Font("SansSerif", Font.BOLD, 12));
			prodNameLbl.setHorizontalAlignment(JLabel.LEFT);
			buttonUpdate = new JButton(LINK);
			buttonUpdate.setMinimumSize(new Dimension(170, 25));
			buttonUpdate.setPreferredSize(new Dimension(170, 25));

			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			buttonPanel.add(prodNameLbl);	
			buttonPanel.add(buttonUpdate);	
			// Button clicks go to the controller rather than being handled in this view.
			buttonUpdate.addActionListener(controller);

			add(buttonPanel, BorderLayout.NORTH);
			add(chart.getChartPanel(), BorderLayout.CENTER);
			chart.getChartPanel().setFocusable(true);

			// The subscription feeds inform with status changes for pending link requests. A
			// failure is only logged, and the view is then built without it.
			InternalEventService.getInstance().subscribe(ProductPropertiesEvent.class,this);
		} catch (InvalidEventTypeException e) {
			log.error("",e);
		}
	}

	@Override
	public void enableComponent() {
		log.debug("enableComponent()");
		SwingTools.checkEDT(log);
		buttonUpdate.setEnabled(true);
		super.enableComponent();
		// The button is enabled before updateWithProduct, which may start a link request or show
		// the focused product.
		updateWithProduct();
	}

	public void updateFontAndRowHeight() throws ApplicationException{
		SwingTools.checkEDT(log);
		log.debug("updateFontAndRowHeight()");
		// The offset is added to the captured base size. If the base is 12 and getFontSizeOffset
		// returns 2, the button font becomes 14.
		int btnFontSize = btnFont.getSize() + getFontSizeOffset();
		Font theDerivedFont = btnFont.deriveFont(btnFont.getStyle(),btnFontSize);
		buttonUpdate.setFont(theDerivedFont);
		int lblFontSize = lblFont.getSize() + getFontSizeOffset();
		theDerivedFont = lblFont.deriveFont(lblFont.getStyle(),lblFontSize);
		prodNameLbl.setFont(theDerivedFont);
		// Refreshes the UI of the whole component tree under this view after the font changes.
		SwingUtilities.updateComponentTreeUI(this);
	}

	@Override
	public void disableComponent() {
		log.debug("disableComponent()");
		SwingTools.checkEDT(log);
		super.disableComponent();
		buttonUpdate.setEnabled(false);
	}

	@Override
	public void disconnectComponent() {
		log.debug("disconnectComponent()");
		SwingTools.checkEDT(log);
		// The clear is only queued, while the label and model are reset at once. With linked set
		// false, the next enableComponent shows the focused product instead of relinking.
		clearGraph();
		this.prodNameLbl.setText("");
		model.setVisualizedProd(null);
		model.setLinked(false);
		super.disconnectComponent();
	}

	@Override
	public void linkTo(String prodID) throws ApplicationException, ServiceException {
		log.debug("linkTo()");
		SwingTools.checkEDT(log);
		// Returns as soon as the request is queued. The link itself completes later on the
		// executor and then on the Swing thread.
		requestLinkToProduct(prodID);
	}

	
	/**
	 * Update button label by selected Product ID
	 * @param prod
	 */
	public void linkToThisSelected(IProduct prod){
		// Wrapped in invokeLater because it is called from the executor thread. The visualized
		// product is set before modifyGraph, and the linked flag is set last. If the product is
		// not READY_TO_TRADE, only an error dialog is shown and the model is left unchanged.
		SwingTools.invokeLater( () -> {
			log.debug("linkToThisSelected()");
			if(prod.getStatus() == Status.READY_TO_TRADE){
				log.info("graph 1");
				updateButtonLabel("LINKED");
				log.info("graph 2");
				updateProdLbl(prod.getId());
				log.info("graph 3 : "+prod.getId());
				model.setVisualizedProd(prod.getId());
				model.modifyGraph(GraphModel.ACTION_LINK, prod);
				model.setLinked(true);
			}
			else{
				JOptionPane.showMessageDialog(null, 
						Lang.instance().getLocalString(I18N.GraphView_error_selectedcontractNotAvailable));
			}
		});
	}
	/**
	 * Unlink graph (Button will have a Link Label) and visualize selected product
	 * @param prod
	 */
	public void unlinkAndShowThisSelected(IProduct prod){
		// Unlike linkToThisSelected, this must already run on the event dispatch thread.
		SwingTools.checkEDT(log);
		log.debug("unlinkAndShowThisSelected()");
		String pid = prod.getId();
		// For a product ID such as P1 the button reads LINK TO P1, and the product label is
		// emptied.
		updateButtonLabel(LINK + pid);
		updateProdLbl(null);
		model.setVisualizedProd(pid);
		model.modifyGraph(GraphModel.ACTION_UNLINK, prod);
		model.setLinked(false);
	}
	
	
	/**
	 *  Sets the actions label button
	 */
	public void updateButtonLabel (String txt) {

		// The text change is queued to the event dispatch thread, so it takes effect after the
		// current Swing task finishes.
		Runnable task = new Runnable(){
			@Override
			public void run() {
				log.debug("updateButtonLabel()");
				buttonUpdate.setText(txt);
			}
		};
		SwingTools.invokeLater(task);
	}

	private void updateProdLbl(String txt){
		if (txt == null) {
			prodNameLbl.setText("");
		} else {
			// If the localized word is Contract and txt is P1, the label reads CONTRACT: P1,
			// padded with spaces on both sides.
			prodNameLbl.setText("   " + ((Lang.instance().getLocalString(I18N.contract)).toUpperCase() + ": " + txt + "    "));
		}
		// The chart receives the same value, including null when the label is cleared.
		chart.setProductName(txt);
	}


	@Override
	public boolean hasActiveDependentServices() {
		log.debug("hasDependingServicesActives()");
		SwingTools.checkEDT(log);
		return model.hasDependingServicesActives();
	}

	@Override
	public void setFixedAutoRange(Long seconds) {
		SwingTools.checkEDT(log);
		log.debug("setFixedAutoRange()");
		// The chart axis works in milliseconds. For example, 60 seconds becomes 60000.
		chart.setFixedAutoRange(seconds*1000);
	}

	@Override
	public Long getFixedAutoRange() {
		log.debug("getFixedAutoRange()");
		SwingTools.checkEDT(log);
		Double fixedAutoRange = chart.getFixedAutoRange();
		// The value comes back in the axis's milliseconds, with any fraction truncated. After
		// setFixedAutoRange(60) this returns 60000.
		return fixedAutoRange.longValue();
	}

	@Override
	public void showNoDataAvailable() {
		// Queued to the event dispatch thread, whereas hideNoDataAvailable must be called on it
		// directly.
		Runnable task = new Runnable(){
			@Override
			public void run() {
				chart.noDataAvailable(true);		
			}
		};
		SwingTools.invokeLater(task);

	}

	@Override
	public void hideNoDataAvailable() {
		SwingTools.checkEDT(log);
		chart.noDataAvailable(false);
	}
	
	/*
	 * ------------------------
	 * 	 	EventService Proxy
	 * ------------------------
	 */

	@Override
	public void inform(GenericEvent event) {
		if(!(event instanceof ProductPropertiesEvent)){
			log.error("Wrong event class received : "+event.getClass().getName());
			return;
		}
		ProductPropertiesEvent propsEvent = (ProductPropertiesEvent)event;
		ProductPropertiesChangeSet changeSet = propsEvent.getChangeSet();
		ProductPropertyChange status = changeSet.get(ProductProperty.STATUS);
		// Only status changes can complete a pending link, so other property changes end here.
		if(status == null) return;
		String pid = changeSet.getPid();
		if(status.getNewValue() != Status.READY_TO_TRADE) return;
		// Uses the same lock as the check-and-register in requestLinkToProduct, so a status change
		// cannot slip in between the status check and the add.
		synchronized (linkRequests) {
			// Removing the ID under the lock completes each registered request at most once, even
			// if READY_TO_TRADE is reported again.
			if(linkRequests.remove(pid)){
				// The link runs on the request executor, behind any request already queued there,
				// and not on the thread that delivered the event.
				requestExecutor.execute(() -> linkToThisSelected(ProductUtils.getProductOrNull(pid)));
			}
		}
		

		
	}




	private void requestLinkToProduct(String pid){
		log.info("Now requesting link to : "+pid);
		Runnable request = new Runnable(){
			@Override
			public void run(){
				// Blocks the single executor thread until the product service is available. Every
				// later request or completion waits in the queue behind this one.
				ServiceSync.awaitService(ProductManager.class);
				log.info("Product service is now ready for char view !");
				IProduct prod = ProductUtils.getProductOrNull(pid);
				synchronized(linkRequests){
					// A newer request replaces any still pending, so a late status change cannot
					// relink the view to an older product.
					linkRequests.clear();
					// A request is registered only when the product is unknown or not yet tradable;
					// inform finishes it then, so this thread is not held meanwhile. Otherwise the
					// link goes ahead immediately.
					if(prod == null || prod.getStatus() != Status.READY_TO_TRADE){
						linkRequests.add(pid);
						return;
					}
				}
				// Called outside the lock. linkToThisSelected only queues work on the Swing
				// thread.
				linkToThisSelected(prod);
			}
		};
		requestExecutor.execute(request);
	}
	
}
