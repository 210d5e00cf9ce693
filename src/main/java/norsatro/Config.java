/*
 * Holds the program's named settings as Flag objects, each with a default and a storage target,
 * and reads and writes their values either in the database tables config and config_company or in
 * Common.properties. The constructor registers every known key. Values then arrive in one of two
 * ways: all at once through loadAll, or one flag at a time the first time getValue asks for it. A
 * flag counts as loaded once any value, even null, has been set on it, and getValue returns the
 * default whenever the loaded value is null. Changes are written at once by setValue or in bulk by
 * saveAll and saveAllToDb, and importOldConfig copies the newest config_old snapshot into the live
 * tables.
 */
package norsatro;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;

/**
 * Each instance keeps its own flag map and cache, so a value loaded or set through one Config is
 * not seen by another instance that has already loaded that flag.
 */
public class Config {
    /**
     * The public constants give callers the key strings. Several flags in the constructor are
     * registered with literal strings of the same text instead, and those are the same map keys.
     */
    public static final String DATA_RESTAURARE = "data_restaurare_SBFacturare";
    public static final String DATA_ULTIM_CURS = "data_ultim_curs";
    public static final String ASCUNDE_TVA_AVIZ = "ascunde_TVA_aviz";
    public static final String BUTOANE_MICI = "butoane_mici";
    public static final String COD_BARE_MODE_AVIZ_STORNO = "cod_bare_mode_aviz_storno";
    public static final String USE_TAXARE_INVERSA = "use_taxare_inversa";
    public static final String IC = "ic";
    public static final String ASCUNDE_SERVICII_NIR = "ascunde_servicii_nir";
    public static final String ASK_REGISTRU_CASA = "ask_registru_casa";
    public static final String ENABLE_REGISTRU_CASA = "enable_registru_casa";
    //config pentru templateul email
    public static final String SUBIECT = "subiect";
    public static final String MESAJ = "mesaj";
    public static final String SHOW_PLACEHOLDERE = "show_placeholdere";
    public static final String LAST_USED_ALIAS = "last_used_alias";
    public static final String SHOW_BALLON_FACT_NIR = "show_ballon_fact_nir";
    public static final String LOG_QUERY = "log_query";
    //query-urile facute in majoritatea cazurilor insert/update
    //default true - in caz ca nu gaseste valoare
    public static final String LOG_INSERT_UPDATE = "log_insert_update";
    public static final String ASCUNDE_SCRIPTIC = "ascunde_scriptic";
    public static final String SHOW_BALLOON_INVENTAR = "show_balloon_inventar";
    public static final String ADAUGARE_INDIVIDUALA_INVENTAR = "adaugare_individuala_inventar";
    /**
     * This holds the same text as ADAUGARE_INDIVIDUALA_INVENTAR, so both constants address one map
     * entry and one stored row.
     */
    public static final String ADAUGARE_INDIVIDUALA_INVENTAR_DUP = "adaugare_individuala_inventar";
    public static final String MESAJ_ERARE_CHITANTE_COUNT = "mesaj_eroare_chitante_count";
    public static final String SHOW_MESAJ_POSIBILITATE_SUSPENDARE = "show_mesaj_posibilitate_suspendare";
    public static final String SHOW_MESAJ_BC_PE_NIR = "show_mesaj_bc_pe_nir";
    public static final String ASK_SISTEM_TVA_INCASARE = "ask_sistem_tva_incasare";
    public static final String SHOW_BALLOON_TVA_INCASARE = "show_balloon_tva_incasare";
    public static final String HIDE_NR_POZITII = "hide_nr_pozitii";
    public static final String TEXT_ART_152 = "text_art_152";
    public static final String CHECK_PRET_INV = "check_pret_inv";
    public static final String SHOW_WARNING_DATA_LIVRARII_INCASARII = "show_warning_data_livrarii_incasarii";
    public static final String FETCH_CIF_ORDER = "fetch_cif_order";
    public static final String SHOW_BALLOON_CIF_CLIENT = "show_balloon_cif_client";
    public static final String SHOW_UNKNOWN_TVA = "show_unknown_tva";
    public static final String ASK_SHOW_EXTRA_TVA_LA_INCASARE = "ask_show_extra_tva_la_incasare";
    public static final String JASPER_PRINT_FITPAGE = "jasper_print_fitpage";
    public static final String OVERRIDE_PRINT_RESOLUTION = "override_print_resolution";
    public static final String CUSTOM_PRINT_RESOLUTION = "custom_print_resolution";
    public static final String SHOWRCOD = "showrcod";
    public static final String RCOD = "rcod";
    public static final String SHOW_INFO_VATCODE = "show_info_vatcode";
    public static final String IS_VATCODE20_DEFAULT = "is_vatcode20_default";

