/*
 * Dialog for picking one product by id. load fills a search combo with the ids of the given
 * products, and OK maps the selected entry back to its product, hides the dialog and passes the
 * product to the choice listener. Cancel and the Escape key share one action that disposes the
 * dialog without calling the listener. The constructor lays out the components before wiring them,
 * and showDialog packs, shows and focuses the combo. main is a standalone demo with sample
 * products.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.gui.ui.banks.GenericValidatingSearchCombo;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.TraversalKeysHelper;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class ProductSearchDialog extends JDialog implements ActionListener {

	
	/**
	 * Receives the chosen product when OK is pressed; the value is null when the selection matches
	 * no loaded id.
	 */
	public static interface ProductChoiceListener {
		void confirmProduct(IProduct product);
	}
	
	/**
	 * Shared by the cancel button and the Escape binding, so both close the dialog the same way,
	 * and neither notifies the choice listener.
	 */
	final class CloseAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;
       
        public CloseAction()
        {
            super( Lang.instance().getLocalString( I18N.cancel ) );
        }
        
        @Override
        public void actionPerformed( ActionEvent ae )
        {
            ProductSearchDialog.this.dispose();
        }
    }
	
	private static final long serialVersionUID = -8584768646912713591L;
	
	/**
	 * Pixel inset around each cell; the button row also gets it below, while the upper rows get it
	 * only on the top and sides.
	 */
	protected static final int MARGIN = 25;
	protected static final Dimension PREFERRED_SIZE = new Dimension( 330, 200 );
	
	/**
	 * Keyed by product id. LinkedHashMap keeps the order of first insertion, so the combo lists
	 * ids in load order; a repeated id replaces the product but keeps its place.
	 */
	private Map< String, IProduct > products = new LinkedHashMap< String, IProduct >();
	private GenericValidatingSearchCombo< String > prodCombo;
	private JButton okButton;
	private JButton cancelButton;
	private ProductChoiceListener choiceListener;
	
	
	private CloseAction closeAction = new CloseAction();
	
	
	
	
	
	/**
	 * initComponents must run before wireComponents, which registers listeners on the buttons and
	 * combo that initComponents creates.
	 */
	public ProductSearchDialog( Frame parent ) {
		super( parent );
		
		setPreferredSize(PREFERRED_SIZE);
		setTitle( Lang.instance().getLocalString( I18N.ProductSearchDialog_searchContract ) );
		
		getContentPane().setLayout(new GridBagLayout());
		
		initComponents();
		wireComponents();
		
	}
	
	
	
	
	/**
	 * JDialog(Frame) makes a modeless dialog, so setVisible returns at once and the focus request
	 * runs while the dialog is showing; pack first sizes it from the preferred size.
	 */
	public void showDialog() {
		setResizable(false);
		pack();
		setVisible( true );
		toFront();
		prodCombo.requestFocusInWindow();
	}
	
	
	public ProductChoiceListener getChoiceListener() {
		return choiceListener;
	}




	public void setChoiceListener(ProductChoiceListener choiceListener) {
		this.choiceListener = choiceListener;
	}




	/**
	 * Builds a two-column grid: the instructions in row 0 and the combo in row 1, each spanning
	 * both columns, then OK and Cancel side by side in row 2.
	 */
	private void initComponents() {
		
		// Combos
		prodCombo = new GenericValidatingSearchCombo<>();
		prodCombo.setAllowsContainsSearch( true );
		prodCombo.setCaseSensitive( false );
		
		// Buttons
		okButton = new JButton( Lang.instance().getLocalString( I18N.accept ) ); 
		cancelButton = new JButton( closeAction );
		
		
		GridBagConstraints c = null;
		//Instructions
		JLabel label = new JLabel( "<html>" + Lang.instance().getLocalString(I18N.ProductSearchDialog_enterContractName) + "</html>");
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.weightx = 1;
		c.weighty = .5;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(MARGIN, MARGIN, 0, MARGIN);
		this.getContentPane().add(label, c);
		
		//The combo
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 2;
		c.weightx = 1;
		c.weighty = .5;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(MARGIN, MARGIN, 0, MARGIN);
		this.getContentPane().add(prodCombo, c);
		
		//The OK button
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 1;
		c.weighty = .5;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(MARGIN, MARGIN, MARGIN, MARGIN);
		this.getContentPane().add(okButton, c);
		
		//The cancel button
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 2;
		c.weightx = 1;
		c.weighty = .5;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(MARGIN, MARGIN, MARGIN, MARGIN);
		this.getContentPane().add(cancelButton, c);
	}

	
	private void wireComponents() {
		okButton.addActionListener( this );
        cancelButton.setAction( closeAction );
        
       
        // Bound with WHEN_IN_FOCUSED_WINDOW so Escape closes the dialog whichever child has focus.
        getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW).put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "ESCAPE_KEY" );
        getRootPane().getActionMap().put( "ESCAPE_KEY", closeAction );
        
        TraversalKeysHelper.ARROWS_AND_ENTER.applyTo( prodCombo );
        TraversalKeysHelper.ARROWS_NO_ENTER.applyTo( okButton );
        TraversalKeysHelper.ARROWS_NO_ENTER.applyTo( cancelButton );
        
        // Combo events also reach actionPerformed but are ignored there, since it acts only when
        // the source is the OK button.
        prodCombo.addActionListener( this );
	}

	
	
	/**
	 * Adds to the products already loaded instead of replacing them, then resets the combo to
	 * every id held; for example loading ids A, B and then A, C leaves the combo with A, B, C.
	 */
	public void load (List< IProduct > products) {
		for ( IProduct prod : products ) {
			this.products.put( prod.getId(), prod );
		}
		List<String> pids = this.products.keySet().stream().collect( Collectors.toList() );
		prodCombo.setValues( pids );
	}
	
	/**
	 * The combo may hold either a product or its id, so both are handled; an id not in the map, or
	 * no selection, gives null.
	 */
	IProduct getSelectedProduct() {
		Object item = prodCombo.getSelectedItem();
		if( item instanceof IProduct ) {
			return (IProduct) item;
		}
		else if( item instanceof String ) {
			return products.get( (String) item );
		}
		else {
			return null;
		}
	}
	
	
	
	/**
	 * The dialog is hidden, not disposed, before the listener runs. choiceListener must be set
	 * before OK is pressed, or the call throws NullPointerException.
	 */
	@Override
	public void actionPerformed( ActionEvent e ) {
		if( e.getSource() == okButton ) {
			
			IProduct product = getSelectedProduct();
			setVisible( false );
			choiceListener.confirmProduct(product );
		}
		
	}
	
	/**
	 * Demo: on the event thread it sets a Plastic look and feel and a Spanish locale, loads sample
	 * products and shows the dialog; closing the window or confirming a product exits the JVM.
	 */
	public static void main( String[] args ) {
        SwingUtilities.invokeLater( new Runnable() {
            @Override
            public void run() {
                PlasticXPLookAndFeel.setPlasticTheme(new BrownSugar());
                PlasticXPLookAndFeel lookAndFeel = new PlasticXPLookAndFeel();
                try {
                    UIManager.setLookAndFeel(lookAndFeel);
                } catch (UnsupportedLookAndFeelException e) {
                    e.printStackTrace();
                }
                Locale locale = new Locale("es");
                Lang.instance().setLocale(locale );
                
                
                List<IProduct> prods= new ArrayList<IProduct>();
                Product product=null;
                Segment segment = Segment.newSegment("DDF", OasisRegistry.instance().exchangeId());
                
                product= new Product(segment);
                product.setId("DoMay12_4.40p");
                product.setId(product.getId());
                product.setAllOrNone(false);
                prods.add(product);
                
                product= new Product(segment);
                
                // Same id as the first product, so load keeps one entry for it and the six
                // products give five ids.
                product.setId("DoMay12_4.40p");
                product.setId(product.getId());
                product.setAllOrNone(false);
                prods.add(product);
                
                product= new Product(segment);
                product.setId("DONov11");
                product.setId(product.getId());
                product.setAllOrNone(false);
                prods.add(product);
                
                
                product= new Product(segment);
                product.setId("DONov11A");
                product.setId(product.getId());
                product.setAllOrNone(false);
                prods.add(product);
                
                product= new Product(segment);
                product.setId("DODic11");
                product.setId(product.getId());
                product.setAllOrNone(false);
                prods.add(product);
                
                product= new Product(segment);
                product.setId("DODic11A");
                product.setId(product.getId());
                product.setAllOrNone(false);
                prods.add(product);
                
                ProductSearchDialog dialog = new ProductSearchDialog( new JFrame() );
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setChoiceListener( new ProductChoiceListener() {
                    @Override
                    public void confirmProduct( IProduct chosen ) {
                        // Confirming a product also ends the demo.
                        System.exit(0);
                    }
                });
                dialog.load( prods );
                dialog.pack();
                dialog.setLocation(1200, 200);
                dialog.setVisible(true);
            }
        });
        
    }

   

   
}
