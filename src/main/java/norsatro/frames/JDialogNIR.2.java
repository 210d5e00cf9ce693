package norsatro.frames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import norsatro.Common;
import norsatro.Config;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Versiuni;
import norsatro.db.beans.Articol;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.NIR;
import norsatro.swingutils.EditDeleteNirButtonCell;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.balloons.SBBalloonTip;

/**
 * Modal dialog for entering a goods receipt note (NIR). Item and supplier entry each have several
 * tab panels that share one itemPanel, which is moved between them as tabs change.
 */
public class JDialogNIR extends JDialog {

	private static final String TITLE="Introducere Nota de Intrare Receptie";
	Icon nextIcon=new ImageIcon("./images/buttons/inainte.gif");
	SBDatePicker datePicker=new SBDatePicker(new Date());
	BigDecimal zeroAmount=BigDecimal.valueOf(0L,2);
	JPanelNoResults noResultsPanel=new JPanelNoResults();

	BigDecimal totalAchizitie=BigDecimal.ZERO;
	BigDecimal totalVanzare=BigDecimal.ZERO;

	boolean editing=false;
	boolean isLocked=false;
	
	protected ArrayList<Articol> articole;
	
	protected BigDecimal totalFaraTva=BigDecimal.valueOf(0,2),
				   totalVat=BigDecimal.valueOf(0,2),
				   totalGeneral=BigDecimal.valueOf(0,2);
	
	Gestiune gestiune=null;
	
	boolean allowEmptyCod=false;
	boolean alwaysEditableCod=false;
	
	
	private String documentNumber="RO";
	private String columnNames="RON";
	
	
	protected int currentTab=2;

	boolean isRetur=false;
	
    int counter=-1;
    
    JPMainPane mainPane;
    
    boolean codeWasEmpty=false;
    
    Articol articleTemplate;
    Articol articleTemplateCopy;
    Articol lastArticleC;
    Furnizor furnizor;
    Furnizor furnizorNou;
    boolean closing=false;
    boolean draft=false;
    
    protected NIR nir=null;
    
    boolean cleared=false;
    
    boolean initialStockMode=false;
    int initialStockId=-1;
    
    Furnizor supplier=new Furnizor();
    private SBBalloonTip balloonTip2=null;
	SBBalloonTip balloonTip=null;
	
	protected int documentId=-1;
	boolean autoSave=false;

	protected JButton addArticleButton;
	protected JButton addArticolButton;
	protected JButton btnFurnizorNou;
	protected JComboBox vatRateCombo;

	protected JCheckBox bcobCheckBox;
	protected JComboBox decimalsCombo;

	protected JCheckBox chkDraft;

	protected JFormattedTextField baseTotalField;

	protected JFormattedTextField totalVatField;

	protected JLabel labelA;
	protected JLabel labelB;
	protected JLabel labelC;
	protected JLabel addressLabel;
	protected JLabel precisionLabel;
	protected JLabel delegateLabel;
	protected JLabel carLabel;
	protected JLabel baseTotalLabel;
	protected JLabel contactLabel;
	protected JLabel labelF;

	protected JPanel headerPanel;
	protected JPanel contentPanel;
	protected JPanel documentTabPanel;
	protected JPanel furnizorPanel;
	protected JPanel articolPanel;
	protected JPanel articolNouPanel;
	protected JPanel articolPanelThree;
	protected JPanel furnizorNouPanel;
	
	protected JPanel itemPanel;

	protected JTextArea adresaArea;

	protected JTable articlesTable;

	protected JTextField documentNumberField;

	protected JTextField extraField;
	protected JTextField cifField;
	protected JTextField cityField;
	protected JTextField cantitateField;
	protected JTextField barcodeField;

	protected SBACPanel acFurnizor;
	protected SBACPanel acProdus;
	protected SBACPanel articolDenumirePanelThree;
	protected SBACPanel facturaSeriePanel;
	protected JTextField denumireFurnizorNouField;

	protected SBACPanel gestiunePanel;
	protected SBACPanel judetField;

