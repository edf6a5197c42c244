package com.norvidor.client.util.profiling;

import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.events.internal.ProductPropertiesChangedEvent;
import com.norvidor.client.preferences.LoggingConfigurationProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.MsgType;

/**
 * Generic tool to collect data.
 * <p>
 * When created, Profiler obtains the {@link LoggingConfigurationProvider} singleton, registers
 * itself there and reads the profiling settings from it in {@link #setup()}.
 * </p>
 */
public abstract class Profiler {

  private static final Log log = LogFactory.getLog(Profiler.class);

  /**
   * Stays null until setInstance is called. It is volatile so that a profiler set on one thread is
   * seen by callers on other threads.
   */
  private static volatile Profiler instance;

  public static Profiler getInstance() {
    return instance;
  }

  public static void setInstance(Profiler instance) {
    Profiler.instance = instance;
  }

  /**
   * Top level profiling of ORDER FIX messages.
   * <p>
   * The var is initialized by the value from {@link LoggingConfigurationProvider}.
   */
  private volatile boolean started;

  /**
   * Profiling of market data messages. The var is initialized by the value from
   * {@link LoggingConfigurationProvider}.
   */
  private volatile boolean traceMarketData;

  /**
   * Profiling of POS FIX messages. The var is initialized by the value from
   * {@link LoggingConfigurationProvider}.
   */
  private volatile boolean tracePositionReport;

  /**
   * Like the fields below, this is volatile because setup() and the setters may run on a different
   * thread from the readers. All of these stay false or 0 until setup() runs.
   */
  private volatile boolean trackDelaysOrder;

  private volatile boolean trackDelaysMarketData;

  private volatile int delaysOrderLimit;

  private volatile int delaysOrderRenderLimit;

  private volatile int delaysMarketDataLimit;

  private volatile int delaysMarketDataRenderLimit;

  /**
   * These are FIX MsgType (tag 35) values: 8 is ExecutionReport, W is
   * MarketDataSnapshotFullRefresh and AP is PositionReport.
   */
  private static final String TYPE_ER = "8";
  private static final String TYPE_SNAPSHOT = "W";
  private static final String TYPE_POSITION_REPORT = "AP";

  /**
   * Contains the profiling config values read in {@link #setup()}.
   */
  private LoggingConfigurationProvider configProvider;

  /**
   * Obtains the {@link LoggingConfigurationProvider} singleton from the {@link SingletonRegistry}
   * and registers this profiler with it.
   */
  public Profiler() {
    // setup() is not called here, so every flag stays false and every limit stays 0 until a caller
    // runs it.
    configProvider = SingletonRegistry.getSingleton(LoggingConfigurationProvider.class);
    configProvider.setProfiler(this);
  }

  /**
   * Reads the current profiling settings from the {@link LoggingConfigurationProvider} and logs
   * them.
   */
  public void setup() {

    // Fields are assigned one by one. If a getter throws ConfigurationException, the earlier
    // fields already hold new values and the rest keep their previous ones, and the settings line
    // is not logged.
    try {

        started = configProvider.getEnableProfilingValue();
        traceMarketData = configProvider.getEnableProfilingMDValue();
        tracePositionReport = configProvider.getEnableProfilingPOSValue();

        trackDelaysOrder = configProvider.getEnableTrackingOrdersValue();

        trackDelaysMarketData = configProvider.getEnableTrackingMarketDataValue();

        delaysOrderLimit = configProvider.getTrackingOrdersLimitValue();

        delaysOrderRenderLimit = configProvider.getTrackingOrdersRenderLimitValue();

        delaysMarketDataLimit = configProvider.getTrackingMarketDataLimitValue();

        delaysMarketDataRenderLimit = configProvider.getTrackingMarketDataRenderLimitValue();

        log.info(getClass().getSimpleName() + " current profiler settings : profiling=" + started
            + ", profilingMD=" + traceMarketData + ", profilingPOS=" + tracePositionReport
            + ", trackingOrders=" + trackDelaysOrder + "/" + delaysOrderLimit + "/"
            + delaysOrderRenderLimit + ", trackDelaysMarketData=" + trackDelaysMarketData + "/"
            + delaysMarketDataLimit + "/" + delaysMarketDataRenderLimit);

    } catch (ConfigurationException e) {
      log.error("", e);
    }

  }

  /**
   * Answers if the profiler is started.
   *
   * @return the status of the Profiler.
   */
  public final boolean isStarted() {
    return started;
  }

  /**
   * @return the trackDelaysOrder
   */
  public boolean isTrackDelaysOrder() {
    // Unlike isStarted(), this is not final, so subclasses can override the tracking flags that
    // isActive() reads.
    return trackDelaysOrder;
  }

  /**
   * @param trackDelaysOrder the trackDelaysOrder to set
   */
  public void setTrackDelaysOrder(boolean trackDelaysOrder) {
    this.trackDelaysOrder = trackDelaysOrder;
  }

