/*
 * Shows a modal dialog where the user picks how many documents go on one A4 sheet, and records the
 * choice as an integer print code. The main constructor maps a document-type letter to a table
 * name, builds the widgets, and hides either the invoice-only or the invoice-plus-receipt choices.
 * It then preselects the option matching the last print code stored in that table. The
 * two-argument constructor reuses the same widgets for receipts-only printing against the
 * "incasari" table. After the dialog closes, callers read isFinalizare and getTipPrint; closing
 * with the title-bar button clears the finalize flag.
 */
package norsatro.frames;

import norsatro.Common;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Versiuni;

public class JDialogTipPrintare extends javax.swing.JDialog {
	/**
	 * Set to true by the main constructor and by onFinalize, and back to false when the window is
	 * closed from its title bar, so callers can tell a confirmed choice from a cancelled one.
	 */
	private boolean                 finalizare;
	private boolean                 cuChitanta;
	/**
	 * Table whose last stored print code preselects an option; set by setTip_document, or to
	 * "incasari" by the receipts constructor, which onFinalize checks to choose its code mapping.
	 */
	private String                 tableName;
	/**
	 * Print code: 1 invoice plus receipt, 2 two of each, 3 one invoice, 4 two invoices, 5 three
	 * invoices per sheet; in receipts mode onFinalize writes 6, 1 or 2 instead.
	 */
	private int                  tipPrint;
	/**
	 * Document-type letter that initComponents reads for button captions, so it must be set before
	 * the widgets are built.
	 */
	private char                 tipDocument;
	/**
	 * Groups the invoice-only radio buttons (one, two and three per sheet).
	 */
	private javax.swing.ButtonGroup buttonGroup1;
	/**
	 * Groups the invoice-plus-receipt radio buttons.
	 */
	private javax.swing.ButtonGroup buttonGroup2;
	private javax.swing.JButton     finalizeButton;
	private javax.swing.JCheckBox   showPreviewBox;
	private javax.swing.JLabel      oneInvoiceLabel;
	private javax.swing.JLabel      twoInvoicesLabel;
	private javax.swing.JLabel      invoiceReceiptLabel;
	private javax.swing.JLabel      twoInvoicesReceiptsLabel;
    private javax.swing.JLabel instructionLabel;
    private javax.swing.JLabel threeInvoicesLabel;
	private javax.swing.JPanel      optionsPanel;
	private javax.swing.JPanel      buttonPanel;
	private javax.swing.JRadioButton oneInvoiceButton;
	private javax.swing.JRadioButton invoiceReceiptButton;
	private javax.swing.JRadioButton twoInvoicesButton;
	private javax.swing.JRadioButton twoInvoicesReceiptsButton;
    private javax.swing.JRadioButton threeInvoicesButton;
    /**
     * The modal flag and incaseaza_acum are not read here; modality always comes from
     * APPLICATION_MODAL.
     */
    public JDialogTipPrintare(java.awt.Window parent, boolean modal, boolean incaseaza_acum, boolean emite_chitanta, char tip_doc) {
		super(parent, java.awt.Dialog.ModalityType.APPLICATION_MODAL);
		// Must run before initComponents, because both the table name and the captions built there
		// depend on the document type.
		setTip_document(tip_doc);
		initComponents();
		setCu_chitanta(emite_chitanta);
		// Receipt and invoice widgets share the same grid cells, so only one set may stay visible.
		// The code is first taken from the button initComponents selected, giving 1 or 3.
		if (cuChitanta) {
			oneInvoiceLabel.setVisible(false);
			twoInvoicesLabel.setVisible(false);
			oneInvoiceButton.setVisible(false);
			twoInvoicesButton.setVisible(false);
            threeInvoicesButton.setVisible(false);
            threeInvoicesLabel.setVisible(false);
            if(invoiceReceiptButton.isSelected()) tipPrint=1;
            else if(twoInvoicesReceiptsButton.isSelected()) tipPrint=2;
		} else {
			invoiceReceiptLabel.setVisible(false);
			twoInvoicesReceiptsLabel.setVisible(false);
			invoiceReceiptButton.setVisible(false);
			twoInvoicesReceiptsButton.setVisible(false);
            if(oneInvoiceButton.isSelected()) tipPrint=3;
            else if(twoInvoicesButton.isSelected())tipPrint=4;
           
		}
        // The three-per-sheet option is hidden whenever isBlocked returns false for this facility.
        if(!Versiuni.isBlocked(Facilitate.TREI_DOC_PE_O_FOAIE)){
            threeInvoicesButton.setVisible(false);
               threeInvoicesLabel.setVisible(false);
        }
		// The switch has only a default branch, so this block runs for every document type.
		switch (tip_doc) {
			default:
				int lpid=0;
                if (cuChitanta) {
					// The condition is appended to the table name, so only print codes that belong
					// to the current mode are considered.
					lpid = Common.getLastPrintId(tableName+" where print_id=1 or print_id=2");
				} else {
					lpid = Common.getLastPrintId(tableName+ " where  print_id=3 or print_id=4 or print_id=5 or print_id=6");
				}
                // Selects the radio button matching the stored code. Any other value, including 6
                // or a negative one, falls back to the one-invoice button.
                switch (lpid) {
                case 1:
                    invoiceReceiptButton.setSelected(true);
                    break;
                case 2:
                    twoInvoicesReceiptsButton.setSelected(true);
                    break;
                case 3:
                    oneInvoiceButton.setSelected(true);
                    break;
                case 4:
                    twoInvoicesButton.setSelected(true);
                    break;
                case 5:
                    threeInvoicesButton.setSelected(true);
                    break;
                default:
                    oneInvoiceButton.setSelected(true);
                }
                // A negative lookup keeps the code derived from the default selection. For
                // example, with a receipt and lpid -1, tipPrint stays 1; with lpid 4 it becomes 4.
                // Any still-negative value becomes 3.
                tipPrint = lpid < 0 ? tipPrint : lpid;
                tipPrint = tipPrint < 0 ? 3 : tipPrint;
				
				// The flag starts as true, so a caller that only reads it after onFinalize sees
				// true; onWindowClosing resets it.
				setFinalizare(true);
				finalizeButton.requestFocus();
				pack();
		}
	}

