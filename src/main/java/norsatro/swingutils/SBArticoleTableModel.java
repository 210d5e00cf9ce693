/*
 * Table model showing a list of Articol beans in fixed columns, appending translated texts in
 * parentheses and choosing the price and extra value columns by the Common.getPlatitorTva flag.
 * Subclasses supply the list through getData and set columnNames and preferredColumnWidths.
 */
package norsatro.swingutils;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import norsatro.Common;
import norsatro.db.beans.Articol;

public abstract class SBArticoleTableModel extends AbstractTableModel{
	
	protected String columnNames[];
	
	/**
	 * This initializer calls getData while the base part of the object is built, before the
	 * subclass's own fields and constructor run, so getData must not rely on them.
	 */
	protected ArrayList<Articol> articles = getData();
	
	protected int preferredColumnWidths[];
	
	public abstract ArrayList<Articol> getData();

	public SBArticoleTableModel(){
		
	}
	
	public int getColumnCount(){
		return columnNames.length;
	}
	
	public int getRowCount(){
		return articles.size();
	}
	
	public String getColumnName(int col){
		return columnNames[col];
	}
	
	public Object getValueAt(int row, int col){
		if (col==0){
			return new Integer(row+1);
		} else if(col==1){
			if(articles.get(row).getArticol_tradus().equals("")){
				return articles.get(row).getDenumire();
			} else {
				//foloseste traducerea doar daca aceasta nu este deja parte din denumire
				String den = articles.get(row).getDenumire(), den_tr = articles.get(row).getArticol_tradus();
				// Example: name A with translation B shows as A (B), while A (B) stays as is; a
				// null translation fails on equals.
				if(den.endsWith("(" + den_tr + ")")) return articles.get(row).getDenumire();
				else return articles.get(row).getDenumire()+" ("+articles.get(row).getArticol_tradus()+")";
			}
			
		} else if(col==2){
			//foloseste traducerea doar daca aceasta nu este deja parte din unitatea de masura
			if(articles.get(row).getUm_tradus().equals("")){
				return articles.get(row).getUM();
			} else {
				String den = articles.get(row).getUM(), den_tr = articles.get(row).getUm_tradus();
				if(den.endsWith("(" + den_tr + ")")) return articles.get(row).getUM();
				else return articles.get(row).getUM()+" ("+articles.get(row).getUm_tradus()+")";
			}
		} else if(col==3){
			
			return articles.get(row).getCantitate();
		} else if(col==4){
			// With the flag 'y', column 4 shows getPretFaraTVA and column 6 exists; otherwise
			// column 4 shows getPret, and column 6, like any unknown index, falls through to -1.
			if(Common.getPlatitorTva()=='y'){
				return articles.get(row).getPretFaraTVA();
			} else{
				return articles.get(row).getPret();
			}
		} else if(col==5){
			return articles.get(row).getValoare();
		} else if(Common.getPlatitorTva()=='y' && col ==6){
			return articles.get(row).getValoareTva();
		}
		
		return -1;
			
		
	}
	
	public Class getColumnClass(int c) {
		// Reads row 0, so columns other than 0 need at least one article.
		return getValueAt(0, c).getClass();
	}
	
	public void refreshData(){
		articles = getData();
		fireTableDataChanged();
	}

	public int[] getPreferredColumnWidths() {
		return preferredColumnWidths;
	}

}
