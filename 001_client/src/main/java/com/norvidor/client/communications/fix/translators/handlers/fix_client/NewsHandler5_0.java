/*
 * Converts a FIX 5.0 News message into one NewsEvent that wraps a client News object. The object
 * is built from the origin time, headline, joined body lines, URL and display form of the market
 * segments. Each field has its own fallback: the server clock for a missing OrigTime, the first
 * body line for a missing Headline, null for the URL, and empty strings for the body and segments.
 * When the headline is missing, the body is read twice, because getHeadline calls getBareText
 * again.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.OasisConstants;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.news.NewsEvent;
import com.norvidor.client.util.ServerClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.fix50.News;
import quickfix.fix50.component.LinesOfTextGrp;

public class NewsHandler5_0 extends FixTranslatorHandler {

  private static final Log log = LogFactory.getLog(NewsHandler5_0.class);

  @Override
  public List<GenericEvent> getClientEvents(Message messageFix) {
    final List<GenericEvent> resp = new ArrayList<GenericEvent>(1);
    // Precondition: messageFix must be a fix50 News, or the cast throws ClassCastException.
    final News msg = (News) messageFix;
    resp.add( new NewsEvent( new com.norvidor.client.services.news.News( getTime(msg),
                                                                        getHeadline(msg),
                                                                        getBareText(msg),
                                                                        getUrl(msg),
                                                                        getMarketSegment(msg)
                                                                        ) ) );
    return resp;
  }

  /**
   * Returns null when URLLink is absent; the absence is logged only at info level.
   */
  private String getUrl(final News msg) {
    String value = null;
    try {
      value = msg.getURLLink().getValue();
    } catch ( final FieldNotFound e ) {
      log.info("News message has no URLLink field.");
    }
    return value;
  }

  private String getHeadline(final News msg) {
    String value = null;
    try {
      value = msg.getHeadline().getValue();
    } catch ( final FieldNotFound e ) {
      log.warn("News message has no Headline field.");
      // For example, a body of "Rates up" + EOL + "Details follow" gives the headline "Rates up".
      // A body with no lines gives "".
      value = getFirstLineOfText( getBareText(msg) );
    }
    return value;
  }

  private String getFirstLineOfText(final String bareText) {
    // bareText must not be null; getBareText always returns a string, so this call is covered.
    final int eol = bareText.indexOf(OasisConstants.EOL);
    // Single-line text has no EOL: the whole text is the first line
    return eol < 0 ? bareText : bareText.substring(0, eol);
  }

  /**
   * Joins the NoLinesOfText entries with EOL between them and none after the last. For example,
   * the lines "a", "b" and "c" yield "a"+EOL+"b"+EOL+"c".
   */
  private String getBareText(final News msg) {
    final StringBuilder sb = new StringBuilder();
    try {
      final LinesOfTextGrp component = new LinesOfTextGrp();
      msg.get(component);
      final int lines =
        component.getNoLinesOfText().getValue();
      // FIX repeating groups are 1-based, so the loop runs from 1 up to the count inclusive.
      for ( int i = 1; i <= lines; i++ ) {
        final LinesOfTextGrp.NoLinesOfText group = new LinesOfTextGrp.NoLinesOfText();
        component.getGroup( i, group );
        sb.append( group.getText().getValue() );
        if ( i < lines ) {
          sb.append( OasisConstants.EOL );
        }
      }
    } catch ( final FieldNotFound e ) {
      // If an entry lacks Text, the lines gathered so far are kept and returned. The same log line
      // is also written when the group itself is missing.
      log.error("News message has no Text field.");
    }
    return sb.toString();
  }

  private Date getTime(final News msg) {
    Date value = null;
    try {
      value = msg.getOrigTime().getObject();
    } catch ( final FieldNotFound e ) {
      log.warn("News message has no OrigTime field.");
      // Falls back to the server clock's current date rather than null, so the news always carries
      // a time.
      value = ServerClock.getInstance().getDate();
    }
    return value;
  }

  private String getMarketSegment(final News msg) {
    String value = null;
    try {
      value = msg.getMarketSegmentID().getObject();
      // Splits the comma-separated segment IDs, maps each through Segment.display and rejoins them
      // with ", ". For example, "A,B" becomes display("A") + ", " + display("B").
      return Arrays.stream(value.split(","))
        .map(Segment::display)
        .collect(Collectors.joining(", "));
    } catch ( final FieldNotFound e ) {
      log.warn("News message has no MarketSegmentID field.");
    }
    // Reached only when MarketSegmentID is missing, so value is still null here and "" is
    // returned.
    return value == null ? "" : value;
  }

}
