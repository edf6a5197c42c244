/*
 * Specializes the shared allocation dialog for give-ups. The constructor hands the base class the
 * GiveUp type and turns on auto refresh, and each override returns a string that Lang localizes on
 * every call: the window title, both table titles, the action button and the error popup title.
 * The main method is a standalone harness. It fills the registry, registers three accounts and an
 * allocations manager with the ServiceManager, and then shows the dialog inside a plain frame on
 * the event dispatch thread.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.norvidor.client.arch.common.AccountType;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.external.AllocationType;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.allocations.manager.AllocationsManager;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.webservices.WSException;
import com.norvidor.client.webservices.rest.RestUserService;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GiveUpsDialog extends AbstractAllocationDialog
{

    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(GiveUpsDialog.class);

    public GiveUpsDialog(JFrame owner)
    {
        super(owner, AllocationType.GiveUp);
        // Auto refresh is switched on only after the base constructor has run with the GiveUp
        // type.
        setAutoRefresh(true);
    }

    @Override
    protected boolean isAllocation()
    {
        // Answers false, which tells the shared base class that this dialog handles give-ups
        // rather than allocations.
        return false;
    }

    @Override
    protected String getErrorPopupTitle()
    {
        return Lang.instance().getLocalString(I18N.AbstractAllocationDialog_giveup_error);
    }

    @Override
    protected void addTitle()
    {
        // Setting the title touches Swing state, so the thread is checked first, with this class's
        // logger passed in for reporting.
        SwingTools.checkEDT(log);
        setTitle(Lang.instance().getLocalString(I18N.AbstractAllocationDialog_giveup_title));
    }

    @Override
    protected String getTopTableTitle()
    {
        return Lang.instance().getLocalString(I18N.AbstractAllocationDialog_giveup_upTitle);
    }

    @Override
    protected String getBottomTableTitle()
    {
        return Lang.instance().getLocalString(I18N.AbstractAllocationDialog_giveup_downTitle);
    }

    @Override
    protected String getActionButtonName()
    {
        return Lang.instance().getLocalString(I18N.AbstractAllocationDialog_giveup_action);
    }

    public static void main(String[] args)
    {
        // Registry values are written before any service or component exists: a row height of 19,
        // and grouping turned on.
        OasisRegistry.instance().set(Integer.class, "ROW_HEIGHT", 19);
        OasisRegistry.instance().setBoolean("useGrouping", true);
        // The property is set before the REST service is created, so the service can see it.
        System.setProperty("oasis.ws.disabled", Boolean.TRUE.toString());
        RestUserService service = new RestUserService();
        try
        {
            service.getUserPermissions(new User("demouser"));
        }
        catch (WSException e1)
        {
            // A failed permission lookup is only printed, so the harness carries on and still
            // builds the UI.
            e1.printStackTrace();
        }
        ServiceManager sm = ServiceManager.getInstance();
        
        UserAccountsManager accountsManager = new UserAccountsManager();
        // Three regular accounts are added, each with false as the second argument, and the
        // manager is declared ready only after all three are in.
        accountsManager.addAccount(new SimpleAccount("1111111111","1111111111", null, AccountType.REGULAR, ""), false);
        accountsManager.addAccount(new SimpleAccount("2222222222","2222222222", null, AccountType.REGULAR, ""), false);
        accountsManager.addAccount(new SimpleAccount("3333333333","3333333333", null, AccountType.REGULAR, ""), false);
        sm.serviceReady(accountsManager);
        sm.serviceReady(new AllocationsManager());
   
        
        SwingUtilities.invokeLater(() -> {
            try
            {
                PlasticXPLookAndFeel.setPlasticTheme(new BrownSugar());
                PlasticXPLookAndFeel lookAndFeel = new PlasticXPLookAndFeel();
                UIManager.setLookAndFeel(lookAndFeel);
                System.setProperty("ar.com.primary.oasis.langConfigDir", "/home/demo/ETrader-ROFX/config");
                // The Spanish locale is set before the dialog is constructed, so the strings it
                // fetches come from that locale.
                Locale locale = new Locale("es");
                Lang.instance().setLocale(locale);
                JFrame frame = new JFrame();
                GiveUpsDialog dialog = new GiveUpsDialog(frame);
                frame.getContentPane().add(dialog);
                JButton button = new JButton("Dimensions");
                // Logs the current frame size on each click, which is how values such as the 583
                // by 548 set below can be read off.
                button.addActionListener(e2 -> log.info("dimensions : " + frame.getSize()));
                // In the GridBag layout the dialog sits in row 0 with both weights at 1 and takes
                // all spare space. The button in row 1 has weighty 0, so it keeps its preferred
                // height and stretches only sideways.
                frame.getContentPane().setLayout(new GridBagLayout());
                GridBagConstraints gc = new GridBagConstraints();
                gc.fill = GridBagConstraints.BOTH;
                gc.weightx = 1;
                gc.weighty = 1;
                gc.gridx = 0;
                gc.gridy = 0;
                frame.getContentPane().add(dialog, gc);
                gc.weighty = 0;
                gc.gridy = 1;
                frame.getContentPane().add(button, gc);

                frame.setSize(583, 548);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setVisible(true);
               
                Options.setPopupDropShadowEnabled(true);
            }
            catch (Exception e)
            {
                // Any failure while building the UI is logged instead of being thrown out of the
                // event thread.
                log.error("", e);
            }
        });

    }
}
