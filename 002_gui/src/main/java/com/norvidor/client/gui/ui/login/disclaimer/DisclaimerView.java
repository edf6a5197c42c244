/*
 * Shows the terms and conditions as HTML in a modal dialog and records whether the user accepted
 * or rejected them. The constructor builds the layout first and then attaches listeners to the
 * components it created. A caller then calls loadFile to read the HTML from the classpath into the
 * editor pane, and shows the dialog. The accept and reject buttons stay disabled until the
 * checkbox is ticked; either button stores its decision in a shared field, then hides and disposes
 * the dialog. Because the dialog is modal, setVisible(true) blocks until it closes, after which
 * getDisclaimerAcceptance reports ACCEPTED, REJECTED or, if the window was closed another way,
 * NONE.
 */
package com.norvidor.client.gui.ui.login.disclaimer;

import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DisclaimerView extends JDialog {    

    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(DisclaimerView.class);
    /**
     * Classpath resource read by readFileContents; the leading slash makes the path absolute, so
     * it does not depend on this class's package.
     */
    public static final String DISCLAIMER_FILE = "/com/norvidor/client/configuration/Terminos_y_cond.html";
    public static final String TYC_FILE = "/com/norvidor/client/configuration/tyc2.html";
    public static final String DISCLAIMER_SECTION = "Disclaimer";
    public static final String ACCEPT_NODE = "accepted"; 

    /** Disclaimer acceptance */
    public enum DisclaimerAcceptance {
    	/** The disclaimer has been accepted */
        ACCEPTED, 
        /** The disclaimer has been rejected */
        REJECTED,
        /** There has been no decision taken yet */
        NONE
    };

    private JEditorPane editorPane;
    private JScrollPane scrollPane;

    private JCheckBox acceptCheckBox;
    
    private JButton acceptButton;
    private JButton rejectButton;

    /** Keeps track of the disclaimer state */
    private DisclaimerAcceptance disclaimerAccepted =
                                        DisclaimerAcceptance.NONE;

    /**
     * These labels are looked up once per instance, when field initializers run just before the
     * constructor body, so they use the language active at that moment.
     */
    private final String ACCEPT = Lang.instance().getLocalString(I18N.accept);
    private final String REJECT = Lang.instance().getLocalString(I18N.reject);
    private final String ACCEPTANCE = Lang.instance().getLocalString(I18N.termsAndConditionsAcceptance);
    private final String TYC = Lang.instance().getLocalString(I18N.termsAndConditions);


    /** 
     * Constructor
     * @param parent the parent window
     **/
    public DisclaimerView(final JFrame parent) {    	
        // init must run first, because wireComponents attaches listeners to the checkbox and
        // buttons that init creates; those fields would still be null otherwise.
        init(parent);
        wireComponents();
    }

    /**
     * Creates the panel that holds the buttons
     * at the bottom of the disclaimer dialog.
     * @return the button bar panel
     */
    private JPanel createButtonBar() {
        JPanel result = new JPanel(new GridBagLayout());             
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        int gap = 10;
        // Reject goes in column 0 and accept in column 1 of a single row, each with a 10-pixel gap
        // on every side; both start disabled, so no decision is possible until the checkbox
        // enables them.
        gc.insets = new Insets(gap, gap, gap, gap);

        rejectButton = new JButton(REJECT);
        rejectButton.setEnabled(false);
        result.add(rejectButton, gc);
        
        acceptButton = new JButton(ACCEPT);
        acceptButton.setEnabled(false);
        gc.gridx++;
        result.add(acceptButton, gc);

        return result;        
    }

    private void init(final JFrame parent) {
        // Modal, so showing the dialog blocks the caller until a button hides it; the user can
        // resize it down to 680 by 450 pixels.
        setMinimumSize(new Dimension(680, 450));
        setResizable(true);
        setModal(true);
        setLocationRelativeTo(parent);

        JPanel panel = new JPanel(new GridBagLayout());
        this.getContentPane().add(panel);

        setTitle(TYC);
        setIconImage(MainWindow.getApplicationIcon());

        //create components        
        editorPane = new JEditorPane();
        editorPane.setContentType("text/html");
        editorPane.setEditable(false);
        scrollPane = new JScrollPane(editorPane);
        // The vertical bar's space is reserved whether or not the HTML overflows the visible area.
        scrollPane.setVerticalScrollBarPolicy(
                                   ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS); 

        scrollPane.setPreferredSize(new Dimension(600, 600));

        //position scrollPane
        GridBagConstraints gc = new GridBagConstraints();
        int margin = 10;
        Insets insets = new Insets(margin, margin, 0, margin);
        gc.gridx = 0;
        gc.gridy = 1;
        gc.anchor = GridBagConstraints.WEST;

        // Only the scroll pane gets vertical weight, so any extra height from resizing goes to it,
        // and fill BOTH lets it grow in both directions.
        gc.weightx = 1;
        gc.weighty = 1;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = insets;
        panel.add(scrollPane, gc);

        //position acceptance checkBox
        gc.gridy++;
        // The same constraints object is reused for the rows below. weighty is reset to zero so
        // the checkbox and button bar keep their natural height, while the fill and insets set
        // above still apply.
        gc.weighty = 0; 

        acceptCheckBox = new JCheckBox(ACCEPTANCE);        
        Font boldFont = acceptCheckBox.getFont().deriveFont(Font.BOLD);
        acceptCheckBox.setFont(boldFont);
        acceptCheckBox.setEnabled(true);
        panel.add(acceptCheckBox, gc);

        //position button bar
        gc.gridy++;
        // createButtonBar also assigns acceptButton and rejectButton, which wireComponents relies
        // on.
        panel.add(createButtonBar(), gc);
    }

    /**
     * Returns the user's decision about the disclaimer.
     * 
     * @return the current acceptance state of the disclaimer
     */
    public DisclaimerAcceptance getDisclaimerAcceptance() {
        // Still NONE if the dialog was closed without pressing either button.
        return disclaimerAccepted;
    }

    private void wireComponents() {
        log.info("wiring components");

        //enable the accept and reject buttons only if the checkBox is checked
        acceptCheckBox.addActionListener(e -> {
        	// Both buttons follow the checkbox, so unticking it disables them again; even
        	// rejecting requires the tick.
        	acceptButton.setEnabled(acceptCheckBox.isSelected());
        	rejectButton.setEnabled(acceptCheckBox.isSelected());
        });

        //accept the disclaimer and close the dialog
        acceptButton.addActionListener(e -> {
        	// The decision is stored before dispose, so getDisclaimerAcceptance can still read it
        	// after the dialog is gone.
        	disclaimerAccepted = DisclaimerAcceptance.ACCEPTED;
        	setVisible(false);
        	dispose();
        });

        //reject the disclaimer and close the dialog
        rejectButton.addActionListener(e -> {
        	disclaimerAccepted = DisclaimerAcceptance.REJECTED;
        	setVisible(false);
        	dispose();
        });
    }

   /**
    * Reads the HTML resource as UTF-8, line by line, and joins the lines with the platform line
    * separator; returns the text, or null when reading fails.
    */
   private String readFileContents() {
       log.info("readFileContents()");
       String result = null;
       try {
           //read from the classpath
           String filename = DISCLAIMER_FILE;
           Charset charset = Charset.forName("UTF-8");
           // Both streams are closed by try-with-resources. If the resource is absent,
           // getResourceAsStream yields null and building the reader throws; that lands in the
           // generic catch below. Either catch leaves result null.
           try (InputStream  inputStream = DisclaimerView.class.getResourceAsStream(filename);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset))) {
           log.info(inputStream);          
           StringBuilder fullText  = new StringBuilder();
           StringBuilder control =new StringBuilder();
           for(String line; (line = reader.readLine()) != null;) {
        	  
        	   // Each line gets a separator back, since readLine strips it; a file with lines a
        	   // and b becomes a, separator, b, separator.
        	   control.append(line+ System.lineSeparator());
        	   fullText.append(line);
    		
        	  
           } result=control.toString();
           }
           
       } catch (IOException e) {
           log.error("", e);
       } catch(Exception e){
    	   log.error("ah ben alors",e);
       }

       return result;
   }


    /**
     * Loads the disclaimer into the view.
     *
     * @param lang the language to be used  
     */
    public void loadFile(final String lang) {
        String contents = readFileContents();
        editorPane.setText(contents);
        editorPane.setCaretPosition(0);//to go to the top of the text
    }  

    /**
     * Initiates the main() method for development testing.
     * Will load a dialog that allows us to see this view.
     */
    private static void initTest() {
        // Builds a plain frame with one button; each press creates a fresh dialog, loads the HTML
        // and shows it modally over the frame.
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setLayout(new FlowLayout());
        JButton openButton = new JButton("Open");
        openButton.addActionListener(e -> {            
            DisclaimerView disclaimer = new DisclaimerView(frame);
            disclaimer.loadFile("es");
            disclaimer.setVisible(true);
        });
        frame.add(new JLabel("Press the button to open the disclaimer view"));
        frame.add(openButton);        
        frame.pack();
        frame.setVisible(true);    	
    }

    //Test driver
    public static void main(final String[] args) {  
        // Prints every installed font family name to standard output before the view opens.
        String[] fonts = 
                GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for (int i = 0; i < fonts.length; i++) {
            System.out.println(fonts[i]);
        }        
        // Stores a Boolean true under the key useGrouping in the registry before any view is
        // created.
        OasisRegistry.instance().set(Boolean.class, "useGrouping", true);

        // The Swing components are built on the event dispatch thread.
        SwingUtilities.invokeLater(() -> initTest());
    }
}
