package com.norvidor.client.util;

import com.norvidor.client.arch.common.product.Ticks;

import java.math.BigDecimal;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PriceSizeUtil {
    private final static Log log = LogFactory.getLog ( PriceSizeUtil.class );

    /**
     * Calculate the mid point between a bid and offer and return it according to the given tick
     * @param tick is the tick of the product being referenced
     */
    public static BigDecimal getMidPoint(BigDecimal min, BigDecimal max, BigDecimal tick) {
        //calculate the middle
        BigDecimal mid = min.add(max).divide(new BigDecimal("2"));
        //calculate and remove the remainder
        BigDecimal remainder = mid.remainder(tick);
        BigDecimal result = mid;
        // equals also compares scale, so a zero remainder such as 0.00 fails this test, but
        // subtracting it leaves the value unchanged. Example: mid 10.25 with tick 0.1 leaves
        // remainder 0.05, giving 10.20, which moves toward zero.
        if(!remainder.equals(BigDecimal.ZERO)){
            result = mid.subtract(remainder);
        }

        return result;
    }

    /**
     * @return a random price within the given interval
     */
    public static BigDecimal getRandomInInterval(BigDecimal min, BigDecimal max) {
        // b - a
        BigDecimal interval = max.subtract(min);
        // random => [0, 1)
        Random rand = new Random();
        // BigDecimal(double) keeps the full binary expansion of the double, so the result carries
        // many decimals until getRandom moves it onto a tick.
        BigDecimal random = new BigDecimal(rand.nextDouble());
        // random * (b - a)
        BigDecimal raw = random.multiply(interval);
        // random * (b - a) + a => [a, b)
        return raw.add(min);
    }

    public static BigDecimal getRandom(BigDecimal min, BigDecimal max, Ticks tick){
        BigDecimal result = getRandomInInterval(min, max);
        result = tick.getUpTick(result).value;
        return result;
    }
}
