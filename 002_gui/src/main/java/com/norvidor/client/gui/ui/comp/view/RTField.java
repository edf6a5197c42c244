package com.norvidor.client.gui.ui.comp.view;

import com.norvidor.client.arch.common.product.Ticks;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.preferences.GeneralLookPreferencesEditor;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.interfaces.ProductContextInterface;
import com.norvidor.client.util.DebugTools;
import com.norvidor.client.util.OasisFormats;

import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Numerical field being able to increment or decrement its value based on a series of intervals and
 * decimal places.
 * 
 * Set wanted ticks with setTicks(Ticks). Do not forget to also set number of decimal places with
 * setMaxDecimals(int).
 * 
 * Use arrows to modify value when they have been pressed.
 */
public class RTField extends JTextField implements FocusListener, Observer {
	/**
	 * Serializable through JTextField; the id is kept fixed.
	 */
	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(RTField.class);

	/**
	 * Property name when the "value has changed" event is fired.
	 */
	public static final String VALUE_CHANGE_PROP = "value";
	private final char MINUS_SIGN = '-';
	private final char DECIMAL_POINT;
	private final char GROUP;
	private final String GROUP_STR;

	/** Parse behavior. */
	private final DecimalFormat parser;
	/** Print behavior. */
	private final DecimalFormat reformatter;
	private BigDecimal tick = BigDecimal.ONE;

	private Ticks ticks = null;
	private int maxDecimals = 0;
	protected ProductContextInterface prodCtx;
	private boolean scaleFromValue = false;// If true, set the max decimals based on the incoming value's scale
	private boolean selectOnFocus = true;
	private boolean bufferValueChangedEvents = false;
	private boolean useArrows = true;
	private boolean formatOnFocusLoss = true;
	private boolean limitDecimalDigits = true;

	/**
	 * Value at start when user starts to change the field so we can fire a value change event when user had finished
	 * editing (FocusLost)
	 */
	private String initialValue = null;
	private boolean wheeling = false;
	private boolean detachedFromPreferences = false;

	/**
	 * Registers again for preference changes when the field is shown after having been removed,
	 * and applies the current preferences.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		if (detachedFromPreferences) {
			detachedFromPreferences = false;
			getPreferencesEditor().addObserver(this);
			update(null, null);
		}
	}

	/**
	 * Stops preference updates while the field is not part of a displayed hierarchy.
	 */
	@Override
	public void removeNotify() {
		getPreferencesEditor().deleteObserver(this);
		detachedFromPreferences = true;
		super.removeNotify();
	}

	public boolean isWheeling() {
		return wheeling;
	}

