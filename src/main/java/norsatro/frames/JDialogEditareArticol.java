/*
 * Modal Swing dialog that edits one Articol line, either a product or a service, and writes the
 * accepted values back into that same object. The constructor builds the form and shows or hides
 * fields based on the line's kind, the company's VAT status and the line's tip_pozitie. It then
 * fills the fields, using setPretulArticol for the price. Focus-lost handlers on the gestiune,
 * product and service pickers reload data through incarcaArticol and switch the price label. The
 * Modifica button runs onModifica, which validates the input, computes value and VAT, sets
 * finalized and disposes the dialog; getArticol and isFinalized expose the outcome.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Articol;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.ModificarePret;
import norsatro.db.beans.StocArticol;
import norsatro.db.beans.Tranzactie;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBACPanelProduse;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;
import norsatro.swingutils.balloons.SBBalloonTip;

public class JDialogEditareArticol extends JDialog{

    /**
     * Language code compared with "RO" in incarcaArticol; any other value makes it load selected
     * columns only and then read the translated name and UM from traduceri_articole.
     */
    private Object limba="RO";
    /**
     * The line being edited; onModifica writes every accepted change straight into this object,
     * and getArticol returns it.
     */
    Articol articol=null;
    /**
     * Number of decimals that quantities, prices and values are rounded to, always with HALF_UP.
     */
    int precizie =2;
  /**
   * True when the edited line is a service; set once in the constructor, it decides which name
   * picker is shown and read.
   */
  boolean serviciu;
    /**
     * Document type code: 'a' hides the gestiune picker in the constructor, and 'p' skips both the
     * gestiune requirement and the gestiune price handling in onModifica.
     */
    char tipDocument;
    /**
     * Becomes true only at the end of a fully validated onModifica, so closing with Inapoi or the
     * window button leaves it false.
     */
    private boolean finalized=false;
    /**
     * Article code taken from the edited line or from the last loaded articole row; onModifica
     * turns an empty value into null before the name and code lookups.
     */
    String cod;
    /**
     * True when the parent window's class name contains JDialogEditareFactura; onModifica then
     * takes the storno limit from Articol.getCantitateDeStornat.
     */
    boolean factura=false;



    /**
     * Last balloon tip shown, kept so a later focus change can hide it again.
     */
    private SBBalloonTip balloon=null;
    /**
     * Shown next to the price when a type 1 gestiune is picked for a line whose cu_tva is 'n'.
     */
    static final String MESAJ_MAGAZIN="<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Alegand o gestiune de tip magazin, pretul articolului<br>" +
                "pe care il modificati trebuie sa fie <b>cu TVA</b>.</div></html>";
    /**
     * Shown next to the price when a type 2 gestiune is picked for a line whose cu_tva is 'y'.
     */
    static final String MESAJ_DEPOZIT="<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Alegand o gestiune de tip depozit, pretul articolului<br>" +
                "pe care il modificati trebuie sa fie <b>fara TVA</b>.</div></html>";

    public JDialogEditareArticol(Window parent,Articol art,int precizie,char tipDocument) {
        // Application-modal, so setVisible(true) blocks the caller until the dialog is disposed.
        super(parent,Dialog.ModalityType.APPLICATION_MODAL);
        // Must run before anything below, since every field and panel used afterwards is created
        // there.
        initComponents();
        this.factura=parent.getClass().getName().contains("JDialogEditareFactura");
        this.setLocationRelativeTo(parent);
        this.articol=art;
        this.precizie =precizie;
        this.serviciu=art.isServiciu();
        this.tipDocument =tipDocument;
        // The gestiune picker is shown only for products with an article id above zero, not on a
        // baza_aviz line and not on a type 'a' document.
        this.panelGestiune.setVisible(art.getArticol_id()>0 && !serviciu && !"baza_aviz".equals(art.getTip_pozitie()) && !(tipDocument=='a'));
        this.etichetaGestiune.setVisible(panelGestiune.isVisible());

        panelProduse.setVisible(!serviciu);
        // Both pickers start disabled; the gestiune one is enabled again further down when the
        // line has no gestiune name yet.
        panelProduse.setEnabled(false);
        panelGestiune.setEnabled(false);
        panelServicii.setVisible(serviciu);


        // The "price includes VAT" radio choice is offered only for services, and only when the
        // company pays VAT.
        this.panelTva.setVisible(serviciu && Common.getPlatitorTva()=='y');

        // Translated name and UM fields appear when the line's language is anything other than
        // "RO".
        boolean altaLimba=!"RO".equals(art.getCod_limba());
        this.campUmTradus.setVisible(altaLimba);
        this.etichetaDenumireTradusa.setVisible(altaLimba);
        this.campDenumireTradusa.setVisible(altaLimba);
        this.etichetaUmTradus.setVisible(altaLimba);
        if(Common.getPlatitorTva()=='y'){

            // The VAT rates fill the combo and the one flagged implicit is preselected; the
            // article's own rate is chosen later, after the price is set.
            CotaTva[] cote=Common.getCoteTva();
            this.comboCoteTva.setModel(new DefaultComboBoxModel(cote));
            for (CotaTva c : cote) {
                if(c.getImplicit()=='y'){
                    this.comboCoteTva.setSelectedItem(c);//asa fac ca selectedItem sa fie exact obiectul din combo
                    break;
                }
            }

        }
        else{
            // Without VAT the combo keeps the empty model it was built with, so the tva_id lookups
            // later find nothing to select.
            this.comboCoteTva.setVisible(false);
            this.etichetaCoteTva.setVisible(false);
        }
        // Lines of these five kinds get all three pickers disabled, so their name and gestiune
        // stay as loaded.
        if(art.getTip_pozitie()!=null &&(art.getTip_pozitie().equals("storno_avans")||art.getTip_pozitie().equals("baza_aviz")||art.getTip_pozitie().equals("baza_bon")|| art.getTip_pozitie().equals("baza_proforma")||art.getTip_pozitie().equals("storno_total"))){
            panelProduse.setEnabled(false);
            panelServicii.setEnabled(false);
            panelGestiune.setEnabled(false);
        }
        if(serviciu){
            this.panelServicii.setText(art.getDenumire());
             setTitle("Modifica serviciu");
        }
        else{
            this.panelProduse.setText(art.getDenumire());
            // An existing gestiune name is shown as is; without one the picker is enabled so the
            // user can choose one, which onModifica then requires.
            if(art.getGestiunePredatoare()!=null&& !art.getGestiunePredatoare().isEmpty())
                this.panelGestiune.setText(art.getGestiunePredatoare());
            else{
                panelGestiune.setEnabled(true);
                this.etichetaGestiune.setEnabled(true);
            }
            setTitle("Modifica produs");
        }
        this.campDenumireTradusa.setText(art.getArticol_tradus());
        this.campUm.setText(art.getUM());
        this.campUmTradus.setText(art.getUm_tradus());
        // toPlainString avoids exponent notation, so a quantity such as 1E+1 is shown as 10.
        this.campCantitate.setText(art.getCantitate().toPlainString());
        if(!serviciu){
            // The UM of a product is not editable; only services can change it.
            this.campUm.setEnabled(false);
            this.campUmTradus.setEnabled(false);
        }
        // Fills the price field and its label before the VAT rate is selected below.
        setPretulArticol(art);


        // Replaces the implicit rate with the article's own tva_id when the combo holds a matching
        // rate; with no match the implicit one stays.
        int tva_id=art.getTva_id();
        for(int i=0;i<this.comboCoteTva.getItemCount();i++){
            if(((CotaTva)comboCoteTva.getItemAt(i)).getTvaId()==tva_id){
                comboCoteTva.setSelectedItem((CotaTva)comboCoteTva.getItemAt(i));
                break;
            }
        }
        if(!serviciu)
            comboCoteTva.setEnabled(true);
        // ButtonGroup.setSelected with false changes nothing, so for any cu_tva other than 'y' the
        // "Nu" button, selected by default in initComponents, stays chosen.
        buttonGroup.setSelected(this.radioDa.getModel(), art.getCuTva()=='y');
        if(articol.getTip_pozitie()!=null && articol.getTip_pozitie().startsWith("storno"))
            this.campPret.setEditable(false);//la storno nu iti poti modifica pretul
        // Kept for the name and code lookups in onModifica; incarcaArticol may replace it when
        // another article is picked.
        cod=articol.getCod();
        comboCoteTva.setRenderer(new CoteListCellRenderer());
    }

    /**
     * Chooses the price to show and its label. For VAT payers, services show pret. Products on a
     * type 1 gestiune show pretCuAdaos when above zero, else pret_cu_tva, both labelled with VAT.
     * Products on a type 2 gestiune show pretFaraTVA labelled without VAT. Products with no known
     * gestiune are first passed through roundToPrecision and then show pretCuAdaos or pretFaraTVA
     * according to their cu_tva flag. Non-payers always see pret. Example: type 1 gestiune,
     * pretCuAdaos 0 and pret_cu_tva 11.90 shows 11.90 with the VAT label.
     */
    public void setPretulArticol(Articol art){
        Gestiune gest=Gestiune.findByDenumire(art.getGestiunePredatoare());
        if(Common.isPlatitorTva()){
            if(serviciu){
                this.etichetaPret.setText("Pret vanzare");
                this.campPret.setText(art.getPret().toPlainString());
            }
            else{
                //avem de a face cu produse
               if(gest!=null && gest.getTip()==1){
                    //articolul e pe o gestiune de tip magazin
                    if(art.getPretCuAdaos().compareTo(BigDecimal.ZERO)>0)
                        this.campPret.setText(art.getPretCuAdaos().toPlainString());
                    else
                        this.campPret.setText(art.getPret_cu_tva().toPlainString());

                    this.etichetaPret.setText("Pret vanzare(cu tva)");
                }
               else if(gest!=null && gest.getTip()==2){
                 this.campPret.setText(art.getPretFaraTVA().toPlainString());
                   this.etichetaPret.setText("Pret vanzare(fara tva)");
               }
                else{
                    art.roundToPrecision(precizie);
                    if(art.getCuTva()=='y'){
                        this.etichetaPret.setText("Pret vanzare(cu tva)");
                        this.campPret.setText(art.getPretCuAdaos().toPlainString());
                    }
                    else {
                        this.etichetaPret.setText("Pret vanzare(fara tva)");
                        this.campPret.setText(art.getPretFaraTVA().toPlainString());
                    }
                }
            }
        }
        else{
            this.etichetaPret.setText("Pret vanzare");
            this.campPret.setText(art.getPret().toPlainString());
        }
        gest=null;

    }

