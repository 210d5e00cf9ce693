/*
 * A modal Swing dialog for importing one kind of record (clients, products, suppliers, warehouses,
 * employees or services) from an .xls file. The constructor stores the import type and picks a
 * help text for it. "Descarca Model" builds a template of column headers, plus one sample row for
 * products and services, and writes it through Export to a file chosen in a save dialog. "Incarca
 * Fisier" lets the user pick an .xls file, then sets confirmed and disposes the dialog, so the
 * caller's modal setVisible(true) returns. The caller should read isConfirmed before getFile.
 */
package norsatro.frames;

import java.awt.Font;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.excel.Export;

public class JDialogImportExcelEx extends javax.swing.JDialog {

    /**
     * HTML help for the clients import. It renders as markup because initComponents gives helpPane
     * the text/html content type before the constructor sets the text. The next three HTML texts
     * match this one except for the record name.
     */
    private static String clientsHelpText = "<div style='font-family:Verdana;font-size:10px;'>"
            + "Puteti  <span style=\"color:#FF7F2A; font-weight:bold;\"> "
            + "Importa Clientii Dvs</span> in program  dintr-un fisier Excel (.xls) <br/> <br/>"
            + "<b>Pentru aceasta urmati pasii de mai jos: </b> <br/>"
            + "1 Efectuati pentru siguranta o Salvare a Datelor accesand din meniu: "
            + "Operatiuni -> Salvare/Restaurare Date -> Salvare Date "
            + "<br/>2 Descarcati pe Computerul Dvs Modelul Fisierului Excel apasand butonul \"Descarca Model \" " + "<br/>3 Pregatiti Fisierul cu datele de import conform Modelului. Atentie sa nu incurcati coloanele! " + "<br/>4 Incarcati Fisierul Excel pregatit apasand butonul \"Incarca Fisier \" "
            + "<br/><br/><b>IMPORTANT : </b> "
            + "<br/>- Primul rand este rezervat</span> numelor coloanelor si nu este luat in considerare."
            + "<br/> - Este obligatoriu sa pastrati ordinea coloanelor din model"
            + "<br/>- Chiar daca nu completati datele unei coloane(camp), el <b>trebuie</b> "
            + "sa exsite in pozitia corespunzatoare fie si gol!"
            + "<br/>"
            + "</div>";

    private static String productsHelpText = "<div style='font-family:Verdana;font-size:10px;'>"
            + "Puteti  <span style=\"color:#FF7F2A; font-weight:bold;\"> "
            + "Importa Produsele Dvs</span> in program  dintr-un fisier Excel (.xls) <br/> <br/>"
            + "<b>Pentru aceasta urmati pasii de mai jos: </b> <br/>"
            + "1 Efectuati pentru siguranta o Salvare a Datelor accesand din meniu: "
            + "Operatiuni -> Salvare/Restaurare Date -> Salvare Date "
            + "<br/>2 Descarcati pe Computerul Dvs Modelul Fisierului Excel apasand butonul \"Descarca Model \" " + "<br/>3 Pregatiti Fisierul cu datele de import conform Modelului. Atentie sa nu incurcati coloanele! " + "<br/>4 Incarcati Fisierul Excel pregatit apasand butonul \"Incarca Fisier \" "
            + "<br/><br/><b>IMPORTANT : </b> "
            + "<br/>- Primul rand este rezervat</span> numelor coloanelor si nu este luat in considerare."
            + "<br/> - Este obligatoriu sa pastrati ordinea coloanelor din model"
            + "<br/>- Chiar daca nu completati datele unei coloane(camp), el <b>trebuie</b> "
            + "sa exsite in pozitia corespunzatoare fie si gol!"
            + "<br/>"
            + "</div>";

