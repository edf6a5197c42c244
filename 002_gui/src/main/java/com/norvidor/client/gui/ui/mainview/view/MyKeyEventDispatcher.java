/*
 * Global key handler for the main window. Each key event is tested against a fixed order of
 * shortcut tests, and the first match runs its action. The product-view shortcuts fire only when
 * the source's class name contains ProductsViewImpl's simple name. Tab cycling, F6 and Shift+F10
 * work from any source. Returning true stops further dispatch of the event. Arrow and Tab
 * selection changes return false so the component handles the key first, and the selection action
 * is deferred. Actions that need a target fetch the selected view from the PerspectiveManager
 * service.
 */
package com.norvidor.client.gui.ui.mainview.view;

import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.comp.actions.F6Action;
import com.norvidor.client.gui.ui.comp.actions.ShiftF6Action;
import com.norvidor.client.gui.ui.exceptions.PerspectiveNotActiveException;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.NoSuchSelectedViewException;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.controller.actions.ShowPopupWindowAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.Control_Alt_B_Action;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.DecreaseHeightAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.IncreaseHeightAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductCollapseAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductExpandAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductMoveAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductSelectionAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductsViewImpl;

import java.awt.KeyEventDispatcher;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class MyKeyEventDispatcher implements KeyEventDispatcher {

    private final Log log = LogFactory.getLog(getClass());

    private final ProductSelectionAction productSelection = new ProductSelectionAction();

    private final ProductMoveAction productMove = new ProductMoveAction();

    private final ProductExpandAction productExpand = new ProductExpandAction();

    private final ProductCollapseAction productCollapse = new ProductCollapseAction();

    private final Control_Alt_B_Action control_Alt_B_action = new Control_Alt_B_Action();

    /**
     * Matched with String.contains, so a source class named ProductsViewImpl and its inner
     * classes, such as ProductsViewImpl$1, both count.
     */
    private final StringBuffer pViewName = new StringBuffer(ProductsViewImpl.class.getSimpleName());

    private final MainWindow oasis;

    public MyKeyEventDispatcher(MainWindow oasis) {

        this.oasis = oasis;
    }

    /**
     * Tests the typed character '+', with Ctrl down and neither Shift nor Alt.
     */
    private boolean control_plus(KeyEvent e) {

        return KeyEvent.KEY_PRESSED == e.getID() && e.isControlDown() && !e.isShiftDown()
            && !e.isAltDown() && e.getSource().getClass().getName().contains(pViewName)
            && e.getKeyChar() == '+';
    }

    private boolean control_minus(KeyEvent e) {

        return KeyEvent.KEY_PRESSED == e.getID() && e.isControlDown() && !e.isShiftDown()
            && !e.isAltDown() && e.getSource().getClass().getName().contains(pViewName)
            && e.getKeyChar() == '-';
    }

    /**
     * Uses the key code rather than the character, since Ctrl+Alt can change the character a key
     * produces.
     */
    private boolean control_alt_B(KeyEvent e) {

        return KeyEvent.KEY_PRESSED == e.getID() && e.isControlDown() && !e.isShiftDown()
            && e.isAltDown() && e.getSource().getClass().getName().contains(pViewName)
            && e.getKeyCode() == KeyEvent.VK_B;
    }

    /**
     * With no modifiers, either the main-keyboard plus or the keypad add key expands.
     */
    private boolean isOpenDepth_plus(KeyEvent e) {

        return KeyEvent.KEY_PRESSED == e.getID() && !e.isControlDown()
            && !e.isShiftDown() && !e.isAltDown() && e.getSource().getClass().getName().contains(pViewName)
            && (e.getKeyCode() == KeyEvent.VK_PLUS || e.getKeyCode() == KeyEvent.VK_ADD);
    }

    private boolean isCloseDepth_minus(KeyEvent e) {

        return KeyEvent.KEY_PRESSED == e.getID() && !e.isControlDown()
            && !e.isShiftDown() && !e.isAltDown() && e.getSource().getClass().getName().contains(pViewName)
            && (e.getKeyCode() == KeyEvent.VK_MINUS || e.getKeyCode() == KeyEvent.VK_SUBTRACT);
    }

    /**
     * Only Alt is checked, so Alt+Shift+Up also counts as a move.
     */
    private boolean isAltArrow(KeyEvent e) {

        return KeyEvent.KEY_PRESSED == e.getID() && e.isAltDown()
            && e.getSource().getClass().getName().contains(pViewName)
            && (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP);
    }

    /**
     * No modifiers are checked here, but Alt+Up and Alt+Down never reach this test because
     * isAltArrow is tried first.
     */
    private boolean isSelectionChange(KeyEvent e) {

        final int code = e.getKeyCode();
        return KeyEvent.KEY_PRESSED == e.getID()
            && (code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN || code == KeyEvent.VK_TAB)
            && e.getSource().getClass().getName().contains(pViewName);
    }

    /**
     * Global Keyboard Events Handler
     */
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Order matters: Ctrl+Alt+B comes first, and the Ctrl+plus and Ctrl+minus tests come last,
        // after every other shortcut.
        if(control_alt_B(e)) {
            log.info("===> CTRL ALT B");
            e.consume();
            control_Alt_B_action.actionPerformed(null);
            return true;
        }
        // +
        if(isOpenDepth_plus(e)) {
            log.info("===> PLUS");
            e.consume();
            productExpand.actionPerformed(null);
            return true;
        }
        // -
        if(isCloseDepth_minus(e)) {
            log.info("===> MINUS");
            e.consume();
            productCollapse.actionPerformed(null);
            return true;
        }

        if(isAltArrow(e)) {
            log.info("===> ALT ARROW");
            String move = (e.getKeyCode() == KeyEvent.VK_UP ? "UP" : "DOWN");
            // The command string carries the direction, "UP" or "DOWN".
            View view = getSelectedView();
            if(view != null) {
                productMove.actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, move));
            }
            // Returns true without calling consume, and does so even when no view is selected, so
            // Alt+arrow never reaches the component.
            return true;
        }

        if(isSelectionChange(e)) {
            log.info("===> ARROW");
            // Runs after the component has handled the key, so the action sees the selection
            // already moved, and the false return lets that handling happen.
            SwingUtilities.invokeLater(() -> productSelection.actionPerformed(null));
            return false;
        }

        // CTRL PG UP
        else if(KeyEvent.KEY_PRESSED == e.getID() && e.getKeyCode() == KeyEvent.VK_PAGE_UP
            && (e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0) {
            log.info("===> CTRL PAGE UP");
            // Wraps around: with four tabs, index 0 goes to 3, and any other index goes one back.
            int index = oasis.getPerspectivePane().getSelectedIndex();
            if(index == 0) {
                oasis.getPerspectivePane().setSelectedIndex(oasis.getPerspectivePane().getTabCount() - 1);
            } else {
                oasis.getPerspectivePane().setSelectedIndex(index - 1);
            }
            e.consume();
            return true;
        }

        // CTRL PG DOWN
        else if(KeyEvent.KEY_PRESSED == e.getID() && e.getKeyCode() == KeyEvent.VK_PAGE_DOWN
            && (e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0) {
            log.info("===> CTRL PAGE DOWN");
            // Wraps around: with four tabs, index 3 goes to 0, and any other index goes one
            // forward.
            int index = oasis.getPerspectivePane().getSelectedIndex();
            if(index == oasis.getPerspectivePane().getTabCount() - 1) {
                oasis.getPerspectivePane().setSelectedIndex(0);
            } else {
                oasis.getPerspectivePane().setSelectedIndex(index + 1);
            }
            e.consume();
            return true;
        }

        // SHIFT F6
        else if(KeyEvent.KEY_PRESSED == e.getID() && e.getKeyCode() == KeyEvent.VK_F6 && e.isShiftDown()) {
            // Checked before plain F6, because the F6 test below does not exclude Shift.
            log.info("===> SHIFT F6");
            View view = getSelectedView();
            if(view != null) {
                ActionEvent actionEvent = new ActionEvent(view, ActionEvent.ACTION_PERFORMED, "ShiftF6Action");
                new ShiftF6Action().actionPerformed(actionEvent);
            }
            e.consume();
            return true;
        }

        // F6
        else if(KeyEvent.KEY_PRESSED == e.getID() && e.getKeyCode() == KeyEvent.VK_F6) {
            log.info("===> F6");
            View view = getSelectedView();
            if(view != null) {
                ActionEvent actionEvent = new ActionEvent(view, ActionEvent.ACTION_PERFORMED, "F6Action");
                new F6Action().actionPerformed(actionEvent);
            }
            e.consume();
            return true;
        }
        // SHIFT F10
        else if(KeyEvent.KEY_PRESSED == e.getID() && e.getKeyCode() == KeyEvent.VK_F10 && e.isShiftDown()) {
            // Opens the popup for the selected view, and the key is consumed even when no view is
            // selected.
            log.info("===> F10");
            View view = getSelectedView();
            if(view != null) {
                ActionEvent actionEvent = new ActionEvent(view, ActionEvent.ACTION_PERFORMED, "ShiftF10Action");
                new ShowPopupWindowAction(view).actionPerformed(actionEvent);
            }
            e.consume();
            return true;
        }

        else if(control_plus(e)) {
            // Ctrl+plus and Ctrl+minus run their action but then return false without consuming,
            // so the key still goes on to the component.
            log.info("control +");
            new IncreaseHeightAction().actionPerformed(null);
        }

        else if(control_minus(e)) {
            log.info("control -");
            new DecreaseHeightAction().actionPerformed(null);
        }
        return false;
    }

    /**
     * Returns null when the service is unavailable, no view is selected or the perspective is not
     * active, each case being logged, and every caller checks for null.
     */
    private View getSelectedView() {
        try {
            FocusService focusService = ServiceManager.getInstance().getService(PerspectiveManager.class);
            Perspective perspective = focusService.getSelectedPerspective();
            return perspective.getSelectedView();
        } catch(UnAvailableServiceException ex) {
            log.error("", ex);
        } catch(NoSuchSelectedViewException ex) {
            log.error("", ex);
        } catch(PerspectiveNotActiveException ex) {
            log.error("", ex);
        }
        return null;
    }
}