/**
 * Draws VAT rates whose percent equals 19 in gray; every other entry keeps the default renderer's
 * look.
 */
public class CoteListCellRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list,Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component c=super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    if(value!=null && value instanceof CotaTva&&((CotaTva)value).getProcent()==19){
                        Color fc=c.getForeground();//get current foreground color
                        try{
                            fc=Color.GRAY;
                        }catch(Exception e){e.printStackTrace();fc=Color.GRAY;}
                        c.setForeground(fc);//set the current's foreground color
                    }
            return c;
        }
    };
    /**
     * Loads the articole row with the given id into the form; it is used when a product or service
     * is picked. An empty id does nothing, and a non-numeric one prints the error and returns. The
     * UM, name, price and quantity fields are cleared first, so they stay empty when no row
     * matches.
     */
    public void incarcaArticol (String id){
        if(!id.equals("")){
            int articolId;
            try{
                articolId=Integer.parseInt(id);
            }catch(NumberFormatException e){
                e.printStackTrace();
                return;
            }
            String query;
            if(!limba.equals("RO"))
                query="SELECT articole.denumire as denumire,articole.um as um,articole.pret as pret,moneda,tva_id,cu_tva,cod FROM articole  WHERE articole.articol_id = "+articolId;
            else
             query="SELECT * FROM articole WHERE articol_id = "+articolId;   //doar din articole
            // Cleared before the lookup so values from a previously picked article never remain.
            this.campUm.setText("");
            this.campUmTradus.setText("");
            campDenumireTradusa.setText("");
            this.campPret.setText("");
            this.campCantitate.setText("");
            // With a visible but still empty gestiune picker, the article's gestiune is filled in
            // and handled as if the picker had lost focus. This updates the product filter and the
            // price label before the price lookup below reads the picker's text.
            if(panelGestiune.isShowing() && panelGestiune.getText().isEmpty()){
                panelGestiune.setText(Common.getGestiuneNameForArticol(id));
                panelGestiune.getSbTextField().setSelectedItem(this.panelGestiune.getText());
                // Passing null works because onGestiuneFocusLost never reads its event.
                this.onGestiuneFocusLost((FocusEvent)null);
            }
           try {
               ResultSet rs= DBAccess.queryRows(query);
               if(rs.next()){
                   this.campUm.setText(rs.getString("um"));
                   ((SBAutoSuggesterJTextField)this.campUm).hidePopup();
                   int tva_id=rs.getInt("tva_id");
                   // Unlike the constructor, this loop has no break, so if several rates share the
                   // id the last one stays selected.
                   for(int i=0;i<this.comboCoteTva.getItemCount();i++){
                        if(((CotaTva)comboCoteTva.getItemAt(i)).getTvaId()==tva_id)
                            comboCoteTva.setSelectedItem((CotaTva)comboCoteTva.getItemAt(i));
                   }
                   // Only the first character of cu_tva is read; 'y' selects Da, anything else
                   // selects Nu.
                   char cu_tva=rs.getString("cu_tva").charAt(0);
                   if(cu_tva=='y'){
                       this.radioDa.setSelected(true);
                       this.radioNu.setSelected(false);
                   }
                   else{
                       this.radioDa.setSelected(false);
                       this.radioNu.setSelected(true);
                   }
                   //incarc codul articolului
                   try{
                   // Wrapped on its own, so a failure reading cod only prints the error and keeps
                   // the previous code instead of ending the load.
                   this.cod=rs.getString("cod");
                   }catch(Exception e){e.printStackTrace();}
                     if(!limba.equals("RO")){
                        // Single quotes in the language code are doubled before it goes into the
                        // SQL text.
                        query="SELECT * FROM traduceri_articole WHERE articol_id="+articolId+" AND cod_limba ='"+String.valueOf(limba).replace("'", "''")+"'";
                        try {
                            ResultSet rs2= DBAccess.queryRows(query);
                            if(rs2.next()){
                                this.campDenumireTradusa.setText(rs2.getString("denumire"));
                                this.campUmTradus.setText(rs2.getString("um"));
                            }
                            rs2.close();
                        } catch (SQLException ex) {ex.printStackTrace();}

                     }
                    // The price starts from articole.pret. For products with a gestiune chosen,
                    // Common.getPretArticolInGestiune replaces it, and articole.pret is used again
                    // when that returns null. The result is rounded HALF_UP to precizie, e.g.
                    // 12.345 with precizie 2 becomes 12.35.
                    BigDecimal p=BigDecimal.ZERO;
                    //luam pret din baza de date
                    p=BigDecimal.valueOf(rs.getDouble("pret"));
                    if(!serviciu && !panelGestiune.getText().isEmpty())
                      p=Common.getPretArticolInGestiune(id,panelGestiune.getText());
                      if(p==null)p=BigDecimal.valueOf(rs.getDouble("pret"));
                    p=p.setScale(precizie,RoundingMode.HALF_UP);
                    this.campPret.setText(p.toString());
                    // The help button is hidden once an article has been loaded.
                    this.butonAjutor.setVisible(false); 
               }
                // Runs whether or not a row was found, so after any lookup that did not throw, the
                // cursor lands on the quantity field.
                this.campCantitate.requestFocus();
                rs.close();
           } catch (SQLException ex) {
               ex.printStackTrace();
           }


        }
    }

    /**
     * Builds the form in a GridBagLayout on panelCampuri, with labels in column 0 and inputs in
     * column 1. Rows 0 to 11 hold gestiune, name, translated name, UM, translated UM, quantity,
     * price, help button (column 2), VAT panel, VAT rate, warning button and the button row. The
     * product and service pickers share row 1, column 1; the constructor makes only one of them
     * visible.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup = new ButtonGroup();
        panelRadacina = new JPanel();
        panelCampuri = new JPanel();
        etichetaGestiune = new JLabel();
        // The gestiune picker reads from gestiuni in stock mode and from clienti otherwise, in
        // both cases with the extra condition gestiune_id>1.
        panelGestiune =Common.isStocMode()?new SBACPanel("gestiuni","denumire","gestiune_id"," and gestiune_id>1"):new SBACPanel("clienti","denumire","client_id"," and gestiune_id>1 ");

        panelProduse = new SBACPanelProduse();
        // Suggests only articole rows with is_serviciu above zero and deleted not equal to 'y'.
        panelServicii =new SBACPanel("articole","denumire","articol_id"," and is_serviciu>0 and deleted!='y'");
        etichetaDenumireTradusa = new JLabel();
        campDenumireTradusa = new JTextField();
        etichetaUmTradus = new JLabel();
        campUmTradus = new JTextField();
        // Suggests UM values from the um column of articole.
        campUm = new norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField("articole","um",true);
        etichetaUm = new JLabel();
        etichetaCantitate = new JLabel();
        campCantitate = new JTextField();
        etichetaPret = new JLabel();
        campPret = new JTextField();
        etichetaCoteTva = new JLabel();
        comboCoteTva = new JComboBox();
        panelTva = new JPanel();
        etichetaPretInclude = new JLabel();
        panelRadio = new JPanel();
        radioNu = new JRadioButton();
        buttonGroup.add(radioNu);
        radioDa = new JRadioButton();
        buttonGroup.add(radioDa);

        butonAjutor = new JButton();
        butonAtentie = new JButton();
        etichetaDenumire = new JLabel();
        panelButoane = new JPanel();
        butonModifica = new JButton();
        butonInapoi = new JButton();

        // Disposing on close leaves finalized false, the same as Inapoi.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.LINE_AXIS));

        panelRadacina.setLayout(new GridBagLayout());

        panelCampuri.setLayout(new GridBagLayout());

        etichetaGestiune.setText("Gestiune predatoare");

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 0, 5);
        panelCampuri.add(etichetaGestiune, gridBagConstraints1);

        panelGestiune.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                onGestiuneFocusLost(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        panelCampuri.add(panelGestiune, gridBagConstraints1);

        // The popup may grow up to 600 by 600 while the field itself keeps a 250-pixel preferred
        // width.
        panelProduse.setMaximumPopupSize(new Dimension(600, 600));
        panelProduse.setMinimumPopupSize(new Dimension(350, 30));
        panelProduse.setPreferredSize(new Dimension(250, 20));
        panelProduse.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                onProdusFocusLost(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 9);
        panelCampuri.add(panelProduse, gridBagConstraints1);

        panelServicii.setMaximumPopupSize(new Dimension(600, 600));
                panelServicii.setMinimumPopupSize(new Dimension(350, 30));
                panelServicii.setPreferredSize(new Dimension(250, 20));
                panelServicii.addFocusListener(new java.awt.event.FocusAdapter() {
                    @Override
                    public void focusLost(FocusEvent evt) {
                        onServiciuFocusLost(evt);
                    }
                });

                gridBagConstraints1 = new GridBagConstraints();
                gridBagConstraints1.gridx = 1;
                gridBagConstraints1.gridy = 1;
                gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
                gridBagConstraints1.weightx = 0.1;
                gridBagConstraints1.insets = new Insets(5, 0, 0, 10);
                panelCampuri.add(panelServicii, gridBagConstraints1);

        etichetaDenumireTradusa.setText("Denumire tradusa");

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 0, 0);
        panelCampuri.add(etichetaDenumireTradusa, gridBagConstraints1);

        campDenumireTradusa.setPreferredSize(new Dimension(250, 20));

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        panelCampuri.add(campDenumireTradusa, gridBagConstraints1);

        etichetaUmTradus.setText("U.M. tradus");

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 0, 0);
        panelCampuri.add(etichetaUmTradus, gridBagConstraints1);

        campUmTradus.setPreferredSize(new Dimension(100, 20));

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        panelCampuri.add(campUmTradus, gridBagConstraints1);

        campUm.setPreferredSize(new Dimension(100, 20));

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        panelCampuri.add(campUm, gridBagConstraints1);

        etichetaUm.setText("U.M.");

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 0, 0);
        panelCampuri.add(etichetaUm, gridBagConstraints1);

        etichetaCantitate.setText("Cantitate");

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 0, 0);
        panelCampuri.add(etichetaCantitate, gridBagConstraints1);

        campCantitate.setPreferredSize(new Dimension(100, 20));

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        panelCampuri.add(campCantitate, gridBagConstraints1);

        etichetaPret.setText("Pret vanzare (fara tva)");

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 0, 5);
        panelCampuri.add(etichetaPret, gridBagConstraints1);

        campPret.setPreferredSize(new Dimension(100, 20));

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        panelCampuri.add(campPret, gridBagConstraints1);

        etichetaCoteTva.setText("Cote TVA");

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 0, 0);
        panelCampuri.add(etichetaCoteTva, gridBagConstraints1);

        comboCoteTva.setPreferredSize(new Dimension(100, 20));
        comboCoteTva.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                onCotaChanged(evt);
            }
        });
        comboCoteTva.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                onCotaFocusLost(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        panelCampuri.add(comboCoteTva, gridBagConstraints1);

        panelTva.setPreferredSize(new Dimension(110, 39));
        panelTva.setLayout(new GridBagLayout());

        etichetaPretInclude.setText("Pretul include TVA?");
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.anchor = GridBagConstraints.NORTHEAST;
        panelTva.add(etichetaPretInclude, gridBagConstraints2);

        // "Nu" starts selected; the constructor's ButtonGroup call can only move the choice to
        // "Da".
        radioNu.setSelected(true);
        radioNu.setText("Nu");
        radioNu.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        radioNu.setMargin(new Insets(0, 0, 0, 0));
        panelRadio.add(radioNu);

        radioDa.setText("Da");
        radioDa.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        radioDa.setMargin(new Insets(0, 0, 0, 0));
        panelRadio.add(radioDa);

        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
        panelTva.add(panelRadio, gridBagConstraints2);


        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        panelCampuri.add(panelTva, gridBagConstraints1);



        butonAjutor.setBorder(null);
        butonAjutor.setFocusable(false);
        butonAjutor.setOpaque(false);
        butonAjutor.setRequestFocusEnabled(false);
        butonAjutor.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                showTooltip(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        panelCampuri.add(butonAjutor, gridBagConstraints1);

        butonAtentie.setToolTipText("<html><b>Atentie</b><p>Apasati click dreapta pe tabelul de mai jos pentru mai multe optiuni.</p></html>");
        butonAtentie.setBorder(null);
        butonAtentie.setFocusable(false);
        butonAtentie.setOpaque(false);
        butonAtentie.setRequestFocusEnabled(false);
        butonAtentie.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                handleHelpClick(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 10;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        panelCampuri.add(butonAtentie, gridBagConstraints1);

        etichetaDenumire.setText("Denumire");

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.ipadx = 2;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 0, 0);
        panelCampuri.add(etichetaDenumire, gridBagConstraints1);

        butonModifica.setText("Modifica");
        // Icon paths are resolved relative to the process working directory.
        butonModifica.setIcon(new ImageIcon("./images/buttons/edit.gif"));
        butonModifica.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onModifica(evt);
            }
        });

        panelButoane.add(butonModifica);

        butonInapoi.setText("Inapoi");
        butonInapoi.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        butonInapoi.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onInapoi(evt);
            }
        });

        panelButoane.add(butonInapoi);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 11;
        // The button row spans both columns and takes the spare vertical space through weighty.
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.weighty = 0.1;
        gridBagConstraints1.insets = new Insets(10, 0, 0, 0);
        panelCampuri.add(panelButoane, gridBagConstraints1);

        panelRadacina.add(panelCampuri, new GridBagConstraints());

        getContentPane().add(panelRadacina);

        // pack sizes the dialog from the preferred sizes above; the constructor then centres it on
        // the parent.
        pack();
    }//GEN-END:initComponents

    /**
     * Runs when the gestiune picker loses focus. A selected id becomes the product picker's
     * gestiune filter, or 0 when nothing is selected. For VAT payers the price label then follows
     * the gestiune type, and a balloon appears when the line's cu_tva does not fit that type. With
     * an empty id, Integer.parseInt inside the try throws, and the catch sets the plain "Pret
     * vanzare" label.
     */
    private void onGestiuneFocusLost(FocusEvent evt) {
      String id= this.panelGestiune.getIdOfSelectedItem();
      if(!id.equals("")){

    	  ((SBACPanelProduse)this.panelProduse).setGestiuneId(Integer.parseInt(id));
          panelProduse.getSbTextField().requestFocus();//asa refresh pe lista sugestii
      }
      else
          ((SBACPanelProduse)this.panelProduse).setGestiuneId(0);

      try{

          Gestiune g=Gestiune.get(Integer.parseInt(id));
          // For non-payers, or when no gestiune is found, the label stays unchanged.
          if(g!=null && Common.isPlatitorTva()){
            if(g.getTip()==1){
                // A type 1 gestiune expects a VAT-inclusive price: a line with cu_tva 'n' gets the
                // MESAJ_MAGAZIN balloon, otherwise any earlier balloon is hidden.
                if(this.articol.getCuTva()=='n'){
                    balloon=SBBalloonTip.showTip(this.campPret, MESAJ_MAGAZIN);
                     balloon.setVisible(true);
                }
                else if(balloon!=null) balloon.setVisible(false);
                this.etichetaPret.setText("Pret vanzare(cu tva)");
            }
            else if(g.getTip()==2){
                // A type 2 gestiune expects a price without VAT, so the check is reversed and uses
                // MESAJ_DEPOZIT.
                if(this.articol.getCuTva()=='y'){
                    balloon=SBBalloonTip.showTip(this.campPret, MESAJ_DEPOZIT);
                    balloon.setVisible(true);
                }
                else if(balloon!=null) balloon.setVisible(false);
                this.etichetaPret.setText("Pret vanzare(fara tva)");
            }
          }


      }catch(Exception e){
          this.etichetaPret.setText("Pret vanzare");
      }

    }

    /**
     * Loads the picked product; incarcaArticol ignores an empty id, so leaving the picker without
     * a choice changes nothing.
     */
    private void onProdusFocusLost(FocusEvent evt) {
        String id=this.panelProduse.getIdOfSelectedItem();
        incarcaArticol(id);

    }

    /**
     * Leaving the VAT rate moves focus to Modifica and closes any open balloon.
     */
    private void onCotaFocusLost(FocusEvent evt) {
        this.butonModifica.requestFocus();
        if(balloon!=null)
            this.balloon.setVisible(false);
    }

    /**
     * Looks up the "postTip" action in the clicked component's action map and fires it to show
     * that component's tooltip at once; without such an action the click does nothing.
     */
    private void showTooltip(MouseEvent evt) {                                            
        Action toolTipAction = ((JComponent)evt.getSource()).getActionMap().get("postTip");
        if (toolTipAction != null) {
            ActionEvent postTip = new ActionEvent(evt.getSource(), ActionEvent.ACTION_PERFORMED, "");
            toolTipAction.actionPerformed(postTip);
        }
    }                                           

    private void handleHelpClick(MouseEvent evt) {
    }

    /**
     * Same as onProdusFocusLost, but for the service picker.
     */
    private void onServiciuFocusLost(FocusEvent evt) {
        String id=this.panelServicii.getIdOfSelectedItem();
        incarcaArticol(id);
    }

    /**
     * Closes without confirming, so finalized stays false.
     */
    private void onInapoi(ActionEvent evt) {
        this.dispose();
    }

    /**
     * Validates the form, writes it into articol, computes value and VAT, marks the dialog
     * finalized and disposes it. Each failed check shows a message and returns with the dialog
     * still open. The checks run in this order: name, UM, quantity, storno limits, baza_nir limit,
     * price, gestiune, sign of the quantity, product/service name clash, zero price confirmation
     * and price change confirmation.
     */
    private void onModifica(ActionEvent evt) {
        // Reset first, so the flag is true only when this call reaches its end.
        this.finalized=false;
        String den=serviciu ? this.panelServicii.getText() : this.panelProduse.getText();
       if(den.trim().equals("")){
           Messages.showError(this,"Introduceti denumirea articolului!","Atentie");
           return;
       }
       String um=this.campUm.getText();
       if(um.trim().equals("")){
            Messages.showError(this,"Introduceti unitatea de masura a articolului!","Atentie");
           return;
        }
        //cantitate
        BigDecimal cantitate=BigDecimal.ZERO;
        if(this.campCantitate.getText().trim().equals("")){
             Messages.showError(this,"Introduceti cantitatea!","Atentie");
           return;
       }
        try{
            // A comma is accepted as the decimal separator, and the value is rounded HALF_UP to
            // precizie, e.g. "1,555" with precizie 2 gives 1.56.
            cantitate=new BigDecimal(this.campCantitate.getText().replaceAll(",","."));
            cantitate=cantitate.setScale(precizie, RoundingMode.HALF_UP);
            this.campCantitate.requestFocusInWindow();
            this.campCantitate.selectAll();
        }
        catch(NumberFormatException e){
            Messages.showError(this, "Introduceti un numar valid pentru cantitate!", "Atentie");
           return;
        }
        //la storno cantitatea trebuie sa fie negativa si nu poate depasi cantitatea stornabila
        if(articol.getTip_pozitie()!=null && articol.getTip_pozitie().startsWith("storno") && Common.isStornoPePozitii()){
            BigDecimal cantMaxStornabila=BigDecimal.ZERO;
            if(articol.getTip_pozitie().equals("storno_articol_aviz")){//cu starea de lucruri de la aviz
                cantMaxStornabila=Articol.getCantitateAvizRamasa(this.articol.getArticol_id(), this.articol.getCuTva()!='y' ? this.articol.getPret() : articol.getPretFaraTVA(), articol.getStorno_pt_factura_id());

                if(cantitate.negate().compareTo(cantMaxStornabila)>0){
                    if(!articol.getTip_pozitie().equals("storno_avans"))
                     { Messages.showWarning(this, "Nu puteti storna o cantitate mai mare decat a fost pe avizul emis!", "Eroare");campCantitate.requestFocusInWindow();
                campCantitate.selectAll();
                return;}

                }
            }
            else{//cu starea de lucruri pt factura
             // Lines other than storno_articol_aviz use the total stornable quantity, replaced by
             // Articol.getCantitateDeStornat when the parent is JDialogEditareFactura.
             cantMaxStornabila=Articol.getCantitateTotalaStornabila(this.articol.getArticol_id(), this.articol.getCuTva()!='y' ? this.articol.getPret(): articol.getPretFaraTVA(), articol.getStorno_pt_factura_id());
             if(factura){
                 cantMaxStornabila=Articol.getCantitateDeStornat(this.articol.getArticol_id(),this.articol.getCuTva()!='y' ?this.articol.getPret() : articol.getPretFaraTVA(),articol.getStorno_pt_factura_id());
             }
              if(cantitate.negate().compareTo(cantMaxStornabila)>0){

                  // storno_avans lines are exempt from this upper limit but still must be
                  // negative.
                  if(!articol.getTip_pozitie().equals("storno_avans"))
                    { Messages.showWarning(this, "Nu puteti storna o cantitate mai mare decat a fost pe factura emisa!", "Eroare");
                campCantitate.requestFocusInWindow();
                campCantitate.selectAll();
                return;}
                }  }

                if(cantitate.negate().compareTo(BigDecimal.ZERO)<=0){
                    Messages.showWarning(this, "Cantitatea introdusa trebuie sa fie negativa!", "Eroare");
                campCantitate.requestFocusInWindow();
                campCantitate.selectAll();
                return;

            }

        }
        
        // baza_nir lines may not exceed the quantity left on their transaction; with 4 left, 5 is
        // refused.
        if("baza_nir".equals(articol.getTip_pozitie())){
        	BigDecimal cantMaxStornabila = Tranzactie.getCantitateRamasa(articol.getTranzactieId(), articol.getArticol_id());
        	if(cantitate.compareTo(cantMaxStornabila)>0){
        		Messages.showError(this, "Nu puteti storna o cantitate mai mare decat "+cantMaxStornabila.toPlainString()+"!", "Eroare");
        		campCantitate.requestFocusInWindow();
                campCantitate.selectAll();
        		return;
        	}
        }
        //pret
        BigDecimal pret=BigDecimal.ZERO;

        // An empty price field leaves the price at zero, which leads to the zero price
        // confirmation further on.
        if(!campPret.getText().equals("")){
            try{
                pret=new BigDecimal(campPret.getText().replaceAll(",","."));
                pret=pret.setScale(precizie,RoundingMode.HALF_UP);
            }
            catch(NumberFormatException e){
                Messages.showError(this, "Introduceti un numar valid pentru pret!", "Atentie");campPret.requestFocusInWindow();
                campPret.selectAll();
                return;
            }
        }

       //tabelul cu gestiuni
        Gestiune gestiune=null;
       // The assignment inside the condition keeps the found gestiune for the price handling
       // below. A visible picker on a non-'p' document whose text names no gestiune stops the edit
       // here.
       if(panelGestiune.isVisible() && this.tipDocument!='p' && (gestiune=Gestiune.findByDenumire(panelGestiune.getText()))==null){            Messages.showError(this,"Trebuie sa alegeti o gestiune!","Atentie");
               return;
       }

           //verificare daca este cantitate valida
        if("storno_articol".equals(this.articol.getTip_pozitie()) || "storno_articol_aviz".equals(articol.getTip_pozitie())){
            if(cantitate.compareTo(BigDecimal.ZERO)>=0){
                Messages.showError(this, "Cantitatea pentru articolele storno trebuie sa fie negativa!", "Atentie");
                return;
            }
        }
        else if(cantitate.compareTo(BigDecimal.ZERO)<=0 && !(articol.getTip_pozitie()!=null && articol.getTip_pozitie().startsWith("storno"))){
             Messages.showError(this, "Cantitatea trebuie sa fie mai mare decat 0!", "Atentie");
                return;
        }
        cod=(cod==null||cod.isEmpty()) ? null : cod;
        
        // The existing article found by name and code shows whether the name already belongs to
        // the other kind; a service cannot reuse a product's name, and a product cannot reuse a
        // service's.
        Articol artDb = Articol.get(Articol.findIdByDenumire(den, cod));
    	if(serviciu && artDb!=null ){
    		if(!artDb.isServiciu()){
    			Messages.showError(this, "Acest articol exista deja ca produs. Nu poate fi adaugat si ca serviciu cu aceeasi denumire.","Eroare");
    			return;
    		}
    	}
    	else if(artDb!=null){
    		if(artDb.isServiciu()){
    			Messages.showError(this, "Acest articol exista deja ca serviciu. Nu poate fi adaugat si ca produs cu aceeasi denumire.","Eroare");
    			return;
    		}
    	}
        
        if(pret.compareTo(BigDecimal.ZERO)==0){
            // askYesNo returning anything but 0 cancels and leaves the dialog open.
            if(Messages.askYesNo(this,"Pentru a ascunde preturile pe aviz puteti sa bifati dupa finalizare 'ascunde preturile' pe fereastra de tiparire."+
            		"\nNu este recomandat sa vindeti produse cu pretul 0.\nDoriti sa continuati?","Atentie")!=0){
                return;
            }
        }
        // Services take the id found for their name and code; products keep the id of the edited
        // line.
        int articlId;
        if(this.serviciu){
            articlId=StocArticol.findArticolId(den, cod);
        }
        else articlId=articol.getArticol_id();

        ModificarePret modificarePret=null;
        // Runs under the same conditions as the gestiune requirement above, so gestiune is not
        // null here.
        if(panelGestiune.isVisible() && this.tipDocument!='p'){
            // For a type 1 gestiune the entered price is taken as VAT-inclusive and compared with
            // the article's price in that gestiune.
            if(gestiune.getTip()==1){
                //pretul articolului in gestiunea aleasa
                BigDecimal  pretCuAdaos=Common.getPretArticolInGestiune(""+articlId,panelGestiune.getText());
                BigDecimal pctva=pret;
                pctva=pctva.setScale(precizie, RoundingMode.HALF_UP);
                if(articol.getCuTva()=='n' &&(articol.getPret_cu_tva() == null || articol.getPret_cu_tva().compareTo(BigDecimal.ZERO)==0)){
                	// When the article has no stored VAT-inclusive price, the entered price, which a
                	// shop takes with VAT, becomes it and is the one compared below.
                	pctva=pret;
                	articol.setPret_cu_tva(pctva);
                // For a VAT payer this turns the line into cu_tva 'y' with pretFaraTVA holding the
                // rounded entered price, since pret_cu_tva was just set to that price.
                if(Common.isPlatitorTva()){
                        if(articol.getCuTva()=='n'){
                            if(articol.getPret_cu_tva()!=null && articol.getPret_cu_tva().compareTo(BigDecimal.ZERO)!=0){
                                pctva=articol.getPret_cu_tva();
                            }
                            else{
                                pctva=pret;
                                articol.setPret_cu_tva(pctva);
                            }

                            pctva=pctva.setScale(precizie,RoundingMode.HALF_UP);
                            articol.setCu_tva('y');
                            articol.setPretFaraTVA(pctva);
                        }
                        pctva=pctva.setScale(precizie,RoundingMode.HALF_UP);
                        articol.setCu_tva('y');
                       articol.setPretFaraTVA(pctva);
                       this.campPret.setText(pret.toPlainString());
                      }
                    this.campPret.setText(pret.toPlainString());
                }
                pctva= pctva.setScale(precizie,RoundingMode.HALF_UP);
                // A price change record is only offered for lines not yet on a saved invoice
                // (factura_id <= 0) whose price differs from a gestiune price above zero (the
                // percent is taken over it), where the price is VAT-inclusive or the company does
                // not pay VAT, and never for storno lines.
                if(articol.getFactura_id()<=0 && pretCuAdaos!=null&&pretCuAdaos.signum()>0&&pctva.compareTo(pretCuAdaos)!=0 && (!Common.isPlatitorTva() || articol.getCuTva()=='y')
                        && !(articol.getTip_pozitie()!=null && articol.getTip_pozitie().startsWith("storno"))){
                    if(Messages.askYesNo(this,"Ati modificat pretul de vanzare al produsului "+den+"." +
                                "\nAceasta modificare trebuie insotita de un proces verbal de modificare pret."+
                                "\nDoriti sa continuati?","Atentie")!=0){
                    	// Declining keeps the dialog open with the cursor in the price field.
                    	this.campPret.requestFocus();
                        return;                    
                    }
                    // The change percent is the entered price divided by the gestiune price, times
                    // 100, minus 100; pretCuAdaos is above zero here, so the division is defined.
                    // Example: 12 against 10 gives 120.00, so procent is 20.00; 9 against 10 gives
                    // -10.00.
                    BigDecimal procent=pret.multiply(BigDecimal.valueOf(100)).divide(pretCuAdaos, MathContext.DECIMAL32);
                    procent=procent.setScale(precizie,RoundingMode.HALF_UP);
                    procent=procent.subtract(BigDecimal.valueOf(100));
                    // If the VAT id lookup fails, -1 is kept and passed as both the old and the
                    // new VAT id of the record.
                    int tvaIdArt = -1;
                    try {
						tvaIdArt = Articol.getTvaId(articlId);
					} catch (SQLException e) {
						e.printStackTrace();
					}
                    modificarePret=new ModificarePret(articlId,cantitate,procent,pretCuAdaos,pret,-1,tvaIdArt,tvaIdArt);
                }
                // The rounded VAT-inclusive price becomes the line's pretCuAdaos.
                articol.setPretCuAdaos(pctva);

            }
            // The gestiune name is stored whenever the picker is visible on a non-'p' document,
            // whatever the gestiune type.
            articol.setGestiunePredatoare(panelGestiune.getText());
        }

        if(!serviciu)
        articol.setDenumire(this.panelProduse.getText());
        else articol.setDenumire(this.panelServicii.getText());

        // Translated name and UM are copied only when their fields are shown, so hidden ones keep
        // the article's values.
        if(campDenumireTradusa.isVisible())
        articol.setArticol_tradus(this.campDenumireTradusa.getText());
        articol.setUM(this.campUm.getText());
        if(this.campUmTradus.isVisible())
        articol.setUm_tradus(this.campUmTradus.getText());

        articol.setCantitate(cantitate);
        // The VAT rate is taken from the combo only when it is shown, that is, for VAT payers.
        if(comboCoteTva.isVisible()){
            CotaTva c=(CotaTva)comboCoteTva.getItemAt(comboCoteTva.getSelectedIndex());
            articol.setTva_id(c.getTvaId());
        }
        // The entered price is stored as pretFaraTVA on every line; this runs after the gestiune
        // branch, so it replaces what that branch set.
        articol.setPretFaraTVA(pret);
        // The article id changes only when a positive, different id was found.
        if(articlId>0 && articlId!=articol.getArticol_id())
        articol.setArticol_id(articlId);

        // A new price change record replaces the article's own; otherwise the one already on the
        // article is kept and read back.
        if(modificarePret!=null)
            articol.setModificarePret(modificarePret);
        modificarePret=articol.getModificarePret();

        // Storno quantities are negative, so the record gets the positive amount.
        if(articol.getTip_pozitie()!=null && articol.getTip_pozitie().startsWith("storno") && modificarePret!=null){
            modificarePret.setCantitate(cantitate.negate());
        }

          // For services of VAT payers the radio choice sets cu_tva.
          if(panelTva.isVisible()){
            articol.setCu_tva(this.radioDa.isSelected() ? 'y' : 'n');

          }

          //GESTIONARE DIFERENTE CAZURILE DE TVA/DE TIP DE GESTIUNE
          cantitate=articol.getCantitate();
          BigDecimal valoare=BigDecimal.ZERO;
          BigDecimal valoare_tva=BigDecimal.ZERO;
          // The gestiune is looked up again from the name stored on the article, which also covers
          // lines whose gestiune was set before this dialog opened.
          gestiune=Gestiune.findByDenumire(articol.getGestiunePredatoare());
          boolean isMagazin=(gestiune!=null && gestiune.getTip()==1);
          boolean isDepozit=(gestiune!=null && gestiune.getTip()==2);
          // A type 1 gestiune or cu_tva 'y' means the price includes VAT, so the rounded total is
          // split: 2 × 11.90 = 23.80 at 19% gives VAT 23.80 × 19 / 119 = 3.80 and value 20.00.
          // With cu_tva 'n', VAT is added on top: 2 × 10 = 20.00 and VAT 3.80. Any other cu_tva
          // leaves both at zero.
          if(Common.isPlatitorTva()){
              BigDecimal procent=Common.getProcentCota(articol.getTva_id());
              if(procent.compareTo(BigDecimal.ZERO)<0){
              }
        
              char cu_tva=articol.getCuTva();
              if(isMagazin||cu_tva=='y'){
                   BigDecimal val_tot_emp=cantitate.multiply(pret);
                   val_tot_emp=val_tot_emp.setScale(precizie,RoundingMode.HALF_UP);
                   valoare_tva=val_tot_emp.multiply(procent).divide(BigDecimal.valueOf(100).add(procent),new MathContext(20, RoundingMode.HALF_UP));
                   valoare_tva=valoare_tva.setScale(precizie,RoundingMode.HALF_UP);
                   valoare=val_tot_emp.subtract(valoare_tva);
                   valoare=valoare.setScale(precizie,RoundingMode.HALF_UP);

              }
              else if(cu_tva=='n'){

                  valoare=cantitate.multiply(pret);
                  valoare=valoare.setScale(precizie,RoundingMode.HALF_UP);
                  valoare_tva=valoare.multiply(procent).divide(BigDecimal.valueOf(100),new MathContext(20, RoundingMode.HALF_UP));
                  valoare_tva=valoare_tva.setScale(precizie,RoundingMode.HALF_UP);


              }
          }
          else{
              // Without VAT, value is quantity times price, rounded, and VAT stays zero.
              valoare=cantitate.multiply(pret);
              valoare=valoare.setScale(precizie,RoundingMode.HALF_UP);

          }
            articol.setValoare(valoare);
              articol.setValoareTva(valoare_tva);

              
            
   // Set only after every check and calculation has passed.
   this.finalized=true;


   // These flags are reset only after the values above were computed with them: type 1 lines end
   // with cu_tva 'n', and type 2 lines have pretCuAdaos set to zero.
   if(isMagazin){
       articol.setCu_tva('n');
   }
   else if(isDepozit){
       articol.setPretCuAdaos(BigDecimal.ZERO);
   }

   this.dispose();
    }

    /**
     * Choosing a reverse charge rate shows a balloon and stores use_taxare_inversa as true through
     * Config. It then reloads the rate list into a new model and reopens the popup through
     * invokeLater, after the current event has finished.
     */
    private void onCotaChanged(ItemEvent evt) {
        CotaTva cota=(CotaTva)comboCoteTva.getSelectedItem();
        if(CotaTva.isReverseChargeRate(cota)){
            balloon=SBBalloonTip.showTip(comboCoteTva, "Cotele TVA predefinite pentru TAXAREA INVERSA au fost activate!");
            (new Config()).setValue("use_taxare_inversa", "true");
            CotaTva[] cote=Common.getCoteTva();
            comboCoteTva.setModel(new DefaultComboBoxModel(cote));
             javax.swing.SwingUtilities.invokeLater(new Runnable(){
                  public void run(){comboCoteTva.showPopup();
                  }
            });
        }

    }


    /**
     * Returns the same Articol that was passed to the constructor, carrying any changes onModifica
     * made.
     */
    public Articol getArticol() {
        return articol;
    }

    /**
     * True only after onModifica passed every check; because the dialog is application-modal,
     * setVisible(true) returns only once it is closed, and this can then be read.
     */
    public boolean isFinalized() {
        return finalized;
    }


    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // Standalone launcher that switches to the current firma and opens the dialog for the
        // first article from Articol.getArticole(1), with precision 2 and document type 'n'. The
        // process exits when the window closes.
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                Common.switchFirma(Common.getCurrentFirma());
            JDialogEditareArticol dialog = new JDialogEditareArticol(new javax.swing.JFrame() , Articol.getArticole(1).get(0),2,'n');
            dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                @Override
                public void windowClosing(java.awt.event.WindowEvent e) {
                    System.exit(0);
                }
                });
            dialog.setVisible(true);}});
    }



    //GEN-BEGIN:variables
    protected ButtonGroup buttonGroup;
    /**
     * Components created in initComponents; being protected, subclasses can reach them.
     */
    protected JButton butonModifica;
    protected JButton butonInapoi;
    protected JButton butonAjutor;
    protected JButton butonAtentie;
    protected JComboBox comboCoteTva;
    protected JLabel etichetaGestiune;
    protected JLabel etichetaPretInclude;
    protected JLabel etichetaUm;
    protected JLabel etichetaCantitate;
    protected JLabel etichetaPret;
    protected JLabel etichetaCoteTva;
    protected JLabel etichetaDenumireTradusa;
    protected JLabel etichetaUmTradus;
    protected JLabel etichetaDenumire;
    protected JPanel panelTva;
    protected JPanel panelRadacina;
    protected JPanel panelCampuri;
    protected JPanel panelButoane;
    protected JPanel panelRadio;
    protected JRadioButton radioDa;
    protected JRadioButton radioNu;
    protected JTextField campCantitate;
    /**
     * Declared as SBACPanel but built as SBACPanelProduse; the casts in onGestiuneFocusLost rely
     * on that.
     */
    protected SBACPanel panelProduse;
    protected JTextField campDenumireTradusa;
    protected SBACPanel panelServicii;
    protected SBACPanel panelGestiune;
    protected JTextField campPret;
    /**
     * Built as an SBAutoSuggesterJTextField in initComponents, which the cast in incarcaArticol
     * relies on.
     */
    protected JTextField campUm;
    protected JTextField campUmTradus;
    //GEN-END:variables
    
}