    private static String servicesHelpText = "<div style='font-family:Verdana;font-size:10px;'>"
            + "Puteti  <span style=\"color:#FF7F2A; font-weight:bold;\"> "
            + "Importa Lista Dvs cu Servicii</span> in program  dintr-un fisier Excel (.xls) <br/> <br/>"
            + "<b>Pentru aceasta urmati pasii de mai jos: </b> <br/>"
            + "1 Efectuati pentru siguranta o Salvare a Datelor accesand din meniu: "
            + "Operatiuni -> Salvare/Restaurare Date -> Salvare Date "
            + "<br/>2 Descarcati pe Computerul Dvs Modelul Fisierului Excel apasand butonul \"Descarca Model \" " + "<br/>3 Pregatiti Fisierul cu datele de import conform Modelului. Atentie sa nu incurcati coloanele! " + "<br/>4 Incarcati Fisierul Excel pregatit apasand butonul \"Incarca Fisier \" "
            + "<br/><br/><b>IMPORTANT : </b> "
            + "<br/>- Primul rand este rezervat</span> numelor coloanelor si nu este luat in considerare."
            + "<br/> - Este obligatoriu sa pastrati ordinea coloanelor din model"
            + "<br/>- Chiar daca nu completati datele unei coloane(camp), el <b>trebuie</b> "
            + "sa exsite in pozitia corespunzatoare fie si gol!"
            + "<br/>"
            + "</div>";

    private static String suppliersHelpText = "<div style='font-family:Verdana;font-size:10px;'>"
            + "Puteti  <span style=\"color:#FF7F2A; font-weight:bold;\"> "
            + "Importa Furnizorii Dvs</span> in program  dintr-un fisier Excel (.xls) <br/> <br/>"
            + "<b>Pentru aceasta urmati pasii de mai jos: </b> <br/>"
            + "1 Efectuati pentru siguranta o Salvare a Datelor accesand din meniu: "
            + "Operatiuni -> Salvare/Restaurare Date -> Salvare Date "
            + "<br/>2 Descarcati pe Computerul Dvs Modelul Fisierului Excel apasand butonul \"Descarca Model \" " + "<br/>3 Pregatiti Fisierul cu datele de import conform Modelului. Atentie sa nu incurcati coloanele! " + "<br/>4 Incarcati Fisierul Excel pregatit apasand butonul \"Incarca Fisier \" "
            + "<br/><br/><b>IMPORTANT : </b> "
            + "<br/>- Primul rand este rezervat</span> numelor coloanelor si nu este luat in considerare."
            + "<br/> - Este obligatoriu sa pastrati ordinea coloanelor din model"
            + "<br/>- Chiar daca nu completati datele unei coloane(camp), el <b>trebuie</b> "
            + "sa exsite in pozitia corespunzatoare fie si gol!"
            + "<br/>"
            + "</div>";
    
    private static String employeesHelpText = "<div style='font-family:Verdana;font-size:10px;'>"
            + "Puteti  <span style=\"color:#FF7F2A; font-weight:bold;\"> "
            + "Importa Angajatii Dvs</span> in program  dintr-un fisier Excel (.xls) <br/> <br/>"
            + "<b>Pentru aceasta urmati pasii de mai jos: </b> <br/>"
            + "1 Efectuati pentru siguranta o Salvare a Datelor accesand din meniu: "
            + "Operatiuni -> Salvare/Restaurare Date -> Salvare Date "
            + "<br/>2 Descarcati pe Computerul Dvs Modelul Fisierului Excel apasand butonul \"Descarca Model \" " + "<br/>3 Pregatiti Fisierul cu datele de import conform Modelului. Atentie sa nu incurcati coloanele! " + "<br/>4 Incarcati Fisierul Excel pregatit apasand butonul \"Incarca Fisier \" "
            + "<br/><br/><b>IMPORTANT : </b> "
            + "<br/>- Primul rand este rezervat</span> numelor coloanelor si nu este luat in considerare."
            + "<br/> - Este obligatoriu sa pastrati ordinea coloanelor din model"
            + "<br/>- Chiar daca nu completati datele unei coloane(camp), el <b>trebuie</b> "
            + "sa exsite in pozitia corespunzatoare fie si gol!"
            + "<br/>"
            + "</div>";
    
