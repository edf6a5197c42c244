/*
 * Builds the language section of the preferences dialog: a titled, white-lettered sub-panel
 * holding a label, a combo box of the entries Lang supplies, and a wrapped notice, all laid out
 * with GroupLayout. The combo box is the only state read back later. matchGuiToStoredPreferences
 * selects the entry Lang reports as current, and matchGuiToDefaultPreferences selects the entry
 * whose iso639 code equals the editor's default. getAppLanguageValue turns the selection back into
 * an iso639 code. The three captions are looked up when the panel is constructed, so they stay in
 * whatever language was active then.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.i18n.Lang.LangEntry;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class LangPreferencesPanel extends javax.swing.JPanel implements com.norvidor.client.gui.preferences.PreferencesPanelInterface {
    private final String TITLE = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_lang_applicationLang);
    private final String LANGUAGE = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_lang_Language);
    private final String LANGUAGE_CHANGE_NOTICE = Lang.instance().getLocalString(I18N.languageChangeNotice);

    private static final long serialVersionUID = 1L;
    private LangPreferencesEditor editor;
    /**
     * Assigned by buildcontentsPanel during construction, so every later method that reads it
     * finds a combo already filled with entries.
     */
    private JComboBox<LangEntry> languageCombo = null;

    public LangPreferencesPanel(LangPreferencesEditor gEditor) {
        this.editor = gEditor;
        // Must run in the constructor, because the preference methods below dereference
        // languageCombo, which only this call creates.
        initComponents();
    }

    private void initComponents() {

        JPanel contentsPanel = buildcontentsPanel();

        int gap = 10;

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);

        // Horizontally the sub-panel starts at 206 pixels and may grow without limit, with a fixed
        // 10-pixel margin on each side; vertically min and max are both PREFERRED_SIZE, so it
        // stays 153 pixels tall.
        layout.setHorizontalGroup(layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                        layout.createSequentialGroup()
                                .addContainerGap(gap,gap)
                                .addComponent(contentsPanel,
                                        GroupLayout.DEFAULT_SIZE, 206, Short.MAX_VALUE).addContainerGap(gap,gap)));
        layout.setVerticalGroup(layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                        layout.createSequentialGroup()
                                .addContainerGap(gap,gap)
                                .addComponent(contentsPanel, GroupLayout.PREFERRED_SIZE, 153, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(gap,gap)));
    }

    private JPanel buildcontentsPanel() {

        JPanel panel = new JPanel();
        // A null border argument makes BorderFactory use the look-and-feel's default border under
        // the white title.
        panel.setBorder(BorderFactory.createTitledBorder(null, TITLE,
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, FontUtil.TITLE_FONT,
                new Color(255, 255, 255)));

        languageCombo = new JComboBox();
        JLabel languageLabel = new JLabel();

        // The combo lists exactly the entries getLangEntries returns, in that order, which is the
        // same sequence matchGuiToDefaultPreferences walks.
        languageCombo.setModel(new DefaultComboBoxModel(Lang.instance().getLangEntries()));

        languageLabel.setForeground(new Color(255, 255, 255));
        languageLabel.setText(LANGUAGE);

        JLabel tipLabel = new JLabel();
        tipLabel.setForeground(new Color(255, 255, 255));
        // Wrapping the text in html lets the label break a long notice over several lines instead
        // of clipping it.
        tipLabel.setText("<html>" + LANGUAGE_CHANGE_NOTICE + "</html>");


        // init layout
        int preferredGap = 10;
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);

        // Label and combo sit side by side 10 pixels apart with a fixed 100-pixel trailing gap,
        // and the notice is aligned to the same left edge beneath them.
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addContainerGap(preferredGap,preferredGap)
                        .addGroup(
                                layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(languageLabel, GroupLayout.DEFAULT_SIZE, 206, Short.MAX_VALUE)
                                    .addGap(preferredGap, preferredGap, preferredGap)
                                    .addComponent(languageCombo, GroupLayout.DEFAULT_SIZE, 206, GroupLayout.PREFERRED_SIZE)
                                    .addContainerGap(100,100))
                                .addGap(preferredGap)
                                .addComponent(tipLabel)));
        // Label and combo share one row, and the notice follows 30 pixels below it.
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addContainerGap(preferredGap,preferredGap)
                        .addGroup(
                                layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(languageLabel)
                                .addGap(preferredGap, preferredGap, preferredGap)
                                .addComponent(languageCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGap(30)
                            .addComponent(tipLabel)
                            .addContainerGap(preferredGap,preferredGap));

        return panel;
    }

    private JComboBox<LangEntry> getAppLanguageCboBox() {
        return languageCombo;
    }

    @Override
    public void matchGuiToStoredPreferences() throws ConfigurationException {
        // The combo is not editable, so if the current entry is not among the listed ones, the
        // selection stays as it was.
        languageCombo.setSelectedItem(Lang.instance().getLangEntry());
    }

    @Override
    public void matchGuiToDefaultPreferences() {
        // The default arrives as a code string and is compared with each entry's iso639 field.
        final String language = editor.getF_APP_LOG_LEVEL_DEFAULT();
        // The combo holds LangEntry items, so the iso code is matched to its entry.
        for (LangEntry entry : Lang.instance().getLangEntries()) {
            // The loop has no break, so with duplicate codes the last match is selected; with no
            // match, or a null default, the selection is left unchanged.
            if (entry.iso639.equals(language)) {
                getAppLanguageCboBox().setSelectedItem(entry);
            }
        }
    }

    public String getAppLanguageValue() {
        // The selection is null when nothing is chosen, for instance if getLangEntries returned no
        // entries; null is then passed on instead of a code.
        LangEntry entry = ((LangEntry) languageCombo.getSelectedItem());
        return entry != null ? entry.iso639 : null;
    }
}