    /**
     * Builds the dialog with a custom button caption. When there is no receipt, it also hides the
     * three-per-sheet option and repacks so the dialog shrinks to the remaining columns.
     */
    public JDialogTipPrintare(java.awt.Window parent, boolean modal, boolean incaseaza_acum, boolean emite_chitanta, char tip_doc,String buttontext, boolean hideThreeOnpage) {
        this(parent, modal, incaseaza_acum,emite_chitanta,tip_doc,buttontext);
       if(!cuChitanta){
           threeInvoicesButton.setVisible(false);
               threeInvoicesLabel.setVisible(false);

           pack();
       }

    }
   
	/**
	 * Runs the main constructor, then replaces the type-specific caption that initComponents set.
	 */
	public JDialogTipPrintare(java.awt.Window parent, boolean modal, boolean incaseaza_acum, boolean emite_chitanta, char tip_doc,String buttonText) {
		this(parent, modal, incaseaza_acum,emite_chitanta, tip_doc);
		finalizeButton.setText(buttonText);
	}

	/**
	 * Builds the receipts-only variant. It reuses the invoice picture labels with receipt images
	 * and the receipt radio buttons with receipt captions, because each pair occupies the same
	 * grid cells.
	 */
	public JDialogTipPrintare(java.awt.Window parent, boolean modal) {
		super(parent, java.awt.Dialog.ModalityType.APPLICATION_MODAL);
		initComponents();
		oneInvoiceButton.setVisible(false);
		twoInvoicesButton.setVisible(false);
		invoiceReceiptLabel.setVisible(false);
		twoInvoicesReceiptsLabel.setVisible(false);
		cuChitanta = true;
        // Adding the three-per-sheet button to the receipt group makes it mutually exclusive with
        // the two visible receipt buttons.
        buttonGroup2.add(threeInvoicesButton);
		oneInvoiceLabel.setIcon(new javax.swing.ImageIcon("./images/icons/1chit.jpg"));
		twoInvoicesLabel.setIcon(new javax.swing.ImageIcon("./images/icons/2chit.jpg"));
		threeInvoicesLabel.setIcon(new javax.swing.ImageIcon("./images/icons/3chit.jpg"));
		invoiceReceiptButton.setText("O chitanta pe o foaie A4");
		twoInvoicesReceiptsButton.setText("Doua chitante pe o foaie A4");
		threeInvoicesButton.setText("Trei chitante pe o foaie A4");
		finalizeButton.setText("Spre finalizare");
		tableName= "incasari";

        // Same feature check as the main constructor: hidden when isBlocked returns false.
        if (!Versiuni.isBlocked(Facilitate.TREI_DOC_PE_O_FOAIE)) {
            threeInvoicesButton.setVisible(false);
            threeInvoicesLabel.setVisible(false);
        }
        // Last code for receipts, read without any filter. A code of 1 preselects two per sheet, 2
        // preselects three per sheet, and anything else preselects one per sheet.
        int lp= Common.getLastPrintId("incasari");
        if(lp==1){
            twoInvoicesReceiptsButton.setSelected(true);
        }else if(lp==2){
            threeInvoicesButton.setSelected(true);
        }
        else {
            invoiceReceiptButton.setSelected(true);
        }


        // Zero or negative becomes 1; for example, lp -1 gives tipPrint 1 and lp 2 stays 2.
        tipPrint = lp <= 0 ? 1:lp;

        pack();
	}

