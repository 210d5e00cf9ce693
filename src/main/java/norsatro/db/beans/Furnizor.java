/*
 * Maps rows of the furnizori table to Serializable beans and writes them back. The finders
 * (findByDenumire, get, findByCif) run a parameterised SELECT through DBAccess and build a bean
 * from the first row only. findByDenumire and get fill every column. findByCif fills only the base
 * fifteen fields. save never updates a changed row in place. It soft-deletes the active row with
 * the same CIF by setting deleted to 'y', inserts a fresh row, and copies the new key back into
 * the bean. equals decides whether that replacement happens.
 */
package norsatro.db.beans;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

import norsatro.Common;
import norsatro.Config;
import norsatro.db.DBAccess;

@SuppressWarnings("serial")
public class Furnizor implements Serializable {
      
    int id;
    String denumire;
    String cif;
    String regCom;
    String codFunizor;
    String adresa;
    String localitate;
    String judet;
    String tara;
    String banca;
    String iban;
    String email;
    String pers_contact;
    String telefon;
    /**
     * Soft-delete marker; the queries here write 'y' when a row is replaced and findByCif keeps
     * only rows holding 'n'.
     */
    String deleted;
    /**
     * A char field starts as '\0' until a constructor or setter assigns it, and save's extended
     * insert treats 0 as "not set" and derives the flag from the CIF instead.
     */
    private char platitorTVA;
    private String codPostal;
    private String stareSocietate;
    private String cifraAfaceriNeta;
    private String tipActivitate;
    private int nrAngajati;
    
    /**
     * Leaves every field at its Java default (null, 0, '\0'), so a bean built here and filled
     * through setters reaches save with platitorTVA still 0 unless it is set.
     */
    public Furnizor() {
    }    

    /**
     * Base constructor used by findByCif; codPostal, stareSocietate, tipActivitate,
     * cifraAfaceriNeta stay null, nrAngajati stays 0 and platitorTVA stays '\0'.
     */
    public Furnizor(int id, String denumire, String cif, String regCom, String codFunizor, String adresa, String localitate, String judet, String tara, String banca, String iban, String email, String pers_contact, String telefon,String deleted) {
        this.id = id;
        this.denumire = denumire;
        this.cif = cif;
        this.regCom = regCom;
        this.codFunizor = codFunizor;
        this.adresa = adresa;
        this.localitate = localitate;
        this.judet = judet;
        this.tara = tara;
        this.banca = banca;
        this.iban = iban;
        this.email = email;
        this.deleted=deleted;
        this.pers_contact=pers_contact;
        this.telefon=telefon;
    }

    /**
     * Delegates the first fifteen values to the base constructor, then adds the extended company
     * data read by findByDenumire and get.
     */
    public Furnizor(int id, String denumire, String cif, String regCom, String codFunizor, String adresa, String localitate, String judet, String tara, String banca, String iban, String email, String pers_contact, String telefon,String deleted,String codPostal,char platitorTVA,String stareSocietate,int nrAngajati,String tipActivitate,String cifraAfaceriNeta) {
        this(id,denumire,cif,regCom,codFunizor,adresa,localitate,judet,tara,
        banca,iban,email, pers_contact, telefon,deleted);
        this.codPostal=codPostal;
        this.stareSocietate=stareSocietate;
        this.platitorTVA=platitorTVA;
        this.nrAngajati=nrAngajati;
        this.tipActivitate=tipActivitate;
        this.cifraAfaceriNeta=cifraAfaceriNeta;
    }    
    

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDenumire() {
        return denumire;
    }

    public void setDenumire(String denumire) {
        this.denumire = denumire;
    }

    public String getCif() {
        return cif;
    }

    public void setCif(String cif) {
        this.cif = cif;
    }

    public String getRegCom() {
        return regCom;
    }

    public void setRegCom(String regCom) {
        this.regCom = regCom;
    }

    public String getCodFunizor() {
        return codFunizor;
    }

    public void setCodFunizor(String codFunizor) {
        this.codFunizor = codFunizor;
    }

    public String getAdresa() {
        return adresa;
    }

    public void setAdresa(String adresa) {
        this.adresa = adresa;
    }

    public String getLocalitate() {
        return localitate;
    }

    public void setLocalitate(String localitate) {
        this.localitate = localitate;
    }

