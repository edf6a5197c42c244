/*
 * A dialog that asks the user to confirm, postpone or reject one trade, keyed by trdMatchId.
 * Confirm and reject both first ask the shared DelayTimerForTradeBlockHandler whether an answer
 * for that ID is already recorded. If one is, they only report it and close. Confirm also checks
 * the segment status and, except for giveups, the user's maximum accept size before a Yes/No
 * prompt. A Yes answer goes out through doTheConfirmation as a BlockTradeConfirmationEvent.
 * Postpone builds an AlarmClock over the handler and queues this same instance, so the handler's
 * wakeUp can make it visible again. Subclasses supply the title and the giveup flag.
 */
package com.norvidor.client.gui.ui.mainview.view;

import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.events.external.BlockTradeConfirmationEvent;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.AlarmClock;
import com.norvidor.client.util.SegmentStatusHelper;
import com.norvidor.client.util.Side;
import com.norvidor.client.util.UserAvailableFunctions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.border.BevelBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ConfirmationDialog extends JDialog
{	
	private static final Log log = LogFactory.getLog(BlockTradeConfirmationDialog.class);
	private String msg;
	protected String trdMatchId;
	private String tradeRptId;
	protected String pID;
	protected String accId;
	protected BigDecimal size;
	protected BigDecimal price;
	protected Side side;
	protected String clientId;
	private String oID;
	/**
	 * 15 * 1000 = 15000, handed to every AlarmClock built on postpone; it is static and not final,
	 * so a change affects all dialogs.
	 */
	protected static int TIEMPO_POSPONER = 15 * 1000;

	/**
	 * Replaced on each postpone; only the most recent AlarmClock is kept.
	 */
	protected AlarmClock despertador;
	private String user;
	private String oasisName;
	private JButton confirmBtn;
	private JButton deniedBtn;
	private JLabel iconLbl;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JLabel msgLbl;
	private JButton postponeBtn;

	/**
	 * These texts are looked up once per dialog, when it is constructed, in the language current
	 * at that moment.
	 */
	private final String TITLE_CONFIRM = Lang.instance().getLocalString(
	I18N.ConfirmationDialog_title_confirmation);
	private final String CONFIRM_QUESTION = Lang.instance().getLocalString(
	I18N.ConfirmationDialog_question_confirmOperation);
	private final String SEGMENT_DISABLED = Lang.instance().getLocalString(
	I18N.segmentDisabled);
	private final String NO_PERM_SIZE_BT = Lang.instance().getLocalString(
	I18N.ConfirmationDialog_error_noPermissionForSizeBT);
	private final String INSUFFICIENT_PERM = Lang.instance().getLocalString(
	I18N.ConfirmationDialog_error_insufficientPermission);
	private final String ALREADY_EXECUTED = Lang.instance().getLocalString(
	I18N.ConfirmationDialog_error_operationAlreadyExecuted);
	
	public String getOasisName ()
	{
		return oasisName;
	}
	
	ConfirmationDialog(Frame parent, boolean modal, String msg, 
			String trdMatchId, String pID, String oID, 
			String accId, Side side, BigDecimal size, 
			String tradeRptId, String user, BigDecimal price)
	{
		super(parent, modal);
		this.msg = msg;
		this.pID = pID;
		this.oID = oID;
		this.accId = accId;
		this.trdMatchId = trdMatchId;
		this.tradeRptId = tradeRptId;
		this.clientId = clientId;
		this.side = side;
		this.size = size;
		this.price = price;
		// initComponents calls the abstract getConfirmationTitle while the superclass constructor
		// is still running, so subclass overrides must not read subclass instance fields, which
		// are not yet set. msg must be assigned before this call because the message label is
		// built from it.
		initComponents();
		this.setResizable(false);
		this.user = user;
		// Gives, for example, "XDialog_u1" for a subclass XDialog and logged-in user u1.
		oasisName = this.getClass().getSimpleName() + "_" + MainWindow.getLoggedUserFromConnectionService();
	}

	ConfirmationDialog(Frame parent, boolean modal, String msg, 
			String trdMatchId, String pID, String oID, 
			String accId, Side side, BigDecimal size, 
			String tradeRptId, String user, BigDecimal price, String clientId)
	{
		super(parent, modal);
		this.msg = msg;
		this.pID = pID;
		this.oID = oID;
		this.accId = accId;
		this.trdMatchId = trdMatchId;
		this.tradeRptId = tradeRptId;
		this.clientId = clientId;
		this.side = side;
		this.size = size;
		this.price = price;
		initComponents();
		// pack in initComponents has already sized the dialog, so locking resizing afterwards
		// keeps that packed size.
		this.setResizable(false);
		this.user = user;
		oasisName = this.getClass().getSimpleName() + "_" + MainWindow.getLoggedUserFromConnectionService();
	}

	protected abstract String getConfirmationTitle();
	protected abstract boolean isGiveup();
	
	private void initComponents()
	{
		jPanel1 = new JPanel();
		jPanel1.setName("bottomPanel");
		confirmBtn = new JButton();
		postponeBtn = new JButton();
		deniedBtn = new JButton();
		jPanel2 = new JPanel();
		jPanel2.setName("topPanel");
		msgLbl = new JLabel(msg);
		msgLbl.setName("textMessage");

		// The icon is loaded from the classpath; if it is missing, createImageIcon returns null
		// and the label shows no image.
		ImageIcon icon = createImageIcon("/com/jgoodies/looks/plastic/icons/32x32/dialog-question.png",
		"question image");
		iconLbl = new JLabel(icon);
		iconLbl.setName("textIcon");

		// Closing the window disposes the dialog without sending any answer and without queuing it
		// again.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(getConfirmationTitle());

		jPanel1.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		jPanel1.setMinimumSize(new Dimension(100, 35));
		jPanel1.setPreferredSize(new Dimension(581, 35));

		confirmBtn.setText(Lang.instance().getLocalString(I18N.confirm));
		confirmBtn.setName("confirmButton");
		confirmBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				confirmBtnActionPerformed(evt);
			}
		});
		jPanel1.add(confirmBtn);

		postponeBtn.setText(Lang.instance().getLocalString(
		I18N.postponeConfirmation));
		postponeBtn.setName("postponeButton");
		postponeBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				postponeBtnActionPerformed(evt);
			}
		});
		jPanel1.add(postponeBtn);

		deniedBtn.setText(Lang.instance().getLocalString(I18N.doNotConfirm));
		deniedBtn.setName("rejectButton");
		deniedBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				deniedBtnActionPerformed(evt);
			}
		});
		jPanel1.add(deniedBtn);

		getContentPane().add(jPanel1, BorderLayout.PAGE_END);

		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		// The icon column is fixed at 76 px wide; the message column starts at 492 px and takes
		// any extra width.
		jPanel2Layout.setHorizontalGroup(
				jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(iconLbl, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)	
					.addComponent(msgLbl, GroupLayout.DEFAULT_SIZE, 492, Short.MAX_VALUE)
					.addContainerGap())
				);
		// 36 px above and 37 px below the row, and both labels have a preferred height of 50 px.
		jPanel2Layout.setVerticalGroup(
				jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
					.addGap(36, 36, 36)
					.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
						.addComponent(msgLbl, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 50, Short.MAX_VALUE)
						.addComponent(iconLbl, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 50, Short.MAX_VALUE))
					.addGap(37, 37, 37))
				);

		getContentPane().add(jPanel2, BorderLayout.CENTER);

		pack();
	}

	private static ImageIcon createImageIcon(String path, String description)
	{
		// getResource with a leading "/" resolves the path from the classpath root, not from the
		// class's package.
		URL imgURL = BlockTradeConfirmationDialog.class
		.getResource(path);
		if (imgURL != null)
		{
			return new ImageIcon(imgURL, description);
		} else
		{
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}

	public JLabel getMsgLbl()
	{
		return msgLbl;
	}

	protected void confirmBtnActionPerformed(java.awt.event.ActionEvent evt)
	{
		// The answered list is filled by the handler from incoming order and allocation events, so
		// an answer given elsewhere also blocks this one.
		if (!DelayTimerForTradeBlockHandler.getInstance().isConfirmedBlockTrade(
			trdMatchId))
		{

			String segmentName = SegmentStatusHelper.getOutSegmentName( pID );
			// A non-null name means the instrument's segment is out. The dialog then closes with
			// no answer and is not queued again.
			if ( segmentName != null ){
				JOptionPane.showMessageDialog( this,
					String.format( SEGMENT_DISABLED, segmentName ), 
					"OP: " + trdMatchId, 
					JOptionPane.INFORMATION_MESSAGE );
				dispose();
				return;
			}
			
			int maxBlockTradeAcceptSize = SingletonRegistry.getSingleton(UserAvailableFunctions.class).maxBlockTradeAcceptSize();

			// Example: with a limit of 100, a size of 150 gives compareTo > 0 and is refused,
			// while a size of exactly 100 passes. Giveups skip the test, so size is only read when
			// isGiveup is false.
			if( !isGiveup() && (size.compareTo( new BigDecimal( maxBlockTradeAcceptSize ) ) > 0) )
			{
				JOptionPane.showMessageDialog( this,
					NO_PERM_SIZE_BT + maxBlockTradeAcceptSize, 
					INSUFFICIENT_PERM,
					JOptionPane.INFORMATION_MESSAGE );
				dispose();
				return;
			}

			//Si todavia no se ejecuto una confirmación de este trade
			int resp = getConfirmDialogResponse(TITLE_CONFIRM, CONFIRM_QUESTION);
			// On No or a closed prompt nothing is sent and the dialog stays open for another
			// choice.
			if (resp == JOptionPane.YES_OPTION)
			{
				doTheConfirmation(true);
				dispose();
			}
		} else
		{
			// Si ya se ejecuto una confirmación muestro el mensaje informativo
			JOptionPane.showMessageDialog(null, ALREADY_EXECUTED,
			"OP: " + trdMatchId, JOptionPane.INFORMATION_MESSAGE);
			dispose();
		}
	}

	/**
	 * Pregunta al usuario en un ConfirmDialog y devuelve su respuesta
	 */
	private int getConfirmDialogResponse(String title, String question)
	{
		// Returns YES_OPTION, NO_OPTION or CLOSED_OPTION. Callers act only on YES_OPTION.
		return JOptionPane.showConfirmDialog(this, question, title,
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null);
	}

	private void postponeBtnActionPerformed(java.awt.event.ActionEvent evt)
	{
		// The instance is queued before dispose. A disposed Swing window can be shown again later,
		// which is how the handler reuses it.
		posponeConfirmationResponse();
		dispose();
	}

	protected void posponeConfirmationResponse(){
		despertador = new AlarmClock(DelayTimerForTradeBlockHandler.getInstance(),
			TIEMPO_POSPONER);
		// The handler skips the enqueue when the ID is already answered, so the new AlarmClock can
		// fire with nothing queued for this trade.
		DelayTimerForTradeBlockHandler.getInstance()
		.enqueueBTPendingConfirmation(this, trdMatchId);
	}
	
	protected void deniedBtnActionPerformed(java.awt.event.ActionEvent evt)
	{
		//Checkeo si ya se ejecuto una confirmación de este trade
		if (!DelayTimerForTradeBlockHandler.getInstance().isConfirmedBlockTrade(
			trdMatchId))
		{
			// Rejection has no segment or size checks; only the already-answered test applies.
			int resp = getConfirmDialogResponse(Lang.instance().getLocalString(
				I18N.ConfirmationDialog_title_cancellation), Lang.instance()
				.getLocalString(I18N.ConfirmationDialog_question_cancelOperation));
			if (resp == JOptionPane.YES_OPTION)
			{
				doTheConfirmation(false);
				dispose();
			}
		} else
		{
			//Si ya se ejecuto una confirmación muestro el mensaje informativo
			JOptionPane.showMessageDialog(null, Lang.instance().getLocalString(
					I18N.ConfirmationDialog_error_operationAlreadyExecuted),
					"OP: " + trdMatchId, JOptionPane.INFORMATION_MESSAGE);
			dispose();
		}

	}

	/**
	 * Sends the answer outward, then publishes it internally. On a ConnectionException the user is
	 * told and the trade is queued again, so it can be answered later.
	 */
	public void doTheConfirmation(boolean isConfirmed) {
		try {
			BlockTradeConfirmationEvent event = 
				new BlockTradeConfirmationEvent(oID, pID, accId, side, isConfirmed, trdMatchId, tradeRptId, user, size, price, clientId);
			
			// The giveup flag is set after construction, so the event carries it before it is
			// sent.
			event.setGiveup( isGiveup() );
			SingletonRegistry
			.getSingleton(EventDispatcher.class).sendEvent(event);
			// The internal publish is reached only after sendEvent returns, so a
			// ConnectionException means no internal event. Callers dispose the dialog even after
			// that failure, but it stays queued and can reappear.
			InternalEventService.getInstance().publish(event);
		}
		catch (ConnectionException e)
		{
			log.error(e, e);
			JOptionPane.showMessageDialog(this, e.getMessage(),
				"OP: " + trdMatchId, JOptionPane.ERROR_MESSAGE);
			posponeConfirmationResponse();
		}
	}


	public String getTradeRptId()
	{
		return tradeRptId;
	}

	public String getTrdMatchId()
	{
		return trdMatchId;
	}

	/**
	 * Any clientId set here is read by later doTheConfirmation calls, when the event is built.
	 */
	public void setClientId( String clientId ) {
		this.clientId = clientId;
	}

}