	public int getTipPrint() {
		return tipPrint;
	}

    /**
     * Repeats the constructor's lookup restricted to one series and updates tipPrint without
     * changing which radio button is selected, so the returned value can differ from the visible
     * choice.
     */
    public int getTipPrint(int serie_id) {
		int lpid=0;
		if (cuChitanta) {
			lpid = Common.getLastPrintId(tableName+" WHERE serie_id="+serie_id+" AND (print_id=1 OR print_id=2)");
		} else {
			lpid = Common.getLastPrintId(tableName+ " WHERE  serie_id="+serie_id+" AND (print_id=3 OR print_id=4 OR print_id=5 OR print_id=6)");
		}
		// A negative lookup keeps the current code, and a still-negative code becomes 3, as in the
		// constructor.
		tipPrint = lpid < 0 ? tipPrint : lpid;
		tipPrint = tipPrint < 0 ? 3 : tipPrint;
		return tipPrint;
	}

	public boolean isFinalizare() {
		return finalizare;
	}

	public void setFinalizare(boolean finalizare) {
		this.finalizare = finalizare;
	}

	public boolean isCu_chitanta() {
		return cuChitanta;
	}

	public void setCu_chitanta(boolean cu_chitanta) {
		this.cuChitanta = cu_chitanta;
	}

	public char getTip_document() {
		return tipDocument;
	}