	protected JTextField priceField;
	protected JTextField fieldPretCuAdaos;
	protected JTextField productNameField;
	protected JTextField cotaTvaField;
	protected JTextField umField;
	protected JTabbedPane mainTabs;
	protected JTabbedPane tabbedPane;
	    
	public class CoteListCellRenderer extends DefaultListCellRenderer{

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			
			Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus );  
			
			// Only the 19 percent VAT rate entry is drawn in gray; every other rate keeps the
			// default renderer colours.
			if( value != null && value instanceof CotaTva && ((CotaTva)value).getProcent() == 19 ){
				
				Color fc = c.getForeground();		
				
				try{
					fc = Color.GRAY;
				}
				catch(Exception e){
					e.printStackTrace();
					fc = Color.GRAY;
				}

				c.setForeground( fc);
			}
			
			return c;
			
		}
	}
	
	
	public JDialogNIR(Window p, boolean isRetur, boolean isDraft, boolean isNIRStornoStocInitial){
		
		// APPLICATION_MODAL blocks every other window of the application until this dialog closes.
		super(p, ModalityType.APPLICATION_MODAL);

		noResultsPanel.setLabel("Nu a fost inca adaugat niciun produs.");
		noResultsPanel.setPreferredSize( new Dimension( 10, 70));
		noResultsPanel.setIcon( (Icon)null);

		Common.promptCodeConfiguration();
		
		// Both flags compare against the literal "true", so any other stored value, including a
		// different letter case, leaves the option off.
		allowEmptyCod = new Config().getValue("cod_produs").equals("true");
		alwaysEditableCod = new Config().getValue("cod_bare").equals("true");

		this.draft=isDraft;
		this.isRetur=isRetur;
		this.initialStockMode=isNIRStornoStocInitial;
		
		Common.enabled=true;
		// Fields are locked when the VAT payer flag is the character 'y'.
		isLocked=Common.getPlatitorTva()=='y';
		
		Common.getMaxTranzactieId(1, "NIR");
		
		// Non-lenient parsing rejects impossible dates such as day 32 instead of rolling them into
		// the next month.
		Common.dateFormat.setLenient(false);
		Common.dateTimeFormat.setLenient(false);
		
		// Must run before any layout code, because applyTypeLayout and setResultsVisible read the
		// articole list.
		initFields();
		
		setResizable(false);
		
		 // Preferred size depends on the screen. At exactly 1024x768 the dialog gets the full
		 // width and 95% of the height. Wider than 1280 gives a fixed width of 1300; for example,
		 // on 1920x1080 it is 1300x1026. Anything else gets 90% width and 95% height.
		 Dimension dim=Toolkit.getDefaultToolkit().getScreenSize();
		 if(dim.width==1024 && dim.height==768){
			 
			 setPreferredSize( new Dimension(100*dim.width/100, dim.height*95/100));
		 }
		 else if(dim.width>1280){
			 
			 setPreferredSize( new Dimension(1300, dim.height*95/100));
		 }
		 else  {
			 setPreferredSize( new Dimension(dim.width*90/100, dim.height*95/100));
			 
		 }
		 
		 // Resizing is off while the size is chosen and turned back on afterwards.
		 setResizable(true);

		initLayout();

		judetField.setEnabled(false);
		
		// These component names are set again near the end of the constructor, after initForm and
		// the tab setup.
		gestiunePanel.getSbTextField().setName("tbGestiune");
		acFurnizor.getSbTextField().setName("tbFurnizorExistent");
		acProdus.getSbTextField().setName("tbProdusExistent");
		
		chkDraft.setVisible(isDraft);
		
		if( Common.isPlatitorTva() ) {
			
			delegateLabel.setText( "Pret achizitie (fara TVA)");
			carLabel.setText("Pret vanzare (cu TVA)");
		}
		else{
			
			delegateLabel.setText( "Pret achizitie (cu TVA)");
			carLabel.setText("Pret vanzare");
		}

		datePicker.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
            	onDataEmitereFocus(evt);
            }
		});
		
		noResultsPanel.setBorder( BorderFactory.createTitledBorder( ""));
		headerPanel.add(noResultsPanel);
		
		setResultsVisible(false);
		
		btnFurnizorNou.setVisible(false);
		
		boolean sP=new Config().getValue("precizie").equals("true");
		// The precision selector stays visible only when variable precision is not allowed and the
		// "precizie" option is true.
		if(  Versiuni.isAllowed(Facilitate.PRECIZIE_VARIABILA) || !sP ) {
			
			precisionLabel.setVisible(false);
			decimalsCombo.setVisible(false);
		}
		
		updateInvoiceSource();

	    addressLabel.setVisible(false);
	    barcodeField.setVisible(false);
	    
	    // The barcode row is shown when either code option is on. alwaysEditableCod also relabels
	    // it and makes it editable on every item tab.
	    if( allowEmptyCod ) {
	    	
	    	addressLabel.setVisible(true);
	    	barcodeField.setVisible(true);
	    }
	    
	    if( alwaysEditableCod ) {
	    	
	    	addressLabel.setVisible(true);
	    	addressLabel.setText("Cod de bare");
	    	barcodeField.setVisible(true);
	    	barcodeField.setEditable( true );
			barcodeField.setPreferredSize( new Dimension( 110, 20) );
	    }
		    
		JPanel main=(JPanel)this.getContentPane();

		// mainPane wraps the existing content pane, so every component must be added before this
		// point.
		mainPane=new JPMainPane(main, contentPanel);
		
		if(dim.width==1024 && dim.height==768 ) {
			mainPane.setHelpSize(new Dimension( 490, 100));
		}
		
		mainPane.init();
		
		this.setContentPane(mainPane);
		
		setLocationRelativeTo(p);
		
		adresaArea.setFont(new java.awt.Font("Tahoma", 0, 11));
		
        denumireFurnizorNouField.setVisible(false);
        
        acFurnizor.requestFocus();
        
		// Warns the user when no NIR series is defined and offers to open the configuration
		// dialog. The constructor continues either way.
		if( !Common.hasSerie('n')){
			
			if(Messages.confirm(this, "Trebuie sa definiti o serie pentru NIR-uri inainte de a le introduce.\nDoriti sa definiti"
                  +" una acum?", "Atentie ")==JOptionPane.YES_OPTION){
				
				new JDialogConfigurare(p, true, 1, 'n');
				
			}
			
		}
		
		try{
			
			// Falls back to the management unit with id 1 when the current one is not found.
			// bcobCheckBox is offered only for non-return notes in that unit.
			gestiune=Gestiune.find(Common.getGestiuneCurenta(true));
			
			if(gestiune==null) {
				
				gestiune=Gestiune.get(1);
			}
			
			gestiunePanel.setText(gestiune.getDenumire());
			
			if(!isRetur && gestiune.getId()==1) {
				
				bcobCheckBox.setVisible(true);
			}
			else{
				
				bcobCheckBox.setVisible(false);
			}
			
			// Called with a null event, so the handler must not rely on its argument.
			onGestiuneFocusLost((FocusEvent)null);
			
			gestiunePanel.getSbTextField().selectAll();
			
			gestiunePanel.requestFocus();
			
		}catch(SQLException ex){ex.printStackTrace();}
		
	    productNameField.setVisible(false);
    
	    tabbedPane.addChangeListener(new ChangeListener() {
	        public void stateChanged(ChangeEvent e) {
	        	
	        	showArticolTab( tabbedPane.getSelectedIndex());
	        }
	      });
	    
		// When a tab is hidden, its panel's inputs are saved to a field and the panel is cleared.
		// When the tab is shown again, those inputs are restored, so each tab keeps its own draft.
		articolPanel.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentHidden(java.awt.event.ComponentEvent evt) {
            	
            	articleTemplate=readArticolFromPanel(articolPanel);
            	
            	Common.clearPanel(articolPanel);
			}
			/* Procesare aparitie componenta.
			 * Se si completeaza campurile cu date.
			 */
            public void componentShown(java.awt.event.ComponentEvent evt) {
				
            	if( articleTemplate!=null ) {
            		
            		setArticolFields(articleTemplate);
            	}
            	else{
            		
            		Common.clearPanel(articolPanel);
            	}
			}
		});
		
		// Places itemPanel in the initially selected tab before any tab change event fires.
		showArticolTab( tabbedPane.getSelectedIndex());
		
		articolNouPanel.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentHidden(java.awt.event.ComponentEvent evt) {
            	
            	articleTemplateCopy=readArticolFromPanel(articolNouPanel);
            	Common.clearPanel(articolNouPanel);
			}

            public void componentShown(java.awt.event.ComponentEvent evt) {
				
            	// isShowing is checked so the saved values are restored only when the panel is
            	// really on screen.
            	if( articleTemplateCopy!=null && articolNouPanel.isShowing() ){
            	
            		setArticolFields(articleTemplateCopy);
            	}
            	else{
            		Common.clearPanel(articolNouPanel);
            	}
            	
			}
		});
		
		articolPanelThree.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentHidden(java.awt.event.ComponentEvent evt) {
            	
            	lastArticleC=readArticolFromPanel(articolPanelThree);
            	// This clears articolNouPanel, not articolPanelThree, whose values were just
            	// saved.
            	Common.clearPanel(articolNouPanel);
			}

            public void componentShown(java.awt.event.ComponentEvent evt) {
				
            	if( lastArticleC!=null && articolPanelThree.isShowing() ){
            	
            		setArticolFields(lastArticleC);
            	}
            	else{
            		Common.clearPanel(articolPanelThree);
            	}
            	
			}
		});
		
		mainTabs.addChangeListener(new ChangeListener() {
	        public void stateChanged(ChangeEvent e) {
	        	
	        	setFurnizorMode( mainTabs.getSelectedIndex());
	        }
	      });
		
		documentTabPanel.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentHidden(java.awt.event.ComponentEvent evt) {
            	
            	furnizor=readFurnizorFromPanel(furnizorPanel);
            	Common.clearPanel(furnizorPanel);
			}
			/* Procesare aparitie componenta.
			 * Se si completeaza campurile cu date.
			 */
            public void componentShown(java.awt.event.ComponentEvent evt) {
				
            	if( furnizor!=null ) {
            		
            		setFurnizorFields(furnizor);
            	}
            	else{
            		
            		Common.clearPanel(furnizorPanel);
            	}
			}
		});
		
		furnizorNouPanel.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentHidden(java.awt.event.ComponentEvent evt) {
            	
            	furnizorNou=readFurnizorFromPanel(furnizorNouPanel);
            	Common.clearPanel(furnizorNouPanel);
			}

            public void componentShown(java.awt.event.ComponentEvent evt) {
				
            	if( furnizorNou!=null && furnizorNouPanel.isShowing() ){
            	
            		setFurnizorFields(furnizorNou);
            	}
            	else{
            		Common.clearPanel(furnizorNouPanel);
            	}
            	
			}
		});

		try{
			
			initForm();
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
		}

		Common.configureTextArea(adresaArea);
		
		if(isRetur){
			
			// Return notes cannot add items from either button.
			addArticleButton.setEnabled(false);
			addArticolButton.setEnabled(false);
		}
		
		facturaSeriePanel.setAlertIfNoMatch( false);
		acFurnizor.setAlertIfNoMatch( true);
		acProdus.setAlertIfNoMatch( true);
		gestiunePanel.setAlertIfNoMatch( true);
		
		// Starts in existing-supplier mode. If no suppliers exist, it switches to the new-supplier
		// tab and disables the first tab.
		setFurnizorMode(0);
		
        if(!Common.hasFurnizori()){
            
            mainTabs.setSelectedIndex(1);
			setFurnizorMode(1);
			
			btnFurnizorNou.setVisible(true);
			mainTabs.setEnabledAt(0, false);
			
			facturaSeriePanel.setNextFocusableComponent( cifField);
        }	
        
		acFurnizor.getSbTextField().setName("tbFurnizorExistent");
		acProdus.getSbTextField().setName("tbProdusExistent");
		gestiunePanel.getSbTextField().setName("tbGestiune");
		
		initNirDocument();
		
		vatRateCombo.setRenderer(new CoteListCellRenderer());
		
        // addArticolButton starts disabled in every mode, whatever the return-note setting above
        // did.
        addArticolButton.setEnabled(false);
        
        // pack() runs after all visibility changes, so the dialog is sized to the final set of
        // visible components.
        pack();
        
        Common.configureTextField( barcodeField );
        Common.configureTextField( umField );
        Common.configureTextField( cantitateField );
        
	}
	
	/**
	 * Switches the item row between warehouse layout (tip 2) and normal layout. In warehouse
	 * layout the sale price and VAT fields are hidden, and the purchase price and add button move
	 * up to row 0/1, column 6.
	 */
	protected void applyTypeLayout(int tip){
    	
		boolean depMode=tip==2;
		boolean servMode=tabbedPane.getSelectedIndex()==2;
		
		GridBagConstraints gc;
		
		baseTotalField.setVisible( !depMode );
		totalVatField.setVisible( !depMode );
		baseTotalLabel.setVisible( !depMode );
		contactLabel.setVisible( !depMode );
		
		// the sale price fields already match the requested mode
		if( labelA.isVisible() && !depMode ) {
			
			return;
		}
		else if( !labelA.isVisible() && depMode ) {
			
			return;
		}
		
		labelA.setVisible( !depMode );
		labelB.setVisible( !depMode );
		carLabel.setVisible( !depMode );
		labelF.setVisible( !depMode );
		fieldPretCuAdaos.setVisible( !depMode );

		documentNumberField.setVisible( !depMode );
		extraField.setVisible( !depMode );
		cotaTvaField.setVisible( !depMode );

		// GridBagLayout.getConstraints returns a copy, so the component must be removed and added
		// again for the new grid position to apply.
		gc = ((GridBagLayout)itemPanel.getLayout()).getConstraints(delegateLabel);
		gc.gridy = depMode ? 0 : 2;
		gc.gridx = depMode ? 6 : 2;
		
		if(!Common.isPlatitorTva()){
			
			delegateLabel.setText( "Pret achizitie (cu TVA)");
		}
		
		itemPanel.remove(delegateLabel);
		itemPanel.add(delegateLabel, gc);

		gc = ((GridBagLayout)itemPanel.getLayout()).getConstraints(priceField);
		gc.gridy = depMode ? 1 : 3;
		gc.gridx = depMode ? 6 : 2;
		
		itemPanel.remove(priceField);
		itemPanel.add(priceField, gc);

		gc = ((GridBagLayout)itemPanel.getLayout()).getConstraints(addArticleButton);
		gc.gridy = depMode ? 1 : 3;
		
		itemPanel.remove(addArticleButton);
		itemPanel.add(addArticleButton, gc);

		// Replacing the model discards the old table columns, so the edit/delete button column is
		// attached again on the new last column.
		articlesTable.setModel(new ArticoleTableModel());
		
		new EditDeleteNirButtonCell((SBJTable)articlesTable, articlesTable.getColumnCount()-1, articole);
		setResultsVisible(articole.size()>0);

		// The services tab overrides this layout, so service mode is applied again.
		if( tabbedPane.getSelectedIndex()==2 ) {
			
			setServMode(true);
		}
    }
	
	/**
	 * Moves the shared itemPanel into the panel for the selected tab: 0 is an existing product, 1
	 * is a new product, 2 is a service. It also sets which fields are editable in each case.
	 */
	private void showArticolTab(int selectedIndex) {

		switch(selectedIndex){
		
		case 0:
			
			setServMode(false);
			
	        // Skips the move when itemPanel is already in this panel and visible; Swing would
	        // otherwise detach and re-add it.
	        if(itemPanel.getParent()==articolPanel && itemPanel.isShowing())break;
			
			articolPanel.add(itemPanel);
	        acProdus.setVisible(true);
	        acProdus.repaint();
	        productNameField.setVisible(false);
	        barcodeField.setEditable(false);
	        if( alwaysEditableCod ) {
	        	barcodeField.setEditable(true);
	        }
	        umField.setEditable(false);
	        articolDenumirePanelThree.setVisible(false);
			
			break;
			
		case 1:

			setServMode(false);
			
	        if(itemPanel.getParent()==articolNouPanel)break;
			
			articolNouPanel.add(itemPanel);
	        acProdus.setVisible(false);
	        productNameField.setVisible(true);
	        barcodeField.setEditable(true);
	        umField.setEditable(true);
	        vatRateCombo.setEnabled(true);
	        articolDenumirePanelThree.setVisible(false);
	        if( alwaysEditableCod ) {
				
	        	productNameField.requestFocus();
			}
	        
			break;
			
		case 2:

			if(itemPanel.getParent()==articolPanelThree)break;
			
			articolPanelThree.add(itemPanel);
	        acProdus.setVisible(false);
	        productNameField.setVisible(false);
	        barcodeField.setEditable(true);
	        umField.setEditable(true);
	        vatRateCombo.setEnabled(true);
	        articolDenumirePanelThree.setVisible(true);

	        setServMode(true);
			
			break;
		}
		
		// revalidate is needed because itemPanel changed parent.
		tabbedPane.revalidate();
	}
	
	private void initFields() {
		
		articole=new ArrayList<Articol>();
		
		totalFaraTva=BigDecimal.valueOf(0,2);
		totalVat=BigDecimal.valueOf(0,2);
		totalGeneral=BigDecimal.valueOf(0,2);
		
	}

	/**
	 * Hides the price, VAT and code fields for services and moves the purchase price next to the
	 * name. It leaves service mode through applyTypeLayout. When no management unit is set,
	 * depozitMode defaults to true.
	 */
	public void setServMode(boolean serviciuMode) {
		
		boolean depozitMode=gestiune!=null?gestiune.getTip()==2:true;
		
		GridBagConstraints gc;
		
		baseTotalField.setVisible( !serviciuMode );
		totalVatField.setVisible( !serviciuMode );
		baseTotalLabel.setVisible( !serviciuMode );
		contactLabel.setVisible( !serviciuMode );
		
		labelA.setVisible( !serviciuMode );
		labelB.setVisible( !serviciuMode );
		carLabel.setVisible( !serviciuMode );
		labelF.setVisible( !serviciuMode );
		fieldPretCuAdaos.setVisible( !serviciuMode );
		
		documentNumberField.setVisible( !serviciuMode );
		extraField.setVisible( !serviciuMode );
		cotaTvaField.setVisible( !serviciuMode );
		
		addressLabel.setVisible( !serviciuMode && ( allowEmptyCod || alwaysEditableCod ) );
		barcodeField.setVisible( !serviciuMode && ( allowEmptyCod || alwaysEditableCod) );
		labelC.setVisible( !serviciuMode );
		cityField.setVisible( !serviciuMode );
		
		gc = ((GridBagLayout)itemPanel.getLayout()).getConstraints(delegateLabel);
		gc.gridy = serviciuMode ? 0 : 2;
		gc.gridx = serviciuMode ? 6 : 2;
		if(!Common.isPlatitorTva()){
			
			delegateLabel.setText( "Pret achizitie (cu TVA)");
		}
		
		itemPanel.remove(delegateLabel);
		itemPanel.add(delegateLabel, gc);

		gc = ((GridBagLayout)itemPanel.getLayout()).getConstraints(priceField);
		gc.gridy = serviciuMode ? 1 : 3;
		gc.gridx = serviciuMode ? 6 : 2;
		
		itemPanel.remove(priceField);
		itemPanel.add(priceField, gc);		
		
		gc = ((GridBagLayout)itemPanel.getLayout()).getConstraints(addArticleButton);
		gc.gridy = serviciuMode ? 1 : 3;
		
		itemPanel.remove(addArticleButton);
		itemPanel.add(addArticleButton, gc);

		// Skipped while gestiune is still null during construction, so the table model is not
		// built that early.
		if(!serviciuMode && gestiune!=null){
			
			applyTypeLayout( depozitMode ? 2 : 1 );
		}
	}
}
