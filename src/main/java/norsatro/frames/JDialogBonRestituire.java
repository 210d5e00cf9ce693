/*
 * Turns the inherited transfer dialog into a return-voucher editor. The constructor swaps
 * gestiunePanel for an employee and destination-warehouse panel, puts a voucher-choosing button
 * where predatorField was, and rewires finalizing and closing. Items reach the shared articole
 * list and totalGeneral through the inherited entry or through chooseReturnDocument, which also
 * records the chosen voucher number in transactionNumber. finalizeDocument validates the form,
 * saves and reloads the document inside a client transaction, rolls it back and previews the
 * reloaded copy through ReportGenerator. Focus-lost handlers fill manager names and move focus
 * along the form.
 */
package norsatro.frames;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Angajat;
import norsatro.db.beans.Articol;
import norsatro.db.beans.BonTransfer;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.Serie;
import norsatro.db.beans.StocException;
import norsatro.db.beans.Tranzactie;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBACPanelProduse;

/**
 * Bon restituire dialog
 */
public class JDialogBonRestituire extends JDialogBonTransfer {

    //used to keep track of bonul de consum number for restitution
    String transactionNumber = null;
    /**
     * Create dialogul and remove fields we don't use and add components we use.
     *
     * @param parent parent window
     */
    public JDialogBonRestituire(Window parent) {
        // The parent constructor builds the inherited form first; everything below edits
        // components it created, such as gridPanel, predatorPanel and finalizeButton.
        super(parent);
        // Binds to this class's private initComponents, since a private method is not overridden.
        // It creates employeePanel and returButton, which the lines below insert into the
        // inherited layout.
        initComponents();
        // The constraints are read before gestiunePanel is removed so that employeePanel takes
        // exactly its grid cell. GridBagLayout returns a copy, so changing gc later affects no
        // existing component.
        GridBagConstraints gc = ((GridBagLayout) gridPanel.getLayout()).getConstraints(gestiunePanel);
        gridPanel.remove(gestiunePanel);
        gridPanel.add(employeePanel, gc);
        gc = ((GridBagLayout) predatorPanel.getLayout()).getConstraints(predatorField);
        // NONE keeps the button at its preferred size instead of stretching it over the cell the
        // text field filled.
        gc.fill = GridBagConstraints.NONE;
        predatorPanel.remove(predatorField);
        predatorPanel.add(returButton, gc);
        predatorPanel.setBorder(BorderFactory.createTitledBorder("Bon restituire"));
        // The transfer dialog hides this panel; here it holds the return button and the manager.
        predatorPanel.setVisible(true);
        predatorLabel.setVisible(false);
        predatorField.setVisible(false);
        primitorLabel.setText("Gestionar");
        predatorPanel.revalidate();
        finalizeButton.setText("Spre finalizare Bon Restituire");
        // Drops the first registered action listener before finalizeDocument is added, so a click
        // runs only this class's handler. If the button had no listener, indexing [0] would throw
        // ArrayIndexOutOfBoundsException.
        finalizeButton.removeActionListener(finalizeButton.getActionListeners()[0]);
        // Likewise the inherited close prompt (window listener 0) goes, so confirmClose asks alone.
        removeWindowListener(getWindowListeners()[0]);
        finalizeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                finalizeDocument();
            }
        });
        setTitle("Bon restituire");
    }
    /**
     * Finalize the entered data in a Bon transfer object and generates a preview
     * of the document.
     */
    private void finalizeDocument() {
        System.gc();
        Date data = null;
        // <editor-fold defaultstate="collapsed" desc="verificare date">
        data = datePicker.getDate();
        // The checks run in a fixed order and stop at the first failure. Each one shows a single
        // message and returns before any database work starts.
        if (data == null) {
            Messages.showError(this, "Va rog sa introduceti o data valida!", "Atentie");
            return;
        }
        // A date that Common.isDateNearInstall rejects is refused with the licence message before
        // the warehouse is checked.
        if (!Common.isDateNearInstall(data)) {
            Messages.showError(this,
                    "Pentru a putea introduce documente la mai mult " +
                    "de 45 zile de la instalare trebuie cumparata o licenta!",
                    "Atentie");
            return;
        }
        String denGestPrim = destWarehousePicker.getText();
        if (denGestPrim.length() == 0) {
            Messages.showError(this,
                    "Va rog sa introduceti denumirea gestiunii primitoare!",
                    "Atentie");
            return;
        }
        Gestiune gestiunePrim;
        // The typed name must resolve through Gestiune.findByDenumire; null means no such
        // warehouse, and the method returns.
        if ((gestiunePrim = Gestiune.findByDenumire(denGestPrim)) == null) {
            Messages.showError(this, "Gestiunea primitoare nu este corecta!\n" +
                    "Va rog sa introduceti o gestiune valida!",
                    "Atentie");
            return;
        }
        if (serieCombo.getSelectedIndex() == -1) {
            Messages.showError(this,
                    "Va rog sa selectati o serie pentru bonul de consum!",
                    "Atentie");
            return;
        }
        Serie serie = (Serie) serieCombo.getSelectedItem();
        String numar = numarField.getText();
        if (numar.length() == 0) {
            Messages.showError(this,
                    "Numarul bonului nu este introdus!\n" +
                    "Va rog sa introduceti un numar!",
                    "Atentie");
            return;
        }
        if (articole.size() == 0) {
            Messages.showError(this,
                    "Va rog sa introduceti cel putin un produs!", "Atentie");
            return;
        }
        // Precision defaults to 2 and comes from precizieCombo only while that combo is visible;
        // its selected item must parse as an int.
        int precizie = 2;
        if (precizieCombo.isVisible()) {
            precizie = Integer.parseInt(precizieCombo.getSelectedItem().toString());
        }
        BonTransfer bt = null;
        //</editor-fold>
        try {
            // From here on, the work runs in one client transaction so that the save below can be
            // undone. The decline branch, the normal path and both catch blocks roll it back.
            DBAccess.beginClientTransaction();
            //<editor-fold defaultstate="collapsed" desc="generarea bonului">
            Date maxData = Tranzactie.getMaxDate();
            // Example: a document dated one day before Tranzactie.getMaxDate gives compareTo < 0,
            // so the user is asked. An equal or later date skips the question.
            if (data.compareTo(maxData) < 0) {
                if (Messages.askYesNo(this,
                        "Data documentului este mai veche decat a ultimului document introdus!\n" +
                        "Doriti sa continuati?", "Atentie") != JOptionPane.YES_OPTION) {
                    DBAccess.rollbackClientTransaction();
                    return;
                }
            }

            int gestiunePrimId = gestiunePrim.getId();

            // The Tranzactie carries type BT, subtype R, the date as java.sql.Date, the
            // destination warehouse id and transactionNumber, which stays null unless
            // chooseReturnDocument set it. It also carries the primitorField and employeePicker
            // texts.
            Tranzactie t = new Tranzactie(-1, serie.getSerieId(),
                    numar, "BT", "R", new java.sql.Date(data.getTime()),
                    0, 0, 0,
                    gestiunePrimId, transactionNumber,
                    comandaField.getText(),
                    precizie, 0, 0, "", "", primitorField.getText(), "",
                    employeePicker.getText(),
                    serie.getSerie(), 'a', "v");
            // constructie bon transfer
            Angajat a = new Angajat(0,"","","");
            // The employee, supplier and source warehouse passed to BonTransfer are built with
            // empty strings and ids of 0 or -1. The employee's name reaches the document only
            // through the Tranzactie above.
            Furnizor f = new Furnizor(-1, "", "", "", "", "", "", "", "", "", "", "", "", "", "y");
            bt = new BonTransfer(t, articole, null, serie.getSerie(), numar,
                    new Gestiune(0,"","n",0),
                    gestiunePrim,
                    a, f, 4);
            // The save writes the document so that it can be read back below in its stored form.
            bt.save(t);
            // </editor-fold>
            //<editor-fold defaultstate="collapsed" desc="verificare ca documentul a fost introdus">
            if ((bt = BonTransfer.load(serie.getSerieId(), bt.getNumar(), serie.getSerie())) == null) {
                throw new StocException("Documentul nu a fost introdus!");
            }
            // The reloaded document is given the in-memory articole list again for a later save.
            bt.setArticoleForSave(articole);

            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="stergere bon">

            DBAccess.rollbackClientTransaction();

            // After the rollback the stored row no longer exists, so the id goes back to -1, the
            // value the Tranzactie was built with, before the preview.
            bt.setId(-1);
            ReportGenerator r = new ReportGenerator(bt);
            r.showDocumentStocPreview();
            // The dialog is disposed only when the report says it was finalized; otherwise it
            // stays open with every entry intact.
            if (r.isFinalized()) {
                this.dispose();
            }
        //</editor-fold>
        } catch (StocException e) {
            DBAccess.rollbackClientTransaction();
            Messages.showError(this, e.getMessage(), "Eroare finalizare");
        } catch (SQLException e) {
            DBAccess.rollbackClientTransaction();
            e.printStackTrace();
            // SQL errors are printed and shown in JDialogError after the rollback.
            new JDialogError(this, e).setVisible(true);
        }
    }
    /**
     * Remove all articolte from a table
     */
    public void clearArticles() {
        int selectedRow;
        selectedRow = articoleTable.getSelectedRow();
        // A selected row is required, but the whole list is then emptied, not just that row.
        if (selectedRow == -1) {
            return;
        }
        ArticoleTableModel atm = (ArticoleTableModel) articoleTable.getModel();
        articole.clear();
        // The total is reset to zero together with the list. After the table refresh, showResults
        // receives false because articole is now empty.
        totalGeneral = BigDecimal.ZERO;
        totalField.setText(totalGeneral.toString());
        atm.refreshData();
        showResults(!articole.isEmpty());
    }

    /**
     * The constructor places it in predatorPanel; it opens chooseReturnDocument.
     */
    protected JButton returButton;

    protected JLabel employeeLabel;
    protected JLabel sourceWarehouseLabel;
    protected JLabel destWarehouseLabel;

    /**
     * Holds the employee and destination-warehouse rows and takes gestiunePanel's grid cell in the
     * constructor.
     */
    protected JPanel employeePanel;
    protected JPanel employeeTab;
    protected JPanel warehouseTab;

    /**
     * Each SBACPanel is given a table, a display column and an id column. The focus handlers treat
     * an empty string from getIdOfSelectedItem as no selection.
     */
    protected SBACPanel employeePicker;
    protected SBACPanel sourceWarehousePicker;
    protected SBACPanel destWarehousePicker;

    protected JTabbedPane tabbedPane;

    private void initComponents() {

	tabbedPane = new JTabbedPane();
	warehouseTab = new JPanel();
	sourceWarehouseLabel = new JLabel();
	sourceWarehousePicker = new SBACPanel("gestiuni", "denumire", "gestiune_id");
	employeeTab = new JPanel();
	returButton = new JButton();
	employeePanel = new JPanel();
	employeeLabel = new JLabel();
	employeePicker = new SBACPanel("angajati", "nume", "angajat_id");
	destWarehousePicker = new SBACPanel("gestiuni", "denumire", "gestiune_id");
	destWarehouseLabel = new JLabel();

	warehouseTab.setLayout(new GridBagLayout());

	sourceWarehouseLabel.setText("Gestiune predatoare");
	GridBagConstraints gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	gridBagConstraints.weightx = 0.1;
	gridBagConstraints.insets = new Insets(2, 2, 2, 2);
	warehouseTab.add(sourceWarehouseLabel, gridBagConstraints);

	sourceWarehousePicker.setPreferredSize(new Dimension(200, 20));
	sourceWarehousePicker.addFocusListener(new FocusAdapter() {
		public void focusLost(FocusEvent evt) {
		    onSourceWarehouseFocusLost(evt);
		}
	    });
	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	gridBagConstraints.insets = new Insets(2, 2, 2, 2);
	warehouseTab.add(sourceWarehousePicker, gridBagConstraints);

	tabbedPane.addTab("Din gestiune", warehouseTab);

	employeeTab.setLayout(new GridBagLayout());
	    tabbedPane.addTab("De la angajat", employeeTab);


	returButton.setText("Alege bon pentru retur");
	returButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
		    chooseReturnDocument(evt);
		}
	    });

	employeePanel.setLayout(new GridBagLayout());

	employeeLabel.setText("Angajat");
	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	gridBagConstraints.insets = new Insets(2, 2, 2, 2);
	employeePanel.add(employeeLabel, gridBagConstraints);

	employeePicker.setPreferredSize(new Dimension(200, 20));
	employeePicker.addFocusListener(new FocusAdapter() {
		public void focusLost(FocusEvent evt) {
		    onEmployeeFocusLost(evt);
		}
	    });
	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	gridBagConstraints.insets = new Insets(2, 2, 2, 2);
	employeePanel.add(employeePicker, gridBagConstraints);

	destWarehousePicker.setPreferredSize(new Dimension(200, 20));
	destWarehousePicker.addFocusListener(new FocusAdapter() {
		public void focusLost(FocusEvent evt) {
		    onDestWarehouseFocusLost(evt);
		}
	    });
	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridy = 1;
	gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	gridBagConstraints.insets = new Insets(2, 2, 2, 2);
	employeePanel.add(destWarehousePicker, gridBagConstraints);

	destWarehouseLabel.setText("Gestiune primitoare  ");
	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 1;
	gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	gridBagConstraints.insets = new Insets(2, 2, 2, 2);
	employeePanel.add(destWarehouseLabel, gridBagConstraints);

	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent evt) {
		    confirmClose(evt);
		}
	    });

    }

    private void onSourceWarehouseFocusLost(FocusEvent evt) {
	String id = sourceWarehousePicker.getIdOfSelectedItem();
	// An empty id means nothing was picked. Otherwise the product picker is limited to this
	// warehouse's id, and focus moves on to the destination picker.
	if (!id.equals("")) {
	    ((SBACPanelProduse)produsField).setGestiuneId(Integer.parseInt(id));
	    destWarehousePicker.getSbTextField().requestFocus();
	    // predatorField, hidden by the constructor, still receives the source warehouse's manager
	    // from Common.getGestionar.
	    predatorField.setText(Common.getGestionar(Integer.parseInt(id)));
	}
    }

    private void onDestWarehouseFocusLost(FocusEvent evt) {
	String id = destWarehousePicker.getIdOfSelectedItem();
	// Once a destination is picked, focus moves to the product picker, and primitorField, labelled
	// Gestionar, shows that warehouse's manager.
	if (!id.equals("")) {
	    produsField.getSbTextField().requestFocus();
	    primitorField.setText(Common.getGestionar(Integer.parseInt(id)));
	}
    }

    private void onEmployeeFocusLost(FocusEvent evt) {
	String id = employeePicker.getIdOfSelectedItem();
	// Only a selected employee moves focus on to the product picker.
	if (!id.equals("")) {
	    Angajat a;
	    if ((a = Angajat.get(Integer.valueOf(id))) != null) {
	    }
	    produsField.getSbTextField().requestFocus();
	}
    }

    private void chooseReturnDocument(ActionEvent evt) {
	String denGestPrim = destWarehousePicker.getText();

	// A voucher can be loaded only into an empty item list, so its articles never mix with ones
	// already entered.
	if (articole.size() > 0) {
	    Messages.showError(this, "Nu trebuie sa aveti produse selectate!", "Eroare");
	    return;
	}

	int precizie = 2;
	if (precizieCombo.isVisible()) {
	    precizie = Integer.parseInt(precizieCombo.getSelectedItem().toString());
	}
	// The chooser is opened modal, so setVisible below blocks until it closes. It receives the
	// destination warehouse text, the employee text and the precision.
	JDialogAlegeBC alegeBC = new JDialogAlegeBC(this, true, denGestPrim, employeePicker.getText(), precizie);
	alegeBC.setLocationRelativeTo(this);
	alegeBC.setVisible(true);
	ArrayList<Articol> art = alegeBC.getArticole();
	// The roles cross over: the chosen voucher's getPrimitor fills employeePicker, and its
	// getPredator fills destWarehousePicker.
	employeePicker.setText(alegeBC.getPrimitor());
	destWarehousePicker.setText(alegeBC.getPredator());
	// The manager is looked up from the new destination name. If no warehouse has that name,
	// primitorField keeps its previous text.
	Gestiune g = Gestiune.findByDenumire(destWarehousePicker.getText());
	if (g != null) {
	    primitorField.setText(Common.getGestionar(g.getId()));
	}
	// Kept for finalizeDocument, which passes it into the Tranzactie it builds.
	this.transactionNumber = alegeBC.getNumarBon();
	// Example: articles valued 10.50 and 4.25 added to a total of 0 give 10.50 and then 14.75,
	// with totalField updated after each one.
	for (Articol a : art) {
	    articole.add(a);
	    // The running total adds each value, as the inherited add and delete do (TOTAL GENERAL).
	    totalGeneral = totalGeneral.add(a.getValoare());
	    totalField.setText(totalGeneral.toString());
	}

	// The table model rereads articole, and showResults is told whether any rows are present.
	ArticoleTableModel atm = (ArticoleTableModel) articoleTable.getModel();
	atm.refreshData();
	showResults(!articole.isEmpty());
    }

    private void confirmClose(WindowEvent evt) {
	if (articole.size() > 0) {
	    if (Messages.askYesNo(this,
		    "Ati introdus deja produse pe bonul de restituire. Daca inchideti fereastra datele \n" +
		    "introduse nu vor fi salvate.\n" +
		    "Sunteti sigur ca vreti sa inchideti fereastra?",
		    "Atentie ") != JOptionPane.YES_OPTION) {
		// The close operation is set inside windowClosing and is applied after the listeners run.
		// "No" keeps the window open, "Yes" disposes it, and with no items the window is
		// disposed without asking.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	    } else {
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	    }

	} else {
	    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
    }

    public static void main(String[] args) {
        // Selects the current company through Common.switchFirma before the dialog is built, then
        // shows the dialog with no owner window.
        Common.switchFirma(Common.getCurrentFirma());
        new JDialogBonRestituire(null).setVisible(true);
    }
}
