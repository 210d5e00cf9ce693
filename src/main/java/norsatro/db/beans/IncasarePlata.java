/*
 * Models one record of the incasari table, an incasare or a plata told apart by tipIncasarePlata
 * ('i' or 'p'), and maps it to and from database rows. Row readers (queryOne, queryList,
 * getIncasarePlata) build instances through the constructors and then set the id. save() inserts
 * when the id is not positive and updates otherwise, advancing the serii counter for records with
 * chitanta 'y'. Static helpers manage incasari_facturi, which links records to an invoice and a
 * purchase document, and compute how much of a record's value is not yet linked.
 */
package norsatro.db.beans;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;

public class IncasarePlata extends SBBase {
    
    /**
     * Stored in tip_incasare_plata. The row readers fall back to 'i' when that column is empty,
     * and deletePlatiForDocument matches the literal 'p' instead of this field.
     */
    public static char TIP_INCASARE = 'i';
    public static char TIP_PLATA = 'p';

    /**
     * Values of zero or below mean the record has no row yet, so save() inserts; a positive value
     * makes save() update the row with this id.
     */
    private int incasareId; 
    /**
     * When this is -1, save() keeps numar as given; any other value makes an insert replace numar
     * with the series number from Common.getNrFactura.
     */
    private int serieId;
    private int flagId;
    private int configuratieId;
    private int ibanId;
    private String dataIncasare; 
    private String serie; 
    private String numar; 
    private String moneda; 
    private String codLimba; 
    private String text;
    private String textTradus;      
    private String serieNumarFactura;
    private String regComClient;    
    /**
     * Only 'y' makes save() advance serii.increment for the series. The insert writes the char
     * inside quotes as it stands.
     */
    private char chitanta; 
    /**
     * Defaults to 'n'. getPlati skips rows whose anulata is 'y'.
     */
    private char anulata = 'n';
    private int printId;
    
    /**
     * Readers round valoare to the client precision before it reaches this field; valoareIncasata
     * and curs are stored as read, without rounding.
     */
    private double valoare;
    private double valoareIncasata;
    private double curs;
    
    /**
     * save() reads the name, address, locality, county, CIF, precision, reg com and client_nou
     * from this object to fill the client columns, so it must be set before save().
     */
    private Client client;
    
    private String tipIncasare;

    private String clientEmail;
    private String clientPersContact;
    private String clientTelefon;
    /**
     * Defaults to 'i' so records created without a type count as incasari.
     */
    private char tipIncasarePlata = TIP_INCASARE;
    
    /**
     * Starts as an empty string, but setters and readers may store null here.
     */
    String observatii = "";
    
    /**
     * Leaves client null and ids at 0, so save() on such an object inserts, and it needs setClient
     * first.
     */
    public IncasarePlata(){
        
    }
    
    /**
     * Full constructor used by queryOne and queryList. It sets the id to -1, so callers loading an
     * existing row must set the real id afterwards or save() will insert a copy.
     */
    public IncasarePlata(int _serie_id, String _data_incasare, String _serie, String _numar, String _moneda, 
            String _cod_limba, char _chitanta, char _anulata, 
            double _valoare, double _v_valoare_incasata, double _curs, 
            int _configuratie_id, int _flag_id, int _iban_id1, Client _client, String _text, 
            String _text_tradus, int print_id, String tipIncasare, String observatii, 
            String _client_email, String _client_pers_contact, String _client_telefon, char tipIncasarePlata){
        
        setSerie_id(_serie_id);
        setData_incasare(_data_incasare);
        setSerie(_serie);
        setNumar(_numar);
        setMoneda(_moneda);
        setCod_limba(_cod_limba);
        setChitanta(_chitanta);
        setAnulata(_anulata); 

        setValoare(_valoare);
        setV_valoare_incasata(_v_valoare_incasata);
        setCurs(_curs);
        setIncasare_id(-1);
        
        setConfiguratie_id(_configuratie_id);
        setFlag_id(_flag_id);
        
        setIban_id1(_iban_id1);
        
        setClient(_client);
        
        setClient_email(_client_email);
        setClient_pers_contact(_client_pers_contact);
        setClient_telefon(_client_telefon);
        
        setText(_text);
        setText_tradus(_text_tradus);
        setPrint_id(print_id);
        setTipIncasare(tipIncasare);
        setObservatii(observatii);
        setTipIncasarePlata(tipIncasarePlata);
    }
    
