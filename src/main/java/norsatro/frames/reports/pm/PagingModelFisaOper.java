/*
 * Builds an operations sheet of documents per client. loadRecords picks the columns from
 * groupByClients, the currency in filterText and exporting, then turns each result row into a
 * RecordFisaOper. Cancelled documents are skipped when exporting. When grouping, it inserts a
 * client header row before each new group and, where needed, a blank filler row so that a header
 * never ends a page of rez_pagina rows. isViewable uses the empty document number to tell these
 * inserted rows apart from real documents.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Vector;

import norsatro.Config;
import norsatro.SBConstants;

public class PagingModelFisaOper extends PagingModel {
  boolean groupByClients = false;

  public PagingModelFisaOper(boolean grc) {
    groupByClients = grc;
    columnIndexes.put("Data emiterii", new Integer(0));
    columnIndexes.put("Tip document", new Integer(1));
    columnIndexes.put("Numar", new Integer(2));
    columnIndexes.put("Valoare", new Integer(3));
    columnIndexes.put("Client", new Integer(4));
    columnIndexes.put("Moneda", new Integer(5));
  }

  @Override
  public void loadRecords() {
    // Grouped layouts have no Client column, because the client appears in header rows. The final
    // else belongs to the outer groupByClients test.
    if (groupByClients)
        if ("RON".equals(filterText)) {
            if (exporting)
                columnNames = new String[] {"Data emiterii", "Tip document","Numar", "Valoare (RON)"};
            else columnNames = new String[] {"Data emiterii", "Tip document", "Numar", "Valoare", ""};
        }
        else if (!"".equals(filterText)) {
            if (exporting) columnNames = new String[] {"Data emiterii", "Tip document","Numar", "Valoare (" + filterText + ")"};
            else  columnNames = new String[] {"Data emiterii", "Tip document", "Numar", "Valoare (" + filterText + ")", ""};
        }
        else {
            if (exporting) columnNames = new String[] {"Data emiterii", "Tip document", "Numar", "Valoare", "Moneda"};
            else columnNames = new String[] {"Data emiterii", "Tip document", "Numar", "Valoare", "Moneda", ""};
        }
    else
        if ("RON".equals(filterText)) {
            if (exporting) columnNames = new String[] {"Client", "Data emiterii", "Tip document","Numar", "Valoare (RON)"};
            else columnNames = new String[] {"Client", "Data emiterii", "Tip document", "Numar", "Valoare", ""};
        }
        else if (!"".equals(filterText)) {
            if (exporting) columnNames = new String[] {"Client", "Data emiterii", "Tip document","Numar", "Valoare (" + filterText + ")"};
            else  columnNames = new String[] {"Client", "Data emiterii", "Tip document", "Numar", "Valoare (" + filterText + ")", ""};
        }
        else {
            if (exporting) columnNames = new String[] {"Client", "Data emiterii", "Tip document", "Numar", "Valoare", "Moneda"};
            else columnNames = new String[] {"Client", "Data emiterii", "Tip document", "Numar", "Valoare", "Moneda", ""};
        }
    // Replaced by the collected rows at the end. It only survives if an SQL error interrupts the
    // loop.
    records = new RecordFisaOper[recordCount];
    Vector<RecordFisaOper> vdata = new Vector<RecordFisaOper> ();
    String factura, tipDocument, dataEmiterii, status;
    int id, i = 0, ps;
    cancelledCount = 0;
    hasCancelled = false;
    hasSuspended = false;
    int precizie;
    BigDecimal valoare_totala;
    String ncif, cif = null;
    String nclient, client = null;
    String mon;
    // The number of rows per printed page, used below to keep group headers off the last line of a
    // page.
    ps = Integer.parseInt(new Config().getValue("rez_pagina"));
    try {
      while (resultSet.next()) {
          precizie = resultSet.getInt("client_precizie");
          // Precision is at least 2: 0 or 1 becomes 2, and 3 stays 3. A value of 12.345 at
          // precision 2 rounds HALF_UP to 12.35.
          precizie = precizie < 2 ? 2 : precizie;
          valoare_totala = BigDecimal.valueOf(resultSet.getDouble("valoare_totala"));
          valoare_totala = valoare_totala.setScale(precizie,RoundingMode.HALF_UP);
          id = resultSet.getInt(1);
          ncif = resultSet.getString("client_cif");
          nclient = resultSet.getString("client_denumire");
          mon = resultSet.getString("moneda");
          client = resultSet.getString("client_denumire");
          String serie = resultSet.getString("serie");
          String numar = resultSet.getString("numar");
          factura = serie + numar;
          dataEmiterii = "";
          tipDocument = resultSet.getString("tip_document");
          status = resultSet.getString("status");
          try {
              dataEmiterii = SBConstants.dateFormat.format(SBConstants.isoDateFormat.parse(resultSet.getString("data_emiterii")));
          }
          catch (ParseException ex) {
                System.err.println(ex.getMessage());
          }
          // When exporting, cancelled ("a") documents are dropped and counted. On screen they stay
          // and set hasCancelled, and "s" sets hasSuspended.
          if (status.equals("a") && exporting) {
                cancelledCount++;
                continue;
          }
          if (status.equals("a"))
                hasCancelled = true;
            if (status.equals("s"))
                hasSuspended = true;

                // A change of CIF or client starts a new group, but only when groupByClients is
                // true.
                if ((!ncif.equals(cif) || !nclient.equals(client)) && groupByClients) {
                    // i always equals the number of rows added so far. With ps 20 and i 19, the
                    // header would be the last row of the first page, so a blank row fills index
                    // 19 and the header moves to index 20.
                    if ((i + 1) % ps == 0) {
                        vdata.add(new RecordFisaOper(null, null, null, null, 0, status, "", ""));
                        i += 1;
                    }
                    client = resultSet.getString("client_denumire");
                    // The header carries the client name and CIF in the second field and no
                    // document number, so isViewable rejects it.
                    vdata.add(new RecordFisaOper(null, client + " (CIF:" + ncif + ")", null, null, id, status, "", ""));
                    cif = ncif;
                    i++;
                }
                vdata.add(new RecordFisaOper(dataEmiterii, tipDocument, factura, valoare_totala, id, status, client, mon));

          i++;
      }
      // The zero-length argument makes toArray allocate an array sized to the rows collected.
      records = vdata.toArray(new RecordFisaOper[0]);
    }
    catch (SQLException ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public int getRowCount() {
    if (getDataLength() == 0)
      return 0;
    if (getDataLength() <= pageSize)
      return getDataLength();
    else
    if ( (getDataLength() - pageSize * pageIndex) >= pageSize)
      return pageSize;
    else
      return getDataLength() - pageSize * pageIndex;
  }

  @Override
  public Object getValueAt(int row, int col) {
    // Same page-to-absolute row conversion as the other models, followed by a column-to-field
    // lookup.
    int realRow = row + pageIndex * pageSize;
    int realCol = getRecordIndex(col);
    return records[realRow].getValueAt(realCol);
  }

  public void setGroupByClients(boolean value) {
    groupByClients = value;
  }

  @Override
  public boolean isViewable(int row) {
        int realRow = row + pageIndex * pageSize;
        // Filler and header rows have no document number, so only rows with a non-blank number can
        // be opened.
        if (records[realRow].getValueAt(columnIndexes.get("Numar")) == null) {
            return false;
        }
        return !records[realRow].getValueAt(columnIndexes.get("Numar")).toString().trim().equals("");
    }

    public RecordFisaOper getRecord(int row) {
       // Takes an absolute index into records with no page offset applied.
       return (RecordFisaOper) records[row];
    }

}
