/*
 * Modal Swing dialog that takes a supplier-invoice discount, as a percent or as a fixed amount,
 * and writes it straight into the caller's Articol list, to the last article or spread over all of
 * them. The constructor builds the form, optionally pre-fills it from an existing discount
 * article, then works out one VAT rate shared by the trailing articles for the live VAT preview.
 * Clicking apply changes price, unit price, value and markup of the chosen articles in place, sets
 * finalized and disposes. The caller must read isFinalized after the dialog closes to tell an
 * applied discount from exit, window close or the negative-price error, none of which set it.
 */
package norsatro.frames;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;

import javax.swing.BorderFactory;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.beans.Articol;

public class JDialogAplicaDiscountNIR extends javax.swing.JDialog{

    /**
     * Filled only through setDisc and replaced by an empty list in onExit, so after exit getDisc
     * returns nothing; applyDiscount never touches it.
     */
    private ArrayList<Articol> discounts=new ArrayList<>();
    private String language,currency;
    private BigDecimal amount=BigDecimal.ZERO,sumValue=BigDecimal.ZERO,sumAlt=BigDecimal.ZERO;
    /**
     * vatRate holds an article VAT id, not a percent, or -1 when no single id applies; precision
     * is the scale every recomputed price, value and markup is rounded to with HALF_UP.
     */
    private int vatRate,precision,index;
    private ArrayList<Articol> articles;
    private char mode;
    /**
     * Non-null only when an existing discount is being edited; read once by fillFromDiscount.
     */
    private Articol discountArticle=null;
    /**
     * Set true only on the last step of applyDiscount, after every article has been changed.
     */
    private boolean finalized=false;

