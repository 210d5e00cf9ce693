package norsatro.frames;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.db.beans.Articol;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.DocumentDraft;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.NIR;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.MultiLineCellEditor;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.SBArticoleTableModel;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.autosuggesters.SBACPanel;

public class JDialogNIR extends JDialog {

	private static final String TITLE="Introducere Nota de Intrare Receptie";

	SBDatePicker datePicker=new SBDatePicker(new Date());
	BigDecimal zeroAmount=BigDecimal.valueOf(0, 2);
	JPanelNoResults noResultsPanel=new JPanelNoResults();
	boolean isLocked;
	
	protected int currentTab;
	boolean isRetur;

	protected NIR nir;

	protected ArrayList<Articol> articole;
	protected BigDecimal totalFaraTva;
	protected BigDecimal totalVat;
	protected BigDecimal totalGeneral;
	
	Gestiune gestiune;
	boolean allowEmptyCod;
	boolean alwaysEditableCod;
	private String documentNumber;
	private String documentSeries;

	Furnizor furnizor;
	
	protected JButton btnSaveDraft;
	protected JButton addArticolButton;
	protected JButton btnFurnizorNou;
	protected JComboBox vatRateCombo;
	protected JComboBox decimalsCombo;
	protected JCheckBox chkDraft;
	protected JFormattedTextField baseTotalField;
	protected JFormattedTextField fieldTotalValoare;
	protected JFormattedTextField totalVatField;
	protected JLabel fiscalCodeLabel;
	protected JLabel emailLabel;
	protected JPanel headerPanel;
	protected JPanel documentTabPanel;
	protected JPanel furnizorPanel;
	protected JPanel furnizorNouPanel;
	protected JPanel panelTotaluri;
	protected JPanel editPanel;
	protected JPanel detailPanel;
	protected JTextArea adresaArea;
	protected JTable articlesTable;
	protected JTextField documentNumberField;
	protected JTextField extraField;
	protected JTextField bancaField;
	protected JTextField cifField;
	protected JTextField codFurnizorField;
	protected SBACPanel acFurnizor;
	protected JTextField emailField;
	protected JTextField denumireFurnizorNouField;
	protected SBACPanel gestiunePanel;
	protected JTextField ibanField;
	protected SBACPanel judetField;
	protected JTextField localitateField;
	protected JTextField persContactField;
	protected JTextField priceField;
	protected JTextField fieldPretCuAdaos;
	protected JTextField regComField;
	protected JTextField cotaTvaField;
	protected JTextField taraField;
	protected JTextField telefonField;
	
