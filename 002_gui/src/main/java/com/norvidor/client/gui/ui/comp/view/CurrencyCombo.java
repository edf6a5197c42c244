/*
 * A searchable combo of currency strings, filled through setValues and read back by selected
 * index.
 */
package com.norvidor.client.gui.ui.comp.view;

import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.gui.ui.banks.GenericValidatingSearchCombo;

import java.util.Collection;

public class CurrencyCombo extends GenericValidatingSearchCombo<String> {

  public String getSelectedCurrency() throws NoSuchAccountException {
    int selectedIndex = getSelectedIndex();
    // Index -1 means no selection, and then an empty string is returned instead of null.
    return selectedIndex == -1 ? "" : getItemAt(selectedIndex);
  }
  

  public void setCurrencies(Collection<String> accounts) {
    setValues(accounts);
  }
}
