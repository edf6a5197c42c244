package com.norvidor.client.gui.services.excel.dde.manager.helpers;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.OrderSource;
import com.norvidor.client.arch.common.order.SellAction;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.SimplePriceOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.status.Active;
import com.norvidor.client.arch.common.order.status.Out;
import com.norvidor.client.arch.common.order.status.PartiallyFilled;
import com.norvidor.client.arch.common.order.status.Rejected;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ConfigurationParamException;
import com.norvidor.client.arch.exceptions.NoSuchOrderException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.events.internal.DoStopExcelContributionEvent;
import com.norvidor.client.gui.events.internal.ExcelLogEvent;
import com.norvidor.client.gui.services.excel.dde.ExcelData;
import com.norvidor.client.gui.services.excel.dde.exceptions.DuplicateEntryException;
import com.norvidor.client.gui.services.excel.dde.exceptions.EvaluationException;
import com.norvidor.client.gui.services.excel.dde.exceptions.InvalidCommandException;
import com.norvidor.client.gui.services.excel.dde.exceptions.StopServicesException;
import com.norvidor.client.gui.services.excel.dde.manager.validators.AccountValidator;
import com.norvidor.client.gui.services.excel.dde.manager.validators.ActionValidator;
import com.norvidor.client.gui.services.excel.dde.manager.validators.AutoRefillValidator;
import com.norvidor.client.gui.services.excel.dde.manager.validators.ExcelCommandValidator;
import com.norvidor.client.gui.services.excel.dde.manager.validators.PriceValidator;
import com.norvidor.client.gui.services.excel.dde.manager.validators.ProductValidator;
import com.norvidor.client.gui.services.excel.dde.manager.validators.SizeValidator;
import com.norvidor.client.gui.ui.exceptions.ExcelContributionException;
import com.norvidor.client.services.context.interfaces.ContextService;
import com.norvidor.client.services.context.manager.ContextManager;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.util.SynchronizedContainer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Worker that turns spreadsheet contributions into orders and remembers, per entry, the order last
 * sent for it, so unchanged rows are not resent.
 */
public class ActionProcessor implements Runnable {
	protected final static Log log = LogFactory.getLog(ActionProcessor.class);

	private final static String ORDER_DELIMITER = ";";

	public final static String SUB_DELIMITERS = "<>";

	final static String COMMAND_DELIMITER = "?";

	protected final static String OFFER = "SLOOFFER";

	protected final static String BID = "SLOBID";

	protected final static String BIDOUT = "BIDOUT";

	protected final static String OFFEROUT = "OFFEROUT";

	protected Map<String, OrderBuilder> actions;

	private Map<String, ExcelCommandValidator> processors;

	private Map<String, Object> orderArgs;

	private SynchronizedContainer container;

	private Thread excelThread;

	private InternalEventService intEvtService;

	protected Hashtable<BufferEntry, TradeOrder> orderBuffer;

	private Map<BufferEntry, TradeOrder> temporaryBuffer;

	private Map<TradeOrder, BufferEntry> temporaryBufferReverse;

	private Collection<TradeOrder> orderAcc;

	private Collection<ReplaceOrderWrapper> replaceOrderAcc;

	private Collection<TradeOrder> cancelOrderAcc;

	private OrderService oService;

	/**
	 * Volatile because resetState can clear it from another thread while the worker loop reads it.
	 */
	private volatile boolean haveToRun = true;

	private PriceValidator priceValidator;

	private AccountValidator accValidator;

	private ProductValidator prodValidator;

	private SizeValidator sizeValidator;

	private ActionValidator actionValidator;

	private AutoRefillValidator autorefillValidator;

	/* Separador seleccionado para filas de mil. */
	private static String thousands = null;

	private OrderSelector orderSelector;

