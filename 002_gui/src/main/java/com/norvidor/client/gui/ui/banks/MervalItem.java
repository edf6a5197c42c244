package com.norvidor.client.gui.ui.banks;

import com.norvidor.client.services.useraccounts.interfaces.BankAccountRecord;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each entry holds either a bank account record or a fixed display string, never both, so exactly
 * one of record and display is null.
 */
public class MervalItem implements Comparable<MervalItem>
{
  private static final Log log = LogFactory.getLog(MervalItem.class);
  private final BankAccountRecord record;
  private final String display;
  private RofexItem rofexItem;
  
  public static final MervalItem BLANK_ITEM = new MervalItem("");
  
  public MervalItem(final BankAccountRecord record)
  {
    super();
    if(record == null)
    {
      throw new NullPointerException();
    }
    this.record = record;
    this.display = null;
  }
  
  public MervalItem(final String display)
  {
    super();
    if(display == null)
    {
      throw new NullPointerException();
    }
    this.record = null;
    this.display = display;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    if(display != null){
      return display;
    }
    // Record entries show their CVSA account, or "-" when it is null.
    return record.getCvsaAccount() != null ? record.getCvsaAccount() : "-";
  }

  /**
   * @return the record
   */
  public BankAccountRecord getRecord()
  {
    return record;
  }

  /**
   * @return the rofexItem
   */
  public RofexItem getRofexItem()
  {
    return rofexItem;
  }

  /**
   * @param rofexItem the rofexItem to set
   */
  public void setRofexItem(RofexItem rofexItem)
  {
    this.rofexItem = rofexItem;
  }

  /* (non-Javadoc)
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  @Override
  public int compareTo(MervalItem other)
  {
    if(other == null)
    {
      throw new NullPointerException("Argument is null");
    }
    // The blank entry is checked first, so it sorts ahead of every record entry.
    if(this == BLANK_ITEM)
    {
      return -1;
    }
    if(other == BLANK_ITEM)
    {
      return +1;
    }
    // Accounts compare as numbers when both parse as longs, so "9" sorts before "10". If either
    // fails to parse, the error is logged; numeric entries then sort before non-numeric ones, and
    // two non-numeric entries use plain string order of their displayed text.
    try
    {
      Long thisNumber = Long.valueOf(toString());
      Long otherNumber = Long.valueOf(other.toString());
      return thisNumber.compareTo(otherNumber);
    }
    catch(Exception e)
    {
      log.error("",e);
      boolean thisNumeric = isNumeric(toString());
      boolean otherNumeric = isNumeric(other.toString());
      if(thisNumeric != otherNumeric)
      {
        return thisNumeric ? -1 : +1;
      }
      return toString().compareTo(other.toString());
    }
  }

  private static boolean isNumeric(final String value)
  {
    try
    {
      Long.parseLong(value);
      return true;
    }
    catch(NumberFormatException e)
    {
      return false;
    }
  }
}
