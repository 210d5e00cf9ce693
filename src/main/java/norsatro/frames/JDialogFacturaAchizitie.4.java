package norsatro.frames;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkListener;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.beans.Furnizor;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.utils.SBStringUtils;

@SuppressWarnings("serial")
public class JDialogFacturaAchizitie extends JDialog implements HyperlinkListener
{
  static final String	tooltipSerieNumar	= "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Completati Seria si Numarul documentului <br/> Aceasta pot fi modificate si dupa salvarea documentului.</div>";
  static final String	TIP_CURS					= "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Cursul Valutei selectate. Acesta este preluat automat de pe Internet la pornirea programului si poate fi modificat manual.  </div>";
  static final String	tooltipMoneda			= "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Alegeti moneda in care a fost emis-o documentul.<br/> Pentru a adauga alte monede in lista accesati 'Configurare -> Configurari Program -> Monede'.<br/> Pentru valute totalurile vor fi afisate atat in moneda aleasa cat si in RON. <br/> </div>";
  static final String	tooltipInfoSuplimentare = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Informatii suplimentare referitoare la factura.</div>";
  static final String	tooltipFurnizorNou	= "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea completa a noului furnizor (inclusiv SC / PF etc si s.r.l. /s.a etc). <br/> Dupa finalizarea documentului, toate datele referitoare la acest furnizor vor fi memorate in nomenclatorul de furnizori.</div>";
  static final String	tooltipCif				= "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Codul de Identificare Fiscala al furnizorului (ex: RO12345678) <br/> Atentie la atributul RO in functie de statutul furnizorului: platitor sau neplatitor de TVA</div>";
  static final String	tooltipNrRegCom		= "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Numarul de Inregistrare la Registrul Comertului ( J ) al furnizorului </div>";

  static final String	TIP_COD_FURNIZOR	= "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional</b> : Codul atribuit de Dvs Furnizorului"
      + " (daca identificati furnizorii dupa un anumit cod)."
      + " Acesta Nu va fi afisat pe niciun document. </div>";

  static final String	TIP_LOCALITATE		= "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Localitatea furnizorului</div>";
  static final String	TIP_JUDET					= "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Judetul furnizorului</div>";
  static final String	TIP_ADRESA				= "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Adresa furnizorului fara localitate si judet</div>";
  static final String	TIP_TARA					= "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Tara furnizorului </div>";
  static final String	TIP_BANCA					= "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : Numele bancii furnizorului</div>";
  static final String	TIP_IBAN					= "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : Contul IBAN al furnizorului la Banca mai jos mentionata</div>";
  static final String	TIP_EMAIL					= "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : Adresa e-mail a furnizorului</div>";
  static final String	TIP_PERS_CONTACT	= "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Persoana de contact de la furnizorul acestui document. Aceasta informatie este afisata"
      + " la vizualizarea documentului.</div>";
  static final String	TIP_TELEFON				= "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Numarul de telefon al persoanei"
      + " de contact.Aceasta informatie este afisata" + " la vizualizarea documentului. </div>";

  //********************Nivelul TVA*********************
  static final String	TIP_COTA_TVA			= "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati cota TVA pentru factura.</div>";
  static final String	TIP_METODA_PLATA	= "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Alegeti din lista metoda de plata dorita.</div>";
  static final String	TIP_NEPLATITOR_TVA = "Pentru un furnizor neplatitor de TVA nu puteti selecta o cota TVA.";

  /**
   * platitorTva , este TRUE daca facem o factura de la un plataitor de TVA sau un FALSE pentru neplatitor.
   * In functie de acest parametru se selecteaza campurile vizibile din form pentru vizarea campului de cota TVA.(daca are sau nu sens sa apara in ecran)
   */
  boolean						platitorTva	= true;

