/*
 * Builds a paged table of saved document drafts from a result set in which each row carries one
 * key/value pair for a draft id. loadRecords picks the visible columns, then walks the rows and
 * collects the date, user, IP address, document type and client or supplier name in local
 * variables. Once five counted keys have been seen, it loads the full document through
 * DocumentDraft according to the type and stores a RecordDraft. The accessors turn a row on the
 * current page into an index into records using pageIndex and pageSize.
 */
package norsatro.frames.reports.pm;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

import norsatro.Common;
import norsatro.Facilitate;
import norsatro.Versiuni;
import norsatro.db.beans.Aviz;
import norsatro.db.beans.DocumentDraft;
import norsatro.db.beans.Factura;
import norsatro.db.beans.Inventar;
import norsatro.db.beans.NIR;
import norsatro.db.beans.Proforma;

public class PagingModelDraft extends PagingModel
{
    /**
     * Kept as a field, so its value carries over between drafts: if a date fails to parse, the
     * value from the previous draft is used again.
     */
    String dateTime = "";
    DocumentDraft documentDraft = new DocumentDraft();
    /**
     * Serves as both a column header and a columnIndexes key. A label set through
     * setClientFurnizor only shows up after the map and column names are rebuilt in loadRecords,
     * because the constructor has already used the initial value.
     */
    String clientLabel = "Client/Furnizor";

    public PagingModelDraft()
    {
        super();
        columnIndexes.put("Nr. crt.", new Integer(0));
        columnIndexes.put("Tip document", new Integer(1));
        columnIndexes.put(clientLabel, new Integer(2));
        columnIndexes.put("Data", new Integer(3));
        columnIndexes.put("Utilizator", new Integer(4));
        columnIndexes.put("Adresa", new Integer(5));

    }

