/*
 * Puts an SBJTable inside a paging panel with a navigation bar and a field for the page size. The
 * two-argument constructor wraps the given table model in an SBPagingModel, makes that the table's
 * model, and then hooks up the controls. Each navigation handler first stops any active cell
 * editor, then moves the paging model (first, previous, next, last, a typed page, or a new page
 * size), and then updates the page fields and enables or disables buttons. updateNavigation is the
 * shared step that pulls back an offset past the last page and resyncs the fields, buttons and
 * visibility. The page size is saved with Common.setRezPePagina and read back with
 * Common.getRezPerPagina when the controls are bound.
 */
package norsatro.swingutils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.TableModelEvent;

import norsatro.Common;
import norsatro.pm.SBPagingModel;

public class PMJPanel extends JPanel {
    protected JLabel titleLabel;
    protected JLabel separatorLabel;
    protected JLabel totalPageLabel;
    protected JLabel totalGeneralLabel;
    protected JPanel totalsPanel;
    protected JPanel navigationPanel;
    protected JButton nextPageButton;
    protected JButton previousPageButton;
    protected JLabel slashLabel;
    protected JPanel tablePanel;
    protected JPanel contentPanel;
    protected JTextField pageTotalField;
    protected JTextField generalTotalField;
    protected JPanelNoResults noResultsPanel;
    /**
     * Three columns wide. Enter here and a click on applyButton run the same page-size listener.
     */
    protected JTextField pageSizeField = new JTextField(3);
    protected JButton applyButton = new JButton("Aplica");
    /**
     * Stays null when only the no-argument constructor is used, as does table.
     */
    protected SBPagingModel pagingModel;
    protected SBJTable table;
    protected JPanel pagerPanel;
    protected JButton firstPageButton;
    protected JButton lastPageButton;
    protected JTextField currentPageField;
    protected JTextField pageCountField;

	/**
	 * Only builds and lays out the components. No model or table is connected, so the paging
	 * methods need the two-argument constructor.
	 */
	public PMJPanel() {
		initComponents();
	}

	/**
	 *Constructia primeste doua obiecte si face legatura intre ele.
	 *@param sbtm - modelul de date
	 *@param jt - tabelul unde se vor vizualiza datele
	 */
	public PMJPanel(SBAbstractTableModel sbtm, SBJTable jt) {
		// Components must exist first, because both bind methods add listeners to them and put the
		// table into tablePanel.
		this();
		//Se creaza modelul de paginare
		pagingModel = new SBPagingModel(sbtm);
		table = jt;
		//Se leaga modelul de paginare de tabelul care vizualizeaza datele
		jt.setModel(pagingModel);
		// bindPageSizeControls only adds listeners. bindControls sets the initial page size, puts
		// the header and table into tablePanel, and hooks up the navigation buttons.
		bindPageSizeControls();
		bindControls();
	}

