/*
 * Holds the fixed foreground and background colors used by the view components as public static
 * final fields. It covers depth tables, the order store table, log and blotter rows, order view
 * panels and the RFQ controls. Nothing is computed at runtime. Each value is a java.awt.Color
 * constant, a ColorSuite color, or an opaque RGB triple built once when the class loads. Color
 * objects are immutable, so every renderer that reads a field shares the same instance, and
 * changing a field here recolors every place that uses it.
 */
package com.norvidor.client.gui.ui.comp.view;

import com.norvidor.client.gui.util.ColorSuite;

import java.awt.Color;

/**
 * Only static fields are declared, so callers read the constants directly and never need an
 * instance.
 */
public class ColorSettings {

  /**
   * Disabled table cells put Color.GRAY (128,128,128) text on a Color.LIGHT_GRAY (192,192,192)
   * background, a deliberately low-contrast pair.
   */
  public static final Color TABLE_DISABLED_FOREGROUND = Color.GRAY;
  public static final Color TABLE_DISABLED_BACKGROUND = Color.LIGHT_GRAY;
  
  /**
   * Halted rows draw (160,160,160) text on a darker (110,110,110) background, and both are darker
   * than the disabled pair above.
   */
  public static final Color HALTED_BG = new Color(110, 110, 110);
  public static final Color HALTED_FG = new Color(160, 160, 160);
  
  /**
   * Depth table colors come in bid and offer sets, each split by TOB versus NTOB and by the MY
   * prefix; BCK fields are backgrounds and FGR fields are foregrounds. In the plain bid set the
   * pair flips between TOB and NTOB: AZUL background with WHITE text becomes WHITE_GRAY background
   * with AZUL text.
   */
  public static final Color DEPTH_TABLE_BID_TOB_BCK = ColorSuite.AZUL;
  public static final Color DEPTH_TABLE_BID_NTOB_BCK = ColorSuite.WHITE_GRAY;
  
  public static final Color DEPTH_TABLE_BID_TOB_FGR = ColorSuite.WHITE;
  public static final Color DEPTH_TABLE_BID_NTOB_FGR = ColorSuite.AZUL;
  
  /**
   * The MY bid variants keep exactly the plain bid foregrounds, WHITE and AZUL, so only the
   * background (SMOKE_BLUE or WHITE) sets them apart.
   */
  public static final Color DEPTH_TABLE_BID_MY_TOB_BCK = ColorSuite.SMOKE_BLUE;
  public static final Color DEPTH_TABLE_BID_MY_NTOB_BCK = ColorSuite.WHITE;
  
  public static final Color DEPTH_TABLE_BID_MY_TOB_FGR = ColorSuite.WHITE;
  public static final Color DEPTH_TABLE_BID_MY_NTOB_FGR = ColorSuite.AZUL;

  /**
   * Offer rows mirror the bid layout, with NARANJA in place of AZUL.
   */
  public static final Color DEPTH_TABLE_OFFER_TOB_BCK = ColorSuite.NARANJA;
  public static final Color DEPTH_TABLE_OFFER_NTOB_BCK = ColorSuite.WHITE_GRAY;
  
  public static final Color DEPTH_TABLE_OFFER_TOB_FGR = ColorSuite.WHITE;
  public static final Color DEPTH_TABLE_OFFER_NTOB_FGR = ColorSuite.NARANJA;
  
  /**
   * Unlike the MY bid rows, the MY offer rows also change the NTOB foreground, to REAL_RED instead
   * of NARANJA.
   */
  public static final Color DEPTH_TABLE_OFFER_MY_TOB_BCK = ColorSuite.ORANGE;
  public static final Color DEPTH_TABLE_OFFER_MY_NTOB_BCK = ColorSuite.WHITE;
  
  public static final Color DEPTH_TABLE_OFFER_MY_TOB_FGR = ColorSuite.WHITE;
  public static final Color DEPTH_TABLE_OFFER_MY_NTOB_FGR = ColorSuite.REAL_RED;
  