	/**
	 * Maps 'p' to "proforme" and 'z' to "avize"; any other letter, including the default char,
	 * maps to "facturi".
	 */
	public void setTip_document(char tip_document) {
		this.tipDocument = tip_document;
		switch(tip_document) {
			case 'p':
				tableName="proforme";
				break;
			case 'z':
				tableName ="avize";
				break;
			default:
				tableName = "facturi";
				break;
		}
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		// Creates every widget, including those a constructor later hides. Visibility and
		// selection are adjusted by the caller afterwards.
		buttonGroup1 = new javax.swing.ButtonGroup();
		buttonGroup2 = new javax.swing.ButtonGroup();
		buttonPanel = new javax.swing.JPanel();
		finalizeButton = new javax.swing.JButton();
		optionsPanel = new javax.swing.JPanel();
		oneInvoiceLabel = new javax.swing.JLabel();
		twoInvoicesLabel = new javax.swing.JLabel();
		oneInvoiceButton = new javax.swing.JRadioButton();
		twoInvoicesButton = new javax.swing.JRadioButton();
		invoiceReceiptButton = new javax.swing.JRadioButton();
		twoInvoicesReceiptsButton = new javax.swing.JRadioButton();
		invoiceReceiptLabel = new javax.swing.JLabel();
		twoInvoicesReceiptsLabel = new javax.swing.JLabel();
		threeInvoicesButton = new javax.swing.JRadioButton();
		threeInvoicesLabel = new javax.swing.JLabel();
		instructionLabel = new javax.swing.JLabel();
		showPreviewBox = new javax.swing.JCheckBox();

		// The window is disposed on close, while the listener below records that the choice was
		// not confirmed.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Mod printare document");
		setResizable(false);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				onWindowClosing(evt);
			}
		});

		// Content rows: 0 holds the instruction, 1 holds the options panel spanning two columns,
		// and 2 holds the finalize button on the left and the preview checkbox on the right.
		getContentPane().setLayout(new java.awt.GridBagLayout());

		buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 0));

		// The generic caption is overwritten immediately by the type-specific one below.
		finalizeButton.setText("Spre finalizare factura");
		if(tipDocument=='z'){
			finalizeButton.setText("Spre finalizare aviz");
		}else if(tipDocument=='p'){
			finalizeButton.setText("Spre finalizare proforma");
		}else {
			finalizeButton.setText("Spre finalizare factura");
		}
		finalizeButton.setIcon(new javax.swing.ImageIcon("./images/buttons/inainte.gif"));
		finalizeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onFinalize(evt);
			}
		});

		buttonPanel.add(finalizeButton);

		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new java.awt.Insets(5, 0, 5, 14);
		getContentPane().add(buttonPanel, gridBagConstraints1);

		// Options grid: row 0 holds radio buttons and row 1 holds 200x255 preview pictures, in
		// columns 0 to 2.
		optionsPanel.setLayout(new java.awt.GridBagLayout());

		oneInvoiceLabel.setIcon(new javax.swing.ImageIcon("./images/icons/1factA4_mic.jpg"));
		oneInvoiceLabel.setBackground(new java.awt.Color(255, 255, 255));
		oneInvoiceLabel.setMinimumSize(new java.awt.Dimension(200, 255));
		oneInvoiceLabel.setOpaque(true);
		oneInvoiceLabel.setPreferredSize(new java.awt.Dimension(200, 255));
		oneInvoiceLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints1.insets = new java.awt.Insets(3, 15, 7, 25);
		optionsPanel.add(oneInvoiceLabel, gridBagConstraints1);

		twoInvoicesLabel.setIcon(new javax.swing.ImageIcon("./images/icons/2factA4_mic.jpg"));
		twoInvoicesLabel.setBackground(new java.awt.Color(255, 255, 255));
		twoInvoicesLabel.setMinimumSize(new java.awt.Dimension(200, 255));
		twoInvoicesLabel.setOpaque(true);
		twoInvoicesLabel.setPreferredSize(new java.awt.Dimension(200, 255));
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints1.insets = new java.awt.Insets(3, 15, 7, 25);
		optionsPanel.add(twoInvoicesLabel, gridBagConstraints1);

		// Starts selected, so the main constructor derives code 3 when no stored code applies.
		buttonGroup1.add(oneInvoiceButton);
		oneInvoiceButton.setSelected(true);
		oneInvoiceButton.setText("O factura pe o coala A4");
		oneInvoiceButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		oneInvoiceButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		if(tipDocument=='z'){
			oneInvoiceButton.setText("Un aviz pe o coala A4");
		}else{
			oneInvoiceButton.setText("O factura pe o coala A4");
		}
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints1.insets = new java.awt.Insets(0, 12, 0, 45);
		optionsPanel.add(oneInvoiceButton, gridBagConstraints1);

		buttonGroup1.add(twoInvoicesButton);
		twoInvoicesButton.setText("2 Facturi pe o coala A4");
		twoInvoicesButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		twoInvoicesButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		if(tipDocument=='z'){
			twoInvoicesButton.setText("2 avize pe o coala A4");
		}else{
			twoInvoicesButton.setText("2 facturi pe o coala A4");
		}
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints1.insets = new java.awt.Insets(2, 12, 2, 47);
		optionsPanel.add(twoInvoicesButton, gridBagConstraints1);

		// Starts selected, so the main constructor derives code 1 in receipt mode.
		buttonGroup2.add(invoiceReceiptButton);
		invoiceReceiptButton.setSelected(true);
		invoiceReceiptButton.setText("O factura si o chitanta pe o coala A4");
		invoiceReceiptButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		invoiceReceiptButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints1.insets = new java.awt.Insets(0, 12, 0, 12);
		optionsPanel.add(invoiceReceiptButton, gridBagConstraints1);

		buttonGroup2.add(twoInvoicesReceiptsButton);
		twoInvoicesReceiptsButton.setText("2 Facturi si 2 chitante pe o coala A4");
		twoInvoicesReceiptsButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		twoInvoicesReceiptsButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints1.insets = new java.awt.Insets(2, 12, 2, 47);
		optionsPanel.add(twoInvoicesReceiptsButton, gridBagConstraints1);

		invoiceReceiptLabel.setIcon(new javax.swing.ImageIcon("./images/icons/1fact1chit_mic.jpg"));
		invoiceReceiptLabel.setBackground(new java.awt.Color(255, 255, 255));
		invoiceReceiptLabel.setMinimumSize(new java.awt.Dimension(200, 255));
		invoiceReceiptLabel.setOpaque(true);
		invoiceReceiptLabel.setPreferredSize(new java.awt.Dimension(200, 255));
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints1.insets = new java.awt.Insets(3, 15, 7, 25);
		optionsPanel.add(invoiceReceiptLabel, gridBagConstraints1);

		twoInvoicesReceiptsLabel.setIcon(new javax.swing.ImageIcon("./images/icons/2fact2chit_mic.jpg"));
		twoInvoicesReceiptsLabel.setBackground(new java.awt.Color(255, 255, 255));
		twoInvoicesReceiptsLabel.setMinimumSize(new java.awt.Dimension(200, 255));
		twoInvoicesReceiptsLabel.setOpaque(true);
		twoInvoicesReceiptsLabel.setPreferredSize(new java.awt.Dimension(200, 255));
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints1.insets = new java.awt.Insets(3, 15, 7, 25);
		optionsPanel.add(twoInvoicesReceiptsLabel, gridBagConstraints1);

        // Third column, used for both invoices and receipts; the receipts constructor moves it
        // into the other group.
        buttonGroup1.add(threeInvoicesButton);
        threeInvoicesButton.setText("3 Facturi pe o coala A4");
        threeInvoicesButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        threeInvoicesButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        if(tipDocument=='z'){
			threeInvoicesButton.setText("3 avize pe o coala A4");
		}else{
			threeInvoicesButton.setText("3 facturi pe o coala A4");
		}
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(2, 12, 2, 47);
        optionsPanel.add(threeInvoicesButton, gridBagConstraints1);

        threeInvoicesLabel.setIcon(new javax.swing.ImageIcon("./images/icons/3factA4_mic.jpg"));
        threeInvoicesLabel.setBackground(new java.awt.Color(255, 255, 255));
        threeInvoicesLabel.setMinimumSize(new java.awt.Dimension(200, 255));
        threeInvoicesLabel.setOpaque(true);
        threeInvoicesLabel.setPreferredSize(new java.awt.Dimension(200, 255));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(3, 15, 7, 25);
        optionsPanel.add(threeInvoicesLabel, gridBagConstraints1);

        // Spans two columns, although the three-per-sheet option adds a third column inside the
        // panel.
        gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.insets = new java.awt.Insets(14, 14, 5, 0);
		getContentPane().add(optionsPanel, gridBagConstraints1);

		instructionLabel.setText("Alegeti modul in care vreti sa printati documentul:");
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new java.awt.Insets(14, 14, 0, 0);
		getContentPane().add(instructionLabel, gridBagConstraints1);

		// Starts checked; the stored setting is written only when the user clicks it.
		showPreviewBox.setSelected(true);
		showPreviewBox.setText("Afiseaza intotdeauna aceasta fereastra");
		showPreviewBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		showPreviewBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				onPreviewToggled(evt);
			}
		});
		// Swing fires action events only on user clicks, not on setSelected, so the setting is
		// saved only when the user toggles the box.
		showPreviewBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				savePreviewSetting(evt);
			}
		});
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints1.insets = new java.awt.Insets(13, 22, 11, 10);
		getContentPane().add(showPreviewBox, gridBagConstraints1);

		pack();
	}

	/**
	 * Converts the selected radio button into tipPrint, marks the choice as confirmed, and
	 * disposes the dialog, which lets a blocked setVisible(true) call return to the caller.
	 */
	private void onFinalize(java.awt.event.ActionEvent evt) {
		// Receipts mode uses its own codes: one per sheet 6, two per sheet 1, three per sheet 2.
		// If nothing matches, the code set in the constructor is kept.
		if("incasari".equals(tableName)){
			if(invoiceReceiptButton.isSelected()){
				tipPrint=6;//un singur document pe o foaie
			}else if(twoInvoicesReceiptsButton.isSelected()){
				tipPrint=1;
			}else if(threeInvoicesButton.isSelected()){
				tipPrint=2;
			}
		}else{
			// Only the visible group is checked; in receipt mode the hidden invoice buttons are
			// ignored.
			if (cuChitanta) {
				if(invoiceReceiptButton.isSelected()){
					tipPrint=1;
				}else if(twoInvoicesReceiptsButton.isSelected()){
					tipPrint=2;
				}
			} else {
				if(oneInvoiceButton.isSelected()) tipPrint=3;
				else if(twoInvoicesButton.isSelected()) tipPrint=4;
                else if(threeInvoicesButton.isSelected())tipPrint=5;
			}
		}
		// Must come before dispose so that the caller sees the flag as soon as the modal call
		// returns.
		setFinalizare(true);
		dispose();
	}

	/**
	 * Closing from the title bar marks the choice as cancelled; tipPrint keeps its preselected
	 * value.
	 */
	private void onWindowClosing(java.awt.event.WindowEvent evt) {
		setFinalizare(false);
	}

	private void onPreviewToggled(java.awt.event.ItemEvent evt) {
	}

	/**
	 * Unchecking shows a notice before saving "false" under show_print_preview; checking saves
	 * "true". A new Config is created for each write.
	 */
	private void savePreviewSetting(java.awt.event.ActionEvent evt) {
		if (!showPreviewBox.isSelected()) {
			Messages.showSuccess(this,
				"Pe viitor puteti alege modul de printare in fereasta de vizualizare a documentelor!",
				"Atentie");
			(new norsatro.Config()).setValue("show_print_preview", "false");
		} else {
			(new norsatro.Config()).setValue("show_print_preview", "true");
		}
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		// Selects the current company before building the dialog, then opens the receipts variant
		// on the event thread.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				norsatro.Common.switchFirma(norsatro.Common.getCurrentFirma());
				new JDialogTipPrintare(null, true).setVisible(true);
			}
		});
	}

}