    /**
     * Keyed by flag name. Every lookup in this class goes through this map, so only names
     * registered in the constructor can be read or written. The public getters and setters, apart
     * from setFlagIfPresent, dereference the lookup result without a null check.
     */
    HashMap<String, Flag> flags = new HashMap<String, Config.Flag>();
    /**
     * Set once in the constructor from the screen height and used only as the text default of
     * rez_pagina.
     */
    int defaultRowsPerPage;
    /**
     * Always null by the time it is used in the constructor, which makes the default of
     * data_restaurare_SBFacturare the text "null".
     */
    Date restoreDate;

    public Config() {
        // getScreenSize needs a display. In a headless JVM it throws HeadlessException, so
        // constructing a Config there fails.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

        // Only an exact height of 768 pixels selects 10 rows. For example, a 1080-pixel screen and
        // a 720-pixel screen both get 15.
        if (dim.height == 768)
        {
            defaultRowsPerPage = 10;
        }
        else
        {
            defaultRowsPerPage = 15;
        }
        restoreDate = null;

        // With the four-argument constructor, the third argument true makes the flag
        // database-backed. The fourth argument picks the config_company table when true and the
        // config table when false.
        this.flags.put("auto_save_pdf", new Flag("auto_save_pdf", "true", true, false));
        this.flags.put("curs_online", new Flag("curs_online", "true", true, false));
        this.flags.put("curs_azi", new Flag("curs_azi", "true", true, false));
        this.flags.put("adaos_curs", new Flag("adaos_curs", "0", true, false));
        // The default is the row count turned into text, for example "15" on a 1080-pixel screen.
        // It is fixed at construction and does not follow later screen changes.
        this.flags.put("rez_pagina", new Flag("rez_pagina", defaultRowsPerPage + "", true, false));
        this.flags.put("insert_articole", new Flag("insert_articole", "true", true, false));
        this.flags.put("one_user_no_login", new Flag("one_user_no_login", "true", true, true));
        this.flags.put("precizie", new Flag("precizie", "false", true, false));
        this.flags.put("tip_stornare", new Flag("tip_stornare", "pozitii", true, false));
        this.flags.put("auto_add_prod", new Flag("auto_add_prod", "false", true, false));

        this.flags.put("suggester_mentiuni", new Flag("suggester_mentiuni", "false", true, false));
        // An empty-string default is still a non-null default, so getValue returns "" for these
        // keys when nothing is stored.
        this.flags.put("smtp_host", new Flag("smtp_host", "", true, false));
        this.flags.put("smtp_port", new Flag("smtp_port", "", true, false));
        this.flags.put("smtp_tls", new Flag("smtp_tls", "", true, false));
        this.flags.put("smtp_user", new Flag("smtp_user", "", true, false));
        this.flags.put("smtp_pass", new Flag("smtp_pass", "", true, false));

        this.flags.put("ecr", new Flag("ecr", "0", true, false));
        this.flags.put("ecr_path", new Flag("ecr_path", "C:\\temp", true, false));
        this.flags.put("ecr_file", new Flag("ecr_file", "bon.inp", true, false));
        this.flags.put("ecr_comments", new Flag("ecr_comments", "", true, false));
        this.flags.put("ecr_addfullnames", new Flag("ecr_addfullnames", "false", true, false));

        this.flags.put("is_cod_configurat", new Flag("is_cod_configurat", "false", true, true));
        this.flags.put("configure_cod", new Flag("configure_cod", "false", true, true));
        this.flags.put("cod_produs", new Flag("cod_produs", "false", true, true)); //modul default asociere cod produs
        this.flags.put("cod_bare", new Flag("cod_bare", "false", true, true));

        //flags pt coduri de bare din sectiunea
        this.flags.put("cod_bare_mode_nir", new Flag("cod_bare_mode_nir", "false", true, true));
        this.flags.put("cod_bare_mode_bon_fiscal", new Flag("cod_bare_mode_bon_fiscal", "false", true, true));
        this.flags.put("cod_bare_mode_factura_fiscala", new Flag("cod_bare_mode_factura_fiscala", "false", true, true));
        this.flags.put("cod_bare_mode_aviz", new Flag("cod_bare_mode_aviz", "false", true, true));
        this.flags.put("cod_bare_mode_factura_avans", new Flag("cod_bare_mode_factura_avans", "false", true, true));
        this.flags.put("cod_bare_mode_factura_storno", new Flag("cod_bare_mode_factura_storno", "false", true, true));
        this.flags.put("cod_bare_mode_factura_proforma", new Flag("cod_bare_mode_factura_proforma", "false", true, true));
        //transfer avize intre gestiuni
        this.flags.put("cod_bare_mode_transfer_depozit", new Flag("cod_bare_mode_transfer_depozit", "false", true, true));
        this.flags.put("cod_bare_mode_transfer_depozit_magazin", new Flag("cod_bare_mode_transfer_depozit_magazin", "false", true, true));
        this.flags.put("cod_bare_mode_transfer_magazin_magazin", new Flag("cod_bare_mode_transfer_magazin_magazin", "false", true, true));
        //bon consum
        this.flags.put("cod_bare_mode_bon_consum", new Flag("cod_bare_mode_bon_consum","false", true,true));

        this.flags.put("operatii_manuale_gestiune", new Flag("operatii_manuale_gestiune", "false", true, true));
        this.flags.put("mesaj_raport_gestiune", new Flag("mesaj_raport_gestiune", "false", true, true));
        this.flags.put("rap_io_show_all", new Flag("rap_io_show_all", "true", true, true));
        this.flags.put("rap_oper_o_zi", new Flag("rap_oper_o_zi", "true", true, true));
        // Concatenating the null restoreDate with "" produces the four-character string "null",
        // not a Java null. getValue therefore returns "null" when no row exists.
        this.flags.put("data_restaurare_SBFacturare", new Flag("data_restaurare_SBFacturare", restoreDate + "", true, true));
        this.flags.put("raport_op_client_explicatie", new Flag("raport_op_client_explicatie", "false", true, false));
        this.flags.put("raport_op_tip_op_explicatie", new Flag("raport_op_tip_op_explicatie", "false", true, false));
        this.flags.put("raport_op_facturi_explicatie", new Flag("raport_op_facturi_explicatie", "false", true, false));
        this.flags.put("raport_op_raport_z", new Flag("raport_op_raport_z", "false", true, false));

        this.flags.put("hide_popup_sold_initial_oper", new Flag("hide_popup_sold_initial_oper", "false", true, true));
        this.flags.put("hide_popup_initial_Reg_casa", new Flag("hide_popup_initial_Reg_casa", "false", true, true));
        this.flags.put("hide_popup_POS_Reg_casa", new Flag("hide_popup_POS_Reg_casa", "false", true, true));

        this.flags.put("ultim_jarper_registru_casa_folosit", new Flag("ultim_jarper_registru_casa_folosit", "1", true, false));
        this.flags.put("mesaj_eroare_stoc_count", new Flag("mesaj_eroare_stoc_count", "0", true, true));
        this.flags.put("mesaj_discount_nir", new Flag("mesaj_discount_nir", "0", true, true));
        this.flags.put("mesaj_pret_adaos_nir", new Flag("mesaj_pret_adaos_nir", "0", true, true));
        this.flags.put("last_resp_id", new Flag("last_resp_id", "0", true, true)); //pt a tine minte id pers răspunzătoare
        this.flags.put("save_extra_info_clienti", new Flag("save_extra_info_clienti", "false", true, true));
        this.flags.put("rap_reg_casa_perioada", new Flag("rap_reg_casa_perioada", "false", true, false));
        this.flags.put("neplatitori_id_ecr", new Flag("neplatitori_id_ecr", "1", true, false));
        this.flags.put("rezolvat_clienti_platitori_TVA", new Flag("rezolvat_clienti_platitori_TVA", "false", true, true));
        this.flags.put("rezolvat_furnizori_platitori_TVA", new Flag("rezolvat_furnizori_platitori_TVA", "false", true, true));
        this.flags.put("show_reprezentant_decl394", new Flag("show_reprezentant_decl394", "false", true, true));
        this.flags.put("show_coduri_speciale_cereale", new Flag("show_coduri_speciale_cereale", "false", true, true));
        this.flags.put("first_entry_to_decl394", new Flag("first_entry_to_decl394", "false", true, true));

        // Registered here with a literal and again nowhere else. COD_BARE_MODE_AVIZ_STORNO is the
        // matching constant for callers.
        this.flags.put("cod_bare_mode_aviz_storno", new Flag("cod_bare_mode_aviz_storno","false", true,true));
        // The key ascunde_TVA_aviz is put twice with identical arguments (here and two lines
        // below). The second put replaces the first, and the map keeps a single entry.
        this.flags.put("ascunde_TVA_aviz", new Flag(ASCUNDE_TVA_AVIZ ,"false", true,false));
        this.flags.put("data_ultim_curs", new Flag(DATA_ULTIM_CURS ,"2012-01-01", true,false));
        this.flags.put("ascunde_TVA_aviz", new Flag(ASCUNDE_TVA_AVIZ ,"false", true,false));
        this.flags.put("use_taxare_inversa", new Flag(USE_TAXARE_INVERSA,"", true,true));

        this.flags.put("ascunde_servicii_nir", new Flag(ASCUNDE_SERVICII_NIR ,"false", true,true));

        this.flags.put("ask_registru_casa", new Flag(ASK_REGISTRU_CASA ,"true", true,true));
        this.flags.put("enable_registru_casa", new Flag(ENABLE_REGISTRU_CASA ,"true", true,true));

        // The text between # marks is left as written in the stored default.
        this.flags.put(SUBIECT, new Flag(SUBIECT,"Documentul #serie numar document#",true,false));

        // Common.isFirmaTest() is evaluated once, when the Config is built. The test variant adds
        // a sentence about payment methods and the due date, and the other variant omits it.
        // Changing that condition later does not change this default.
        this.flags.put(MESAJ, new Flag(MESAJ, Common.isFirmaTest() ?
            "Buna ziua,\n\n" +
            "Atasat va transmitem #tip document# #serie numar document# emisa in data de #data emiterii#, in valoare de #total document#." +
            "Va reamintim ca plata se poate face in numerar sau prin transfer bancar iar ultima zi de plata este #data scadentei#.\n\n" +
            "Multumim pentru colaborare!" :

            "Buna ziua,\n\n"+
            "Atasat va transmitem #tip document# #serie numar document# emisa in data de #data emiterii#, in valoare de #total document#.\n\n"+
            "Multumim pentru colaborare!",true,false) );
        this.flags.put(SHOW_PLACEHOLDERE, new Flag(SHOW_PLACEHOLDERE,"true",true,false));
        this.flags.put(LAST_USED_ALIAS, new Flag(LAST_USED_ALIAS,"",true,true));

        this.flags.put(SHOW_BALLON_FACT_NIR, new Flag(SHOW_BALLON_FACT_NIR,"true",true,true));
        this.flags.put(MESAJ_ERARE_CHITANTE_COUNT, new Flag(MESAJ_ERARE_CHITANTE_COUNT ,"0",true,true));

        this.flags.put(ASCUNDE_SCRIPTIC, new Flag(ASCUNDE_SCRIPTIC ,"false",true,true));
        this.flags.put(SHOW_BALLOON_INVENTAR, new Flag(SHOW_BALLOON_INVENTAR ,"true",true,true));
        // Because ADAUGARE_INDIVIDUALA_INVENTAR_DUP holds the same key, the put on the next line
        // replaces this entry with an equal Flag.
        this.flags.put(ADAUGARE_INDIVIDUALA_INVENTAR, new Flag(ADAUGARE_INDIVIDUALA_INVENTAR ,"true",true,true));
        this.flags.put(ADAUGARE_INDIVIDUALA_INVENTAR_DUP, new Flag(ADAUGARE_INDIVIDUALA_INVENTAR_DUP ,"true",true,true));
        this.flags.put(SHOW_MESAJ_POSIBILITATE_SUSPENDARE, new Flag(SHOW_MESAJ_POSIBILITATE_SUSPENDARE ,"true",true,true));
        this.flags.put(SHOW_MESAJ_BC_PE_NIR, new Flag(SHOW_MESAJ_BC_PE_NIR ,"true",true,true));
        this.flags.put(SHOW_BALLOON_TVA_INCASARE, new Flag(SHOW_BALLOON_TVA_INCASARE ,"true",true,false));
        this.flags.put(ASK_SISTEM_TVA_INCASARE, new Flag(ASK_SISTEM_TVA_INCASARE ,"true",true,true));
        this.flags.put(CHECK_PRET_INV, new Flag(CHECK_PRET_INV ,"true",true,true));
        this.flags.put(SHOW_WARNING_DATA_LIVRARII_INCASARII, new Flag(SHOW_WARNING_DATA_LIVRARII_INCASARII ,"true",true,false));
        this.flags.put(SHOW_BALLOON_CIF_CLIENT, new Flag(SHOW_BALLOON_CIF_CLIENT ,"true",true,false));
        this.flags.put(SHOW_UNKNOWN_TVA, new Flag(SHOW_UNKNOWN_TVA ,"true",true,true));
        this.flags.put(ASK_SHOW_EXTRA_TVA_LA_INCASARE, new Flag(ASK_SHOW_EXTRA_TVA_LA_INCASARE ,"true",true,true));

        // The three-argument constructor with false makes a property-backed flag. Its value is
        // read from and written to Common.properties under the flag's own name, and
        // saveToCompanyConfig stays false.
        this.flags.put("tips", new Flag("tips", "true", false));
        this.flags.put("ecr_logical_number", new Flag("ecr_logical_number", "1", false));
        this.flags.put("server", new Flag("server", "", false));
        this.flags.put("port", new Flag("port", "8090", false));
        this.flags.put("paranoid", new Flag("paranoid", "false", false));
        this.flags.put("accept_ip", new Flag("accept_ip", "false", false));
        this.flags.put("client_user", new Flag("client_user", "", false));
        this.flags.put("client_pass", new Flag("client_pass", "", false));
        this.flags.put("config_retea_first_time", new Flag("config_retea_first_time", "true", false));
        this.flags.put("show_bottom_help", new Flag("show_bottom_help", "true", false));
        this.flags.put("versiune", new Flag("versiune", "4", false));
        this.flags.put("client", new Flag("client", "false", false));
        this.flags.put("show_print_preview", new Flag("show_print_preview", "false", false));
        this.flags.put("show_autocomplet_draft", new Flag("show_autocomplet_draft", "true", false));
        this.flags.put("show_fereastra_save_draft", new Flag("show_fereastra_save_draft", "true", false));
        this.flags.put("hide_cod", new Flag("hide_cod", "false", false));
        this.flags.put("test_update", new Flag("test_update", "false", false));
        this.flags.put("installation_source", new Flag("installation_source", "GS", false));
        this.flags.put("first_run_after_update", new Flag("first_run_after_update", "true", false));
        this.flags.put("cd_key_version", new Flag("cd_key_version", "false", false));
        this.flags.put("cd_key", new Flag("cd_key", "", false));
        this.flags.put("hide_popup_observatii", new Flag("hide_popup_observatii", "false", false));
        this.flags.put("hide_popup_observatii_oper", new Flag("hide_popup_observatii_oper", "false", false));
        this.flags.put(BUTOANE_MICI, new Flag(BUTOANE_MICI, "false", false));
        this.flags.put(IC, new Flag(IC, "", false));
        this.flags.put(LOG_QUERY, new Flag(LOG_QUERY, "false", false));
        this.flags.put(LOG_INSERT_UPDATE, new Flag(LOG_INSERT_UPDATE, "true", false));
        this.flags.put(HIDE_NR_POZITII, new Flag(HIDE_NR_POZITII, "false", false));
        // The default is markup text passed through as-is. getValue returns it unchanged when the
        // property is absent.
        this.flags.put(TEXT_ART_152, new Flag(TEXT_ART_152, "<style pdfFontName='arial.ttf' size='7'>regimul marjei<br/>agentii turism</style>", false));
        this.flags.put(FETCH_CIF_ORDER, new Flag(FETCH_CIF_ORDER, "21", false));
        this.flags.put(JASPER_PRINT_FITPAGE, new Flag(JASPER_PRINT_FITPAGE, "true", false));
        this.flags.put(OVERRIDE_PRINT_RESOLUTION, new Flag(OVERRIDE_PRINT_RESOLUTION, "true", false));
        this.flags.put(CUSTOM_PRINT_RESOLUTION, new Flag(CUSTOM_PRINT_RESOLUTION, "", false));
        this.flags.put(SHOWRCOD, new Flag(SHOWRCOD, "false", false));
        this.flags.put(RCOD, new Flag(RCOD, "", false));
        // Although listed among the property-backed flags, these two use the four-argument form
        // with true, true. They are stored in the config_company table.
        this.flags.put(SHOW_INFO_VATCODE, new Flag(SHOW_INFO_VATCODE, "true", true,true));
        this.flags.put(IS_VATCODE20_DEFAULT, new Flag(IS_VATCODE20_DEFAULT, "false", true,true));

    }

