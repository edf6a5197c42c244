/*
 * Declares a color provider that returns a ColorPair for a given QuoteRequest, on top of the
 * general ColorProvider contract.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.gui.ui.comp.renderers.ColorProvider;

public interface QuoteRequestColorProvider extends ColorProvider {
	ColorPair getColorPair(QuoteRequest quoteRequest);
}
