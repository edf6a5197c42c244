/*
 * Wraps a Runnable so that, after it runs, the profiler is told that the order update with this id
 * was rendered in the given view, when order-delay tracking is on.
 */
package com.norvidor.client.gui.util;

import com.norvidor.client.util.profiling.Profiler;

/**
 * Order Update Runnable helper
 */

public class OrderUpdateRunnableWrapper implements Runnable {

        private final String id;
        private final String viewId;
        private final Runnable delegate;

        public OrderUpdateRunnableWrapper(String id, String viewId, Runnable r) {
            this.id = id;
            this.viewId = viewId;
            this.delegate = r;
        }

        @Override
        public void run() {
            // The report follows the delegate, so it marks completion; if the delegate throws,
            // nothing is reported.
            delegate.run();
            if (Profiler.getInstance().isTrackDelaysOrder()) {
                Profiler.getInstance().orderUpdateRenderedDone(id, viewId);
            }
        }
    }
