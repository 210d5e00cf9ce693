/*
 * Builds a paged view of an article table: a SBArticolePagingModel wraps the given
 * SBArticoleTableModel and is installed as the SBJTable's model. Two matching navigation bars
 * (first, previous, page field, page count, next, last) sit above and below the table, next to a
 * rows-per-page field with an apply button. The button and page-field handlers stop any active
 * cell edit, move the paging model's page offset and write the same page number into both page
 * fields, so the two bars stay in step. updateControls recomputes the page count, the current
 * page, which buttons are enabled and which bars and the no-results panel are visible; it runs
 * after page-size changes, resets and forwarded table model events. Only the two-argument
 * constructor attaches a model and a table and registers listeners.
 */
package norsatro.swingutils.sbarticolpaging;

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
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.SBArticoleTableModel;
import norsatro.swingutils.SBJTable;

/**
 * This panel provides a simple UI for a browsable PageMode tabular display of a TableModel.
 * It is simply instantiated with a TableModel to be rendered.
 */
public class ArticolePMJPanel extends JPanel 
{
    
    /**
     * Upper navigation bar; updateControls hides it when there is at most one page, and
     * getjPControlsUp hands it out to callers.
     */
    protected JPanel topPagingPanel;
  
    protected JButton topNextButton;
    protected JButton topPrevButton;
    protected JLabel topSlashLabel;

    /**
     * Holds the table header and the table stacked vertically; initTableSettings gives it a
     * vertical BoxLayout.
     */
    protected JPanel tablePanel;
    /**
     * Row 0 of this panel's grid; it holds topPagingPanel and anything passed to addToMainPanel.
     */
    protected JPanel topPanel;


    /**
     * Assigned only by the two-argument constructor; every handler and updateControls dereference
     * it, so they rely on that constructor having run.
     */
    protected SBArticolePagingModel pagingModel;
    protected SBJTable articleTable;  

    protected JButton topFirstButton;
    protected JButton topLastButton;
    /**
     * Editable 1-based current page; pressing Enter jumps through goToPageFromField. The count
     * field below is disabled and only displays the total.
     */
    protected JTextField topPageField;
    protected JTextField topPageCountField;
    private JPanel bottomPagingPanel;

    protected JButton bottomNextButton;
    protected JButton bottomPrevButton;
    protected JButton bottomFirstButton;
    protected JButton bottomLastButton;
    protected JTextField bottomPageField;
    protected JTextField bottomPageCountField;
    protected JLabel bottomSlashLabel;
    /**
     * Shared by the Enter key and applyButton; its text is parsed as the new page size.
     */
    protected JTextField rowsPerPageField = new JTextField(3);
    protected JButton applyButton = new JButton("Aplica");
    /**
     * Row 3 of the outer grid, holding the bottom bar and the rows-per-page controls;
     * updateControls hides the whole container when there is at most one page.
     */
    JPanel bottomContainer;
    
    
    // Listeners for button actions
    protected ActionListener firstPageListener = new FirstActionListener();
    /**
     * Each listener instance is shared by the top and bottom button of the same kind. They are
     * created as field initializers, so they already exist when initTableSettings registers them.
     */
    protected ActionListener lastPageListener = new LastActionListener();
    protected ActionListener nextPageListener = new NextActionListener();
    protected ActionListener prevPageListener = new PrevActionListener();
   
    /**
     * Row 2 of the outer grid; updateControls shows it only when the page count is 0.
     */
    JPanelNoResults noResultsPanel = new JPanelNoResults();
     
    /** 
     * No-arg constructor for visual editing.
     */
    public ArticolePMJPanel() {
        
        // Configured before initComponents adds it to the layout; the null icon leaves only the
        // message.
        noResultsPanel.setLabel("Nu a fost inca adaugat niciun produs.");
        noResultsPanel.setPreferredSize(new Dimension(10, 70));	
        noResultsPanel.setIcon(null);
            
        initComponents();
         
        
    }    
    
