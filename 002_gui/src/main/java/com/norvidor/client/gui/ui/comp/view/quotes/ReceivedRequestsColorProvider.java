/*
 * Picks the color pair for each row of the received quote requests table from the request's
 * ReceivedFlowStatus. The row-based lookup reads the request from the table's
 * ReceivedRequestsTableModel and hands it to the request-based lookup, which maps each flow status
 * through one switch. The per-cell background and foreground getters are refused, so callers must
 * go through getColorPair.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.quotes.ReceivedFlowStatus;
import com.norvidor.client.gui.util.ColorSuite;

import java.awt.Color;

import javax.swing.JTable;

public class ReceivedRequestsColorProvider implements QuoteRequestColorProvider {

	
	private static final Color WHITE = Color.WHITE;
	private static final Color NAVY = new Color(0,0,78);
	private static final Color BLACK = Color.BLACK;
	private static final Color RED = ColorSuite.REAL_RED;
	private static final Color GREEN = ColorSuite.DARK_GREEN;
	private static final Color GREY = ColorSuite.DARK_GRAY;
	private static final Color ORANGE = ColorSuite.ORANGE;
	
	/**
	 * Returned for any flow status that the switch in getColorPair(QuoteRequest) does not list.
	 */
	private static final ColorPair DEFAULT_COLOR = new ColorPair(BLACK, ORANGE);
	private static final ColorPair EXPIRED_REQUEST_COLOR = new ColorPair(WHITE,BLACK);
	private static final ColorPair ACTIVE_REQUEST_COLOR = new ColorPair(WHITE,RED);
	private static final ColorPair QUOTE_DECLINED_COLOR = new ColorPair(WHITE,NAVY);
	private static final ColorPair ACCEPTED_CONTRIBUTION_COLOR = new ColorPair(WHITE,GREEN);
	
	/**
	 * Holds the same two colors as ACCEPTED_CONTRIBUTION_COLOR, so a request with a valid entry
	 * and one whose result was accepted are drawn alike.
	 */
	private static final ColorPair MY_ACCEPTED_QUOTES_COLOR = new ColorPair(WHITE,GREEN);
	private static final ColorPair QUOTE_EXPIRED_COLOR = new ColorPair(WHITE,GREY);
	

	/**
	 * Table whose model is read on every row lookup; it must hold a ReceivedRequestsTableModel or
	 * the cast in getColorPair(int, int) throws ClassCastException.
	 */
	private JTable table;

	
	
	/**
	 * @param table
	 */
	public ReceivedRequestsColorProvider(JTable table) {
		super();
		this.table = table;
	}

	
	@Override
	public ColorPair getColorPair(int row, int col) {
		// The column is ignored, so every cell of a row gets the same pair; the row index goes to
		// the model unchanged.
		ReceivedRequestsTableModel model = (ReceivedRequestsTableModel)table.getModel();
		QuoteRequestRecord requestRecord = model.getQuoteRequestRecord(row);
		QuoteRequest request = requestRecord.getQuoteRequest();
		return getColorPair(request);
	}


	@Override
	public ColorPair getColorPair(QuoteRequest request) {
		ReceivedFlowStatus flowStatus = ReceivedFlowStatus.get(request);
		ColorPair result = DEFAULT_COLOR;
		
		// Rejected entries are colored like requests with no entry: active while quoting is open,
		// expired once it closes.
		switch(flowStatus){
			
			
			case QUOTING_OPEN_NO_ENTRY:
			case QUOTING_OPEN_REJECTED_ENTRY:
				result = ACTIVE_REQUEST_COLOR;
				break;
				
				
			case QUOTING_OPEN_VALID_ENTRY:
			case QUOTING_CLOSED_VALID_ENTRY:
				result = MY_ACCEPTED_QUOTES_COLOR;
				break;
				
			case QUOTING_CLOSED_NO_ENTRY:
			case QUOTING_CLOSED_REJECTED_ENTRY:
				result = EXPIRED_REQUEST_COLOR;
				break;
			
			case QUOTING_CLOSED_EXPIRED_RESULT:
				result = QUOTE_EXPIRED_COLOR;
				break;
				
			case QUOTING_CLOSED_DECLINED_RESULT:
				result = QUOTE_DECLINED_COLOR;
				break;
				
			case QUOTING_CLOSED_ACCEPTED_RESULT:
				result = ACCEPTED_CONTRIBUTION_COLOR;
				break;
		}
		return result;
	}


	@Override
	public synchronized Color getBackground(int row, int column) {
		// Both per-cell getters always throw UnsupportedOperationException; the renderer has to
		// ask for the whole pair instead.
		throw new UnsupportedOperationException("Use getColorPair()");
	}


	@Override
	public synchronized Color getForeground(int row, int column) {
		throw new UnsupportedOperationException("Use getColorPair()");
	}
	
}
