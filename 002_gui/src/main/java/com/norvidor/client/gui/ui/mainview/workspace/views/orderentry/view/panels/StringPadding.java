package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels;

/**
 * Centers a string within a given width by padding it with spaces.
 */
public class StringPadding {
    /**
     * Strings at least size long come back unchanged, not cut. For example, "ab" at size 5 gives "
     * ab  ".
     */
    public static String center(String s, int size) {
        if (s.length() >= size) {
            return s;
        }
        int leftPad = (size - s.length()) / 2;
        // Width 0 is not a valid format, hence the empty string. The right side always gets at
        // least one space.
        String leftString = leftPad == 0 ? "" : String.format("%1$" + leftPad + "s", "");
        // an odd amount of padding puts the extra space on the right
        if ((size - s.length()) % 2 != 0) {
            leftPad++;
        }
        String rightString = String.format("%1$-" + leftPad + "s", "");
        return leftString + s + rightString;
    }
}
