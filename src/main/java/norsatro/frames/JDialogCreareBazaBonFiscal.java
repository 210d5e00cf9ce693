/*
 * A dialog that searches fiscal receipts whose collection is not yet tied to an invoice, lets the
 * user tick some, and hands them back to the invoicing form. The constructor builds the table and
 * calls initFilters with BazaBonuriTableModel, whose getData turns the filter fields into a SQL
 * query and returns one row per receipt. Ticking a row goes through setValueAt, which can warn
 * about collected VAT. generate collects the ticked rows into selectedBonuri and valoareTotala and
 * closes the dialog. Callers then read getBonuri.
 */
package norsatro.frames;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.BonECR;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.CheckBoxCellEditor;
import norsatro.swingutils.CheckBoxCellRenderer;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.SBAbstractTableModel;
import norsatro.swingutils.SBJTable;

public class JDialogCreareBazaBonFiscal extends JDialogCreareBaza {

	/**
	 * Filled by generate from the ticked rows and returned as-is by getBonuri.
	 */
	ArrayList<BonECR> selectedBonuri = new ArrayList<BonECR>();
	boolean useLimit = new Config().getValue("cod_produs").equals("true");
	/**
	 * Compared in setValueAt against each ticked receipt's issue date to decide on the VAT
	 * warning.
	 */
	Date invoiceDate;
	
	String vatWarning = "<html><div style=\"font-size:11;margin:5px;\">Data incasarii este anterioara datei facturii pe care o emiteti, iar valoarea <b>TVA colectat</b> ar putea sa nu mai corespunda."+
						"<br>Va rugam sa verificati valorile TVA colectat inainte de finalizare.</div></html>";
	
	public JDialogCreareBazaBonFiscal(Dialog parent,boolean modal,Date date){
		super(parent,modal);
		this.setLocationRelativeTo(parent);
		invoiceDate = date;
		// The table must exist before initFilters, because the model's refreshData calls
		// tblResults.updateColumnWidths.
		tblResults = new BazaBonuriTable(pnlTable);
		
		btnSearch.setText("Cauta bonuri");
		pnlFilters.setBorder(BorderFactory.createTitledBorder("Cautare bonuri"));
		setTitle("Creeaza pe baza de bon fiscal");
		pnlCreate.setBorder(BorderFactory.createTitledBorder("Selectati bonurile fiscale pe baza carora doriti sa emiteti factura."));
		pnlNoResults.setLabel("Nu exista nici bon care sa corespunda criteriilor de cautare!");
		
		initFilters(null,null,new BazaBonuriTableModel(),'f');
		
		// getData never filters by series, so the series selector is hidden.
		cmbSeries.setVisible(false);
		lblSeries.setVisible(false);
		
		// For a modal dialog this call blocks until dispose, so the constructor returns only after
		// the user has finished.
		this.setVisible(true);
	}