    /**
     * Creates new form JDialogAplicaDiscountNIR
     */
    public JDialogAplicaDiscountNIR(java.awt.Dialog parent,String _limba,String _moneda,int _cota_tva, int precizie,Articol articolDiscount, ArrayList<Articol> articole,boolean hideValoare){

        // Passing true makes the dialog modal, so the caller's setVisible(true) blocks until one
        // of the dispose paths runs.
        super(parent,true);
        // Components must exist before the fields below and fillFromDiscount touch them.
        initComponents();

        this.language=_limba;
        this.currency=_moneda;
        this.vatRate=_cota_tva;
        this.precision=precizie;
        this.discountArticle=articolDiscount;
        this.articles=articole;

        // Pre-filling runs before the percent check below, so an edited fixed-value discount has
        // already unselected percentRadio and keeps its fixed-value layout.
        if(articolDiscount!=null)
            this.fillFromDiscount();

        if(hideValoare)
            fixedValueRadio.setVisible(false);

        // Selecting the radio in initComponents fires no action event, so the percent layout is
        // applied here by hand with a null event.
        if(percentRadio.isSelected())
            onPercentSelected(null);
        this.pack();

        // Replaces the rate passed in, so the VAT preview uses the id found on the articles, or -1
        // when they disagree.
        detectVatRate();

        setLocationRelativeTo(parent);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        discountTypeGroup = new javax.swing.ButtonGroup();
        discountScopeGroup = new javax.swing.ButtonGroup();
        vatField = new javax.swing.JTextField();
        vatLabel = new javax.swing.JLabel();
        mainPanel = new javax.swing.JPanel();
        descriptionPane = new javax.swing.JTextPane();
        fieldsPanel = new javax.swing.JPanel();
        typeLabel = new javax.swing.JLabel();
        percentRadio = new javax.swing.JRadioButton();
        // Both type radios share one ButtonGroup, so selecting one clears the other; the scope
        // radios below do the same through discountScopeGroup.
        discountTypeGroup.add(percentRadio);
        fixedValueRadio = new javax.swing.JRadioButton();
        discountTypeGroup.add(fixedValueRadio);
        valueLabel = new javax.swing.JLabel();
        totalLabel = new javax.swing.JLabel();
        valueField = new javax.swing.JTextField();
        percentPanel = new javax.swing.JPanel();
        percentField = new javax.swing.JTextField();
        percentLabel = new javax.swing.JLabel();
        scopePanel = new javax.swing.JPanel();
        allProductsRadio = new javax.swing.JRadioButton();
        lastProductRadio = new javax.swing.JRadioButton();
        buttonPanel = new javax.swing.JPanel();
        applyButton = new javax.swing.JButton();
        exitButton = new javax.swing.JButton();

        vatField.setName("tbAdaosTVA"); // NOI18N
        vatField.setPreferredSize(new java.awt.Dimension(80, 20));

        vatLabel.setText("TVA"); // NOI18N

        // Closing the window disposes it without setting finalized and without clearing discounts,
        // unlike onExit.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Introduceti discountul");
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));

        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createTitledBorder("Aplica discount")));
        mainPanel.setLayout(new javax.swing.BoxLayout(mainPanel, javax.swing.BoxLayout.Y_AXIS));

        descriptionPane.setBorder(BorderFactory.createTitledBorder(""));
        descriptionPane.setEditable(false);
        descriptionPane.setText("Acest discount se regaseste pe factura primita de la furnizor. Aveti posibilitatea sa aplicati atat un discount procentual cat si un discount valoric. Atentie la corectitudinea datelor introduse, momentan discount-ul nu poate fi modificat decat prin stergere si readaugare.");
        descriptionPane.setOpaque(false);
        descriptionPane.setPreferredSize(new java.awt.Dimension(440, 80));
        mainPanel.add(descriptionPane);

        fieldsPanel.setLayout(new java.awt.GridBagLayout());

        typeLabel.setText("Tip discount");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(20, 3, 1, 3);
        fieldsPanel.add(typeLabel, gridBagConstraints);

        // Percent is the default discount type; fillFromDiscount may switch to fixed value.
        percentRadio.setSelected(true);
        percentRadio.setText("Procent      ");
        percentRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        percentRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        percentRadio.setName("rbProcent"); // NOI18N
        percentRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onPercentSelected(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(20, 3, 1, 3);
        fieldsPanel.add(percentRadio, gridBagConstraints);

        fixedValueRadio.setText("Valoare fixa");
        fixedValueRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        fixedValueRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        fixedValueRadio.setName("rbValoareFixa"); // NOI18N
        fixedValueRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onFixedValueSelected(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(20, 3, 1, 3);

        fieldsPanel.add(fixedValueRadio, gridBagConstraints);

        valueLabel.setText("Valoare discount");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 3, 1, 3);
        fieldsPanel.add(valueLabel, gridBagConstraints);

        totalLabel.setText("Valoare totala discount fara tva");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 3, 1, 3);
        fieldsPanel.add(totalLabel, gridBagConstraints);

        valueField.setName("tbValoareDiscount"); // NOI18N
        valueField.setPreferredSize(new java.awt.Dimension(80, 20));
        // keyReleased fires after the typed character is in the field, so the VAT preview always
        // reads the full current text.
        valueField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                updateVatFromValue(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 3, 1, 3);
        fieldsPanel.add(valueField, gridBagConstraints);

        percentPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));

        percentField.setName("tfValoareDiscount"); // NOI18N
        percentField.setPreferredSize(new java.awt.Dimension(50, 20));
        percentPanel.add(percentField);

        percentLabel.setText("%");
        percentPanel.add(percentLabel);

        // percentPanel takes the same grid cell (1,1) as totalLabel; the two mode handlers show
        // only one of them at a time.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(4, 3, 1, 3);
        fieldsPanel.add(percentPanel, gridBagConstraints);

        mainPanel.add(fieldsPanel);

        scopePanel.setLayout(new java.awt.GridBagLayout());

        discountScopeGroup.add(allProductsRadio);
        allProductsRadio.setText("Aplica discount pentru toate produsele/serviciile de mai sus");
        allProductsRadio.setName("discountToateProdusele");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        scopePanel.add(allProductsRadio, gridBagConstraints);

        discountScopeGroup.add(lastProductRadio);
        // Applying to the last article is the default scope.
        lastProductRadio.setSelected(true);
        lastProductRadio.setText("Aplica discount pentru ultimul produs/serviciu introdus");
        lastProductRadio.setName("discountUltimulProdus");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        scopePanel.add(lastProductRadio, gridBagConstraints);

        mainPanel.add(scopePanel);

        getContentPane().add(mainPanel);

        applyButton.setText("Aplica discount");
        applyButton.setName("bAplicaDiscount"); // NOI18N
        // The icon file is looked up relative to the working directory of the process.
        applyButton.setIcon(new javax.swing.ImageIcon("./images/buttons/coins.gif")); // NOI18N
        applyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyDiscount(evt);
            }
        });
        buttonPanel.add(applyButton);

        exitButton.setText("Iesire");
        exitButton.setName("bIesire"); // NOI18N
        exitButton.setIcon(new javax.swing.ImageIcon("./images/buttons/arrow_left.gif")); // NOI18N
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onExit(evt);
            }
        });
        buttonPanel.add(exitButton);

        getContentPane().add(buttonPanel);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Recomputes the VAT preview after each key: VAT = value × rate / 100 at 20 significant
     * digits, HALF_UP; for example 50 at a rate of 19 gives 9.5 in the VAT field.
     */
    private void updateVatFromValue(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_updateVatFromValue

        // An empty field leaves the VAT field as it was.
        if(valueField.getText().length()!=0){

            // read vat rate
            BigDecimal cota=Common.getProcentCota(vatRate);

            // A negative rate from Common.getProcentCota, as when detectVatRate found no common
            // id, stops the preview without touching the VAT field.
            if(cota.compareTo(BigDecimal.ZERO)<0)
                return;

            try{
                BigDecimal x=new BigDecimal(valueField.getText()).multiply(cota).divide(BigDecimal.valueOf(100),new MathContext(20,RoundingMode.HALF_UP));
                vatField.setText(x+"");
            }catch(NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }

    }//GEN-LAST:event_updateVatFromValue

    /**
     * Changes the caller's Articol objects in place, so there is nothing to undo once this method
     * returns. A percent or value field that is not a number makes the BigDecimal constructor
     * throw before any article changes, and in that case finalized stays false.
     */
    private void applyDiscount(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_applyDiscount

        // calculez si adaugh discountul
        if(percentRadio.isSelected()){

            // percent being selected
            BigDecimal procent=new BigDecimal(percentField.getText());

            if(this.lastProductRadio.isSelected()){
                // The last list entry is the most recently entered article; an empty list makes
                // get(-1) throw.
                Articol articol=articles.get(articles.size()-1);

                // New price = price − price × percent / 100, with the division at seven digits
                // (DECIMAL32); for example 12.50 at 10% gives 12.50 − 1.25 = 11.25, which setScale
                // then rounds to precision.
                articol.setPret(articol.getPret().subtract(articol.getPret().multiply(procent).divide(BigDecimal.valueOf(100),MathContext.DECIMAL32)));
                articol.setPret(articol.getPret().setScale(precision,RoundingMode.HALF_UP));
                // The unit price is kept equal to the discounted price.
                articol.setPret_unitar(articol.getPret());
                articol.setDiscountAplicatPeNir(true);

                // daca produsul nu e serviciu si nu are pret cu adaos, atunci recalculez valoarea (pt. nir)
                if((articol.getPretCuAdaos()==null || articol.getPretCuAdaos().compareTo(BigDecimal.ZERO)==0) && !articol.isServiciu()){
                    articol.setValoare(articol.getPret().multiply(articol.getCantitate()));
                    articol.setValoare(articol.getValoare().setScale(precision, RoundingMode.HALF_UP));
                }

                // daca produsul are pret si are adaos, trebuie recalculate valoarea cu tva, asta inseamna ca
                // trebuie recalculat adaosul cu tva
                if(articol.getPretCuAdaos()!=null && articol.getPretCuAdaos().compareTo(BigDecimal.ZERO)>0){

                    // A zero price would make the markup percent divide by zero, so the markup is
                    // zeroed instead.
                    if(articol.getPret().compareTo(BigDecimal.ZERO)==0){
                        articol.setAdaosProcent(BigDecimal.ZERO);
                        articol.setAdaosValoric(BigDecimal.ZERO);
                    }
                    else{
                        MathContext mc=new MathContext(10,RoundingMode.HALF_UP);
                        BigDecimal cota=BigDecimal.valueOf(articol.getCota_tva());
                        // The VAT share of a VAT-inclusive retail price is retail × rate / (100 +
                        // rate); for example retail 119 at rate 19 gives 19.
                        BigDecimal tvaUnitar=articol.getPretCuAdaos().multiply(cota).divide(BigDecimal.valueOf(100).add(cota),mc);
                        tvaUnitar=tvaUnitar.setScale(precision,RoundingMode.HALF_UP);
                        // Markup per unit = retail − VAT − net price; with retail 119, VAT 19 and
                        // a discounted price 80 that is 20, and the next line gives 20 × 100 / 80
                        // = 25 percent.
                        BigDecimal adaosUnitar=articol.getPretCuAdaos().subtract(tvaUnitar).subtract(articol.getPret());
                        BigDecimal adaosProcent=adaosUnitar.multiply(BigDecimal.valueOf(100)).divide(articol.getPret(),mc);
                        adaosProcent=adaosProcent.setScale(precision,RoundingMode.HALF_UP);

                        articol.setAdaosValoric(adaosUnitar);
                        articol.setAdaosProcent(adaosProcent);
                    }

                }

            }
            else{
                // aplic discountul pe toate produsele
                for(Articol articol:articles){

                    // Same price arithmetic as the single-article case, repeated for each article
                    // in list order.
                    articol.setPret(articol.getPret().subtract(articol.getPret().multiply(procent).divide(BigDecimal.valueOf(100),MathContext.DECIMAL32)));
                    articol.setPret(articol.getPret().setScale(precision,RoundingMode.HALF_UP));
                    articol.setPret_unitar(articol.getPret());
                    articol.setDiscountAplicatPeNir(true);

                    // daca produsul nu e serviciu si nu are pret cu adaos, atunci recalculez valoarea (pt. nir)
                    if((articol.getPretCuAdaos()==null || articol.getPretCuAdaos().compareTo(BigDecimal.ZERO)==0) && !articol.isServiciu()){
                        articol.setValoare(articol.getPret().multiply(articol.getCantitate()));
                        articol.setValoare(articol.getValoare().setScale(precision, RoundingMode.HALF_UP));
                    }

                    // daca produsul are pret si are adaos, trebuie recalculate valoarea cu tva, asta inseamna ca
                    // trebuie recalculat adaosul cu tva
                    if(articol.getAdaosProcent()!=null && articol.getPretCuAdaos()!=null && articol.getPretCuAdaos().compareTo(BigDecimal.ZERO)>0){

                        if(articol.getPret().compareTo(BigDecimal.ZERO)==0){
                            articol.setAdaosProcent(BigDecimal.ZERO);
                            articol.setAdaosValoric(BigDecimal.ZERO);
                            // Skips the markup arithmetic for this article, whose zero price would
                            // be the divisor.
                            continue;
                        }

                        MathContext mc=new MathContext(10,RoundingMode.HALF_UP);
                        BigDecimal cota=BigDecimal.valueOf(articol.getCota_tva());
                        BigDecimal tvaUnitar=articol.getPretCuAdaos().multiply(cota).divide(BigDecimal.valueOf(100).add(cota),mc);
                        tvaUnitar=tvaUnitar.setScale(precision,RoundingMode.HALF_UP);
                        BigDecimal adaosUnitar=articol.getPretCuAdaos().subtract(tvaUnitar).subtract(articol.getPret());
                        BigDecimal adaosProcent=adaosUnitar.multiply(BigDecimal.valueOf(100)).divide(articol.getPret(),mc);
                        adaosProcent=adaosProcent.setScale(precision,RoundingMode.HALF_UP);

                        articol.setAdaosValoric(adaosUnitar);
                        articol.setAdaosProcent(adaosProcent);

                    }

                }
            }

        }
        else{
            // value being selected
            BigDecimal valDisc=new BigDecimal(valueField.getText());

            if(this.lastProductRadio.isSelected()){
                Articol articol=articles.get(articles.size()-1);

                // Kept so the article can be restored if the discount would make its price
                // negative.
                BigDecimal oldVal=articol.getPret();

                // New price = (price × quantity − discount) / quantity; for example price 10,
                // quantity 4 and discount 6 give (40 − 6) / 4 = 8.5. A zero quantity makes the
                // division throw.
                articol.setPret(articol.getPret().multiply(articol.getCantitate()).subtract(valDisc).divide(articol.getCantitate(), MathContext.DECIMAL32).setScale(precision, RoundingMode.HALF_UP));
                // A negative result restores the old price, shows the error and closes the dialog
                // without setting finalized, so the caller sees nothing applied.
                if(articol.getPret().compareTo(BigDecimal.ZERO)<0){
                    articol.setPret(oldVal);
                    Messages.showError(this,"Nu puteti avea preturi negative pentru articolele de pe NIR!","Eroare");
                    this.dispose();
                    return;
                }
                articol.setPret_unitar(articol.getPret());
                articol.setDiscountAplicatPeNir(true);

                // daca produsul nu e serviciu si nu are pret cu adaos, atunci recalculez valoarea (pt. nir)
                if((articol.getPretCuAdaos()==null || articol.getPretCuAdaos().compareTo(BigDecimal.ZERO)==0) && !articol.isServiciu()){
                    articol.setValoare(articol.getPret().multiply(articol.getCantitate()));
                    articol.setValoare(articol.getValoare().setScale(precision,RoundingMode.HALF_UP));
                }

                // daca produsul are pret si are adaos, trebuie recalculate valoarea cu tva, asta inseamna ca
                // trebuie recalculat adaosul cu tva
                if(articol.getAdaosProcent()!=null && articol.getPretCuAdaos()!=null && articol.getPretCuAdaos().compareTo(BigDecimal.ZERO)>0){

                    if(articol.getPret().compareTo(BigDecimal.ZERO)==0){
                        articol.setAdaosProcent(BigDecimal.ZERO);
                        articol.setAdaosValoric(BigDecimal.ZERO);
                    }
                    else{
                        // Same markup arithmetic as the percent case, from the article's own VAT
                        // rate and the discounted price.
                        MathContext mc=new MathContext(10,RoundingMode.HALF_UP);
                        BigDecimal cota=BigDecimal.valueOf(articol.getCota_tva());
                        BigDecimal tvaUnitar=articol.getPretCuAdaos().multiply(cota).divide(BigDecimal.valueOf(100).add(cota),mc);
                        tvaUnitar=tvaUnitar.setScale(precision,RoundingMode.HALF_UP);
                        BigDecimal adaosUnitar=articol.getPretCuAdaos().subtract(tvaUnitar).subtract(articol.getPret());
                        BigDecimal adaosProcent=adaosUnitar.multiply(BigDecimal.valueOf(100)).divide(articol.getPret(),mc);
                        adaosProcent=adaosProcent.setScale(precision,RoundingMode.HALF_UP);

                        articol.setAdaosValoric(adaosUnitar);
                        articol.setAdaosProcent(adaosProcent);
                    }

                }


            }
            else{

                // calculate total value first
                BigDecimal valTotala=BigDecimal.ZERO;
                // Each article's stored value is its weight in the split; a zero total makes the
                // divide below throw before any article changes.
                for(Articol articol:articles)
                    valTotala=valTotala.add(articol.getValoare());

                // aplic discountul pe toate produsele
                for(Articol articol:articles){

                    // The article's share is discount × value / total; for example values 30 and
                    // 70 with a discount of 10 give shares 3 and 7.
                    BigDecimal valDiscArticol=valDisc.multiply(articol.getValoare().divide(valTotala, MathContext.DECIMAL32));

                    // daca produsul nu e serviciu si nu are pret cu adaos, atunci recalculez valoarea (pt. nir)
                    if((articol.getPretCuAdaos()==null || articol.getPretCuAdaos().compareTo(BigDecimal.ZERO)==0) && !articol.isServiciu()){
                        // Value is reduced by the share before the price is recomputed, and only
                        // for goods without a retail price.
                        articol.setValoare(articol.getValoare().subtract(valDiscArticol));
                        articol.setValoare(articol.getValoare().setScale(precision, RoundingMode.HALF_UP));
                    }

                    // Price is recomputed from the same share; with price 10, quantity 3 and share
                    // 3 it becomes (30 − 3) / 3 = 9.
                    articol.setPret(articol.getPret().multiply(articol.getCantitate()).subtract(valDiscArticol).divide(articol.getCantitate(), MathContext.DECIMAL32).setScale(precision, RoundingMode.HALF_UP));
                    articol.setPret_unitar(articol.getPret());
                    articol.setDiscountAplicatPeNir(true);

                    // daca produsul are pret si are adaos, trebuie recalculate valoarea cu tva, asta inseamna ca
                    // trebuie recalculat adaosul cu tva
                    if(articol.getAdaosProcent()!=null && articol.getPretCuAdaos()!=null && articol.getPretCuAdaos().compareTo(BigDecimal.ZERO)>0){

                        if(articol.getPret().compareTo(BigDecimal.ZERO)==0){
                            articol.setAdaosProcent(BigDecimal.ZERO);
                            articol.setAdaosValoric(BigDecimal.ZERO);
                            // Leaves the markup arithmetic, which would divide by this zero price.
                            continue;
                        }

                        MathContext mc=new MathContext(10,RoundingMode.HALF_UP);
                        BigDecimal cota=BigDecimal.valueOf(articol.getCota_tva());
                        BigDecimal tvaUnitar=articol.getPretCuAdaos().multiply(cota).divide(BigDecimal.valueOf(100).add(cota),mc);
                        tvaUnitar=tvaUnitar.setScale(precision,RoundingMode.HALF_UP);
                        BigDecimal adaosUnitar=articol.getPretCuAdaos().subtract(tvaUnitar).subtract(articol.getPret());
                        BigDecimal adaosProcent=adaosUnitar.multiply(BigDecimal.valueOf(100)).divide(articol.getPret(),mc);
                        adaosProcent=adaosProcent.setScale(precision,RoundingMode.HALF_UP);

                        articol.setAdaosValoric(adaosUnitar);
                        articol.setAdaosProcent(adaosProcent);

                    }

                }

            }

        }

        // Reached only when every article was updated without an exception or the negative-price
        // return.
        finalized=true;
        this.dispose();

    }//GEN-LAST:event_applyDiscount

    /**
     * Used when editing a percent discount: hides the fixed-value controls and shows the percent
     * input. Unlike onPercentSelected, it does not change percentPanel or valueLabel, and it does
     * not call pack.
     */
    private void showPercentFields(){

        totalLabel.setVisible(false);
        vatLabel.setVisible(false);
        valueField.setVisible(false);
        vatField.setVisible(false);
        percentLabel.setVisible(true);
        percentField.setVisible(true);
        if(mode=='b')
            fixedValueRadio.setVisible(false);

    }

    /**
     * Returns the live list itself, not a copy.
     */
    public ArrayList<Articol> getDisc() {
        return discounts;
    }

    /**
     * Appends without checking for duplicates or null.
     */
    public void setDisc(Articol disc) {
        this.discounts.add(disc);
    }

    /**
     * Walks back from the last article until the first discount article and keeps the VAT id only
     * if every article in that run shares it. For ids [1, discount, 2, 2] the scan sees 2 and 2,
     * stops at the discount and keeps 2; for [2, 3] it gets -1.
     */
    public void detectVatRate(){
        vatRate=-1;

        // When getPlatitorTva is not 'y', the rate stays -1 and the VAT preview never runs.
        if(Common.getPlatitorTva()!='y')
            return;

        for(int i=articles.size()-1;i>=0;i--){
            Articol articol=articles.get(i);

            if(articol.isDiscount())
                break;

            // The first article scanned sets the id; any later article with a different id resets
            // it to -1 and ends the scan.
            if(vatRate==-1)
                vatRate=articol.getTva_id();
            else
            if(vatRate>=0 && vatRate!=articol.getTva_id()){
                vatRate=-1;
                break;
            }

        }

    }

    /**
     * Switches the form to fixed-value input: hides the percent panel and valueLabel, and shows
     * totalLabel, which shares percentPanel's grid cell, with the amount field.
     */
    private void onFixedValueSelected(ActionEvent evt) {

        percentPanel.setVisible(false);

        totalLabel.setVisible(true);
        valueLabel.setVisible(false);
        valueField.setVisible(true);
        // VAT controls are shown only when getPlatitorTva returns 'y'.
        if(Common.getPlatitorTva()=='y'){
            vatLabel.setVisible(true);
            vatField.setVisible(true);
        }

        // Re-packs so the window fits the controls now visible.
        this.pack();
    }

    /**
     * Also called from the constructor with a null event, which this method never reads.
     */
    private void onPercentSelected(ActionEvent evt) {

        totalLabel.setVisible(false);
        vatLabel.setVisible(false);
        valueField.setVisible(false);
        vatField.setVisible(false);
        valueLabel.setVisible(true);
        percentPanel.setVisible(true);

        this.pack();
    }

    public boolean isFinalized() {
        return finalized;
    }

    /**
     * Empties the discount list before closing; finalized stays false.
     */
    private void onExit(ActionEvent evt) {
        discounts=new ArrayList<>();
        dispose();
    }

    /**
     * Edit mode: puts the stored discount back into the form and locks the scope it was applied
     * with.
     */
    private void fillFromDiscount() {
        this.setTitle("Modifica discount");

        BigDecimal procent=discountArticle.getProcent();
        // A missing percent counts as zero, which selects the fixed-value branch.
        if(procent==null)
            procent=BigDecimal.ZERO;

        if(procent.equals(BigDecimal.ZERO)){

            // facem vizibiel tabul cu discountul de valoare
            this.onFixedValueSelected(null);

            //atunci avem discount valoric
            fixedValueRadio.setSelected(true);
            // The discount article stores its amounts as negatives; they are negated for display,
            // so a stored −25 shows as 25.
            this.valueField.setText(discountArticle.getValoare().negate()+"");
            this.vatField.setText(discountArticle.getValoareTva().negate()+"");

            // Hides the VAT controls again when isPlatitorTva is false, after onFixedValueSelected
            // set their visibility from getPlatitorTva.
            if(!Common.isPlatitorTva()){
                this.vatField.setVisible(false);
                this.vatLabel.setVisible(false);
            }

        }
        else{

            //atunci avem discount procentual
            this.showPercentFields();
            // Reads the raw percent, not the zero-defaulted copy; this branch runs only when that
            // value is non-null and nonzero.
            this.percentField.setText(discountArticle.getProcent()+"");

        }

        // daca avem mai multe articole de discount
        if(discountArticle.getArticoleDiscount().size()>1){

            // A discount linked to more than one article is shown as all-products, and the
            // last-product choice is disabled.
            allProductsRadio.setSelected(true);
            lastProductRadio.setEnabled(false);

        }
        else{
            // One linked article, or none, selects last-product and disables the all-products
            // choice, so the scope cannot change while editing.
            lastProductRadio.setSelected(true);
            allProductsRadio.setEnabled(false);
        }

    }



    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JRadioButton allProductsRadio;
    private javax.swing.JButton applyButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JTextPane descriptionPane;
    private javax.swing.ButtonGroup discountScopeGroup;
    private javax.swing.ButtonGroup discountTypeGroup;
    private javax.swing.JButton exitButton;
    private javax.swing.JPanel fieldsPanel;
    private javax.swing.JRadioButton fixedValueRadio;
    private javax.swing.JRadioButton lastProductRadio;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JTextField percentField;
    private javax.swing.JLabel percentLabel;
    private javax.swing.JPanel percentPanel;
    private javax.swing.JRadioButton percentRadio;
    private javax.swing.JPanel scopePanel;
    private javax.swing.JLabel totalLabel;
    private javax.swing.JLabel typeLabel;
    private javax.swing.JTextField valueField;
    private javax.swing.JLabel valueLabel;
    private javax.swing.JTextField vatField;
    private javax.swing.JLabel vatLabel;
    // End of variables declaration//GEN-END:variables
}