    /**
     * Unlike the other help texts this one is plain text with newline breaks, yet it goes into the
     * same text/html pane as the others.
     */
    private static String warehousesHelpText = "Cu ajutorul acestei sectiuni puteti importa gestiunile "
            + "dumneavoastra in baza de date a programului Smart Bill.\n"
            + " Tot ceea ce aveti de facut este sa selectati fisierul in format Excel (.xls) "
            + "si apoi sa apasati butonul \"Importa\". Trebuie insa ca ordinea coloanelor din fisier "
            + "sa fie urmatoarea: Denumire gestiune. Este important ca datele sa fie in aceasta ordine.\n "
            + "Primul rand este rezervat numelor coloanelor, si nu este luat in considerare.\n "
            + "Este recomandat sa faceti un backup inainte de a merge mai departe.";
    
    /**
     * Type codes passed to the constructor and kept in importType. The constructor's switch uses
     * them to choose the help text, and exportTemplate's switch uses them to choose the template
     * columns. WAREHOUSES_TYPE has no case in exportTemplate, so it falls to that method's default
     * branch.
     */
    public static final int CLIENTS_TYPE = 1;
    public static final int PRODUCTS_TYPE = 2;
    public static final int SUPPLIERS_TYPE = 3;
    public static final int WAREHOUSES_TYPE = 4;
    public static final int EMPLOYEES_TYPE = 5;
    public static final int SERVICES_TYPE = 6;
    
    /**
     * Assigned only by chooseFile on approval; getFile reads the chooser's selection instead of
     * this field.
     */
    private File selectedFile;
    /**
     * One chooser kept for the dialog's lifetime, so getFile can still return its selection after
     * the dialog is disposed; the constructor installs the .xls filter on it.
     */
    private JFileChooser fileChooser = new JFileChooser();
    /**
     * False until chooseFile gets an approved selection; exit resets it to false, and closing the
     * window from its title bar leaves it unchanged.
     */
    private boolean confirmed;

    /**
     * Read once when the dialog is created; only the exact string "true" enables the flag. When
     * set, the products template gains a "Cod produs" column and a sample code.
     */
    boolean productCodeEnabled = new Config().getValue("cod_produs").equals("true");
    /**
     * Same rule as above; when set, the products template gains a "Cod de bare" column and a
     * sample barcode.
     */
    boolean barcodeEnabled = new Config().getValue("cod_bare").equals("true");
    
    /**
     * Holds CLIENTS_TYPE only until the constructor replaces it with the type passed in.
     */
    int importType = CLIENTS_TYPE;
    
    /**
     * initComponents must run first because it creates helpPane, which the switch below writes to.
     * Any int is accepted, and values outside the six type codes leave the help pane empty. A null
     * parent works too, as main shows.
     */
    public JDialogImportExcelEx(java.awt.Dialog parent, int type) {
        super(parent, true);
        initComponents();
        
        importType = type;
        
        switch (type) {
            case CLIENTS_TYPE :
                helpPane.setText(clientsHelpText);
                break;
            case PRODUCTS_TYPE :
                helpPane.setText(productsHelpText);
                break;
            case SUPPLIERS_TYPE :
                helpPane.setText(suppliersHelpText);
                break;
            case WAREHOUSES_TYPE :
                helpPane.setText(warehousesHelpText);
                break;
            case EMPLOYEES_TYPE :
                helpPane.setText(employeesHelpText);
                break;
            case SERVICES_TYPE :
                helpPane.setText(servicesHelpText);
                break;
            default:
                helpPane.setText("");
                break;
        }
        
        // Runs after initComponents has called pack, so the dialog already has its size when it is
        // centred on the parent.
        this.setLocationRelativeTo(parent);
        
        fileChooser.setFileFilter(new ExcelFileFilter());
    }

    /**
     * Returns the shared chooser's current selection, which is meaningful only when isConfirmed is
     * true.
     */
    public File getFile() {
        return fileChooser.getSelectedFile();
    }