	public ActionProcessor() {

		intEvtService = InternalEventService.getInstance();
		container = new SynchronizedContainer();

		orderArgs = new HashMap<String, Object>();
		processors = new HashMap<String, ExcelCommandValidator>();

		// orderBuffer outlives single contributions and is shared with the limit builders. Only
		// resetState empties it.
		orderBuffer = new Hashtable<BufferEntry, TradeOrder>(250);
		orderAcc = new ArrayList<TradeOrder>();
		replaceOrderAcc = new ArrayList<ReplaceOrderWrapper>();
		cancelOrderAcc = new ArrayList<TradeOrder>();
		temporaryBuffer = new HashMap<BufferEntry, TradeOrder>(250);
		temporaryBufferReverse = new HashMap<TradeOrder, BufferEntry>(250);

		priceValidator = new PriceValidator(orderArgs);
		accValidator = new AccountValidator(orderArgs);
		prodValidator = new ProductValidator(orderArgs);
		sizeValidator = new SizeValidator(orderArgs);
		actionValidator = new ActionValidator(orderArgs);
		autorefillValidator = new AutoRefillValidator(orderArgs);
		processors.put("price", priceValidator);
		processors.put("account", accValidator);
		processors.put("product", prodValidator);
		processors.put("size", sizeValidator);
		processors.put("accion", actionValidator);
		processors.put("autorefill", autorefillValidator);

		actions = new HashMap<String, OrderBuilder>();
		LimitOrderBuilder limitBuy = new LimitOrderBuilder(BuyAction
				.getInstance(), this, orderBuffer);
		actions.put(BID, limitBuy);
		LimitOrderBuilder limitSell = new LimitOrderBuilder(SellAction
				.getInstance(), this, orderBuffer);
		actions.put(OFFER, limitSell);

		// Both system properties must hold integers. Integer.valueOf throws NumberFormatException
		// on a missing or non-numeric value, and the worker thread never starts.
		orderSelector = new RandomOrderSelector(Integer.valueOf(System
				.getProperty("EXCEL_TIME_KEY")), Integer.valueOf(System
				.getProperty("EXCEL_MESSAGE_KEY")));

		// iniciar thread
		excelThread = new Thread(this);
		// The thread starts last so every field is set before run() reads them.
		excelThread.setName("ExcelThread-" + System.currentTimeMillis());
		excelThread.setPriority(Thread.MIN_PRIORITY);
		excelThread.start();
	}

	/**
	 * Agrega el excel impactado al container
	 * 
	 * @param excelData
	 */
	public void process(ExcelData excelData) {

		// Contributions are handed to the worker thread through the container and processed one at
		// a time, in the order they arrive.
		container.put(excelData);
	}

