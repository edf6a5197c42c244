/*
 * Logs the names from ConnectivityTestView.getSystemFont() as a single message: a heading line,
 * then each name on its own line indented by four spaces.
 */
package com.norvidor.client.gui.ui.login.troubleshooting.tests;

import com.norvidor.client.OasisConstants;
import com.norvidor.client.gui.ui.login.troubleshooting.ConnectivityTestView;
import com.norvidor.client.gui.ui.login.troubleshooting.Test;

public class GuiTest extends Test {
    public GuiTest(String name) {
        super(name);
    }

    @Override
    public void execute() {
        StringBuilder sb = new StringBuilder("Available fonts :").append(OasisConstants.EOL);
        for (String fontName : ConnectivityTestView.getSystemFont()) {
            sb.append("    ").append(fontName).append(OasisConstants.EOL);
        }
        log(sb.toString());
    }

}