  /**
   * @return the trackDelaysMarketData
   */
  public boolean isTrackDelaysMarketData() {
    return trackDelaysMarketData;
  }

  /**
   * @param trackDelaysMarketData the trackDelaysMarketData to set
   */
  public void setTrackDelaysMarketData(boolean trackDelaysMarketData) {
    this.trackDelaysMarketData = trackDelaysMarketData;
  }

  /**
   * @return the delaysOrderLimit
   */
  public int getDelaysOrderLimit() {
    return delaysOrderLimit;
  }

  /**
   * @param delaysOrderLimit the delaysOrderLimit to set
   */
  public void setDelaysOrderLimit(int delaysOrderLimit) {
    this.delaysOrderLimit = delaysOrderLimit;
  }

  /**
   * @return the delaysMarketDataLimit
   */
  public int getDelaysMarketDataLimit() {
    return delaysMarketDataLimit;
  }

  /**
   * @param delaysMarketDataLimit the delaysMarketDataLimit to set
   */
  public void setDelaysMarketDataLimit(int delaysMarketDataLimit) {
    this.delaysMarketDataLimit = delaysMarketDataLimit;
  }

  public int getDelaysOrderRenderLimit() {
    return delaysOrderRenderLimit;
  }

  public void setDelaysOrderRenderLimit(int delaysOrderRenderLimit) {
    this.delaysOrderRenderLimit = delaysOrderRenderLimit;
  }

  public int getDelaysMarketDataRenderLimit() {
    return delaysMarketDataRenderLimit;
  }

  public void setDelaysMarketDataRenderLimit(int delaysMarketDataRenderLimit) {
    this.delaysMarketDataRenderLimit = delaysMarketDataRenderLimit;
  }

  /**
   * Answers if the profiler should log/do something in any aspect: profiling is started or order
   * or market data delays are tracked.
   *
   * @return the status of the Profiling tools.
   */
  public final boolean isActive() {
    // traceMarketData and tracePositionReport do not make the profiler active on their own.
    return isStarted() || isTrackDelaysOrder() || isTrackDelaysMarketData();
  }

  /**
   * Dispatches a received FIX message to the matching handler by its message type.
   */
  public void fixMessageReceived(Message message) {

    try {
      // Dispatch ignores the started and trace flags, so the handlers decide whether to record.
      // Message types other than these three are dropped.
      String messageType = message.getHeader().getField(new MsgType()).getValue();
      if (TYPE_ER.equals(messageType)) {
        orderUpdateReceived(message);
      } else if (TYPE_SNAPSHOT.equals(messageType)) {
        snapshotReceived(message);
      } else if (TYPE_POSITION_REPORT.equals(messageType)) {
        positionReportReceived(message);
      }
    } catch (FieldNotFound e) {
      // Reached when the header has no MsgType; the error is logged and nothing is dispatched.
      log.error("", e);
    }
  }


  /**
   * Analyze and mark the message trace as inserted into the incoming queue.
   *
   * @param message the inserted message
   * @param queueSize the queue depth reported by the caller
   */
  public void fixMessageInserted(Message message, int queueSize) {

    try {
      // Only execution reports are forwarded with the queue depth. Snapshots and position reports
      // are not recorded at insertion.
      String messageType = message.getHeader().getField(new MsgType()).getValue();
      if (TYPE_ER.equals(messageType)) {
        orderUpdateInserted(message, queueSize);
      } else if (TYPE_SNAPSHOT.equals(messageType)) {
        // nothing to do for snapshots
      }
    } catch (FieldNotFound e) {
      log.error("", e);
    }
  }

  public boolean isTraceMarketData() {
    return traceMarketData;
  }

  public boolean isTracePositionReport() {
    return tracePositionReport;
  }

  /**
   * These are subclass hooks. Of them, this class itself calls only orderUpdateReceived,
   * orderUpdateInserted, snapshotReceived and positionReportReceived, through the two dispatch
   * methods above.
   */
  public abstract void orderRequested(String clOrdID, Status orderStatus);

  public abstract void messageSent(Message message);

  public abstract void orderUpdateReceived(Message message);

  public abstract void orderUpdateInserted(Message message, int queueSize);

  public abstract void orderUpdateExtracted(Message message);

  public abstract void orderUpdateProcessed(String clOrdID, String orderStatus);

  public abstract void orderUpdateRendered(String clOrdID, String viewId);

  public abstract void orderUpdateRenderedDone(String clOrdID, String viewId);

  public abstract void snapshotReceived(Message message);

  public abstract void snapshotProcessed(String symbol, String eventId);

  public abstract void snapshotRendered(String symbol, ProductPropertiesChangedEvent event,
      String viewId);

  public abstract void marketDataRendered(String symbol, String eventId, String viewId);

  public abstract void marketDataRenderedDone(String symbol, String eventId, String viewId);

  public abstract void positionReportReceived(Message message);

  public abstract void positionReportProcessed(String symbol, String eventId);

  public abstract void positionReportRendered(String symbol, String eventId, String viewId);

}