    /**
     * The loadAll path preloads every flag. Without it, flags are fetched lazily on first
     * getValue.
     */
    public Config(boolean loadAll) {
        // The no-argument constructor runs first, so every flag exists before loadAll tries to
        // fill it.
        this();
        if (loadAll)
            loadAll();
    }

    /**
     * Does the bulk read that the lazy getValue path would otherwise do flag by flag. It returns
     * this so a call can be chained onto a new Config.
     */
    public Config loadAll() {
        DBAccess.queryWithHandler("select * from config",
                null, new ResultSetHandler() {
                    @Override
                    public Object handle(ResultSet rs) throws SQLException {

                        while (rs.next()) {
                            // Rows whose key is not registered in the map are ignored. Rows for
                            // property-backed flags are also skipped by the isSaveToDB check.
                            Flag flag = flags.get(rs.getString("key"));
                            // setValue also marks the flag loaded, so later getValue calls use
                            // this value without querying again. A database flag with no row in
                            // either table stays unloaded and is still fetched lazily later.
                            if (flag != null && flag.isSaveToDB()) flag.setValue(rs.getString("value"));
                        }
                        return null;
                    }
                });
        // config_company is read after config and does not check which table a flag belongs to. A
        // key present in both tables ends with the config_company value, because that setValue
        // runs last.
        DBAccess.queryWithHandler("select * from config_company",
                null, new ResultSetHandler() {
                    @Override
                    public Object handle(ResultSet rs) throws SQLException {

                        while (rs.next()) {
                            Flag flag = flags.get(rs.getString("key"));
                            if (flag != null && flag.isSaveToDB()) flag.setValue(rs.getString("value"));
                        }
                        return null;
                    }
                });
        // Property-backed flags are overwritten even when the property is absent, leaving their
        // value null. getValue then falls back to the default.
        for (Flag flag : flags.values()) {
            // Every property-backed flag is marked loaded here, so getValue never reads the
            // properties for it again in this instance.
            if (!flag.isSaveToDB())
                flag.setValue(Common.properties.getProperty(flag.getName()));

        }
        return this;
    }

