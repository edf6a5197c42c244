/*
 * Modal dialog that asks for the new name when a perspective is duplicated. open builds, packs and
 * centres the dialog on its owner. Because the dialog is modal, open then blocks in
 * setVisible(true) until the dialog closes, and it returns the trimmed name after a valid accept,
 * or null otherwise. Accept closes the dialog only when the name is non-blank and not already
 * known to the PerspectiveManager service. Cancel and the window close button leave confirmed
 * false. getPreferredSize widens the dialog so its title fits.
 */
package com.norvidor.client.gui.ui.mainview.workspace.toolbar.view;

import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.login.LookAndFeelManager;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DuplicatePerspectiveDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(DuplicatePerspectiveDialog.class);

    /**
     * Localized label text, resolved once in the constructor.
     */
    private final String NEW_NAME;
    private final String TITLE;

    private JButton acceptButton;
    private JButton cancelButton;
    private JTextField newNameTextField;
    private final String currentName;
    /**
     * Set to true only by an accept that passes validation; closing through the title bar disposes
     * the dialog without touching it, so getResult returns null.
     */
    private boolean confirmed = false;

    public DuplicatePerspectiveDialog(Frame owner, String currentName) {
        super(owner);
        // The strings must be resolved before initComponents, because the title and the label read
        // them.
        NEW_NAME = Lang.instance().getLocalString(I18N.newName);
        TITLE = Lang.instance().getLocalString(I18N.MainView_basicMenuBar_perspectiveMenu_duplicatePerspective);
        this.currentName = currentName;
        // Modality is what makes the setVisible(true) call in open wait for the user.
        setModal(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        // initComponents creates the buttons, so it must run before wireButtons adds listeners to
        // them.
        initComponents();
        wireButtons();
    }

    /**
     * Initializes the components of the dialog.
     */
    private void initComponents() {
        setTitle(TITLE + " " + currentName);

        Container pane = getContentPane();
        pane.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        // top panel
        c.gridx = 0;
        // Row 0 holds the name row and stretches horizontally and vertically.
        c.gridy = 0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.BOTH;
        pane.add(createTopPanel(), c);

        // buttons panel
        c.gridy = 1;
        c.weighty = 1.0;
        c.insets = new Insets(0, 0, 10, 0);
        pane.add(createBottomPanel(), c);
    }

    /**
     * Creates the buttons panel.
     *
     * @return the created panel.
     */
    private JPanel createBottomPanel() {
        // JPanel's default FlowLayout puts the two buttons side by side, centred.
        JPanel panel = new JPanel();

        acceptButton = new JButton(Lang.instance().getLocalString(I18N.accept));
        panel.add(acceptButton);

        cancelButton = new JButton(Lang.instance().getLocalString(I18N.cancel));
        panel.add(cancelButton);

        return panel;
    }

    /**
     * Creates the top panel.
     *
     * @return the created panel.
     */
    private JPanel createTopPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        // A 20-pixel gap is used around the row.
        int margin = 20;

        // first row
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.EAST;
        // No right inset on the label; the field's 20-pixel left inset gives the gap between them.
        c.insets = new Insets(margin, margin, margin, 0);
        JLabel newNameLabel = new JLabel(NEW_NAME, SwingConstants.RIGHT);
        panel.add(newNameLabel, c);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(margin, margin, margin, margin);
        // 20 columns sets the field's preferred width.
        newNameTextField = new JTextField(20);
        panel.add(newNameTextField, c);

        return panel;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension retVal = super.getPreferredSize();
        // Title width in the current font, scaled by 1.1, plus 110 pixels. Example: a 300-pixel
        // title gives 110 + 330 = 440.
        double result = 110 + ((1.1 * SwingUtilities.computeStringWidth(new JLabel().getFontMetrics(getFont()), getTitle())));
        log.info("Calculated width : " + result);
        // Widen only when the packed width plus 10 does not exceed the estimate. Example: a packed
        // width of 400 becomes 440 (410 ≤ 440), while 435 stays 435 (445 > 440); the height is
        // always kept.
        if (retVal.getWidth() + 10 <= result) {
            retVal = new Dimension((int) result, (int) retVal.getHeight());
        }
        return retVal;
    }

    /**
     * Wires the buttons for the dialog.
     */
    private void wireButtons() {
        cancelButton.addActionListener(e -> {
            confirmed = false;
            closeDialog();
        });
        acceptButton.addActionListener(e -> {
            // On invalid input the dialog stays open so the user can correct the name.
            if (isTextValid()) {
                confirmed = true;
                closeDialog();
            }
        });
    }

    /**
     * Validates the entered name, showing an error message for each problem found.
     */
    private boolean isTextValid() {
        // Both checks always run, so a single click can show two error dialogs.
        boolean result = true;
        if (isEmptyText()) {
            JOptionPane.showMessageDialog(this, Lang.instance().getLocalString(
                    I18N.MainView_basicMenuBar_perspectiveMenu_addPerspective_mustEnterName),
                    Lang.instance().getLocalString(I18N.error), JOptionPane.ERROR_MESSAGE);
            result = false;
        }
        if (isDuplicateText()) {
            JOptionPane.showMessageDialog(this,
                    Lang.instance().getLocalString(I18N.MainView_basicMenuBar_perspectiveMenu_addPerspective_nameMustBeUnique),
                    Lang.instance().getLocalString(I18N.error), JOptionPane.ERROR_MESSAGE);
            result = false;
        }
        return result;
    }

    /**
     * Returns null when the service is unavailable, after logging the error.
     */
    private PerspectiveManager getPerspectiveManager() {
        try {
            return ServiceManager.getInstance().getService(PerspectiveManager.class);
        }
        catch (UnAvailableServiceException e) {
            log.error("", e);
        }
        return null;
    }

    private boolean isEmptyText() {
        return newNameTextField.getText().trim().isEmpty();
    }

    private boolean isDuplicateText() {
        PerspectiveManager manager = getPerspectiveManager();
        // A missing manager counts as "not a duplicate", so only the blank check applies then; the
        // comparison uses the trimmed text, so "  X " is checked as "X".
        return manager != null && manager.hasPerspective(newNameTextField.getText().trim());
    }

    /**
     * Closes the dialog.
     */
    private void closeDialog() {
        // Hiding the dialog lets the modal setVisible(true) in open return; dispose then frees the
        // window.
        setVisible(false);
        dispose();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public String getResult() {
       // The text field still holds the entered text after dispose, so it can be read here.
       return confirmed ? newNameTextField.getText().trim() : null;
    }

    /**
     * Opens the dialog.
     *
     * @return the new name, or null if the dialog was cancelled.
     */
    public static String open(Frame owner, String currentName) {
        DuplicatePerspectiveDialog dialog = new DuplicatePerspectiveDialog(owner, currentName);
        // pack must run before setLocationRelativeTo, so the centring uses the final size.
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
        return dialog.getResult();
    }

    /**
     * Standalone harness: it applies a Plastic theme and shows a frame whose button opens the
     * dialog with a sample name and logs the result.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            LookAndFeelManager.instance().setPlasticThemeOnUIManager(new BrownSugar());
            final JFrame frame = new JFrame("Testing " + DuplicatePerspectiveDialog.class.getSimpleName());
            JPanel panel = new JPanel();
            panel.setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridx = 0;
            gc.gridy = 0;
            gc.fill = GridBagConstraints.BOTH;
            gc.weightx = 1;
            gc.weighty = 1;
            gc.insets = new Insets(20, 20, 20, 20);
            JButton button = new JButton("Open Dialog");
            panel.add(button, gc);
            button.addActionListener(e -> log.info("THE RESULT IS : " + open(frame, "FINANCIEROS")));
            frame.setDefaultCloseOperation(EXIT_ON_CLOSE);
            frame.getContentPane().add(panel);
            frame.setSize(400, 200);
            frame.setVisible(true);
        });
    }
}