	private void recalculatePrices(Object source)
	{
		// When the decimals selector is shown, its value sets the rounding scale used by every
		// setScale below; a non-numeric choice keeps the previous scale.
		if(decimalsCombo.isVisible())
			try{
				currentTab=Integer.parseInt(decimalsCombo.getSelectedItem().toString());
			} catch(NumberFormatException ex) {};
		
		MathContext mc = new MathContext(10, RoundingMode.HALF_UP);
		
		// No selected VAT rate leaves cota null, which blocks every VAT branch below.
		BigDecimal cota = (vatRateCombo.getSelectedIndex()<0 ? null : Common.getProcentCota(((CotaTva)vatRateCombo.getSelectedItem()).getTvaId())); // e.g. 19.00
		BigDecimal pret=null;
		// Empty or non-numeric text leaves the value null instead of throwing; each branch checks
		// for null before using it.
		try {
			pret=new BigDecimal(priceField.getText());
		} catch(Exception ex) {}
		
		BigDecimal adaosProcent=null;
		try {
			adaosProcent=new BigDecimal(documentNumberField.getText());
		} catch(Exception ex) {}
			
		BigDecimal adaosUnitar=null;
		BigDecimal tvaUnitar=null;
		BigDecimal pretCuAdaos=null;
		try {
			pretCuAdaos=new BigDecimal(fieldPretCuAdaos.getText());
		} catch(Exception ex) {}
			
		// The source decides the direction: from the markup percent forward to the sale price, or
		// from the sale price back to the markup.
		if(source==documentNumberField)
		{
			if(adaosProcent!=null && pret!=null && cota!=null && Common.isPlatitorTva())// retail price
			{
				adaosProcent=adaosProcent.setScale(currentTab, RoundingMode.HALF_UP);
				// Markup is a percentage of the purchase price, rounded to currentTab decimals.
				// Example: price 10.00, 25% gives 2.50, then VAT 19% on 12.50 adds 2.38 for a sale
				// price of 14.88.
				adaosUnitar=pret.multiply(adaosProcent).divide(BigDecimal.valueOf(100), mc); //adaos
				adaosUnitar=adaosUnitar.setScale(currentTab, RoundingMode.HALF_UP);
				
				pretCuAdaos=pret.add(adaosUnitar); // pret cu adaos
				
				tvaUnitar=pretCuAdaos.multiply(cota).divide(BigDecimal.valueOf(100), mc); //valoare tva
				tvaUnitar=tvaUnitar.setScale(currentTab, RoundingMode.HALF_UP);
				
				pretCuAdaos=pretCuAdaos.add(tvaUnitar); //pret cu adaos inclusa tva
			}
			else if(adaosProcent!=null && pret!=null && Common.isPlatitorTva()==false)// retail price
			{
				adaosProcent=adaosProcent.setScale(currentTab, RoundingMode.HALF_UP);
				adaosUnitar=pret.multiply(adaosProcent).divide(BigDecimal.valueOf(100), mc); //adaos
				adaosUnitar=adaosUnitar.setScale(currentTab, RoundingMode.HALF_UP);
				
				pretCuAdaos=pret.add(adaosUnitar); // pret cu adaos
			}
		}
		else if(source==fieldPretCuAdaos)
		{
			if(pretCuAdaos!=null && pret!=null && cota!=null && Common.isPlatitorTva()) // adaos % 
			{
				// The result of setScale is discarded here, so pretCuAdaos keeps the scale the
				// user typed.
				pretCuAdaos.setScale(currentTab, RoundingMode.HALF_UP);
				
				// Extracts the VAT already contained in a gross price: gross*cota/(100+cota).
				// Example: 119.00 at 19.00 gives 19.00 VAT, leaving 100.00 net.
				tvaUnitar=pretCuAdaos.multiply(cota).divide(BigDecimal.valueOf(100).add(cota), mc); // tva
				tvaUnitar=tvaUnitar.setScale(currentTab, RoundingMode.HALF_UP);
				
				adaosUnitar=pretCuAdaos.subtract(tvaUnitar).subtract(pret); // adaos unitar
				// A zero purchase price would divide by zero, so the percent is reported as 0.
				if(pret.compareTo(BigDecimal.ZERO)!=0)
				{
					adaosProcent=adaosUnitar.multiply(BigDecimal.valueOf(100)).divide(pret, mc); // adaos %
					adaosProcent=adaosProcent.setScale(currentTab, RoundingMode.HALF_UP);
				}
				else
					adaosProcent=BigDecimal.ZERO;
			}
			else if(pretCuAdaos!=null && pret!=null && Common.isPlatitorTva()==false) // adaos % 
			{
				pretCuAdaos.setScale(currentTab, RoundingMode.HALF_UP);

				adaosUnitar=pretCuAdaos.subtract(pret); // adaos unitar
				if(pret.compareTo(BigDecimal.ZERO)!=0)
				{
					adaosProcent=adaosUnitar.multiply(BigDecimal.valueOf(100)).divide(pret, mc); // adaos %
					adaosProcent=adaosProcent.setScale(currentTab, RoundingMode.HALF_UP);
				}
				else
					adaosProcent=BigDecimal.ZERO;
			}
		}
		
		// A negative markup means the sale price is below the purchase price; the derived values
		// are cleared instead of shown as negative.
		if(adaosUnitar!=null && adaosUnitar.compareTo(BigDecimal.ZERO)<0)
		{
			adaosUnitar=null;
			tvaUnitar=null;
			adaosProcent=null;
		}
		
		if(Common.isPlatitorTva())
		{
			// For a VAT payer no sale price or markup can be derived without a rate, so all
			// outputs are blanked.
			if(cota==null)
			{
				pretCuAdaos=null;
				adaosProcent=null;

				tvaUnitar=null;
				adaosUnitar=null;
			}
			
			if(pret!=null && cota!=null && pretCuAdaos!=null && (tvaUnitar==null || adaosUnitar==null) && source!=fieldPretCuAdaos)
			{
				recalculatePrices(fieldPretCuAdaos);
				return;
			}
			else if(pret!=null && cota!=null && adaosProcent!=null && (tvaUnitar==null || adaosUnitar==null) && source!=documentNumberField)
			{
				recalculatePrices(documentNumberField);
				return;
			}
		}
		else
		{
			if(pret!=null && pretCuAdaos!=null && adaosUnitar==null && source!=fieldPretCuAdaos)
			{
				recalculatePrices(fieldPretCuAdaos);
				return;
			}
			else if(pret!=null && adaosProcent!=null && adaosUnitar==null && source!=documentNumberField)
			{
				recalculatePrices(documentNumberField);
				return;
			}
		}
			
		// the field that triggered the recalculation keeps the text typed by the user
		if(source!=documentNumberField)
			documentNumberField.setText(adaosProcent==null ? "" : adaosProcent.toPlainString());
		extraField.setText(adaosUnitar==null ? "" : adaosUnitar.toPlainString());
		cotaTvaField.setText(tvaUnitar==null ? "" : tvaUnitar.toPlainString());
		if(source!=fieldPretCuAdaos)
			fieldPretCuAdaos.setText(pretCuAdaos==null ? "" : pretCuAdaos.toPlainString());
	
	}
	