    /**
     * Fetches a single flag's value, choosing the source from the flag's storage settings. It
     * stores the result in the flag rather than returning it.
     */
    protected String loadFlag(Flag flag) {
        if (flag.isSaveToDB()) {
            // Company flags are looked up only in config_company and the others only in config.
            // Unlike loadAll, the value cannot come from the other table.
            if (flag.isSaveToCompanyConfig())
                flag.setValue((String) DBAccess.queryWithHandler("select * from config_company where key=?",
                        new Object[]{flag.getName()}, new ResultSetHandler() {
                            @Override
                            public Object handle(ResultSet rs) throws SQLException {

                                // Only the first matching row is used. When no row matches, the
                                // handler returns null, and the flag is still marked loaded with a
                                // null value so the query is not repeated.
                                if (rs.next()) {
                                    return rs.getString("value");
                                }
                                return null;
                            }
                        }));
            else
                flag.setValue((String) DBAccess.queryWithHandler("select * from config where key=?",
                        new Object[]{flag.getName()}, new ResultSetHandler() {
                            @Override
                            public Object handle(ResultSet rs) throws SQLException {

                                if (rs.next()) {
                                    return rs.getString("value");
                                }
                                return null;
                            }
                        }));
        } else
            flag.setValue(Common.properties.getProperty(flag.getName()));


        // Always null. Callers read the result through flag.getValue().
        return null;
    }