	/**
	 * Procesa los datos de Excel recibidos.
	 * 
	 * @param excelData
	 * @throws ApplicationException
	 */
	private void processContainer(ExcelData excelData)
			throws ApplicationException {

		// Only the reverse map is cleared here. updateOrderBuffer already empties temporaryBuffer,
		// but sendOrders needs the reverse map until the sends finish to find each order's entry
		// in orderBuffer.
		temporaryBufferReverse.clear();

		try {

			/* Limpiamos los datos del estado previo. */
			clearPreviosState();

			/* 1. Limpio strings de entrada */
			String cleanData = cleanExcelData(excelData.getExcelData());

			/* 2. Cada orden esta delimitado por ';' */
			String[] tokens = cleanData.split(ORDER_DELIMITER);

			/* Cada accion del data excel por producto / cuenta / action type */
			Set<String> excelActionsReceived = new HashSet<String>();

			/*
			 * 3. Por cada orden recibida (conjunto de comandos separados por '?')
			 * analizo los datos recibidos
			 */
			for (int i = 0; i < tokens.length; i++) {
				String orderToken = tokens[i];
				// Empty pieces, such as after a trailing ";", are skipped.
				if (orderToken.length() == 0) {
					continue;
				}
				try {

					BufferEntry entry = null;
					TradeOrder order = null;

					/*
					 * 3.1. Parseo linea de Excel y si todas las validaciones pasaron, recibo los datos para una determinada orden
					 */
					parseData(orderToken);
					entry = new BufferEntry(orderToken);

					if (log.isDebugEnabled()) {
						log.debug("Procesando entrada de Excel: " + entry);
					}

					// A repeated product/account/action combination throws
					// DuplicateEntryException, caught outside this loop. That aborts the whole
					// contribution: nothing is buffered or sent, and the contribution is stopped.
					assertNotDuplicatedEntry(excelActionsReceived, entry);

					/*
					 * 3.2. Verifico si la entrada corresponde a una orden valida (nueva, a cancelar, a cambiar que no corresponde a una
					 * autorefill).
					 */
					if (isAValidOrderExpression(entry)) {

						if (log.isDebugEnabled()) {
							log
									.debug("Generar orden a partir de : "
											+ entry);
						}

						/*
						 * 3.3. Proceso datos y genero la orden, segun corresponda.
						 */
						order = processOrderData();

						// No order comes back when no builder matches the action.
						if (order != null) {

							/*
							 * 3.4. Envio evento de nueva orden excel para notificar el orderId a los listeners de excel.
							 */
							intEvtService.publish(new ExcelLogEvent(
									1, "OrderId= "
											+ order.getClientOrderID()
											+ " OrderData = "
											+ orderArgs.toString()));

							/*
							 * 3.5. Agrego la orden, segun la entrada, al coleccion/mapa temporal.
							 */
							temporaryBuffer.put(entry, order);
							// This reverse lookup lets sendOrders find the buffer entry of an
							// order it has sent.
							temporaryBufferReverse.put(order, entry);

						}
					}

					entry = null;

				} catch (StopServicesException se) {
					log.info(se.getMessage());
					stopThread();
					break;
				} catch (InvalidCommandException ex) {
					String msg = ex.getMessage() + "- al intentar ingresar la orden: " + orderToken;

					log.info(msg);
					intEvtService.publish(new ExcelLogEvent(
							0, msg));

				} catch (ExcelContributionException e) {
					String msg = e.getMessage() + "- al intentar ingresar la orden: " + orderToken;
					intEvtService.publish(new ExcelLogEvent(
							0, msg));
					log.info(msg);
				} catch (EvaluationException evx) {
					String msg = evx.getMessage();
					intEvtService.publish(new ExcelLogEvent(
							0, msg));
					log.info(msg);
				}

				orderToken = null;
			}
			tokens = null;
			cleanData = null;

			/*
			 * 4. Actualizo buffer de ordenes enviadas con las ordenes temporales encontradas en la contribucion y posteriormente las envio.
			 */
			if (!temporaryBuffer.isEmpty()) {
				updateOrderBuffer(temporaryBuffer);
				sendOrders();
			}
		} catch (DuplicateEntryException e) {
			String msg = e.getMessage();
			intEvtService.publish(new ExcelLogEvent(0, msg));

			// limpiamos las entradas temporales
			temporaryBuffer.clear();
			temporaryBufferReverse.clear();
		}
	}

	/**
	 * Revisa una entrada de excel determinada, si esta aparece mas de una vez detiene la contribucion y lanza una exception
	 * 
	 * @param excelActionsReceived
	 * @param entry
	 * @throws DuplicateEntryException
	 */
	private void assertNotDuplicatedEntry(Set<String> excelActionsReceived,
			BufferEntry entry) throws DuplicateEntryException {

		// Duplicate key is product, account and action type joined by "&". BID and BIDOUT for the
		// same product and account are therefore different keys.
		String excelOrderAction = entry.getProdId() + "&"
				+ entry.getAccount() + "&" + entry.getActionType();
		if (!excelActionsReceived.contains(excelOrderAction)) {
			excelActionsReceived.add(excelOrderAction);
		} else {
			log.error("Entrada duplicada detectada para Cuenta: "
					+ entry.getAccount() + " Prod: " + entry.getProdId()
					+ " Action: " + entry.getActionType()
					+ ". Contribución interrumpida!");
			InternalEventService.getInstance().publish(
					new DoStopExcelContributionEvent(1));

			throw new DuplicateEntryException(
					"Entrada duplicada detectada para Cuenta: "
							+ entry.getAccount() + " Prod: "
							+ entry.getProdId() + " Action: "
							+ entry.getActionType());
		}
	}

