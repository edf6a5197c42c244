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
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Modal dialog that shows a perspective's current name and a text field for a new one. Accept
 * succeeds only if the trimmed text is not blank and PerspectiveManager does not already report a
 * perspective with that name. On success the confirmed flag is set and the dialog closes. Cancel,
 * or closing the window, leaves the flag false. The static open method builds, packs, centres and
 * shows the dialog. Because the dialog is modal, open blocks in setVisible until the dialog
 * closes, then returns the trimmed new name or null.
 */
public class RenamePerspectiveDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(RenamePerspectiveDialog.class);

    private final String CURRENT_NAME = Lang.instance().getLocalString(I18N.currentName);
    private final String NEW_NAME = Lang.instance().getLocalString(I18N.newName);
    private final String TITLE = Lang.instance()
            .getLocalString(I18N.MainView_basicMenuBar_perspectiveMenu_renamePerspective);

    private final String currentName;
    /**
     * Only the accept listener sets this to true, and only after validation passes. Closing the
     * window through DISPOSE_ON_CLOSE leaves it false.
     */
    private boolean confirmed = false;

    private JButton acceptButton;
    private JButton cancelButton;

    private JTextField newNameTextField;

    public RenamePerspectiveDialog(Frame owner, String currentName) {
        super(owner);

        this.currentName = currentName;

        // Modality is what makes setVisible(true) in open wait until closeDialog or the window
        // close button hides the dialog.
        this.setModal(true);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setResizable(false);

        this.initComponents();
        // This has to follow initComponents, because the buttons are created in createBottomPanel.
        // Wiring them earlier would dereference null fields.
        this.wireButtons();
    }

    private void initComponents() {
        this.setTitle(TITLE);
        Container pane = this.getContentPane();

        pane.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.BOTH;
        pane.add(createTopPanel(), c);

        // The same constraints object is reused, so gridx 0, weightx 1.0 and fill BOTH carry over
        // to the bottom row. Only the bottom row gets vertical weight and a 10-pixel bottom inset.
        c.gridy = 1;
        c.weighty = 1.0;
        c.insets = new Insets(0, 0, 10, 0);

        pane.add(createBottomPanel(), c);

    }

    private JPanel createBottomPanel() {
        JPanel panel = new JPanel();

        acceptButton = new JButton(Lang.instance().getLocalString(I18N.accept));
        panel.add(acceptButton);
        cancelButton = new JButton(Lang.instance().getLocalString(I18N.cancel));
        panel.add(cancelButton);

        return panel;
    }

    /**
     * Builds a two-column grid: right-aligned captions in column 0, the current name and the input
     * field in column 1.
     */
    private JPanel createTopPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        // Insets are used for padding
        int margin = 20;
        // row 1, first column
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Every cell gets a 20-pixel top and left gap. Row 1 adds a 20-pixel bottom gap, and
        // column 1 adds a 20-pixel right gap, so the grid is framed by 20 pixels on each side.
        c.insets = new Insets(margin, margin, 0, 0);
        c.anchor = GridBagConstraints.EAST;
        JLabel currentNameLabel = new JLabel(CURRENT_NAME, SwingConstants.RIGHT);
        panel.add(currentNameLabel, c);

        // row 1, second column
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(margin, margin, 0, margin);
        JLabel currentNameValueLabel = new JLabel(currentName, SwingConstants.LEFT);
        panel.add(currentNameValueLabel, c);

        // row 2, first column
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(margin, margin, margin, 0);
        JLabel newNameLabel = new JLabel(NEW_NAME, SwingConstants.RIGHT);
        panel.add(newNameLabel, c);

        // row 2, second column
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(margin, margin, margin, margin);
        // The 20-column width sets the field's preferred width, which pack uses when sizing the
        // dialog.
        newNameTextField = new JTextField(20);
        panel.add(newNameTextField, c);

        return panel;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension retVal = super.getPreferredSize();
        // The width is 110 pixels plus 1.1 times the title's pixel width in the dialog's font. For
        // example, a title measuring 200 pixels gives 110 + 220 = 330.
        double result = 110 + (1.1 * SwingUtilities.computeStringWidth(new JLabel().getFontMetrics(getFont()),
                getTitle()));
        log.info("Calculated width : " + result);
        // The dialog is widened only when its normal preferred width plus 10 does not exceed the
        // computed width. With a result of 330, a normal width of 320 becomes 330, while 321 stays
        // unchanged. The height is always kept.
        if ((retVal.getWidth() + 10.0) <= result) {
            retVal = new Dimension((int) result, (int) retVal.getHeight());
        }
        return retVal;
    }

    private void wireButtons() {
        this.cancelButton.addActionListener((ActionEvent event) -> {
            this.confirmed = false;
            closeDialog();
        });
        this.acceptButton.addActionListener((ActionEvent event) -> {
            // When validation fails the dialog stays open with confirmed unchanged, so the user
            // can correct the name or cancel.
            if (isTextValid()) {
                this.confirmed = true;
                closeDialog();
            }
        });
    }

    private boolean isTextValid() {
        // The empty check runs first, so blank input never reaches the PerspectiveManager lookup.
        // Each failure shows an error dialog owned by this dialog.
        if (isEmptyText()) {
            JOptionPane
                    .showMessageDialog(
                            this,
                            Lang.instance().getLocalString(
                                    I18N.MainView_basicMenuBar_perspectiveMenu_addPerspective_mustEnterName),
                            Lang.instance().getLocalString(I18N.error), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (isDuplicateText()) {
            JOptionPane.showMessageDialog(this,
                    Lang.instance()
                    .getLocalString(I18N.MainView_basicMenuBar_perspectiveMenu_addPerspective_nameMustBeUnique),
                    Lang.instance().getLocalString(I18N.error), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    private boolean isEmptyText() {
        return this.newNameTextField.getText().trim().isEmpty();
    }

    private boolean isDuplicateText() {
        PerspectiveManager manager = getPerspectiveManager();
        // If the service cannot be obtained, the manager is null and the duplicate check passes,
        // so any non-blank name is accepted.
        return manager != null && manager.hasPerspective(this.newNameTextField.getText().trim());
    }

    private PerspectiveManager getPerspectiveManager() {
        try {
            return ServiceManager.getInstance().getService(PerspectiveManager.class);
        } catch (UnAvailableServiceException e) {
            // An unavailable service is logged with an empty message and turned into null rather
            // than thrown.
            log.error("", e);
            return null;
        }
    }

    private void closeDialog() {
        // Hiding the dialog returns control from the blocking setVisible(true) in open. dispose
        // then frees the native window resources.
        this.setVisible(false);
        this.dispose();
    }

    public boolean isConfirmed() {
        return this.confirmed;
    }

    public String getResult() {
        // The text is trimmed here as in the validation checks, so the returned name is the same
        // string that was checked.
        return this.confirmed ? this.newNameTextField.getText().trim() : null;
    }

    /**
     * Opens a RenamePerspectiveDialog and wait the user to insert a new name into the visible textbox. Then the result
     * is returned; is the dialog is closed or cancelled, the result is null (<i>Confirmed</i> == <i>false</i>).
     * @param owner the component that is the owner
     * @param value the current name
     * @return the new name if confirmed, null otherwise
     */
    public static String open(Frame owner, String value) {
        RenamePerspectiveDialog dialog = new RenamePerspectiveDialog(owner, value);
        // pack runs before setLocationRelativeTo so that centring uses the final size, which
        // includes the getPreferredSize adjustment.
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
        return dialog.getResult();
    }

    /*
     * TEST CODE
     */
    public static void main(String[] args) {
        // Manual test harness: on the event thread it applies a Plastic theme and shows a frame
        // whose button opens the dialog with a sample current name, then logs the result.
        SwingUtilities.invokeLater(() -> {

            LookAndFeelManager.instance().setPlasticThemeOnUIManager(new BrownSugar());
            JFrame frame = new JFrame("Testing " + RenamePerspectiveDialog.class.getSimpleName());
            JPanel panel = new JPanel();
            panel.setLayout(new GridBagLayout());

            GridBagConstraints gc = new GridBagConstraints();
            gc.gridx = 0;
            gc.gridy = 0;
            gc.fill = GridBagConstraints.BOTH;
            gc.weightx = 1.0;
            gc.weighty = 1.0;
            gc.insets = new Insets(20, 20, 20, 20);

            JButton button = new JButton("Open Dialog");
            panel.add(button, gc);
            button.addActionListener(e -> log.info("THE RESULT IS : " + open(frame, "FINANCIEROS")));
            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

            frame.getContentPane().add(panel);
            frame.setSize(400, 200);
            frame.setVisible(true);
        });
    }

}