    /**
     * Same as the constructor above, but it also takes the serie_numar_factura value instead of
     * leaving it null.
     */
    public IncasarePlata(int _serie_id, String _data_incasare, String _serie, String _numar, String _moneda, 
            String _cod_limba, char _chitanta, char _anulata, 
            double _valoare, double _v_valoare_incasata, double _curs, 
            int _configuratie_id, int _flag_id, int _iban_id1, Client _client, String _text, 
            String _text_tradus, String _serie_numar_factura, int print_id, String tipIncasare, String observatii, 
            String _client_email, String _client_pers_contact, String _client_telefon, char tipIncasarePlata){
        
        setSerie_id(_serie_id);
        setData_incasare(_data_incasare);
        setSerie(_serie);
        setNumar(_numar);
        setMoneda(_moneda);
        setCod_limba(_cod_limba);
        setChitanta(_chitanta);
        setAnulata(_anulata);
        
        setValoare(_valoare);
        setV_valoare_incasata(_v_valoare_incasata);
        setCurs(_curs);
        
        setIncasare_id(-1);
        
        setConfiguratie_id(_configuratie_id);
        setFlag_id(_flag_id);
        
        setIban_id1(_iban_id1);
        
        setClient(_client);
        setText(_text);
        setText_tradus(_text_tradus);
        setSerie_numar_factura(_serie_numar_factura);
        setPrint_id(print_id);
        setTipIncasare(tipIncasare);
        setObservatii(observatii);
        setClient_email(_client_email);
        setClient_pers_contact(_client_pers_contact);
        setClient_telefon(_client_telefon);
        setTipIncasarePlata(tipIncasarePlata);
    }

