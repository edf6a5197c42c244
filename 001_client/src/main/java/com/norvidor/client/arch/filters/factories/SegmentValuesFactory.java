/*
 * Offers segment names as filter values. They are loaded lazily from segment processing on the
 * first call to values, and again whenever the loaded array is empty.
 */
package com.norvidor.client.arch.filters.factories;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.services.products.manager.SegmentProcessing;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SegmentValuesFactory extends ValuesFactory {

    static final Log log = LogFactory.getLog(SegmentValuesFactory.class);

    public SegmentValuesFactory() {
        if (log.isDebugEnabled()) {
            log.debug("SegmentValuesFactory ctor");
        }
    }
    /**
     * Null until the first load.
     */
    private Object[] values;

    private void loadValues() {
        List<Segment> segments = SegmentProcessing.instance().getSegments();
        if (log.isDebugEnabled()) {
            log.debug("SegmentValuesFactory segments : " + segments);
        }
        // One string per segment, in list order.
        values = new Object[segments.size()];
        for (int i = 0; i < segments.size(); i++) {
            values[i] = segments.get(i).toString();
        }
    }

    @Override
    public Object[] values() {
        // Reloads while the array is empty, so segments that appear after an empty first load are
        // picked up later; a non-empty result is kept from then on.
        if (values == null || values.length == 0) {
            loadValues();
        }
        return values;
    }
}
