/*
 * Builds a four-column alert table for business errors and adds rows to it. Each reject becomes a
 * localized reason, a message type and a text, stamped with a time of day and appended through the
 * inherited addAlert. The frame is held in SingletonRegistry, and the static helpers reach it
 * there, so callers can post errors without holding a reference to it.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.businesserror.model;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.events.internal.BusinessReject;
import com.norvidor.client.gui.ui.mainview.workspace.alerts.AlertFrame;
import com.norvidor.client.i18n.Lang;

import java.awt.Color;
import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Business error alerts */
public class ErrorAlertFrame extends AlertFrame {
    private static final long serialVersionUID = 1L;
    /**
     * Formats only hours, minutes and seconds, so a date at 14:05:09 on any day shows as 14:05:09;
     * being static, one formatter is shared by every instance.
     */
    private static SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");

    public ErrorAlertFrame() {
        // Columns are added in display order with their widths before build() lays the frame out.
        addColumn("ErrorAlertFrame.Time", 50);
        addColumn("ErrorAlertFrame.Reason", 150);
        addColumn("ErrorAlertFrame.MsgType", 20);
        addColumn("ErrorAlertFrame.Text", 400);

        setBlackIconName("error_icon_16_black.png");
        setColorIconName("error_icon_16_red.png");
        setBgColor(Color.RED);
        setChangeBgColor(true);

        build();
    }

    @Override
    protected boolean isTableHeaderVisible() {
        return true;
    }

    public void addError(Date date, BusinessReject reject) {
        addError(date, Lang.instance().getLocalString(reject.getReason().toString()), reject.getMessageType(), reject.getText());
    }

    /**
     * If there is an instance of error frame, add an error
     * 
     * @param date
     * @param reason
     * @param messageType
     * @param text
     */
    public static void addErrorIfConnected(Date date, String reason, String messageType, String text) {
        // When no frame is registered the error is dropped without creating one.
        if (SingletonRegistry.hasSingleton(ErrorAlertFrame.class)) {
            SingletonRegistry.getSingleton(ErrorAlertFrame.class).addError(date, reason, messageType, text);
        }
    }

    private void addError(Date date, String reason, String messageType, String text) {
        addAlert(df.format(date), reason, messageType, text);
    }

    public static ErrorAlertFrame getInstance() {
        return SingletonRegistry.getSingleton(ErrorAlertFrame.class);
    }

    @Override
    protected Dimension getCustomSize() {
        return PREFERRED_SIZE;
    }
}