	//Component initialization
	private void initComponents() {
		/*Secventa codului de creare a paginatorului*/
		titleLabel = new JLabel();
		tablePanel = new JPanel();
		contentPanel = new JPanel();
		navigationPanel = new JPanel();
		previousPageButton = new JButton();
		separatorLabel = new JLabel();
		slashLabel = new JLabel();
		nextPageButton = new JButton();
		totalsPanel = new JPanel();
		totalPageLabel = new JLabel();
		pageTotalField = new JTextField();
		totalGeneralLabel = new JLabel();
		generalTotalField = new JTextField();
		firstPageButton = new JButton();
		lastPageButton = new JButton();
		currentPageField = new JTextField();
		pageCountField = new JTextField();


    /////Layout panou principal////

    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    pagerPanel = new JPanel();
    pagerPanel.setLayout(new FlowLayout(FlowLayout.LEADING,10,0));

		// The outer grid has three rows. Row 0 is contentPanel (navigation), row 1 is tablePanel,
		// and row 2 is the page-size row. Row 2 has weighty 1, so extra height goes below the
		// table and the table stays near the top.
		setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.01;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        add(tablePanel, gridBagConstraints);

		contentPanel.setLayout(new GridBagLayout());
		contentPanel.setBorder(null);

    // The page-size row: a label, pageSizeField and applyButton.
    JPanel p = new JPanel(new FlowLayout(FlowLayout.LEADING, 10,0));
    p.add(new JLabel("Numarul de inregistrari afisate pe pagina : "));
    p.add(this.pageSizeField);
    p.add(applyButton);

     GridBagConstraints gcs;
		gcs = new GridBagConstraints();

		navigationPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));

		firstPageButton.setText("");
		firstPageButton.setPreferredSize(new Dimension(25, 20));
		// Icons are loaded from paths relative to the working directory. ImageIcon does not throw
		// for a missing file; the button just shows no image.
		firstPageButton.setIcon(new ImageIcon("./images/buttons/arrow-180-medium-first.png"));
		navigationPanel.add(firstPageButton);

		previousPageButton.setText("");
		previousPageButton.setPreferredSize(new Dimension(25, 20));
		previousPageButton.setIcon(new ImageIcon("./images/buttons/arrow-180-medium.png"));
		navigationPanel.add(previousPageButton);

    // Editable. Pressing Enter here runs goToPage, which is hooked up in bindControls.
    currentPageField.setText(" ");
		navigationPanel.add(currentPageField);

		slashLabel.setText("/");
		navigationPanel.add(slashLabel);

		pageCountField.setText(" ");
		// Disabled, so it only displays the page count.
		pageCountField.setEnabled(false);
		navigationPanel.add(pageCountField);

		nextPageButton.setText("");
		nextPageButton.setPreferredSize(new Dimension(25, 20));
		nextPageButton.setIcon(new ImageIcon("./images/buttons/arrow-000-medium.png"));

		navigationPanel.add(nextPageButton);

		lastPageButton.setText("");
		lastPageButton.setPreferredSize(new Dimension(25, 20));
		lastPageButton.setIcon(new ImageIcon("./images/buttons/arrow-000-medium-last.png"));
		navigationPanel.add(lastPageButton);

		// The navigation bar gets all the horizontal weight and is anchored left in contentPanel.
		gcs.anchor = GridBagConstraints.WEST;
		gcs.weightx = 1.0;
		gcs.insets = new Insets(0, 0, 5, 0);
		contentPanel.add(navigationPanel, gcs);

		// A 2x2 grid: "Total Pagina" and "Total General" labels in column 0, with read-only
		// borderless fields in column 1.
		totalsPanel.setLayout(new GridBagLayout());

		totalPageLabel.setText("Total Pagina:");
		totalsPanel.add(totalPageLabel, new GridBagConstraints());

		pageTotalField.setEditable(false);
		pageTotalField.setBorder(null);
		pageTotalField.setPreferredSize(new Dimension(55, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(6, 6, 5, 6);
		totalsPanel.add(pageTotalField, gridBagConstraints);

		totalGeneralLabel.setText("Total General:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		totalsPanel.add(totalGeneralLabel, gridBagConstraints);

		generalTotalField.setEditable(false);
		generalTotalField.setBorder(null);
		generalTotalField.setPreferredSize(new Dimension(55, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(6, 6, 5, 6);
		totalsPanel.add(generalTotalField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weighty=0;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		add(contentPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weighty=1;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 0, 5, 0);
        add(p, gridBagConstraints);

		// The panel starts hidden. Its owner must call setVisible(true).
		setVisible(false);
	}

	/**
	 * bindPageSize controls
	 *
	 *
	 * Metoda serveste pentru a defini un listener pentru campul
	 * in care se introduce numarul de inregistrari care sa fie afisate pe pagina
	 */
	public void bindPageSizeControls() {
		// One listener for Enter and Apply. Text that is not a number and a value of 0 are
		// ignored. Values above 100 are limited to 100 and written back: "250" becomes 100. The
		// value is saved with Common.setRezPePagina, applied to the model, and then the navigation
		// is resynced.
		ActionListener pageNumberListener = new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				int enteredSize;
				try {
					enteredSize = Integer.parseInt(pageSizeField.getText());
				} catch (NumberFormatException ex) {
					return;
				}
				if (enteredSize != 0)
				{
					// Closes any open editor before the rows under it change.
					if(table.getCellEditor() != null)
					{
						table.getCellEditor().stopCellEditing();
					}
					int ps;
					try {

						ps = java.lang.Integer.parseInt(pageSizeField.getText());
            if (ps > 100)
            {
              pageSizeField.setText("100");
              ps = 100;
            }
            Common.setRezPePagina(ps);

					} catch (NumberFormatException ex)
					{
						return;
					}

					//ps - dimensiunea paginii
					pagingModel.setPageSize(ps);

          // These settings are provisional. updateNavigation below recomputes all four buttons
          // from the new offset and count, so its result is what remains.
          int nrPagini = pagingModel.getPageCount();
          if(nrPagini <= 1)
          {
            nextPageButton.setEnabled(false);
            previousPageButton.setEnabled(false);
          } else
          {
            nextPageButton.setEnabled(true);
            previousPageButton.setEnabled(true);
          }

           if(pagingModel.getPageCount() > 1) 	nextPageButton.setEnabled(true); else nextPageButton.setEnabled(false);
           updateNavigation();
				}
			}
		};
		pageSizeField.addActionListener(pageNumberListener);
        applyButton.addActionListener(pageNumberListener);


	}

  /**
   * bindControls
   */
  //Constructia propriu zisa a paginatorului
  private void bindControls()
  {
    // The table is not in a JScrollPane, which would normally show the header, so tablePanel
    // stacks the header above the table itself.
    tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));
    // default : 50 articole pe pagina
    pagingModel.setPageSize(50);

		currentPageField.setMinimumSize(new Dimension(40, 20));
		pageCountField.setMinimumSize(new Dimension(40, 20));
    currentPageField.setPreferredSize(new Dimension(40, 20));
		pageCountField.setPreferredSize(new Dimension(40, 20));
     // A stored value above 0 replaces the default of 50. The field always shows the stored value.
     int rpp = Common.getRezPerPagina();
      if(rpp > 0) pagingModel.setPageSize(rpp);

    if(rpp > 0) pagingModel.setPageSize(rpp);

    pageSizeField.setText(rpp + "");

		// Height is held between 25 and 30 while the width can stretch up to 10000, so the
		// vertical BoxLayout widens the header without making it taller.
		table.getTableHeader().setMinimumSize(new Dimension(10, 30));
		table.getTableHeader().setPreferredSize(new Dimension(10, 25));
		table.getTableHeader().setMaximumSize(new Dimension(10000, 30));


    // Adding a component removes it from its current parent. The header is added only when it is
    // not already showing elsewhere.
    if (!table.getTableHeader().isShowing())
    {
      tablePanel.add(table.getTableHeader());
    }
    tablePanel.add(table);
				// Sets the initial count. currentPageField keeps its placeholder until a
				// navigation action or updateNavigation fills it.
				int nrPagini = pagingModel.getPageCount();

		pageCountField.setText(nrPagini+"");



		// se adauga actiunea pentru deplasarea la prima pagina
		firstPageButton.addActionListener(new ActionListener()
		{
				// Moves to offset 0 and shows it as page 1. Previous and first are disabled once
				// the offset is 0. Next and last are always enabled afterwards.
				public void actionPerformed(ActionEvent e)
				{
				if (table.getCellEditor() != null)
				{
        	table.getCellEditor().stopCellEditing();
				}

					pagingModel.firstPage();
					int nrPaginaCurenta = pagingModel.getPageOffset() + 1;
					currentPageField.setText(nrPaginaCurenta + "");

					if (pagingModel.getPageOffset() == 0)
				  {
					previousPageButton.setEnabled(false);
					firstPageButton.setEnabled(false);
				  }
					nextPageButton.setEnabled(true);
					lastPageButton.setEnabled(true);
				}
		});

		// se adauga actiunea pentru deplasarea la ultima pagina
		lastPageButton.addActionListener(new ActionListener()
		{
				// After lastPage, next and last are disabled when the offset equals count − 1.
				// Previous and first are always enabled.
				public void actionPerformed(ActionEvent e)
				{
				if (table.getCellEditor() != null)
				{
					table.getCellEditor().stopCellEditing();
				}



				pagingModel.lastPage();


				int nrPaginaCurenta = pagingModel.getPageOffset() + 1;
				currentPageField.setText(nrPaginaCurenta + "");


				if (pagingModel.getPageOffset() == pagingModel.getPageCount() - 1)
 				 {
					nextPageButton.setEnabled(false);
					lastPageButton.setEnabled(false);
 				 }
				 previousPageButton.setEnabled(true);
				 firstPageButton.setEnabled(true);


				}
		});

		//Se adauga actiunea pentru deplasarea la pagina urmatoare
		nextPageButton.addActionListener(new ActionListener() {
			// With 3 pages and offset 1, nextPage gives offset 2, which equals 3 − 1, so next and
			// last are disabled. The field shows offset + 1, which is 3.
			public void actionPerformed(ActionEvent ae) {
				if (table.getCellEditor() != null)
        {
					table.getCellEditor().stopCellEditing();
        }
				pagingModel.nextPage();
				//Se actualizeaza informatia referitoare la numarul paginii curente
				int nrPaginaCurenta = pagingModel.getPageOffset() + 1;
				currentPageField.setText(nrPaginaCurenta+"");

        if (pagingModel.getPageOffset() == pagingModel.getPageCount() - 1)
				 {
					nextPageButton.setEnabled(false);
					lastPageButton.setEnabled(false);
				 }
				 previousPageButton.setEnabled(true);
				 firstPageButton.setEnabled(true);

			}
		});

		//Se adauga actiunea pentru deplasarea la pagina precedenta
		previousPageButton.addActionListener(new ActionListener() {
			// Mirror of the next handler. Reaching offset 0 disables previous and first, and next
			// and last are enabled again.
			public void actionPerformed(ActionEvent ae) {
				if (table.getCellEditor() != null)
        {
					table.getCellEditor().stopCellEditing();
        }

				pagingModel.previousPage();

				int nrPaginaCurenta  = pagingModel.getPageOffset() + 1;
				currentPageField.setText(nrPaginaCurenta+"");

				 if (pagingModel.getPageOffset() == 0)
				 {
					previousPageButton.setEnabled(false);
					firstPageButton.setEnabled(false);
				 }



				nextPageButton.setEnabled(true);
				lastPageButton.setEnabled(true);


			}
		});

   //Se adauga actiunea pentru apasarea pe campul textului pagina curenta
    currentPageField.addActionListener(new ActionListener() {
      // Enter in the current-page field jumps to the page typed there.
      public void actionPerformed(ActionEvent e) {

        goToPage();
      }
    });

	}
   /**
   * goToPage
   *
   * Se creaza o metoda pentru a reimprospata datele din model,daca
   * utilizatorul doreste sa actualizeze datele.
   */

  private void goToPage()
  {
	// Pages typed by the user are 1-based. Text that is not a number and 0 are ignored. A page
	// above the count is replaced by the count and the method runs once more, so 9 with 4 pages
	// jumps to page 4. With 0 pages, the field is set to "0" and the second run stops at the zero
	// check.
	int enteredPage;
	try {
	  enteredPage = Integer.parseInt(currentPageField.getText());
	}
	catch (NumberFormatException ex) {
	  return;
	}

	if(enteredPage != 0 ) {
      if (table.getCellEditor() != null)
      {
               table.getCellEditor().stopCellEditing();
            }
      int ps;
      try {
        ps = java.lang.Integer.parseInt(currentPageField.getText());
      }
      catch (NumberFormatException ex) {
        return;
      }
									 //se corecteaza la numarul maxim de pagini
      if (ps > pagingModel.getPageCount())
      {
        currentPageField.setText(pagingModel.getPageCount() + "");

        goToPage();
        return;
      }

			//seteaza numarul curent de pagina
			pagingModel.setPageOffset(ps - 1);


		// The four buttons are set for three cases: on the last page, on page 1, or strictly
		// between them.
		if (ps  == pagingModel.getPageCount())
		 {
			nextPageButton.setEnabled(false);
			lastPageButton.setEnabled(false);
			firstPageButton.setEnabled(true);
			previousPageButton.setEnabled(true);
		 }
		 else if (ps == 1)
		 {
			nextPageButton.setEnabled(true);
			lastPageButton.setEnabled(true);
			firstPageButton.setEnabled(false);
			previousPageButton.setEnabled(false);
		 }else if ((ps > 1) && (ps < pagingModel.getPageCount()) )
		 {
			nextPageButton.setEnabled(true);
			lastPageButton.setEnabled(true);
			firstPageButton.setEnabled(true);
			previousPageButton.setEnabled(true);
		 }
      // Notifies the table so it reloads the rows for the new offset.
      pagingModel.fireTableDataChanged();
    }
  }

  /**
   * updateNavigation
   */
  //Metoda care actualizeaza bara de paginare(daca s-a adaugat elementul
  //se actualizeaza numarul de pagini)
  private void updateNavigation()
  {

    //Se actualizeaza informatia referitoare la numarul paginii curente
    //se testeaza daca offsetul este mai mare decat numarul paginilor
    if (pagingModel.getPageOffset() + 1 > pagingModel.getPageCount())
	{
      pagingModel.setPageOffset( (pagingModel.getPageOffset() - 1 < 0 ? 0 :
                                pagingModel.getPageOffset() - 1));
      pagingModel.fireTableDataChanged();
			}

    int nrPagini = pagingModel.getPageCount();
	 pageCountField.setText( nrPagini + "");
    int nrPaginaCurenta = pagingModel.getPageOffset() + 1;
		currentPageField.setText(nrPaginaCurenta + "");

	 // Previous and first are enabled only after page 1.
	 if (nrPaginaCurenta <= 1)
	 {
		previousPageButton.setEnabled(false);
		firstPageButton.setEnabled(false);
	 }
	 else
	 {
      previousPageButton.setEnabled(true);
      firstPageButton.setEnabled(true);
   }

   // Next and last are enabled only when there are at least two pages and the current page is not
   // the last one.
   if (( pagingModel.getPageCount()>1) && (nrPaginaCurenta < pagingModel.getPageCount()))
	 {
      nextPageButton.setEnabled(true);
      lastPageButton.setEnabled(true);
	 }
	 else
	 {
		nextPageButton.setEnabled(false);
		lastPageButton.setEnabled(false);
	 }



   // With one page or none, the navigation bar is hidden. First and last buttons are shown only
   // when there are more than 5 pages.
   if (nrPagini <= 1)
   {
     navigationPanel.setVisible(false);

     pagerPanel.setVisible(false);

   }
   else {
          navigationPanel.setVisible(true);
          pagerPanel.setVisible(true);

          if (nrPagini > 5) {
            firstPageButton.setVisible(true);
            lastPageButton.setVisible(true);

          } else {
                    firstPageButton.setVisible(false);
                    lastPageButton.setVisible(false);
          }

        }
    // Decided last, so pagerPanel is visible only when getPageRowCount() is at least 25, whatever
    // the branches above set.
    pagerPanel.setVisible( pagingModel.getPageRowCount() >= 25);
  }


  /**
   * tableModelChanged
   *
   * @param e TableModelEvent
   */
  //Metoda care este apelata atunci cand se face modificarea datelor
    public void tableModelChanged(TableModelEvent e)
    {
		// Resyncs navigation first, then sends the event again with pagingModel as its source,
		// keeping the same rows, column and type, so the table's listeners see it come from its
		// own model.
		updateNavigation();
    TableModelEvent ne = new TableModelEvent(pagingModel, e.getFirstRow(),
                                             e.getLastRow(), e.getColumn(),
                                             e.getType());
    pagingModel.fireTableChanged(ne);
  }

  public void fireStructureChanged() {
	// Tells the table its columns may have changed.
	pagingModel.fireTableStructureChanged();
  }

  /**
 * getRealRow
 *
 * @param row int
 */
public int getRealRow(int row) {
    // Delegates to pagingModel. getRowFromRealRow below is the reverse lookup.
    return pagingModel.getRealRow(row);
  }

  public int getRowFromRealRow(int realRow) {
    return pagingModel.getRowFromRealRow(realRow);
  }

  /**
   * resetStructure
   *
   */
  public void resetStructure() {
    // Goes back to offset 0 before the structure event, so the table rebuilds on page 1, then
    // resyncs navigation.
    pagingModel.setPageOffset(0);
	pagingModel.fireTableStructureChanged();
	updateNavigation();
  }

  /**
   * resetToFirstPage
   *
   */
  public void resetToFirstPage() {
    // Like resetStructure, but sends a data-changed event, so the columns are kept.
    pagingModel.setPageOffset(0);
    pagingModel.fireTableDataChanged();
    updateNavigation();

  }

	/**
	 * setPreferredColumnWidths
	 *
	 * @param pcws int[]
	 */
	 //Seteaza preferintele referitoare la latimea coloanelor
  public void setPreferredColumnWidths(int[] pcws)
  {
    // Stores the caller's array itself, so later changes to that array show up in pagingModel.
    pagingModel.preferredColumnWidths = pcws;
  }

  //Adauga o componenta
  public void addComponent(JComponent component) {
    // Adds the component to contentPanel, beside the navigation bar, with default constraints.
    contentPanel.add(component);
  }

  public void addComponent(JComponent component, GridBagConstraints
                           gridBagConstraints) {
    contentPanel.add(component, gridBagConstraints);
  }



  /* Shows this panel in a JFrame. */
  private static void showInFrame() {
    // Demo window holding a no-argument panel, which has no model and starts hidden. The content
    // pane is wrapped in a scroll pane that scrolls 30px per unit.
    JFrame frame = new JFrame();
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.getContentPane().add(new PMJPanel());

    JPanel main = (JPanel)frame.getContentPane();
    JScrollPane mainJsp = new JScrollPane(main);
    mainJsp.getVerticalScrollBar().setUnitIncrement(30);
    mainJsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    frame.setContentPane(mainJsp);

    frame.pack();
    frame.setVisible(true);
  }

  /* Program starts here */
  public static void main(String[] args) {
    try {
      // Uses the platform's look and feel. If setting it fails, the error is printed and the
      // window opens with the default look.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (UnsupportedLookAndFeelException ex) {
      ex.printStackTrace();
    }
    catch (IllegalAccessException ex) {
      ex.printStackTrace();
    }
    catch (InstantiationException ex) {
      ex.printStackTrace();
    }
    catch (ClassNotFoundException ex) {
      ex.printStackTrace();
    }

    showInFrame();
  }

}