  /**
   * Order store table fields are named by order state and, for executed and filled states, by buy
   * or sell side. Each foreground is matched to a background by the shared part of the name.
   */
  public static final Color ORDER_STORE_TABLE_OUT_PARTIALLY_FILLED_FOREGROUND = Color.BLACK;
  public static final Color ORDER_STORE_TABLE_PARTIALLY_EXECUTED_FOREGROUND = ColorSuite.WHITE;
  /**
   * Partially executed rows use fixed RGB values, (3,90,55) for buy and (102,0,0) for sell, rather
   * than the ColorSuite greens and reds used by the fill states further down.
   */
  public static final Color ORDER_STORE_TABLE_PARTIALLY_EXECUTED_BUY_BACKGROUND = new Color(3, 90, 55);
  public static final Color ORDER_STORE_TABLE_PARTIALLY_EXECUTED_SELL_BACKGROUND = new Color(102, 0, 0);
  /**
   * OUT rows get a black background here and Color.WHITE text further down.
   * ORDER_STORE_TABLE_OUT_PARTIALLY_FILLED_FOREGROUND above is black instead, matched by name to
   * the side-specific OUT_PARTIALLY_FILLED backgrounds.
   */
  public static final Color ORDER_STORE_TABLE_OUT_BACKGROUND = Color.BLACK;
  public static final Color ORDER_STORE_TABLE_ACTIVE_ODD_BACKGROUND = ColorSuite.LIGHT_BLUE;
  public static final Color ORDER_STORE_TABLE_UNCONFIRMED_BACKGROUND = ColorSuite.LAVANDE_BLUE;
  public static final Color ORDER_STORE_TABLE_REJECTED_BACKGROUND = ColorSuite.BROWN;
  /**
   * CANCEL_PENDING and RECEIVED both use an AZUL background with white text, so those two states
   * look the same in the table.
   */
  public static final Color ORDER_STORE_TABLE_CANCEL_PENDING_BACKGROUND = ColorSuite.AZUL;

  public static final Color ORDER_STORE_TABLE_OUT_FOREGROUND = Color.WHITE;
  public static final Color ORDER_STORE_TABLE_FILLED_FOREGROUND = Color.WHITE;
  public static final Color ORDER_STORE_TABLE_ACTIVE_FOREGROUND = Color.BLACK;
  public static final Color ORDER_STORE_TABLE_PARTIALLY_FILLED_FOREGROUND = Color.WHITE;
  public static final Color ORDER_STORE_TABLE_UNCONFIRMED_FOREGROUND = Color.WHITE;
  public static final Color ORDER_STORE_TABLE_REJECTED_FOREGROUND = Color.WHITE;
  public static final Color ORDER_STORE_TABLE_CANCEL_PENDING_FOREGROUND = Color.WHITE;
  public static final Color ORDER_STORE_TABLE_RECEIVED_FOREGROUND = Color.WHITE;

  public static final Color ORDER_STORE_TABLE_RECEIVED_BACKGROUND = ColorSuite.AZUL;
  public static final Color ORDER_STORE_TABLE_CONFIRMED_FOREGROUND = Color.BLACK;
  /**
   * In (170,170,213) blue sits above equal red and green, which gives replaced rows a light bluish
   * gray.
   */
  public static final Color ORDER_STORE_TABLE_REPLACED_BACKGROUND = new Color(170, 170, 213);;

  public static final Color ORDER_STORE_TABLE_CONFIRMED_BACKGROUND = Color.YELLOW;
  /**
   * (128,128,128) has the same value as Color.GRAY but is a separate instance. Color.equals
   * compares RGB and alpha, so the two still compare equal.
   */
  public static final Color ORDER_STORE_VIEW_FILTER_ACTIVATED_COLOR = new Color(128, 128, 128);
  
  /**
   * Filled rows and OUT partially filled rows share DARK_GREEN for buys and DARK_RED for sells.
   * Only the plain partially filled state uses GREEN or REAL_RED.
   */
  public static final Color ORDER_STORE_TABLE_PARTIALLY_FILLED_BUY_BACKGROUND = ColorSuite.GREEN;
  public static final Color ORDER_STORE_TABLE_OUT_PARTIALLY_FILLED_BUY_BACKGROUND = ColorSuite.DARK_GREEN;
  public static final Color ORDER_STORE_TABLE_FILLED_BUY_BACKGROUND = ColorSuite.DARK_GREEN;
  public static final Color ORDER_STORE_TABLE_PARTIALLY_FILLED_SELL_BACKGROUND = ColorSuite.REAL_RED;
  public static final Color ORDER_STORE_TABLE_OUT_PARTIALLY_FILLED_SELL_BACKGROUND = ColorSuite.DARK_RED;
  public static final Color ORDER_STORE_TABLE_FILLED_SELL_BACKGROUND = ColorSuite.DARK_RED;

