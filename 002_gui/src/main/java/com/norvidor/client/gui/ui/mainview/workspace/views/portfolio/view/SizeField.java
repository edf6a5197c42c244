package com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.view;

import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.interfaces.ProductContextInterface;
import com.norvidor.client.util.OasisFormats;

import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Decimal text field that filters keystrokes against the parser's separators and maxDecimals, and
 * reports text changes as VALUE_CHANGE_PROP events, either at once or buffered until focus is
 * lost.
 */
public class SizeField extends JTextField implements FocusListener {

	private static final long serialVersionUID = 1L;

	private static final Log log = LogFactory.getLog(SizeField.class );

	public static final String VALUE_CHANGE_PROP = "value";

	private final char DECIMAL_POINT;
	private final char GROUP;
	private final String GROUP_STR;

	// for input
	private final DecimalFormat parser;
	// for output : we need to limit the number of decimals.
	private final DecimalFormat reformatter;

	private BigDecimal tick = BigDecimal.ONE;
	/**
	 * Zero means integers only until setMaxDecimals is called.
	 */
	private int maxDecimals = 0;

	protected ProductContextInterface prodCtx;

	private boolean scaleFromValue = false;
	private boolean selectOnFocus = false;
	private boolean bufferValueChangedEvents = false;
	private boolean useArrows = false;
	private boolean formatOnFocusLoss = true;
	private boolean limitDecimalDigits = true;


	/**
	 * Text from before the first change since the last flush; null when nothing is pending.
	 */
	private String initialValue = null;

	public SizeField() {
		this.parser = OasisFormats.newFormat();
		this.reformatter = OasisFormats.newFormat();
		updateFormatters();

		addKeyListener(new AmountKeyListener());
		// Separators come from the parser so key filtering and parsing use the same characters.
		DECIMAL_POINT = parser.getDecimalFormatSymbols().getDecimalSeparator();
		GROUP = parser.getDecimalFormatSymbols().getGroupingSeparator();
		GROUP_STR = "" + GROUP;
		addFocusListener(this);
	}

	public boolean isLimitDecimalDigits() {
		return limitDecimalDigits;
	}

	/**
	 * Defines if we allow users to enter more decimals than defined by maxDecimals<br/>
	 * Default behavior is to prevent them from doing so.
	 */
	public void setLimitDecimalDigits(boolean limitDecimalDigits) {
		this.limitDecimalDigits = limitDecimalDigits;
	}

	public boolean isFormatOnFocusLoss() {
		return formatOnFocusLoss;
	}

	/**
	 * When set to true, we will reformat text when focus is lost.<br/>
	 * This preserves keystrokes while typing but formats data when done inputting. 
	 */
	public void setFormatOnFocusLoss(boolean formatWhenDone) {
		this.formatOnFocusLoss = formatWhenDone;
	}

	public boolean isScaleFromValue() {
		return scaleFromValue;
	}

	/**
	 * When set to true, maxDecimals is automatically set to the value of scale by the setValue() method.<br/>
	 * This ensures that all decimals are preserved everywhere.
	 */
	public void setScaleFromValue(boolean scaleFromValue) {
		this.scaleFromValue = scaleFromValue;
	}

	public boolean isSelectOnFocus() {
		return selectOnFocus;
	}

	public void setSelectOnFocus(boolean selectOnFocus) {
		this.selectOnFocus = selectOnFocus;
	}

	public boolean isBufferValuechange() {
		return bufferValueChangedEvents;
	}

	public void setBufferValuechange(boolean bufferValuechange) {
		this.bufferValueChangedEvents = bufferValuechange;
	}


	public boolean isUseArrows() {
		return useArrows;
	}

	/**
	 * Use arrows and pgUp/pgDn to change value by <em>tick</em>. Default is false. 
	 */
	public void setUseArrows(boolean useArrows) {
		this.useArrows = useArrows;
	}

	@Override
	public void focusGained(FocusEvent e) {
		if (log.isDebugEnabled()) {
			log.debug("focusGained()");
		}
		if (selectOnFocus) {
			this.selectAll();
		}
		
	}


	@Override
	public void focusLost(FocusEvent e) {
		if (log.isDebugEnabled()) {
			log.debug("focusLost()");
		}
		// Formatting runs first so a buffered event reports the reformatted text.
		formatOnFocusLoss();
		flushValueChange();
	}

	private void formatOnFocusLoss() {
		if (!formatOnFocusLoss) {
			return;
		}
		if (!getText().isEmpty()) {
			// With maxDecimals 2, typed 3.14159 is shown as 3.14 here.
			String wellFormatted = reformatter.format(getBDValue());
			// apply the format policy : erases user input if she puts more decimal digits than maxDecimals 
			setText(wellFormatted);
		}		
	}

