/*
 * Opens a standalone window that shows a delay-tracking preferences box, so its layout can be
 * viewed outside the application. main schedules createAndShowGUI on the Swing event thread; that
 * method builds a PreferencesTester, asks it for the tracking panel and installs the panel as the
 * frame's content pane. The panel places two checkboxes, one for each delay kind, each beside a
 * four-column text field, and nothing reads or stores their values.
 */
package com.norvidor.client.gui.preferences;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class PreferencesTester {

    //Texts used in the GUI.
    private  final String DELAY_TRACKING_TITLE ="Trackeo de atraso";
    /**
     * The texts are literals written into the code, not resolved through Lang.
     */
    private  final String DELAY_TRACKING_ORDERS = "Atraso Ordenes";
    private final String DELAY_TRACKING_MD ="Atraso Market Data";  

    
	private static final long serialVersionUID = 1L;	
	
	private JPanel buildTrackingPanel(){
				
		// The checkboxes also serve as row labels; this class never reads their checked state.
		JCheckBox trackingOrdersLabel = new JCheckBox(DELAY_TRACKING_ORDERS);
		JCheckBox trackingMarketDataLabel = new JCheckBox(DELAY_TRACKING_MD);
		
		// Four columns sets the preferred width, and the layout keeps each field at that width.
		JTextField trackingOrdersField = new JTextField (4);
		JTextField trackingMarketDataField = new JTextField (4);
		
	    
		
		JPanel topBox = new JPanel();
        // The title is drawn in white with the shared normal font, and the panel foreground is set
        // to white as well.
        topBox.setBorder(BorderFactory.createTitledBorder(null, DELAY_TRACKING_TITLE, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, FontUtil.NORMAL_FONT,new Color(255, 255, 255))); //$NON-NLS-1$
        topBox.setForeground(new Color(255, 255, 255));
      
        GroupLayout topLayout= new GroupLayout(topBox);
        topBox.setLayout(topLayout);
        // Horizontally: the left container gap, a non-resizable column of checkboxes, an
        // unrelated-size gap, the column of fields, then a fixed trailing gap of 157 pixels.
        // Passing false sizes the checkbox column to the wider checkbox, and their Short.MAX_VALUE
        // maximum stretches the narrower one to match, so both fields start at the same x
        // position.
        topLayout.setHorizontalGroup(
            topLayout.createSequentialGroup()
            		.addContainerGap()
            		.addGroup(topLayout.createParallelGroup(Alignment.LEADING, false)
            				.addComponent(trackingOrdersLabel, GroupLayout.DEFAULT_SIZE, 
            						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)                    
            				.addComponent(trackingMarketDataLabel, GroupLayout.DEFAULT_SIZE, 
            						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            				.addPreferredGap(ComponentPlacement.UNRELATED)
            				.addGroup(topLayout.createParallelGroup(Alignment.LEADING)
            						.addComponent(trackingOrdersField,javax.swing.GroupLayout.PREFERRED_SIZE, 
            								GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            				.addComponent(trackingMarketDataField, javax.swing.GroupLayout.PREFERRED_SIZE, 
            						GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
			.addGap(157, 157, 157)        		
        );
        // Vertically, each checkbox sits on a shared baseline row with its field, a related gap
        // separates the two rows, and an 11-pixel gap closes the bottom.
        topLayout.setVerticalGroup(
                topLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(
                		topLayout.createParallelGroup(Alignment.BASELINE)                           
                        .addComponent(trackingOrdersLabel)  
                		.addComponent(trackingOrdersField, javax.swing.GroupLayout.DEFAULT_SIZE, 
                				GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(
                		topLayout.createParallelGroup(Alignment.BASELINE)                          
                        .addComponent(trackingMarketDataLabel)
            			.addGap(60, 60, 60)
                        .addComponent(trackingMarketDataField))
            	.addGap(11, 11, 11)
        );
        
        
        
		return topBox;		
    }	
	
	private static void createAndShowGUI() {
		//Create and set up the window.
		JFrame frame = new JFrame("ButtonDemo");
		// Closing the window exits the program.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(800, 500);
		//Create and set up the content pane.
		PreferencesTester tester = new PreferencesTester();
		JPanel newContentPane = tester.buildTrackingPanel();
		newContentPane.setOpaque(true); //content panes must be opaque
		frame.setContentPane(newContentPane);
		//Display the window.
		frame.setVisible(true);
    }
	
	public static void main(String[] args) {
		// The components are built on the event dispatch thread, as Swing requires, and not on the
		// main thread.
		SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });
	}
}
