/*
 * Builds Firma objects that describe each firm the program knows about. In client mode the list
 * comes from a remote XML-RPC Handlers proxy. Otherwise it is built by scanning the subfolders of
 * ./firme/ and reading each folder's facturi.db through DBAccess. syncFirme brings an existing
 * list in line with a freshly fetched one, matching entries by cif. deleteFirma backs up a firm's
 * database and then removes it, so later scans skip that folder. The nested OnlineStatus holds a
 * response id, cif, message, key and expiry date that callers attach with setOnlineStatus.
 */
package norsatro;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import org.apache.xmlrpc.client.util.ClientFactory;

import norsatro.db.DBAccess;
import norsatro.db.DBConnection;
import norsatro.xmlrpc.Client;
import norsatro.xmlrpc.Handlers;

/**
 * Encapsulates information about a firm / organization.
 */
public class Firma implements Serializable {

    /**
     * In the local scan this is the folder name under ./firme/, and the same string is compared
     * with fkey to decide whether the firm is active.
     */
    String denumire;
    String path;
    String cif;
    String logoPath;
    boolean active;
    int lastFacturaId;
    /**
     * Stays null until a caller sets it; nothing in this class fills it.
     */
    OnlineStatus onlineStatus;
    /**
     * The empty default is always replaced, because the constructor calls setECRType.
     */
    String ecrType = "";

    public Firma(String denumire, String path, String cif, String logoPath, boolean active, int ecr_id) {
        super();
        this.denumire = denumire;
        this.path = path;
        this.cif = cif;
        this.logoPath = logoPath;
        this.active = active;
        setECRType(ecr_id);
    }

    /**
     * Maps the stored ecr id to a label, so 2 gives "Eltrade". Any value outside 0..5, including
     * negatives, gives "None", the same as 0.
     */
    public void setECRType(int ecr_id) {
        switch(ecr_id) {
            case 0:
                ecrType = "None";
                break;
            case 1:
                ecrType = "Datecs";
                break;
            case 2:
                ecrType = "Eltrade";
                break;
            case 3:
                ecrType = "Sapel";
                break;
            case 4:
                ecrType = "Activa";
                break;
            case 5:
                ecrType = "Partner 500 EJ";
                break;
            default:
                ecrType = "None";
                break;
        }
    }

    public String getECRType() {
        return this.ecrType;    
    }

    public String getCif() {
        return cif;
    }

    public void setCif(String cif) {
        this.cif = cif;
    }

    public String getDenumire() {
        return denumire;
    }