  public static final Color ORDER_STORE_TABLE_SUSPENDED_FOREGROUND = Color.WHITE;
  public static final Color ORDER_STORE_TABLE_SUSPENDED_BACKGROUND = ColorSuite.GREY;
  
  /**
   * Log colors are FG/BG pairs, one per event. Accepted events sit on white and cancelled events
   * on black, and suspended events show white on GREY for both sides. The bid side uses CLEAR_BLUE
   * text for these.
   */
  public static final Color LOG_BID_ORDER_ACCEPTED_FG_COLOR = ColorSuite.CLEAR_BLUE;
  public static final Color LOG_BID_ORDER_ACCEPTED_BG_COLOR = Color.WHITE;
  
  public static final Color LOG_BID_ORDER_CANCELLED_FG_COLOR = ColorSuite.CLEAR_BLUE;
  public static final Color LOG_BID_ORDER_CANCELLED_BG_COLOR = Color.BLACK;
  
  public static final Color LOG_BID_ORDER_SUSPENDED_FG_COLOR = Color.WHITE;
  public static final Color LOG_BID_ORDER_SUSPENDED_BG_COLOR = ColorSuite.GREY;

  /**
   * Unconfirmed OUT orders differ by side in both colors: DEEP_BLUE on SOFT_GRAY for bids, and
   * SOFT_PINK on SMOKE_GRAY for offers.
   */
  public static final Color LOG_BID_OUT_ORDER_UNCONFIRMED_FG_COLOR = ColorSuite.DEEP_BLUE;
  public static final Color LOG_BID_OUT_ORDER_UNCONFIRMED_BG_COLOR = ColorSuite.SOFT_GRAY;

  public static final Color LOG_OFFER_ORDER_ACCEPTED_FG_COLOR = ColorSuite.RED;
  public static final Color LOG_OFFER_ORDER_ACCEPTED_BG_COLOR = Color.WHITE;
  
  public static final Color LOG_OFFER_ORDER_CANCELLED_FG_COLOR = ColorSuite.SOFT_PINK;
  public static final Color LOG_OFFER_ORDER_CANCELLED_BG_COLOR = Color.BLACK;
  
  /**
   * Mass cancel rejections use the same black on white as LOG_ORDER_REJECTED below, so both kinds
   * of rejection look alike in the log.
   */
  public static final Color LOG_ORDER_MASS_CANCEL_REJECTED_FG_COLOR = Color.BLACK;
  public static final Color LOG_ORDER_MASS_CANCEL_REJECTED_BG_COLOR = Color.WHITE;
  
  public static final Color LOG_OFFER_ORDER_SUSPENDED_FG_COLOR = Color.WHITE;
  public static final Color LOG_OFFER_ORDER_SUSPENDED_BG_COLOR = ColorSuite.GREY;

  public static final Color LOG_OFFER_OUT_ORDER_UNCONFIRMED_FG_COLOR = ColorSuite.SOFT_PINK;
  public static final Color LOG_OFFER_OUT_ORDER_UNCONFIRMED_BG_COLOR = ColorSuite.SMOKE_GRAY;

  /**
   * Take and hit acceptances keep a ColorSuite.WHITE background and differ only in text,
   * DARK_GREEN versus Color.RED. Bid and offer acceptances use Color.WHITE instead.
   */
  public static final Color LOG_TAKE_ORDER_ACCEPTED_FG_COLOR = ColorSuite.DARK_GREEN;
  public static final Color LOG_TAKE_ORDER_ACCEPTED_BG_COLOR = ColorSuite.WHITE;

  public static final Color LOG_HIT_ORDER_ACCEPTED_FG_COLOR = Color.RED;
  public static final Color LOG_HIT_ORDER_ACCEPTED_BG_COLOR = ColorSuite.WHITE;

  public static final Color LOG_ORDER_REJECTED_FG_COLOR = Color.BLACK;
  public static final Color LOG_ORDER_REJECTED_BG_COLOR = Color.WHITE;

