/*
 * Shows a preferences panel with one checkbox for automatic product updates and an italic
 * description label. The checkbox is set from the editor's stored value in
 * `matchGuiToStoredPreferences`. The caller reads it back with
 * `isAutomaticProductsUpdateSelected`. The checkbox's action handler and the default-preferences
 * hook do nothing.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class ProductUpdatesPanel extends JPanel implements PreferencesPanelInterface {

    private final String CONTRACT_UPDATE = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contracts_contractList_update);
    private final String ALLOW_AUTO_UPDATE = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contracts_contractList_allowAutoUpdate);
    private final String TEXT = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contracts_contractList_autoUpdateText);
    
    /**
     * Supplies the stored automatic-update flag; it is read only in `matchGuiToStoredPreferences`.
     */
    private ProductsPreferencesEditor editor;

    private JCheckBox enableAutomaticProductsUpdateChkBx;

    public ProductUpdatesPanel(ProductsPreferencesEditor pEditor) {
        editor = pEditor;
        initComponents();
    }

    private void initComponents() {
        enableAutomaticProductsUpdateChkBx = new JCheckBox();
        JLabel chkBxDescLbl = new JLabel();

        // A titled border with the localised section name, in bold 11-point Tahoma with white
        // title text.
        setBorder(javax.swing.BorderFactory.createTitledBorder(null, 
                CONTRACT_UPDATE, javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, 
                javax.swing.border.TitledBorder.DEFAULT_POSITION, 
                new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11), new java.awt.Color(255, 255, 255)));

        enableAutomaticProductsUpdateChkBx.setText(ALLOW_AUTO_UPDATE);
        enableAutomaticProductsUpdateChkBx.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                enableAutomaticProductsUpdateChkBxActionPerformed(evt);
            }
        });

        chkBxDescLbl.setFont(new java.awt.Font("Tahoma", java.awt.Font.ITALIC, 11));
        // The html wrapper lets the description wrap onto several lines inside the label.
        chkBxDescLbl.setText("<html>"+ TEXT +"</html>");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(enableAutomaticProductsUpdateChkBx).addComponent(chkBxDescLbl, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        // The description is fixed at 63 pixels high, and a stretchable bottom gap of up to 306
        // pixels keeps both components pinned to the top.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(enableAutomaticProductsUpdateChkBx).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(chkBxDescLbl, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE).addContainerGap(306, Short.MAX_VALUE)));
    }

    
    @Override
    public void matchGuiToDefaultPreferences() {
      
    }

    private void enableAutomaticProductsUpdateChkBxActionPerformed(java.awt.event.ActionEvent evt) {
        
    }

    /**
     * Returns the live checkbox state, which may differ from the stored value until it is saved
     * elsewhere.
     */
    public boolean isAutomaticProductsUpdateSelected() {
        return enableAutomaticProductsUpdateChkBx.isSelected();
    }
    
    @Override
    public void matchGuiToStoredPreferences() throws ConfigurationException {
    	// A ConfigurationException from the editor propagates, leaving the checkbox as it was.
    	enableAutomaticProductsUpdateChkBx.setSelected( editor.isEnabledAutomaticProductUpdate() );
    }

}
