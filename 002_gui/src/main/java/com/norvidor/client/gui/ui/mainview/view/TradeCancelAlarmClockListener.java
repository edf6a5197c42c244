/*
 * When the alarm fires, tells the trade-cancel model's view that the request for this trade id
 * timed out, then clears that trade's timer in the model. A null model makes it do nothing.
 */
package com.norvidor.client.gui.ui.mainview.view;

import com.norvidor.client.gui.ui.mainview.workspace.views.tools.TradeCancelModel;
import com.norvidor.client.util.AlarmClockListener;

public class TradeCancelAlarmClockListener implements AlarmClockListener {
    private String tradeId;

    private TradeCancelModel model = null;

    public TradeCancelAlarmClockListener(TradeCancelModel model, String tradeId) {

        this.tradeId = tradeId;
        this.model = model;
    }

    public void wakeUp() {

        if(model != null) {
            model.getView().onRequestTimeout(tradeId);
            model.cleanTimer(tradeId);
        }
    }
}