    /**
     * Builds the window. On a GridBagLayout, the warning icon sits at cell (0,0), the help pane at
     * (1,0) taking the extra width and height, and the button row at (0,1) spanning both columns.
     * pack at the end sizes the dialog from these preferred sizes.
     */
    private void initComponents() {
        infoArea = new javax.swing.JTextArea();
        mainPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        downloadModelButton = new javax.swing.JButton();
        loadFileButton = new javax.swing.JButton();
        exitButton = new javax.swing.JButton();
        iconLabel = new javax.swing.JLabel();
        helpPane = new javax.swing.JEditorPane();

        // infoArea is configured here with its own text but is not added to any panel.
        infoArea.setColumns(25);
        infoArea.setEditable(false);
        infoArea.setForeground(new java.awt.Color(0, 0, 1));
        infoArea.setLineWrap(true);
        infoArea.setRows(12);
        infoArea.setText("Cu ajutorul acestei sectiuni puteti importa produsele dumneavoastra in baza de date a programului Smart Bill. Tot ceea ce aveti de facut este sa selectati fisierul in format Excel (.xls) sau orice alt tip de fisier in care datele sunt separate prin 'Tab' si apoi sa apasati butonul \"Importa\". Trebuie insa ca ordinea coloanelor din fisier sa fie urmatoarea: Denumire produs / Pret / UM / Cota TVA. Este important ca datele sa fie in aceasta ordine. Daca de exemplu nu completati datele referitoare la Pret dar completati campul Cota TVA, atunci trebuie sa lasati o coloana libera pentru campul respectiv. Este recomandat sa faceti un backup inainte de a merge mai departe. ");
        infoArea.setWrapStyleWord(true);
        infoArea.setOpaque(false);
        infoArea.setPreferredSize(new java.awt.Dimension(300, 190));

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Import excel");
        getContentPane().setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 10, 10));

        mainPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        mainPanel.setPreferredSize(new java.awt.Dimension(600, 400));
        mainPanel.setLayout(new java.awt.GridBagLayout());

        buttonPanel.setPreferredSize(new java.awt.Dimension(357, 33));

        // Image paths are relative to the process working directory, so the icons appear only when
        // the program is started from the folder that holds ./images.
        downloadModelButton.setIcon(new javax.swing.ImageIcon("./images/buttons/excel.gif"));
        downloadModelButton.setText("Descarca Model");
        // Each button forwards its event to one private handler: exportTemplate, chooseFile or
        // exit.
        downloadModelButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportTemplate(evt);
            }
        });
        buttonPanel.add(downloadModelButton);

        loadFileButton.setText("Incarca Fisier");
        loadFileButton.setPreferredSize(null);
        loadFileButton.setIcon(new javax.swing.ImageIcon("./images/buttons/page_add.gif"));
        loadFileButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chooseFile(evt);
            }
        });
        buttonPanel.add(loadFileButton);

        exitButton.setText("Iesire");
        exitButton.setPreferredSize(new java.awt.Dimension(100, 23));
        exitButton.setIcon(new javax.swing.ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exit(evt);
            }
        });
        buttonPanel.add(exitButton);

        // The button row spans both grid columns (gridwidth 2) so it sits under the icon and the
        // help pane together.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        mainPanel.add(buttonPanel, gridBagConstraints);

        iconLabel.setPreferredSize(new java.awt.Dimension(90, 90));
        iconLabel.setIcon(new javax.swing.ImageIcon("./images/dialogs/icon_exclamare.png"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        mainPanel.add(iconLabel, gridBagConstraints);

        helpPane.setBorder(null);
        // The content type must be set before any setText so the later help strings are parsed as
        // HTML.
        helpPane.setContentType("text/html");
        helpPane.setEditable(false);

        helpPane.setFont(new java.awt.Font("Verdana", 0, 11));
        helpPane.setPreferredSize(new java.awt.Dimension(350, 200));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        mainPanel.add(helpPane, gridBagConstraints);

        getContentPane().add(mainPanel);

        pack();
    }

    /**
     * Builds a header list, and where the type defines one a sample row, as a JTable model. It
     * then asks for a save location and hands the model to Export. The suggested name is the
     * type's Romanian label plus today's date as two-digit day, two-digit month and four-digit
     * year, for example "Clienti DD-MM-YYYY.xls".
     */
    private void exportTemplate(java.awt.event.ActionEvent evt) {
        ArrayList<String> columns;
        String filename = "";
        Date data = new Date();
        DateFormat zi = new SimpleDateFormat("dd");
        DateFormat luna = new SimpleDateFormat("MM");
        DateFormat an = new SimpleDateFormat("yyyy");
        // Stays empty for clients, suppliers and employees, so their templates hold only the
        // header row.
        Object[][] rowData = {};
        
        switch (importType) {
            case CLIENTS_TYPE:
                columns = new ArrayList<String>(Arrays.asList(new String[] {
                    "Denumire client",
                    "CIF",
                    "Reg com",
                    "Cod client",
                    "Adresa",
                    "Localitate",
                    "Judet",
                    "Banca",
                    "IBAN",
                    "Tara",
                    "Email",
                    "Pers contact",
                    "Telefon"
                }));
                // Each date part comes from its own formatter, joined with dashes; the file gets
                // the .xls extension.
                filename = "Clienti " + zi.format(data).toString() + "-" + luna.format(data).toString() + "-" + an.format(data).toString() + ".xls";
                break;
            case PRODUCTS_TYPE:
                columns = new ArrayList<String>(Arrays.asList(new String[] {
                    "Denumire produs",
                    "Unitate masura",
                    "Moneda"
                }));
                // The sample row is kept parallel to columns: every insert below goes into both
                // lists at the same index so each value stays under its header.
                ArrayList<String> row = new ArrayList<String>(Arrays.asList(new String[]{
                    "Produs exemplu",
                    "buc",
                    "RON"
                }));
                // Both optional inserts go at index 1, so the barcode insert pushes the product
                // code one place right. With both flags on, the order is Denumire produs, Cod de
                // bare, Cod produs, Unitate masura, Moneda.
                if (productCodeEnabled) {
                    row.add(1, "0001");
                    columns.add(1, "Cod produs");
                }
                if (barcodeEnabled) {
                    row.add(1, "1234567890123");
                    columns.add(1, "Cod de bare");
                }
                // The VAT column and its sample rate "24" are appended at the end of both lists,
                // after Moneda, when the char flag equals 'y'.
                if(Common.getPlatitorTva() == 'y') {
                    row.add(row.size(), "24");
                    columns.add(columns.size(), "Cota TVA");
                }
                
                // The products template has exactly one data row, built from the parallel list.
                rowData = new Object[][]{row.toArray()};
                
                filename = "Produse " + zi.format(data).toString() + "-" + luna.format(data).toString() + "-" + an.format(data).toString() + ".xls";
                break;
            case SUPPLIERS_TYPE:
                columns = new ArrayList<String>(Arrays.asList(new String[] {
                    "Denumire furnizor",
                    "CIF",
                    "Reg com",
                    "Cod furnizor",
                    "Adresa",
                    "Localitate",
                    "Judet",
                    "Tara",
                    "IBAN",
                    "Banca",
                    "Email",
                    "Pers contact",
                    "Telefon"
                }));
                filename = "Furnizori " + zi.format(data).toString() + "-" + luna.format(data).toString() + "-" + an.format(data).toString() + ".xls";
                break;
            case EMPLOYEES_TYPE:
                columns = new ArrayList<String>(Arrays.asList(new String[] {
                    "Denumire angajat",
                    "Functie",
                    "Cod angajat"
                }));
                filename = "Angajati " + zi.format(data).toString() + "-" + luna.format(data).toString() + "-" + an.format(data).toString() + ".xls";
                break;
            case SERVICES_TYPE:                
                // Services use two column sets: with Common.isPlatitorTva() the six columns
                // include "Pretul include TVA" and "Cota TVA", and without it there are four. trow
                // carries the matching sample values.
                ArrayList<String> trow;
                
                if (Common.isPlatitorTva()){
                    columns = new ArrayList<String>(Arrays.asList(new String[]{
                                "Denumire serviciu",
                                "Pret",
                                "Pretul include TVA",
                                "Unitate masura",
                                "Moneda",
                                "Cota TVA"
                            }));
                    rowData = new Object[][] {
                        new Object[] {
                            "Serviciu exemplu", "14.00", "Da", "-", "RON", "24"
                        }
                    };
                    trow = new ArrayList<String>(Arrays.asList(new String[]{
                                "Serviciu exemplu", "14.00", "Da", "-", "RON", "24"
                            }));
                } else {
                    columns = new ArrayList<String>(Arrays.asList(new String[]{
                                "Denumire serviciu",
                                "Pret",
                                "Unitate masura",
                                "Moneda"
                            }));
                    rowData = new Object[][] {
                        new Object[] {
                            "Serviciu exemplu", "14.00", "-", "RON"
                        }
                    };
                    trow = new ArrayList<String>(Arrays.asList(new String[]{
                                "Serviciu exemplu", "14.00", "-", "RON"
                            }));
                }
                // The exported row is rebuilt from trow, so whichever branch ran, the cells line
                // up with columns index by index.
                rowData = new Object[][] {
                    trow.toArray()
                };
                filename = "Servicii " + zi.format(data).toString() + "-" + luna.format(data).toString() + "-" + an.format(data).toString() + ".xls";
                break;
            // Reached for WAREHOUSES_TYPE and unknown types: no columns, no rows, and filename
            // stays empty, so the save dialog suggests no name.
            default:
                columns = new ArrayList<String>(Arrays.asList(new String[] {
                    
                }));
                break;
        }
        // The JTable is never shown; it only wraps the headers and rows in a TableModel for
        // Export.
        JTable jt = new JTable(rowData, columns.toArray());
        File file = new File(filename);
        JFileChooser efc = new JFileChooser();
        // The relative File is only a suggestion; the path actually used is whatever the user
        // approves.
        efc.setSelectedFile(file);
        int ret = efc.showSaveDialog(this);
        if (ret == JFileChooser.APPROVE_OPTION) {
            file = efc.getSelectedFile();
            // Only an existing target asks for confirmation, and any answer other than 0 ends the
            // export without writing.
            if (file.exists()) {
                int answer = Messages.askYesNo(this, "Fiserul exista deja! Doriti sa suprascrieti?", "Salvare fisier");
                if (answer != 0) {
                    return;
                }
            }

            // Export does its work in its constructor. The success message appears only if that
            // returns, and any exception becomes one generic error message with its details
            // dropped.
            try {
                 new Export(jt.getModel(), file, new Font("Arial", Font.PLAIN, 10));
                Messages.showSuccess(this, "Exportul a fost realizat cu succes!", "Export");
                
             } catch (Exception e) {
                Messages.showError(this, "Fisierul nu a fost salvat!", "Eroare");
             }
        }
    }

    /**
     * Uses the shared, filtered chooser with "Alege" as the approve label. A cancel keeps the
     * dialog open. On approval, dispose ends the modal wait so the caller can read isConfirmed and
     * getFile.
     */
    private void chooseFile(java.awt.event.ActionEvent evt) {
        if (fileChooser.showDialog(this, "Alege") == JFileChooser.APPROVE_OPTION) {
            selectedFile = fileChooser.getSelectedFile();
            confirmed = true;
            this.dispose();
        }
    }

    /**
     * Clearing confirmed first means a caller sees false after this button even if a file had been
     * chosen earlier in the chooser.
     */
    private void exit(java.awt.event.ActionEvent evt) {
        confirmed = false;
        dispose();
    }

    /**
     * Chooser filter for the import dialog. Directories always pass so the user can browse into
     * folders. A file passes only when Common.getFileExtension returns exactly "xls" under a
     * case-sensitive equals, and a null extension is rejected.
     */
    private class ExcelFileFilter extends FileFilter {

        @Override
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            String extension = Common.getFileExtension(f);
            if (extension != null) {
                if (extension.equals("xls")) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }

        @Override
        public String getDescription() {
            return "Fisiere Excel";
        }
    }

    /**
     * True only after an approved pick in chooseFile that was not followed by the exit button.
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Standalone launch on the event thread for trying the dialog with the products template. The
     * current company is switched before the dialog is built, so the Config reads in the field
     * initializers come after it. Only closing the window from its title bar calls System.exit;
     * the buttons just dispose the dialog.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                Common.switchFirma(Common.getCurrentFirma());
                JDialogImportExcelEx dialog = new JDialogImportExcelEx(null, PRODUCTS_TYPE);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Components created and laid out in initComponents; helpPane is the one written again after
     * construction.
     */
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton downloadModelButton;
    private javax.swing.JButton exitButton;
    private javax.swing.JEditorPane helpPane;
    private javax.swing.JTextArea infoArea;
    private javax.swing.JButton loadFileButton;
    private javax.swing.JLabel iconLabel;
    private javax.swing.JPanel mainPanel;
}