	/**
	 * Allows the value to be moved up or down the ticks with the mouse wheel.
	 */
	public void setWheeling(final boolean wheeling) {
		this.wheeling = wheeling;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update(Observable o, Object arg) {
		// Nothing to do here, by default
		DebugTools.stackDumpWarning(log, "This method should be overridden by " + this.getClass().getSimpleName());
	}

	/**
	 * Returns GeneralLookPreferencesEditor.
	 */
	protected GeneralLookPreferencesEditor getPreferencesEditor() {
		return SingletonRegistry.getSingleton(GeneralLookPreferencesEditor.class);
	}

	/**
	 * Both formats are built before updateFormatters runs. At this point maxDecimals is still 0,
	 * so both allow no decimals until setMaxDecimals is called.
	 */
	public RTField() {
		super();
		parser = OasisFormats.newFormat();
		reformatter = OasisFormats.newFormat();

		updateFormatters();
		addKeyListener(new AmountKeyListener());

		// Separators come from the parser's symbols, so key filtering accepts the same decimal
		// character that getBDValue parses.
		DECIMAL_POINT = parser.getDecimalFormatSymbols().getDecimalSeparator();
		GROUP = parser.getDecimalFormatSymbols().getGroupingSeparator();
		GROUP_STR = "" + GROUP;

		addFocusListener(this);
		addRollyListener();
		// Registers for preference changes, then applies the current preferences once. The base
		// update only logs a warning, so subclasses are expected to override it.
		getPreferencesEditor().addObserver(this);
		update(null, null);
	}

	public boolean isLimitDecimalDigits() {
		return limitDecimalDigits;
	}

	/**
	 * If false, nothing prevents from entering a decimal after having reached the number of allowed decimals. The input
	 * decimals are rounded when field loses focus.
	 */
	public void setLimitDecimalDigits(boolean limitDecimalDigits) {
		this.limitDecimalDigits = limitDecimalDigits;
	}

	public boolean isFormatOnFocusLoss() {
		return formatOnFocusLoss;
	}

	/**
	 * If true, grouping separators and forced decimals will be shown when field loses focus.
	 */
	public void setFormatOnFocusLoss(boolean formatWhenDone) {
		this.formatOnFocusLoss = formatWhenDone;
	}

	public boolean isScaleFromValue() {
		return scaleFromValue;
	}

	/**
	 * If true, maxDecimal will be updated every time the value is set ({@link #setValue(BigDecimal)}) If false,
	 * setMaxDecimals(int#) must be called at least once to have a deterministic result.
	 */
	public void setScaleFromValue(boolean scaleFromValue) {
		this.scaleFromValue = scaleFromValue;
	}

	public boolean isSelectOnFocus() {
		return selectOnFocus;
	}

	/**
	 * If true, all is selected when the component gains focus.
	 */
	public void setSelectOnFocus(boolean selectOnFocus) {
		this.selectOnFocus = selectOnFocus;
	}

	public boolean isBufferValuechange() {
		return bufferValueChangedEvents;
	}

	/**
	 * False by default. If set to True, property change event will be fired on focus lost
	 */
	public void setBufferValuechange(boolean bufferValuechange) {
		this.bufferValueChangedEvents = bufferValuechange;
	}

	public boolean isUseArrows() {
		return useArrows;
	}

	/**
	 * True by default.
	 */
	public void setUseArrows(boolean useArrows) {
		this.useArrows = useArrows;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void focusGained(FocusEvent e) {
		if (log.isDebugEnabled()) {
			log.debug("focusGained()");
		}

		if (selectOnFocus) {
			selectAll();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void focusLost(FocusEvent e) {
		if (log.isDebugEnabled()) {
			log.debug("focusLost()");
		}
		// Formatting runs before the flush, so a buffered event reports the reformatted text as
		// its new value.
		formatOnFocusLoss();
		flushValueChange();
	}

	private void formatOnFocusLoss() {
		if (!formatOnFocusLoss) {
			return;
		}
		// Empty text stays empty, meaning "no value". Unparseable text comes back from getBDValue
		// as zero and is shown formatted.
		if (!getText().isEmpty()) {
			// Updates text if invalid char was encountered (like "34..4")
			String wellFormatted = reformatter.format(getBDValue());
			setText(wellFormatted);
		}
	}

	/** Defines how numbers can be entered. */
	private class AmountKeyListener implements KeyListener {
		private boolean isNumerical(char c) {
			return Character.isDigit(c) || c == DECIMAL_POINT;
		}

		private boolean noDecimalsAllowed() {
			return maxDecimals == 0;
		}

		/**
		 * A second decimal point is refused unless the existing one is inside the selection and
		 * will be replaced.
		 */
		private boolean decimalPointPresentAndNotSelected() {
			return getText().indexOf(DECIMAL_POINT) != -1
					&& (getSelectedText() == null || getSelectedText().indexOf(DECIMAL_POINT) == -1);
		}

		private boolean charPresent(char c) {
			return getText().indexOf(c) != -1;
		}

		private boolean charSelected(char c) {
			return getSelectedText() != null && getSelectedText().indexOf(c) > -1;
		}

		private boolean cursorInDecimalPart() {
			int existingDecimalPos = getText().indexOf(DECIMAL_POINT);
			// Only a caret strictly after the point counts as being in the decimal part. A caret
			// just before the point does not.
			return getCaretPosition() > existingDecimalPos && existingDecimalPos != -1;

		}

		private int getNumDecimalDigits() {
			int decimalPos = getText().indexOf(DECIMAL_POINT);
			// A trailing point, as in "12.", counts as 0 decimal digits.
			if (decimalPos != -1 && decimalPos != getText().length() - 1) {
				return getText().substring(decimalPos + 1).length();
			} else {
				return 0;
			}
		}

		private boolean reachedMaxDecimalDigitsAndNoDigitSelectedForDeletion() {
			return getNumDecimalDigits() == maxDecimals && !decimalTextSelected();
		}

		private boolean decimalTextSelected() {
			// With no point in the text, indexOf is -1, so any non-empty selection counts here.
			return getSelectionEnd() > getText().indexOf(DECIMAL_POINT) && getSelectedText() != null
					&& getSelectedText().length() > 0;
		}

		private boolean shouldDiscard(KeyEvent e) {
			char charTyped = e.getKeyChar();

			if (!isNumerical(charTyped) && charTyped != GROUP && charTyped != MINUS_SIGN) {
				// Typed char is not a digit, a decimal point, a grouping separator or a minus sign, discard it
				return true;
			}
			// Minus Sign can not be added twice
			if (charTyped == MINUS_SIGN) {
				boolean present = charPresent('-');
				boolean selected = charSelected('-');

				if (present && !selected) {
					// Minus sign present and not being overwritten
					return true;
				}

				// Minus sign must be the first char
				if (getCaretPosition() > 0) {
					// With the caret past the start, a minus is kept only when the selection
					// begins at index 0, so the minus replaces the leading text.
					return getSelectionStart() > 0;
				}
			}

			// If no decimals allowed, discard 'DECIMAL_POINT'
			if (charTyped == DECIMAL_POINT) {
				if (noDecimalsAllowed()) {
					return true;
				}

				// Decimal point could being overwritten by caret: must be selected
				if (decimalPointPresentAndNotSelected()) {
					return true;
				}
			}

			/*
			 * If cursor is in decimals part and digits reached the max decimals, discard key entered. However if some
			 * digit is selected, keep the key for it will be zeroed out.
			 */
			if (cursorInDecimalPart()) {
				// With maxDecimals 2 and text "1.25", typing '3' at the end is discarded. With "5"
				// selected the key is kept. When limitDecimalDigits is false this check never
				// discards.
				if (reachedMaxDecimalDigitsAndNoDigitSelectedForDeletion() & limitDecimalDigits) {
					// Discard char - user reached limit of decimal digits
					return true;
				}
			}

			// Key ok
			return false;
		}

		@Override
		public void keyTyped(KeyEvent e) {
			if (shouldDiscard(e)) {
				// Do not add discarded keys nor fire change's signal
				consumeEvent(e);
				return;
			}

			// Accepted keys have not yet reached the document. The check runs later and compares
			// the text.
			fireValueChangedEvent();
		}

		private void consumeEvent(KeyEvent e) {
			e.consume();
		}

		/** Allows incrementing / decrementing value based on arrow's key press. */
		@Override
		public void keyPressed(KeyEvent e) {
			int key = e.getKeyCode();
			boolean change = false;

			// Page keys behave like arrows. The key is consumed even when useArrows is false, so
			// no other handler acts on it.
			if (key == KeyEvent.VK_DOWN || key == KeyEvent.VK_PAGE_DOWN) {
				if (useArrows) {
					moveDownTick();
					change = true;
				}
				consumeEvent(e);
			} else if (key == KeyEvent.VK_UP || key == KeyEvent.VK_PAGE_UP) {
				if (useArrows) {
					moveUpTick();
					change = true;
				}
				consumeEvent(e);
			} else if (key == KeyEvent.VK_BACK_SPACE || key == KeyEvent.VK_DELETE) {
				// Fires only if the text really changes, because fireValueChangedEvent compares it
				// later.
				change = true;
			}

			if (change) {
				// Tick moves and this check are both queued with invokeLater and run in order, so
				// the comparison sees the ticked value.
				fireValueChangedEvent();
			}
		}

		/** Not used. */
		@Override
		public void keyReleased(KeyEvent e) {
		}
	}

	/**
	 * Does nothing without ticks. The new value is valueAndStep.value minus the step. For example,
	 * 662.20 with a step of 0.1 becomes 662.10.
	 */
	private void moveDownTick() {
		if (ticks != null) {
			BigDecimal currentValue = getBDValue();
			Ticks.ValueAndStep valueAndStep = ticks.getDownTick(currentValue);
			// Invoke on event dispatching thread
			final BigDecimal offset = valueAndStep.step.negate();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					applyOffset(valueAndStep.value, offset);
				}
			});
		}
	}

	/**
	 * The new value is valueAndStep.value plus the step. For example, 662.20 with a step of 0.1
	 * becomes 662.30.
	 */
	private void moveUpTick() {
		if (ticks != null) {
			BigDecimal currentValue = getBDValue();
			Ticks.ValueAndStep valueAndStep = ticks.getUpTick(currentValue);
			// Invoke on event dispatching thread
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					applyOffset(valueAndStep.value, valueAndStep.step);
				}
			});
		}
	}

	/**
	 * Captures the text before the edit. The queued check fires only when the string differs, so
	 * "1.0" to "1.00" counts as a change.
	 */
	private void fireValueChangedEvent() {
		// Buffer old value
		final String oldValue = getText();

		// Invoke later for event to read this component actual and final value
		Runnable runnable = new Runnable() {
			public void run() {
				// Fire change event if value really changed
				if (!oldValue.equals(RTField.this.getText())) {
					// While buffering, only the text from before the first edit is kept as the
					// baseline, until flushValueChange fires and clears it.
					if (bufferValueChangedEvents) {
						// buffer value
						if (initialValue == null) {
							initialValue = oldValue;
						}
					} else {
						// Dont buffer value changed
						if (log.isDebugEnabled()) {
							log.debug("firePropertyChange now...");
						}
						firePropertyChange(VALUE_CHANGE_PROP, oldValue, RTField.this.getText());
					}
				}
			}
		};
		SwingUtilities.invokeLater(runnable);
	}

	/** Flush change last edit (if any) */
	private void flushValueChange() {
		if (log.isDebugEnabled()) {
			log.debug("flushValueChange()");
		}
		if (!bufferValueChangedEvents) {
			return;
		}
		String newValue = getText();
		if (log.isDebugEnabled()) {
			log.debug("Flushing [oldValue=" + initialValue + ", newValue=" + newValue + "]");
		}
		// If the text ends equal to the baseline, no event fires and the baseline is kept for
		// later edits.
		if (initialValue != null && !initialValue.equals(newValue)) {
			RTField.this.firePropertyChange(VALUE_CHANGE_PROP, initialValue, newValue);
			initialValue = null;
		}
	}

	protected String removeGrouping(String str) {
		return str.replace("" + GROUP, "");
	}

	/**
	 * The reformatter pads or rounds to exactly maxDecimals digits. With 2, the value 662.2 prints
	 * as "662.20".
	 */
	protected void updateFormatters() {
		int decimals = maxDecimals;

		// Limit the number of decimals after separator for the parser
		parser.setMaximumFractionDigits(decimals);
		// maxDecimals precisely
		reformatter.setMinimumFractionDigits(decimals);
		reformatter.setMaximumFractionDigits(decimals);
	}

	/**
	 * Returns the BigDecimal value represented by this field.<br>
	 * An empty text returns null.
	 * 
	 * @return {@code BigDecimal.ZERO} if this component contains a non-null but unparseable string.
	 */
	public BigDecimal getBDValue() {
		if (log.isDebugEnabled()) {
			log.debug("getBDValue(" + getText() + ")");
		}
		try {
			String text = getText().trim();
			if (text.isEmpty()) {
				return null;
			} else {
				// Grouping separators are removed before parsing. DecimalFormat.parse reads the
				// longest valid prefix, so "34..4" parses as 34. Text with no leading number lands
				// in the catch and yields zero.
				text = text.replace(GROUP_STR, "");

				return (BigDecimal) parser.parse(text);
			}
		} catch (ParseException e) {
			log.error("Programming error : entered value does not parse but typing should be prevalidated.", e);
			return BigDecimal.ZERO;
		}
	}

	/**
	 * Logs and leaves the text unchanged when the tick lookup gave no value or step.
	 */
	private void applyOffset(BigDecimal currentValue, BigDecimal offset) {
		if (currentValue == null || offset == null) {
			log.error("currentValue=" + currentValue + ", offset=" + offset);
			return;
		}
		BigDecimal newValue = currentValue.add(offset);
		setValue(newValue);
	}

	/**
	 * Sets this component's value. The {@code BigDecimal} parameter is rounded to respect the maximum
	 * decimals allowed.<br>
	 * A null BigDecimal sets an empty text.
	 * 
	 * @param value A null {@code BigDecimal} will reset this field to blank text value.
	 */
	public void setValue(BigDecimal value) {
		// Programmatic sets fire no VALUE_CHANGE_PROP event.
		if (value == null) {
			setText("");
		} else {
			// Reflects perfectly the defined maxDecimals...
			if (scaleFromValue) {
				// A negative scale clamps to 0. For example, 1E+3 has scale -3 and gets 0
				// decimals.
				setMaxDecimals(value.scale());
			}
			setText(reformatter.format(value));
		}
	}

	public Ticks getTicks() {
		return ticks;
	}

	/**
	 * Sets the range of values with their tick lot sizes.
	 */
	public void setTicks(Ticks ticks) {
		this.ticks = ticks;
	}

	public int getMaxDecimals() {
		return maxDecimals;
	}

	/**
	 * Sets the number of decimals allowed for this component.
	 * 
	 * @param noDecimals If less than zero, sets it to zero.
	 */
	public void setMaxDecimals(int noDecimals) {
		// The formatters change, but the current text is not reformatted.
		maxDecimals = Math.max(0, noDecimals);
		updateFormatters();
	}

	public void setProductContext(ProductContextInterface pContext) {
		this.prodCtx = pContext;
	}

	protected int getDecimalQtyForProd() {
		// Falls back to 3 when the product context throws ApplicationException. A null prodCtx
		// throws NullPointerException instead.
		int cantDec = 3;
		try {
			cantDec = prodCtx.getPriceDecimalPlaces();
		} catch (ApplicationException e) {
			if (log.isDebugEnabled()) {
				log.debug(e);
			}
		}
		return cantDec;
	}

	/**
	 * Allows to scroll accross the valid price range with the mouse.
	 */
	public class RollyListener implements MouseWheelListener {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			// check Wheeling pref:
			if (!wheeling) {
				return;
			}

			// Negative rotation steps up and any other value steps down. Wheel moves change the
			// text without firing VALUE_CHANGE_PROP.
			if (e.getWheelRotation() < 0) {
				moveUpTick();
			} else {
				moveDownTick();
			}

		}

	}

	public void addRollyListener() {
		addMouseWheelListener(new RollyListener());
	}

	public static void log(Object msg) {
		System.out.println("" + msg);
	}

	private static void init() {
		JFrame f = new JFrame();
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setLayout(new FlowLayout());
		final RTField field = new RTField();
		field.setColumns(20);

		// Add ticks
		Ticks ticks = new Ticks(2);
		ticks.addInterval(new BigDecimal("0.00"), new BigDecimal("99.99"), new BigDecimal("0.01"));
		ticks.addInterval(new BigDecimal("100.00"), new BigDecimal("999.90"), new BigDecimal("0.1"));
		ticks.addInterval(new BigDecimal("1000.00"), null, new BigDecimal("1"));
		field.setTicks(ticks);
		field.setUseArrows(true);
		field.setMaxDecimals(2);
		field.setBufferValuechange(false);
		field.setValue(new BigDecimal("662.20"));

		final JTextArea textArea = new JTextArea(1, 25);
		textArea.setEditable(false);
		PropertyChangeListener propListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				textArea.setText(evt.getOldValue() + " --> " + evt.getNewValue());
				log.info("TEST : " + evt);
			}
		};
		field.addPropertyChangeListener(VALUE_CHANGE_PROP, propListener);

		f.add(field);
		f.add(textArea);

		f.pack();
		f.setVisible(true);
	}

	public static void main(String[] args) {
		OasisRegistry.instance().set(Boolean.class, "useGrouping", true);

		// Must instantiate GUI from within event dispatching thread
		SwingUtilities.invokeLater(() -> init());
	}
}