    @Override
    public void loadRecords()
    {
    	// The map is rebuilt so that the current clientLabel becomes the key. Its size of 6 also
    	// drives the completeness test below: 6 - 1 = 5 counted keys per draft.
    	columnIndexes = new HashMap<String, Integer>();
        columnIndexes.put("Nr. crt.", new Integer(0));
        columnIndexes.put("Tip document", new Integer(1));
        columnIndexes.put(clientLabel, new Integer(2));
        columnIndexes.put("Data", new Integer(3));
        columnIndexes.put("Utilizator", new Integer(4));
        columnIndexes.put("Adresa", new Integer(5));
        
        int id = 0, lastId = 0, j = 0;
        String descriere = "";
        String client = "";
        String tipDocument = "";
        String user = "";
        String adresa = "";
        String fecha = "";
        String gestiune = "";

        // The server shows the Adresa column. Elsewhere, Utilizator is shown only when the
        // multi-user facility is blocked. Every layout ends with an unnamed column, which is the
        // only editable one.
        if (Common.isServer())
        {
            columnNames = new String[]
                          {
                          "Nr. crt.", "Tip document", clientLabel, "Data", "Utilizator",
                          "Adresa", ""};
        }
        else
        {
            if (Versiuni.isBlocked(Facilitate.
                                   POSIBILITATEA_FOLOSIRII_DE_CATRE_MAI_MULTI_UTILIZATORI))
            {
                columnNames = new String[]
                              { "Nr. crt.", "Tip document", clientLabel, "Data", "Utilizator", ""};
            }
            else if (!Versiuni.isBlocked(Facilitate.
                                         POSIBILITATEA_FOLOSIRII_DE_CATRE_MAI_MULTI_UTILIZATORI))
            {
                columnNames = new String[]
                              { "Nr. crt.", "Tip document", clientLabel, "Data", ""};
            }
        }
       
        excludedCount = 0;
        // Sized to recordCount before any row is read, and one slot is filled per completed draft.
        // Several key rows make up one draft, so the filled slots can be fewer than the array
        // length.
        records = new RecordDraft[recordCount];
        
        String field;

        try
        {
            int i = 0;
            if (resultSet == null||recordCount == 0)
                return;
            cancelledCount = 0;
            hasCancelled = false;
            // The first id is read, then the cursor moves back before the first row so that the
            // while(next()) loop still visits that row.
            resultSet.first();
            lastId = resultSet.getInt("id");
            resultSet.previous();
            while (resultSet.next())
            {
            	// An SQLException on one row is printed and the loop moves on to the next row
            	// instead of stopping.
            	try {
            		field = resultSet.getString("key");
            		id = resultSet.getInt("id");
	                // The key tests are independent ifs, so each row matches at most one key and
	                // adds one to j for each counted key.
	                if (field.compareTo("data_draft") == 0)
	                {
	                    Date d = null;
	                    j ++ ;
	                    fecha = resultSet.getString("value");
	                    try
	                    {
	                        // The ISO timestamp is re-rendered as date, a space, then time, using
	                        // Common's display formats.
	                        d = Common.isoDateTimeFormat.parse(fecha);
	                        dateTime = Common.dateFormat.format(d) + " " +
	                                   Common.timeFormat.format(d);
	                    }
	                    catch (ParseException ex)
	                    {
	                        ex.printStackTrace();
	                    }
	                }
	                if (field.compareTo("utilizator") == 0)
	                {
	                    j ++ ;
	                    user = resultSet.getString("value");
	                }
	                if (field.compareTo("ip") == 0)
	                {
	                    j ++ ;
	                    adresa = resultSet.getString("value");
	                }
	                if (field.compareTo("tip_document") == 0)
	                {
	                    j ++ ;
	                    tipDocument = resultSet.getString("value");
	                }
	                // A supplier name or a client name both fill the client column and both count
	                // toward completion. Primitor_Denumire is stored without counting and is used
	                // only for Inventar drafts.
	                if (field.compareTo("Furnizor_denumire") == 0)
	                {
	                    j ++ ;
	                    client = resultSet.getString("value");
	                }
	                else if (field.compareTo("client_denumire") == 0)
	                {
	                    j ++ ;
	                    client = resultSet.getString("value");
	                }
	                else if (field.compareTo("Primitor_Denumire") == 0)
	                {
	                	gestiune = resultSet.getString("value");
	                }
            	}
            	catch (SQLException ex)
                {
                    ex.printStackTrace();
                }

                // A draft is complete after date, user, ip, type and a name have been read. For
                // example, rows data_draft, utilizator, ip, tip_document and client_denumire for
                // id 7 raise j from 1 to 5 and produce one record with id 7.
                if (j == columnIndexes.size() - 1)
                {
                    Object i_document = null;
                    // The loader is chosen by the type text. Factura, Factura storno, Avans and
                    // Bon Fiscal all load as Factura, and an unrecognized type leaves the document
                    // null.
                    if ("Factura".equals(tipDocument)
                    	|| "Factura storno".equals(tipDocument)
                    	|| "Avans".equals(tipDocument))
                    {
                        Factura f = documentDraft.loadFactura(id);
                        i_document = f;
                    }
                    else if ("Aviz".equals(tipDocument))
                    {
                        Aviz av = documentDraft.loadAviz(id);
                        i_document = av;
                    }
                    else if ("Proforma".equals(tipDocument))
                    {
                        Proforma prof = documentDraft.loadProforma(id);
                        i_document = prof;
                    }
                    else if ("NIR".equals(tipDocument)
                    	|| "NIR storno".equals(tipDocument))
                    {
                        NIR nir = documentDraft.loadNir(id);
                        i_document = nir;
                    }
                    else if ("Bon Fiscal".equals(tipDocument))
                    {
                    	Factura f = documentDraft.loadFactura(id);
                    	i_document = f;
                    }
                    else if ("Inventar".equals(tipDocument))
                    {
                    	// For inventories the client column shows the gestiune value instead of a
                    	// client name.
                    	client = gestiune;
                    	Inventar inv = documentDraft.loadInventar(id);
                    	i_document = inv;
                    }

                    // The row number is i + 1 as text, and the description stays empty.
                    records[i] = new RecordDraft(1 + i + "", descriere, "",
                        tipDocument, client, dateTime,
                        user, adresa, id, i_document);
                    i ++ ;
                    // Only the key counter resets. The other strings keep their values until a
                    // later row overwrites them.
                    j = 0;
                }
            }
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
        }
    }

    public String getTipDocument(int row)
    {
        // Converts a row on the page into an absolute index. For example, pageSize 20, pageIndex 2
        // and row 3 give 43.
        int realRow = row + pageIndex * pageSize;        
        return ((RecordDraft)records[realRow]).getTipDocument();
    }

    public Object getDocument(int row)
    {
        int realRow = row + pageIndex * pageSize;
        return ((RecordDraft)records[realRow]).getDocument();
    }

    @Override
    public boolean isAnulat(int row)
    {
        // Drafts are never reported as cancelled.
        return false;
    }

    @Override
    public int getRowCount()
    {

        // With 45 records and pageSize 20, pages 0 and 1 return 20 rows and page 2 returns 45 - 40
        // = 5.
        if (getDataLength() == 0)
            return 0;
        if (getDataLength() <= pageSize)
            return getDataLength();
        else if ( (getDataLength() - pageSize * pageIndex) >= pageSize)
            return pageSize;
        else
            return getDataLength() - pageSize * pageIndex;
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        int realRow = row + pageIndex * pageSize;
        int realCol = getRecordIndex(col);
        return records[realRow].getValueAt(realCol);
    }

    @Override
    public boolean isCellEditable(int row, int col)
    {
        // Only the trailing unnamed column accepts edits.
        if (col == getColumnCount() - 1)
            return true;
        else
            return false;
    }
    public void setClientFurnizor(String a_value)
    {
    	// Takes effect at the next loadRecords, which rebuilds both the headers and the index map.
    	clientLabel = a_value;
    }
}