  /**
   * The totals start at zero with scale 2, matching the default numarZecimale, so an untouched
   * field shows "0.00".
   */
  protected BigDecimal	totalWithoutVat	= BigDecimal.valueOf(0, 2);
  protected BigDecimal	totalVat				= BigDecimal.valueOf(0, 2);
  protected BigDecimal	valoareTotala		= BigDecimal.valueOf(0, 2);
  /**
   * Number of decimals used when an emptied total field is reset to zero.
   */
  protected int					numarZecimale		= 2;

  JPMainPane						helpPane;
  Furnizor							furnizor;

  /*
   * Tipul documentului care se salveaza
   */
  char									tipDocument= 'n';

  protected JButton			btnNIR;
  protected JButton			addPaymentButton;

  protected JFormattedTextField campTotalFaraTva;
  protected JFormattedTextField campTotal;
  protected JFormattedTextField campTotalTva;
  protected JPanel					existingSupplierPanel;
  protected JPanel					panelFurnizor;
  protected JPanel					panelFurnizorNou;
  protected JTextArea				areaAdresa;
  protected JTextField			campCif;
  protected SBACPanel				acFurnizor;
  protected JTextField			campDenumire;
  protected JTabbedPane			tabbedPane;

  private void showSupplierNomenclator(ActionEvent evt)
  {
    // The supplier list opens modally, with this dialog's parent as its owner.
    new JDialogNomenclatorFurnizori((Frame) getParent(), true).setVisible(true);
  }

  private void showNirDateHelp(FocusEvent evt)
  {
    helpPane.setText("Data emiterii NIR-ului");
  }

  private void onClose(WindowEvent evt)
  {
    dispose();
  }

  /**
   * Intentionally empty; focus on this field changes nothing.
   */
  private void handleBlankFocus(FocusEvent evt)
  {
  }