	private void stopThread() {
		haveToRun = false;
	}

	/**
	 * Limpia los datos de Excel: quita saltos de linea, comillas y espacios.
	 * 
	 * @param excelData
	 * @return
	 */
	private String cleanExcelData(String excelData) {

		// Quotes and line breaks become spaces, and then every space is removed, so "a b" becomes
		// "ab".
		excelData = excelData.replace('\r', ' ').trim();
		excelData = excelData.replace('\n', ' ').trim();
		excelData = excelData.replace('\"', ' ').trim();
		excelData = excelData.replaceAll(" ", "");
		return excelData;
	}

	private void clearPreviosState() {

		// limpiar commands builders
		for (Iterator<OrderBuilder> iter = actions.values().iterator(); iter
				.hasNext();) {

			OrderBuilder orderBuilder = iter.next();
			orderBuilder.reset();
		}
	}

	/**
	 * Detiene el procesamiento y vacia el buffer de ordenes de Excel.
	 */
	public void resetState() {

		// limpiar estado
		stopThread();
		clearPreviosState();
		orderBuffer.clear();

		// Limpio el separador seleccionado para filas de mil.
		thousands = null;

		/*
		 * Limpio la logica de manejo de ordenes en volumen.
		 */
		LimitOrdersConfirmed.getInstance().reset();
	}

	/**
	 * Actualiza el bufer de order excel con la de la pizarra actual.
	 * 
	 * @param tempBuffer
	 */
	private synchronized void updateOrderBuffer(
			Map<BufferEntry, TradeOrder> tempBuffer) {

		orderBuffer.putAll(tempBuffer);
		tempBuffer.clear();
	}

	/**
	 * Realiza el envio efectivo de las ordenes generadas/actualizadas/canceladas desde un archivo de excel.
	 * 
	 * @throws ApplicationException
	 */
	private void sendOrders() throws ApplicationException {

		// acumulo las ordenes de cada builder
		for (Iterator<OrderBuilder> iter = actions.values().iterator(); iter
				.hasNext();) {

			OrderBuilder orderBuilder = iter.next();
			orderAcc.addAll(orderBuilder.getMassiveLimitAndMarketOrders());
			replaceOrderAcc.addAll(orderBuilder.getMassiveReplaceOrders());
			cancelOrderAcc.addAll(orderBuilder.getMassiveCancelOrders());
		}

		Integer cantOrder = 0;

		// Cancellations go out first, then replacements, then new orders. The counter adds only
		// what the selector picked.
		if (!cancelOrderAcc.isEmpty()) {
			Collection<TradeOrder> selected = orderSelector
					.selectOrders(cancelOrderAcc);
			for (Object element1 : selected) {
				TradeOrder order = (TradeOrder) element1;
				// Key is product code + account id + "BUY" or "SELL", taken from the order's
				// action type. For example, product "X", account "7" on the buy side gives
				// "X7BUY".
				String entry = order.getProductCode() + order.getAccountId();
				// Every order from the cancel accumulators must be a SimpleOrder, or this cast
				// throws ClassCastException.
				if (((SimpleOrder) order).getActionType().toBoolean()) {
					entry = entry.concat("BUY");
				} else {
					entry = entry.concat("SELL");
				}
				LimitOrdersConfirmed.getInstance().resetFinishedOrderId(entry,
						order.getClientOrderID());
				// The source is set on every selected order before the cancel request.
				order.setSource(OrderSource.AUTOMATIC_BY_EXCEL);
			}
			sendMassiveCancelOrders(selected);
			// Removal walks the whole accumulated collection, so every accumulated order's entry
			// leaves orderBuffer whether or not the selector picked it. An unbuffered entry counts
			// as new in the next contribution.
			for (Object element : cancelOrderAcc) {
				TradeOrder order = (TradeOrder) element;
				orderBuffer.remove(temporaryBufferReverse.get(order));
			}
			cantOrder += selected.size();
		}

		if (!replaceOrderAcc.isEmpty()) {
			Collection<ReplaceOrderWrapper> selected = orderSelector
					.selectOrders(replaceOrderAcc);
			sendMassiveReplaceOrders(selected);
			for (ReplaceOrderWrapper element : replaceOrderAcc) {
				orderBuffer.remove(temporaryBufferReverse.get(element
						.getOrder()));
			}
			cantOrder += selected.size();
		}

		if (!orderAcc.isEmpty()) {
			Collection<TradeOrder> selected = orderSelector
					.selectOrders(orderAcc);
			sendMassiveOrders(selected);
			for (TradeOrder element : orderAcc) {
				orderBuffer.remove(temporaryBufferReverse.get(element));
			}
			cantOrder += selected.size();
		}

		// Una vez que se enviaron las ordenes limpio los datos de
		// administracion
		orderAcc.clear();
		replaceOrderAcc.clear();
		cancelOrderAcc.clear();

		log.debug("Cantidad de ordenes enviadas " + cantOrder);
	}