    /**
     * The order matters: this() builds every component first, then the paging model is created and
     * set on the table, and only then can installPageSizeListeners and initTableSettings use
     * pagingModel and articleTable.
     */
    public ArticolePMJPanel(SBArticoleTableModel tableModel, SBJTable table) {
        //set the model for this panel
        this();
        pagingModel = new SBArticolePagingModel(tableModel);
        articleTable = table;
        // From here on the table's model is the paging model rather than tableModel itself;
        // getRealRow and getRowFromRealRow delegate index conversions to it.
        articleTable.setModel(pagingModel);
        
        installPageSizeListeners();        
        initTableSettings();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.        
     */
    private void initComponents() { 
        tablePanel = new JPanel();
        topPanel = new JPanel();

        topPagingPanel = new JPanel();
        topPrevButton = new JButton();
        topSlashLabel = new JLabel();
        topNextButton = new JButton();
        topFirstButton = new JButton();
        topLastButton = new JButton();    
        topPageField = new JTextField();
        topPageCountField = new JTextField();
        bottomPrevButton = new JButton();
        bottomNextButton = new JButton();
        bottomFirstButton = new JButton();
        bottomLastButton = new JButton();        
        bottomPageField = new JTextField();
        bottomPageCountField = new JTextField();
        bottomSlashLabel = new JLabel();
        
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS)); 
        // The GridBagLayout replaces the BoxLayout set just before, giving a single column: row 0
        // top bar, row 1 table, row 2 no-results panel, row 3 bottom container.
        setLayout(new GridBagLayout());
        
