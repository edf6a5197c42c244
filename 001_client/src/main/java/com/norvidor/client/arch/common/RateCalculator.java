/*
 * Converts between a price measured against 1000 and an annual percentage rate, using simple
 * interest over the product's days to maturity on a 365-day year: rate = (1000 / price − 1) × 365
 * × 100 / days, and price = 1000 / (1 + rate / 100 × days / 365). Both directions return null for
 * a null or zero input, and adjustForTick moves a price through the product's tick table. main
 * logs three sample runs on a 28-day product.
 */
package com.norvidor.client.arch.common;

import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.product.Ticks;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RateCalculator {

    private static final Log log = LogFactory.getLog(RateCalculator.class);
    private static final int SCALE = 10;

    private static final BigDecimal BD_1000 = new BigDecimal("1000").setScale(SCALE);
    private static final BigDecimal BD_100 = new BigDecimal("100").setScale(SCALE);
    private static final BigDecimal BD_365 = new BigDecimal("365").setScale(SCALE);
    private static final BigDecimal BD_2 = new BigDecimal("2").setScale(SCALE);
    private static final BigDecimal BD_1 = new BigDecimal("1").setScale(SCALE);

    public static Rate deriveRate(final Price price, final IProduct product) {
        if (isEmpty(price)) {
            return null;
        }

        // Rescaled to 6 decimals without rounding, so a price with more nonzero decimals throws
        // ArithmeticException; days are cut to an int first.
        final BigDecimal px = price.getAmount().setScale(SCALE - 4);
        final BigDecimal period = new BigDecimal(product.getDaysToMaturity().intValue()).setScale(SCALE - 4);

        BigDecimal value = BD_1000.divide(px, RoundingMode.HALF_EVEN).subtract(BD_1);

        value = value.multiply(BD_365).multiply(BD_100);
        // A zero days value makes this division throw ArithmeticException.
        value = value.divide(period, RoundingMode.HALF_EVEN);

        // Trace for 980.850 over 28 days: 1000 / 980.850 = 1.0195238823, minus 1 is 0.0195238823,
        // times 36500 is 712.62170395, over 28 is 25.45077..., rounded here to 25.451 at the scale
        // of Rate.ZERO.
        value = value.setScale(Rate.ZERO.getRate().scale(), RoundingMode.HALF_EVEN);

        return new Rate(value);
    }

    private static boolean isEmpty(final Price price) {

        // Null, a null amount or a numerically zero amount counts as empty; the rate overload
        // below applies the same test.
        if (price == null || price.getAmount() == null) {
            return true;
        }
        final BigDecimal stripped = price.getAmount().stripTrailingZeros();
        return stripped.equals(BigDecimal.ZERO);
    }

    private static boolean isEmpty(final Rate rate) {

        if (rate == null || rate.getRate() == null) {
            return true;
        }
        final BigDecimal stripped = rate.getRate().stripTrailingZeros();
        return stripped.equals(BigDecimal.ZERO);
    }

    public static Price derivePrice(final Rate rate, final IProduct product) {
        if (isEmpty(rate)) {
            return null;
        }

        // Working at 10 decimals, each quotient below keeps the 10 decimals of its dividend.
        final BigDecimal r = rate.getRate().setScale(SCALE);
        final BigDecimal period = new BigDecimal(product.getDaysToMaturity().intValue()).setScale(SCALE);

        final BigDecimal decimalRate   = r.divide(BD_100, RoundingMode.HALF_EVEN);
        final BigDecimal decimalMaturity = period.divide(BD_365, RoundingMode.HALF_EVEN);

        // Example for 25.451 over 28 days: 0.25451 × 0.0767123288 ≈ 0.0195241, so 1000 / 1.0195241
        // ≈ 980.85 before product.applyPriceScale sets the final scale.
        BigDecimal value = BD_1000.divide(BD_1.add(decimalRate.multiply(decimalMaturity)), RoundingMode.HALF_EVEN);

        return new Price(product.applyPriceScale(value));
    }

    public static Price adjustForTick(final Price price, final IProduct product) {
        // Rescaled to 10 decimals without rounding; the tick value is then rescaled to the
        // product's price decimals without rounding, which throws ArithmeticException if it has
        // more nonzero decimals.
        final BigDecimal px = price.getAmount().setScale(SCALE);

        final BigDecimal result = product.getPriceTicks()
                .getUpTick(px).value;

        return new Price(result.setScale(product.getPriceDecimalPlaces()));
    }

    public static void main(final String[] args) {
        testDeriveRate();
        testDerivePrice();
        testPriceAdjust();
    }

    /**
     * Sample product: 28 days to maturity, 2 price decimals and one tick interval.
     */
    private static Product getTestProduct() {
        final Product prod = new Product(Segment.newSegment("DDF", "ROFX"));
        final Ticks ticks = new Ticks(2);
        ticks.addInterval(new BigDecimal("0.00"), null, new BigDecimal("0.10"));
        prod.setPriceTicks(ticks);
        prod.setCantDecimalesPrice(2);
        prod.setDaysToMaturity(28);
        return prod;
    }

    private static void testDeriveRate() {

        final Product prod = getTestProduct();

        final Price price = new Price(new BigDecimal("980.850"));

        final Rate rate = RateCalculator.deriveRate(price, prod);

        log.info("Rate : " + rate.getRate());
    }

    private static void testDerivePrice() {

        final Product prod = getTestProduct();

        // 25.451 is the rate testDeriveRate gets from 980.850, so the two samples check the round
        // trip.
        final Rate rate = new Rate(new BigDecimal("25.451"));

        final Price price = RateCalculator.derivePrice(rate, prod);

        log.info("Price : " + price.getAmount());
    }

    private static void testPriceAdjust() {

        final Product prod = getTestProduct();

        final Price price = new Price(new BigDecimal("976.77"));

        log.info("Price : " + price.getAmount() + ", adjustedPrice : " + adjustForTick(price, prod));
    }

}