	public ArrayList<Articol> getArticole() {
		return articole;
	}

	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args)
	{
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				Common.switchFirma(Common.getCurrentFirma());
				new JDialogNIR(null, false, false, false).setVisible(true);
			}
		});
	}
	
	private void setFurnizorMode(int selectedIndex)
	{
		boolean furnizorNou=(selectedIndex==1);
		GridBagConstraints gbc1;
		GridBagConstraints gbc2;
		
		switch(selectedIndex)
		{
			case 0: // old supplier
			{
				// Already in old-supplier mode; returning avoids swapping the grid constraints a
				// second time, which would undo the swap.
				if(furnizorPanel.getParent()==documentTabPanel)
					return;
				documentTabPanel.add(furnizorPanel);
				btnFurnizorNou.setVisible(false);
				// The name field and the CIF field trade grid positions, as do the email and
				// fiscal code labels; case 1 performs the same swap so switching modes toggles the
				// layout back and forth.
				gbc1=((GridBagLayout)editPanel.getLayout()).getConstraints(denumireFurnizorNouField);
				gbc2=((GridBagLayout)editPanel.getLayout()).getConstraints(cifField);
				((GridBagLayout)editPanel.getLayout()).setConstraints(cifField,gbc1);
				((GridBagLayout)editPanel.getLayout()).setConstraints(denumireFurnizorNouField,gbc2);
				gbc1=((GridBagLayout)editPanel.getLayout()).getConstraints(emailLabel);
				gbc2=((GridBagLayout)editPanel.getLayout()).getConstraints(fiscalCodeLabel);
				((GridBagLayout)editPanel.getLayout()).setConstraints(fiscalCodeLabel,gbc1);
				((GridBagLayout)editPanel.getLayout()).setConstraints(emailLabel,gbc2);
				// With no chosen supplier, or one lacking a name or CIF, the supplier detail
				// fields are made read-only.
				if(furnizor==null || furnizor.getDenumire().isEmpty() || furnizor.getCif().isEmpty()) {
					cifField.setEditable(false);
					regComField.setEditable(false);
					codFurnizorField.setEditable(false);
					localitateField.setEditable(false);
					judetField.setEnabled(false);
					adresaArea.setEditable(false);
					taraField.setEditable(false);
					ibanField.setEditable(false);
					emailField.setEditable(false);
					bancaField.setEditable(false);
					persContactField.setEditable(false);
					telefonField.setEditable(false);			
				}
				break;
			}
			case 1: // new supplier
			{
				if(furnizorPanel.getParent()==furnizorNouPanel)
					return;
				// The button starts disabled when entering new-supplier mode.
				btnFurnizorNou.setEnabled(false);
				furnizorNouPanel.add(furnizorPanel);
				btnFurnizorNou.setVisible(true);
				gbc1=((GridBagLayout)editPanel.getLayout()).getConstraints(denumireFurnizorNouField);
				gbc2=((GridBagLayout)editPanel.getLayout()).getConstraints(cifField);
				((GridBagLayout)editPanel.getLayout()).setConstraints(cifField,gbc1);
				((GridBagLayout)editPanel.getLayout()).setConstraints(denumireFurnizorNouField,gbc2);
				gbc1=((GridBagLayout)editPanel.getLayout()).getConstraints(emailLabel);
				gbc2=((GridBagLayout)editPanel.getLayout()).getConstraints(fiscalCodeLabel);
				((GridBagLayout)editPanel.getLayout()).setConstraints(fiscalCodeLabel,gbc1);
		        ((GridBagLayout)editPanel.getLayout()).setConstraints(emailLabel,gbc2);
		        editPanel.revalidate();
				cifField.setEditable(furnizorNou);
				regComField.setEditable(furnizorNou);
				codFurnizorField.setEditable(furnizorNou);
				localitateField.setEditable(furnizorNou);
				judetField.setEnabled(furnizorNou);
				adresaArea.setEditable(furnizorNou);
				taraField.setEditable(furnizorNou);
				ibanField.setEditable(furnizorNou);
				emailField.setEditable(furnizorNou);
				bancaField.setEditable(furnizorNou);
				persContactField.setEditable(furnizorNou);
				telefonField.setEditable(furnizorNou);			
			}
		}
		acFurnizor.setVisible(!furnizorNou);
		denumireFurnizorNouField.setVisible(furnizorNou);
	}

	public class ArticoleTable extends SBJTable
	{
		public ArticoleTable(JPanel panel)
		{
			super(panel);
			getTableHeader().setToolTipText("Click dreapta pentru alte optiuni");

		}
		
		@Override
		public TableCellRenderer getCellRenderer(int row, int column)
		{
			if(column==1)
				return new MultiLineCellRenderer(this);
			else if (column==getColumnCount()-1)
				return super.getCellRenderer(row, column);
			else
				return new CellLabel();
		}
		
		@Override
		public TableCellEditor getCellEditor(int row, int column)
		{
			if(column==1)
				return new MultiLineCellEditor(this);
			else
				return super.getCellEditor(row, column);
		}

		/**
		 * A row change removes the selected article and then saves the draft with the updated
		 * list.
		 */
		@Override
		public void onRowChanged()
		{
			removeArticol();
			saveDraft();
		}
		
		@Override
		public void onAfterLoad()
		{
			if(getSelectedRow()==-1)
				return;
			editArticol(getSelectedRow());
			saveDraft();
		}
	}
	
	public class ArticoleTableModel extends SBArticoleTableModel
	{
		public ArticoleTableModel()
		{	
			// Tip 2 selects the depot layout, which has no markup, VAT or sale price columns.
			boolean depozitMode=(gestiune.getTip()==2);
			String textCodColumn="";
			
			// pentru pretVanzare calculat, pret unitar, valoare tva pentru fiecare articol
			if(allowEmptyCod) textCodColumn = "Cod produs";
			if(alwaysEditableCod) textCodColumn = "Cod de bare";
			if(isPlatitorTVA()){
				// articole cu tva
				if(depozitMode){
					if(allowEmptyCod == false && alwaysEditableCod == false){
						// Each preferredColumnWidths array must have exactly as many entries as
						// columnNames.
						columnNames=new String[]{"Nr. crt.","Denumire produs/serviciu","U.M.","Cantitate doc.","Cantitate","Pret","Valoare","Sterge"};
						preferredColumnWidths=new int[]{20,80,20,30,30,30,30,30};
					}else{
						columnNames=new String[]{"Nr. crt.","Denumire produs/serviciu",textCodColumn,"U.M.","Cantitate doc.","Cantitate","Pret","Valoare","Sterge"};
						preferredColumnWidths=new int[]{20,70,30,20,30,40,30,30,30};			
					}
				}else{
					if(allowEmptyCod == false && alwaysEditableCod == false){
						columnNames=new String[]{"Nr. crt.","Denumire produs/serviciu","U.M.","Cantitate doc.","Cantitate","Pret","Adaos %","TVA","Pret vanzare","Valoare","Sterge"};
						preferredColumnWidths=new int[]{20,50,30,30,30,30,30,30,30,30,30};
					}else{
						columnNames=new String[]{"Nr. crt.","Denumire produs/serviciu",textCodColumn,"U.M.","Cantitate doc.","Cantitate","Pret","Adaos %","TVA","Pret vanzare","Valoare","Sterge"};
						preferredColumnWidths=new int[]{15,50,30,30,30,30,30,30,30,30,30,30};
					}
				}
			}
			else{//articole fara tva
				if(depozitMode){
					// articole fara tva, gestiune de tip depozit
					if(allowEmptyCod == false && alwaysEditableCod == false){
						columnNames=new String[]{"Nr. crt.","Denumire produs/serviciu","U.M.","Cantitate","Cantitate doc.","Pret","Valoare","Sterge"};
						preferredColumnWidths=new int[]{20,190,30,40,40,40,40,50};
					}else{
						columnNames=new String[]{"Nr. crt.","Denumire produs/serviciu",textCodColumn,"U.M.","Cantitate","Cantitate doc.","Pret","Valoare","Sterge"};
						preferredColumnWidths=new int[]{20,160,40,30,40,50,40,40,50};
					}
				}else{
					// pentru articole fara TVA cu adaos, etc, NIR normala
					if(allowEmptyCod == false && alwaysEditableCod == false){
						columnNames=new String[]{"Nr. crt.","Denumire produs/serviciu","U.M.","Cantitate","Cantitate doc.","Pret","Adaos %","Pret vanzare","Valoare","Sterge"};
						preferredColumnWidths=new int[]{20,190,30,40,40,40,40,40,40,40};
					}else{
						columnNames=new String[]{"Nr. crt.","Denumire produs/serviciu",textCodColumn,"U.M.","Cantitate","Cantitate doc.","Pret","Adaos %","Pret vanzare","Valoare","Sterge"};
						preferredColumnWidths=new int[]{15,180,40,30,40,40,40,40,40,40,40};		
					}
				}
			}
		}

		@Override
		public boolean isCellEditable(int row, int col)
		{
			// Only the last column, the delete column, is editable; all other changes go through
			// the article edit dialog.
			if(col==getColumnCount()-1)
				return true;
			return false;
		}

		@Override
		public void setValueAt(Object value, int row, int col)
		{
			
		}

		@Override
		public Object getValueAt(int row, int col)
		{
			// Values are matched by column title prefix, so "Cantitate doc." must be tested before
			// "Cantitate" and "Pret vanzare" before "Pret".
			String columnName=columnNames[col];
			if(columnName.startsWith("Nr. crt."))
				return row+1+"";
			else if(columnName.startsWith("Denumire"))
				return articole.get(row).getDenumire();
			else if(columnName.startsWith("Cod produs") || columnName.startsWith("Cod de bare"))
				return articole.get(row).getCod();
			else if(columnName.startsWith("U.M"))
				return articole.get(row).getUM();
			else if(columnName.startsWith("Cantitate doc."))
				return articole.get(row).getCantitateConfDoc();
			else if(columnName.startsWith("Cantitate"))
				return articole.get(row).getCantitate();
			else if(columnName.startsWith("Pret vanzare"))
				return articole.get(row).getPretCuAdaos();
			else if(columnName.startsWith("Pret"))
				return articole.get(row).getPret();
			else if(columnName.startsWith("Valoare"))
				return articole.get(row).getValoare();
			else if(columnName.startsWith("Adaos"))
				return articole.get(row).getAdaosProcent();
			else if(columnName.startsWith("TVA"))
				return articole.get(row).getValoareTva();
			else// delete column
				return "";
		}
		
		@Override
		public ArrayList<Articol> getData()
		{
			return articole;
		}
	}

	
	/**
	 * The dialog is modal-like in use: totals and the table are refreshed only after it returns.
	 */
	public void editArticol(int index){
		ArticoleTableModel atm=(ArticoleTableModel)articlesTable.getModel();
		Articol art = articole.get(index);
		String denGestiune = gestiunePanel.getText();
		art.setGestiunePrimitoare(denGestiune);
		JDialogEditareArticolNir dialog = new JDialogEditareArticolNir(this,art,currentTab,false);
		dialog.setVisible(true);
		updateTotals();
		atm.refreshData();
		setResultsVisible(!articole.isEmpty());
	}
	public void removeArticol()
	{
		ArticoleTableModel atm=(ArticoleTableModel)articlesTable.getModel();	

		// Nothing is removed when no row is selected.
		if(articlesTable.getSelectedRow()==-1)
			return;

		articole.remove(articlesTable.getSelectedRow());
		if(articole.isEmpty())
		{
			addArticolButton.setEnabled(false);
		}
		atm.refreshData();
		updateTotals();
		setResultsVisible(!articole.isEmpty());
	}
	
	/**
	 * The empty-results panel and the totals panel are shown alternately depending on whether any
	 * article is present.
	 */
	public void setResultsVisible(boolean areResults)
	{
		if(areResults)
		{
			noResultsPanel.setVisible(false);
			headerPanel.revalidate();
			panelTotaluri.setVisible(true);	
		}
		else
		{
			noResultsPanel.setPreferredSize(new Dimension(10, 55));
			noResultsPanel.setVisible(true);
			headerPanel.repaint();
			headerPanel.revalidate();
			panelTotaluri.setVisible(false);
		}
		
		// Drafts are never offered for a return document.
		if(Common.isDraftActiv())
		{
			btnSaveDraft.setVisible(areResults);
			btnSaveDraft.setVisible(areResults && !isRetur);
			chkDraft.setVisible(false);
		}
		else
		{
			btnSaveDraft.setVisible(false);
			chkDraft.setVisible(false);
		}
	}
	
	/**
	 * The VAT-payer state is stored in isLocked.
	 */
	public boolean isPlatitorTVA() {
		return isLocked;
	}

	public void setPlatitorTVA(boolean platitorTVA) {
		this.isLocked = platitorTVA;
	}

	/**
	 * Calculeaza totalul facturii
	 */
	public void updateTotals() {
		totalGeneral=BigDecimal.ZERO;
		totalFaraTva=BigDecimal.ZERO;
		totalVat=BigDecimal.ZERO;
		for (Articol articol : articole) {
			// For a VAT payer outside a depot, the total uses sale price times quantity rounded to
			// 7 significant digits, and the net total is the gross total minus the summed VAT;
			// otherwise only article values are summed and VAT stays 0.
			if(isPlatitorTVA() && gestiune.getTip()!=2)//depozit
			{
				totalGeneral=totalGeneral.add(articol.getPretCuAdaos().multiply(articol.getCantitate(),MathContext.DECIMAL32));
				totalVat=totalVat.add(articol.getValoareTva());
				totalFaraTva=totalGeneral.subtract(totalVat);
			} else {
				totalGeneral=totalGeneral.add(articol.getValoare());
			}
		}
	
		// Totals are rounded to the same currentTab decimals as the unit prices.
		totalGeneral = totalGeneral.setScale(currentTab, RoundingMode.HALF_UP);
		totalFaraTva = totalFaraTva.setScale(currentTab, RoundingMode.HALF_UP);
		totalVat = totalVat.setScale(currentTab, RoundingMode.HALF_UP);

		fieldTotalValoare.setText(totalGeneral.toString());
		baseTotalField.setText(totalFaraTva.toString());
		totalVatField.setText(totalVat.toString());
	}
	
	/**
	 * Returns true only when a draft with a positive id was stored; returns are not saved and any
	 * exception yields false.
	 */
	protected boolean saveDraft()
	{
		int id=-1;
		try{
			if(Common.isDraftActiv()){
				if(isRetur) return false;
				this.buildNirFromForm();
				// The previous draft is deleted before the new one is saved, so each NIR keeps a
				// single draft record.
				if(nir.getDraftId()>0)
					DocumentDraft.deleteDraft(nir.getDraftId());

				HashMap MFac = nir.toHeaderMap();
				ArrayList<HashMap> MArt = nir.toArticoleMaps();

				nir.setDraftId(DocumentDraft.saveDraft(MFac, MArt));
				id=nir.getDraftId();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	
		return id>0;
	}
	
}