    /**
     * Writes every flag that holds a value inside one transaction opened for user and fkey. The
     * properties file is written only after the commit.
     */
    public void saveAll(String user, String fkey) {
        try {

            DBAccess.beginTransaction(user, fkey);

            for (Flag flag : flags.values()) {
                // A null value means the flag was never loaded or was set to null, so defaults are
                // never written out by this method.
                if (flag.getValue() == null)
                    continue;
                if (flag.isSaveToDB()) {
                    // Delegates to upsertRow. That method catches and prints errors from its own
                    // INSERT or UPDATE, so only failures of the lookup query reach the catch below
                    // and trigger the rollback.
                    upsertRow(flag.isSaveToCompanyConfig() ? "config_company" : "config", flag.getName(), flag.getValue());
                } else {
                    // Property-backed flags only change the in-memory properties here. They reach
                    // disk through Common.saveProperties after the commit.
                    Common.properties.put(flag.getName(), flag.getValue());
                }
            }
            DBAccess.commitTransaction(user, fkey);

            Common.saveProperties();

        } catch (SQLException e) {
            // On an SQLException the transaction is rolled back and Common.saveProperties is not
            // reached.
            System.err.println(e.getMessage());
            DBAccess.rollbackTransaction(user, fkey);
        }
    }


    /**
     * Inserts a key/value row into the given table or updates the existing one. The choice is
     * based on a prior SELECT for the key.
     */
    public void upsertRow(String table, String key, String value) throws SQLException {
        String valueDb = null;
        int id = -1;
        // The table name is concatenated into the SQL. Within this class it is only ever the
        // literal "config" or "config_company".
        String sql = "SELECT id, value FROM " + table + " WHERE key = ?";
        ResultSet rs = DBAccess.queryRowsWithParams(sql, new Object[]{key});
        // If several rows share the key, only the first row's value decides between INSERT and
        // UPDATE. The UPDATE then rewrites all rows with that key.
        if (rs.next()) {
            valueDb = rs.getString("value");
            id = rs.getInt("id");
        }
        // The lookup result set is closed before the write so the write runs after the read has
        // finished.
        rs.close();
        try {
            // A row whose stored value is NULL counts as absent, so an INSERT is issued for that
            // key as well.
            if (valueDb == null)
                DBAccess.fetchUidWithParams("INSERT INTO " + table + "(key, value) values (?, ?)", new Object[]{key, value});
            else
                DBAccess.fetchUidWithParams("UPDATE " + table + " SET value= ? WHERE key = ?", new Object[]{value, key});
        } catch (Exception e) {
            // Exceptions from the INSERT or UPDATE are printed and not rethrown. The caller cannot
            // tell the write failed.
            e.printStackTrace();
        }


    }