	private class AmountKeyListener implements KeyListener {

		private boolean isNumerical(char c) 
		{
			return Character.isDigit(c) || c == DECIMAL_POINT;
		}
		
		private boolean noDecimalsAllowed() {
			return maxDecimals == 0;
		}
		
		/**
		 *  only one decimal point is allowed. Make sure it is absent or selected, in which case the whole content will be replaced.
		 */
		private boolean decimalPointPresentAndNotSelected(){
			return (getText().indexOf(DECIMAL_POINT) != -1) && (getSelectedText() == null || getSelectedText().indexOf(DECIMAL_POINT) == -1);
		}
		
		/**
		 * Verifies if the cursor is placed in the decimal part and there is already a position for decimal point.
		 */
		private boolean cursorInDecimalPart() {
			int existingDecimalPos = getText().indexOf(DECIMAL_POINT);
			// A caret exactly at the point counts as integer part, so digits typed before the
			// point are never capped.
			return (getCaretPosition() > existingDecimalPos && existingDecimalPos != -1);
		}
		
		private int getNumDecimalDigits() {
			int posDecimal = getText().indexOf(DECIMAL_POINT);
			// A trailing point counts as no decimals: "12." gives 0, "12.50" gives 2 when the
			// separator is a dot.
			if (posDecimal == -1 || posDecimal == getText().length() - 1) {
				return 0;
			}
			return getText().substring(posDecimal + 1).length();
		}
		
		private boolean reachedMaxDecimalDigitsAndNoDigitSelectedForDeletion() {
			// we already have as many decimals as allowed
			return (getNumDecimalDigits() == maxDecimals) && !decimalTextSelected();
		}
		
		/**
		 * Returns true if part of the text that is selected is decimal.
		 */
		private boolean decimalTextSelected() {
			// Without a decimal point indexOf is -1, so any non-empty selection counts.
			return (getSelectionEnd() > getText().indexOf(DECIMAL_POINT) && getSelectedText() != null && getSelectedText().length() > 0);
		}
		
		/**
		 * Determines if this character should be output or discarded based on the following criteria :
		 * <ul>
		 *   <li>characters are neither digits, decimal separator nor grouping separator</li>
		 *   <li>the decimal separator is used in an integer</li>
		 *   <li>decimal separator is used multiple times</li>
		 *   <li>the maximum number of decimal digits is already reached</li>
		 * </ul>
		 */
		private boolean shouldDiscard(KeyEvent e) {
			char charTyped = e.getKeyChar();
			// A minus sign is discarded here, so negative values cannot be typed; grouping
			// separators pass and are stripped before parsing.
			if (!isNumerical(charTyped) && (charTyped != GROUP)) {
				return true;
			}
			if (charTyped == DECIMAL_POINT) {
				if (noDecimalsAllowed()) {
					// if decimals not allowed at all
					return true;
				}
				if (decimalPointPresentAndNotSelected()){
					return true;
				}
			}
			
			// if the max decimal places already reached and we are not selecting decimal digits for replacement
			// return true - discard the key typed
			if (cursorInDecimalPart() && reachedMaxDecimalDigitsAndNoDigitSelectedForDeletion() & limitDecimalDigits) {
				return true;
			}
			return false;
		}

		@Override
		public void keyTyped(KeyEvent e) {
			if (shouldDiscard(e)) {
				consumeEvent(e);
				return;
			}
			fireValueChangedEvent();
		}


		@Override
		public void keyPressed(KeyEvent e) {
			int key = e.getKeyCode();
			boolean change = false;
			if (key == KeyEvent.VK_DOWN || key == KeyEvent.VK_PAGE_DOWN) {
				if (useArrows) {
					BigDecimal offset = tick.negate();
					// Consuming keeps the key from reaching the field's and its ancestors' key
					// bindings, even when arrows are off.
					SwingUtilities.invokeLater(() -> applyOffset(offset) );
					change = true;
				}
				consumeEvent(e);
			}
			else if (key == KeyEvent.VK_UP || key == KeyEvent.VK_PAGE_UP) {
				if (useArrows) {
					SwingUtilities.invokeLater(() -> applyOffset(tick) );
					change = true;
				}
				consumeEvent(e);
			}
			// deletions change the value as well
			else if (key == KeyEvent.VK_DELETE  || key == KeyEvent.VK_BACK_SPACE) {
				// The typed char of a deletion is discarded by shouldDiscard, so the change check
				// is started from the key press.
				change = true;
			}
			// fire property change
			if (change) {
				// The comparison is queued after the offset above, so it sees the text with the
				// tick applied.
				fireValueChangedEvent();
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}

		private void consumeEvent(KeyEvent e) {
			e.consume();
		}
	}

