/*
 * A validating search combo specialised to plain String items.
 */
package com.norvidor.client.gui.ui.comp.view;

import com.norvidor.client.gui.ui.banks.GenericValidatingSearchCombo;

public class SearchCombo extends GenericValidatingSearchCombo<String> {
}