    /**
     * Same write path as saveAll, but inside a client transaction and with the upsert done inline.
     * Returns true after commit and false after a rollback.
     */
    public boolean saveAllToDb() {
        try {
            DBAccess.beginClientTransaction();

            for (Flag flag : flags.values()) {
                // As in saveAll, flags with a null value are skipped, so only loaded or explicitly
                // set values are written.
                if (flag.getValue() == null)
                    continue;
                if (flag.isSaveToDB()) {
                    //upsert
                    String valueDb = null;
                    // The target table follows the same company rule used by loadFlag and
                    // setValue.
                    String table = (flag.isSaveToCompanyConfig()) ? "config_company" : "config";
                    String sql = "SELECT id, value FROM " + table + " WHERE key = ?";
                    ResultSet rs = DBAccess.queryRowsWithParams(sql, new Object[]{flag.getName()});
                    if (rs.next()) {
                        valueDb = rs.getString("value");
                    }
                    rs.close();
                    // A NULL stored value again leads to an INSERT. Unlike upsertRow, an exception
                    // from this write is not caught here, so it aborts the whole save.
                    if (valueDb == null)
                        DBAccess.fetchUidWithParams("INSERT INTO " + table + "(key, value) values (?, ?)", new Object[]{flag.getName(), flag.getValue()});
                    else
                        DBAccess.fetchUidWithParams("UPDATE " + table + " SET value= ? WHERE key = ?", new Object[]{flag.getValue(), flag.getName()});

                } else {
                    Common.properties.put(flag.getName(), flag.getValue());
                }
            }
            DBAccess.commitClientTransaction();
            // Properties are saved only after the database commit succeeds.
            Common.saveProperties();
        } catch (Exception e) {
            // Any exception, including one from the INSERT or UPDATE, rolls back the client
            // transaction. The method then returns false, and the properties file is not written.
            DBAccess.rollbackClientTransaction();
            System.err.println(e.getMessage());
            return false;
        }
        return true;
    }


