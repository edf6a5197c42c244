package com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ImplementationException;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller.handlers.ConnectionsMenuHandler;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller.handlers.DecreaseFontSizeHandler;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller.handlers.ExcelContribStopMenuHandler;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller.handlers.Feasible;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller.handlers.GoAwayHandler;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller.handlers.IncreaseFontSizeHandler;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller.handlers.NewsHandler;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller.handlers.NoOpHandler;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller.handlers.ReplaceGenericViewHandler;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller.handlers.ReplaceProductViewHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.accountreport.AccountReportView;
import com.norvidor.client.gui.ui.mainview.workspace.views.accounts.interfaces.AccountSelectionView;
import com.norvidor.client.gui.ui.mainview.workspace.views.blotter.interfaces.BlotterView;
import com.norvidor.client.gui.ui.mainview.workspace.views.command.CommandView;
import com.norvidor.client.gui.ui.mainview.workspace.views.detailedpositionreport.PositionReportView;
import com.norvidor.client.gui.ui.mainview.workspace.views.excellog.interfaces.ExcelLogView;
import com.norvidor.client.gui.ui.mainview.workspace.views.graph.interfaces.GraphView;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.interfaces.LogsView;
import com.norvidor.client.gui.ui.mainview.workspace.views.markets.interfaces.MarketsView;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.interfaces.OrderStoreView;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.interfaces.OrderView;
import com.norvidor.client.gui.ui.mainview.workspace.views.ordergen.interfaces.OrderGenerationView;
import com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.interfaces.PortfolioView;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.interfaces.PrivateBlotterView;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.interfaces.ProductDepthView;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.interfaces.ProductsView;
import com.norvidor.client.gui.ui.mainview.workspace.views.properties.PropertySettingView;
import com.norvidor.client.gui.ui.mainview.workspace.views.stats.StatsView;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.interfaces.UserQueriesView;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase que se encarga de discriminar y rutear las acciones de los botones que invocan a
 * una acción, por medio de un nombre o comando.
 *
 */
public class DoActionDiscriminator {
	private static final Log log = LogFactory.getLog(DoActionDiscriminator.class);

	/**
	 * Keys are View interfaces. A view class gets the handler of the first key it implements, in
	 * HashMap iteration order.
	 */
	private Map<Class<? extends View<?,?>>, Feasible> interfaceToHandlerMap;

	/**
	 * Keys are the localized toolbar labels read once in loadMap. A command matches only if it
	 * equals the label in the language active at construction.
	 */
	private Map<String, Feasible> actionDelegates;

	/**
	 * Creates a new DoActionDiscriminator object.
	 */
	public DoActionDiscriminator() {
		this.interfaceToHandlerMap = new HashMap<Class<? extends View<?,?>>, Feasible>();
		this.actionDelegates = new HashMap<String, Feasible>();
		// Both maps are filled once here and never changed afterwards in this class.
		loadMap();
	}

	/**
	 * Carga en memoria un mapa donde cada interfaz View tiene el handler correspondiente
	 * para REEMPLAZAR el componente genérico por el handler que se necesite, y un mapa
	 * de comandos de la toolbar a sus handlers.
	 */
	private void loadMap() {

		// This one instance serves every generic view entry below.
		ReplaceGenericViewHandler genericHandler = new ReplaceGenericViewHandler();

		this.interfaceToHandlerMap.put(ProductsView.class, new ReplaceProductViewHandler());

		// estas funcionan por default
		this.interfaceToHandlerMap.put(UserQueriesView.class, genericHandler);
		this.interfaceToHandlerMap.put(MarketsView.class, genericHandler);
		this.interfaceToHandlerMap.put(ProductDepthView.class, genericHandler);
		this.interfaceToHandlerMap.put(OrderView.class, genericHandler);
		this.interfaceToHandlerMap.put(OrderStoreView.class, genericHandler);
		this.interfaceToHandlerMap.put(LogsView.class, genericHandler);
		this.interfaceToHandlerMap.put(GraphView.class, genericHandler);
		this.interfaceToHandlerMap.put(LogsView.class, genericHandler);
		this.interfaceToHandlerMap.put(ExcelLogView.class, genericHandler);
		this.interfaceToHandlerMap.put(AccountSelectionView.class, genericHandler);
		this.interfaceToHandlerMap.put(BlotterView.class, genericHandler);
		this.interfaceToHandlerMap.put(PrivateBlotterView.class, genericHandler);
		this.interfaceToHandlerMap.put(OrderGenerationView.class, genericHandler);
		this.interfaceToHandlerMap.put(PropertySettingView.class, genericHandler);
		this.interfaceToHandlerMap.put(StatsView.class, genericHandler);
		this.interfaceToHandlerMap.put(CommandView.class, genericHandler);

		this.interfaceToHandlerMap.put(AccountReportView.class, genericHandler);
		this.interfaceToHandlerMap.put(PositionReportView.class, genericHandler);
		this.interfaceToHandlerMap.put(PortfolioView.class, genericHandler);

		// If two of these labels translate to the same text, the later put replaces the earlier
		// handler.
		final String INCREASE_FONT = Lang.instance().getLocalString(I18N.MainView_Toolbar_increaseFont);
		final String DECREASE_FONT = Lang.instance().getLocalString(I18N.MainView_Toolbar_decreaseFont);
		final String GO_AWAY = Lang.instance().getLocalString(I18N.MainView_Toolbar_goAway);
		final String NEWS = Lang.instance().getLocalString(I18N.MainView_Toolbar_news);
		final String CONNECTIONS = Lang.instance().getLocalString(I18N.MainView_Toolbar_connections);
		final String LINK_TO_EXCEL = Lang.instance().getLocalString(I18N.MainView_Toolbar_linktoExcel);
		final String CANCEL_ON_DISCONNECT = Lang.instance().getLocalString(I18N.MainView_Toolbar_cancelOnDisconnect);

		// estas funcionan por las acciones explicitas ya que no se realizan en una vista
		this.actionDelegates.put(INCREASE_FONT, new IncreaseFontSizeHandler());
		this.actionDelegates.put(DECREASE_FONT, new DecreaseFontSizeHandler());
		this.actionDelegates.put(GO_AWAY, new GoAwayHandler());
		this.actionDelegates.put(NEWS, new NewsHandler());
		this.actionDelegates.put(CONNECTIONS, new ConnectionsMenuHandler());
		this.actionDelegates.put(LINK_TO_EXCEL, new ExcelContribStopMenuHandler());
		// Mapped to a do-nothing handler so the command is accepted. Otherwise it would be tried
		// as a class name and end in a logged ImplementationException.
		this.actionDelegates.put(CANCEL_ON_DISCONNECT, NoOpHandler.getInstance());

	}