    public void setDenumire(String denumire) {
        this.denumire = denumire;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getLastFacturaId() {
        return lastFacturaId;
    }

    /**
     * The firm prints as its name, which is null if it was built with a null name.
     */
    @Override
    public String toString() {
        return denumire;
    }

    public OnlineStatus getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(OnlineStatus onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public static Vector<Firma> getFirmeList() {
        return getFirmeList(DBAccess.getFirmakey());
    }

    public static Vector<Firma> getFirmeList(String fkey) {

        // In client mode no local folder or database is read; the list is whatever the remote
        // Handlers service returns.
        if (Common.isClient()) {
            ClientFactory factory = Client.getFactory();
            Handlers hs = (Handlers) factory.newInstance(Handlers.class);
            return hs.getFirmeList(DBAccess.getFirmakey());
        } else {
            File dir = new File("./firme/");
            // The filter accepts only direct subdirectories of ./firme/. listFiles returns null
            // when that folder is missing or unreadable, and that case yields an empty vector
            // below.
            File files[] = dir.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    if (pathname.isDirectory() && pathname.getParentFile().equals(dir)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            Vector<Firma> firme = new Vector<Firma>();

            if (files == null) {
                return firme;
            }
            for (int i = 0; i < files.length; i++) {
                String firma = files[i].getName();
                ResultSet rs = null;
                String cif = null;
                String logo = null;
                int ecr_id = 0;
                try {
                    File dbfile = new File("./firme//" + firma + "/dbfile/facturi.db");
                    // Skips a folder with no dbfile/facturi.db, so it never becomes a Firma.
                    // deleteFirma relies on this.
                    if (!dbfile.exists()) {
                        continue;
                    }
                    if (!dbfile.canWrite()) {
                        // The file is made writable before it is queried.
                        dbfile.setWritable(true);
                    }
                    // Takes the cif from the date_firma row with the highest configuratie_id,
                    // which is the latest configuration.
                    rs = DBAccess.queryRowSet("select cif from date_firma order by configuratie_id desc limit 1", "_TEMP_", firma);
                    if (rs.next()) {
                        cif = rs.getString("cif");
                    }
                    rs.close();
                    
                    // If no 'ecr' config row exists, ecr_id stays 0 and the firm's ECR label
                    // becomes "None".
                    rs = DBAccess.queryRowSet("select value from config where key='ecr' order by rowid desc limit 1", "_TEMP_", firma);
                    if (rs.next()) {
                        ecr_id = rs.getInt(1);
                    } 
                    rs.close();

                    rs = DBAccess.queryRowSet("select logo from date_firma order by configuratie_id desc limit 1", "_TEMP_", firma);
                    if (rs.next()) {
                        logo = rs.getString("logo");
                    }

                    // For any folder other than the current firm, the connection used for the scan
                    // is acquired, closed and released. The current firm's connection is left
                    // alone.
                    if (!DBAccess.getFirmakey().equals(firma)) {
                        try {
                            DBConnection.acquireConnection("_TEMP_", firma).close();
                            DBConnection.releaseConnection(firma);
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    continue;
                }

                // A database without a date_firma row gives no cif and is left out of the list.
                if (cif != null) {
                    boolean active = false;
                    if (fkey.equals(firma)) {
                        active = true;
                    }
                    // Example: folder ./firme/abc with logo "l.png" gives
                    // "./firme/abc/logos/l.png". A null or empty logo gives "".
                    String logoPath = logo != null && !"".equals(logo) ? files[i].getPath() + "/logos/" + logo : "";
                    Firma f = new Firma(firma, files[i].getPath(), cif, logoPath, active, ecr_id);
                    firme.add(f);
                }
            }

            return firme;
        }
    }

    /**
     * Changes the given vector in place. It first removes entries whose cif is not in a fresh
     * getFirmeList(), then appends fresh entries with unseen cifs. Example: old cifs {A,B} and new
     * {B,C} give {B} after removal and {B,C} at the end. Entries that are kept are the old
     * objects, so their active flag and onlineStatus are not refreshed.
     */
    public static void syncFirme(Vector<Firma> firme) {
        try {
            Vector<Firma> listaNoua = getFirmeList();
            //sterge firmele care nu mai apar in lista noua
            Vector<Firma> listaEdit = new Vector<Firma>();
            for (Firma fveche : firme) {
                boolean found = false;
                for (Firma fnoua : listaNoua) {
                    if (fnoua.getCif().equals(fveche.getCif())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // Removals are collected and applied after the loop, because removing inside a
                    // for-each over the same vector would throw ConcurrentModificationException.
                    listaEdit.add(fveche);
                }
            }
            for (Firma f : listaEdit) {
                // Firma does not override equals, so remove matches this exact object by identity.
                firme.remove(f);
            }
            listaEdit.clear();

            //adauga firmele care apar in lista noua dar nu aparetin listei vechi
            for (Firma fnoua : listaNoua) {
                boolean found = false;
                for (Firma fveche : firme) {
                    if (fnoua.getCif().equals(fveche.getCif())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    listaEdit.add(fnoua);
                }
            }
            for (Firma f : listaEdit) {
                firme.add(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without touching any file if the "server" connection for this firm cannot be
     * obtained.
     */
    public static boolean deleteFirma(Firma firma) {
        try {
            DBConnection.acquireConnection("server", firma.getDenumire()).close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            return false;
        }

        try {
            // The database is copied to facturi.db.deleted before deletion. If the copy fails, the
            // method returns false and the original file stays in place.
            Common.copyFile(new File(firma.getPath() + "/dbfile/facturi.db"), new File(firma.getPath() + "/dbfile/facturi.db.deleted"));
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        // Deletes only the database file, not the firm folder. Because getFirmeList skips folders
        // without facturi.db, the firm no longer appears in the list.
        return Common.deleteRecursively(new File(firma.getPath() + "/dbfile/facturi.db"));
    }

    /**
     * Holds a firm's online check result. The two constructors differ only in whether key, expiry
     * date and messageParams are supplied.
     */
    public static class OnlineStatus {

        public static final int STATE_0 = 0;
        public static final int STATE_1 = 1;
        public static final int STATE_2 = 2;
        int respId;
        String cif;
        String message;
        String key;
        Date dataExp;
        boolean messageParams = false;

        public OnlineStatus(int respId, String cif, String message, String key, Date dataExp, boolean messageParams) {
            this.respId = respId;
            this.cif = cif;
            this.message = message;
            this.key = key;
            this.dataExp = dataExp;
            this.messageParams = messageParams;
        }

        /**
         * Leaves key and dataExp null and messageParams false.
         */
        public OnlineStatus(int respId, String cif, String message) {
            this.respId = respId;
            this.cif = cif;
            this.message = message;
        }

        public String getCif() {
            return cif;
        }

        public void setCif(String cif) {
            this.cif = cif;
        }

        public Date getDataExp() {
            return dataExp;
        }

        public void setDataExp(Date dataExp) {
            this.dataExp = dataExp;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getRespId() {
            return respId;
        }

        public void setRespId(int respId) {
            this.respId = respId;
        }

        public boolean isMessageParams() {
            return messageParams;
        }

        public void setMessageParams(boolean messageParams) {
            this.messageParams = messageParams;
        }
    }
}