    /**
     * Persists the value at once and then updates the cached flag. Database flags go through
     * upsertRow outside any transaction started here, and property flags go to the properties
     * file.
     */
    public void setValue(String flagName, String value) {

        // flagName must be registered in the constructor. An unknown name gives null here, and the
        // next line throws NullPointerException.
        Flag flag = flags.get(flagName);
        if (flag.isSaveToDB()) {
            try {
                // A failure of the lookup query is only printed. The cached value below is still
                // changed, so getValue reflects the new value even if nothing was stored.
                upsertRow(flag.isSaveToCompanyConfig() ? "config_company" : "config", flagName, value);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        } else {
            // A null value leaves the stored property untouched. Because the flag is still set to
            // null below, getValue returns the default for the rest of this instance's life.
            if (value != null)
                Common.properties.setProperty(flag.getName(), value);

            // The properties file is written on every call for property-backed flags, even when
            // value is null and nothing changed.
            Common.saveProperties();
        }
        flag.setValue(value);

    }

    /**
     * The user and firma arguments are not used here, so this behaves exactly like setValue(String,
     * String).
     */
    public void setValue(String flagName, String value, String user, String firma) {

        // Same unknown-name rule as the two-argument setValue: an unregistered flagName gives null
        // here and the next line throws NullPointerException.
        Flag flag = flags.get(flagName);
        if (flag.isSaveToDB()) {
            try {
                upsertRow(flag.isSaveToCompanyConfig() ? "config_company" : "config", flagName, value);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        } else {
            if (value != null)
                Common.properties.setProperty(flag.getName(), value);

            Common.saveProperties();
        }
        flag.setValue(value);
    }

    /**
     * Looks up the flag, loads it once if needed, and falls back to the default when the value is
     * null. An unregistered name makes the next line throw NullPointerException.
     */
    public String getValue(String name) {
        Flag flag = this.flags.get(name);
        // The first call for a flag queries storage, and later calls use the cached value. Calling
        // setLoaded(false) on the Flag forces another query.
        if (!flag.isLoaded()) {
            this.loadFlag(flag);
        }
        // For example, if is_vatcode20_default has no row in config_company, loadFlag stores null
        // and this returns the default "false".
        if (flag.getValue() == null)
            return flag.getDefaultValue();
        return flag.getValue();
    }

    /**
     * This works like getValue(String), but a first load runs the query for the given user and
     * company.
     */
    public String getValue(String name, String user, String firma) {
        Flag flag = this.flags.get(name);
        // If the flag was already loaded through either getValue, loadAll or a setter, no query
        // for this user and company runs, and the cached value is returned as-is.
        if (!flag.isLoaded()) {
            this.loadFlag(flag, user, firma);
        }
        if (flag.getValue() == null)
            return flag.getDefaultValue();
        return flag.getValue();
    }

    /**
     * Same table choice and null handling as loadFlag(Flag), but database lookups go through
     * queryWithHandlerFor with the given user and company. Property-backed flags ignore user and
     * firma.
     */
    protected String loadFlag(Flag flag, String user, String firma) {

        if (flag.isSaveToDB()) {
            if (flag.isSaveToCompanyConfig())
                flag.setValue((String) DBAccess.queryWithHandlerFor("select * from config_company where key=?",
                        new Object[]{flag.getName()}, new ResultSetHandler() {
                            @Override
                            public Object handle(ResultSet rs) throws SQLException {

                                // As in loadFlag(Flag), a missing row yields null and the flag is
                                // still marked loaded.
                                if (rs.next()) {
                                    return rs.getString("value");
                                }
                                return null;
                            }
                        }, user, firma));
            else
                flag.setValue((String) DBAccess.queryWithHandlerFor("select * from config where key=?",
                        new Object[]{flag.getName()}, new ResultSetHandler() {
                            @Override
                            public Object handle(ResultSet rs) throws SQLException {

                                if (rs.next()) {
                                    return rs.getString("value");
                                }
                                return null;
                            }
                        }, user, firma));
        } else
            flag.setValue(Common.properties.getProperty(flag.getName()));
        // Always null. The loaded value is read back through the flag.
        return null;
    }

    /**
     * Changes only the cached value, without touching the database or properties. The change is
     * persisted only by a later saveAll or saveAllToDb. Returns false for an unregistered name
     * instead of throwing.
     */
    public boolean setFlagIfPresent(String flagName, String value) {
        Flag flag = flags.get(flagName);
        if (flag == null) {
            return false;
        }
        // A null value here marks the flag loaded, so getValue returns the default and the save
        // methods skip it.
        flag.setValue(value);
        return true;
    }

    /**
     * Copies the key/value pairs of the most recent config_old snapshot into config or
     * config_company in one transaction. The in-memory flags of this instance are not updated.
     */
    public void importOldConfig(String user, String fkey) {
        try {
            DBAccess.beginTransaction(user, fkey);
            HashMap<String, Flag> dbExistingMap = new HashMap<>();
            // Only rows of the highest config_id are read, so older snapshots are ignored.
            ResultSet rs = DBAccess.queryPreparedRowSet("SELECT * FROM config_old WHERE config_id = (SELECT MAX(config_id) FROM config_old)",
                    new Object[]{},
                    user,
                    fkey);


            while (rs.next()) {
                // Rows with a null key or value are skipped and never copied.
                if (rs.getString("key") == null || rs.getString("value") == null)
                    continue;
                // A temporary Flag carries the old value in its default slot. This is why the
                // inserts below read getDefaultValue. A key repeated within the snapshot keeps its
                // last row.
                dbExistingMap.put(rs.getString("key"), new Flag(rs.getString("key"), rs.getString("value"), true));
            }
            rs.close();
            if (dbExistingMap != null && dbExistingMap.size() > 0) {
                for (String key : dbExistingMap.keySet()) {
                    // Only registered company flags go to config_company. Keys not registered in
                    // this class fall to the else branch and go to config.
                    if (flags.get(key) != null && flags.get(key).isSaveToCompanyConfig()) {
                        // Plain INSERT, not the upsert used elsewhere. Rows already present for
                        // the same key are not updated here.
                        DBAccess.executePreparedUpdate("INSERT INTO config_company (key, value) VALUES (?, ?)",
                                new Object[]{key, dbExistingMap.get(key).getDefaultValue()}, user, fkey);
                    } else {
                        DBAccess.executePreparedUpdate("INSERT INTO config (key, value) VALUES (?, ?)",
                                new Object[]{key, dbExistingMap.get(key).getDefaultValue()}, user, fkey);
                    }
                }
            }
            // Any SQLException before this point rolls back every insert of the import. An empty
            // snapshot commits without writing anything.
            DBAccess.commitTransaction(user, fkey);
        } catch (SQLException e) {
            System.err.println(e.getMessage());
            DBAccess.rollbackTransaction(user, fkey);
        }
    }




    /**
     * One setting: its name, a default, the current value and where it is stored. The value stays
     * null until it is loaded or set, and the loaded flag records whether that has happened.
     */
    public static class Flag {
        String name, value, defaultValue;
        /**
         * loaded is true once setValue has been called, even with null. Config uses it to decide
         * whether a lookup is still needed.
         */
        boolean saveToDB, loaded = false;
        /**
         * Only consulted when saveToDB is true, where it picks config_company over config.
         */
        boolean saveToCompanyConfig = false;

        /**
         * Leaves saveToCompanyConfig false. When saveToDB is true, the flag is stored in config.
         */
        public Flag(String name, String defaultValue, boolean saveToDB) {
            this.name = name;
            this.defaultValue = defaultValue;
            this.saveToDB = saveToDB;
        }

        public Flag(String name, String defaultValue, boolean saveToDB, boolean saveToCompanyConfig) {
            this.name = name;
            this.defaultValue = defaultValue;
            this.saveToDB = saveToDB;
            this.saveToCompanyConfig = saveToCompanyConfig;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSaveToDB() {
            return saveToDB;
        }

        public void setSaveToDB(boolean saveToDB) {
            this.saveToDB = saveToDB;
        }

        public String getValue() {
            return value;
        }

        /**
         * Setting any value, null included, also marks the flag loaded, which stops Config from
         * querying for it again.
         */
        public void setValue(String value) {
            this.value = value;
            this.loaded = true;
        }

        public boolean isLoaded() {
            return loaded;
        }

        /**
         * Passing false makes the next Config.getValue call reload the flag from its storage.
         */
        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

        public boolean isSaveToCompanyConfig() {
            return saveToCompanyConfig;
        }

        public void setSaveToCompanyConfig(boolean saveToCompanyConfig) {
            this.saveToCompanyConfig = saveToCompanyConfig;
        }
    }
}