  private void showSupplierNameHelp(FocusEvent evt)
  {
    // The supplier fields are moved between the existing and new supplier panels, so their current
    // parent decides which help text is shown.
    if (panelFurnizor.getParent() == existingSupplierPanel)
    {
      helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea furnizorului existent. <br/>"
          + " Pe masura ce introduceti denumirea, vi se sugereaza"
          + " toti furnizorii a caror nume se potriveste cu ceea ce scrieti. <br/>"
          + "Dupa selectarea unui furnizor, programul <b>completeaza automat<b/> toate datele acestuia. <br/>"
          + " Veti fi avertizat sonor daca niciun furnizor nu se potriveste cu ceea ce introduceti Dvs.</div>");

    }
    else
    {
      helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea completa a noului furnizor (inclusiv SC / PF etc si s.r.l. /s.a etc). <br/>"
          + " Dupa finalizarea documentului, toate datele referitoare la acest furnizor vor fi memorate in nomenclatorul de furnizori.</div>");
    }

  }

  private void showFiscalCodeHelp(FocusEvent evt)
  {
    // The CIF help, and enabling the payment button, apply only while the supplier fields sit in
    // the new-supplier panel. The button is enabled once a CIF is present, but it is never
    // disabled here.
    if (panelFurnizor.getParent() == panelFurnizorNou)
    {
      if (!campCif.getText().isEmpty())
        addPaymentButton.setEnabled(true);
      helpPane.setText(tooltipCif);

    }
  }

  private void showTradeRegisterHelp(FocusEvent evt)
  {
    if (panelFurnizor.getParent() == panelFurnizorNou)
    {
      helpPane.setText(tooltipNrRegCom);
    }
  }

  private void showSupplierCodeHelp(FocusEvent evt)
  {
    if (panelFurnizor.getParent() == panelFurnizorNou)
    {
      helpPane.setText(TIP_COD_FURNIZOR);

    }
  }

  private void showSupplierCityHelp(FocusEvent evt)
  {
    if (panelFurnizor.getParent() == panelFurnizorNou)
    {
      helpPane.setText(TIP_LOCALITATE);

    }
  }

  private void showSupplierAddressHelp(FocusEvent evt)
  {
    if (panelFurnizor.getParent() == panelFurnizorNou)
    {
      helpPane.setText(TIP_ADRESA);

    }
  }

  private void showSupplierCountryHelp(FocusEvent evt)
  {
    if (panelFurnizor.getParent() == panelFurnizorNou)
    {
      helpPane.setText(TIP_TARA);

    }
  }

  private void showInvoiceHelp(FocusEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");
  }

  /**
   * Verific daca mai exista alt furnizor in baza de date cu datele scrise in campurile furnizorului nou.
   */
  private void checkExistingSupplier(FocusEvent evt)
  {
    // The check is deferred with invokeLater so it runs after the focus change has finished, and
    // the tab switch and warning dialog do not interfere with the focus transfer in progress.
    SwingUtilities.invokeLater(new Runnable()
    {

      @Override
      public void run()
      {
        // Index 1 is taken to be the new-supplier tab; the duplicate check and the VAT-payer
        // switch run only while that tab is still selected when this deferred task executes.
        if (tabbedPane.getSelectedIndex() == 1
            && Common.existsFurnizor(campCif.getText(), campDenumire.getText(), areaAdresa.getText()))
        {

          Messages.showWarning(JDialogFacturaAchizitie.this, "Furnizorul cu CIF-ul acesta exista deja. Datele se vor completa automat.",
              "Atentie");

          // The supplier name is looked up again from the same three fields, and that name is used
          // both for loading the Furnizor and for selecting the entry in the suggester.
          String den = Common.findSupplierDenumire(campCif.getText(), campDenumire.getText(), areaAdresa.getText());

          Furnizor f = Furnizor.findByDenumire(den);

          // If no Furnizor is found under that name, the previously held furnizor is kept.
          if (f != null)
            furnizor = f;

          // Switching to the existing-supplier panel has to happen before setting the suggester
          // text, so the selection is made in the visible panel.
          tabbedPane.setSelectedComponent(existingSupplierPanel);

          acFurnizor.getSbTextField().setSelectedItem(den);
        }
        else
        {
          if (tabbedPane.getSelectedIndex() == 1)
          {
            // An empty or blank CIF marks the new supplier as a VAT non-payer, which
            // configurePlatitorTva uses to hide or show the VAT rate fields.
            platitorTva = SBStringUtils.isBlank(campCif.getText()) ? false : true;
            configurePlatitorTva(platitorTva);
          }
        }
      }
    });

    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");
  }

  private void resetInvoiceHelp(FocusEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");
  }

  private void clearInvoiceHelp(FocusEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");
  }

  private void restoreInvoiceHelp(FocusEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");
  }

  private void showInvoiceHelpOther(FocusEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");
  }

  private void showInvoiceHelpPending(FocusEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");
  }

  private void showTotalWithoutVatHelp(FocusEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA.<br/> Odata completata aceasta valoare programul poate calcula automat Total TVA si Totalul general, in functie de cota de TVA aleasa.</div>");
    // A field that holds zero is cleared on focus so the user can type without first deleting the
    // placeholder.
    curataCampZero(campTotalFaraTva);
  }

  private void showVatTotalHelp(FocusEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">TVA-ul total.<br/> Odata completata aceasta valoare programul poate calcula automat Total fara TVA si Totalul general, in functie de cota de TVA aleasa.</div>");

    curataCampZero(campTotalTva);
  }

  private void showTotalHelp(FocusEvent evt)
  {
    // The text chosen depends on whether the supplier pays VAT, because for a non-payer there is
    // no VAT breakdown to explain.
    helpPane.setText(Common.pickByPlatitor("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul (Total fara TVA + TVA Total).<br/> Odata completata aceasta valoare programul poate calcula automat Total TVA si Total fara TVA , in functie de cota de TVA aleasa.</div>",
        "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul.</div>"));

    curataCampZero(campTotal);
  }

  private void onTotalWithoutVatLost(FocusEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");

    // An emptied field is reset to zero at the current number of decimals instead of being parsed;
    // for example, with numarZecimale = 2 it shows "0.00". No recalculation runs in that case.
    if (!campTotalFaraTva.getText().isEmpty())
    {
      totalWithoutVat = parseAmount(campTotalFaraTva);

      // Mode 1 tells the recalculation that the amount without VAT was the value entered, so VAT
      // and total are derived from it. It must run after totalWithoutVat is updated.
      recalcFromMode(1);

      recalcAmounts();

    }
    else
    {
      campTotalFaraTva.setText(BigDecimal.ZERO.setScale(numarZecimale).toString());
    }

  }

  private void onVatTotalLost(FocusEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");

    if (!campTotalTva.getText().isEmpty())
    {
      totalVat = parseAmount(campTotalTva);

      // Mode 2 marks the VAT total as the value entered, and the other two totals are derived from
      // it.
      recalcFromMode(2);

      recalcAmounts();

    }
    else
    {
      campTotalTva.setText(BigDecimal.ZERO.setScale(numarZecimale).toString());
    }
  }

  private void onTotalLost(FocusEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");

    if (!campTotal.getText().isEmpty())
    {
      valoareTotala = parseAmount(campTotal);

      // Mode 3 marks the grand total as the value entered, and the amount without VAT and the VAT
      // are derived from it.
      recalcFromMode(3);

      recalcAmounts();

    }
    else
    {
      campTotal.setText(BigDecimal.ZERO.setScale(numarZecimale).toString());
    }
  }

  /**
   * La storno, valorile nenegative introduse sunt trecute pe negativ.
   */
  private BigDecimal parseAmount(JFormattedTextField control)
  {
    try
    {
      // Commas are turned into dots so a decimal typed as "12,50" parses as 12.50; any other
      // unparsable text falls through to the catch and yields zero.
      BigDecimal val = new BigDecimal(control.getText().replaceAll(",", "."));

      // For a storno document ('s'), a zero or positive amount is negated and written back into
      // the field, so typing 100 shows and returns -100. Values already negative are left as
      // typed.
      if (tipDocument == 's' && val.compareTo(BigDecimal.ZERO) >= 0)
      {
        control.setText(val.negate().toString());

        return val.negate();
      }

      return val;
    } catch (Exception e)
    {
      return BigDecimal.ZERO;
    }
  }

  private void updateConfirmButton(WindowEvent evt)
  {
    // Without a series of type 'n', the NIR button is hidden on this window event.
    if (!Common.seriesExists('n'))
    {
      btnNIR.setVisible(false);
      return;
    }

  }

  private void showTotalWithoutVatHelp(MouseEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA.<br/> Odata completata aceasta valoare programul poate calcula automat Total TVA si Totalul general, in functie de cota de TVA aleasa.</div>");
  }

  private void showInvoiceHelp(MouseEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");
  }

  private void showVatTotalHelp(MouseEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">TVA-ul total.<br/> Odata completata aceasta valoare programul poate calcula automat Total fara TVA si Totalul general, in functie de cota de TVA aleasa.</div>");
  }

  private void showInvoiceHelp2(MouseEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");
  }

  private void showTotalHelp(MouseEvent evt)
  {
    helpPane.setText(Common.pickByPlatitor("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul (Total fara TVA + TVA Total).<br/> Odata completata aceasta valoare programul poate calcula automat Total TVA si Total fara TVA , in functie de cota de TVA aleasa.</div>",
        "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul.</div>"));
  }

  private void showInvoiceHelp3(MouseEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");
  }

  /**
   * Forteaza reafisarea tooltip-ului componentei pe care s-a dat click.
   */
  private void onMouseClickField(MouseEvent evt)
  {
    // force tooltip again for this component only
    Common.postTooltip((JComponent) evt.getSource());
  }

}
