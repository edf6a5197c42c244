/*
 * Snaps prices to a tick grid made of intervals, each with a lower bound, an optional upper bound
 * and a step, and reports the step for the next tick up or down. Intervals are kept sorted by
 * lower bound and are rescaled to the instance scale as they are added. getTick mirrors negative
 * prices onto positive ones. getInterval finds the containing interval and the nearest grid value,
 * or the nearest boundary when the price falls in a gap, and getTickForPositiveValue picks the
 * step. The caller applies the step; no method here adds it.
 */
package com.norvidor.client.arch.common.product;

import com.norvidor.client.arch.services.config.register.OasisRegistry;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Ticks {
    private static final Log log = LogFactory.getLog(Ticks.class);
    /**
     * Both bounds are inclusive, and a null max leaves the interval open upward.
     */
    private static class Interval
    {
        public BigDecimal min;
        public BigDecimal max;
        public BigDecimal step;
        public Interval(BigDecimal min, BigDecimal max, BigDecimal step)
        {
            this.min = min;
            this.max = max;
            this.step = step;
        }

        public Interval copy()
        {
            return new Interval(min, max, step);
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("[").append(min).append(" -> ");
            if (null != max)
                sb.append(max);
            sb.append("] = ");
            sb.append(step);
            return sb.toString();
        }

        public boolean contains(BigDecimal price)
        {
            return (price.compareTo(min) >= 0) && (null == max || price.compareTo(max) <= 0);
        }

        /**
         * hops is (value - min) / step, kept at the scale of the difference, then rounded
         * HALF_DOWN to a whole count and multiplied back. Example with min 0.00 and step 1.00:
         * 2.50 gives 2.00 and 2.51 gives 3.00. A value equal to a bound is returned exactly as
         * passed, with its own scale.
         */
        public BigDecimal findNearest(BigDecimal value)
        {
            if (value.compareTo(this.min) == 0 || (null != this.max && value.compareTo(this.max) == 0))
            {
                return value;
            }

            BigDecimal hops = value.subtract(this.min).divide(this.step, RoundingMode.HALF_DOWN);
            BigDecimal intHops = hops.setScale(0, RoundingMode.HALF_DOWN).setScale(hops.scale());
            return intHops.multiply(this.step).add(this.min).setScale(Math.max(value.scale(), this.step.scale()), RoundingMode.HALF_DOWN);
        }
    }

    private static class CorrectedValue
    {
        public final int interval;
        public final BigDecimal value;
        public CorrectedValue(int interval, BigDecimal value)
        {
            this.interval = interval;
            this.value = value;
        }

        @Override
        public String toString()
        {
            return "CorrectedValue [interval=" + interval + ", value=" + value + "]";
        }
    }

    public static class ValueAndStep
    {
        public final BigDecimal value;
        public final BigDecimal step;
        public ValueAndStep(BigDecimal value, BigDecimal step)
        {
            this.value = value;
            this.step = step;
        }

        @Override
        public String toString()
        {
            return "ValueAndStep [value=" + value + ", step=" + step + "]";
        }
    }

    private final List<Interval> intervals = new ArrayList<Interval>();
    /**
     * Number of decimals that every bound and step is rounded to, HALF_UP, when it is added.
     */
    private final int scale;

    /**
     * One interval from zero, open upward, with step 1.000; built once at class load and shared by
     * every caller of getDefault.
     */
    private static final Ticks DEFAULT_TICK;
    private static final BigDecimal BD_2 = new BigDecimal("2").setScale(10);

    static
    {
        DEFAULT_TICK = createDefault();
    }

    private static Ticks createDefault()
    {
        return createSingleTick(3, BigDecimal.ONE);
    }

    public static Ticks createSingleTick(int scale, BigDecimal step)
    {
        Ticks ticks = new Ticks(scale);
        ticks.addInterval(BigDecimal.ZERO, null, step);
        return ticks;
    }

    public static Ticks getDefault()
    {
        return DEFAULT_TICK;
    }

    public Ticks(int scale)
    {
        this.scale = scale;
    }

    /**
     * Returns a new instance and leaves this one unchanged; the copied intervals keep their bounds
     * and steps at the old scale, and only intervals added afterwards use the new one.
     */
    public Ticks setScale(int scale)
    {
        Ticks newTicks = new Ticks(scale);
        List<Interval> newIntervals = new ArrayList<Interval>();
        for (Interval intv: this.intervals)
            newIntervals.add(intv.copy());
        newTicks.intervals.addAll(newIntervals);
        return newTicks;
    }

    public void addInterval(BigDecimal min, BigDecimal max, BigDecimal step)
    {
        Interval interval = new Interval(min.setScale(this.scale, RoundingMode.HALF_UP),
                null != max ? max.setScale(this.scale, RoundingMode.HALF_UP) : null,
                step.setScale(this.scale, RoundingMode.HALF_UP));
        this.intervals.add(interval);
        // Re-sorting after each add keeps getInterval's scans in ascending order, so intervals may
        // be added in any order.
        Collections.sort(this.intervals, (intv1, intv2) -> intv1.min.compareTo(intv2.min));
    }

    private CorrectedValue getInterval(BigDecimal value)
    {
        // search interval the value belongs to
        // and return nearest value in the interval
        for (int i = 0; i < this.intervals.size(); i++)
        {
            final Interval current = this.intervals.get(i);
            if (current.contains(value))
            {
                BigDecimal corrected = current.findNearest(value);
                return new CorrectedValue(i, corrected);
            }
        }

        // The second pass handles a value outside every interval: the first interval whose min
        // lies above the value decides, and the value goes to whichever neighbouring boundary is
        // nearer.
        for (int i = 0; i < this.intervals.size(); i++)
        {
            final Interval current = this.intervals.get(i);
            if (value.compareTo(current.min) < 0)
            {
                if (i == 0)
                {
                    // before the first interval
                    return new CorrectedValue(i, current.min);
                }

                // between two intervals
                final Interval prev = this.intervals.get(i-1);
                // With prev.max 101999.00 and current.min 102000.00 the middle is 101999.50, so
                // 101999.30 snaps to 101999.00 and 101999.50 snaps to 102000.00.
                final BigDecimal middle = prev.max.add(current.min).divide(BD_2, RoundingMode.HALF_EVEN);
                if (value.compareTo(middle) < 0)
                {
                    return new CorrectedValue(i-1, prev.max);
                }

                return new CorrectedValue(i, current.min);
            }
        }

        // Reached only when there are no intervals or the value lies above the last closed
        // interval; getTickForPositiveValue reads this result without a check, so the intervals
        // must cover the value.
        return null;
    }

    public ValueAndStep getUpTick(BigDecimal value)
    {
        return getTick(value, true);
    }

    public ValueAndStep getDownTick(BigDecimal value)
    {
        return getTick(value, false);
    }

    /**
     * For a negative value the mirror is computed: a down tick of -5 is worked out as an up tick
     * of 5 and its value negated, while the step stays positive.
     */
    public ValueAndStep getTick(BigDecimal value, boolean up)
    {
        ValueAndStep result;
        if (value.compareTo(BigDecimal.ZERO) < 0)
        {
            // for negative compute using up for down
            // and negate the returned value
            result = getTickForPositiveValue(value.negate(), !up);
            result = new ValueAndStep(result.value.negate(), result.step);
        }
        else
        {
            result = getTickForPositiveValue(value, up);
        }
        return result;
    }

    /**
     * Returns the snapped value and the step to move by; for an up tick that step is the
     * interval's own.
     */
    private ValueAndStep getTickForPositiveValue(BigDecimal value, boolean up)
    {
        CorrectedValue corrected = getInterval(value);
        Interval current = this.intervals.get(corrected.interval);
        BigDecimal step;
        if (up)
        {
            step = current.step;
        }
        else
        {
            // a down tick from the start of an interval uses the step of the previous interval
            if (corrected.value.compareTo(current.min) == 0 && corrected.interval > 0)
            {
                step = this.intervals.get(corrected.interval-1).step;
            }
            else
            {
                step = current.step;
            }
        }
        return new ValueAndStep(corrected.value, step);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Ticks(scale ").append(scale).append(")").append(System.lineSeparator());
        for (Interval intv: this.intervals)
        {
            sb.append("  ").append(intv.toString()).append(System.lineSeparator());
        }
        return sb.toString();
    }

    /**
     * Gives the same interval lines as toString, without the scale header, joined by <br/> instead
     * of line separators.
     */
    public String toHtmlString()
    {
        StringBuilder sb = new StringBuilder();
        for (Interval intv: this.intervals)
        {
            sb.append("  ").append(intv.toString()).append("<br/>");
        }
        return sb.toString();
    }

    /**
     * Builds the three-interval grid at scale 2 and logs it. The up tick of 101999 falls on
     * interval 0's inclusive max, so findNearest returns it unchanged and the result is value
     * 101999 with step 1.00.
     */
    public static final void main(String[] args)
    {
        OasisRegistry.instance().set(Character.class, "oasis.decimalSeparator", ',');
        OasisRegistry.instance().set(Character.class, "oasis.groupingSeparator", '.');
        OasisRegistry.instance().setBoolean("useGrouping", true);
        Ticks ticks = new Ticks(2);
        ticks.addInterval(new BigDecimal("0.00"), new BigDecimal("101999.00"), new BigDecimal("1"));
        ticks.addInterval(new BigDecimal("102000"), new BigDecimal("102998"), new BigDecimal("2"));
        ticks.addInterval(new BigDecimal("103000"), null, new BigDecimal("5"));
        log.info(ticks.toString());

        BigDecimal px = new BigDecimal("101999");
        log.info("uptick(" + px + ") = " + ticks.getUpTick(px));
        System.exit(0);
    }
}
