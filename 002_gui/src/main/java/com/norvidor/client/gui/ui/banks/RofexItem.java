/*
 * Wraps either one bank account record or a fixed display key as a selectable entry that shows its
 * rofex account text and sorts by that account. Each instance can also hold a MervalItem link, the
 * reverse of the rofexItem link that MervalItem keeps; each side is set separately.
 */
package com.norvidor.client.gui.ui.banks;

import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.useraccounts.interfaces.BankAccountRecord;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RofexItem implements Comparable<RofexItem>
{
  private static final Log log = LogFactory.getLog(RofexItem.class);
  private final BankAccountRecord record;
  private final String display;
  private MervalItem mervalItem;

  public static final RofexItem BLANK_ITEM = new RofexItem("");
  /**
   * Its display is the name of an I18N key, which toString turns into localized text; compareTo
   * places it after any other item.
   */
  public static final RofexItem NEW_ACCOUNT_ITEM = new RofexItem(I18N.OrderPanelInterface_newAccount.name());

  public RofexItem(final BankAccountRecord record)
  {
    super();
    if(record == null)
    {
      throw new NullPointerException();
    }
    this.record = record;
    this.display = null;
  }

  public RofexItem(final String display)
  {
    super();
    if(display == null)
    {
      throw new NullPointerException();
    }
    this.record = null;
    this.display = display;
  }

  /**
   * @return the mervalItem
   */
  public MervalItem getMervalItem()
  {
    return mervalItem;
  }

  /**
   * @param item the mervalItem to set
   */
  public void setMervalItem(MervalItem item)
  {
    this.mervalItem = item;
  }

  /**
   * @return the record
   */
  public BankAccountRecord getRecord()
  {
    return record;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    if(display != null)
    {
      // Display strings are used as lookup keys and localized on every call, so they are never
      // shown as given.
      return Lang.instance().getLocalString(display);
    }
    else
    {
      // A null or empty mnemonic leaves just the account: account 123 shows "123", and with
      // mnemonic "ABC" it shows "123-ABC".
      if((record.getMnemonic()==null)||(record.getMnemonic().length()==0)){
        return ""+record.getRofexAccount();
      }
      else{
        return ""+record.getRofexAccount()+ "-"+record.getMnemonic();
      }
    }
  }

  /* (non-Javadoc)
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  @Override
  public int compareTo(RofexItem other)
  {
    if(other == null)
    {
      throw new NullPointerException("Argument is null");
    }
    if(this == NEW_ACCOUNT_ITEM)
    {
      return +1;
    }
    if(other == NEW_ACCOUNT_ITEM)
    {
      return -1;
    }
    // All other items are ordered by the natural order of their rofex account values.
    return record.getRofexAccount().compareTo(other.record.getRofexAccount());
  }
}
