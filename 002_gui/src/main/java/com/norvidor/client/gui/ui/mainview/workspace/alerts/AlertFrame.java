/*
 * Base for a frame that lists alerts in a table backed by AlertTableModel, with a separate status
 * button that shows the alert count and blinks while new alerts are unacknowledged. Subclasses set
 * the columns, icon names, button flags and colours, then call build(). build creates every
 * component, so addAlert and the other methods that update buttons need it to have run first.
 * addAlert starts the 1-second blink timer. Showing the frame, deleting rows or clearing stops the
 * timer and resets the button to the black icon.
 */
package com.norvidor.client.gui.ui.mainview.workspace.alerts;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.gui.ui.filters.FilterKit;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.i18n.Lang;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AlertFrame extends JFrame {

  private static final long serialVersionUID = 1L;
  private static final Log log = LogFactory.getLog(AlertFrame.class);
  protected static final Dimension PREFERRED_SIZE = new Dimension(800, 300);

  private AlertTableModel tableModel = new AlertTableModel();
  private JTable table;
  private JButton deleteButton;
  private JButton clearButton;
  private JButton closeButton;
  private JButton alertMessageButton;

  private String blackIconName;
  private String colorIconName;

  private Icon blackIcon;
  private Icon colorIcon;
  private boolean changeBgColor = true;
  private Color bgColor;
  private boolean showDeleteButton;
  private boolean showclearButton;

  // Blink alert background
  private ActionListener blinkListener = new ActionListener() {
    // The toggle state lives inside the listener. Successive ticks alternate between the colour
    // icon and the black icon.
    boolean inverse = false;

    @Override
    public void actionPerformed(ActionEvent e) {
      SwingUtilities.invokeLater(() -> {
        inverseVideo(inverse);
        inverse = !inverse;
      });
    }
  };

  /**
   * The period is 1000 ms. The timer is started only when an alert is added.
   */
  private Timer timer = new Timer(1000, blinkListener);

  protected void setShowDeleteButton(boolean showDeleteButton) {
    this.showDeleteButton = showDeleteButton;
  }

  protected void setShowClearButton(boolean showclearButton) {
    this.showclearButton = showclearButton;
  }

  /**
   * Call this method for each column to be shown before calling build
   * 
   * @param name The name of column, localized for the column header
   * @param dimension related dimension for this column
   */
  public void addColumn(String name, int dimension) {
    // Columns must be added before build, because createTable sets each column's width from the
    // list as it stands at that moment.
    tableModel.addColumn(name, dimension);
  }

  /** Black icon shown when there are no alerts */
  public void setBlackIconName(String blackIconName) {
    this.blackIconName = blackIconName;
  }

  /** Color icon shown when there are alerts, this icon blinks */
  public void setColorIconName(String colorIconName) {
    this.colorIconName = colorIconName;
  }

  /**
   * If true button background will blink along with the icon image, period of the timer is 1000 milliseconds
   */
  public void setChangeBgColor(boolean changeBgColor) {
    this.changeBgColor = changeBgColor;
  }

  public void setBgColor(Color bgColor) {
    this.bgColor = bgColor;
  }

  public JButton getAlertMessageButton() {
    return alertMessageButton;
  }

  private Icon loadIcon(String filename) {
    Icon icon = null;
    String path = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class)
        .getAppIconsPathName() + filename;
    // The path is the configured icons directory plus the file name, resolved as a resource
    // through FilterKit's class.
    URL imgURL = FilterKit.class.getResource(path);
    icon = new ImageIcon(imgURL);
    return icon;
  }

  public void build() {

    setIconImage(MainWindow.getApplicationIcon());

    setTitle(Lang.instance().getLocalString(getClass(), "title"));

    table = createTable();

    setLayout(new GridBagLayout());

    // The icon names must be set before build, because they are loaded here.
    blackIcon = loadIcon(blackIconName);
    colorIcon = loadIcon(colorIconName);

    // add table
    GridBagConstraints gc = new GridBagConstraints();
    gc.gridx = 0;
    gc.gridy = 0;
    gc.weightx = 1;
    gc.weighty = 1;
    gc.fill = GridBagConstraints.BOTH;

    JScrollPane scroller = new JScrollPane(table);
    table.getSize();
    add(scroller, gc);

    // buttons

    JPanel buttons = new JPanel();

    // The delete and clear buttons are always created, even when hidden, because updateButtons
    // enables and disables both.
    deleteButton = new JButton(Lang.instance().getLocalString(getClass(), "delete"));
    deleteButton.addActionListener(e -> removeSelectedRows());
    if (showDeleteButton) {
      buttons.add(deleteButton);
    }

    clearButton = new JButton(Lang.instance().getLocalString(getClass(), "clearTable"));
    clearButton.addActionListener(e -> clear());
    if (showclearButton) {
      buttons.add(clearButton);
    }

    ActionListener closeAction = e -> {
      // When neither delete nor clear is shown, closing the frame is the only way to dismiss
      // alerts, so it also empties the table.
      if (!showDeleteButton && !showclearButton) {
        clear();
      }
      setVisible(false);
    };

    closeButton = new JButton(Lang.instance().getLocalString("close"));
    closeButton.addActionListener(closeAction);
    buttons.add(closeButton);

    // Closing the window runs the same action as the close button
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    WindowListener wl = new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        // Passes null because closeAction never reads its event.
        closeAction.actionPerformed(null);
      }
    };
    addWindowListener(wl);

    gc.gridy = 1;
    gc.weighty = 0;
    add(buttons, gc);

    // status button
    alertMessageButton = new JButton();
    if (bgColor != null)
      alertMessageButton.setBackground(bgColor);
    // The button starts transparent, so the background colour appears only when inverseVideo makes
    // it opaque with changeBgColor set.
    alertMessageButton.setOpaque(false);
    Font font = alertMessageButton.getFont().deriveFont(Font.BOLD, 12.0f);
    alertMessageButton.setFont(font);
    alertMessageButton.addActionListener(e -> showAlertFrame());
    // Initial state: no count text, timer stopped and black icon.
    updateStatusButton(false);
    updateButtons();

    setPreferredSize(getCustomSize());

    pack();
  }

  /**
   * Define frame dimension
   */
  protected abstract Dimension getCustomSize();

  public void showAlertFrame() {
    log.info("showAlertFrame");
    MainWindow mainWindow = GUIConnectionAdmin.getInstance().getMainWindow();

    // The frame is re-centred on the main window each time it is shown.
    setLocationRelativeTo(mainWindow);
    if (isVisible()) {
      log.info("toFront");
      toFront();

      // Setting always-on-top on and then off pushes the window above others and then leaves it at
      // normal stacking.
      setAlwaysOnTop(true);
      setAlwaysOnTop(false);
    } else {
      log.info("setVisible");
      setVisible(true);
    }
    // Showing or raising the frame counts as acknowledgement, which stops the blinking.
    updateStatusButton(false);
  }

  private JTable createTable() {
    JTable table = new JTable();
    table.setModel(tableModel);

    // setup column
    int i = 0;
    for (AlertTableModel.ColItem ci : tableModel.getColInfo()) {
      // The model's column i matches the i-th entry of colInfo, because getColumnCount returns
      // that list's size.
      table.getColumnModel().getColumn(i++).setPreferredWidth(ci.dimension);
    }

    // The header is hidden unless a subclass overrides isTableHeaderVisible.
    table.getTableHeader().setVisible(isTableHeaderVisible());

    return table;
  }

  protected boolean isTableHeaderVisible() {
    return false;
  }

  private void removeSelectedRows() {
    int selectedIndexes[] = table.getSelectedRows();
    List<AlertTableModel.AlertEntry> entries = new ArrayList<AlertTableModel.AlertEntry>();
    for (int index : selectedIndexes) {
      // Selected indexes refer to the view, so each is converted to a model index before lookup.
      index = table.convertRowIndexToModel(index);
      entries.add(tableModel.getAlertAt(index));
    }
    // All entries are collected first and then removed by identity, so each removal does not shift
    // the indexes still to be read.
    for (AlertTableModel.AlertEntry entry : entries) {
      tableModel.removeAlert(entry);
    }

    updateButtons();
    updateStatusButton(false);
  }

  public AlertTableModel getTableModel() {
    return tableModel;
  }

  private void clear() {
    tableModel.clear();
    updateButtons();
    updateStatusButton(false);
  }

  /**
   * Add a new alert to the table. Define one String for each table column.
   * 
   * @param values the messages
   */
  public void addAlert(String... values) {
    tableModel.addAlert(values);
    updateButtons();
    // Passing true starts the blink timer if it is not already running.
    updateStatusButton(true);
  }

  /**
   * @return the number of current alerts
   */
  public int getAlertCount() {
    return tableModel.getRowCount();
  }

  private void updateButtons() {
    // Both buttons are enabled only while at least one row exists.
    clearButton.setEnabled(tableModel.getRowCount() > 0);
    deleteButton.setEnabled(tableModel.getRowCount() > 0);
  }

  /**
   * With on set, the button shows the black icon and becomes opaque if changeBgColor is set, so
   * the background colour shows. Otherwise it shows the colour icon and stays transparent.
   */
  private void inverseVideo(boolean on) {
    if (on) {
      alertMessageButton.setIcon(blackIcon);
      alertMessageButton.setOpaque(changeBgColor);
    } else {
      alertMessageButton.setIcon(colorIcon);
      alertMessageButton.setOpaque(false);

    }
  }

  private void lightOff() {
    alertMessageButton.setIcon(blackIcon);
    alertMessageButton.setOpaque(false);
  }

  private void updateStatusButton(boolean alert) {

    int count = getAlertCount();
    // A count of 0 gives empty text; for example, 3 alerts give "3".
    String text = count > 0 ? "" + count : "";
    alertMessageButton.setText(text);

    if (alert) {
      if (!timer.isRunning())
        timer.start();
    } else {
      if (timer.isRunning())
        timer.stop();

      lightOff();
    }
  }
}