        topPanel.setLayout(new GridBagLayout());
        topPanel.setBorder(null);
        GridBagConstraints grid = new GridBagConstraints();        
        // Left-aligned flow with 5 px horizontal and 0 px vertical gaps; the bottom bar ends up
        // with the same gaps.
        topPagingPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));
              
    
        // Buttons show only an icon at 25x20. ImageIcon reads these paths as files relative to the
        // process working directory.
        topFirstButton.setText("");
        topFirstButton.setPreferredSize(new Dimension(25, 20));	
        topFirstButton.setIcon(new ImageIcon("./images/buttons/arrow-180-medium-first.png"));
        
        topPagingPanel.add(topFirstButton);
        topPrevButton.setText("");
        topPrevButton.setPreferredSize(new Dimension(25, 20));
        topPrevButton.setIcon(new ImageIcon("./images/buttons/arrow-180-medium.png"));
        topPagingPanel.add(topPrevButton);
        
        // Both page fields start with a single space; initTableSettings and updateControls later
        // write numbers into them.
        topPageField.setText(" ");
        topPagingPanel.add(topPageField);
        topSlashLabel.setText("/");        
        topPagingPanel.add(topSlashLabel);
        topPageCountField.setText(" ");
        topPageCountField.setEnabled(false);
        topPagingPanel.add(topPageCountField);
        
        topNextButton.setText("");
        topNextButton.setPreferredSize(new Dimension(25, 20));
        topNextButton.setIcon(new ImageIcon("./images/buttons/arrow-000-medium.png"));
        topPagingPanel.add(topNextButton);
        
        topLastButton.setText("");
        topLastButton.setPreferredSize(new Dimension(25, 20));	
        topLastButton.setIcon(new ImageIcon("./images/buttons/arrow-000-medium-last.png"));
        topPagingPanel.add(topLastButton);
        
        // WEST anchor with weightx 1 keeps the bar at the left edge of topPanel when it is wider
        // than the bar.
        grid.anchor = GridBagConstraints.WEST;
        grid.weightx = 1;
        grid.insets = new Insets(0, 0, 5, 0);
        topPanel.add(topPagingPanel, grid);

        GridBagConstraints gridBagConstraints0 = new GridBagConstraints();
        gridBagConstraints0.gridx = 0;
        gridBagConstraints0.gridy = 0;
        gridBagConstraints0.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints0.weighty = 0.0d;
        gridBagConstraints0.weightx = 0.1d;
        gridBagConstraints0.anchor = GridBagConstraints.WEST;
        gridBagConstraints0.insets = new Insets(0,0,5,0);
        // weighty 0 keeps the top row at its preferred height.
        this.add(topPanel,  gridBagConstraints0);
        
        
        GridBagConstraints c2 = new GridBagConstraints();
        c2.gridx = 0;
        c2.gridy = 1;
        c2.fill = GridBagConstraints.BOTH ;
        c2.weightx = 0.1;
        c2.weighty = 0.01;        
        c2.anchor = GridBagConstraints.NORTH;
        // Extra height is split by row weight: with all rows visible, table 0.01, no-results 1.0
        // and bottom container 5.0, so the bottom row gets about 5/6.01, roughly 83 percent.
        this.add(tablePanel,  c2);
        
        c2 = new GridBagConstraints();
        c2.gridx = 0;
        c2.gridy = 2;
        c2.weighty = 1.0;
        c2.weightx = 0.01;
        c2.fill = GridBagConstraints.BOTH;        
        c2.anchor = GridBagConstraints.NORTH;
        this.add(noResultsPanel,  c2);
       

       bottomPagingPanel = new JPanel();      
       bottomPagingPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 0));
       // This layout replaces the one set on the line before, so the bottom bar uses the same 5 px
       // gaps as the top bar.
       bottomPagingPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));
        bottomFirstButton.setText("");
        bottomFirstButton.setPreferredSize(new Dimension(25, 20));	
        bottomFirstButton.setIcon(new ImageIcon("./images/buttons/arrow-180-medium-first.png"));
        bottomPagingPanel.add(bottomFirstButton);
        
        bottomPrevButton.setText("");
        bottomPrevButton.setPreferredSize(new Dimension(25, 20));
        bottomPrevButton.setIcon(new ImageIcon("./images/buttons/arrow-180-medium.png"));
        bottomPagingPanel.add(bottomPrevButton);
        
        bottomPageField.setText(" ");
        bottomPagingPanel.add(bottomPageField);
        bottomSlashLabel.setText("/");        
        bottomPagingPanel.add(bottomSlashLabel);
        
        bottomPageCountField.setText(" ");
        bottomPageCountField.setEnabled(false);
        bottomPagingPanel.add(bottomPageCountField);
        
        bottomNextButton.setText("");
        bottomNextButton.setPreferredSize(new Dimension(25, 20));
        bottomNextButton.setIcon(new ImageIcon("./images/buttons/arrow-000-medium.png"));
        bottomPagingPanel.add(bottomNextButton);
        
        bottomLastButton.setText("");
        bottomLastButton.setPreferredSize(new Dimension(25, 20));	
        bottomLastButton.setIcon(new ImageIcon("./images/buttons/arrow-000-medium-last.png"));
        bottomPagingPanel.add(bottomLastButton);
                        
        gridBagConstraints0 = new GridBagConstraints();
        gridBagConstraints0.gridx = 0;
        gridBagConstraints0.gridy = 0;
        gridBagConstraints0.weighty = 0.0d;
        gridBagConstraints0.weightx = 1.0d;
        gridBagConstraints0.fill = GridBagConstraints.HORIZONTAL;  
        gridBagConstraints0.anchor = GridBagConstraints.WEST;
        
        // In this grid the paging bar column has weightx 1 and the rows-per-page column 0.001, so
        // almost all extra width goes to the bar column and the rows-per-page panel stays at its
        // preferred size just to its right.
        bottomContainer  = new JPanel(new GridBagLayout());
        bottomContainer.add(bottomPagingPanel,  gridBagConstraints0);
        
        JPanel rowsPerPagePanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 0));
        rowsPerPagePanel.add(new JLabel("Numarul de inregistrari afisate pe pagina : "));
        rowsPerPagePanel.add(this.rowsPerPageField);
        rowsPerPagePanel.add(this.applyButton);
        
        gridBagConstraints0 = new GridBagConstraints();
        gridBagConstraints0.gridx = 1;
        gridBagConstraints0.gridy = 0;
        gridBagConstraints0.weighty = 0.0d;
        gridBagConstraints0.weightx = 0.001d;
        gridBagConstraints0.fill = GridBagConstraints.NONE;
        gridBagConstraints0.anchor = GridBagConstraints.WEST;
        bottomContainer.add(rowsPerPagePanel,  gridBagConstraints0);
        
        gridBagConstraints0 = new GridBagConstraints();
        gridBagConstraints0.gridx = 0;
        gridBagConstraints0.gridy = 3;
        gridBagConstraints0.weighty = 5.0d;
        gridBagConstraints0.weightx = 0.1d;
        gridBagConstraints0.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints0.anchor = GridBagConstraints.NORTHWEST;
        this.add(bottomContainer,  gridBagConstraints0);
        
        // The panel starts hidden; a caller has to make it visible.
        this.setVisible(false);
    }
    
    /**
     * One listener serves both Enter in rowsPerPageField and the apply button. It parses the size,
     * caps it at 100, passes it to Common.setRezPePagina and the paging model, then calls
     * updateControls.
     */
    public void installPageSizeListeners() {
        ActionListener pageNumberListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // A value of 0 returns before any change, so the current page size stays.
                if(Integer.parseInt(rowsPerPageField.getText()) == 0) return;
                
                // Stopping the editor commits a pending edit before the visible rows change under
                // it.
                if(articleTable.getCellEditor() != null) {
                    articleTable.getCellEditor().stopCellEditing();
                }
                                
                int pageSize = 0;
                try {
                    pageSize = Integer.parseInt(rowsPerPageField.getText());
                    
                    // Only the upper bound is clamped, and the field is rewritten to match: typing
                    // 250 leaves "100" in the field and a page size of 100.
                    if(pageSize > 100) {
                        rowsPerPageField.setText("100");
                        pageSize = 100;
                    }
                     
                    Common.setRezPePagina(pageSize);
                } catch (NumberFormatException nfe) {
                    return;
                }                
                
                pagingModel.setPageSize(pageSize);
                
                int pageCount = pagingModel.getPageCount();
                
    			// Net effect of the two checks: with one page or none, next and previous on the
    			// top bar are disabled, otherwise both are enabled. updateControls then sets every
    			// button again from the current offset.
    			if(pageCount <= 1) {
                    topNextButton.setEnabled(false);
                    topPrevButton.setEnabled(false);
    			} else {
    				topNextButton.setEnabled(true);
    				topPrevButton.setEnabled(true);
    			}
    			
    			if(pageCount > 1) {
                    topNextButton.setEnabled(true);				
    			} else {
    				topNextButton.setEnabled(false);				
    			}
                                
                // updateControls also steps the offset back one page when a larger page size
                // leaves the old page past the new end.
                updateControls();
            }
        };
        
        rowsPerPageField.addActionListener(pageNumberListener);
        applyButton.addActionListener(pageNumberListener);
    }
    
    /**
     * Runs once from the two-argument constructor. The page size starts at 50 and is replaced by
     * Common.getRezPerPagina only when that is positive; the field shows the stored number either
     * way, so a stored 0 shows "0" while the model keeps 50.
     */
    private void initTableSettings() {
		tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));	
                
		pagingModel.setPageSize(50);
		
		topPageField.setMinimumSize(new Dimension(40, 20));
		topPageCountField.setMinimumSize(new Dimension(40, 20));
		
		topPageField.setPreferredSize(new Dimension(40, 20));
		topPageCountField.setPreferredSize(new Dimension(40, 20));

		bottomPageField.setMinimumSize(new Dimension(40, 20));
		bottomPageCountField.setMinimumSize(new Dimension(40, 20));
		
		bottomPageField.setPreferredSize(new Dimension(40, 20));
		bottomPageCountField.setPreferredSize(new Dimension(40, 20));
		
		int rowsPerPage = Common.getRezPerPagina();
		
		if(rowsPerPage > 0) {
			pagingModel.setPageSize(rowsPerPage);	
		}
		
		if(rowsPerPage > 0) {
			pagingModel.setPageSize(rowsPerPage);	
		}
                
        rowsPerPageField.setText(rowsPerPage + "");
        
		// The header gets a fixed 25 px preferred height, bounded between 30 px minimum and
		// maximum heights, so the vertical BoxLayout does not stretch it.
		articleTable.getTableHeader().setMinimumSize(new Dimension(10, 30));
		articleTable.getTableHeader().setPreferredSize(new Dimension(10, 25));
		articleTable.getTableHeader().setMaximumSize(new Dimension(10000, 30));
		
		// A JTable shows its header by itself only inside a JScrollPane; here the table sits
		// directly in tablePanel, so the header is added above it unless it is already showing
		// elsewhere.
		if(!articleTable.getTableHeader().isShowing()) {			
			tablePanel.add(articleTable.getTableHeader());
		}
		
        tablePanel.add(articleTable);
                
		int pageCount = pagingModel.getPageCount();
		
		// Only the count fields are filled here; the current page fields keep their single space
		// until a navigation action or updateControls writes them.
		topPageCountField.setText(pageCount + "");
		bottomPageCountField.setText(pageCount + "");
		
		// Initialize first/last buttons
		topFirstButton.addActionListener(firstPageListener);
		bottomFirstButton.addActionListener(firstPageListener);
	    
		topLastButton.addActionListener(lastPageListener);
		bottomLastButton.addActionListener(lastPageListener);

	    // Initialize next/prev buttons
		topNextButton.addActionListener(nextPageListener);
		bottomNextButton.addActionListener(nextPageListener);

	    topPrevButton.addActionListener(prevPageListener);
	    bottomPrevButton.addActionListener(prevPageListener);	    
	
	    // Enter in either page field jumps to the typed page; the helper keeps both fields in
	    // step.
	    topPageField.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				goToPageFromField(topPageField);                    
			}
	    });
                    
	    bottomPageField.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				goToPageFromField(bottomPageField);                    
			}
	    });                            
    }
    
    /**
     * Parses the typed page; non-numeric text or 0 is ignored. A page above the count is clamped
     * by writing the count into both fields and calling itself again on the same field. Example
     * with 3 pages: typing 7 makes both fields "3", and the second call moves to offset 2 and
     * disables next and last. With 0 pages, the fields become "0" and the second call returns at
     * the zero check.
     */
    private void goToPageFromField(JTextField textField) {
    	int page = 0;
    	
    	try {
    		page = Integer.parseInt(textField.getText());
    	} catch (NumberFormatException nfe) {
    		return;
    	}
    	
    	if(page == 0) return;
    	
        if(articleTable.getCellEditor() != null) {
            articleTable.getCellEditor().stopCellEditing();
        }    	
        
        if(page > pagingModel.getPageCount()) {
        	topPageField.setText(pagingModel.getPageCount() + "");
        	bottomPageField.setText(pagingModel.getPageCount() + "");
        	  
        	goToPageFromField(textField);
        	return;
        }        
        
    	topPageField.setText(page + "");
    	bottomPageField.setText(page + "");	    	
    	
    	// Converts the 1-based page to the model's 0-based offset.
    	pagingModel.setPageOffset(page - 1);
    	
        // The last-page case is tested first, so with a single page, page 1 takes this branch and
        // leaves first and previous enabled; updateControls hides both bars in that case.
        if(page == pagingModel.getPageCount()) {				
				topNextButton.setEnabled(false);
				topLastButton.setEnabled(false);
			
				topFirstButton.setEnabled(true);
				topPrevButton.setEnabled(true);
				
	    		bottomNextButton.setEnabled(false);
	    		bottomLastButton.setEnabled(false);
				
	    		bottomFirstButton.setEnabled(true);
	    		bottomPrevButton.setEnabled(true);      				    			
        } else if(page == 1) {
    			topNextButton.setEnabled(true);
    			topLastButton.setEnabled(true);				
				
				topFirstButton.setEnabled(false);
				topPrevButton.setEnabled(false);

	    		bottomNextButton.setEnabled(true);
	    		bottomLastButton.setEnabled(true);
    			
	    		bottomFirstButton.setEnabled(false);
	    		bottomPrevButton.setEnabled(false);      				
    	} else if(page > 1 && page < pagingModel.getPageCount()) {
			topNextButton.setEnabled(true);
			topLastButton.setEnabled(true);				
			
			topFirstButton.setEnabled(true);
			topPrevButton.setEnabled(true);

    		bottomNextButton.setEnabled(true);
    		bottomLastButton.setEnabled(true);
			
    		bottomFirstButton.setEnabled(true);
    		bottomPrevButton.setEnabled(true);          			
    	}    	
        
        // Notifies the table so it repaints with the rows for the new offset.
        pagingModel.fireTableDataChanged();
           	
    }

    /**
     * Recomputes every piece of derived UI state from the paging model: clamps the offset, writes
     * the count and current page into both bars, enables buttons and sets visibility. Callers run
     * it after any change to page size, offset or data.
     */
    private void updateControls () {
        // Bound checks
    	if(pagingModel.getPageOffset() + 1 > pagingModel.getPageCount()) {
    		// Moves back by exactly one page, never below 0. Example: on page 5 (offset 4) after
    		// the count drops to 4, the offset becomes 3, which shows page 4.
    		pagingModel.setPageOffset(pagingModel.getPageOffset() - 1 < 0 ? 0 : pagingModel.getPageOffset() - 1);
        	
    		pagingModel.fireTableDataChanged();
    	}    	
    
    	int pageCount = pagingModel.getPageCount();
    	
    	topPageCountField.setText(pageCount + "");
    	bottomPageCountField.setText(pageCount + "");
    
    	// Derived after the clamp above, so it reflects the corrected offset.
    	int currentPage = pagingModel.getPageOffset() + 1;
    	
    	topPageField.setText(currentPage + "");
    	bottomPageField.setText(currentPage + "");
        
        if(currentPage <= 1) {
        	topPrevButton.setEnabled(false);
        	topFirstButton.setEnabled(false);
        	
        	bottomPrevButton.setEnabled(false);
        	bottomFirstButton.setEnabled(false);
        } else {
        	topPrevButton.setEnabled(true);
        	topFirstButton.setEnabled(true);
    	
        	bottomPrevButton.setEnabled(true);
        	bottomFirstButton.setEnabled(true);
        }
        
        // Next and last are enabled only when a later page exists; being on the last page or
        // having one page disables them.
        if(pagingModel.getPageCount() > 1 && currentPage < pagingModel.getPageCount()) {
    		topNextButton.setEnabled(true);    		
    		topLastButton.setEnabled(true);
    	
    		bottomNextButton.setEnabled(true);
    		bottomLastButton.setEnabled(true);
            
        } else {
		
        	topNextButton.setEnabled(false);
        	topLastButton.setEnabled(false);
		
        	bottomNextButton.setEnabled(false);
        	bottomLastButton.setEnabled(false);
        }
        
		// Zero or one page hides both bars and the rows-per-page controls. First and last appear
		// only beyond 5 pages: 5 pages hide them, 6 show them.
		if(pageCount <= 1) {
	        	topPagingPanel.setVisible(false);	        	
	        	bottomPagingPanel.setVisible(false);
                        bottomContainer.setVisible(false);
		} else {
	        	topPagingPanel.setVisible(true);	        	
	        	bottomPagingPanel.setVisible(true);
                        bottomContainer.setVisible(true);
			
	        	if(pageCount > 5) {
		        	topFirstButton.setVisible(true);
		        	topLastButton.setVisible(true);	        	
		        	
		        	bottomFirstButton.setVisible(true);
		        	bottomLastButton.setVisible(true);
			} 
			else 
			{
				topFirstButton.setVisible(false);
	        	topLastButton.setVisible(false);	        	
	        	
	        	bottomFirstButton.setVisible(false);
	        	bottomLastButton.setVisible(false);
			}
		}
		
		// the bottom paging bar is only shown for pages with at least 25 rows
		bottomPagingPanel.setVisible(pagingModel.getPageRowCount() >= 25);
                
                // The no-results message appears only when the model reports no pages at all.
                if(pageCount == 0)
                    noResultsPanel.setVisible(true);
                else
                    noResultsPanel.setVisible(false);
    }

   
    /**
     * Runs updateControls first, so the offset is clamped before listeners hear of the change. It
     * then fires a copy of the event with pagingModel as its source, keeping the original first
     * row, last row, column and type.
     */
    public void onTableModelChanged(TableModelEvent e)
    {
        //update the controls visibility, labels etc..
        updateControls();
        //delegate the event
        TableModelEvent ne = new TableModelEvent(pagingModel, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType());
        pagingModel.fireTableChanged(ne);
    }
    
    public void fireStructureChanged()
    {
        // A structure change also lets the table rebuild its columns when it creates them from the
        // model.
        pagingModel.fireTableStructureChanged();
    }
    
    /**
     * Delegates to the paging model; the panel keeps no row mapping of its own.
     */
    public int getRealRow(int row)
    {
        return pagingModel.getRealRow(row);
    }
    
    public int getRowFromRealRow(int realRow)
    {
        return pagingModel.getRowFromRealRow(realRow);
    }
    
    /**
     * Like resetToFirstPage, but fires a structure change rather than a data change.
     */
    public void resetToFirstPageWithStructure(){
        //Overrides the page index of the model to 0 and dispatches a table structure changed event
        pagingModel.setPageOffset(0);
        pagingModel.fireTableStructureChanged();
        updateControls();
        
    }
    
    public void resetToFirstPage() {
    	// Offset 0 is page 1; updateControls then fixes both fields and the buttons.
    	pagingModel.setPageOffset(0);
    	pagingModel.fireTableDataChanged();
        
    	updateControls();
    }
    
    public void goToLastPage() {
    	// Sets the offset to the page count, one past the last 0-based index, and the clamp in
    	// updateControls then steps it back one. Example: with 4 pages the offset goes to 4, then
    	// to 3, which is page 4.
    	pagingModel.setPageOffset(pagingModel.getPageCount());
    	pagingModel.fireTableDataChanged();
        
    	updateControls();    	
    }
    
    public void setPreferredColumnWidths(int[] preferredColumnWidths) {
    	// Passed straight through to the paging model.
    	pagingModel.setPreferredColumnWidths(preferredColumnWidths);
    }

    public void addToMainPanel(JComponent component)
    {
        // topPanel uses GridBagLayout, so default constraints place the component in the next
        // relative cell after the paging bar.
        topPanel.add(component); 
    } 
   
    public  void addToMainPanel(JComponent component, GridBagConstraints constraints)
    {
        topPanel.add(component, constraints);
    }
    
    // Listeners for the paging buttons
    class FirstActionListener implements ActionListener {
    	/**
    	 * After moving to the first page, first and previous are disabled when the offset is 0,
    	 * and next and last are enabled in every case.
    	 */
    	@Override
    	public void actionPerformed(ActionEvent e) {
            
            if(articleTable.getCellEditor() != null) {
                articleTable.getCellEditor().stopCellEditing();
            }    		
    		pagingModel.firstPage();
    		
    		int currentPage = pagingModel.getPageOffset() + 1;
    		
    		topPageField.setText(currentPage + "");
    		bottomPageField.setText(currentPage + "");	    		
    	
    		if(pagingModel.getPageOffset() == 0) {
    			topPrevButton.setEnabled(false);
    			topFirstButton.setEnabled(false);
    	    	
    			bottomPrevButton.setEnabled(false);
    			bottomFirstButton.setEnabled(false);
    		}
    		
    		topNextButton.setEnabled(true);
			topLastButton.setEnabled(true);
	    		
    		bottomNextButton.setEnabled(true);
    		bottomLastButton.setEnabled(true);
    	}
    }
    
    /**
     * Mirror of the first-page listener: after moving to the last page, next and last are disabled
     * when the offset is the final index, and first and previous are enabled in every case.
     */
    class LastActionListener implements ActionListener {
    	@Override
    	public void actionPerformed(ActionEvent e) {
            if(articleTable.getCellEditor() != null) {
                articleTable.getCellEditor().stopCellEditing();
            }    		
            
    		pagingModel.lastPage();

    		int currentPage = pagingModel.getPageOffset() + 1;
    		
    		topPageField.setText(currentPage + "");
    		bottomPageField.setText(currentPage + "");	    		
    	
    		if(pagingModel.getPageOffset() == pagingModel.getPageCount() - 1) {
    			topNextButton.setEnabled(false);
    			topLastButton.setEnabled(false);

    			bottomNextButton.setEnabled(false);
    			bottomLastButton.setEnabled(false);
    		}
    		
			topPrevButton.setEnabled(true);
			topFirstButton.setEnabled(true);

    		bottomPrevButton.setEnabled(true);
    		bottomFirstButton.setEnabled(true);    		
    		
    	}
    }
    
    class NextActionListener implements ActionListener
    {
        /**
         * Next and last are disabled only when the new offset reaches the final index (count - 1);
         * first and previous are enabled in every case, since any page after a move forward has a
         * page before it.
         */
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            if(articleTable.getCellEditor() != null) {
                articleTable.getCellEditor().stopCellEditing();
            }    		
    		pagingModel.nextPage();
    		
    		int currentPage = pagingModel.getPageOffset() + 1;
    		
    		topPageField.setText(currentPage + "");
    		bottomPageField.setText(currentPage + "");    		
    	    		
    		if(pagingModel.getPageOffset() == pagingModel.getPageCount() - 1) {
    			topNextButton.setEnabled(false);
    			topLastButton.setEnabled(false);    			

	    		bottomNextButton.setEnabled(false);
	    		bottomLastButton.setEnabled(false);
    		}
    		
			topPrevButton.setEnabled(true);
			topFirstButton.setEnabled(true);

    		bottomPrevButton.setEnabled(true);
    		bottomFirstButton.setEnabled(true);        
        }
    }
    
    class PrevActionListener implements ActionListener
    {
    	/**
    	 * Previous and first are disabled once the offset reaches 0; next and last are enabled in
    	 * every case.
    	 */
    	@Override
    	public void actionPerformed(ActionEvent ae)
    	{
            if(articleTable.getCellEditor() != null) {
                articleTable.getCellEditor().stopCellEditing();
            }    		
            
    		pagingModel.previousPage();
    		
    		int currentPage = pagingModel.getPageOffset() + 1;
    		
    		topPageField.setText(currentPage + "");
    		bottomPageField.setText(currentPage + "");
    		
    		if(pagingModel.getPageOffset() == 0) {
    			topPrevButton.setEnabled(false);
    			topFirstButton.setEnabled(false);
    	    	
    			bottomPrevButton.setEnabled(false);
    			bottomFirstButton.setEnabled(false);
    		}
    		
    		topNextButton.setEnabled(true);
    		topLastButton.setEnabled(true); 
    		
    		bottomNextButton.setEnabled(true);
    		bottomLastButton.setEnabled(true);    		
            
    	}
    }
    
    /**
     * Demo frame.
     */
    private static void showDemoFrame()
    {
        // Uses the no-arg constructor, so no paging model or table is attached and no navigation
        // listeners are registered.
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
          
        frame.getContentPane().add(new ArticolePMJPanel());
          
        // A JFrame's default content pane is a JPanel. It is wrapped in a scroll pane that then
        // becomes the new content pane, and the vertical scroll step is 30 px.
        JPanel mainPanel = (JPanel)frame.getContentPane();
            
        JScrollPane scrollPane = new JScrollPane(mainPanel);
        scrollPane.getVerticalScrollBar().setUnitIncrement(30);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        frame.setContentPane(scrollPane);            
        frame.pack();
        frame.setVisible(true); 
    }

    /**
     * Start demo app.
     * @param args 
     */
    public  static  void  main(String[] args)
    {
        try {
         // Any failure to load the system look and feel is printed, and the demo still starts with
         // the default look and feel.
         UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());        
        } catch (UnsupportedLookAndFeelException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        } catch (InstantiationException e) {
          e.printStackTrace();
        } catch (ClassNotFoundException e) {
          e.printStackTrace();
        }
        showDemoFrame();
    }

    /**
     * Returns the upper navigation bar so callers can adjust it directly.
     */
    public JPanel getjPControlsUp() {
        return topPagingPanel;
    }
    
}
