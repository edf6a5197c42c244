package com.norvidor.client.gui.preferences;

import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.norvidor.client.gui.ui.login.LookAndFeelManager;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A button that shows a color picker and keeps the picked color as a java.awt.Color.
 */
public class ColorButton extends JButton {
    /**
     * Stays null until setCurrentColor is called or a color is picked.
     */
    private Color currentColor;
    /**
     * When fgColor is set, the picked color fills the background behind fixed text. Otherwise the
     * picked color is used for the text itself.
     */
    private final Color fgColor;
    private static final String PICK_COLOR = Lang.instance().getLocalString(
            I18N.pick_color);

    public ColorButton() {
        this("");
    }

    public ColorButton(String text) {
        this(text, null);
    }

    /**
     * 
     * @param text label on the button
     * @param fg Foreground colour, or null to use the default (different
     *            current) colour for the foreground.
     */
    public ColorButton(String text, Color fg) {
        super(text);
        // Bold variant of the look's current button font, keeping its name and size.
        Font newButtonFont = new Font(getFont().getName(), Font.BOLD,
                getFont().getSize());
        setFont(newButtonFont);
        addListener();
        fgColor = fg;
    }

    public Color getCurrentColor() {
        return currentColor;
    }

    public void setCurrentColor(Color currentColor) {
        this.currentColor = currentColor;
        updateLooks();
    }

    private void updateLooks() {
        if (fgColor != null) {
            setBackground(currentColor);
            setForeground(fgColor);
        } else
            setForeground(currentColor);
    }

    private void addListener() {
        addActionListener(e -> {
            JColorChooser colorChooser = new JColorChooser();
            // The dialog is modal, so setVisible blocks until it closes. The OK listener records
            // the choice, and the chooser's color is applied only when OK was pressed.
            final boolean[] okPressed = { false };
            JDialog dialog = JColorChooser.createDialog(this, PICK_COLOR, 
            	    true /*modal*/, colorChooser, ev -> okPressed[0] = true, null);            
            colorChooser.setColor(currentColor);
            dialog.setVisible(true);
            dialog.toFront();
            SwingUtilities.updateComponentTreeUI(colorChooser);
            if (okPressed[0])
                setCurrentColor(colorChooser.getColor());
  
        });
    }

    /**
     * Shows sample buttons in a frame for manual testing.
     * 
     * @param args
     */
    public static void main(String[] args) {

        SwingUtilities.invokeLater(() -> {
            LookAndFeelManager.instance().setPlasticThemeOnUIManager(new BrownSugar());
            JFrame frame = new JFrame("Color Button test");
            JPanel panel = new JPanel();
            panel.setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridx = 0;
            gc.gridy = 0;
            gc.insets = new Insets(20, 20, 20, 20);
            panel.add(new JLabel("Pick your colour.."));
            gc.gridy = 1;
            ColorButton button = new ColorButton("  Mejor Precio  ");
            panel.add(button, gc);
            gc.gridy = 2;
            button = new ColorButton("  Subyacente  ", Color.BLACK);
            panel.add(button, gc);

            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.getContentPane().add(panel);
            frame.setSize(400, 200);
            // 0x33 is 51, so this is RGB (255, 51, 51).
            button.setCurrentColor(new Color(255, 0x33, 0x33));
            frame.setVisible(true);
        });
    }

}
