package norsatro.frames.reports.pm;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import norsatro.Common;
import norsatro.db.beans.OperatiuneJurnal;

/**
 * Paged table model for the user activity log (table jurnal): one row per logged operation, with
 * the operation, the document, its type, the date, the user and the IP address. Only data rows are
 * shown, there is nothing to total.
 */
public class PagingModelJurnal extends PagingModel {

    /** Document types the report can open a preview for (lowercase, as the dialog compares them). */
    static final List<String> VIEWABLE = Arrays.asList("factura", "aviz", "proforma", "chitanta", "nir", "bon consum",
            "bon transfer", "factura furnizor", "modificare pret", "inventar", "bon consum ob", "pvpp");

    public PagingModelJurnal() {
        columnIndexes.put("Nr. crt.", 0);
        columnIndexes.put("Operatiune", 1);
        columnIndexes.put("Document", 2);
        columnIndexes.put("Tip document", 3);
        columnIndexes.put("Data", 4);
        columnIndexes.put("Utilizator", 5);
        columnIndexes.put("Adresa IP", 6);
    }

    @Override
    public void loadRecords() {
        // The unnamed last column is only on screen; exports get the seven data columns.
        if (exporting) {
            columnNames = new String[]{"Nr. crt.", "Operatiune", "Document", "Tip document", "Data", "Utilizator", "Adresa IP"};
        } else {
            columnNames = new String[]{"Nr. crt.", "Operatiune", "Document", "Tip document", "Data", "Utilizator", "Adresa IP", ""};
        }
        Vector<RecordJurnal> vector = new Vector<RecordJurnal>();
        try {
            while (resultSet.next()) {
                // A date that fails to parse stays null. The row is still added, with an empty
                // date.
                Date data = null;
                try {
                    data = Common.isoDateTimeFormat.parse(resultSet.getString("data"));
                } catch (ParseException ex) {
                    System.err.println(ex.getMessage());
                }
                String document = resultSet.getString("document");
                String tipDocument = resultSet.getString("tip_document");
                OperatiuneJurnal o = new OperatiuneJurnal(resultSet.getString("descriere"), document, tipDocument, data,
                        resultSet.getString("user"), resultSet.getString("adresa_ip"));
                o.setOperatiuneJurnalId(resultSet.getInt("id"));
                // The document can be opened only for the known types; a receipt also needs its
                // row in incasari (incasare_id is 0 when the join found none).
                String tip = tipDocument == null ? "" : tipDocument.toLowerCase();
                boolean viewable = document != null && !document.trim().isEmpty()
                        && (VIEWABLE.contains(tip) || tip.contains("dispozitie"))
                        && (!"chitanta".equals(tip) || resultSet.getInt("incasare_id") > 0);
                // The number counts from 1 over the whole result, not per page. The last argument
                // is the document only when it can be opened, otherwise null, and getDocument
                // returns it.
                vector.add(new RecordJurnal((vector.size() + 1) + "", o.getDescriere(), document, tipDocument,
                        data != null ? Common.dateTimeFormat.format(data) : "", o.getUser(), o.getAdresa(),
                        o.getOperatiuneJurnalId(), o, viewable ? document : null));
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        // On an SQLException the rows read before the failure are still kept.
        records = vector.toArray(new RecordJurnal[vector.size()]);
        recordCount = records.length;
    }

    @Override
    public int getRowCount() {
        // getPageRowCount goes negative when the page offset is past the last row, so it is held
        // at 0.
        return getPageRowCount() > 0 ? getPageRowCount() : 0;
    }

    /** The document of the entry on this page row, or null when it cannot be opened. */
    public Object getDocument(int row) {
        int realRow = getRealRow(row);
        // A row at or past the rows of this page gives null instead of reading records.
        return row < getRowCount() ? ((RecordJurnal) records[realRow]).getDocument() : null;
    }

    public OperatiuneJurnal getOperatiune(int row) {
        // There is no range check: row must be a row of the current page.
        return ((RecordJurnal) records[getRealRow(row)]).getOperatiune();
    }
}
