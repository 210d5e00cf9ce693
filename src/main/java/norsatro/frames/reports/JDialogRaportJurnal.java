/*
 * Shows the system journal of operations as a paged, filterable table and lets the user open a
 * print preview of the document an entry refers to. The constructor builds the widgets, then hands
 * the document field, user combo and a fresh PagingModelJurnal to the base report. getQueryResult
 * turns the current filter widgets into SQL through buildQuery, counts the matching rows, then
 * gives the result set to the paging model. initTable fills the date pickers and the user list
 * that buildQuery later reads. updateSummary puts a preview button in the last column, and its
 * click handler picks a loader and preview by the row's document type.
 */
package norsatro.frames.reports;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;
import norsatro.db.beans.Aviz;
import norsatro.db.beans.BonConsum;
import norsatro.db.beans.BonConsumOB;
import norsatro.db.beans.BonTransfer;
import norsatro.db.beans.DocumentAchizitie;
import norsatro.db.beans.Factura;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.Inventar;
import norsatro.db.beans.ModificarePret;
import norsatro.db.beans.NIR;
import norsatro.db.beans.Operatiune;
import norsatro.db.beans.OperatiuneJurnal;
import norsatro.db.beans.ProcesVerbalPredarePrimire;
import norsatro.db.beans.Proforma;
import norsatro.db.beans.Tranzactie;
import norsatro.db.beans.User;
import norsatro.frames.reports.pm.PagingModelJurnal;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.ButtonColumn;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.SortButtonRenderer;

/**
 * Vizualizare raport operatiuni sistem
 *
 */
public class JDialogRaportJurnal extends JDialogRaport {

    /**
     * Tooltip for the help button beside the IP field. It is wrapped in HTML so Swing renders it
     * with the given font and bold text. It tells the user to fill in a computer's IP address to
     * see only the operations done from that computer.
     */
    private static final String IP_TOOLTIP_HTML = 
    	"<html>" +
		    "<div style=\"font-family:Tahoma;font-size:11;\">" +
		    	"Pentru a vedea doar operatiunile efectuate de pe un <strong>Anumit calculator</strong>, completati <strong>Adresa IP</strong> a acestuia." +
		    "</div>" +
    	"</html>";
    
	/**
	 * The widget fields below are created in buildLayout, so they stay null until the constructor
	 * has called it. buildQuery, initTable and the event handlers all read them.
	 */
	protected JButton resetButton7;
    protected JButton helpButton;
    protected JComboBox operationCombo;
    protected JComboBox docTypeCombo;
    protected JComboBox userCombo;
    protected JPanel operationPanel;
    protected JLabel userLabel;
    protected JLabel docTypeLabel;
    protected JLabel documentLabel;
    protected JLabel ipLabel;
    protected JLabel toDateLabel;
    protected JLabel fromDateLabel;
    protected JPanel fromDatePanel;
    protected JPanel toDatePanel;
    protected JPanel buttonPanel;
    protected JPanel datePanel;
    protected JPanel documentPanel;
    protected JPanel filterPanel;
    protected JTextField ipField;
    protected JTextField documentField;
    protected JButton filterButton;
    protected JButton exportButton;
    protected JButton exitButton15;
    protected JLabel operationLabel;
    
    public JDialogRaportJurnal(Frame parent, boolean modal) {
        super(parent, modal);
        // Must run first, because setJBSearchButton and initReport receive widgets that only exist
        // once buildLayout has created them.
        buildLayout();
        setJBSearchButton(filterButton);
        // The base report gets the document field, the user combo and its label, and a new
        // PagingModelJurnal that getQueryResult later fills. The first two arguments are passed as
        // null.
        initReport(null, null, documentField, new PagingModelJurnal(), userCombo, userLabel);
        // Text shown when no row matches the filters. messageLabel is emptied so no leftover
        // message is shown.
        noResultsPanel.setLabel("Nu exista nici o operatiune care sa corespunda criteriilor de cautare!");
        messageLabel.setText("");
		// With a null parent, as in main, Swing centres the dialog on the screen.
		setLocationRelativeTo(parent);
    }

