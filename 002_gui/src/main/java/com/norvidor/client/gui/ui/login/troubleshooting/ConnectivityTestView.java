/*
 * Shows a window that runs a set of connectivity tests and lists their output in a read-only,
 * monospaced text area. It owns a TestModel and registers itself as that model's view;
 * ConnectionTestSuite is handed both and sets up the tests. As tests run, the model calls back
 * print and testRunStarted, testRunFinished or testRunAborted. Button states follow those
 * callbacks: during a run only abort is enabled, and afterwards run, copy and close become
 * available again. Output arrives from the model's worker thread, so print hands each line over to
 * the event dispatch thread.
 */
package com.norvidor.client.gui.ui.login.troubleshooting;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.gui.ui.login.ConnectionTestSuite;
import com.norvidor.client.gui.ui.login.Login;
import com.norvidor.client.gui.ui.login.SimpleProxyDialog;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ConnectivityTestView extends JFrame implements TestView {
    /**
     * Appended after each printed message, so every message sits on its own line.
     */
    private static final String EOL = System.lineSeparator();

    private JLabel textAreaTitle;
    private JTextArea textArea;
    private JScrollPane textAreaScrollPane;
    private JButton copyAllButton;
    private JButton copySelectionButton;
    private JPanel buttonsPanel;
    private JButton runButton;
    private JButton abortButton;
    private JButton closeButton;

    /**
     * Returned through getLogin as part of the TestView contract.
     */
    private final Login login;
    private final TestModel testModel;
    private JButton proxyButton = null;
    private SimpleProxyDialog proxyDialog;
    private Lang lang = Lang.instance();


    public ConnectivityTestView(final Login login) {
        // Order matters. The model must know its view before any test can print, init must create
        // the buttons before wireButtons adds listeners, and pack runs once the layout is
        // complete.
        this.login = login;
        testModel = new TestModel();
        testModel.setTestView(this);
        init();
        wireButtons();
        pack();
        // Test setup is delegated to ConnectionTestSuite, which receives both this view and the
        // model.
        initConnectionTests();
    }

    public TestModel getTestModel() {
        return testModel;
    }

    private void init() {
        setMinimumSize(new Dimension(750, 550));
        setResizable(true);
        JPanel panel = new JPanel(new GridBagLayout());
        getContentPane().add(panel);

        //Frame title
        setTitle(lang.getLocalString(I18N.ConnectivityCheck_title));
        setIcon();

        textAreaTitle = new JLabel(lang.getLocalString(I18N.ConnectivityCheck_results));

        // 28 rows by 60 columns of 12-point monospaced text set the preferred size, which the
        // scroll pane then also uses as its minimum.
        textArea = new JTextArea(28, 60 );
        textArea.setEditable(false);
        textArea.setFocusable(true);
        textArea.setBackground(Color.WHITE);
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        textAreaScrollPane = new JScrollPane(textArea);

        //do not allow the scroll pane to be shrunken
        textAreaScrollPane.setMinimumSize(textAreaScrollPane.getPreferredSize());

        //define panel margins
        int margin = 10;
        // 10-pixel margins on the top, left and right with none at the bottom, shared by the title
        // label and the text area.
        Insets insets = new Insets(margin, margin, 0, margin);

        GridBagConstraints textAreaTitleContraints  = new GridBagConstraints();
        textAreaTitleContraints.gridx = 0;
        textAreaTitleContraints.gridy = 0;        
        textAreaTitleContraints.anchor = GridBagConstraints.WEST;
        textAreaTitleContraints.insets = insets;        
        panel.add(textAreaTitle, textAreaTitleContraints);

        GridBagConstraints textAreaScrollPaneContraints  = new GridBagConstraints();
        textAreaScrollPaneContraints.gridx = 0;
        textAreaScrollPaneContraints.gridy = 1;
        textAreaScrollPaneContraints.anchor = GridBagConstraints.WEST;

        // The text area is the only row with vertical weight, so it takes all extra height when
        // the window grows.
        textAreaScrollPaneContraints.weightx = 1.0f;
        textAreaScrollPaneContraints.weighty = 1.0f;
        textAreaScrollPaneContraints.fill = GridBagConstraints.BOTH;

        textAreaScrollPaneContraints.insets = insets;        
        panel.add(textAreaScrollPane, textAreaScrollPaneContraints);

        //create bottom panel
        GridBagConstraints gc = new GridBagConstraints();
        // Row 2 holds the bottom panel, stretched horizontally but not vertically, with margins on
        // all four sides.
        gc.gridx = 0;
        gc.gridy = 2;
        gc.weightx = 1.0f;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(margin, margin, margin, margin);
        panel.add(createBottomPanel(), gc);
    }

    /**
     * Creates the five action buttons in a default flow layout and stores them in fields, which
     * wireButtons and the run callbacks later enable and disable.
     */
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel();

        //run  button
        runButton = new JButton(lang.getLocalString(I18N.execute));
        panel.add(runButton);

        //abort  button
        abortButton = new JButton(lang.getLocalString(I18N.cancel));
        panel.add(abortButton);

        //Copy all  button
        copyAllButton = new JButton(lang.getLocalString(I18N.copyAll));
        panel.add(copyAllButton);

        //Copy selection  button
        copySelectionButton = new JButton(lang.getLocalString(I18N.copySelection));
        panel.add(copySelectionButton);

        //Close  button
        closeButton = new JButton(lang.getLocalString(I18N.close));
        panel.add(closeButton);

        return panel;
    }

    private JPanel createBottomPanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints gc = new GridBagConstraints();

        //create button panel
        buttonsPanel = createButtonPanel();

        //define panel margins
        int margin = 10;

        // The button panel in column 0 has no weight, so it keeps its natural width at the left.
        gc.gridx = 0;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.WEST;
        gc.insets = new Insets(margin, margin, margin, margin);
        panel.add(buttonsPanel, gc);

        //filler panel
        gc.gridx = 1;        
        // The empty filler in column 1 takes all extra width, which pushes the proxy button in
        // column 2 to the right edge.
        gc.weightx = 1.0f;
        gc.fill = GridBagConstraints.HORIZONTAL;
        JPanel filler = new JPanel();
        panel.add(filler, gc);

        proxyButton = createProxyButton();

        // fill is reset because the constraints object carries over from the filler; the proxy
        // button keeps its own size, anchored east.
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.EAST;
        gc.gridx = 2;
        panel.add(proxyButton, gc);

        return panel;
    }

    private JButton createProxyButton() {
        JButton button;
        String path = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class).getAppIconsPathName() + "proxy.png";
        URL imgURL = getClass().getResource(path);
        // When no proxy.png is found under the configured icon path, the button falls back to the
        // text Proxy.
        if (imgURL != null) {
            Icon icon = new ImageIcon(imgURL, "Proxy");
            button = new JButton(icon);
        } else {
            button = new JButton("Proxy");
        }
        return button;
    }

    private void wireButtons() {
        // Initial state for an empty view: only run is enabled, and copying stays off until a run
        // finishes.
        runButton.setEnabled(true);
        abortButton.setEnabled(false);
        copyAllButton.setEnabled(false);
        copySelectionButton.setEnabled(false);

        // Closing the window through its frame control stops any running tests but only hides the
        // frame, whereas the close button also disposes it.
        this.addWindowListener (new WindowAdapter () {
            @Override
            public void windowClosing (WindowEvent we) {
                testModel.stopTests();
                setVisible(false);
            }
        });

        proxyButton.addActionListener(e -> {
            // The proxy dialog is built on first use, then reused and centred over this window
            // each time.
            if (proxyDialog == null) {
                proxyDialog = new SimpleProxyDialog();
            }
            proxyDialog.setLocationRelativeTo(ConnectivityTestView.this);
            proxyDialog.setVisible(true);

        });

        closeButton.addActionListener(e -> {
            testModel.stopTests();
            setVisible(false);
            dispose();
        });

        runButton.addActionListener(e -> {
            // Output from the previous run is cleared before the new run starts.
            textArea.setText(""); //clear the contents
            testModel.runTests();
        });

        abortButton.addActionListener(e -> testModel.stopTests());

        copyAllButton.addActionListener(e -> copyToClipboard(textArea.getText()));

        // getSelectedText returns null when nothing is selected, which copyToClipboard turns into
        // an empty string.
        copySelectionButton.addActionListener(e -> copyToClipboard(textArea.getSelectedText()));
    }

    private void copyToClipboard(String text) {
        if (text == null) {
            text = "";
        }
        StringSelection data = new StringSelection(text);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The selection object serves as both the contents and the clipboard owner.
        clipboard.setContents(data, data);
    }

    private void setIcon() {
        // Loaded relative to the Login class, from the same configured icon directory as the proxy
        // icon.
        String imgLocation = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class).getAppIconsPathName() + "settings16.png";
        URL imgURL = Login.class.getResource(imgLocation);
       
        setIconImage(new ImageIcon(imgURL).getImage());
    }

    private void initConnectionTests() {
        ConnectionTestSuite tests = new ConnectionTestSuite();
        tests.setupConnectionTests(this, testModel);
    }

    @Override
    public void testRunStarted() {
        // During a run only abort stays enabled, so the close button is unavailable; the window's
        // own close control still stops the tests through the window listener.
        runButton.setEnabled(false);
        abortButton.setEnabled(true);
        copyAllButton.setEnabled(false);
        copySelectionButton.setEnabled(false);
        closeButton.setEnabled(false);
    }

    @Override
    public void testRunFinished() {
        runButton.setEnabled(true);
        abortButton.setEnabled(false);
        copyAllButton.setEnabled(true);
        copySelectionButton.setEnabled(true);
        closeButton.setEnabled(true);
    }

    @Override
    public void testRunAborted() {
        // An aborted run leaves the buttons exactly as a finished one does.
        testRunFinished();
    }


    @Override
    public void print(final String message) {
        // The model calls print from its executor thread, so appending is deferred to the event
        // dispatch thread, where Swing components are updated; lines appear in the order of the
        // calls.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                textArea.append(message);
                textArea.append(EOL);
            }
        });        
    }

    @Override
    public Login getLogin() {
        return login;
    }

    /**
     * Returns an array of all of the system's font family names.
     * @return an array of font family names
     */
    public static String[] getSystemFont() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }
}