	private void sendMassiveCancelOrders(Collection<TradeOrder> tradeOrders)
			throws ApplicationException {

		try {
			OrderService orderService = ServiceManager
					.getInstance().getService(OrderManager.class);
			orderService.massiveCancelOrders(tradeOrders);

		} catch (ServiceException e) {
			// The code suffix tells apart which send failed in the message that run() publishes.
			throw new ApplicationException(e.getMessage() + "cod 00033");
		}
	}

	private void sendMassiveOrders(Collection<TradeOrder> tradeOrders)
			throws ApplicationException {

		try {
			OrderManager orderService = ServiceManager
					.getInstance().getService(OrderManager.class);
			orderService.sendExcelOrders(tradeOrders);

		} catch (ServiceException e) {
			throw new ApplicationException(e.getMessage() + "cod 00034");
		}
	}

	/**
	 * Reemplaza las ordenes cancelando las anteriores y enviando las nuevas.
	 * 
	 * @param tradeOrders
	 * @throws ApplicationException
	 */
	protected void sendMassiveReplaceOrders(
			Collection<ReplaceOrderWrapper> tradeOrders)
			throws ApplicationException {

		try {
			// Holds the collection's lock while reading it and sending.
			synchronized (tradeOrders) {
				log.debug("RActionProcessor solo Cancel/New");
				List<TradeOrder> newOrders = new ArrayList<TradeOrder>();
				List<TradeOrder> oldOrders = new ArrayList<TradeOrder>();

				OrderService orderService = ServiceManager
						.getInstance().getService(OrderManager.class);
				Iterator<ReplaceOrderWrapper> iter = tradeOrders.iterator();
				while (iter.hasNext()) {
					// obtengo la orden a ser reemplazada
					ReplaceOrderWrapper replOrder = iter.next();
					TradeOrder newOrder = replOrder.getOrder();
					TradeOrder orderToBeReplaced = orderService
							.getOrderByClOrdId(replOrder.getCancelOrderId());
					// Agrego a cada lista, para despues enviar todas juntas

					newOrders.add(newOrder);
					oldOrders.add(orderToBeReplaced);
				}

				// All old orders are cancelled in one call before any new one is sent. If the
				// cancel throws, none of the new orders go out.
				orderService.massiveCancelOrders(oldOrders);
				orderService.sendExcelOrders(newOrders);
			}
		} catch (ServiceException e) {
			throw new ApplicationException(e.getMessage() + "cod 00035");
		}
	}

	private TradeOrder processOrderData() throws ExcelContributionException {

		return buildOrder();
	}

