/*
 * Builds a Swing preferences page for order entry with three titled sections stacked top to
 * bottom. The first section has checkboxes that hide order-entry buttons, the second has
 * checkboxes that hide two price fields, and the third has three default-value checkboxes, each
 * followed by read-only explanatory text. The constructor builds the whole component tree at once
 * from localized strings held in fields, then keeps the editor passed in. The owning editor loads
 * checkbox state through matchGuiToDefaultPreferences or matchGuiToStoredPreferences and reads it
 * back through the getters, each of which returns the selection as the string "true" or "false".
 * Whether the send-RFQ and block-trade rows are shown depends on a quotes toggle and user
 * permissions checked while building.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.StringPadding;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.UserAvailableFunctions;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderEntryPreferencesPanel extends JPanel implements PreferencesPanelInterface {

    /**
     * Width argument handed to StringPadding.center for every button caption below; being static,
     * it is set at class load, before any instance field initializer reads it.
     */
    private static int buttonSize = 20;

    /*TITLES*/
    private final String TITLE = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_orderEntry_title);
    private final String DEFAULT_VALUES = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_orderEntry_defaultValues);
    private final String BUTTONS_TO_HIDE = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_orderEntry_buttonsToHide);
    private final String HIDE_FIELDS = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_orderEntry_hideFields);

    /*DEFAULT VALUES LABELS*/
    private final String BOOK = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_orderEntry_book);
    /**
     * TEXT1 to TEXT3 are joined into bookOrderText further down, while TEXT4 is shown on its own
     * in a bold text area under them.
     */
    private final String TEXT1 = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_orderEntry_book_text1);
    private final String TEXT2 = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_orderEntry_book_text2);
    private final String TEXT3 = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_orderEntry_book_text3);
    private final String TEXT4 = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_orderEntry_book_text4);
    /**
     * CANCEL_PREV_TEXT2 is shown in bold beneath the italic cancelPreviousOrdersText.
     */
    private final String CANCEL_PREV = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_orderEntry_cancelPrevious);
    private final String CANCEL_PREV_TEXT = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_orderEntry_cancelPrevious_text);
    private final String CANCEL_PREV_TEXT2 = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_orderEntry_cancelPrevious_text2);
    private final String CANCEL_CONFIRMATION = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_orderEntry_cancelConfirmation);
    private final String CANCEL_CONFIRMATION_TEXT = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_orderEntry_cancelConfirmation_text);

    /*HIDE BUTTONS LABELS*/
    private final String CANCEL_BID =
            StringPadding.center(Lang.instance().getLocalString(I18N.OperationSelection_bid_out), buttonSize);
    private final String BUY =
            StringPadding.center(Lang.instance().getLocalString(I18N.OperationSelection_buy), buttonSize);

    /**
     * These two raw strings exist only to build CANCEL_BY_ACC and must stay declared above it,
     * since a forward reference by simple name in a field initializer does not compile.
     */
    private final String cancelByStr = Lang.instance().getLocalString(I18N.OperationSelection_cancel_by_account);
    private final String cancelAccountStr = Lang.instance().getLocalString(I18N.OperationSelection_cancel_account);
    /**
     * Joins the two parts with one space before padding, so the button reads as a single caption.
     */
    private final String CANCEL_BY_ACC =
            StringPadding.center(cancelByStr + " " +cancelAccountStr, buttonSize);
    private final String SEND_RFQ =
            StringPadding.center(Lang.instance().getLocalString(I18N.OperationSelection_rfq), buttonSize);
    private final String CANCEL_OFFER =
            StringPadding.center(Lang.instance().getLocalString(I18N.OperationSelection_offer_out), buttonSize);
    private final String SELL =
            StringPadding.center(Lang.instance().getLocalString(I18N.OperationSelection_sell), buttonSize);
    private final String BLOCK_TRADE =
            StringPadding.center(Lang.instance().getLocalString(I18N.OperationSelection_blockTrade), buttonSize);


    /*HIDE FIELDS LABELS*/
    private final String EQV_PRICE_FIELD = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_orderEntry_eqvPriceField);
    private final String EQV_STOP_PRICE_FIELD = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_orderEntry_eqvStopPriceField);

    /**
     * Works because field initializers run in textual order, so TEXT1 to TEXT3 already hold their
     * localized values here; the parts are separated by "\n\r".
     */
    private String bookOrderText = TEXT1 + "\n\r" + TEXT2 + "\n\r"+ TEXT3;
    private String cancelPreviousOrdersText = CANCEL_PREV_TEXT;
    private String cancelConfirmationText = CANCEL_CONFIRMATION_TEXT;

   /*DEFAULT VALUES EDITORS*/
    private JCheckBox bookOrder;
    /**
     * Not final, because buildDefaultValuesPanel creates these three during construction; they
     * stay null until initComponents has run.
     */
    private JCheckBox cancelPreviousOrders;
    private JCheckBox cancelConfirmation;

    /*HIDE BUTTONS EDITORS*/
    private final JCheckBox hideCancelBid = new JCheckBox();
    /**
     * The hide-button checkboxes carry no text of their own; the JButton placed beside each one by
     * getCheckAndButtonPanel supplies the visible caption.
     */
    private final JCheckBox hideBuy = new JCheckBox();
    private final JCheckBox hideCancelByAcc = new JCheckBox();
    /**
     * hideSendRFQ and hideBlockTrade always exist and are set and read by the methods below even
     * when buildButtonsToHidePanel leaves them off screen.
     */
    private final JCheckBox hideSendRFQ = new JCheckBox();
    private final JCheckBox hideCancelOffer = new JCheckBox();
    private final JCheckBox hideSell = new JCheckBox();
    private final JCheckBox hideBlockTrade = new JCheckBox();


    /*HIDE FIELDS EDITORS*/
    private final JCheckBox hideEQVPrice = new JCheckBox(EQV_PRICE_FIELD);
    /**
     * Unlike the button checkboxes, these two carry their label text themselves and are laid out
     * by getCheckAndLabelPanel.
     */
    private final JCheckBox hideEQVStopPrice = new JCheckBox(EQV_STOP_PRICE_FIELD);

    /**
     * Assigned only after initComponents, which does not use it; matchGuiToStoredPreferences is
     * the only reader.
     */
    private OrderEntryPreferencesEditor editor;

    private static final Log log = LogFactory.getLog(OrderEntryPreferencesPanel.class);

    public OrderEntryPreferencesPanel(OrderEntryPreferencesEditor pEditor) {
        // Must come first so that the lazily created checkboxes exist before any getter or match
        // method is called.
        initComponents();
        this.editor = pEditor;
    }

    /**
     * Lays out the three sections in one grid column (rows 0 to 2) above an empty filler in row 3.
     */
    private JPanel buildContentsPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(null, TITLE, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, FontUtil.TITLE_FONT, new Color(255, 255, 255)));
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        int gap =6;
        c.gridx = 0;
        c.gridy = 0;
        // The same constraints object is reused for every row, so weightx 1 and fill BOTH carry
        // over and every section stretches to the full width.
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(gap, gap, gap, gap);

        JPanel buttonsToHidePanel = buildButtonsToHidePanel();
        panel.add(buttonsToHidePanel, c);

        JPanel fieldsToHidePanel = buildFieldsToHidePanel();
        c.gridy = 1;
        panel.add(fieldsToHidePanel, c);

        JPanel defaultValuesPanel = buildDefaultValuesPanel();
        c.gridy = 2;
        panel.add(defaultValuesPanel, c);

        JPanel bottomFillerPanel = new JPanel();
        c.gridy = 3;
        // Only the filler gets vertical weight, so it absorbs all extra height and the three
        // sections stay packed at the top.
        c.weighty = 1.0;
        panel.add(bottomFillerPanel, c);

        return panel;
    }



    /**
     * Lays out four top-aligned columns side by side in a horizontal box, with newSeparator
     * between them; each column stacks check-and-button rows with 15-pixel gaps.
     */
    private JPanel buildButtonsToHidePanel() {
        // Fetched once and used for both the RFQ and the block-trade visibility checks.
        UserAvailableFunctions uaf = SingletonRegistry.getSingleton(UserAvailableFunctions.class);

        JPanel panel =  new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.setBorder(BorderFactory.createTitledBorder(null, BUTTONS_TO_HIDE, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, FontUtil.NORMAL_FONT, new Color(255, 255, 255)));

        JPanel firstPanel =  new JPanel(new FlowLayout(FlowLayout.LEFT));
        firstPanel.setLayout(new BoxLayout(firstPanel, BoxLayout.Y_AXIS));
        // In an X-axis BoxLayout children are aligned by alignmentY, so TOP_ALIGNMENT makes
        // shorter columns line up at the top instead of being centred.
        firstPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        firstPanel.add(Box.createRigidArea(new Dimension(0, 15)));
        firstPanel.add(getCheckAndButtonPanel(hideCancelBid, CANCEL_BID));
        firstPanel.add(Box.createRigidArea(new Dimension(0, 15)));
        firstPanel.add(getCheckAndButtonPanel(hideCancelOffer, CANCEL_OFFER));
        panel.add(firstPanel);

        panel.add(newSeparator());

        JPanel secondPanel =  new JPanel(new FlowLayout(FlowLayout.LEFT));
        secondPanel.setLayout(new BoxLayout(secondPanel, BoxLayout.Y_AXIS));
        secondPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        secondPanel.add(Box.createRigidArea(new Dimension(0, 15)));
        secondPanel.add(getCheckAndButtonPanel(hideBuy, BUY));
        secondPanel.add(Box.createRigidArea(new Dimension(0, 15)));
        secondPanel.add(getCheckAndButtonPanel(hideSell, SELL));
        panel.add(secondPanel);

        panel.add(newSeparator());

        JPanel thirdPanel =  new JPanel(new FlowLayout(FlowLayout.LEFT));
        thirdPanel.setLayout(new BoxLayout(thirdPanel, BoxLayout.Y_AXIS));
        thirdPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        thirdPanel.add(Box.createRigidArea(new Dimension(0, 15)));
        thirdPanel.add(getCheckAndButtonPanel(hideCancelByAcc, CANCEL_BY_ACC));
        thirdPanel.add(Box.createRigidArea(new Dimension(0, 15)));
        // The RFQ row needs all three conditions: the quotes toggle on, canSubmitRFQ true and
        // maxContractSize above zero; for example, a max size of 0 hides the row even when RFQ
        // submission is allowed.
        if(QuotesManager.getRfqToggle()) {
            if(uaf.canSubmitRFQ()  && uaf.maxContractSize() > 0) {
                    thirdPanel.add(getCheckAndButtonPanel(hideSendRFQ, SEND_RFQ));
                    thirdPanel.add(Box.createRigidArea(new Dimension(0, 15)));
            }
        }
        panel.add(thirdPanel);

        panel.add(newSeparator());

        JPanel fourthPanel =  new JPanel(new FlowLayout(FlowLayout.LEFT));
        fourthPanel.setLayout(new BoxLayout(fourthPanel, BoxLayout.Y_AXIS));
        fourthPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        fourthPanel.add(Box.createRigidArea(new Dimension(0, 15)));

        // The block-trade row needs canSendBlockTrade, a maxBlockTradeSize above zero and
        // isGlomat; otherwise the fourth column holds only its top spacer, but it and the
        // separator before it are still added.
        if(uaf.canSendBlockTrade() && uaf.maxBlockTradeSize() > 0 ) {
            if(uaf.isGlomat()) {
                fourthPanel.add(getCheckAndButtonPanel(hideBlockTrade, BLOCK_TRADE));
                fourthPanel.add(Box.createRigidArea(new Dimension(0, 15)));
            }
        }
        panel.add(fourthPanel);

        return panel;
    }

    /**
     * Builds a vertical JSeparator between two 5 by 15 rigid areas, top-aligned like the columns
     * it divides.
     */
    private JPanel newSeparator() {
        JPanel separator =  new JPanel(new FlowLayout(FlowLayout.LEFT));
        separator.setLayout(new BoxLayout(separator, BoxLayout.Y_AXIS));
        separator.setAlignmentY(Component.TOP_ALIGNMENT);
        separator.add(Box.createRigidArea(new Dimension(5, 15)));
        separator.add(new JSeparator(SwingConstants.VERTICAL), "Before");
        separator.add(Box.createRigidArea(new Dimension(5, 15)));

        return separator;
    }

    /**
     * Builds two top-aligned columns, each holding one checkbox between 15-pixel gaps, kept apart
     * by a 50-pixel horizontal strut.
     */
    private JPanel buildFieldsToHidePanel() {
        JPanel panel =  new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.setBorder(BorderFactory.createTitledBorder(null, HIDE_FIELDS, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, FontUtil.NORMAL_FONT, new Color(255, 255, 255)));

        JPanel leftPanel =  new JPanel(new FlowLayout(FlowLayout.LEFT));
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        leftPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        leftPanel.add(Box.createRigidArea(new Dimension(0,15)));
        leftPanel.add((getCheckAndLabelPanel(hideEQVPrice)));
        leftPanel.add(Box.createRigidArea(new Dimension(0,15)));
        panel.add(leftPanel);

        panel.add(Box.createRigidArea(new Dimension(50,0)));

        JPanel rightPanel =  new JPanel(new FlowLayout(FlowLayout.LEFT));
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
        rightPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        rightPanel.add(Box.createRigidArea(new Dimension(0,15)));
        rightPanel.add(getCheckAndLabelPanel(hideEQVStopPrice));
        rightPanel.add(Box.createRigidArea(new Dimension(0,15)));
        panel.add(rightPanel);

        return panel;
    }

    /**
     * Builds the row from an 8 by 20 strut, the checkbox, a 5-pixel gap, a button showing the
     * caption and an 8-pixel gap; no listener is attached, so the button only shows which button
     * the checkbox refers to.
     */
    private JPanel getCheckAndButtonPanel(JCheckBox checkBox, String text){
        JPanel panel =  new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        // LEFT_ALIGNMENT keeps each row flush left inside its column's vertical box.
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        JButton button = new JButton(text);

        panel.add(Box.createRigidArea(new Dimension(8,20)));
        panel.add(checkBox);
        panel.add(Box.createRigidArea(new Dimension(5,0)));
        panel.add(button);
        panel.add(Box.createRigidArea(new Dimension(8,0)));

        return panel;
    }

    /**
     * Builds the row from a 10 by 20 strut followed by the checkbox, which already holds its own
     * label.
     */
    private JPanel getCheckAndLabelPanel(JCheckBox checkBox){
        JPanel panel =  new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);

        panel.add(Box.createRigidArea(new Dimension(10,20)));
        panel.add(checkBox);

        return panel;
    }



    /**
     * Stacks three blocks vertically, each a checkbox followed by read-only, word-wrapped white
     * text; this is also where the three non-final checkbox fields are assigned.
     */
    private JPanel buildDefaultValuesPanel() {
        JPanel panel =  new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createTitledBorder(null, DEFAULT_VALUES, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, FontUtil.NORMAL_FONT, new Color(255, 255, 255)));

        // Both variables are reassigned for each block; every assignment creates a new component,
        // so the areas already added stay in the panel.
        JTextArea textArea;
        JTextArea textArea2;

        /*---Book Order**/
        panel.add(Box.createRigidArea(new Dimension(20,20)));
        bookOrder = new JCheckBox(BOOK);
        // In a Y-axis BoxLayout, children with different alignmentX values are offset from each
        // other, so every child here uses LEFT_ALIGNMENT to keep the column flush.
        bookOrder.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(bookOrder);

        textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setText(bookOrderText);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        // Equal minimum, preferred and maximum sizes make BoxLayout keep this area at exactly 600
        // by 50, whatever the length of its text.
        textArea.setMinimumSize(new Dimension(600,50));
        textArea.setPreferredSize(new Dimension(600,50));
        textArea.setMaximumSize(new Dimension(600,50));
        textArea.setFont(new java.awt.Font("Tahoma", Font.ITALIC, 12));
        textArea.setAlignmentX(Component.LEFT_ALIGNMENT);
        textArea.setForeground(Color.WHITE);
        panel.add(textArea);

        textArea2 = new JTextArea();
        textArea2.setEditable(false);
        // The bold line sits below the italic description, in a 600 by 40 box.
        textArea2.setText(TEXT4);
        textArea2.setLineWrap(true);
        textArea2.setWrapStyleWord(true);
        textArea2.setMinimumSize(new Dimension(600,40));
        textArea2.setPreferredSize(new Dimension(600,40));
        textArea2.setMaximumSize(new Dimension(600,40));

        textArea2.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));
        textArea2.setAlignmentX(Component.LEFT_ALIGNMENT);
        textArea2.setForeground(Color.WHITE);
        panel.add(textArea2);

        /*---Cancel Previous Orders**/
        panel.add(Box.createRigidArea(new Dimension(0,20)));
        cancelPreviousOrders = new JCheckBox(CANCEL_PREV);
        cancelPreviousOrders.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(cancelPreviousOrders);

        textArea = new JTextArea();
        textArea.setEditable(false);
        // This description box is 35 high, lower than the 50 used for the book and confirmation
        // texts.
        textArea.setText(cancelPreviousOrdersText);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setMinimumSize(new Dimension(600,35));
        textArea.setPreferredSize(new Dimension(600,35));
        textArea.setMaximumSize(new Dimension(600,35));
        textArea.setFont(new java.awt.Font("Tahoma", Font.ITALIC, 12));
        textArea.setAlignmentX(Component.LEFT_ALIGNMENT);
        textArea.setForeground(Color.WHITE);
        panel.add(textArea);

        textArea2 = new JTextArea();
        textArea2.setEditable(false);
        textArea2.setText(CANCEL_PREV_TEXT2);
        textArea2.setLineWrap(true);
        textArea2.setWrapStyleWord(true);
        textArea2.setMinimumSize(new Dimension(600,40));
        textArea2.setPreferredSize(new Dimension(600,40));
        textArea2.setMaximumSize(new Dimension(600,40));
        textArea2.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));
        textArea2.setAlignmentX(Component.LEFT_ALIGNMENT);
        textArea2.setForeground(Color.WHITE);
        panel.add(textArea2);

        /*---Cancel Confirmation**/
        panel.add(Box.createRigidArea(new Dimension(0,20)));
        cancelConfirmation = new JCheckBox(CANCEL_CONFIRMATION);
        cancelConfirmation.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(cancelConfirmation);

        textArea = new JTextArea();
        textArea.setEditable(false);
        // The confirmation block has only the italic text area, with no bold second line.
        textArea.setText(cancelConfirmationText);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setMinimumSize(new Dimension(600,50));
        textArea.setPreferredSize(new Dimension(600,50));
        textArea.setMaximumSize(new Dimension(600,50));
        textArea.setFont(new java.awt.Font("Tahoma", Font.ITALIC, 12));
        textArea.setAlignmentX(Component.LEFT_ALIGNMENT);
        textArea.setForeground(Color.WHITE);
        panel.add(textArea);

        return panel;
    }

    /**
     * Places the content panel inside this panel with GroupLayout, inset by 10 on every side; a
     * minimum of 0 and a maximum of Short.MAX_VALUE let it grow with the window and shrink below
     * its preferred size.
     */
    private void initComponents() {
        JPanel panel = buildContentsPanel();
        int gap=10;

        // Group the panels inside the main window
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);

        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap(gap, gap)
                        .addComponent(panel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap(gap, gap)));


        // GroupLayout needs each component placed in both dimensions, so the vertical group
        // mirrors the horizontal one.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap(gap, gap)
                        .addComponent(panel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap(gap, gap)));
    }

    //GETTERS FOR DEFAULT VALUES
    public String getBookOrder() {
        // Boolean.valueOf(...).toString() gives "true" for a ticked box and "false" otherwise;
        // every getter below follows the same pattern.
        return Boolean.valueOf(bookOrder.isSelected()).toString();
    }

    public String getCancelPreviousOrders() {
        return Boolean.valueOf(cancelPreviousOrders.isSelected()).toString();
    }

    public String getCancelConfirmation() {
        return Boolean.valueOf(cancelConfirmation.isSelected()).toString();
    }

    //GETTERS FOR BUTTONS TO HIDE
    public String getHideCancelBid() {
        return Boolean.valueOf(hideCancelBid.isSelected()).toString();
    }

    public String getHideCancelOffer() {
        return Boolean.valueOf(hideCancelOffer.isSelected()).toString();
    }

    public String getHideCancelByAcc() {
        return Boolean.valueOf(hideCancelByAcc.isSelected()).toString();
    }

    public String getHideBuy() {
        return Boolean.valueOf(hideBuy.isSelected()).toString();
    }

    public String getHideSell() {
        return Boolean.valueOf(hideSell.isSelected()).toString();
    }

    public String getHideSendRFQ() {
        return Boolean.valueOf(hideSendRFQ.isSelected()).toString();
    }

    public String getHideBlockTrade() {
        return Boolean.valueOf(hideBlockTrade.isSelected()).toString();
    }

    //GETTERS FOR HIDE FIELDS
    public String getHideEQVPrice() {
        return Boolean.valueOf(hideEQVPrice.isSelected()).toString();
    }

    public String getHideEQVStopPrice() {
        return Boolean.valueOf(hideEQVStopPrice.isSelected()).toString();
    }



    /**
     * Ticks the three default-value boxes and clears every hide box, including RFQ and block trade
     * when they are not displayed.
     */
    @Override
    public void matchGuiToDefaultPreferences() {
        bookOrder.setSelected(Boolean.parseBoolean("true"));
        cancelPreviousOrders.setSelected(Boolean.parseBoolean("true"));
        cancelConfirmation.setSelected(Boolean.parseBoolean("true"));
        hideCancelBid.setSelected(Boolean.parseBoolean("false"));
        hideCancelOffer.setSelected(Boolean.parseBoolean("false"));
        hideCancelByAcc.setSelected(Boolean.parseBoolean("false"));

        hideBuy.setSelected(Boolean.parseBoolean("false"));
        hideSell.setSelected(Boolean.parseBoolean("false"));
        hideSendRFQ.setSelected(Boolean.parseBoolean("false"));
        hideBlockTrade.setSelected(Boolean.parseBoolean("false"));

        hideEQVPrice.setSelected(Boolean.parseBoolean("false"));
        hideEQVStopPrice.setSelected(Boolean.parseBoolean("false"));
    }

    @Override
    public void matchGuiToStoredPreferences() {
        try {
            // Each call reads one stored value; a ConfigurationException from any of them skips
            // the rest, so the boxes before it show stored values and the later ones keep their
            // previous state.
            bookOrder.setSelected(editor.getBookOrderValue());
            cancelPreviousOrders.setSelected(editor.getCancelPreviousOrdersValue());
            cancelConfirmation.setSelected(editor.getCancelConfirmationValue());
            hideCancelBid.setSelected(editor.getHideCancelBidValue());
            hideCancelOffer.setSelected(editor.getHideCancelOfferValue());

            hideBuy.setSelected(editor.getHideBuyValue());
            hideSell.setSelected(editor.getHideSellValue());

            hideCancelByAcc.setSelected(editor.getHideCancelByAccValue());
            hideSendRFQ.setSelected(editor.getHideSendRFQValue());
            hideBlockTrade.setSelected(editor.getHideBlockTradeValue());
            hideEQVPrice.setSelected(editor.getHideEQVPriceValue());
            hideEQVStopPrice.setSelected(editor.getHideEQVStopPriceValue());


        } catch (ConfigurationException e) {
            // Only logged, so the caller is not told that loading stopped part way.
            log.error(e);
        }
    }
}