    @Override
    protected String buildQuery() {
		// Index 0 in both combos is " Toate", which means no filter. The operation text is
		// lowercased so that, for example, "Salvare/Restaurare date" compares equal to the
		// lowercase literals tested below.
		String whereOperatiune  = operationCombo.getSelectedIndex() > 0 ? operationCombo.getSelectedItem().toString().trim().toLowerCase() : "";
		// Not lowercased, so the checks below must match the combo entries exactly ("documente
		// casa", "proces verbal predare primire"), and "NIR" reaches the LIKE filter in upper
		// case.
		String whereTipDoc = docTypeCombo.getSelectedIndex() > 0 ? docTypeCombo.getSelectedItem().toString().trim() : "";
		String whereDocument = documentField.getText().trim();
		String whereAdresa = ipField.getText().trim();
		String dataInceput = "";
		String dataSfarsit = "";
		// If formatting either picker date throws, for example on a null date, both bounds are
		// reset to empty, so the query gets no date limit at all.
		try {
			dataInceput = Common.isoDateFormat.format(startDatePicker.getDate());
			dataSfarsit = Common.isoDateFormat.format(endDatePicker.getDate());
		} catch (Exception e) {
			dataInceput = "";
			dataSfarsit = "";
		}
		// Only a real User selection filters. Index 0 holds the string "Oricare", inserted in
		// initTable, which is not a User and so yields "".
		String whereUser = userCombo.getSelectedItem() instanceof User ? ((User)userCombo.getSelectedItem()).getUserName() : "";
    	
		// Journal rows are left-joined to receipts whose serie||numar equals the journal's
		// document text, and incasare_id becomes 0 when no receipt matches. "where 1=1" lets every
		// filter below be appended as " and ..." without tracking whether it is the first one.
		String sqlQuery = "select operatiune_jurnal_id id, IFNULL(i.incasare_id, 0) AS incasare_id, * from jurnal left join incasari AS i ON(i.serie||i.numar = jurnal.document)"
			+ "where 1=1 ";	

		// look for filter on operatiune
		if (!whereOperatiune.equals("") && !whereOperatiune.equals("salvare/restaurare date") && !whereOperatiune.equals("deschidere/inchidere luna") ) {
			sqlQuery += " and descriere like " + Common.likePattern(whereOperatiune);
		}
		// check for backup/restore tasks
		if (whereOperatiune.equals("salvare/restaurare date")) {
			sqlQuery += " and (descriere like '%Salvare date%' or descriere like '%Restaurare date%') ";
		}
		// check for lunar op
		if (whereOperatiune.equals("deschidere/inchidere luna")) {
			sqlQuery += " and (descriere like '%Deschidere luna%' or descriere like '%Inchidere luna%')";
		}		
		
		// look for filter on tip document
		if (!whereTipDoc.equals("")) {
			// "documente casa" expands into an OR over the cash-document types, and the long
			// "proces verbal predare primire" entry maps to the stored type "Pvpp". Any other
			// entry, such as "aviz", is matched through Common.likePattern on its combo text.
			if (whereTipDoc.equals("documente casa")) 
				sqlQuery += " and (tip_document like 'dispozitie %' or tip_document like 'bon fiscal' or tip_document like 'bon' or tip_document like 'foaie de depunere' or tip_document like 'ramburs' or tip_document like 'ATM' or tip_document like 'alta plata' or tip_document like 'chitanta')";
			else if (whereTipDoc.equals("proces verbal predare primire")) {
				sqlQuery += " and tip_document like " + Common.likePattern("Pvpp");
			} 
			else sqlQuery += " and tip_document like " + Common.likePattern(whereTipDoc);
		}
		// look for filter on document number
		if (!whereDocument.equals("")) {
			sqlQuery += " and document like " + Common.likePattern(whereDocument);
		}
		// look for filter on date
		if (!dataInceput.equals("")) {
			// date() drops the time of day on both sides, so both bounds are inclusive for whole
			// days. Entries made at any hour of the end day still match.
			sqlQuery += " and 2=2 and date(data) >= date('" + dataInceput + "') and 3=3 ";
		}
		if (!dataSfarsit.equals("")) {
			sqlQuery += " and 22=22 and date(data) <= date('" + dataSfarsit + "') and 33=33 ";
		}
		// look for filter on user
		if (!whereUser.equals("")) {
			// The user filter is an exact, quoted match on the user name, not a LIKE.
			sqlQuery += " and user = " + Common.quoteSql(whereUser);
		}
		// look for filter on ip address
		if (!whereAdresa.equals("")) {
			sqlQuery += " and adresa_ip like " + Common.likePattern(whereAdresa);
		}
		
		// The left join can give several rows for one journal entry when more than one receipt has
		// the same serie||numar. Grouping keeps one row per journal id.
		sqlQuery += "GROUP BY operatiune_jurnal_id";

		return sqlQuery;
    }

	
    @Override
    @SuppressWarnings("unchecked")
	protected void initTable() {
    	// Replaces the base table with the subclass that installs the SortButtonRenderer header,
    	// which getQueryResult later casts to.
    	table = new OperatiuniRaportTable(); 
		String today = Common.isoDateFormat.format(new Date());
		// determine dates for filters
		Date ds = (Date)DBAccess.queryWithHandler(
				"select max(data) from (" +
					"select data_emiterii data from facturi where date(data_emiterii) = (select max(date(data_emiterii)) from facturi " +
							"   where anulata!='y' and date(data_emiterii)<=date(?)) " +
					"UNION " +
					"select data_incasare data from incasari where date(data_incasare) = (select max(date(data_incasare)) from incasari " +
							"  where anulata!='y' and date(data_incasare)<=date(?))" +
				")",
				new Object[] { today, today },
				new ResultSetHandler(){
			@Override
			public Object handle(ResultSet rs) throws SQLException {
				// When neither table has a qualifying row, the max is NULL, parsing it fails and
				// is caught, and the current date is returned instead. The method therefore always
				// yields a Date.
				if (rs.next()) {
					try {
						return Common.isoDateFormat.parse(rs.getString(1));
					} catch(Exception ex) {
						System.out.println("no date found " + ex.getMessage());
					}
				}
				return new Date();
			}
		});
		
		helpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
		helpButton.setToolTipText(IP_TOOLTIP_HTML);
		helpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		// set date range
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(ds);
		// Moves the reference date to the first day of its month. Example: if the latest document
		// falls mid-month, the start picker opens on the 1st of that month, and the end picker
		// opens on today.
		gc.set(Calendar.DAY_OF_MONTH, 1);
		
		startDatePicker = new SBDatePicker(gc.getTime());
		endDatePicker = new SBDatePicker(new Date());
		// The pickers go into the empty BoxLayout holders made in buildLayout, because buildLayout
		// does not create them.
		fromDatePanel.add(startDatePicker);
		toDatePanel.add(endDatePicker);
		
		// load users
		ArrayList<User> users = User.getUsers();
		DefaultComboBoxModel usersCmbModel = new DefaultComboBoxModel(users.toArray());
		// "Oricare" at index 0 is the "any user" choice. buildQuery treats any selection that is
		// not a User as no user filter.
		usersCmbModel.insertElementAt("Oricare", 0);
		userCombo.setModel(usersCmbModel);
		userCombo.setSelectedIndex(0);	
    }