	private void fireValueChangedEvent() {
		// use SwingUtilities.invokeLater to make sure the text has been updated, since we are reacting to keystrokes;
		// this also allows a very trivial implementation of buffered valueChange events.
		String oldValue = getText();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// A keystroke that left the text unchanged fires nothing.
				if (!oldValue.equals(SizeField.this.getText())) {
					if (bufferValueChangedEvents) {
						// record old value only
						if (initialValue==null) {
							// Only the first change since the last flush is kept, so the flush
							// reports the text from before the whole edit.
							initialValue = oldValue;
						}
					}
					else {
						if (log.isDebugEnabled()) {
							log.debug("firePropertyChange now...");
						}
						// fire property change event now
						firePropertyChange(VALUE_CHANGE_PROP, oldValue, getText());
					}
				}
			}
		};
		SwingUtilities.invokeLater(runnable);
	}

	private void flushValueChange() {
		if (log.isDebugEnabled()) {
			log.debug("flushValueChange()");
		}
		if (!bufferValueChangedEvents) {
			return;
		}
		String newValue = getText();
		if (log.isDebugEnabled()) {
			log.debug("Flushing ["+"oldValue=" + initialValue + ", newValue=" + newValue+"]");
		}
		// If the text ended where it started, nothing fires and initialValue stays set.
		if (initialValue != null && !initialValue.equals(newValue)) {
			firePropertyChange(VALUE_CHANGE_PROP, initialValue, newValue);
			initialValue = null;
		}
	}


	protected String removeGrouping(String str) {
		return str.replace(""+GROUP, "");
	}

	
	private void updateFormatters() {
		int decimals = maxDecimals;
		parser.setMaximumFractionDigits(decimals);
		reformatter.setMaximumFractionDigits(decimals);
	}

	/**
	 * Get the <em>current</em> entered value.
	 * @return the value, null if empty, or zero if the entered data does not parse
	 */
	public BigDecimal getBDValue() 
	{
		if (log.isDebugEnabled()) {
			log.debug("getBDValue(" + getText()+")");
		}
		try {
			String text = getText().trim();
			if (text.isEmpty()) {
				return null;
			}
			
			// remove grouping
			text = text.replace(GROUP_STR, "");
			// The cast requires the parser to return BigDecimal; parse reads a leading number, so
			// "12abc" gives 12.
			return (BigDecimal) parser.parse(text);
		} catch (ParseException e) {
			log.error("Programming error : entered value does not parse but typing should be prevalidated.", e);
			return BigDecimal.ZERO;
		}
	}

	private void applyOffset(BigDecimal offset) {
		BigDecimal current = getBDValue();
		BigDecimal newValue = (current == null ? BigDecimal.ZERO : current).add(offset);
		setValue(newValue);
	}

	/**
	 * set the value displayed
	 * @param value
	 */
	public void setValue(BigDecimal value) 
	{
		if (scaleFromValue) {
			// Decimals follow the value's scale: 1.250 allows three, and a negative scale is
			// clamped to zero.
			setMaxDecimals(value.scale());
		}
		// reformat to apply decimal cap to displayed value
		setText(reformatter.format(value));
	}

	public BigDecimal getTick() {
		return tick;
	}

	public void setTick(BigDecimal tick) {
		this.tick = tick;
	}

	public int getMaxDecimals() {
		return maxDecimals;
	}

	public void setMaxDecimals(int maxDecimals) 
	{
		this.maxDecimals = Math.max(0, maxDecimals);
		// Parser and reformatter share the cap so display and parsing agree.
		updateFormatters();
	}

	public void setProductContext(ProductContextInterface pContext) 
	{
		this.prodCtx = pContext;
	}

	public static void log(Object msg) {
		System.out.println(""+msg);
	}
	
	// ---------------------------------------------------------------------
	// DEBUG
	// ---------------------------------------------------------------------

	private static void init() {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setLayout(new FlowLayout());
		SizeField field  = new SizeField();
		field.setColumns(20);
		field.setUseArrows(false);
		field.setMaxDecimals(6);
		field.setBufferValuechange(false);
		field.setSelectOnFocus(false);
		field.setValue(new BigDecimal("99.2"));
		JTextArea textArea = new JTextArea(1,25);
		textArea.setEditable(false);
		
		// Change behavior to test buffering
		PropertyChangeListener propListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				textArea.setText(evt.getOldValue() +" --> "+evt.getNewValue());
				log.info("TEST : " + evt);
			}
		};
		field.addPropertyChangeListener(VALUE_CHANGE_PROP, propListener);
		frame.add(field);
		frame.add(textArea);
		frame.pack();
        frame.setVisible(true);
	}
	
	public static void main(String[] args) {
		OasisRegistry.instance().set(Boolean.class, "useGrouping", true);
		SwingUtilities.invokeLater(() -> init());
	}
}
