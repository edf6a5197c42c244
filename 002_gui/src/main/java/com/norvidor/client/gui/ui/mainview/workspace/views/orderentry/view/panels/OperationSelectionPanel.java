/*
 * Builds the order-entry row of operation buttons (bid, offer, buy, sell, bid-out, offer-out,
 * cancel by account, block trade and RFQ) and keeps it in step with user preferences, permissions
 * and the connected state. Each button is created lazily by its getter, which wires an action
 * built on the shared OrderController and binds a one-key shortcut in the panel's
 * WHEN_IN_FOCUSED_WINDOW maps. The constructor reads the hide flags from the order entry
 * preferences editor, adds the visible buttons and then records base fonts that later size offsets
 * start from. habilitar and deshabilitar switch the buttons on or off, and update rebuilds the
 * whole row when the observed preferences change.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.preferences.OrderEntryPreferencesEditor;
import com.norvidor.client.gui.preferences.PreferencesEditorInterface;
import com.norvidor.client.gui.services.gui.preferences.manager.PreferencesAdministrator;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.OrderController;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions.BidAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions.BidOutAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions.BlockTradeAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions.BuyAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions.BuyClickingAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions.CancelOrdersByAccountAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions.OfferAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions.OfferOutAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions.RFQAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions.SellAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions.SellClickingAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.model.PanelConfigurationForProduct;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.UserAvailableFunctions;

import java.awt.Font;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class OperationSelectionPanel
    extends javax.swing.JPanel
    implements ConfigurablePanel, Observer
{

    /**
     * Field initializers have already run when this body starts, so the localized button labels
     * exist before any getter builds a button. The order matters: the hide flags must be loaded
     * before addComponents reads them, and fonts are captured only after the buttons exist.
     */
    public OperationSelectionPanel( OrderController controller )
    {
        super();
        this.controller = controller;
        // The clicking actions are not tied to any button here; other code fetches them through
        // getBuyClickingAction and getSellClickingAction.
        this.buyClickingAction = new BuyClickingAction( controller );
        this.sellClickingAction = new SellClickingAction( controller );
        setLayout( new java.awt.FlowLayout() );
        loadPreferences();
        addComponents();
        // Calling getBTButton and getRFQButton from here creates both buttons and, through
        // configureButton, binds their "k" and "r" keys on the panel, even though neither button
        // is added until habilitar or update.
        setComponentsFont();
    }

    public void loadPanelFor( PanelConfigurationForProduct panelConfig )
    {
    }

    /**
     * Relabels the cancel-by-account button from the model's selected account. A null account, an
     * empty account, or an ApplicationException while reading it all fall back to the generic "no
     * account" label.
     */
    public void loadPanel()
    {
        Account selectedAccount = getSelectedAccount();
        // The getter call in either branch may first set the label from the focused perspective's
        // account; the text set here then replaces it.
        if ( selectedAccount != null && !selectedAccount.isEmptyAccount() )
            getCancelForAccountButton().setText( getCancelByAccountString( selectedAccount ) );
        else
            getCancelForAccountButton().setText( cancelNoSelectedAccountButtonName );
    }

    /**
     * Turns an ApplicationException from the model into null, so callers only need to handle one
     * "no account" case.
     */
    private Account getSelectedAccount()
    {
        try
        {
            return controller.getModel().getSelectedAccount();
        }
        catch (ApplicationException e)
        {
            return null;
        }
    }

    /**
     * Shows the block trade button with the same enabled state as the bid button, so a row
     * disabled by deshabilitar gets a disabled block trade button rather than a live one.
     */
    public void addBTButton()
    {
        getBTButton().setEnabled( getBidButton().isEnabled() );
        int btButtonFontSize = getBidButton().getFont().getSize();
        // The derived font uses the bid button's current style and size, so block trade always
        // matches bid, including any offset already applied by updateFontAndRowHeight.
        getBTButton().setFont( getBidButton().getFont().deriveFont( getBidButton().getFont().getStyle(), btButtonFontSize ) );
        add( getBTButton() );
        // The shortcut is bound again because removeBTButton or removeComponents may have dropped
        // it from the panel maps.
        bindShortcut( getBTButton(), "typed k", "BLOCKTRADE" );
        getBTButton().revalidate();
    }

    /**
     * Drops both the key binding and the action entry, so "k" does nothing while the button is
     * hidden; the button object itself is kept for reuse.
     */
    public void removeBTButton()
    {
        getBTButton().setEnabled( false );
        remove( getBTButton() );
        getInputMap( WHEN_IN_FOCUSED_WINDOW ).remove( KeyStroke.getKeyStroke( "typed k" ) );
        getActionMap().remove( "BLOCKTRADE" );
    }

    /**
     * Follows the same pattern as addBTButton, but goes through setRFQEnabled so the stored RFQ
     * action is switched on or off along with the button.
     */
    public void addRFQButton()
    {
        setRFQEnabled( getBidButton().isEnabled() );
        int rfqButtonFontSize = getRFQButton().getFont().getSize();
        getRFQButton().setFont( getRFQButton().getFont().deriveFont( getRFQButton().getFont().getStyle(), rfqButtonFontSize ) );
        add( getRFQButton() );
        bindShortcut( getRFQButton(), "typed r", "RFQ" );
        getRFQButton().revalidate();
    }

    /**
     * Like removeBTButton, this leaves no "r" shortcut behind once the button is hidden.
     */
    public void removeRFQButton()
    {
        getRFQButton().setEnabled( false );
        remove( getRFQButton() );
        getInputMap( WHEN_IN_FOCUSED_WINDOW ).remove( KeyStroke.getKeyStroke( "typed r" ) );
        getActionMap().remove( "RFQ" );
    }

    /**
     * Each size is computed from the base font captured in setComponentsFont, so offsets do not
     * add up across calls: with a base of 12, an offset of 2 gives 14, and a later offset of 0
     * gives 12 again. A negative offset makes the fonts smaller.
     */
    public void updateFontAndRowHeight( int fontSizeOffset )
    {
        int bidOutBtnFontSize = bidOutBtnFont.getSize() + fontSizeOffset;
        bidOutButton.setFont( bidOutBtnFont.deriveFont( bidOutBtnFont.getStyle(), bidOutBtnFontSize ) );
        bidOutButton.revalidate();
        int offerBtnFontSize = offerBtnFont.getSize() + fontSizeOffset;
        offerButton.setFont( offerBtnFont.deriveFont( offerBtnFont.getStyle(), offerBtnFontSize ) );
        offerButton.revalidate();
        int bidBtnFontSize = bidBtnFont.getSize() + fontSizeOffset;
        bidButton.setFont( bidBtnFont.deriveFont( bidBtnFont.getStyle(), bidBtnFontSize ) );
        bidButton.revalidate();
        int offerOutBtnFontSize = offerOutBtnFont.getSize() + fontSizeOffset;
        offerOutButton.setFont( offerOutBtnFont.deriveFont( offerOutBtnFont.getStyle(), offerOutBtnFontSize ) );
        offerOutButton.revalidate();
        int comprarBtnFontSize = comprarBtnFont.getSize() + fontSizeOffset;
        comprarButton.setFont( comprarBtnFont.deriveFont( comprarBtnFont.getStyle(), comprarBtnFontSize ) );
        comprarButton.revalidate();
        int venderBtnFontSize = venderBtnFont.getSize() + fontSizeOffset;
        venderButton.setFont( venderBtnFont.deriveFont( venderBtnFont.getStyle(), venderBtnFontSize ) );
        venderButton.revalidate();
        int cancelForAccBtnFontSize = cancelForAccBtnFont.getSize() + fontSizeOffset;
        cancelForAccount.setFont( cancelForAccBtnFont.deriveFont( cancelForAccBtnFont.getStyle(), cancelForAccBtnFontSize ) );
        int btButtonFontSize = btBtnFont.getSize() + fontSizeOffset;
        btButton.setFont( btBtnFont.deriveFont( btBtnFont.getStyle(), btButtonFontSize ) );
        btButton.revalidate();
        int rfqButtonFontSize = rfqBtnFont.getSize() + fontSizeOffset;
        rfqButton.setFont( rfqBtnFont.deriveFont( rfqBtnFont.getStyle(), rfqButtonFontSize ) );
        rfqButton.revalidate();
    }

    /**
     * Block trade needs the permission, a max size above 0 and no hide preference. RFQ is only
     * re-evaluated when the global RFQ toggle is on. Otherwise a shown RFQ button is enabled
     * again.
     */
    public void habilitar()
    {
        getBidOutButton().setEnabled( true );
        getComprarButton().setEnabled( true );
        getVenderButton().setEnabled( true );
        getBidButton().setEnabled( true );
        getOfferButton().setEnabled( true );
        getOfferOutButton().setEnabled( true );
        getCancelForAccountButton().setEnabled( true );

        // Block trade visibility is evaluated on every enable, so a change in permissions or
        // preferences shows up the next time the panel is enabled.
        UserAvailableFunctions uaf = SingletonRegistry.getSingleton( UserAvailableFunctions.class );
        if ( uaf.canSendBlockTrade() && uaf.maxBlockTradeSize() > 0 && !hideBlockTrade ) addBTButton();
        else removeBTButton();

        if ( QuotesManager.getRfqToggle() )
        {
            if ( uaf.canSubmitRFQ() && uaf.maxContractSize() > 0 && !hideSendRFQ )
                addRFQButton();
            else
                removeRFQButton();
        }
        else if ( getRFQButton().getParent() == this )
            setRFQEnabled( true );
    }

    /**
     * Everything is disabled, including block trade and RFQ whether or not they are shown. The
     * cancel label is reset so it no longer names the account that was last selected.
     */
    public void deshabilitar()
    {
        getBidOutButton().setEnabled( false );
        getComprarButton().setEnabled( false );
        getBidButton().setEnabled( false );
        getOfferButton().setEnabled( false );
        getVenderButton().setEnabled( false );
        getOfferOutButton().setEnabled( false );
        getCancelForAccountButton().setEnabled( false );
        getCancelForAccountButton().setText( cancelNoSelectedAccountButtonName );
        getBTButton().setEnabled( false );
        setRFQEnabled( false );
    }

    /**
     * Switches the action stored in the RFQ button's ActionMap as well as the button. Because
     * bindShortcut puts that same action object in the panel map, a disabled action also stops the
     * "r" shortcut.
     */
    private void setRFQEnabled( boolean enabled )
    {
        getRFQButton().setEnabled( enabled );
        getRFQButton().getActionMap().get( "RFQ" ).setEnabled( enabled );
    }

    /**
     * Disconnecting only disables the row; the buttons and their bindings stay in place.
     */
    public void desconectar()
    {
        deshabilitar();
    }

    /**
     * Lazy getter: the first call builds the button and its action, stores the action on the
     * button and binds the "b" key on the panel; later calls return the same instance. Bid and
     * offer keep their actions in fields, while the other getters create their actions inline.
     */
    protected JButton getBidButton()
    {
        if ( bidButton == null )
        {
            bidButton = new javax.swing.JButton( bidButtonName );
            bidAction = new BidAction( controller );
            configureButton( bidButton, "typed b", "BID", bidAction );
        }
        return bidButton;
    }

    protected JButton getBidOutButton()
    {
        if ( bidOutButton == null )
        {
            bidOutButton = new JButton( bidOutButtonName );
            configureButton( bidOutButton, "typed z", "BIDOUT", new BidOutAction( controller ) );
        }
        return bidOutButton;
    }

    protected JButton getVenderButton()
    {
        if ( venderButton == null )
        {
            venderButton = new javax.swing.JButton( sellbuttonName );
            configureButton( venderButton, "typed h", "SELL", new SellAction( controller ) );
        }
        return venderButton;
    }

    protected JButton getOfferButton()
    {
        if ( offerButton == null )
        {
            offerButton = new JButton( offerbuttonName );
            offerAction = new OfferAction( controller );
            configureButton( offerButton, "typed o", "OFFER", offerAction );
        }
        return offerButton;
    }

    protected JButton getOfferOutButton()
    {
        if ( offerOutButton == null )
        {
            offerOutButton = new JButton( offerOutButtonName );
            configureButton( offerOutButton, "typed x", "OFFEROUT", new OfferOutAction( controller ) );
        }
        return offerOutButton;
    }

    protected JButton getBTButton()
    {
        if ( btButton == null )
        {
            btButton = new javax.swing.JButton( blocktradeButtonName );
            configureButton( btButton, "typed k", "BLOCKTRADE", new BlockTradeAction( controller ) );
        }
        return btButton;
    }

    protected JButton getRFQButton()
    {
        if ( rfqButton == null )
        {
            rfqButton = new javax.swing.JButton( rfqButtonName );
            configureButton( rfqButton, "typed r", "RFQ", new RFQAction( controller ) );
        }
        return rfqButton;
    }

    protected JButton getComprarButton()
    {
        if ( comprarButton == null )
        {
            comprarButton = new JButton( buyButtonName );
            configureButton( comprarButton, "typed t", "BUY", new BuyAction( controller ) );
        }
        return comprarButton;
    }

    public BuyClickingAction getBuyClickingAction()
    {
        return buyClickingAction;
    }

    public SellClickingAction getSellClickingAction()
    {
        return sellClickingAction;
    }

    /**
     * Unlike the other getters, this one runs setButtonTextToTheSelectedAccount on every call, so
     * each use can relabel the button and push the focused account to the controller.
     */
    protected JButton getCancelForAccountButton()
    {
        if ( cancelForAccount == null )
        {
            cancelForAccount = new JButton( cancelNoSelectedAccountButtonName );
            configureButton( cancelForAccount, "typed a", "CANCEL_BY_ACCOUNT", new CancelOrdersByAccountAction( controller ) );
        }
        setButtonTextToTheSelectedAccount();
        return cancelForAccount;
    }
    /**
     * Looks up the perspective that owns the controller's view and, if that perspective has a
     * selected account, shows it on the button and sets it as the controller's global account. If
     * there is no owning perspective or no selected account, nothing changes.
     */
    private void setButtonTextToTheSelectedAccount()
    {
        try
        {
            FocusService focusService = ServiceManager.getInstance().getService( PerspectiveManager.class );
            Perspective p = focusService.getOwner( controller.getView() );
            if ( p != null )
            {
                Account selectedAccount = focusService.getSelectedAccount( p );
                if ( selectedAccount != null )
                {
                    cancelForAccount.setText( getCancelByAccountString( selectedAccount ) );
                    // A fixed preferred size of 135x25 applies only once an account is shown, so
                    // the row width does not follow the length of the account ID.
                    cancelForAccount.setPreferredSize( new java.awt.Dimension( 135, 25 ) );
                    // This runs on every call to getCancelForAccountButton, including those made
                    // by enable, disable and rebuild, so all of them re-sync the controller's
                    // global account.
                    controller.changeGlobalAccount( selectedAccount );
                }
            }
        }
        catch (ServiceException e)
        {
            // If the perspective service is unavailable, the label and the global account are left
            // as they were.
            return;
        }

    }
    /**
     * Sets a 160x25 minimum size and uses the action name both as the action command and as the
     * ActionMap key. The action is also stored on the button so bindShortcut and setRFQEnabled can
     * find it again by name.
     */
    private void configureButton( JButton button, String key, String actionName, Action action )
    {
        button.setMinimumSize( bDim );
        button.setActionCommand( actionName );
        button.addActionListener( action );
        button.getActionMap().put( actionName, action );
        bindShortcut( button, key, actionName );
    }

    /** Binds the key on the panel to the action that configureButton stored on the button. */
    private void bindShortcut( JButton button, String key, String actionName )
    {
        getInputMap( WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( key ), actionName );
        getActionMap().put( actionName, button.getActionMap().get( actionName ) );
    }

    /**
     * Example: with an account whose ID is 42, the text is the localized "cancel by" word followed
     * by " 42 (a)", passed to StringPadding.center with a width of 20. "(a)" is the button's
     * shortcut key.
     */
    private String getCancelByAccountString( Account acc )
    {
        if ( acc == null )
            return cancelNoSelectedAccountButtonName;
        return StringPadding.center( cancelByStr + " " + acc.getID() + " (a)", buttonSize );
    }
    /**
     * Reads the hide flags from the "order_entry_module" preferences editor and subscribes this
     * panel so update runs when they change. The editor is cast, so the module must be an
     * OrderEntryPreferencesEditor.
     */
    private void loadPreferences()
    {
        PreferencesAdministrator prefAdmin = SingletonRegistry.getSingleton( PreferencesAdministrator.class );
        prefEditor = prefAdmin.getPreferencesEditorModule( "order_entry_module" );
        ( ( OrderEntryPreferencesEditor ) prefEditor ).addObserver( this );
        try
        {
            hideCancelBid = ( ( OrderEntryPreferencesEditor ) prefEditor ).getHideCancelBidValue();
            hideBuy = ( ( OrderEntryPreferencesEditor ) prefEditor ).getHideBuyValue();
            hideCancelByAcc = ( ( OrderEntryPreferencesEditor ) prefEditor ).getHideCancelByAccValue();
            hideSendRFQ = ( ( OrderEntryPreferencesEditor ) prefEditor ).getHideSendRFQValue();
            hideCancelOffer = ( ( OrderEntryPreferencesEditor ) prefEditor ).getHideCancelOfferValue();
            hideSell = ( ( OrderEntryPreferencesEditor ) prefEditor ).getHideSellValue();
            hideBlockTrade = ( ( OrderEntryPreferencesEditor ) prefEditor ).getHideBlockTradeValue();
        }
        catch (ConfigurationException e)
        {
            // Flags read before the failure keep their values and the rest stay false, so a failed
            // read shows the affected buttons.
            e.printStackTrace();
        }
    }

    /**
     * Stores each button's starting font as the fixed base for updateFontAndRowHeight. It must run
     * after the buttons exist; running it again later would make the current scaled fonts the new
     * base.
     */
    private void setComponentsFont()
    {
        bidOutBtnFont = getBidOutButton().getFont();
        comprarBtnFont = getComprarButton().getFont();
        bidBtnFont = getBidButton().getFont();
        offerBtnFont = getOfferButton().getFont();
        venderBtnFont = getVenderButton().getFont();
        offerOutBtnFont = getOfferOutButton().getFont();
        cancelForAccBtnFont = getCancelForAccountButton().getFont();
        btBtnFont = getBTButton().getFont();
        rfqBtnFont = getRFQButton().getFont();
    }

    /**
     * Clears both panel maps completely, so every shortcut, including block trade and RFQ, is gone
     * until addComponents and the add methods bind them again.
     */
    protected void removeComponents()
    {
        remove( getBidOutButton() );
        remove( getComprarButton() );
        remove( getBidButton() );
        remove( getOfferButton() );
        remove( getVenderButton() );
        remove( getOfferOutButton() );
        remove( getCancelForAccountButton() );
        removeBTButton();
        removeRFQButton();
        // Clearing at the end also removes bindings that configureButton made for buttons that are
        // not shown.
        getInputMap( WHEN_IN_FOCUSED_WINDOW ).clear();
        getActionMap().clear();
    }

    /**
     * FlowLayout places buttons in the order they are added: bid-out, buy, bid, offer, sell,
     * offer-out, cancel by account. Hidden buttons are removed and their key and action entries
     * dropped; block trade and RFQ are handled elsewhere.
     */
    protected void addComponents()
    {
        if ( !hideCancelBid )
        {
            add( getBidOutButton() );
            bindShortcut( bidOutButton, "typed z", "BIDOUT" );
        }
        else
        {
            remove( getBidOutButton() );
            getInputMap( WHEN_IN_FOCUSED_WINDOW ).remove( KeyStroke.getKeyStroke( "typed z" ) );
            getActionMap().remove( "BIDOUT" );
        }
        if ( !hideBuy )
        {
            add( getComprarButton() );
            bindShortcut( comprarButton, "typed t", "BUY" );
        }
        else
        {
            remove( getComprarButton() );
            getInputMap( WHEN_IN_FOCUSED_WINDOW ).remove( KeyStroke.getKeyStroke( "typed t" ) );
            getActionMap().remove( "BUY" );
        }

        // Bid and offer have no hide flag, so these two are always in the row.
        add( getBidButton() );
        bindShortcut( bidButton, "typed b", "BID" );
        add( getOfferButton() );
        bindShortcut( offerButton, "typed o", "OFFER" );

        if ( !hideSell )
        {
            add( getVenderButton() );
            bindShortcut( venderButton, "typed h", "SELL" );
        }
        else
        {
            remove( getVenderButton() );
            getInputMap( WHEN_IN_FOCUSED_WINDOW ).remove( KeyStroke.getKeyStroke( "typed h" ) );
            getActionMap().remove( "SELL" );
        }

        if ( !hideCancelOffer )
        {
            add( getOfferOutButton() );
            bindShortcut( offerOutButton, "typed x", "OFFEROUT" );
        }
        else
        {
            remove( getOfferOutButton() );
            getInputMap( WHEN_IN_FOCUSED_WINDOW ).remove( KeyStroke.getKeyStroke( "typed x" ) );
            getActionMap().remove( "OFFEROUT" );
        }

        if ( !hideCancelByAcc )
        {
            add( getCancelForAccountButton() );
            bindShortcut( cancelForAccount, "typed a", "CANCEL_BY_ACCOUNT" );
        }
        else
        {
            remove( getCancelForAccountButton() );
            getInputMap( WHEN_IN_FOCUSED_WINDOW ).remove( KeyStroke.getKeyStroke( "typed a" ) );
            getActionMap().remove( "CANCEL_BY_ACCOUNT" );
        }
        // Focus goes to the bid button once the row is built; the request only succeeds if the
        // window can currently take focus.
        getBidButton().requestFocusInWindow();
    }

    /**
     * An unsupported look and feel is ignored and the current one stays in use. Auditory cues are
     * reset to the default list, and only this panel's component tree is refreshed.
     */
    public void changeLookAndFeel( PlasticXPLookAndFeel lookAndFeel )
    {
        try
        {
            UIManager.setLookAndFeel( lookAndFeel );
        }
        catch ( UnsupportedLookAndFeelException exc )
        {
        }
        UIManager.put( "AuditoryCues.playList", UIManager.get( "AuditoryCues.defaultCueList" ) );
        SwingUtilities.updateComponentTreeUI( this );
    }

    private static final long serialVersionUID = 1L;
    private final OrderController controller;

    private javax.swing.JButton bidButton = null;
    private javax.swing.JButton offerButton = null;
    private javax.swing.JButton bidOutButton = null;
    private javax.swing.JButton offerOutButton = null;
    private javax.swing.JButton comprarButton = null;
    private javax.swing.JButton venderButton = null;
    private javax.swing.JButton cancelForAccount = null;
    private javax.swing.JButton btButton = null;
    private JButton rfqButton = null;

    /**
     * These labels are built at construction using the static buttonSize, which is already 20
     * because static fields are set when the class loads.
     */
    private String bidButtonName = StringPadding.center( Lang.instance().getLocalString( I18N.OperationSelection_bid ), buttonSize );
    private String offerbuttonName = StringPadding.center( Lang.instance().getLocalString( I18N.OperationSelection_offer ), buttonSize );
    private String buyButtonName = StringPadding.center( Lang.instance().getLocalString( I18N.OperationSelection_buy ), buttonSize );
    private String sellbuttonName = StringPadding.center( Lang.instance().getLocalString( I18N.OperationSelection_sell ), buttonSize );
    private String bidOutButtonName = StringPadding.center( Lang.instance().getLocalString( I18N.OperationSelection_bid_out ), buttonSize );
    private String offerOutButtonName = StringPadding.center( Lang.instance().getLocalString( I18N.OperationSelection_offer_out ), buttonSize );
    private String cancelByStr = Lang.instance().getLocalString( I18N.OperationSelection_cancel_by_account );
    private String cancelAccountStr = Lang.instance().getLocalString( I18N.OperationSelection_cancel_account );
    /**
     * This must follow cancelByStr and cancelAccountStr, since field initializers run in textual
     * order and would otherwise read null.
     */
    private String cancelNoSelectedAccountButtonName = StringPadding.center( cancelByStr + " " + cancelAccountStr, buttonSize );
    private String blocktradeButtonName = StringPadding.center( Lang.instance().getLocalString( I18N.OperationSelection_blockTrade ), buttonSize );
    private String rfqButtonName = StringPadding.center( Lang.instance().getLocalString( I18N.OperationSelection_rfq ), buttonSize );

    /**
     * The padding width passed to StringPadding.center for every label; it is static, so all
     * panels share it.
     */
    private static int buttonSize = 20;
    private BidAction bidAction;
    private OfferAction offerAction;
    private BuyClickingAction buyClickingAction;
    private SellClickingAction sellClickingAction;
    private PreferencesEditorInterface prefEditor;
    /**
     * Each hide flag defaults to false, which means the button is shown until the preferences say
     * otherwise.
     */
    private boolean hideCancelBid = false;
    private boolean hideBuy = false;
    private boolean hideCancelByAcc = false;
    private boolean hideSendRFQ = false;
    private boolean hideCancelOffer = false;
    private boolean hideSell = false;
    private boolean hideBlockTrade = false;
    /**
     * Minimum size given to every button by configureButton.
     */
    private static final java.awt.Dimension bDim = new java.awt.Dimension( 160, 25 );

    /**
     * These are base fonts recorded once by setComponentsFont; they are never changed by
     * updateFontAndRowHeight.
     */
    private Font bidOutBtnFont;
    private Font comprarBtnFont;
    private Font bidBtnFont;
    private Font offerBtnFont;
    private Font venderBtnFont;
    private Font offerOutBtnFont;
    private Font cancelForAccBtnFont;
    private Font btBtnFont;
    private Font rfqBtnFont = null;

    /**
     * Reports selection mode, which tells callers this panel picks operations rather than taking
     * order input.
     */
    public ActionMode getPanelMode()
    {
        return ActionMode.SELECTION_MODE;
    }

    /**
     * Like the single-argument overload, this does nothing: the button row does not depend on the
     * product or order.
     */
    public void loadPanelFor( PanelConfigurationForProduct panelConfig, TradeOrder order )
    {
    }

    /**
     * Runs when the observed preferences editor notifies. The Observable argument is not used; the
     * notification payload must be the OrderEntryPreferencesEditor.
     */
    public void update( Observable o, Object arg )
    {
        OrderEntryPreferencesEditor editor = ( OrderEntryPreferencesEditor ) arg;
        try
        {
            hideCancelBid = editor.getHideCancelBidValue();
            hideBuy = editor.getHideBuyValue();
            hideCancelByAcc = editor.getHideCancelByAccValue();
            hideSendRFQ = editor.getHideSendRFQValue();
            hideCancelOffer = editor.getHideCancelOfferValue();
            hideSell = editor.getHideSellValue();
            hideBlockTrade = editor.getHideBlockTradeValue();
            // Rebuilding from empty means a button that is shown again gets its shortcut back, and
            // a button that is newly hidden loses it.
            removeComponents();
            addComponents();

            // Uses the same block trade rule as habilitar. Block trade takes its enabled state
            // from bid, so a disabled row stays disabled after the rebuild.
            UserAvailableFunctions uaf = SingletonRegistry.getSingleton( UserAvailableFunctions.class );
            if ( uaf.canSendBlockTrade() && uaf.maxBlockTradeSize() > 0 && !hideBlockTrade ) addBTButton();
            else removeBTButton();

            // When the global RFQ toggle is off, the RFQ button stays removed, because
            // removeComponents has already removed it.
            if ( QuotesManager.getRfqToggle() )
            {
                if ( uaf.canSubmitRFQ() && uaf.maxContractSize() > 0 && !hideSendRFQ )
                    addRFQButton();
                else
                    removeRFQButton();
            }

            // Repaints after the components change; layout updates still depend on the revalidate
            // calls made by the add methods.
            repaint();
        }
        catch (ConfigurationException e)
        {
            e.printStackTrace();
        }
    }
}
