package norsatro.frames.reports.pm;

/**
 * Base row for the paged reports. values holds the cells in column order, and each subclass fixes
 * that order in its constructor.
 */
public abstract class Record {

    protected Object[] values;
    protected int id;
    protected String status = "";
    protected int extraSortAsc = 0;
    
    /**
     * Returneaza valoarea atributului cu indexul specificat
     * @param i indexul
     * @return valoarea
     */
    public Object getValueAt(int i){
        return values[i];
    }

    /**
     * Seteaza valoarea la indexul i
     * @param i index
     * @param value valoarea
     */
    public void setValueAt(int i, String value){
        // Only Strings can be set, although the cells may hold other types.
        values[i] = value;
    }

    /**
     * Returneaza id-ul inregistrarilor
     */
    public int getId(){
        return id;
    }

    /**
     * Returneaza true daca inregistrarea are statut anulat
     */
    public boolean isAnulat(){
        // Status codes are "a" for annulled, "s" for suspended and "v" for active. The empty
        // default matches none of them.
        return status.equals("a");
    }

    public boolean isSuspendat(){
        return status.equals("s");
    }
    
    public boolean isActiv(){
        return status.equals("v");
    }
    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

	public int getExtraSortAsc() {
		return extraSortAsc;
	}

	public void setExtraSortAsc(int extraSortAsc) {
		this.extraSortAsc = extraSortAsc;
	}
}