    /**
     * Light constructor used by getIncasarePlata. It leaves client, serie_id and the other ids
     * unset, so only the passed fields are usable. save() needs a client first.
     */
    public IncasarePlata(int id, String serie, String limba, String moneda, String numar, double valoare, String data_incasare, char tipIncasarePlata) {
        setIncasare_id(id);
        setSerie(serie);
        setCod_limba(limba);
        setMoneda(moneda);
        setNumar(numar);
        setValoare(valoare);
        setData_incasare(data_incasare);
        setTipIncasarePlata(tipIncasarePlata);
    }
    
    
    /**
     * Writes the record. The id chooses INSERT or UPDATE. Both statements concatenate the values
     * through Common.quoteSql and bind only tip_incasare_plata as a parameter. Throws SQLException
     * from any step.
     */
    public void save() throws SQLException {
        if (getIncasare_id()<=0) {
            int serieId = getSerie_id();
            // For a series, the number comes from the series at save time, so any numar set by the
            // caller is overwritten on insert.
            if (serieId!=-1) {
                setNumar(Common.getNrFactura(serieId));
            }
            
            // The column list and the value list must stay in the same order. The closing ? is the
            // one parameter and receives tipIncasarePlata. client_nou is written only here, never
            // by the update branch.
            String query = "INSERT INTO incasari(data_incasare,serie_id,serie,numar,chitanta,v_valoare_incasata," +
                    "valoare,moneda,curs,cod_limba,anulata,iban_id,configuratie_id,flag_id,denumire_client," +
                    "adresa_client,localitate_client,judet_client,cif_client,precizie_client,text,text_tr," +
                    "serie_numar_factura,print_id,reg_com_client, client_nou, tip_incasare, observatii, client_email, client_pers_contact, client_telefon, tip_incasare_plata) VALUES (" +
                    
                    Common.quoteSql(dataIncasare) + ", " + serieId + ", " + Common.quoteSql(getSerie()) +
                    ", " +  Common.quoteSql(getNumar())+", '"+ getChitanta() + "', " +
                    getV_valoare_incasata() + ", "+getValoare()+", " +  Common.quoteSql(getMoneda())+ ", "+getCurs()+
                    ", " +  Common.quoteSql(getCod_limba())+", '"+getAnulata()+"',"+getIban_id1()+", "
                    +getConfiguratie_id()+", "+getFlag_id()+", "+
                    Common.quoteSql(getClient().getDenumire()) +", "+  Common.quoteSql(client.getAdresa()) +
                    ", " +  Common.quoteSql(client.getLocalitate())+
                    ", " +  Common.quoteSql(client.getJudet())+", "
                    + Common.quoteSql(client.getCif())+","+ client.getPrecizie()+","+ Common.quoteSql(getText())+
                    ", " +  Common.quoteSql(getText_tradus())+", "
                    + Common.quoteSql(getSerie_numar_factura())+","+printId+","+Common.quoteSql(client.getReg_com())
                    +","+client.getClientNou()+","+ Common.quoteSql(getTipIncasare())+
                    "," + Common.quoteSql(this.observatii) + ", " + Common.quoteSql(getClient_email()) + ", " + 
                    Common.quoteSql(this.clientPersContact) + ", " + Common.quoteSql(this.clientTelefon) + ", " + "? " +")";
            
            // The parameter array holds one element, matching the single ? at the end of the
            // VALUES list.
            DBAccess.fetchUidWithParams(query, new Object[]{tipIncasarePlata});
            // The new id is the one generated by this insert.
            setIncasare_id(Common.getLastInsertId());
            
            // Runs after the insert so the row already holds the number taken from the series
            // before the counter moves on.
            if (chitanta=='y') {
                query = "UPDATE serii SET increment = increment + 1 WHERE serie_id = "+serieId;
                DBAccess.fetchUid(query);
            }
        } else {
            
            // The update keeps the stored number and does not renumber. It rewrites every column
            // except client_nou, including the client snapshot taken from the current Client
            // object.
            String query = "update incasari set data_incasare=" + Common.quoteSql(dataIncasare)
                    + ",serie_id=" + getSerie_id() + ",serie=" + Common.quoteSql(getSerie())
                    + ",numar=" + Common.quoteSql(getNumar()) + ",chitanta=" + Common.quoteSql(getChitanta()+"")
                    + ",v_valoare_incasata=" + getV_valoare_incasata() + ",valoare=" + getValoare()
                    +",moneda="+Common.quoteSql(getMoneda())
                    +",curs="+getCurs()+",cod_limba="+Common.quoteSql(getCod_limba())+",anulata="
                    + "'"+getAnulata()+"'"+",iban_id="+getIban_id1()
                    +",configuratie_id="+getConfiguratie_id()
                    +",flag_id="+getFlag_id()
                    +",denumire_client="+Common.quoteSql(getClient().getDenumire())
                    +",adresa_client="+Common.quoteSql(client.getAdresa())
                    +",localitate_client="+Common.quoteSql(client.getLocalitate())
                    +",judet_client="+Common.quoteSql(client.getJudet())
                    +",cif_client="+Common.quoteSql(client.getCif())
                    +",precizie_client="+client.getPrecizie()
                    +",text="+Common.quoteSql(getText())
                    +",text_tr="+Common.quoteSql(getText_tradus())
                    +",serie_numar_factura="+Common.quoteSql(getSerie_numar_factura())
                    +",print_id="+printId
                    +",reg_com_client="+Common.quoteSql(client.getReg_com())
                    +", client_email="+Common.quoteSql(clientEmail)
                    +", client_pers_contact="+Common.quoteSql(clientPersContact)
                    +", client_telefon="+Common.quoteSql(clientTelefon)
                    +", tip_incasare="+Common.quoteSql(getTipIncasare())
                    +", observatii="+Common.quoteSql(this.observatii)
                    +", tip_incasare_plata = ? "
                    + " where incasare_id =" + getIncasare_id();
            

            // Uses the serieId field, because the local copy from the insert branch is out of
            // scope here. The row only confirms that the series exists; increment itself is not
            // read.
            ResultSet rs = DBAccess.queryRows("select increment from serii where serie_id="+serieId);
            
            if (rs.next()) {
                //se incrementeaza cu 1 increment-ul seriei daca nu era bifat in alta inregistrare
                if (chitanta=='y'
                    && numar.equals(Common.getNrFactura(serieId))
                    ) {
                    DBAccess.fetchUid("UPDATE serii SET increment = increment + 1 WHERE serie_id = "+serieId);
                }
            }
            // Closed before the update, which runs only after the counter check.
            rs.close();
            DBAccess.fetchUidWithParams(query, new Object[]{tipIncasarePlata});
        }
    }
    
    
     /**
      * Deletes every incasari_facturi link for this id. An SQLException is printed and swallowed,
      * so callers cannot tell whether the links were removed.
      */
     public void removeIncasareFacturaLinks(){
        try {
            String query = "delete from incasari_facturi where incasare_id =?";
            DBAccess.fetchUidWithParams(query, new Object[]{getIncasare_id()});
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
            
    }

    public int getIncasare_id() {
        return incasareId;
    }

    public void setIncasare_id(int incasare_id) {
        this.incasareId = incasare_id;
    }

    public int getSerie_id() {
        return serieId;
    }

    public void setSerie_id(int serie_id) {
        this.serieId = serie_id;
    }

    public String getData_incasare() {
        return dataIncasare;
    }

    public void setData_incasare(String data_incasare) {
        this.dataIncasare = data_incasare;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getNumar() {
        return numar;
    }

    public void setNumar(String numar) {
        this.numar = numar;
    }

    public String getMoneda() {
        return moneda;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public String getCod_limba() {
        return codLimba;
    }

    public void setCod_limba(String cod_limba) {
        this.codLimba = cod_limba;
    }

    public char getChitanta() {
        return chitanta;
    }

    public void setChitanta(char chitanta) {
        this.chitanta = chitanta;
    }

    public char getAnulata() {
        return anulata;
    }

    public void setAnulata(char anulata) {
        this.anulata = anulata;
    }
    
    public double getValoare() {
        return valoare;
    }

    public void setValoare(double valoare) {
        this.valoare = valoare;
    }

    public double getV_valoare_incasata() {
        return valoareIncasata;
    }

    public void setV_valoare_incasata(double v_valoare_incasata) {
        this.valoareIncasata = v_valoare_incasata;
    }

    public double getCurs() {
        return curs;
    }

    public void setCurs(double curs) {
        this.curs = curs;
    }
    
    public int getFlag_id() {
        return flagId;
    }

    public void setFlag_id(int flag_id) {
        this.flagId = flag_id;
    }

    public int getConfiguratie_id() {
        return configuratieId;
    }

    public void setConfiguratie_id(int configuratie_id) {
        this.configuratieId = configuratie_id;
    }
    
    public int getIban_id1() {
        return ibanId;
    }

    public void setIban_id1(int iban_id1) {
        this.ibanId = iban_id1;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText_tradus() {
        return textTradus;
    }

    public void setText_tradus(String text_tradus) {
        this.textTradus = text_tradus;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public String getReg_com_client() {
        return regComClient;
    }

    public void setReg_com_client(String reg_com_client) {
        this.regComClient = reg_com_client;
    }
    
    /**
     * Loads a few columns of one row: serie, language, currency, number, value, date, both types
     * and observatii. Returns null when no row matches or on SQLException. The result has no
     * client, so it cannot be saved as loaded.
     */
    public static IncasarePlata getIncasarePlata(int id) {
        try {
            
            // data_incasare is aliased as data, which is the column name read below.
            ResultSet rs = DBAccess.queryRowsWithParams("SELECT serie, cod_limba, moneda, numar,"
                    + " valoare, data_incasare AS data, tip_incasare_plata, tip_incasare, observatii FROM incasari WHERE incasare_id = ?", new Object[]{id});
            if(!rs.next()) {
                return null;
            }
            String tipIncasPlata = rs.getString("tip_incasare_plata");
            
            // An empty tip_incasare_plata maps to 'i'; otherwise its first char is used.
            IncasarePlata c = new IncasarePlata(id, rs.getString("serie"), rs.getString("cod_limba"), 
                    rs.getString("moneda"), rs.getString("numar"),  
                    rs.getDouble("valoare"), rs.getString("data"), 
                    tipIncasPlata.isEmpty() ? 'i' : tipIncasPlata.charAt(0));
            c.setTipIncasare(rs.getString("tip_incasare"));
            c.setObservatii(rs.getString("observatii"));
            rs.close();
            return c;
            
        } catch(SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    public String getSerie_numar_factura() {
        return serieNumarFactura;
    }

    public void setSerie_numar_factura(String serie_numar_factura) {
        this.serieNumarFactura = serie_numar_factura;
    }
    
    public int getPrint_id() {
        return printId;
    }

    public void setPrint_id(int print_id) {
        this.printId = print_id;
    }

    public String getClient_email() {
        return clientEmail;
    }

    public void setClient_email(String client_email) {
        this.clientEmail = client_email;
    }

    public String getClient_pers_contact() {
        return clientPersContact;
    }

    public void setClient_pers_contact(String client_pers_contact) {
        this.clientPersContact = client_pers_contact;
    }

    public String getClient_telefon() {
        return clientTelefon;
    }

    public void setClient_telefon(String client_telefon) {
        this.clientTelefon = client_telefon;
    }

    public String getTipIncasare() {
        return tipIncasare;
    }

    public void setTipIncasare(String tipIncasare) {
        this.tipIncasare = tipIncasare;
    }
    
    /**
     * select * supplies every column that queryOne reads by name.
     */
    public static IncasarePlata get(int incasareId) {
        return queryOne("select * from incasari where incasare_id=?", new Object[]{incasareId});
    }

    /**
     * The query must return every incasari column that is read by name below, and only its first
     * row is used. Returns null when there are no rows or on SQLException.
     */
    public static IncasarePlata queryOne(String query, Object[] params) {
        try {
            
            ResultSet rezSet = DBAccess.queryRowsWithParams(query, params);
            
            // nu avem result
            if(!rezSet.next()){
                rezSet.close();
                return null;
            }
            
            int precizie = rezSet.getInt("precizie_client");
            // Precision is clamped to at least 2: a stored 0 or 1 becomes 2, while 3 stays 3. The
            // clamped value also goes into the Client.
            precizie = precizie < 2 ? 2 : precizie;
            
            BigDecimal initVal = BigDecimal.valueOf(rezSet.getDouble("valoare"));
            // BigDecimal.valueOf uses the double's decimal text, so with precision 2 a stored
            // 10.005 rounds HALF_UP to 10.01 rather than slipping to 10.00.
            initVal = initVal.setScale(precizie, RoundingMode.HALF_UP);
            
            BigDecimal fechivalent = BigDecimal.valueOf( rezSet.getDouble("v_valoare_incasata"));
            
            fechivalent = fechivalent.setScale(precizie, RoundingMode.HALF_UP);
            
            String client = rezSet.getString("denumire_client");
            String serie = rezSet.getString("serie");
            String numar = rezSet.getString("numar");
            String dataincasare = "";
            double fcurs = rezSet.getDouble("curs");
            
            // Read in its own try so that a failure here leaves the date as "" and the rest of the
            // row still loads.
            try {
                dataincasare = rezSet.getString("data_incasare"); 
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
            String moneda = rezSet.getString("moneda");
            String client_email = rezSet.getString("client_email");
            String client_pers_contact = rezSet.getString("client_pers_contact");
            String client_telefon = rezSet.getString("client_telefon");
          
            // The Client is rebuilt from the snapshot columns stored on the incasari row, not from
            // a separate client table.
            Client cl =  new Client( client, rezSet.getString("adresa_client"), rezSet.getString("localitate_client"),
                                        rezSet.getString("judet_client"),rezSet.getString("cif_client"),precizie,
                                        rezSet.getString("reg_com_client"));
            
            String tipIncasPlata = rezSet.getString("tip_incasare_plata");
            // valoare goes in rounded, while v_valoare_incasata is passed as read from the row,
            // not the rounded fechivalent.
            IncasarePlata c = new IncasarePlata(rezSet.getInt("serie_id"), dataincasare, serie, numar, moneda, 
            rezSet.getString("cod_limba"), 
            rezSet.getString("chitanta").charAt(0),
            rezSet.getString("anulata").charAt(0), 
            initVal.doubleValue(), rezSet.getDouble("v_valoare_incasata"), fcurs, 
            rezSet.getInt("configuratie_id"), rezSet.getInt("flag_id"), 
            rezSet.getInt("iban_id"), cl, rezSet.getString("text"), 
            rezSet.getString("text_tr"), 
            rezSet.getInt("print_id"), rezSet.getString("tip_incasare"), rezSet.getString("observatii"), client_email, 
                    client_pers_contact, client_telefon, tipIncasPlata.isEmpty() ? 'i' : tipIncasPlata.charAt(0));
            // Must follow the constructor, which sets the id to -1. Without it, save() on a loaded
            // record would insert a duplicate.
            c.setIncasare_id(rezSet.getInt("incasare_id"));
            c.setSerie_numar_factura(rezSet.getString("serie_numar_factura"));
            c.setReg_com_client(rezSet.getString("reg_com_client"));
           
            rezSet.close();
            return c;
            
        } catch(SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Maps every row in the same way as queryOne. Returns an empty list when nothing matches. On
     * SQLException it returns the rows collected before the failure.
     */
    public static ArrayList<IncasarePlata> queryList(String query, Object[] params) {
        ArrayList<IncasarePlata> rezList = new ArrayList<>();
        
        try {
            
            ResultSet rezSet = DBAccess.queryRowsWithParams(query, params);
            
            while(rezSet.next()){
                
                int precizie = rezSet.getInt("precizie_client");
                precizie = precizie < 2 ? 2 : precizie;
                
                BigDecimal initVal = BigDecimal.valueOf(rezSet.getDouble("valoare"));
                initVal = initVal.setScale(precizie,  RoundingMode.HALF_UP);
            
                BigDecimal fechivalent = BigDecimal.valueOf(rezSet.getDouble("v_valoare_incasata"));
            
                fechivalent = fechivalent.setScale(precizie, RoundingMode.HALF_UP);
            
                String client = rezSet.getString("denumire_client");
                String serie = rezSet.getString("serie");
                String numar = rezSet.getString("numar");
                String dataincasare = "";
                double fcurs = rezSet.getDouble("curs");
            
                try {
                    dataincasare = rezSet.getString("data_incasare"); 
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            
                String moneda = rezSet.getString("moneda");
                String client_email = rezSet.getString("client_email");
                String client_pers_contact = rezSet.getString("client_pers_contact");
                String client_telefon = rezSet.getString("client_telefon");
          
                Client cl =  new Client( client, rezSet.getString("adresa_client"), rezSet.getString("localitate_client"),
                                        rezSet.getString("judet_client"),rezSet.getString("cif_client"),precizie,
                                        rezSet.getString("reg_com_client"));
                
                String tipIncasPlata = rezSet.getString("tip_incasare_plata");
            
                IncasarePlata c = new IncasarePlata(rezSet.getInt("serie_id"), dataincasare, serie, numar, moneda, 
            rezSet.getString("cod_limba"), 
            rezSet.getString("chitanta").charAt(0),
            rezSet.getString("anulata").charAt(0), 
            initVal.doubleValue(), rezSet.getDouble("v_valoare_incasata"), fcurs, 
            rezSet.getInt("configuratie_id"), rezSet.getInt("flag_id"), 
            rezSet.getInt("iban_id"), cl, rezSet.getString("text"), 
            rezSet.getString("text_tr"), 
            rezSet.getInt("print_id"), rezSet.getString("tip_incasare"), rezSet.getString("observatii"), client_email, 
                client_pers_contact, client_telefon, tipIncasPlata.isEmpty() ? 'i' : tipIncasPlata.charAt(0));
                c.setIncasare_id(rezSet.getInt("incasare_id"));
                c.setSerie_numar_factura(rezSet.getString("serie_numar_factura"));
                c.setReg_com_client(rezSet.getString("reg_com_client"));
                rezList.add(c);                
            }
            rezSet.close();
            
        } catch(SQLException ex) {
            ex.printStackTrace();
        }
        return rezList;
    }
    
    /**
     * Returns the latest data_incasare among chitanta 'y' rows of the given series, or 1970-01-01
     * when there are none. The calendar-based default is returned only when no row comes back or
     * the read fails. The stored date must be in yyyy-mm-dd form for Date.valueOf.
     */
    public static Date getMaxDataIncasare(String serie) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.set(1900, 1, 1);
        java.sql.Date d = new java.sql.Date(gc.getTimeInMillis());
        String query = "SELECT IFNULL(MAX(data_incasare), '1970-01-01') AS max_data FROM incasari WHERE chitanta = 'y' AND serie = ?";
        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] {serie});
        try {
            if(rs.next()) {
                d = java.sql.Date.valueOf(rs.getString("max_data"));
            }
            rs.close();
        } catch(SQLException ex) {
            ex.printStackTrace();
        }
        return d;
    }

    public char getTipIncasarePlata() {
        return tipIncasarePlata;
    }

    public void setTipIncasarePlata(char tipIncasarePlata) {
        this.tipIncasarePlata = tipIncasarePlata;
    }
    
    
    /**
     * Convenience for callers that need the id: after an insert it is the generated id, after an
     * update the existing one.
     */
    public static int saveAndGetId(IncasarePlata plata) throws SQLException {
        plata.save();
        return plata.getIncasare_id();
    }

    /**
     * Returns the records linked to the purchase document through incasari_facturi, excluding
     * annulled ones, oldest date first. i.* gives queryList all the columns it reads.
     */
    public static ArrayList<IncasarePlata> getPlati(int documentPlataId) {
        return IncasarePlata.queryList("SELECT i.* FROM incasari_facturi AS incf"
                + " INNER JOIN incasari AS i ON(i.incasare_id = incf.incasare_id)"
                + " WHERE incf.document_achizitie_id = ? AND i.anulata!='y' ORDER By data_incasare ASC", new Object[]{documentPlataId});
    }

    /**
     * For each 'p' record linked to the document, deletes the incasari row, its link to this
     * document and its cash operation, in that order. Links to other documents are left in place.
     */
    public static void deletePlatiForDocument(int documentPlataId) throws SQLException, OperatiuneException {
        ResultSet rs = DBAccess.queryRowsWithParams("SELECT incasari.incasare_id FROM incasari_facturi INNER JOIN incasari ON(incasari_facturi.incasare_id = incasari.incasare_id)"
                + " WHERE document_achizitie_id = ? AND incasari.tip_incasare_plata='p' ", new Object[]{documentPlataId});
        while(rs.next()) {
            int incasareId = rs.getInt("incasare_id");
            
            //delete from incasari
            DBAccess.fetchUidWithParams("DELETE FROM incasari WHERE incasare_id=?", new Object[] {incasareId});
            
            //delete from incasari_facturi
            DBAccess.fetchUidWithParams("DELETE FROM incasari_facturi WHERE document_achizitie_id = ? AND incasare_id = ?",
                    new Object[] {documentPlataId, incasareId});
            
            //delete in operatiuni_casa
            ArrayList<Operatiune> operatiuni = Operatiune.findOperatiuni("SELECT * FROM operatiuni_casa WHERE fk_id=? ", new Object[] {incasareId});
            // The cash operation is removed only when exactly one operatiuni_casa row has this
            // fk_id; with zero or several matches, none are deleted.
            if(operatiuni.size() == 1) {
                Operatiune o = operatiuni.get(0);
                Operatiune.delete(o);
            }
        }
        rs.close();
    }
    
    /**
     * The arguments come in (factura, document, plata) order, but the array is built in column
     * order (factura_id, incasare_id, document_achizitie_id), so idPlata and idDoc swap places
     * there.
     */
    public static void insertFacturaLink(int idFactura, int idDoc, int idPlata, BigDecimal valDocument) throws SQLException {
        DBAccess.fetchUidWithParams("INSERT INTO incasari_facturi(factura_id, incasare_id, document_achizitie_id, val_factura) VALUES(?,?,?,?)",
                    new Object[] {idFactura, idPlata, idDoc, valDocument});
    }
    
    /**
     * Removes the link for this document and plata pair, whatever its factura_id, and then inserts
     * the new one. Both steps run without a shared transaction in this code.
     */
    public static void replaceFacturaLink(int idFactura, int idDoc, int idPlata, BigDecimal valDocument) throws SQLException {
        DBAccess.fetchUidWithParams("DELETE FROM incasari_facturi WHERE document_achizitie_id=? AND incasare_id=?", 
                new Object[] { idDoc, idPlata});
        insertFacturaLink(idFactura, idDoc, idPlata, valDocument);
    }
    
    /**
     * Removes every link of the document, for all records and invoices.
     */
    public static void deleteDocumentFacturaLinks(int idDoc) throws SQLException {
        DBAccess.fetchUidWithParams("DELETE FROM incasari_facturi WHERE document_achizitie_id=? ", new Object[] { idDoc});
    }

    public String getObservatii() {
        return observatii;
    }

    public void setObservatii(String observatii) {
        this.observatii = observatii;
    }
    
    /**
     * Returns the tip_incasare of the highest-rowid record of the given kind, which is taken as
     * the most recent. Returns null when there is none.
     */
    public static String getLastTipIncasare(char incasarePlata) {
        return (String)DBAccess.queryWithHandler("SELECT tip_incasare FROM incasari WHERE tip_incasare_plata = ? ORDER BY rowid desc LIMIT 1", 
                new Object[] {incasarePlata}, new ResultSetHandler() {
            @Override
            public Object handle(ResultSet rs) throws SQLException {
                if(rs.next()) {
                    return rs.getString("tip_incasare");
                }
                return null;
            }
        });
    }
    
    /**
     * Returns valoare minus the sum of val_factura over all links of the record, with ifnull
     * treating no links as 0. Example: valoare 100 with links 30 and 45.5 gives 24.5, which
     * becomes 24.50 at precision 2.
     */
    public static BigDecimal getValoareNefacturataIncasare(int incasareId) {
        BigDecimal valoare = BigDecimal.ZERO;
        // Used when no row exists or the query fails, giving 0.00. Unlike the row readers, a
        // stored precision below 2 is not clamped here, so precision 0 rounds the result to a
        // whole number.
        int precizie = 2;
        try {
            ResultSet rs = DBAccess.queryRowsWithParams("SELECT (valoare - ifnull((SELECT sum(val_factura) FROM incasari_facturi WHERE incasare_id=?), 0)) as valoareRamasa, precizie_client FROM incasari WHERE incasare_id=?",
                    new Object[] {incasareId, incasareId});
            if(rs.next()) {
                valoare = rs.getBigDecimal("valoareRamasa");
                precizie = rs.getInt("precizie_client");
            }
            rs.close();
        } catch(SQLException ex) {
            ex.printStackTrace();
        }
        valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
        return valoare;
    }

}
