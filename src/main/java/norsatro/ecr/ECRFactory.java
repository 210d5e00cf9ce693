/*
 * Creates the receipt writer chosen by configuration. createForBon builds a file name from the
 * linked invoice's series and number, or from the receipt id and issue date. It maps the payment
 * text to a type, loads the receipt's articles and delegates to createEcr. createEcr reads the
 * directory, file name, comments, name-line flag, device type and logical number from Config and
 * builds the matching AbstractECR subclass; unknown types throw UnsupportedOperationException.
 */
package norsatro.ecr;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import norsatro.Common;
import norsatro.Config;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;
import norsatro.db.beans.Articol;
import norsatro.db.beans.BonECR;

public class ECRFactory {
  public final static int TYPE_NONE = 0;
  public final static int TYPE_DATECS = 1;
  public final static int TYPE_ELTRADE= 2;
  public static AbstractECR createForBon(BonECR bon, ECRListener listener, BigDecimal valoareCard)
      throws IOException {
    int fid = DBAccess.queryInt(
        "select facturi.factura_id from facturi left join incasari_facturi on facturi.factura_id=incasari_facturi.factura_id where incasari_facturi.incasare_id = ?",
        new Object[] {bon.getIncasare_id()});
    String nume = "";
    // Only a positive invoice id triggers the series and number lookup; otherwise the name stays
    // empty.
    if (fid > 0) {
      nume = (String) DBAccess.queryWithHandler(
          "select serie||' '||numar serienumar from facturi where factura_id=?",
          new Object[] {fid}, new ResultSetHandler() {
        @Override
        public Object handle(ResultSet rs) throws SQLException {
          if (rs.next()) {
            return rs.getString(1);
          }
          return "";
        }
      });
    }
    // Fallback name is the receipt id, a space and the issue date formatted by Common.dateFormat.
    nume = nume.equals("") ? (bon.getBon_id() + " " + Common.dateFormat.format(bon.
        getDataEmitere())) : nume;

    // Sanitized because the name becomes part of the staged file's path.
    nume = Common.sanitizeFileName(nume);
    // Only the exact, case-sensitive text "Card" selects type 2; any other value keeps cash (1).
    int paymentType = 1; // numerar
    if(bon.getTipPlata().compareTo("Numerar")==0) {
      paymentType = 1;
    }
    if(bon.getTipPlata().compareTo("Card")==0) {
      paymentType = 2;
    }
    return createEcr(Articol.getArticole(bon.getBon_id()), nume, listener,
        paymentType, valoareCard, bon.getCifClient());
  }

  public static AbstractECR createEcr(ArrayList<Articol> list,
      String name, ECRListener listener, int paymentType, BigDecimal valoareCard, String clientCif)
      throws IOException {
    Config config = new Config();
    String dir = config.getValue("ecr_path");
    String outFileName = config.getValue("ecr_file");
    String comments = config.getValue("ecr_comments");
    boolean addArtNames = "true".equals(config.getValue("ecr_addfullnames"));
    // A missing or non-numeric setting makes parseInt throw NumberFormatException before any
    // writer is built.
    int id = Integer.parseInt(config.getValue("ecr"));
    int logicalNumber = Integer.parseInt(config.getValue("ecr_logical_number"));
    switch (id) {
      case TYPE_DATECS:
        return new DatecsECR(list,listener,name,dir,comments,clientCif,addArtNames,outFileName,logicalNumber,paymentType,valoareCard);
      case TYPE_ELTRADE:
        return new EltradeECR(list, listener, name, dir, comments,clientCif, addArtNames,  logicalNumber,paymentType);
      case 3:
        return new SapelECR(list,listener,name,dir,comments,clientCif,addArtNames,outFileName,logicalNumber,paymentType);
      case 4:
        return new ActivaECR(list,listener,name,dir,comments,clientCif,addArtNames,outFileName,logicalNumber,paymentType);
      case 5:
        return new Partner500ejECR(list,listener,name,dir,comments,clientCif,addArtNames,outFileName,logicalNumber,paymentType);
    }
    throw new UnsupportedOperationException("No such ecr defined.");
  }
}
