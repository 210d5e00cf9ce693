-- Schema of a company database (firme/<name>/dbfile/facturi.db) and the rows the code expects.
-- Run by norsatro.Updates on every update: tables are created when absent, missing columns are
-- added, and the rows below are inserted only when absent. Flags are 'y'/'n', dates ISO text.

-- Sales documents
CREATE TABLE IF NOT EXISTS facturi (
    factura_id INTEGER PRIMARY KEY, configuratie_id INTEGER, serie_id INTEGER, flag_id INTEGER,
    layout_id INTEGER DEFAULT 1, print_id INTEGER DEFAULT 1, user_id INTEGER,
    iban_id1 INTEGER, iban_id2 INTEGER, iban_id3 INTEGER, iban_id4 INTEGER,
    numar TEXT, serie TEXT, moneda TEXT DEFAULT 'RON', cod_limba TEXT DEFAULT 'RO', mentiuni TEXT DEFAULT '',
    aviz TEXT DEFAULT '', observatii TEXT DEFAULT '',
    valoare REAL DEFAULT 0, valoare_TVA REAL DEFAULT 0, valoare_totala REAL DEFAULT 0,
    v_valoare REAL DEFAULT 0, v_valoare_TVA REAL DEFAULT 0, v_valoare_totala REAL DEFAULT 0, curs_schimb REAL DEFAULT 1,
    termen_plata INTEGER DEFAULT 0, tip_factura TEXT DEFAULT 'n', stornata TEXT DEFAULT 'n', discount TEXT DEFAULT 'n',
    incasata TEXT DEFAULT 'n', tip_operatiune TEXT DEFAULT '', anulata TEXT DEFAULT 'n',
    data_emiterii TEXT, data_scadentei TEXT, data_expedierii TEXT, ora_emitere TEXT,
    client_id INTEGER, client_denumire TEXT DEFAULT '', client_cif TEXT DEFAULT '', client_reg_com TEXT DEFAULT '',
    cod_client TEXT DEFAULT '', client_adresa TEXT DEFAULT '', client_localitate TEXT DEFAULT '', client_judet TEXT DEFAULT '',
    client_tara TEXT DEFAULT '', client_banca TEXT DEFAULT '', client_IBAN TEXT DEFAULT '', client_email TEXT DEFAULT '',
    client_pers_contact TEXT DEFAULT '', client_telefon TEXT DEFAULT '', client_precizie INTEGER DEFAULT 2, client_nou INTEGER DEFAULT 0,
    delegat_id INTEGER, delegat_nume TEXT DEFAULT '', delegat_buletin TEXT DEFAULT '', delegat_auto TEXT DEFAULT '',
    intocmitor_id INTEGER, intocmitor_nume TEXT DEFAULT '', intocmitor_cnp TEXT DEFAULT '',
    cota_TVA INTEGER, data_livrarii TEXT, data_incasarii_avans TEXT, tva_la_incasare TEXT DEFAULT 'n',
    valoare_baza_colectata REAL DEFAULT 0, valoare_tva_colectata REAL DEFAULT 0,
    v_valoare_baza_colectata REAL DEFAULT 0, v_valoare_tva_colectata REAL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS facturi_articole (
    fa_id INTEGER PRIMARY KEY, factura_id INTEGER, articol_id INTEGER, denumire TEXT DEFAULT '', um TEXT DEFAULT '',
    cod TEXT DEFAULT '', pret REAL DEFAULT 0, cantitate REAL DEFAULT 0, valoare REAL DEFAULT 0, tva REAL DEFAULT 0,
    tva_id INTEGER, cota_tva INTEGER, storno_id INTEGER, storno_pt_factura_id INTEGER, fa_stornata_id INTEGER,
    articol_tradus TEXT DEFAULT '', um_tradus TEXT DEFAULT '', isDiscount TEXT DEFAULT 'n', procent_discount REAL DEFAULT 0,
    bon_id INTEGER, gestiune_predatoare TEXT DEFAULT '', is_serviciu INTEGER DEFAULT 0
);
CREATE TABLE IF NOT EXISTS avize (
    aviz_id INTEGER PRIMARY KEY, configuratie_id INTEGER, serie_id INTEGER, flag_id INTEGER,
    layout_id INTEGER DEFAULT 1, print_id INTEGER DEFAULT 1, user_id INTEGER,
    iban_id1 INTEGER, iban_id2 INTEGER, iban_id3 INTEGER, iban_id4 INTEGER,
    numar TEXT, serie TEXT, moneda TEXT DEFAULT 'RON', cod_limba TEXT DEFAULT 'RO', mentiuni TEXT DEFAULT '', observatii TEXT DEFAULT '',
    valoare REAL DEFAULT 0, valoare_TVA REAL DEFAULT 0, valoare_totala REAL DEFAULT 0,
    v_valoare REAL DEFAULT 0, v_valoare_TVA REAL DEFAULT 0, v_valoare_totala REAL DEFAULT 0, curs_schimb REAL DEFAULT 1,
    termen_plata INTEGER DEFAULT 0, tip_factura TEXT DEFAULT 'n', stornata TEXT DEFAULT 'n', discount TEXT DEFAULT 'n',
    incasata TEXT DEFAULT 'n', tip_operatiune TEXT DEFAULT '', anulata TEXT DEFAULT 'n',
    data_emiterii TEXT, data_scadentei TEXT, data_expedierii TEXT, ora_emitere TEXT,
    client_id INTEGER, client_denumire TEXT DEFAULT '', client_cif TEXT DEFAULT '', client_reg_com TEXT DEFAULT '',
    cod_client TEXT DEFAULT '', client_adresa TEXT DEFAULT '', client_localitate TEXT DEFAULT '', client_judet TEXT DEFAULT '',
    client_tara TEXT DEFAULT '', client_banca TEXT DEFAULT '', client_IBAN TEXT DEFAULT '', client_email TEXT DEFAULT '',
    client_pers_contact TEXT DEFAULT '', client_telefon TEXT DEFAULT '', client_precizie INTEGER DEFAULT 2, client_nou INTEGER DEFAULT 0,
    delegat_id INTEGER, delegat_nume TEXT DEFAULT '', delegat_buletin TEXT DEFAULT '', delegat_auto TEXT DEFAULT '',
    intocmitor_id INTEGER, intocmitor_nume TEXT DEFAULT '', intocmitor_cnp TEXT DEFAULT '', cota_TVA INTEGER
);
CREATE TABLE IF NOT EXISTS avize_articole (
    aa_id INTEGER PRIMARY KEY, aviz_id INTEGER, articol_id INTEGER, denumire TEXT DEFAULT '', um TEXT DEFAULT '',
    cod TEXT DEFAULT '', pret REAL DEFAULT 0, cantitate REAL DEFAULT 0, valoare REAL DEFAULT 0, tva REAL DEFAULT 0,
    tva_id INTEGER, cota_tva INTEGER, storno_id INTEGER, articol_tradus TEXT DEFAULT '', um_tradus TEXT DEFAULT '',
    isDiscount TEXT DEFAULT 'n', procent_discount REAL DEFAULT 0, gestiune_predatoare TEXT DEFAULT '',
    is_serviciu INTEGER DEFAULT 0, storno_pt_aviz_id INTEGER, aa_stornat_id INTEGER
);
CREATE TABLE IF NOT EXISTS proforme (
    proforma_id INTEGER PRIMARY KEY, configuratie_id INTEGER, serie_id INTEGER, flag_id INTEGER,
    layout_id INTEGER DEFAULT 1, print_id INTEGER DEFAULT 1, user_id INTEGER,
    iban_id1 INTEGER, iban_id2 INTEGER, iban_id3 INTEGER, iban_id4 INTEGER,
    numar TEXT, serie TEXT, moneda TEXT DEFAULT 'RON', cod_limba TEXT DEFAULT 'RO', mentiuni TEXT DEFAULT '',
    aviz TEXT DEFAULT '', observatii TEXT DEFAULT '',
    valoare REAL DEFAULT 0, valoare_TVA REAL DEFAULT 0, valoare_totala REAL DEFAULT 0,
    v_valoare REAL DEFAULT 0, v_valoare_TVA REAL DEFAULT 0, v_valoare_totala REAL DEFAULT 0, curs_schimb REAL DEFAULT 1,
    termen_plata INTEGER DEFAULT 0, stornata TEXT DEFAULT 'n', discount TEXT DEFAULT 'n',
    incasata TEXT DEFAULT 'n', tip_operatiune TEXT DEFAULT '', anulata TEXT DEFAULT 'n',
    data_emiterii TEXT, data_scadentei TEXT, data_expedierii TEXT, ora_emitere TEXT,
    client_id INTEGER, client_denumire TEXT DEFAULT '', client_cif TEXT DEFAULT '', client_reg_com TEXT DEFAULT '',
    cod_client TEXT DEFAULT '', client_adresa TEXT DEFAULT '', client_localitate TEXT DEFAULT '', client_judet TEXT DEFAULT '',
    client_tara TEXT DEFAULT '', client_banca TEXT DEFAULT '', client_IBAN TEXT DEFAULT '', client_email TEXT DEFAULT '',
    client_pers_contact TEXT DEFAULT '', client_telefon TEXT DEFAULT '', client_precizie INTEGER DEFAULT 2, client_nou INTEGER DEFAULT 0,
    delegat_id INTEGER, delegat_nume TEXT DEFAULT '', delegat_buletin TEXT DEFAULT '', delegat_auto TEXT DEFAULT '',
    intocmitor_id INTEGER, intocmitor_nume TEXT DEFAULT '', intocmitor_cnp TEXT DEFAULT '', cota_TVA INTEGER
);
CREATE TABLE IF NOT EXISTS proforme_articole (
    pa_id INTEGER PRIMARY KEY, proforma_id INTEGER, articol_id INTEGER, denumire TEXT DEFAULT '', um TEXT DEFAULT '',
    cod TEXT DEFAULT '', pret REAL DEFAULT 0, cantitate REAL DEFAULT 0, valoare REAL DEFAULT 0, tva REAL DEFAULT 0,
    tva_id INTEGER, cota_tva INTEGER, storno_id INTEGER, articol_tradus TEXT DEFAULT '', um_tradus TEXT DEFAULT '',
    gestiune_predatoare TEXT DEFAULT '', isDiscount TEXT DEFAULT 'n', procent_discount REAL DEFAULT 0, is_serviciu INTEGER DEFAULT 0
);
CREATE TABLE IF NOT EXISTS stornari (storno_id INTEGER PRIMARY KEY, factura_id INTEGER, factura_storno_id INTEGER,
    valoare_stornata REAL DEFAULT 0, tva_stornat REAL DEFAULT 0);
CREATE TABLE IF NOT EXISTS avize_facturate (id INTEGER PRIMARY KEY, aviz_id INTEGER, factura_id INTEGER);
CREATE TABLE IF NOT EXISTS avize_nir (id INTEGER PRIMARY KEY, aviz_id INTEGER, tranzactie_id INTEGER);
CREATE TABLE IF NOT EXISTS transfer_aviz_nir (id INTEGER PRIMARY KEY, tranzactie_id INTEGER, aviz_id INTEGER);
CREATE TABLE IF NOT EXISTS discount_articole (id INTEGER PRIMARY KEY, xa_id_discount INTEGER, pt_xa_id INTEGER, tip_doc TEXT);
CREATE TABLE IF NOT EXISTS doc_activate (id INTEGER PRIMARY KEY, tip_doc TEXT, serie_id INTEGER, numar TEXT, old_tr_id INTEGER,
    UNIQUE (tip_doc, serie_id, numar));
CREATE TABLE IF NOT EXISTS mentiuni (id INTEGER PRIMARY KEY, mentiune TEXT, tip_document TEXT, deleted TEXT DEFAULT 'n');

-- Receipts and payments
CREATE TABLE IF NOT EXISTS incasari (
    incasare_id INTEGER PRIMARY KEY, data_incasare TEXT, serie_id INTEGER, serie TEXT DEFAULT '', numar TEXT DEFAULT '',
    chitanta TEXT DEFAULT 'n', v_valoare_incasata REAL DEFAULT 0, valoare REAL DEFAULT 0, curs REAL DEFAULT 1,
    moneda TEXT DEFAULT 'RON', cod_limba TEXT DEFAULT 'RO', anulata TEXT DEFAULT 'n', iban_id INTEGER, configuratie_id INTEGER,
    flag_id INTEGER, print_id INTEGER DEFAULT 1,
    denumire_client TEXT DEFAULT '', adresa_client TEXT DEFAULT '', localitate_client TEXT DEFAULT '', judet_client TEXT DEFAULT '',
    cif_client TEXT DEFAULT '', reg_com_client TEXT DEFAULT '', client_email TEXT DEFAULT '', client_pers_contact TEXT DEFAULT '',
    client_telefon TEXT DEFAULT '', precizie_client INTEGER DEFAULT 2, client_nou INTEGER DEFAULT 0,
    text TEXT DEFAULT '', text_tr TEXT DEFAULT '', serie_numar_factura TEXT DEFAULT '', observatii TEXT DEFAULT '',
    tip_incasare TEXT DEFAULT '', tip_incasare_plata TEXT DEFAULT 'i'
);
CREATE TABLE IF NOT EXISTS incasari_facturi (incasari_facturi_id INTEGER PRIMARY KEY, incasare_id INTEGER, factura_id INTEGER,
    document_achizitie_id INTEGER DEFAULT 0, val_factura REAL DEFAULT 0, val_document REAL DEFAULT 0);
CREATE TABLE IF NOT EXISTS incasari_proforme (incasari_proforme_id INTEGER PRIMARY KEY, proforma_id INTEGER, factura_id INTEGER,
    data_incasarii TEXT, valoare_fara_tva REAL DEFAULT 0, valoare_tva REAL DEFAULT 0);
CREATE TABLE IF NOT EXISTS bonuri (bon_id INTEGER PRIMARY KEY, incasare_id INTEGER, config_id INTEGER, data_emitere TEXT,
    anulata TEXT DEFAULT 'n', tip_plata_incasare_id INTEGER, numar TEXT DEFAULT '', cif_client TEXT DEFAULT '');
CREATE TABLE IF NOT EXISTS tipuri_plati_incasari (tip_plata_incasare_id INTEGER PRIMARY KEY, nume TEXT UNIQUE);
CREATE TABLE IF NOT EXISTS operatiuni_casa (
    operatiune_id INTEGER PRIMARY KEY, angajat_id INTEGER, nume_angajat TEXT DEFAULT '', functie_angajat TEXT DEFAULT '',
    cnp_angajat TEXT DEFAULT '', nume_operatiune TEXT, tip_operatiune TEXT, numar_document TEXT DEFAULT '', descriere TEXT DEFAULT '',
    moneda TEXT DEFAULT 'RON', valoare REAL DEFAULT 0, v_valoare REAL DEFAULT 0, curs REAL DEFAULT 1, data TEXT,
    fk_id INTEGER, nr_anexa TEXT DEFAULT '', deleted TEXT DEFAULT 'n'
);

-- Purchases
CREATE TABLE IF NOT EXISTS documente_achizitii (
    document_achizitie_id INTEGER PRIMARY KEY, data TEXT, data_scadenta TEXT, serie_numar TEXT DEFAULT '', explicatie TEXT DEFAULT '',
    nume_operatiune TEXT DEFAULT '', tip_plati TEXT DEFAULT '', tip_document TEXT DEFAULT 'n', precizie INTEGER DEFAULT 2,
    tva_id INTEGER, furnizor_id INTEGER,
    furnizor_denumire TEXT DEFAULT '', furnizor_cif TEXT DEFAULT '', furnizor_reg_com TEXT DEFAULT '', furnizor_cod TEXT DEFAULT '',
    furnizor_adresa TEXT DEFAULT '', furnizor_localitate TEXT DEFAULT '', furnizor_judet TEXT DEFAULT '', furnizor_tara TEXT DEFAULT '',
    furnizor_banca TEXT DEFAULT '', furnizor_iban TEXT DEFAULT '', furnizor_email TEXT DEFAULT '', furnizor_telefon TEXT DEFAULT '',
    furnizor_contact TEXT DEFAULT '',
    valoare REAL DEFAULT 0, v_valoare REAL DEFAULT 0, valoare_tva REAL DEFAULT 0, v_valoare_tva REAL DEFAULT 0,
    valoare_totala REAL DEFAULT 0, v_valoare_totala REAL DEFAULT 0, curs REAL DEFAULT 1, moneda TEXT DEFAULT 'RON', anulata TEXT DEFAULT 'n'
);
CREATE TABLE IF NOT EXISTS documente_achizitii_detalii (
    detaliu_id INTEGER PRIMARY KEY, document_achizitie_id INTEGER,
    total_tva_t_inversa REAL DEFAULT 0, v_total_tva_t_inversa REAL DEFAULT 0, total_f_tva_t_inversa REAL DEFAULT 0,
    v_total_f_tva_t_inversa REAL DEFAULT 0, total_tva_SDD REAL DEFAULT 0, v_total_tva_SDD REAL DEFAULT 0,
    total_f_tva_SDD REAL DEFAULT 0, v_total_f_tva_SDD REAL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS legaturi_nir_documente_achizitii_plati (leg_id INTEGER PRIMARY KEY, document_achizitie_id INTEGER, nir_id INTEGER);

-- Stock
CREATE TABLE IF NOT EXISTS tranzactii (
    tranzactie_id INTEGER PRIMARY KEY, serie_id INTEGER DEFAULT 0, serie TEXT DEFAULT '', nr_doc TEXT, tip_doc TEXT,
    tip_operatie TEXT, status TEXT DEFAULT 'v', data TEXT, client_id INTEGER DEFAULT 0, furnizor_id INTEGER DEFAULT 0,
    predator_gestiune_id INTEGER DEFAULT 0, primitor_gestiune_id INTEGER DEFAULT 0, angajat_id INTEGER DEFAULT 0,
    serie_factura TEXT DEFAULT '', numar_factura TEXT DEFAULT '', tip_nrfact TEXT DEFAULT '', precizie INTEGER DEFAULT 2,
    tranzactie_stornata_id INTEGER DEFAULT 0, delegat TEXT DEFAULT '', auto TEXT DEFAULT '', comisie_receptie TEXT DEFAULT '',
    mentiuni TEXT DEFAULT '', gestionar TEXT DEFAULT '', observatii TEXT DEFAULT ''
);
CREATE TABLE IF NOT EXISTS tranzactii_detalii (
    tranzactie_detaliu_id INTEGER PRIMARY KEY, tranzactie_id INTEGER, articol_id INTEGER, cantitate REAL DEFAULT 0,
    pret REAL DEFAULT 0, tva_id INTEGER, aa_id INTEGER, fa_id INTEGER, td_id INTEGER, articol_denumire TEXT DEFAULT '',
    articol_um TEXT DEFAULT '', articol_cod TEXT DEFAULT '', is_serviciu INTEGER DEFAULT 0, cota_tva INTEGER,
    pret_vanzare REAL, discount_aplicat INTEGER DEFAULT 0
);
CREATE TABLE IF NOT EXISTS tranzactii_detalii_reale (
    tranzactie_detaliu_r_id INTEGER PRIMARY KEY, tranzactie_detaliu_id INTEGER, cantitate REAL DEFAULT 0,
    cantitate_stornata REAL DEFAULT 0, cantitate_conform_doc REAL DEFAULT 0, pret_intrare REAL DEFAULT 0,
    pret_iesire REAL DEFAULT 0, pret_cu_adaos REAL DEFAULT 0, adaos_procent REAL DEFAULT 0, valoare_discount REAL DEFAULT 0,
    data_intrarii TEXT
);
CREATE TABLE IF NOT EXISTS modificari_pret (mp_id INTEGER PRIMARY KEY, tranzactie_id INTEGER, articol_id INTEGER,
    tranzactie_detaliu_id INTEGER, cantitate REAL DEFAULT 0, procent REAL DEFAULT 0, pret_vechi REAL DEFAULT 0,
    pret_nou REAL DEFAULT 0, tva_id_vechi INTEGER, tva_id_nou INTEGER);
CREATE TABLE IF NOT EXISTS stoc_articole_salvate (id INTEGER PRIMARY KEY, articol_id INTEGER, gestiune_id INTEGER, data TEXT,
    cantitate REAL DEFAULT 0, valoare REAL DEFAULT 0);
CREATE TABLE IF NOT EXISTS gestiuni (gestiune_id INTEGER PRIMARY KEY, denumire TEXT, tip INTEGER DEFAULT 1,
    deleted TEXT DEFAULT 'n', descriere TEXT DEFAULT '');

-- Master data
CREATE TABLE IF NOT EXISTS articole (articol_id INTEGER PRIMARY KEY, denumire TEXT, um TEXT DEFAULT '', cod TEXT DEFAULT '',
    moneda TEXT DEFAULT 'RON', pret REAL DEFAULT 0, tva_id INTEGER, cu_tva TEXT DEFAULT 'n', deleted TEXT DEFAULT 'n',
    is_serviciu INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS traduceri_articole (id INTEGER PRIMARY KEY, articol_id INTEGER, cod_limba TEXT, denumire TEXT DEFAULT '',
    um TEXT DEFAULT '', UNIQUE (articol_id, cod_limba));
CREATE TABLE IF NOT EXISTS clienti (
    client_id INTEGER PRIMARY KEY, denumire TEXT, cif TEXT DEFAULT '', reg_com TEXT DEFAULT '', cod_client TEXT DEFAULT '',
    adresa TEXT DEFAULT '', localitate TEXT DEFAULT '', judet TEXT DEFAULT '', tara TEXT DEFAULT '', banca TEXT DEFAULT '',
    IBAN TEXT DEFAULT '', email TEXT DEFAULT '', pers_contact TEXT DEFAULT '', telefon TEXT DEFAULT '', cod_limba TEXT DEFAULT 'RO',
    moneda TEXT DEFAULT 'RON', tip_operatiune TEXT DEFAULT '', platitor_TVA TEXT DEFAULT 'n', cod_postal TEXT DEFAULT '',
    stare_societate TEXT DEFAULT '', cifra_afaceri_neta TEXT DEFAULT '', tip_activitate TEXT DEFAULT '', nr_angajati INTEGER DEFAULT 0,
    serie_id INTEGER, precizie INTEGER DEFAULT 2, deleted TEXT DEFAULT 'n'
);
CREATE TABLE IF NOT EXISTS furnizori (
    furnizor_id INTEGER PRIMARY KEY, denumire TEXT, cif TEXT DEFAULT '', reg_com TEXT DEFAULT '', cod_furnizor TEXT DEFAULT '',
    adresa TEXT DEFAULT '', localitate TEXT DEFAULT '', judet TEXT DEFAULT '', tara TEXT DEFAULT '', banca TEXT DEFAULT '',
    IBAN TEXT DEFAULT '', email TEXT DEFAULT '', pers_contact TEXT DEFAULT '', telefon TEXT DEFAULT '', platitor_TVA TEXT DEFAULT 'n',
    cod_postal TEXT DEFAULT '', stare_societate TEXT DEFAULT '', cifra_afaceri_neta TEXT DEFAULT '', tip_activitate TEXT DEFAULT '',
    nr_angajati INTEGER DEFAULT 0, deleted TEXT DEFAULT 'n'
);
CREATE TABLE IF NOT EXISTS delegati (delegat_id INTEGER PRIMARY KEY, nume TEXT, auto TEXT DEFAULT '', buletin TEXT DEFAULT '',
    client_id INTEGER, deleted TEXT DEFAULT 'n');
CREATE TABLE IF NOT EXISTS intocmitori (intocmitor_id INTEGER PRIMARY KEY, nume TEXT, cnp TEXT DEFAULT '', deleted TEXT DEFAULT 'n');
CREATE TABLE IF NOT EXISTS angajati (angajat_id INTEGER PRIMARY KEY, nume TEXT, cnp TEXT DEFAULT '', functie TEXT DEFAULT '',
    gestiune_id INTEGER, deleted TEXT DEFAULT 'n');
CREATE TABLE IF NOT EXISTS users (user_id INTEGER PRIMARY KEY, username TEXT, parola TEXT, nume TEXT DEFAULT '', cnp TEXT DEFAULT '',
    admin TEXT DEFAULT 'n', drept_emitere TEXT DEFAULT 'n', drept_editare TEXT DEFAULT 'n', deleted TEXT DEFAULT 'n',
    remember TEXT DEFAULT 'n');
CREATE TABLE IF NOT EXISTS angajat_user (id INTEGER PRIMARY KEY, user_id INTEGER, angajat_id INTEGER);
CREATE TABLE IF NOT EXISTS alias_email (alias_email_id INTEGER PRIMARY KEY, client_id INTEGER, alias TEXT, email TEXT);

-- Configuration and reference data
CREATE TABLE IF NOT EXISTS date_firma (
    configuratie_id INTEGER PRIMARY KEY, denumire TEXT, cif TEXT, reg_com TEXT DEFAULT '', adresa TEXT DEFAULT '',
    oras TEXT DEFAULT '', judet TEXT DEFAULT '', platitor_tva TEXT DEFAULT 'n', banca TEXT DEFAULT '', IBAN TEXT DEFAULT '',
    telefon TEXT DEFAULT '', fax TEXT DEFAULT '', email TEXT DEFAULT '', website TEXT DEFAULT '', capital_social TEXT DEFAULT '',
    background TEXT DEFAULT '', logo TEXT DEFAULT '', stamp TEXT DEFAULT '', tva_la_incasare TEXT DEFAULT 'n',
    extra_tva_incasare INTEGER DEFAULT 0, pers_contact TEXT DEFAULT ''
);
CREATE TABLE IF NOT EXISTS flags (
    flag_id INTEGER PRIMARY KEY, f_termen_plata TEXT DEFAULT 'y', f_ora_emitere TEXT DEFAULT 'n', f_capital_social TEXT DEFAULT 'n',
    f_email TEXT DEFAULT 'y', f_website TEXT DEFAULT 'n', f_logo TEXT DEFAULT 'y', f_telefon TEXT DEFAULT 'y', f_fax TEXT DEFAULT 'n',
    f_mentiuni TEXT DEFAULT 'y', f_curs_online TEXT DEFAULT 'y', curs_azi TEXT DEFAULT 'y', f_copie TEXT DEFAULT 'n',
    f_background TEXT DEFAULT 'n', f_stamp TEXT DEFAULT 'n', f_cod_client TEXT DEFAULT 'n', f_date_aditionale TEXT DEFAULT 'n',
    date_aditionale TEXT DEFAULT '', insert_articole TEXT DEFAULT 'y', f_un_user_no_login TEXT DEFAULT 'y',
    adaos_curs REAL DEFAULT 0, rez_pagina INTEGER DEFAULT 10
);
CREATE TABLE IF NOT EXISTS config (id INTEGER PRIMARY KEY, key TEXT, value TEXT);
CREATE TABLE IF NOT EXISTS config_company (id INTEGER PRIMARY KEY, key TEXT, value TEXT);
CREATE TABLE IF NOT EXISTS config_old (id INTEGER PRIMARY KEY, config_id INTEGER, key TEXT, value TEXT);
CREATE TABLE IF NOT EXISTS serii (serie_id INTEGER PRIMARY KEY, denumire TEXT, serie TEXT, sablon TEXT DEFAULT 'nnnn',
    nr_initial INTEGER DEFAULT 1, increment INTEGER DEFAULT 1, tip_serie TEXT, layout_id INTEGER DEFAULT 1);
CREATE TABLE IF NOT EXISTS cote_tva (tva_id INTEGER PRIMARY KEY, denumire TEXT, procent INTEGER DEFAULT 0,
    procent_decl INTEGER DEFAULT 0, implicit TEXT DEFAULT 'n', taxare_inversa TEXT DEFAULT 'n', deletable TEXT DEFAULT 'y',
    deleted TEXT DEFAULT 'n');
CREATE TABLE IF NOT EXISTS monede (simbol TEXT PRIMARY KEY, denumire TEXT, folosit TEXT DEFAULT 'n');
CREATE TABLE IF NOT EXISTS limbi (cod_limba TEXT PRIMARY KEY, denumire TEXT);
CREATE TABLE IF NOT EXISTS traduceri (id INTEGER PRIMARY KEY, text_romana TEXT, text_tradus TEXT, cod_limba TEXT);
CREATE TABLE IF NOT EXISTS ibans (iban_id INTEGER PRIMARY KEY, banca TEXT DEFAULT '', iban TEXT DEFAULT '', swift TEXT DEFAULT '',
    folosit TEXT DEFAULT 'y', deleted TEXT DEFAULT 'n');
CREATE TABLE IF NOT EXISTS banci (cod TEXT PRIMARY KEY, denumire TEXT, swift TEXT);
CREATE TABLE IF NOT EXISTS valori_generale (id INTEGER PRIMARY KEY, key TEXT, value TEXT);
CREATE TABLE IF NOT EXISTS info_decl394 (key TEXT PRIMARY KEY, value TEXT DEFAULT '');
CREATE TABLE IF NOT EXISTS tips (tip_id INTEGER PRIMARY KEY, text TEXT, count INTEGER DEFAULT 0, priority INTEGER DEFAULT 1,
    version INTEGER DEFAULT 1);
CREATE TABLE IF NOT EXISTS jurnal (operatiune_jurnal_id INTEGER PRIMARY KEY, descriere TEXT, document TEXT, tip_document TEXT,
    data TEXT, user TEXT, adresa_ip TEXT);
CREATE TABLE IF NOT EXISTS document_draft (id INTEGER, key TEXT, value TEXT);
CREATE TABLE IF NOT EXISTS document_draft_row (id INTEGER, dd_key INTEGER, key TEXT, value TEXT);
CREATE TABLE IF NOT EXISTS autosuggester_articole_culori (id INTEGER PRIMARY KEY NOT NULL, articol_id INTEGER NOT NULL UNIQUE,
    culoare VARCHAR);

-- Rows the code expects
-- Administrator, with an empty password (as Common.Encrypter writes it); remembered so that the one-user setup
-- (flags.f_un_user_no_login, Config one_user_no_login) logs in without the login dialog (MainJFrame.java:900-906).
INSERT OR IGNORE INTO users (user_id, username, parola, nume, cnp, admin, drept_emitere, drept_editare, deleted, remember)
    VALUES (1, 'admin', 'nGr1WQjtEmI=', '', '', 'y', 'y', 'y', 'n', 'y');
-- Inventory-object stores (JDialogTransferObiecteInventar.java:1161-1195, JDialogAlegeBC.java:581, JDialogNIR.4.java:140).
INSERT OR IGNORE INTO gestiuni (gestiune_id, denumire, tip, deleted, descriere) VALUES (1, 'Obiecte inventar', 2, 'n', '');
INSERT OR IGNORE INTO gestiuni (gestiune_id, denumire, tip, deleted, descriere) VALUES (2, 'Obiecte inventar in folosinta', 3, 'n', '');
-- VAT rates: 1 old 19% remapped to 24% (MainJFrame.java:623); 3, 4 exempt, left out of D394 (declaratia394/Utils.java:81) and
-- counted as SDD (JDialogFacturaAchizitie.7.java:436); 5 reverse charge (CotaTva.java:125,169); 6 DEFAULT_TVA_ID shown
-- as "TVA Inclus" (CotaTva.java:13, ReportGenerator.java:2033,2340); 24% (JDialogSchimbaCotaTVA.java:59) and 20%
-- (Config is_vatcode20_default, MainJFrame.java:1005).
INSERT OR IGNORE INTO cote_tva (tva_id, denumire, procent, procent_decl, implicit, taxare_inversa, deletable, deleted) VALUES
    (1, 'Cota veche', 19, 19, 'n', 'n', 'n', 'y'),
    (2, 'Cota standard', 24, 24, 'n', 'n', 'n', 'n'),
    (3, 'Scutit cu drept de deducere', 0, 0, 'n', 'n', 'n', 'n'),
    (4, 'Scutit fara drept de deducere', 0, 0, 'n', 'n', 'n', 'n'),
    (5, 'Taxare inversa', 0, 24, 'n', 'y', 'n', 'n'),
    (6, 'TVA inclus', 0, 0, 'n', 'n', 'n', 'n'),
    (7, 'Cota redusa', 9, 9, 'n', 'n', 'n', 'n'),
    (8, 'Cota redusa', 5, 5, 'n', 'n', 'n', 'n'),
    (9, 'Cota standard', 20, 20, 'y', 'n', 'n', 'n');
-- Currencies updated by symbol in Update07To08.java:457-578; RON is the default currency everywhere.
INSERT OR IGNORE INTO monede (simbol, denumire, folosit) VALUES
    ('RON', 'Leu', 'y'), ('EUR', 'Euro', 'y'), ('USD', 'Dolar american', 'y'), ('GBP', 'Lira sterlina', 'n'),
    ('CAD', 'Dolar canadian', 'n'), ('AUD', 'Dolar australian', 'n'), ('CHF', 'Franc elvetian', 'n'),
    ('TRY', 'Lira turceasca', 'n'), ('CZK', 'Coroana ceha', 'n'), ('DKK', 'Coroana daneza', 'n'),
    ('FIM', 'Marca finlandeza', 'n'), ('HUF', 'Forint', 'n'), ('IEP', 'Lira irlandeza', 'n'),
    ('MDL', 'Leu moldovenesc', 'n'), ('SEK', 'Coroana suedeza', 'n');
-- Default document language (JDialogEditareArticol.java:260).
INSERT OR IGNORE INTO limbi (cod_limba, denumire) VALUES ('RO', 'Romana');
-- Payment types looked up by name with TipPlataIncasare.findByNume (TipPlataIncasare.java:44-52).
INSERT OR IGNORE INTO tipuri_plati_incasari (tip_plata_incasare_id, nume) VALUES
    (1, 'Numerar'), (2, 'Chitanta'), (3, 'Bon'), (4, 'Bon fiscal'), (5, 'Card'), (6, 'Dispozitie de plata'),
    (7, 'Compensare facturi'), (8, 'Alta incasare'), (9, 'Ordin plata');
-- Default NIR series ("aveti creata implicit in program seria NIR", JDialogTransferDepozitMagazin.java:110).
INSERT OR IGNORE INTO serii (serie_id, denumire, serie, sablon, nr_initial, increment, tip_serie, layout_id)
    VALUES (1, 'NIR', 'NIR', 'nnnn', 1, 1, 'n', 1);
-- Print options: read by flag_id (ReportGenerator.java:201,549-556); defaults as the migration sets them (Update07To08.java:391).
INSERT OR IGNORE INTO flags (flag_id) VALUES (1);
-- The cash register's initial balance is operation 1, before any receipt books one (JDialogOperatiuniCasa.java:414,1412).
INSERT OR IGNORE INTO operatiuni_casa (operatiune_id, angajat_id, nume_operatiune, tip_operatiune, moneda, valoare, v_valoare, curs, data, fk_id)
    VALUES (1, 0, 'Sold initial', '-', 'RON', 0, 0, 1, date('now'), 0);
-- D394 header keys, only UPDATEd by JDialogDeclaratia394.java:1030-1048; tip_platitor starts as 'L' (monthly), the first choice of its combo.
INSERT OR IGNORE INTO info_decl394 (key, value) VALUES ('tip_platitor', 'L'), ('decl_nume', ''), ('decl_prenume', ''),
    ('decl_functie', ''), ('repr_denumire', ''), ('repr_domiciliu', ''), ('repr_cif', ''), ('repr_telefon', ''),
    ('repr_fax', ''), ('repr_email', '');
-- Tips: -1 before the new-company setup, 0 on entering test mode (MainJFrame.java:454,468), ids above 2 picked at random
-- (Tip.java:28).
INSERT OR IGNORE INTO tips (tip_id, text, count, priority, version) VALUES
    (-1, 'In continuare introduceti datele firmei dvs. (denumire, CIF, adresa, platitor de TVA), contul bancar si seriile documentelor pe care le emiteti. Le puteti modifica oricand din meniul Configurare.', 0, 1, 1),
    (0, 'Lucrati acum cu o firma de test, cu date predefinite. Documentele emise aici nu au valoare legala. Cand ati terminat de testat apasati <b>Am terminat de testat!</b> din bara de meniu pentru a incepe lucrul cu datele firmei dvs.', 0, 1, 1),
    (3, 'Salvati datele cat mai des din meniul <b>Operatiuni &gt; Salvare/restaurare date</b> si pastrati fisierul intr-un loc sigur.', 0, 1, 1),
    (4, 'Seriile documentelor se definesc din <b>Configurare &gt; Emitere documente &gt; Serii</b>.', 0, 1, 1),
    (5, 'Clientii, produsele si furnizorii pot fi importati dintr-un fisier Excel din ferestrele de nomenclatoare.', 0, 1, 1),
    (6, 'Un document emis gresit poate fi anulat sau modificat din <b>Operatiuni &gt; Modificare documente</b>.', 0, 1, 1),
    (7, 'Pentru fiecare utilizator puteti stabili drepturile de emitere si de editare din <b>Configurare &gt; Configurari program &gt; Utilizatori</b>.', 0, 1, 1);
-- Counties for the address suggesters (key='judet', e.g. JDialogChitanta.java:400).
INSERT OR IGNORE INTO valori_generale (id, key, value) VALUES
    (1, 'judet', 'Alba'), (2, 'judet', 'Arad'), (3, 'judet', 'Arges'), (4, 'judet', 'Bacau'), (5, 'judet', 'Bihor'),
    (6, 'judet', 'Bistrita-Nasaud'), (7, 'judet', 'Botosani'), (8, 'judet', 'Braila'), (9, 'judet', 'Brasov'),
    (10, 'judet', 'Bucuresti'), (11, 'judet', 'Buzau'), (12, 'judet', 'Calarasi'), (13, 'judet', 'Caras-Severin'),
    (14, 'judet', 'Cluj'), (15, 'judet', 'Constanta'), (16, 'judet', 'Covasna'), (17, 'judet', 'Dambovita'),
    (18, 'judet', 'Dolj'), (19, 'judet', 'Galati'), (20, 'judet', 'Giurgiu'), (21, 'judet', 'Gorj'),
    (22, 'judet', 'Harghita'), (23, 'judet', 'Hunedoara'), (24, 'judet', 'Ialomita'), (25, 'judet', 'Iasi'),
    (26, 'judet', 'Ilfov'), (27, 'judet', 'Maramures'), (28, 'judet', 'Mehedinti'), (29, 'judet', 'Mures'),
    (30, 'judet', 'Neamt'), (31, 'judet', 'Olt'), (32, 'judet', 'Prahova'), (33, 'judet', 'Salaj'),
    (34, 'judet', 'Satu Mare'), (35, 'judet', 'Sibiu'), (36, 'judet', 'Suceava'), (37, 'judet', 'Teleorman'),
    (38, 'judet', 'Timis'), (39, 'judet', 'Tulcea'), (40, 'judet', 'Valcea'), (41, 'judet', 'Vaslui'),
    (42, 'judet', 'Vrancea');
-- Bank codes for the IBAN lookup (JDialogChitanta.java:2109, JDialogNomenclatorFurnizori.java:291).
INSERT OR IGNORE INTO banci (cod, denumire, swift) VALUES
    ('BTRL', 'Banca Transilvania', 'BTRLRO22'), ('RNCB', 'Banca Comerciala Romana', 'RNCBROBU'),
    ('BRDE', 'BRD - Groupe Societe Generale', 'BRDEROBU'), ('INGB', 'ING Bank', 'INGBROBU'),
    ('RZBR', 'Raiffeisen Bank', 'RZBRROBU'), ('BACX', 'UniCredit Bank', 'BACXROBU'), ('CECE', 'CEC Bank', 'CECEROBU'),
    ('TREZ', 'Trezoreria Statului', 'TREZROBU'), ('BUCU', 'Alpha Bank', 'BUCUROBU'), ('PIRB', 'Piraeus Bank', 'PIRBROBU'),
    ('OTPV', 'OTP Bank', 'OTPVROBU'), ('WBAN', 'Intesa Sanpaolo Bank', 'WBANRO22'), ('LIBR', 'Libra Internet Bank', 'LIBRROBU');