	/**
	 * Left empty: this report has no fields to fill when focus changes.
	 */
	@Override
	protected void fillClientFields(FocusEvent evt) {
    	
    }
    
	@Override
	protected void getQueryResult() {
    	java.sql.ResultSet rset = null;
        try {
            sqlQuery = buildQuery();
            // A plain substring test: the default newest-first ordering is added only when the
            // lowercase word "order" does not already appear in the query text.
            if (sqlQuery.indexOf("order")<0) {
                sqlQuery += "  order by data desc";
            }
            // Wraps the whole query as a subquery to count its rows for the paging model, before
            // the rows themselves are fetched.
            rset =  DBAccess.queryRows("select count(*) row_count from ("+sqlQuery+")");
            if (rset.next()) {
            	pagingModel.recordCount = rset.getInt("row_count");
            	// Clamps the count so the paging model never sees a negative total.
            	pagingModel.recordCount = pagingModel.recordCount > 0 ? pagingModel.recordCount : 0;
                rset.close();
            }
            rset.close();
            rset =  DBAccess.queryRows(sqlQuery);
            // The paging model reads from this result set inside loadRecords. That is why the set
            // is closed only after loadRecords returns, further down.
            pagingModel.resultSet = rset;
            pagingModel.loadRecords();
            
            // set default sorted column/order
            // The header is marked on the event thread, which may still be setting up its renderer.
            SwingUtilities.invokeLater(new Runnable() {
                // The cast needs the header's default renderer to be a SortButtonRenderer, which
                // OperatiuniRaportTable installs in its constructor.
                public void run() {
                    ((SortButtonRenderer)table.getTableHeader().getDefaultRenderer())
                        .setDefaultSortedColumn(pagingModel.defaultSortColumn, true);
                    table.getTableHeader().repaint();
                }
            });
            rset.close();
            
        } catch(SQLException ex) {
            // Errors are only printed, so the table keeps whatever the paging model last held.
            ex.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();   
        }
    }
    