	/**
	 * Verifica que la orden actualmente almacenada en la pizarra necesite cambiar. El cambio puede ocurrir por cancelar o por cambiar la cantidad/precio de una orden parcial o totalmente ejecutada.
	 * 
	 * @param entry
	 * @return
	 * @throws StopServicesException
	 * @throws EvaluationException
	 */
	private boolean isAValidOrderExpression(BufferEntry entry)
			throws StopServicesException, EvaluationException,
			DuplicateEntryException {

		boolean isBuffered = isBuffered(entry);
		boolean isAutorefilled = entry.isAutorefilled();

		if (!isBuffered) {
			log.debug("No estaba Bufferreada");
			return true;
		}

		// Autorefill entries are rebuilt when the existing order is finalized, or when price or
		// size changed while it is still partially filled or active. Other entries are rebuilt
		// when the existing order is rejected, out, or changed.
		if (isAutorefilled) {

			if (orderIsInFinalizedState(entry)) {
				log.debug("AR: Su estado era finalizado");
				return true;
			}

			// autorefill on: la orden existia parcial o activa y se cambio
			// precio o cantidad
			if (isChanged(entry)) {

				if (isInStatus(entry, PartiallyFilled.getInstance())
						|| isInStatus(entry, Active.getInstance())) {
					log
							.debug("AR: Su estado era Parcial o Activa, pero cambio");
					return true;
				}
			}
		} else {
			// autorefill off: si la orden existia rechazada, fuera de mercado
			// o cambio, es valida para cambiar
			if (isInStatus(entry, Rejected.class)
					|| isInStatus(entry, Out.getInstance()) || isChanged(entry)) {
				log.debug("N-AR: Out o Changed ");
				return true;
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("No se tiene que cambiar (" + isAutorefilled + ","
					+ isChanged(entry) + "," + getStatusFromEntry(entry) + ")");
		}
		return false;
	}

	/**
	 * Devuelve un string neutral con los 2 lados del book. "BUY" para bid y "SELL" para ofr.
	 * 
	 * @param action
	 * @return
	 */
	static String getActionBuySell(String action) {

		if (BID.equals(action) || BIDOUT.equals(action)) {
			return "BUY";
		}
		if (OFFER.equals(action) || OFFEROUT.equals(action)) {
			return "SELL";
		}
		return "";
	}

	private boolean isInStatus(BufferEntry entry, Status reqStatus)
			throws StopServicesException {
		Status status = getStatusFromEntry(entry);
		return status != null && status.equals(reqStatus);
	}

	private boolean isInStatus(BufferEntry entry,
			Class<? extends Status> statusClass) throws StopServicesException {
		Status status = getStatusFromEntry(entry);
		// Exact class comparison, so a subclass of statusClass does not match.
		return status != null && statusClass == status.getClass();
	}

	private Status getStatusFromEntry(BufferEntry entry)
			throws StopServicesException {

		TradeOrder order = orderBuffer.get(entry);
		if (order != null) {
			String orderId = order.getClientOrderID();
			return getOrderStatus(orderId);
		}

		return null;
	}

	/**
	 * Compara la entrada para una orden con la de la pizarra actual, para verificar si cambio. La comparacion la realiza entre los valores de precio y cantidad.
	 * 
	 * @param entry
	 * @return
	 * @throws EvaluationException
	 */
	private boolean isChanged(BufferEntry entry) throws EvaluationException {

		// BIDOUT and OFFEROUT always count as changed, without reading price or size.
		if (entry.getActionType().equals(BIDOUT)
				|| entry.getActionType().equals(OFFEROUT)) {

			return true;
		}

		Price price;
		Price entryPrice = null;
		Size size;
		Size entrySize = null;

		// Buffered orders must be SimplePriceOrder, or this cast throws ClassCastException.
		SimplePriceOrder order = ((SimplePriceOrder) orderBuffer.get(entry));
		if (order == null) {
			return true;
		}
		price = order.getPrice();
		size = order.getSize();

		// Si no cambio el precio o la cantidad en Excel, no se cambia la orden.
		String entryPriceStr = entry.getPrice();
		String entrySizeStr = entry.getSize();
		try {
			// Reemplaza los separadores segun el configurado
			entryPriceStr = convertNumberFormats(entryPriceStr);

			entryPrice = new Price(new BigDecimal(entryPriceStr));
			entrySize = new Size(new BigDecimal(entrySizeStr));
			if (price.equals(entryPrice) && size.equals(entrySize)) {
				return false;
			} else {
				return true;
			}
		} catch (StopServicesException e) {
			throw new EvaluationException(e.getMessage());
		} catch (NumberFormatException nfe) {
			log.error("***************************** ERROR EN CONTRIBUCION EXCEL ****************************************");
			log.error("*\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t             *");
			log.error("Number: ", nfe);
			log.error("* INVALID ENTRY: '" + entry.toString() + "' *");
			log.error("* price:'" + entryPriceStr + "' size:'" + entrySizeStr
					+ "' \t\t\t\t\t\t\t\t\t\t\t\t\t        \t\t\t\t*");
			log.error("*\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t             *");
			log
					.error("**************************************************************************************************");
			throw new EvaluationException(nfe.getMessage());
		} catch (NullPointerException npe) {
			log.error("******************************* ERROR EN CONTRIBUCION EXCEL **************************************");
			log.error("*\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t \t   \t         *");
			log.error("Number: ", npe);
			log.error("* INVALID ENTRY: '" + entry.toString() + "' *");
			log.error("* price:'" + entryPriceStr + "' size:'" + entrySizeStr
					+ "' \t\t\t\t\t\t\t\t\t\t\t\t\t       \t\t\t\t\t*");
			log.error("*\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t   \t             *");
			log
					.error("**************************************************************************************************");
			throw new EvaluationException(npe.getMessage());
		}
	}

	/**
	 * Reemplaza los caracteres segun separador seleccionado.
	 * 
	 * @param number
	 * @return
	 * @throws StopServicesException
	 */
	public static String convertNumberFormats(String number)
			throws StopServicesException {

		// With "." as thousands separator, "1.234,5" becomes "1234,5" and then "1234.5". With any
		// other separator, "1,234.5" becomes "1234.5". If the lookup left thousands null, the
		// equals call throws NullPointerException, which isChanged turns into EvaluationException.
		if (getSelectedThousandsSeparator().equals(".")) {
			number = deletePoint(number, ".");
			number = number.replace(',', '.');
		} else {
			number = deletePoint(number, ",");
		}
		return number;
	}

	/**
	 * borra los puntos de los precios.
	 * 
	 * @param number
	 * @param symbol
	 * @return
	 */
	private static String deletePoint(String number, String symbol) {
		// StringTokenizer.nextToken(symbol) switches the delimiter set to symbol for every later
		// call, so each occurrence of symbol is dropped and the pieces are joined. For example,
		// "1.234.567" with "." becomes "1234567". An empty string, or one made only of symbols,
		// throws NoSuchElementException.
		StringTokenizer token = new StringTokenizer(number);
		String substring = token.nextToken(symbol);
		while (token.hasMoreTokens()) {
			substring = substring.concat(token.nextToken());
		}
		return substring;
	}

	/**
	 * Devuelve el separador de miles. El valor se obtiene del ContextService la primera vez y queda guardado.
	 */
	private static String getSelectedThousandsSeparator()
			throws StopServicesException {
		// Cached in a static field, so every instance shares it. A ConfigurationParamException
		// only logs and leaves it null, so the next call asks again. resetState also clears it so
		// a new contribution re-reads it.
		if (thousands == null) {
			try {
				ContextService contextService = ServiceManager
						.getInstance().getService(ContextManager.class);

				thousands = contextService
						.getNumbersSeparator("thousands");

			} catch (ConfigurationParamException e) {
				log.error(e, e);
			} catch (ServiceException e) {
				throw new StopServicesException(
						"El servicio ContextService no está disponible");
			}
		}
		return thousands;
	}

	/**
	 * @param entry
	 * @return true si la orden excel tiene un estado finalizado en OrderService.
	 * @throws StopServicesException
	 */
	private boolean orderIsInFinalizedState(BufferEntry entry)
			throws StopServicesException {

		TradeOrder order = orderBuffer.get(entry);
		// si la orden esta en el buffer de excel, verifico si su estado es
		// finalizado.
		if (order != null) {
			String orderId = order.getClientOrderID();
			Status status = getOrderStatus(orderId);
			if (status != null) {
				return status.isFinalized();
			}
		}
		return false;
	}

	/**
	 * Obtiene el estado de la orden en OrderService; Out si la orden no existe.
	 */
	private Status getOrderStatus(String orderId) throws StopServicesException {

		Status status = null;
		try {
			oService = ServiceManager.getInstance().getService(
					OrderManager.class);
			TradeOrder order = oService.getOrderByClOrdId(orderId);
			// A null order yields a null status, and status checks then treat the entry as being
			// in no status.
			if (order != null) {
				status = order.getStatus();
			}
			return status;
		} catch (NoSuchOrderException e) {
			return Out.getInstance();
		} catch (ServiceException se) {
			throw new StopServicesException("OrderService");
		}
	}

	private boolean isBuffered(BufferEntry entry) {
		return orderBuffer.containsKey(entry);
	}

	/**
	 * Recibe los parametros para generar una orden. Construye la orden utilizando un order builder determinado segun la operacion solicitada en excel.
	 * 
	 * @return
	 */
	private TradeOrder buildOrder() throws ExcelContributionException {

		// Only SLOBID and SLOOFFER builders are registered here. Any other action, including
		// BIDOUT and OFFEROUT, yields null and no order is built.
		String actionType = (String) orderArgs.get("accion");
		OrderBuilder orderBuilder = actions.get(actionType);
		if (orderBuilder == null) {
			return null;
		}
		return orderBuilder.build(orderArgs);
	}

	/**
	 * Parsea en una sola sentencia.
	 * 
	 * @param data
	 * @throws InvalidCommandException
	 */
	private void parseData(String data) throws InvalidCommandException,
			StopServicesException {
		/* 1. Filtro los datos recibidos */
		data = filterData(data);

		/* 2. Valido la longitud de los datos recibidos */
		if (data.length() == 0)
			throw new InvalidCommandException(
					"Error al parsear los datos, tamaño cero.");
		/*
		 * 3. Dado que cada linea contiene los datos para es generar una orden determinada (cada linea puede ser un conjunto de ordenes separadas por ';' , aqui esta cada orden tiene sus datos
		 * separados por '?')
		 */
		String[] tokens = data.split("\\?");

		// Analizo cada campo para la orden recibida
		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i];
			// A field looks like "price<>value", and the text before "<>" selects the validator. A
			// field without "<>" throws InvalidCommandException.
			String cmd = extractCmd(token);
			ExcelCommandValidator processor = processors
					.get(cmd);
			if (processor == null) {
				throw new InvalidCommandException(
						"No se pudo procesar el comando " + cmd);
			} else {
				/* Verifico si los datos son validos. */
				processor.validate(token);
			}
		}
	}

	/**
	 * Utilizado para filtrar caracteres de control
	 * 
	 * @param data
	 * @return
	 */
	private String filterData(String data) {
		data = data.replace('\n', ' ');
		data = data.replace('\r', ' ');
		data = data.replace('\b', ' ');
		data = data.trim();

		return data;
	}

	/**
	 * Extrae el comando de una sub-linea, token es una substring del comando general. El comando es la parte previa al delimitador "<>".
	 * 
	 * @param token
	 * @return
	 */
	private String extractCmd(String token) throws InvalidCommandException {

		int idx = token.indexOf(SUB_DELIMITERS);
		if (idx == -1) {
			throw new InvalidCommandException(
					"No se pudo procesar el comando ");
		}
		return token.substring(0, idx);
	}

	/**
	 * @see Runnable#run()
	 */
	public void run() {

		while (haveToRun) {
			try {

				processContainer((ExcelData) container.get());

			} catch (ApplicationException e) {
				String msg = "Error en la generación de la orden: imposible enviar orden, servicio no disponible. "
						+ e.getMessage();

				intEvtService.publish(new ExcelLogEvent(0,
						msg));

			} catch (InterruptedException e) {
				// An interrupt ends the worker at once, without finishing a contribution.
				log.info("ExcelThread interrupted. Exiting...");
				return;
			}
		}
	}
}
