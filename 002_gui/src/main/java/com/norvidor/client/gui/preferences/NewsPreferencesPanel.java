/*
 * A Swing panel showing one "enable sound" checkbox inside a titled group, filled from a
 * NewsPreferencesEditor through matchGuiToStoredPreferences and read back through getEnableSound.
 * The constructor builds the components before it stores the editor, so layout code must not touch
 * the editor. Its labels are resolved from the Lang singleton when the panel is created, so the
 * locale has to be set before construction. The main method sets up the look and feel and locale,
 * then shows the panel in a frame above a button that logs the frame size.
 */
package com.norvidor.client.gui.preferences;

import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NewsPreferencesPanel extends JPanel implements PreferencesPanelInterface {

    /**
     * Field initializers run before the constructor body, so these strings reflect whatever locale
     * Lang holds at the moment the panel is instantiated.
     */
    private final String NEWS_TITLE = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_news_title);
    public final String NEWS_SOUND = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_news_sound);
    public final String NEWS_ENABLE_SOUND = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_news_enable_sound);

    private JCheckBox enableSoundCheckBox;
    private NewsPreferencesEditor editor;

    private static final Log log = LogFactory.getLog(NewsPreferencesPanel.class);

    /**
     * The editor is assigned after initComponents, so it is still null while components are built
     * and wired.
     */
    public NewsPreferencesPanel(NewsPreferencesEditor pEditor) {
        initComponents();
        editor = pEditor;
    }

    /**
     * Wraps the current checkbox state; the value reflects unsaved user edits, not the stored
     * preference.
     */
    public Boolean getEnableSound() {
		return new Boolean(enableSoundCheckBox.isSelected());
	}

    private void initComponents() {

        GridBagLayout layout = new GridBagLayout();
        this.setLayout(layout);

        int gap = 12;
        // A single cell with both weights at 1 and BOTH fill lets the titled group take all the
        // panel's space inside a 12-pixel margin.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        c.insets = new Insets(gap, gap, gap, gap);

        JPanel titlePanel = buildTitlePanel();
        this.add(titlePanel, c);

        wireControls();
    }

    private JPanel buildTitlePanel() {

        JPanel panel = new JPanel();

        // The group title uses the sound label in white with FontUtil.TITLE_FONT.
        panel.setBorder(BorderFactory.createTitledBorder(null, NEWS_SOUND, TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, FontUtil.TITLE_FONT, new Color(255, 255, 255)));
        panel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        int gap = 12;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 4;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        // The 25-pixel top inset pushes the checkbox below the border title text.
        c.insets = new Insets(25, gap, gap, gap);
        enableSoundCheckBox = new JCheckBox(NEWS_ENABLE_SOUND);
        panel.add(enableSoundCheckBox, c);

        // The filler in the next row takes all vertical slack through weighty 1, keeping the
        // checkbox pinned at the top; because it is non-opaque, its yellow background is not
        // painted.
        c.gridy++;
        c.weighty = 1;
        JPanel filler = new JPanel();
        filler.setOpaque(false);
        filler.setBackground(Color.YELLOW);
        panel.add(filler, c);

        return panel;
    }

    private void wireControls() {
    }

    public void matchGuiToDefaultPreferences() {
    }

    /**
     * Any exception while reading the stored value is logged, and the checkbox keeps its previous
     * state.
     */
    public void matchGuiToStoredPreferences() {
        try {
            enableSoundCheckBox.setSelected(editor.getEnableSound());
        } catch (Exception e) {
            log.error("", e);
        }
    }

    public static void main(String args[]) {
        try {
            PlasticXPLookAndFeel.setPlasticTheme(new BrownSugar());
            PlasticXPLookAndFeel plasticXPLookAndFeel = new PlasticXPLookAndFeel();
            UIManager.setLookAndFeel(plasticXPLookAndFeel);

            // The language config directory property and the locale must be set before the panel
            // is created, because its field initializers read Lang.
            System.setProperty("ar.com.primary.oasis.langConfigDir", "/home/example/config");
            Locale es = new Locale("es");
            Lang.instance().setLocale(es);
            JFrame frame = new JFrame();

            NewsPreferencesEditor editor = new NewsPreferencesEditor();
            JPanel panel = new NewsPreferencesPanel(editor);
            frame.getContentPane().add(panel);

            JButton button = new JButton("Dimensions");
            button.addActionListener(e1 -> log.info("dimensions : " + frame.getSize()));

            // The panel was already added before this layout was set; the add below re-adds the
            // same child with constraints, and AWT removes it from its old position first, so it
            // appears only once.
            frame.getContentPane().setLayout(new GridBagLayout());

            GridBagConstraints gc = new GridBagConstraints();
            gc.fill = GridBagConstraints.BOTH;
            gc.weightx = 1;
            gc.weighty = 1;
            gc.gridx = 0;
            gc.gridy = 0;
            frame.getContentPane().add(panel, gc);

            // With weighty 0 the button row keeps its natural height, and the panel row absorbs
            // all extra height.
            gc.weighty = 0;
            gc.gridy = 1;
            frame.getContentPane().add(button, gc);

            frame.setSize(600, 548);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setVisible(true);
            Options.setPopupDropShadowEnabled(true);

        } catch (Exception e) {
            log.error("", e);
        }
    }
}