	/**
	 * Devuelve el handler (la acción a realizar) asociada al nombre de la vista o acción
	 * que se recibe en parámetro.
	 * @param actionCommand
	 * @return
	 * @throws ImplementationException
	 */
	private Feasible getHandlerFor(final String actionCommand) throws ImplementationException {

		Feasible feasible = null;

		// Toolbar actions are checked first, so a label that happens to equal a class name runs
		// the action handler.
		if (this.actionDelegates.containsKey(actionCommand)) {
			return this.actionDelegates.get(actionCommand);
		}

		String className = actionCommand;

		try {
			// The cast is unchecked. A loaded class that is not a View matches no interface and
			// ends in ImplementationException below.
			@SuppressWarnings("unchecked")
			Class<? extends View<?,?>> viewClass = (Class<? extends View<?,?>>) Class.forName(className);

			// busco el handler asignado a esta vista
			Iterator<Class<? extends View<?,?>>> it = this.interfaceToHandlerMap.keySet().iterator();

			while (it.hasNext()) {
				Class<? extends View<?,?>> interfaceClass = it.next();

				// Matches the mapped interface itself or any class or subinterface implementing
				// it.
				if (interfaceClass.isAssignableFrom(viewClass)) {
					feasible = this.interfaceToHandlerMap.get(interfaceClass);
					break;
				}
			}

			// A class that implements no mapped interface has no handler.
			if (feasible == null) {
				throw new ImplementationException();
			}
			else {
				return feasible;
			}

		} catch (ClassNotFoundException e) {
			// An unknown class name fails the same way as an unmapped view.
			throw new ImplementationException();
		}

	}

	/**
	 * Realiza la acción asociada al comando recibido, que puede ser el nombre de una
	 * acción de la toolbar o el nombre completo de la clase de una vista.
	 * @param className
	 */
	public synchronized void doAction(final String className) {

		// synchronized serializes dispatches on this instance. Handler failures are only logged
		// and never reach the caller. Each call gets a fresh, empty context.
		try {
			Feasible feasible = this.getHandlerFor(className);
			feasible.execute(className, new HashMap<String, Object>());
		} catch (ApplicationException e) {
			log.error(e,e);
		}
	}

	/**
	 * Realiza la acción asociada al comando recibido, que puede ser el nombre de una
	 * acción de la toolbar o el nombre completo de la clase de una vista, pasando la
	 * vista activa en el contexto.
	 * @param className
	 * @param activeView
	 */
	public synchronized void doAction(final String className, final View<?, ?> activeView) {

		try {
			Feasible feasible = this.getHandlerFor(className);
			// activeView is stored as given, null included, under ContextKeys.ACTIVE_VIEW in a
			// context map used for this call only.
			Map<String, Object> context = new HashMap<String, Object>();
			context.put(ContextKeys.ACTIVE_VIEW, activeView);

			feasible.execute(className, context);
		} catch (ApplicationException e) {
			log.error(e,e);
		}
	}
}