	private void initComponents(){
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new GridBagLayout());
		this.pack();
	}
	
	private class BazaBonuriTable extends SBJTable{

		public BazaBonuriTable(JPanel panel) {
			super(panel);
		}
		
		@Override
		public TableCellRenderer getCellRenderer(int row, int column) {
			// Column 0 is the running number, shown multi-line, and column 4 is the selection
			// checkbox. Every other column is a plain label.
			if(column == 0)
				return new MultiLineCellRenderer(this);
			else if(column == 4)
				return new CheckBoxCellRenderer();
			else return new CellLabel();
		}
		
		public TableCellEditor getCellEditor(int row,int column){
			if(column == 4)
				return new CheckBoxCellEditor();
			else return super.getCellEditor(row, column);
		}
		
	}
	
	public class BazaBonuriTableModel extends SBAbstractTableModel{

		int offset = 0;
		
		/**
		 * Only the checkbox column can be edited, so setValueAt only receives user edits for
		 * column 4.
		 */
		public boolean isCellEditable(int row,int col){
			if(col == 4) return true;
			else return false;
		}
		
		/**
		 * Stores the tick, then reloads the receipt by the hidden id, but only if its collection
		 * is not already in incasari_facturi. It shows the warning only when the box is ticked,
		 * the receipt was issued on or before invoiceDate (for example, one day earlier), and the
		 * company setting tva_la_incasare is "y". Any error is printed and the tick stays in
		 * place.
		 */
		public void setValueAt(Object value,int row,int col){
			if(col == 4){
				
				data.get(row)[col] = value;
				Date dataBon = null;
				SimpleDateFormat sqlitedf = Common.isoDateFormat;
				String query = "select *,i.v_valoare_incasata valoare from bonuri b left join incasari i on b.incasare_id=i.incasare_id "+
						   "where b.incasare_id not in (select incasare_id from incasari_facturi) AND b.bon_id="+getId(row);
								
				
				try{
				Map<String,String> dateFirma = Common.getDateFirma(Common.getLastConfiguratieId());
				ResultSet rs = DBAccess.queryRows(query);
				if(rs.next()){
					dataBon = sqlitedf.parse(rs.getString("data_emitere"));
					if(value.toString() == "true" && 
							invoiceDate.compareTo(dataBon)>= 0 &&
							dateFirma.get("tva_la_incasare").equals("y"))
							Messages.showError(tblResults, new JLabel(vatWarning), "Atentie!");
				}
					
				}catch(Exception ex){
					ex.printStackTrace();
				}	
				}
			fireTableCellUpdated(row,col);	
		}
		
		public ArrayList<Object[]> getData(){
			
			ArrayList<Object[]> results = new ArrayList<Object[]>();
			
			String dataInceput = null;
			String dataSfarsit = null;
			// If either date picker yields no date and formatting throws, both bounds are dropped
			// together, so the search is unbounded by date.
			try{
				dataInceput = Common.isoDateFormat.format(dateFrom.getDate());
				dataSfarsit = Common.isoDateFormat.format(dateTo.getDate());
			}catch(Exception ex){		
				dataInceput = null;
				dataSfarsit = null;
			}		
			
			String wLimit = "";
			// The row limit applies only to the refresh that follows autoRefresh. The flag is
			// cleared here, so later searches return every match.
			if(autoRefresh){
				autoRefresh = false;
				wLimit = "LIMIT " + rowLimit;
			}
			
			// Keeps receipts whose collection is not yet invoiced and that are not cancelled. A
			// receipt linked to a 'BF' transaction must have status 'v', while receipts with no
			// transaction pass unchanged.
			String query = "SELECT *, i.v_valoare_incasata valoare FROM bonuri b LEFT JOIN incasari i ON b.incasare_id=i.incasare_id "+
								"LEFT JOIN tranzactii t ON (t.nr_doc = b.bon_id AND t.tip_doc ='BF') "+
								"WHERE b.incasare_id NOT IN ( SELECT incasare_id FROM incasari_facturi) " +
								"AND b.anulata!='y' " +
								"AND CASE WHEN t.tranzactie_id IS NOT NULL THEN (t.tip_doc = 'BF' AND t.status = 'v') ELSE 1=1 END";
								
			
			if(!txtNumber.getText().equals("")){
				query +=" AND b.bon_id LIKE "+Common.likePattern(txtNumber.getText());
			}
			query += ((dataInceput != null)?" AND date(data_emitere) >= date("+Common.quoteSql(dataInceput)+") ":" ")+
					 ((dataSfarsit != null)?" AND date(data_emitere) <=date("+Common.quoteSql(dataSfarsit)+")":" ");
			
			// The transaction join can yield several rows per receipt, so grouping keeps one row
			// for each bon_id.
			query +=" GROUP BY b.bon_id ";
			query += " "+wLimit;
			
			int count = 0;
				
			try{
				ResultSet rs = DBAccess.queryRows(query);
				String dataEmitere = "-";
				
				while(rs.next()){
					try {
						// If parsing fails, the date from the previous row (or "-" for the first
						// row) is reused.
						dataEmitere = Common.dateFormat.format(
								Common.isoDateFormat.parse(rs.getString("data_emitere"))
								);
					} catch (ParseException ex) {
						ex.printStackTrace();
					}
					// Row layout: number, receipt id as text, display date, value, tick (initially
					// false), and the integer id read by getId.
					Object row[] = {
							results.size() + 1,
							rs.getString("bon_id"),
							dataEmitere,
							BigDecimal.valueOf(rs.getDouble("valoare")),
							false,
							rs.getInt("bon_id")
					};
					results.add(row);
					count++;
				}
				rs.close();
						
			}catch(SQLException sqlexc){
				sqlexc.printStackTrace();
			}
			
			lblError.setText("");
			// The notice appears only when a limit was applied and was reached.
			if(!wLimit.isEmpty() && count >= rowLimit){
				lblError.setText("* Sunt afisate primele "+rowLimit+" rezultate");
			}
			
			return results;
		}

		public Object getValueAt(int row,int col){
			return data.get(row)[col];	
		}	
		
		public int getOffset() {
			return offset;
		}
		
		public void refreshData(){
			// Only five names are given for six-value rows, so the integer id at index 5 stays
			// hidden.
			columnNames = new String[]{
					"Nr. crt.","Numar","Data","Valoare",""
			};
			
			preferredColumnWidths = new int[]{
					40,40,60,60,40	
			};
			
			fireTableStructureChanged();
			tblResults.updateColumnWidths();
			super.refreshData();
		}
		
		public int getId(int row){
			return (Integer) data.get(row)[5];
		}
	}
	
	/**
	 * Adds each ticked row's receipt and column-3 value to selectedBonuri and valoareTotala. Both
	 * accumulate across calls. confirmed is set only when at least one receipt was ticked, and the
	 * dialog is disposed either way.
	 */
	void generate(){
		BazaBonuriTableModel tm = (BazaBonuriTableModel) tblResults.getModel();

		for(int i=0;i<tm.getRowCount();i++){
			if((Boolean) tm.getValueAt(i, 4)){
				selectedBonuri.add(BonECR.getBonECRById(tm.getId(i)));
				valoareTotala=valoareTotala.add((BigDecimal)tm.getValueAt(i, 3));
			}
		}
		
		if(!selectedBonuri.isEmpty()){
			confirmed = true;
			Messages.showWarning(this, "Bonurile selectate de dvs. vor fi trecute la rubrica 'Mentiuni'.\nSuma totala a bonurilor selectate este de "+valoareTotala+" "+codMoneda+".", "Creare pe baza de bonuri");
		}
		
		dispose();
	}
	
	public ArrayList<BonECR> getBonuri(){
		return selectedBonuri;
	}
	

	/**
	 * Starts the dialog on its own for the current company, on the event thread, using today as
	 * the invoice date.
	 */
	public static void main(String[] args){
		
		EventQueue.invokeLater(new Runnable(){
			public void run(){
				Common.switchFirma(Common.getCurrentFirma());
				new JDialogCreareBazaBonFiscal(null,true,new Date());
			}
		});
	}
	
}
