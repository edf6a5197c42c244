/*
 * Shows each info message as a modal Swing information dialog with the given title and no owner
 * window.
 */
package com.norvidor.client.gui.util;

import com.norvidor.client.util.UserMessageSink;

import javax.swing.JOptionPane;

public class SwingUserMessageSink extends UserMessageSink {
    
    @Override
    public void displayInfoMessage(String message, String title) {
        JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
    }
    
}