    public String getJudet() {
        return judet;
    }

    public void setJudet(String judet) {
        this.judet = judet;
    }

    public String getTara() {
        return tara;
    }

    public void setTara(String tara) {
        this.tara = tara;
    }

    public String getBanca() {
        return banca;
    }

    public void setBanca(String banca) {
        this.banca = banca;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPers_contact() {
        return pers_contact;
    }

    public void setPers_contact(String pers_contact) {
        this.pers_contact = pers_contact;
    }

    public String getTelefon() {
        return telefon;
    }

    public void setTelefon(String telefon) {
        this.telefon = telefon;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public String getCodPostal() {
        return codPostal;
    }

    public void setCodPostal(String codPostal) {
        this.codPostal = codPostal;
    }

    public char getPlatitorTVA() {
        return platitorTVA;
    }

    public void setPlatitorTVA(char platitorTVA) {
        this.platitorTVA = platitorTVA;
    }


    public String getStareSocietate() {
        return stareSocietate;
    }

    public void setStareSocietate(String stareSocietate) {
        this.stareSocietate = stareSocietate;
    }

    public String getCifraAfaceriNeta() {
        return cifraAfaceriNeta;
    }

    public void setCifraAfaceriNeta(String cifraAfaceriNeta) {
        this.cifraAfaceriNeta = cifraAfaceriNeta;
    }

    public int getNrAngajati() {
        return nrAngajati;
    }

    public void setNrAngajati(int nrAngajati) {
        this.nrAngajati = nrAngajati;
    }

    public String getTipActivitate() {
        return tipActivitate;
    }

    public void setTipActivitate(String tipActivitate) {
        this.tipActivitate = tipActivitate;
    }
    
    
    /**
     * Exact, case-sensitive match on denumire with no filter on deleted, so a soft-deleted row can
     * be returned; only the first row is used, and null means no match or a swallowed
     * SQLException.
     */
    public static Furnizor findByDenumire(String denumire){
        Furnizor furnizor=null;
        String query="SELECT * FROM furnizori WHERE denumire = ? ";
        try{
            ResultSet rs=DBAccess.queryRowsWithParams(query,new Object[]{denumire});
            if(rs.next()){
                String platitor = rs.getString("platitor_TVA");
                // A non-blank stored platitor_TVA wins and its first character is the flag. A null
                // value or one that trims to empty, such as " ", falls back to Common.vatPayerFlag
                // applied to the row's cif.
                char platitor_tva=(platitor!=null&&!platitor.trim().isEmpty())? platitor.charAt(0) :Common.vatPayerFlag(rs.getString("cif"));
                furnizor=new Furnizor(
                                                rs.getInt("furnizor_id"),
                                                rs.getString("denumire"),
                                                rs.getString("cif"),
                                                rs.getString("reg_com"),
                                                rs.getString("cod_furnizor"),
                                                rs.getString("adresa"),
                                                rs.getString("localitate"),
                                                rs.getString("judet"),
                                                rs.getString("tara"),
                                                rs.getString("banca"),
                                                rs.getString("IBAN"),
                                                rs.getString("email"),
                                                rs.getString("pers_contact"),
                                                rs.getString("telefon"),
                                                rs.getString("deleted"),
                                                rs.getString("cod_postal"),
                                                platitor_tva,
                                                rs.getString("stare_societate"),
                                                rs.getInt("nr_angajati"),
                                                rs.getString("tip_activitate"),
                                                rs.getString("cifra_afaceri_neta")
                              );
            }
            // Reached only when the query succeeds; the result set is closed whether or not a row
            // was found.
            rs.close();
        } catch (SQLException e) {
                // Errors are printed rather than propagated, so callers see the same null as for
                // "not found".
                e.printStackTrace();
        }
        return furnizor;
    }

    /**
     * Unlike the name and CIF finders, lookup by primary key propagates SQLException to the caller
     * and returns null only when no row has that furnizor_id.
     */
    public static Furnizor get(int id) throws SQLException {
        Furnizor furnizor = null;
        String query = "SELECT * FROM furnizori WHERE furnizor_id = ? ";
        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{id});
        if (rs.next()) {
                String platitor = rs.getString("platitor_TVA");
                // Same VAT-flag fallback as findByDenumire: the first character of a non-blank
                // platitor_TVA, otherwise derived from the cif column.
                char platitor_tva=(platitor!=null&&!platitor.trim().isEmpty())? platitor.charAt(0) :Common.vatPayerFlag(rs.getString("cif"));
                furnizor = new Furnizor(
                                        rs.getInt("furnizor_id"),
                                        rs.getString("denumire"),
                                        rs.getString("cif"),
                                        rs.getString("reg_com"),
                                        rs.getString("cod_furnizor"),
                                        rs.getString("adresa"),
                                        rs.getString("localitate"),
                                        rs.getString("judet"),
                                        rs.getString("tara"),
                                        rs.getString("banca"),
                                        rs.getString("IBAN"),
                                        rs.getString("email"),
                                        rs.getString("pers_contact"),
                                        rs.getString("telefon"),
                                        rs.getString("deleted"),
                                        rs.getString("cod_postal"),
                                        platitor_tva,
                                        rs.getString("stare_societate"),
                                        rs.getInt("nr_angajati"),
                                        rs.getString("tip_activitate"),
                                        rs.getString("cifra_afaceri_neta")
                                          );
        }
        rs.close();
        return furnizor;
    }
    
    
    /**
     * The CIF match ignores case because both sides pass through upper(), and only active rows
     * (deleted='n') are considered. For example, "ro123" finds a stored "RO123". The bean is built
     * with the fifteen-argument constructor, so its extended fields and platitorTVA keep their
     * defaults.
     */
    public static Furnizor findByCif(String cif){
        Furnizor furnizor=null;
        String query="SELECT * FROM furnizori WHERE upper(cif) = upper(?) AND deleted='n'";
        try{
            ResultSet rs=DBAccess.queryRowsWithParams(query,new Object[]{cif});
            if(rs.next()){
                furnizor=new Furnizor(
                                                rs.getInt("furnizor_id"),
                                                rs.getString("denumire"),
                                                rs.getString("cif"),
                                                rs.getString("reg_com"),
                                                rs.getString("cod_furnizor"),
                                                rs.getString("adresa"),
                                                rs.getString("localitate"),
                                                rs.getString("judet"),
                                                rs.getString("tara"),
                                                rs.getString("banca"),
                                                rs.getString("IBAN"),
                                                rs.getString("email"),
                                                rs.getString("pers_contact"),
                                                rs.getString("telefon"),
                                                rs.getString("deleted")
                              );
            }
            rs.close();
        } catch (SQLException e) {
                e.printStackTrace();
        }
        return furnizor;
    }
    
    /**
     * Looks up the active row with the same CIF. If it equals the given bean, that row is reused.
     * Otherwise any such row is soft-deleted and a new row is inserted, so each CIF keeps at most
     * one active row through this path. SQL errors are printed and swallowed, so a failed insert
     * leaves the bean's id unchanged.
     */
    public static void save(Furnizor furnizor){
        Furnizor savedFurn=null;
        savedFurn=findByCif(furnizor.getCif());
        // equals compares id as well, so a new bean with id 0 never matches a stored row with id
        // 7. It takes the soft-delete and insert path even when every other field is identical.
        // The early return only happens when the caller already carries the stored id.
        if(savedFurn!=null&&savedFurn.equals(furnizor)){
            furnizor.setId(savedFurn.getId());
            return;
        }else{
            // Retires the existing row first so the insert below becomes the sole active row for
            // this CIF; if there was no active row, only the insert runs.
            if(savedFurn!=null)
                try {
                    DBAccess.fetchUidWithParams("update furnizori set deleted='y' where furnizor_id=?", new Object[]{savedFurn.getId()});
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            try {
                // When the config value is exactly "false", only the base columns plus
                // platitor_TVA and cod_postal are written, and platitorTVA is passed as stored.
                // Any other value writes the four extra company columns too, and replaces an unset
                // platitorTVA of 0 with Common.vatPayerFlag of the CIF. The result of getValue is
                // dereferenced directly, so this line needs the key to be present.
                if(new Config().getValue("save_extra_info_clienti").equals("false"))
                    DBAccess.fetchUidWithParams("insert into furnizori(denumire,cif,reg_com,cod_furnizor,adresa,localitate,judet,tara,banca,IBAN,email,pers_contact,telefon, platitor_TVA, cod_postal)  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{furnizor.getDenumire(),furnizor.getCif(),furnizor.getRegCom(),furnizor.getCodFunizor(),furnizor.getAdresa(),furnizor.getLocalitate(),furnizor.getJudet(),furnizor.getTara(),furnizor.getBanca(),furnizor.getIban(),furnizor.getEmail(),furnizor.getPers_contact(),furnizor.getTelefon(),furnizor.getPlatitorTVA(),furnizor.getCodPostal()});
                else
                     DBAccess.fetchUidWithParams("insert into furnizori(denumire,cif,reg_com,cod_furnizor,adresa,localitate,judet,tara,banca,IBAN,email,pers_contact,telefon, platitor_TVA, cod_postal, stare_societate, cifra_afaceri_neta, tip_activitate, nr_angajati)  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{furnizor.getDenumire(),furnizor.getCif(),furnizor.getRegCom(),furnizor.getCodFunizor(),furnizor.getAdresa(),furnizor.getLocalitate(),furnizor.getJudet(),furnizor.getTara(),furnizor.getBanca(),furnizor.getIban(),furnizor.getEmail(),furnizor.getPers_contact(),furnizor.getTelefon(),
                            ((furnizor.getPlatitorTVA()==0)?Common.vatPayerFlag(furnizor.getCif()):furnizor.getPlatitorTVA()),furnizor.getCodPostal(),furnizor.getStareSocietate(),furnizor.getCifraAfaceriNeta(),furnizor.getTipActivitate(),furnizor.getNrAngajati()});
                // Reads the generated key immediately after the insert so the caller's bean now
                // refers to the newly created row.
                furnizor.setId(Common.getLastInsertId());
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Compares id and the sixteen String fields up to stareSocietate with null-safe equality.
     * platitorTVA, cifraAfaceriNeta, tipActivitate and nrAngajati do not take part, so beans
     * differing only in those compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Furnizor other = (Furnizor) obj;
        // The id check comes first, which makes save's reuse test depend on the caller's bean
        // already holding the database key.
        if (this.id != other.id) {
            return false;
        }
        if ((this.denumire == null) ? (other.denumire != null) : !this.denumire.equals(other.denumire)) {
            return false;
        }
        if ((this.cif == null) ? (other.cif != null) : !this.cif.equals(other.cif)) {
            return false;
        }
        if ((this.regCom == null) ? (other.regCom != null) : !this.regCom.equals(other.regCom)) {
            return false;
        }
        if ((this.codFunizor == null) ? (other.codFunizor != null) : !this.codFunizor.equals(other.codFunizor)) {
            return false;
        }
        if ((this.adresa == null) ? (other.adresa != null) : !this.adresa.equals(other.adresa)) {
            return false;
        }
        if ((this.localitate == null) ? (other.localitate != null) : !this.localitate.equals(other.localitate)) {
            return false;
        }
        if ((this.judet == null) ? (other.judet != null) : !this.judet.equals(other.judet)) {
            return false;
        }
        if ((this.tara == null) ? (other.tara != null) : !this.tara.equals(other.tara)) {
            return false;
        }
        if ((this.banca == null) ? (other.banca != null) : !this.banca.equals(other.banca)) {
            return false;
        }
        if ((this.iban == null) ? (other.iban != null) : !this.iban.equals(other.iban)) {
            return false;
        }
        if ((this.email == null) ? (other.email != null) : !this.email.equals(other.email)) {
            return false;
        }
        if ((this.pers_contact == null) ? (other.pers_contact != null) : !this.pers_contact.equals(other.pers_contact)) {
            return false;
        }
        if ((this.telefon == null) ? (other.telefon != null) : !this.telefon.equals(other.telefon)) {
            return false;
        }
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }
        if ((this.codPostal == null) ? (other.codPostal != null) : !this.codPostal.equals(other.codPostal)) {
            return false;
        }
        if ((this.stareSocietate == null) ? (other.stareSocietate != null) : !this.stareSocietate.equals(other.stareSocietate)) {
            return false;
        }
        return true;
    }

    /**
     * Hashes only id and denumire, both of which equals compares, so any two equal beans produce
     * the same hash. Example: id 3 with null denumire gives 13*5+3 = 68, then 13*68+0 = 884.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 13 * hash + this.id;
        hash = 13 * hash + (this.denumire != null ? this.denumire.hashCode() : 0);
        return hash;
    }
    
}
