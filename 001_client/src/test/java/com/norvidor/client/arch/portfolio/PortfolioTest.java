/*
 * Builds a portfolio of two instruments, checks its total value and round-trips it through
 * PortfolioPersister XML. It then checks that freeze makes the read-back copy refuse a quantity
 * change.
 */
package com.norvidor.client.arch.portfolio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.util.Formatter;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/** A portfolio is valued at quantity x price per instrument, totalled to cents; it survives its XML form, and a readonly one refuses edits. */
class PortfolioTest {

	@Test
	void valuedPortfolioRoundTripsThroughXml() {
		// USE_GROUPING is turned off in the registry before any value is built.
		OasisRegistry.instance().setBoolean(Formatter.USE_GROUPING, false);
		Portfolio pf = new Portfolio("MyPF");
		pf.addInstrument("ACME", new Size(new BigDecimal("10")));
		// BOLT is added without a size, and its quantity is set two lines below.
		pf.addInstrument("BOLT");
		// A second add of ACME returns false. The total further down shows its quantity stayed at
		// 10.
		assertFalse(pf.addInstrument("ACME", new Size(new BigDecimal("99"))));
		pf.setQuantity("BOLT", new Size(new BigDecimal("3")));
		pf.setPrice("ACME", new Price(new BigDecimal("251.005")));
		pf.setPrice("BOLT", new Price(new BigDecimal("48")));

		// 10 x 251.005 = 2510.050, plus 3 x 48 = 144, gives 2654.05. The expected value has scale
		// 2 because assertEquals uses BigDecimal.equals, which counts scale.
		assertEquals(new BigDecimal("2654.05"), pf.getValue().getAmount());

		Portfolio back = PortfolioPersister.fromXML(PortfolioPersister.toXML(pf));
		assertEquals("MyPF", back.getName());
		// compareTo is used rather than equals, so 10 passes at any scale.
		assertEquals(0, new BigDecimal("10").compareTo(back.getInstrumentAt(0).getQuantity().getQty()));
		// Instruments keep their order through XML, with ACME at 0 and BOLT at 1.
		assertEquals("BOLT", back.getInstrumentAt(1).getPid());

		back.freeze();
		// The freeze applies to the read-back copy, so the lock holds on a portfolio loaded from
		// XML.
		assertThrows(IllegalStateException.class, () -> back.setQuantity("ACME", new Size(BigDecimal.ONE)));
	}
}