	/**
	 * Table used for the journal: single-row selection, a sorting header renderer with a fixed
	 * 30-pixel height, columns that cannot be reordered, and a black border.
	 */
	public class OperatiuniRaportTable extends JDialogRaport.RaportTable {
		public OperatiuniRaportTable() {
			super();
	        // set grid row/col selection
	        setRowSelectionAllowed(true);
	        setColumnSelectionAllowed(false);
	        // set header behaviour/paiting
	        JTableHeader nheader = getTableHeader();
	        nheader.setDefaultRenderer(new SortButtonRenderer());
	        nheader.setPreferredSize(new Dimension(10, 30));
	        nheader.setMinimumSize(new Dimension(10, 30));
	        nheader.setReorderingAllowed(false);
	        // add border
	        setBorder(new LineBorder(Color.BLACK));
		}
		
		@Override
		public TableCellRenderer getCellRenderer(int row, int column) {
			// The test reads the report's pagingModel, not the table's model argument. Rows whose
			// first value is null are drawn bold: row 1 with a multi-line bold renderer and the
			// other such rows as bold labels. All other rows use the base renderer.
			if (pagingModel.getValueAt(row,0)==null) {
				if (row == 1) {
					return new BoldMultiLineCellRenderer(this);
				}
				return new BoldCellLabel();
			}
			return super.getCellRenderer(row, column);
		}
	}
	
	
    /**
     * Preview button placed in one column. The constructor forwards the table, column, text and
     * icon to ButtonColumn along with the extra argument 2.
     */
    public class ButtonColumnVizualizareOperatiuni extends ButtonColumn {
        public ButtonColumnVizualizareOperatiuni(SBJTable table, int column, String text, ImageIcon icon) {
            super(table, column, text, icon, 2);
        }
        /**
         * Set button visble only for rows with a document
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, 
                boolean isSelected, boolean hasFocus, int row, int column) {
        	// The button is hidden on rows for which the model has no document, so only those rows
        	// with a document show a clickable preview icon.
        	boolean isViewable = ((PagingModelJurnal)table.getModel()).getDocument(row) != null;
            // make button icon visible
        	renderButton.setVisible(isViewable);
            return super.getTableCellRendererComponent(table, value, isSelected,hasFocus, row, column);
        }
        
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // Ends the cell edit that the click started before any preview window opens.
            fireEditingStopped();
            // vizualizare document
            int current = table.getSelectedRow();
        	// get current row jurnal
            OperatiuneJurnal o = ((PagingModelJurnal)table.getModel()).getOperatiune(current);
        	
            // Returns early for rows without a document, which matches the rows where the renderer
            // hides the button.
            Object document = ((PagingModelJurnal)table.getModel()).getDocument(current);
        	
        	if (document == null) {
        		return ;
        	}
        	
        	// The branches below are separate ifs keyed on the lowercased type. A type that
        	// matches none of them opens nothing. Each branch loads its document and opens a
        	// ReportGenerator preview, and a lookup that fails or finds nothing simply returns or
        	// prints a stack trace.
        	String tipDoc = o.getTipDocument().toLowerCase();
        	
			if ("factura".equals(tipDoc)) {
				// Invoices are found by series and number joined as one string, equal to the
				// journal's document. Example: series "AB" and number "12" give "AB12".
				Factura factura = Factura.loadFactura("select * from facturi where serie||numar = ?", new Object[] { o.getDocument() });

				if (factura == null) { 
					return; 
				}
				
				try {
					// Copies the status of the first "FCT" transaction for this invoice onto the
					// bean. If that lookup throws, the preview still opens with the status the
					// invoice was loaded with.
					List<Tranzactie> list = Tranzactie.findBySerieIdNrDoc(factura.getSerie_id(), factura.getNumar(), "FCT");
					if (list.size()>0) {
						factura.setStatus(list.get(0).getStatus());
					}
				} catch (SQLException e1) {}
				
				ReportGenerator report = new ReportGenerator(factura);
				report.showPreview();
			}
			if ("aviz".equals(tipDoc)) {
				Aviz aviz = Aviz.loadByQuery("select * from avize where serie||numar = ?", new Object[] { o.getDocument() });
				if (aviz == null) { 
					return; 
				}
				
				try {
					// Same status copy as for invoices, using the "AV" transaction type.
					List<Tranzactie> list = Tranzactie.findBySerieIdNrDoc(aviz.getSerie_id(), aviz.getNumar(), "AV");
					if (list.size()>0) {
						aviz.setStatus(list.get(0).getStatus());
					}
				} catch (SQLException e1) {}
				
				ReportGenerator report = new ReportGenerator(aviz);
				report.showPreview();
			}
			if ("proforma".equals(tipDoc)) {
				Proforma proforma = Proforma.load("select * from proforme where serie||numar = ?", new Object[] { o.getDocument() });
				if (proforma == null) { 
					return; 
				}

				ReportGenerator report = new ReportGenerator(proforma);
				report.showPreview();
			}
			if ("chitanta".equals(tipDoc)) {
				IncasarePlata incasare = IncasarePlata.queryOne("select * from incasari where serie||numar = ?", new Object[] { o.getDocument() });
				// Receipts whose chitanta flag is 'n' have no printable receipt, so nothing opens
				// for them.
				if (incasare != null && incasare.getChitanta() == 'n') {
					return;
				}
				if (incasare == null) { 
					return; 
				}

				ReportGenerator report = new ReportGenerator(incasare);
				report.showIncasarePreview();
			}
			if ("nir".equals(tipDoc)) {
				List<Tranzactie> lt;
				try {
					// The stock documents in this and the later branches follow one pattern: find
					// the transaction by the journal's series-number text and a type code; return
					// on an SQL error or an empty list; load the document from the transaction;
					// and on a null load throw into the catch, which prints the trace and opens
					// nothing.
					lt = Tranzactie.findBySerieNumar(o.getDocument(), "NIR");
				} catch (SQLException e2) {
					return ;
				}
				Tranzactie tranzactie = lt.size() > 0 ? lt.get(0) : null;
				
				if (tranzactie == null) {
					return ;
				}
				try {
					NIR nir;
					if ((nir = NIR.load(tranzactie.getSerieId(), tranzactie.getNrDoc(), null)) == null) {
						throw new Exception("Documentul nu a fost gasit!");
					}

					ReportGenerator report = new ReportGenerator(nir);
					report.showDocumentStocPreview();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			if ("bon consum".equals(tipDoc)) {
				List<Tranzactie> lt;
				try {
					lt = Tranzactie.findBySerieNumar(o.getDocument(), "BC");
				} catch (SQLException e2) {
					return ;
				}
				Tranzactie tranzactie = lt.size() > 0 ? lt.get(0) : null;
				
				if (tranzactie == null) {
					return ;
				}
				try {
					BonConsum bc;
					if ((bc = BonConsum.load(tranzactie.getSerieId(), tranzactie.getNrDoc(), null)) == null) {
						throw new Exception("Documentul nu a fost gasit!");
					}

					ReportGenerator report = new ReportGenerator(bc);
					report.showDocumentStocPreview();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
			// Unlike the NIR and "bon consum" branches, bon transfer, inventar and "bon consum ob"
			// also pass the transaction's series to their loader.
			if ("bon transfer".equals(tipDoc)) {
				List<Tranzactie> lt;
				try {
					lt = Tranzactie.findBySerieNumar(o.getDocument(), "BT");
				} catch (SQLException e2) {
					return ;
				}
				Tranzactie tranzactie = lt.size() > 0 ? lt.get(0) : null;
				
				if (tranzactie == null) {
					return ;
				}
				try {
					BonTransfer bt;
					if ((bt = BonTransfer.load(tranzactie.getSerieId(), tranzactie.getNrDoc(), tranzactie.getSerie())) == null) {
						throw new Exception("Documentul nu a fost gasit!");
					}

					ReportGenerator report = new ReportGenerator(bt);
					report.showDocumentStocPreview();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			// The outer test uses the lowercased type, but the inner test checks "Dispozitie"
			// against the original text, so "factura furnizor" always takes the else branch.
			if (tipDoc.contains("dispozitie") || tipDoc.equals("factura furnizor")) {
				try {
					// show printable preview for current operatiune casa
					if (o.getTipDocument().contains("Dispozitie")) { 
						Operatiune op = null;
						// The operation name is chosen by whether the type mentions "plata", and
						// is passed as a LIKE value with no wildcards, so it matches the stored
						// name as a whole. The first matching cash operation is shown.
						ArrayList<Operatiune> opl = Operatiune.findOperatiuni(
								"select * from operatiuni_casa where numar_document=? and nume_operatiune like ?", 
								new Object[] { o.getDocument(), tipDoc.contains("plata") ? "Dispozitie de plata" : "Dispozitie de incasare" });
						if (opl.size() > 0) {
							op = opl.get(0);
						}
						if (op==null) {
							return;
						} 
						ReportGenerator report = new ReportGenerator(op);
						report.showDispozitie(false);
					} else {
						// get document
						DocumentAchizitie doc;
						doc = DocumentAchizitie.findBySerieNumar(o.getDocument());
						if(doc == null) {
							return ;
						}
						ReportGenerator report = new ReportGenerator(doc);
						report.showFacturaFurnizor(false);
					}
				} catch (Exception e1) {
					// Any failure in a cash or supplier document is silently dropped.
					return ;
				}
			}
			
			if ("modificare pret".equals(tipDoc)) {
				List<Tranzactie> lt;
				try {
					lt = Tranzactie.findBySerieNumar(o.getDocument(), "PVMP");
				} catch (SQLException e2) {
					return ;
				}
				Tranzactie tranzactie = lt.size() > 0 ? lt.get(0) : null;
				
				if (tranzactie == null) {
					return ;
				}
				try {
					ModificarePret mp;
					// Price changes are loaded for printing by the transaction id, not by series
					// id and number.
					if ((mp = ModificarePret.getForPrint(tranzactie.getId())) == null) {
						throw new Exception("Documentul nu a fost gasit!");
					}

					ReportGenerator report = new ReportGenerator(mp);
					report.showDocumentStocPreview();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
			if ("inventar".equals(tipDoc)) {
				List<Tranzactie> lt;
				try {
					lt = Tranzactie.findBySerieNumar(o.getDocument(), "INV");
				} catch (SQLException e2) {
					return ;
				}
				Tranzactie tranzactie = lt.size() > 0 ? lt.get(0) : null;
				
				if (tranzactie == null) {
					return ;
				}
				try {
					Inventar inv;
					if ((inv = Inventar.loadInventar(tranzactie.getSerieId(), tranzactie.getNrDoc(), tranzactie.getSerie())) == null) {
						throw new Exception("Documentul nu a fost gasit!");
					}

					ReportGenerator report = new ReportGenerator(inv);
					report.showDocumentStocPreview();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			// The equals test keeps this type apart from the plain "bon consum" branch above, so
			// each type triggers only its own preview.
			if ("bon consum ob".equals(tipDoc)) {
				List<Tranzactie> lt;
				try {
					lt = Tranzactie.findBySerieNumar(o.getDocument(), "BCOB");
				} catch (SQLException e2) {
					return ;
				}
				Tranzactie tranzactie = lt.size() > 0 ? lt.get(0) : null;
				
				if (tranzactie == null) {
					return ;
				}
				try {
					BonConsumOB bc;
					if ((bc = BonConsumOB.load(tranzactie.getSerieId(), tranzactie.getNrDoc(), tranzactie.getSerie())) == null) {
						throw new Exception("Documentul nu a fost gasit!");
					}

					ReportGenerator report = new ReportGenerator(bc);
					report.showDocumentStocPreview();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
			// The stored type is "Pvpp", the same value buildQuery maps the long combo entry to,
			// so the lowercased text matches here.
			if ("pvpp".equals(tipDoc)) {
				List<Tranzactie> lt;
				try {
					lt = Tranzactie.findBySerieNumar(o.getDocument(), "PVPP");
				} catch (SQLException e2) {
					return ;
				}
				Tranzactie tranzactie = lt.size() > 0 ? lt.get(0) : null;
				
				if (tranzactie == null) {
					return ;
				}
				try {
					ProcesVerbalPredarePrimire bc;
					if ((bc = ProcesVerbalPredarePrimire.load(tranzactie.getSerieId(), tranzactie.getNrDoc(), null)) == null) {
						throw new Exception("Documentul nu a fost gasit!");
					}

					ReportGenerator report = new ReportGenerator(bc);
					report.showDocumentStocPreview();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
        }
    }
	
	/**
	 * Creates every widget and lays out the filter panel in three columns: dates at column 0,
	 * operation and document type at 1, document, user and IP at 2. The button row goes below. The
	 * date pickers are not created here, only their holder panels.
	 */
	private void buildLayout() {
        filterPanel = new JPanel();
        operationPanel = new JPanel();
        operationLabel = new JLabel();
        docTypeLabel = new JLabel();
        docTypeCombo = new JComboBox();
        operationCombo = new JComboBox();
        datePanel = new JPanel();
        fromDateLabel = new JLabel();
        toDateLabel = new JLabel();
        fromDatePanel = new JPanel();
        toDatePanel = new JPanel();
        documentPanel = new JPanel();
        documentLabel = new JLabel();
        documentField = new JTextField();
        ipLabel = new JLabel();
        ipField = new JTextField();
        userLabel = new JLabel();
        userCombo = new JComboBox();
        helpButton = new JButton();
        buttonPanel = new JPanel();
        filterButton = new JButton();
        resetButton7 = new JButton();
        exportButton = new JButton();
        exitButton15 = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Raport operatiuni");
        getContentPane().setLayout(new GridBagLayout());

        filterPanel.setBorder(BorderFactory.createTitledBorder("Filtrare"));
        filterPanel.setLayout(new GridBagLayout());

        operationPanel.setLayout(new GridBagLayout());

        operationLabel.setText("Operatiune");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 3, 2, 3);
        operationPanel.add(operationLabel, gridBagConstraints);