  /**
   * Operated trades put the side color in the background behind black text, the reverse of the
   * acceptance rows.
   */
  public static final Color LOG_BUY_OPERATED_FG_COLOR = Color.BLACK;
  public static final Color LOG_BUY_OPERATED_BG_COLOR = ColorSuite.DARK_GREEN;

  public static final Color LOG_SELL_OPERATED_FG_COLOR = Color.BLACK;
  public static final Color LOG_SELL_OPERATED_BG_COLOR = Color.RED;

  public static final Color LOG_BT_CONFIRMED_FG_COLOR = Color.BLACK;
  /**
   * The same (0,225,225) is written again for LOG_ALLOCATION_ORDER_CONFIRMED_BG_COLOR as its own
   * instance, so editing one leaves the other unchanged.
   */
  public static final Color LOG_BT_CONFIRMED_BG_COLOR = new Color(0, 225, 225);;
  
  public static final Color LOG_TABLE_DISABLED_FG_COLOR = ColorSuite.SMOKE_GRAY;
  public static final Color LOG_TABLE_DISABLED_BG_COLOR = ColorSuite.CLEAR_GRAY;
  
  /**
   * These LOG_BT_ORDER pairs repeat the BLOTTER_BT_ORDER pairs below value for value, but the two
   * sets are independent fields and must be edited together to stay identical.
   */
  public static final Color LOG_BT_ORDER_UNCONFIRMED_FG_COLOR = Color.YELLOW;
  public static final Color LOG_BT_ORDER_UNCONFIRMED_BG_COLOR = ColorSuite.BLACK;
  
  public static final Color LOG_BT_ORDER_CONFIRMED_FG_COLOR = Color.BLACK;
  public static final Color LOG_BT_ORDER_CONFIRMED_BG_COLOR = Color.YELLOW;
  
  public static final Color LOG_BT_ORDER_OUT_FG_COLOR = Color.RED;
  public static final Color LOG_BT_ORDER_OUT_BG_COLOR = ColorSuite.BLACK;
  
  public static final Color LOG_BT_ORDER_TOCONFIRMED_FG_COLOR = Color.BLACK;
  public static final Color LOG_BT_ORDER_TOCONFIRMED_BG_COLOR = ColorSuite.GRAY_BLUE;
  
  public static final Color LOG_BT_ORDER_REJECTED_FG_COLOR = Color.WHITE;
  public static final Color LOG_BT_ORDER_REJECTED_BG_COLOR = ColorSuite.BLACK;

  public static final Color LOG_ALLOCATION_ORDER_CONFIRMED_FG_COLOR = Color.BLACK;
  public static final Color LOG_ALLOCATION_ORDER_CONFIRMED_BG_COLOR = new Color(0, 225, 225);
  
  /**
   * Quote acks, rejections and both expiry kinds share a black background and are told apart by
   * text color: yellow for acked, white for rejected, red for expired.
   */
  public static final Color LOG_QUOTE_REQUEST_ACKED_FG_COLOR = Color.YELLOW;
  public static final Color LOG_QUOTE_REQUEST_ACKED_BG_COLOR = ColorSuite.BLACK;

  public static final Color LOG_QUOTE_REQUEST_REJECTED_FG_COLOR = Color.WHITE;
  public static final Color LOG_QUOTE_REQUEST_REJECTED_BG_COLOR = ColorSuite.BLACK;

  /**
   * Received and actioned results switch to black text on a colored background, using the same
   * backgrounds as LOG_BT_ORDER_TOCONFIRMED and LOG_BT_ORDER_CONFIRMED.
   */
  public static final Color LOG_QUOTE_RESULT_RECEIVED_FG_COLOR = Color.BLACK;
  public static final Color LOG_QUOTE_RESULT_RECEIVED_BG_COLOR = ColorSuite.GRAY_BLUE;

  public static final Color LOG_QUOTE_ACCEPT_EXPIRED_FG_COLOR = Color.RED;
  public static final Color LOG_QUOTE_ACCEPT_EXPIRED_BG_COLOR = ColorSuite.BLACK;

  public static final Color LOG_QUOTE_REQUEST_EXPIRED_FG_COLOR = Color.RED;
  public static final Color LOG_QUOTE_REQUEST_EXPIRED_BG_COLOR = ColorSuite.BLACK;

