-- Demo data of the test company (_FIRMATEST_), added by norsatro.Updates when its database is created.
INSERT INTO date_firma (configuratie_id, denumire, cif, reg_com, adresa, oras, judet, platitor_tva, banca, IBAN, telefon, email)
    VALUES (1, 'SC Firma de Test SRL', 'RO123456', 'J40/1/2014', 'Str. Exemplului nr. 1', 'Bucuresti', 'Bucuresti', 'y',
    'Banca de Test', 'RO49AAAA1B31007593840000', '0210000000', 'test@firma-test.example');
INSERT INTO ibans (iban_id, banca, iban, swift, folosit, deleted) VALUES (1, 'Banca de Test', 'RO49AAAA1B31007593840000', '', 'y', 'n');
INSERT INTO serii (serie_id, denumire, serie, sablon, nr_initial, increment, tip_serie, layout_id) VALUES
    (2, 'Facturi', 'TST', 'nnnn', 1, 1, 'f', 1), (3, 'Chitante', 'TCH', 'nnnn', 1, 1, 'c', 1),
    (4, 'Avize', 'TAV', 'nnnn', 1, 1, 'a', 1), (5, 'Proforme', 'TPF', 'nnnn', 1, 1, 'p', 1),
    (6, 'Bonuri de transfer', 'TBT', 'nnnn', 1, 1, 't', 1), (7, 'Bonuri de consum', 'TBC', 'nnnn', 1, 1, 'b', 1),
    (8, 'Procese verbale predare primire', 'TPV', 'nnnn', 1, 1, 'v', 1);
INSERT INTO gestiuni (gestiune_id, denumire, tip, deleted, descriere) VALUES (3, 'Magazin', 1, 'n', ''), (4, 'Depozit', 2, 'n', '');
INSERT INTO clienti (client_id, denumire, cif, reg_com, adresa, localitate, judet, tara, platitor_TVA)
    VALUES (1, 'SC Client de Test SRL', 'RO654321', 'J40/2/2014', 'Str. Clientului nr. 2', 'Bucuresti', 'Bucuresti', 'Romania', 'y');
INSERT INTO furnizori (furnizor_id, denumire, cif, reg_com, adresa, localitate, judet, tara, platitor_TVA)
    VALUES (1, 'SC Furnizor de Test SRL', 'RO112233', 'J40/3/2014', 'Str. Furnizorului nr. 3', 'Cluj-Napoca', 'Cluj', 'Romania', 'y');
INSERT INTO articole (articol_id, denumire, um, cod, moneda, pret, tva_id, cu_tva, deleted, is_serviciu) VALUES
    (1, 'Pix albastru', 'buc', 'P001', 'RON', 2, 9, 'n', 'n', 0),
    (2, 'Caiet A4', 'buc', 'C001', 'RON', 5, 9, 'n', 'n', 0),
    (3, 'Transport', 'km', 'S001', 'RON', 1.5, 9, 'n', 'n', 1);