        docTypeLabel.setText("Tip document");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 3, 2, 3);
        operationPanel.add(docTypeLabel, gridBagConstraints);

        docTypeCombo.setForeground(new java.awt.Color(0, 102, 255));
        // These strings must stay identical to the literals buildQuery compares against. The
        // leading space in " Toate" belongs to the no-filter entry at index 0.
        docTypeCombo.setModel(new DefaultComboBoxModel(new String[] {" Toate", "factura", "proforma", "aviz", "chitanta", "NIR", "bon consum", "bon transfer", "documente casa", "modificare pret", "inventar", "bon consum ob", "proces verbal predare primire"}));
        docTypeCombo.setPreferredSize(new Dimension(180, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(2, 3, 2, 3);
        operationPanel.add(docTypeCombo, gridBagConstraints);

        operationCombo.setForeground(new java.awt.Color(0, 102, 255));
        // The two combined entries must lowercase to exactly the literals tested in buildQuery, or
        // they would fall into the generic LIKE filter.
        operationCombo.setModel(new DefaultComboBoxModel(new String[] {" Toate", "Emitere", "Editare", "Activare", "Suspendare", "Anulare", "Restaurare", "Stergere", "Salvare/Restaurare date", "Deschidere/Inchidere luna"}));
        operationCombo.setPreferredSize(new Dimension(180, 20));
        // The handler it calls is empty, so losing focus has no effect for now.
        operationCombo.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                onOperationFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(2, 3, 2, 3);
        operationPanel.add(operationCombo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 2.0;
        filterPanel.add(operationPanel, gridBagConstraints);

        datePanel.setLayout(new GridBagLayout());

        fromDateLabel.setText("De la data");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 3, 2, 3);
        datePanel.add(fromDateLabel, gridBagConstraints);

        toDateLabel.setText("Pana la data");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 3, 2, 3);
        datePanel.add(toDateLabel, gridBagConstraints);

        // Fixed sizes for the holder panels, so the row keeps its shape before initTable adds the
        // pickers.
        fromDatePanel.setMinimumSize(new Dimension(80, 20));
        fromDatePanel.setPreferredSize(new Dimension(140, 20));
        fromDatePanel.setLayout(new BoxLayout(fromDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 3, 2, 3);
        datePanel.add(fromDatePanel, gridBagConstraints);

        toDatePanel.setMinimumSize(new Dimension(80, 20));
        toDatePanel.setPreferredSize(new Dimension(140, 20));
        toDatePanel.setLayout(new BoxLayout(toDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 3, 2, 3);
        datePanel.add(toDatePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 2.0;
        filterPanel.add(datePanel, gridBagConstraints);

        documentPanel.setLayout(new GridBagLayout());

        documentLabel.setText("Document");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(2, 3, 2, 3);
        documentPanel.add(documentLabel, gridBagConstraints);

        documentField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(2, 3, 2, 3);
        documentPanel.add(documentField, gridBagConstraints);

        ipLabel.setText("Adresa IP");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 3, 2, 3);
        documentPanel.add(ipLabel, gridBagConstraints);

        ipField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(2, 3, 2, 3);
        documentPanel.add(ipField, gridBagConstraints);

        userLabel.setText("Utilizator");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 3, 2, 3);
        documentPanel.add(userLabel, gridBagConstraints);

        userCombo.setForeground(new java.awt.Color(0, 102, 255));
        userCombo.setPreferredSize(new Dimension(140, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 3, 2, 3);
        documentPanel.add(userCombo, gridBagConstraints);

        // A borderless, non-focusable icon button. A click shows its tooltip at once through
        // showTooltip instead of waiting for the hover delay.
        helpButton.setBorder(null);
        helpButton.setFocusable(false);
        helpButton.setOpaque(false);
        helpButton.setRequestFocusEnabled(false);
        helpButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                showTooltip(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 20, 7);
        documentPanel.add(helpButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 2.0;
        filterPanel.add(documentPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(filterPanel, gridBagConstraints);

        filterButton.setText("Filtreaza");
        // Icons load from a path relative to the working directory, so starting the program from
        // another directory leaves the buttons without images.
        filterButton.setIcon(new ImageIcon("./images/buttons/preview.gif"));
        filterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onFilter(evt);
            }
        });
        buttonPanel.add(filterButton);

        resetButton7.setText("Reseteaza filtru");
        resetButton7.setIcon(new ImageIcon("./images/buttons/document_plain.png"));
        resetButton7.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                resetFilter(evt);
            }
        });
        buttonPanel.add(resetButton7);

        exportButton.setText("Export");
        exportButton.setIcon(new ImageIcon("./images/buttons/excel.gif"));
        exportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onExport(evt);
            }
        });
        buttonPanel.add(exportButton);

        exitButton15.setText("Iesire");
        exitButton15.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton15.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                closeDialog(evt);
            }
        });
        buttonPanel.add(exitButton15);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(buttonPanel, gridBagConstraints);

        // Sizes the dialog to its components' preferred sizes. It runs before
        // setLocationRelativeTo in the constructor so that centring uses the final size.
        pack();
    }

    private void onExport(ActionEvent evt) {
		DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		// Both picker dates are formatted as dd-MM-yyyy and joined with " - ", then used in the
		// export title.
		String perioada = df.format(startDatePicker.getDate()).toString() +" - " + df.format(endDatePicker.getDate()).toString();
		exportToExcel("Raport jurnal operatiuni " + perioada);
	}

    private void closeDialog(ActionEvent evt) {
        dispose();
    }

    private void onFilter(ActionEvent evt) {
    	// Re-running the search goes through the base report's refresh; no query is built here.
    	refresh();
    }

    private void showTooltip(MouseEvent evt) {
        // get tooltip action and show tooltip
        JComponent component = (JComponent)evt.getSource();
        // Swing's tooltip manager registers a "postTip" action on components that have tooltip
        // text. Firing it shows the tooltip immediately, and when the action is absent, nothing
        // happens.
        Action toolTipAction = component.getActionMap().get("postTip");
        if (toolTipAction != null) {
            ActionEvent postTip = new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "");            
            toolTipAction.actionPerformed(postTip);
        }
    }


    private void resetFilter(ActionEvent evt) {
        // Clears the filter and button panels through Common.clearPanel, then passes focus through
        // the start-date holder and back to the reset button.
        Common.clearPanel(filterPanel);
        Common.clearPanel(buttonPanel);
        fromDatePanel.requestFocus();
        resetButton7.requestFocus();
    }

    /**
     * Empty handler for the operation combo's focus-lost event registered in buildLayout.
     */
    private void onOperationFocusLost(FocusEvent evt) {
    	
    }

	@Override
	public void updateSummary() {
        // Adds a new preview button column on the model's last column each time the summary is
        // updated.
        new ButtonColumnVizualizareOperatiuni(table, pagingModel.getColumnCount()-1, "", 
                new ImageIcon("./images/buttons/preview.gif"));
	}
	
    /**
    * @param args the command line arguments
    */
    public static void main(String[] args) {
        // Runs on the event dispatch thread. It selects the current firm through
        // Common.switchFirma before the dialog is built, so its queries run for that firm, and the
        // modal dialog has no parent frame.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                Common.switchFirma(Common.getCurrentFirma());
                new JDialogRaportJurnal(null, true).setVisible(true);
            }
        });
    }
}