  public static final Color LOG_QUOTE_RESULT_ACTIONED_FG_COLOR = ColorSuite.BLACK;
  public static final Color LOG_QUOTE_RESULT_ACTIONED_BG_COLOR = Color.YELLOW;
  
  /**
   * Colors used in blotter
   */
  public static final Color BLOTTER_BT_ORDER_UNCONFIRMED_FG_COLOR = Color.YELLOW;
  public static final Color BLOTTER_BT_ORDER_UNCONFIRMED_BG_COLOR = ColorSuite.BLACK;

  public static final Color BLOTTER_BT_ORDER_CONFIRMED_FG_COLOR = Color.BLACK;
  public static final Color BLOTTER_BT_ORDER_CONFIRMED_BG_COLOR = Color.YELLOW;

  public static final Color BLOTTER_BT_ORDER_OUT_FG_COLOR = Color.RED;
  public static final Color BLOTTER_BT_ORDER_OUT_BG_COLOR = ColorSuite.BLACK;

  public static final Color BLOTTER_BT_ORDER_TOCONFIRMED_FG_COLOR = Color.BLACK;
  public static final Color BLOTTER_BT_ORDER_TOCONFIRMED_BG_COLOR = ColorSuite.GRAY_BLUE;

  public static final Color BLOTTER_BT_ORDER_REJECTED_FG_COLOR = Color.WHITE;
  public static final Color BLOTTER_BT_ORDER_REJECTED_BG_COLOR = ColorSuite.BLACK;

  /**
   * Rows with no state get black text, on yellow for BT rows and on white for trade rows.
   */
  public static final Color BLOTTER_BT_NO_STATE_FG_COLOR = Color.BLACK;
  public static final Color BLOTTER_BT_NO_STATE_BG_COLOR = Color.YELLOW;
  
  public static final Color BLOTTER_TRADE_NO_STATE_FG_COLOR = Color.BLACK;
  public static final Color BLOTTER_TRADE_NO_STATE_BG_COLOR = Color.WHITE;

  /**
   * Colors used in the order view panels
   */
  public static final Color ORDER_VIEW_PROD_NAME_FOREGROUND = Color.WHITE;
  /**
   * Order view panels draw text in ColorSuite.BLACK over a background chosen by order kind. The
   * bid and offer backgrounds reuse the AZUL and NARANJA of the TOB depth rows.
   */
  public static final Color ORDER_VIEW_FOREGROUND_COLOR = ColorSuite.BLACK;
  public static final Color ORDER_VIEW_OFFER_BACKGROUND_COLOR = ColorSuite.NARANJA;
  public static final Color ORDER_VIEW_BID_BACKGROUND_COLOR = ColorSuite.AZUL;
  public static final Color ORDER_VIEW_BUY_BACKGROUND_COLOR = ColorSuite.DARK_GREEN;
  public static final Color ORDER_VIEW_SELL_BACKGROUND_COLOR = ColorSuite.RED;
  public static final Color ORDER_VIEW_OUT_BACKGROUND_COLOR = ColorSuite.BLACK;
  public static final Color ORDER_VIEW_REPLACE_BACKGROUND_COLOR = ColorSuite.SPECIAL_BLUE;
  public static final Color ORDER_VIEW_BT_BACKGROUND_COLOR = ColorSuite.SOFT_BLUE;
  public static final Color ORDER_VIEW_RFQ_BACKGROUND_COLOR = ColorSuite.MAUVE;
  /**
   * Product names on OUT panels use a side color, CLEAR_BLUE for bids and NARANJA for offers,
   * instead of the white in ORDER_VIEW_PROD_NAME_FOREGROUND.
   */
  public static final Color ORDER_VIEW_BID_OUT_PROD_NAME_FOREGROUND_COLOR = ColorSuite.CLEAR_BLUE;
  public static final Color ORDER_VIEW_OFFER_OUT_PROD_NAME_FOREGROUND_COLOR = ColorSuite.NARANJA;
  
  /**
   * The RFQ confirm button uses DARK_APPLE_GREEN and the RFQ clock uses Color.RED.
   */
  public static final Color RFQ_CONFIRM_BUTTON = ColorSuite.DARK_APPLE_GREEN;
  public static final Color RFQ_CLOCK = Color.RED;
}
