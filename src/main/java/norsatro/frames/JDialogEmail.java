/*
 * A modal Swing dialog that composes an email, usually with a PDF attachment, and sends it over
 * SMTP through JavaMail using settings read from Config. The first constructor fills the subject
 * and body from configured templates with document placeholders replaced; the second takes subject
 * and body from the caller. On send, sendEmail builds the session properties and credentials, then
 * buildMessage reads the From, To, CC, BCC, subject and message widgets into a MimeMessage. As
 * buildMessage parses recipients it fills aliasEmailMap and plainEmails, which the send handler
 * then writes to the alias_email table, so those collections are only meaningful after a send.
 * Focus handlers swap the text of a help pane shown below the buttons.
 */
package norsatro.frames;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.SBConstants;
import norsatro.db.DBAccess;
import norsatro.db.beans.User;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextFieldEmail;
import norsatro.utils.crypt.SBAESCrypt;

/**
 * Holds the template values used for placeholder substitution, the SMTP and recipient state
 * collected while sending, and the generated widgets; the template values are read only by
 * applyTemplates.
 */
public class JDialogEmail extends javax.swing.JDialog {
     
    /**
     * HTML help texts shown in helpPane as focus moves between fields; focus-lost handlers fall
     * back to HELP_WINDOW.
     */
    static final String HELP_ALIAS = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Este completata automat adresa de email introdusa de dvs. la configurarea " +
            "optiunii de trimitere email din program, pentru alias este preluat numele firmei sau numele utilizatorului logat in " +
            "program. Alias-ul poate fi modificat manual la fiecare trimitere de email.</div></hmtl>";
    static final String HELP_RECIPIENT = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Adresa Destinatarului.</div></hmtl>";
    static final String HELP_CC_VISIBLE = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Adresele de email introduse aici pot fi vizualizate de catre toti destinatarii acestui mesaj.</div></hmtl>";
    static final String HELP_BCC_HIDDEN = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Adresele de email introduse aici NU pot fi vizualizate de catre toti destinatarii acestui mesaj.</div></hmtl>";
    static final String HELP_SUBJECT = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Subiectul/Titlul e-mailului.</div></hmtl>";
    static final String HELP_MESSAGE = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Mesajul Dvs. </div></hmtl>";
    static final String HELP_WINDOW = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">In aceasta fereastra puteti trimite prin email documentele emise. </div></hmtl>";
    /**
     * Sent as the PDF body part when non-null; when it is null (possible only through the second
     * constructor) the message carries just the text part.
     */
    File attachFile;
    /**
     * Alias to address pairs taken from "Alias<address>" recipient entries during buildMessage; a
     * repeated alias keeps the last address seen. Nothing here clears it, so a second send in the
     * same dialog adds to the earlier entries.
     */
    HashMap<String, String> aliasEmailMap = new HashMap<String, String>();
    /**
     * Recipient entries that could not be split into alias and address; this is a list, so the
     * same address typed twice appears twice.
     */
    ArrayList<String> plainEmails = new ArrayList<String>();
    /**
     * Template values substituted into the "#...#" placeholders by applyTemplates; all stay empty
     * strings in the second constructor.
     */
    String docType = "";
    String docSeriesNumber = "";
    String issueDate = "";
    String dueDate = "";
    String clientName = "";
    String contactPerson = "";
    String docTotal = "";
    /**
     * Written as client_id for every alias entry saved after a send; -1 unless the first
     * constructor supplies a client.
     */
    int clientId = -1;
    /**
     * When true, applyTemplates leaves subject and message untouched.
     */
    boolean hideText = false;
    
    /**
     * Set only by the caller-content constructor, before initComponents runs.
     */
    boolean fixedContent = false;
    /**
     * Caller-supplied values kept by the second constructor so they can be written back over what
     * applyTemplates filled.
     */
    boolean requestReceipt = false;
    String fromAddress = "";
    String toAddress = "";
    String subjectText = "";
    String bodyText = "";
    /**
     * Help display component; its panel is added into helpPanel at the end of the first
     * constructor.
     */
    JPMainPane helpPane = new JPMainPane();
    
    /**
     * Creates new form JDialogEmail
     */
    public JDialogEmail(java.awt.Window parent, File attach, String from, String to, String tipDocument, String serieNrFactura,
            String dataEmiterii, String dataScadentei, String numeClient, String persoanaContact, String totalDocument, int clientId,
            boolean hideText) {
        // APPLICATION_MODAL blocks input to the rest of the application while the dialog is shown,
        // so a caller's setVisible(true) returns only after the dialog is disposed.
        super(parent, java.awt.Dialog.ModalityType.APPLICATION_MODAL);
             
        try {
            // Capitalises the first letter, e.g. "factura" becomes "Factura"; an empty tipDocument
            // makes substring(0, 1) throw, which is caught and leaves docType empty.
            docType = tipDocument.substring(0, 1).toUpperCase() + tipDocument.substring(1);
        } catch(StringIndexOutOfBoundsException ex) {
            docType = "";
        }
        
        docSeriesNumber = serieNrFactura;
        
        // Converts ISO dates to the display format through the SBConstants formatters; issueDate
        // is assigned before dueDate is parsed, so if the second parse throws, issueDate keeps its
        // converted value and dueDate stays empty.
        try {
            issueDate = dataEmiterii.isEmpty() ? 
                    "" :
                    SBConstants.dateFormat.format(SBConstants.isoDateFormat.parse(dataEmiterii));
            dueDate = dataEmiterii.isEmpty() ? 
                    "" :
                    SBConstants.dateFormat.format(SBConstants.isoDateFormat.parse(dataScadentei));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        
        clientName = numeClient;
        contactPerson = persoanaContact;
        docTotal = totalDocument;
        this.clientId = clientId;
        this.hideText = hideText;
        
        // With no document type, number or dates there is nothing useful to substitute, so the
        // templates are skipped and subject and message start blank.
        if(docType.isEmpty() && docSeriesNumber.isEmpty() && issueDate.isEmpty() && dueDate.isEmpty()) {
            this.hideText = true;
        }
        
        // Every widget field is null until initComponents runs, so all widget access below must
        // come after this call.
        initComponents();
        setResizable(false);
        // Takes effect at the pack() call at the end of the constructor, which sizes the dialog
        // from this preferred size.
        setPreferredSize(new Dimension(700, 600));
        setResizable(true);
                      
        attachFile = attach;
        // attach must be non-null in this constructor; getName() is called on it unconditionally.
        attachLabel.setText("Atasat: " + attach.getName());
        
        attachLabel.setIcon(new ImageIcon("./images/buttons/pdf.gif"));
        mainPanel.revalidate();
        // Only an empty string triggers the fallback to the configured SMTP user; any other value,
        // including null, is used as given.
        if ("".equals(from)) {
            from = new Config().getValue("smtp_user");
        }
        String alias = "";
        
        User user = User.getUser(Common.getLoggedUser().getId());
        
        // Alias precedence: the alias saved by saveLastAlias after the last successful send, then
        // the logged user's name, then the company name; an empty saved alias counts as missing.
        String lastAliasUsed = new Config().getValue("last_used_alias");
        if(lastAliasUsed != null && !lastAliasUsed.isEmpty()) {
            alias = lastAliasUsed;
        } else if(user != null && !user.getNume().isEmpty()) {
            alias = user.getNume();
        } else {
            alias = Common.getDenumireFirma();
        }
                    
        // The "Alias<address>;" shape is what buildMessage and saveLastAlias parse by '<' and '>':
        // "Alias<user@host>;" yields alias "Alias" and address "user@host".
        fromField.setText(alias + "<" + from + ">;");
        
        toField.setText(to);        
        
        //help buttons images
        fromHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        // The help buttons are created hidden in initComponents, so these icons, tooltips and hand
        // cursors only show if the buttons are made visible.
        fromHelpButton.setToolTipText("<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Este completata automat adresa de email introdusa de dvs. la configurarea " +
            "optiunii de trimitere email din program, pentru alias este preluat numele firmei sau numele utilizatorului logat in " +
            "program. Alias-ul poate fi modificat manual la fiecare trimitere de email.</div></hmtl>");
        
        fromHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));        
        
        toHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        toHelpButton.setToolTipText("<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Adresa Destinatarului.</div></hmtl>");        
        toHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        
        ccHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        ccHelpButton.setToolTipText("<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Adresele de email introduse aici pot fi vizualizate de catre toti destinatarii acestui mesaj.</div></hmtl>");        
        ccHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        
        bccHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        bccHelpButton.setToolTipText("<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Adresele de email introduse aici NU pot fi vizualizate de catre toti destinatarii acestui mesaj.</div></hmtl>");        
        bccHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        
        subjectHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        subjectHelpButton.setToolTipText("<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Subiectul/Titlul e-mailului.</div></hmtl>");        
        subjectHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        
        messageHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        messageHelpButton.setToolTipText("<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Mesajul Dvs. </div></hmtl>");        
        messageHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));        
        
        // Fills subject and message from the configured templates unless hideText was set above.
        applyTemplates();
      
        //add help panel
        helpPane.setHelpSize(new Dimension(650, 70));        
        
        // Added before pack() so the help area's 650x70 size is included in the dialog's packed
        // size.
        helpPanel.add(helpPane.getHelpPane());
        pack();
        // Centres the dialog over the parent window; a null parent centres it on the screen.
        setLocationRelativeTo(parent);
        
    }
    
    /**
     * Constructor used when the caller supplies the body and subject. The alias is always the
     * company name, and no template fields are set. Because hideText stays false, applyTemplates
     * still runs, but the supplied subject, body and receipt choice are written over what it
     * filled. attach may be null here, in which case the attachment label is hidden.
     */
    public JDialogEmail(java.awt.Window parent, File attach, String from, String to, String body, String subject, boolean confirmare) {
        super(parent, java.awt.Dialog.ModalityType.APPLICATION_MODAL);
        
        fixedContent = true;
        
        initComponents();
        setResizable(false);
        setPreferredSize(new Dimension(700, 600));
        setResizable(true);
                      
        attachFile = attach;
        // Unlike the first constructor, this one allows a missing attachment and then hides the
        // label instead of reading the file name.
        if(attach != null) {
            attachLabel.setText("Atasat: " + attach.getName());
            attachLabel.setIcon(new ImageIcon("./images/buttons/document-invoice.png"));
            mainPanel.revalidate();
        } else {
            attachLabel.setVisible(false);
        }
        if ("".equals(from)) {
            from = new Config().getValue("smtp_user");
        }
        
        fromField.setText(Common.getDenumireFirma() + "<" +from + ">;");
        
        toField.setText(to);
        
        //help buttons images
        fromHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        fromHelpButton.setToolTipText("<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Este completata automat adresa de email introdusa de dvs. la configurarea " +
            "optiunii de trimitere email din program, pentru alias este preluat numele firmei sau numele utilizatorului logat in " +
            "program. Alias-ul poate fi modificat manual la fiecare trimitere de email.</div></hmtl>");       
        fromHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));        
        
        toHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        toHelpButton.setToolTipText("<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Adresa Destinatarului.</div></hmtl>");        
        toHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        
        ccHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        ccHelpButton.setToolTipText("<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Adresele de email introduse aici pot fi vizualizate de catre toti destinatarii acestui mesaj.</div></hmtl>");        
        ccHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        
        bccHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        bccHelpButton.setToolTipText("<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Adresele de email introduse aici NU pot fi vizualizate de catre toti destinatarii acestui mesaj.</div></hmtl>");        
        bccHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        
        subjectHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        subjectHelpButton.setToolTipText("<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Subiectul/Titlul e-mailului.</div></hmtl>");        
        subjectHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        
        messageHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        messageHelpButton.setToolTipText("<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Mesajul Dvs. </div></hmtl>");        
        messageHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));        
        
        requestReceipt = confirmare;
        
        fromAddress = from;
        toAddress = to;
        subjectText = subject;
        bodyText = body;
        
        // All template values are still empty here, so any placeholders are replaced by empty
        // strings; the next two lines then overwrite the result, and calling applyTemplates after
        // them would lose the caller's text.
        applyTemplates();
        subjectField.setText(subjectText);
        messageArea.setText(bodyText);
        // The check box starts selected in initComponents, so this is the only place a caller can
        // switch the receipt request off.
        receiptCheckBox.setSelected(requestReceipt);
        pack();
        setLocationRelativeTo(parent);
        
    }
    
    /**
     * Reads the "subiect" and "mesaj" templates from Config on every call and replaces each
     * placeholder with its value; for example "#tip document# #serie numar document#" with
     * "Factura" and "AB 12" becomes "Factura AB 12". replaceAll treats each value as a replacement
     * string, so a '$' or '\' inside a value is read as a group reference or escape rather than
     * literal text. Anything the user typed in subject or message is overwritten.
     */
    public void applyTemplates() {
        if(!hideText) {
            String subiect = new Config().getValue("subiect");
        
            subiect = subiect.replaceAll("#tip document#", docType).
                    replaceAll("#serie numar document#", docSeriesNumber).
                    replaceAll("#data emiterii#", issueDate).
                    replaceAll("#data scadentei#", dueDate).
                    replaceAll("#nume client#", clientName).
                    replaceAll("#persoana contact#", contactPerson).
                    replaceAll("#total document#", docTotal);

            subjectField.setText(subiect);

            String msj = new Config().getValue("mesaj");        
            msj = msj.replaceAll("#tip document#", docType).
                    replaceAll("#serie numar document#", docSeriesNumber).
                    replaceAll("#data emiterii#", issueDate).
                    replaceAll("#data scadentei#", dueDate).
                    replaceAll("#nume client#", clientName).
                    replaceAll("#persoana contact#", contactPerson).
                    replaceAll("#total document#", docTotal);
        
            messageArea.setText(msj);
        }
    }
    
    /**
     * Builds JavaMail properties from Config, creates a Session, builds and sends the message, and
     * reports the outcome to the user. Returns true after a successful send, false after a
     * MessagingException it has reported; an IOException escapes as a RuntimeException. The wait
     * cursor is always reset in the finally block.
     */
    public boolean sendEmail() {  
        try {
      
            Properties props = new Properties();
            Config config = new Config();
            // Only the exact text "true" selects the TLS branch; any other value, including null,
            // uses plain SMTP.
            boolean isTls = "true".equals(config.getValue("smtp_tls"));
       
            String user = config.getValue("smtp_user");
            
            SBAESCrypt mcrypt = new SBAESCrypt("AES_KEY_HERE_16B", "AES_IV__HERE_16B");
            String pass = "";
            
            // The stored password is decrypted before use; any failure during decryption gives an
            // empty password, so sending still proceeds and a wrong password surfaces later as an
            // authentication error.
            try {
                pass = new String(mcrypt.decrypt(config.getValue("smtp_pass")));
                // trim() removes every character at or below U+0020 from both ends, which includes
                // zero bytes left at the end of the decrypted text.
                pass = pass.trim();
            } catch (Exception ex) {
                pass = "";
            }
            
            // 5000 ms limits for connecting and for each socket read; a server slower than that
            // ends in the "Read timed out" case handled below.
            props.put("mail.smtp.connectiontimeout", "5000");
            props.put("mail.smtp.timeout", "5000");
            props.put("mail.smtp.port", config.getValue("smtp_port"));
            props.put("mail.smtp.host", config.getValue("smtp_host"));
            props.put("mail.mime.multipart.ignoremissingendboundary","false");
            
            // Plain SMTP asks for authentication only when smtp_user is non-null; an empty user
            // still turns authentication on.
            if(!isTls) {
                props.put("mail.smtp.host", config.getValue("smtp_host"));
                props.put("mail.smtp.port", config.getValue("smtp_port"));

                if (user != null) {
                    props.put("mail.smtp.auth", "true");
                }
            } else {
                // TLS branch: protocol smtps with an SSL socket factory on the configured port;
                // fallback false means a failed SSL socket is not retried as a plain one.
                props.put("mail.transport.protocol", "smtps");
                props.put("mail.smtp.ssl", "true");
                props.put("mail.smtp.starttls.enable","true");

                props.put("mail.smtp.auth", "true");

                props.put("mail.smtps.socketFactory.port", config.getValue("smtp_port"));
                props.put("mail.smtps.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                props.put("mail.smtps.socketFactory.fallback", "false");
            }
            //get Session     
            Session session = null;
            
            // The authenticator hands the user and decrypted password to JavaMail whenever the
            // server asks; without TLS and without a user, the session has none.
            if(isTls || user != null) {
                session = Session.getInstance(props, new MailAuthenticator(user, pass));
            } else {
                session = Session.getInstance(props, null);
            }
                     
            // Reads the current widget contents; may throw IOException while reading the
            // attachment or MessagingException for an unparsable address.
            MimeMessage message = buildMessage(session);

            // Updates derived headers such as Message-ID and the MIME content types before the
            // message is handed to Transport.
            message.saveChanges();

            // Set just before the blocking send, which runs on the event thread; the finally block
            // resets it on every path.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            // Connects with the session properties and sends to every recipient added in
            // buildMessage; with none it throws a MessagingException containing "No recipient
            // addresses".
            Transport.send(message);
            
            Messages.showSuccess(this, "Mesajul a fost trimis cu succes!", "Succes");
            
            //save last alias
            saveLastAlias();
            
            return true;
        } catch( IOException ex) {
            ex.printStackTrace();
            // An IOException, for example an unreadable attachment file, is rethrown unchecked
            // after the finally block resets the cursor.
            throw new RuntimeException(ex);
        } catch( MessagingException ex) {
            ex.printStackTrace();
            // Errors are classified by substrings of the exception text, checked in this order
            // with the first match winning; for example an AuthenticationFailedException's text
            // contains its class name and gets the user/password message.
            String errorText = ex.toString();
            System.out.println(errorText);
            
            if (errorText.contains("Unknown SMTP host:")) {
                Messages.showError(this, "Nu s-a trimis mesajul! Verificati ca adresa serverului sa fie corecta!", "Eroare");              
                return false;
            } else if (errorText.contains("port out of range")) {
                Messages.showError(this, "Nu s-a trimis mesajul! Verificati configurarile portului!", "Eroare");              
                return false;
            } else if (errorText.contains("Could not connect to SMTP host") || errorText.contains("port:")) {
                Messages.showError(this, "Nu s-a trimis mesajul! Verificati configurarile portului!", "Eroare");              
                return false;
            } else if (errorText.contains("javax.mail.AuthenticationFailedException")) {
                Messages.showError(this, "Nu s-a trimis mesajul! Verificati ca utilizator si parola sa fie corecte!", "Eroare");              
                return false;
            } else if(errorText.contains("No recipient addresses")) {                
                Messages.showError(this, "Nu s-a trimis mesajul! Nu ati specificat adresa destinatarului!", "Eroare");              
                return false;    
            } else if(errorText.contains("Read timed out")) {                
                Messages.showError(this, "Nu s-a trimis mesajul! Mai incercati odata!", "Eroare");              
                return false;    
            } else {                
                Messages.showError(this, "Nu s-a trimis mesajul! Verificati ca datele de configurare sa fie corecte!", "Eroare");              
                return false;    
            }
        } finally{
            // A null cursor makes the dialog inherit its parent's cursor again.
            setCursor(null);
        }
    }
    
    /**
     * Stores everything before the first '<' of the From field as the alias the first constructor
     * reuses next time: "Alias<user@host>;" stores "Alias". Text without '<' stores nothing;
     * "<user@host>" stores an empty alias, which the constructor treats as absent.
     */
    public void saveLastAlias() {
        if(fromField.getText().indexOf("<") < 0) {
            return;
        }
        String deLa = fromField.getText().substring(0, fromField.getText().indexOf("<"));
        
        Config config = new Config();
        config.setValue("last_used_alias", deLa);
    }
    
    /**
     * Builds the MIME message from the widgets: optional receipt headers, To, CC and BCC
     * recipients, From, subject, and a multipart body with the text and optional PDF. Each
     * recipient field is split on ';' and every entry is tried as "alias<address>"; an entry
     * without '<' makes substring(0, -1) throw and is used whole as a plain address. The alias
     * keeps any spaces around it: " Sales <user@host>" gives alias " Sales ". Side effect: fills
     * aliasEmailMap and plainEmails for the send handler.
     */
    public MimeMessage buildMessage(Session session) throws IOException, MessagingException{        
        String email;
        String alias;
        
        MimeMessage mesg = new MimeMessage( session );
        // Both receipt headers carry the From address, so read receipts go back to the sender.
        if (receiptCheckBox.isSelected() == true) {
            String fromText = fromField.getText();
            String email2;

            try {
                // Extracts the text between '<' and '>'; "Alias<user@host>;" gives "user@host". If
                // either bracket is missing the substring throws and the whole From text is used.
                email2 = fromText.substring(fromText.indexOf('<') + 1, fromText.indexOf('>'));
            } catch(Exception ex) {
                email2 = fromText;
            }

            mesg.addHeader("Disposition-Notification-To", email2);
            mesg.addHeader("Return-Receipt-To", email2);
        }
        
        if(toField.getText() != null && !toField.getText().isEmpty()) {
            String[] ToAdr = splitAddresses(toField.getText());
            // One slot per split entry; blank entries leave their slot null, and nonNull drops
            // those before the array reaches the message.
            InternetAddress[] toAddresses = new javax.mail.internet.InternetAddress[ToAdr.length];

            for(int idx = 0; idx < ToAdr.length; idx++){

                String address = ToAdr[idx];
                if(address != null && !address.trim().isEmpty()) {
                    try {
                        alias = address.substring(0, address.indexOf('<'));
                        email = address.substring(address.indexOf('<') + 1, address.indexOf('>'));

                        // Uses the two-argument constructor, which does not validate the address
                        // syntax; the one-argument form in the fallback does parse and can throw
                        // AddressException, which ends buildMessage.
                        toAddresses[idx] = new InternetAddress(email, alias);
                        aliasEmailMap.put(alias, email);
                    } catch (Exception ex) {
                        email = address;
                        if(email != null && !email.isEmpty()) {
                            plainEmails.add(email);
                            toAddresses[idx] = new InternetAddress(email);
                        }
                    }
                }
                
            }

            if(toAddresses != null && toAddresses.length > 0) {
                mesg.addRecipients(Message.RecipientType.TO,nonNull(toAddresses));
            }
        }

        // CC entries follow the same parsing and bookkeeping as To.
        if(ccField.getText() != null && !ccField.getText().isEmpty()) {
            String[] CCAdr = splitAddresses(ccField.getText());
            InternetAddress[] CCAddresses = new javax.mail.internet.InternetAddress[CCAdr.length];

            for(int idx = 0; idx < CCAdr.length; idx++) {

                String address = CCAdr[idx];
                if(address != null && !address.trim().isEmpty()) {
                    try {
                        alias = address.substring(0, address.indexOf('<'));
                        email = address.substring(address.indexOf('<') + 1, address.indexOf('>'));

                        CCAddresses[idx] = new InternetAddress(email, alias);
                        aliasEmailMap.put(alias, email);
                    } catch (Exception ex) {
                        email = address;
                        if(email != null && !email.isEmpty()) {
                            plainEmails.add(email);
                            CCAddresses[idx] = new InternetAddress(email);
                        }
                    }
                }
            }

            if(CCAddresses != null && CCAddresses.length > 0) {
                mesg.addRecipients(Message.RecipientType.CC,nonNull(CCAddresses));
            }
        }

        // BCC recipients are added to the message but, as JavaMail handles BCC, are not written
        // into the sent headers.
        if(bccField.getText() != null && !bccField.getText().isEmpty()) {
            String[] BCCAdr = splitAddresses(bccField.getText());
            InternetAddress[] BCCAddresses = new javax.mail.internet.InternetAddress[BCCAdr.length];

            for(int idx = 0; idx < BCCAdr.length; idx++) {

                String address = BCCAdr[idx];
                if(address != null && !address.trim().isEmpty()) {
                    try {
                        alias = address.substring(0, address.indexOf('<'));
                        email = address.substring(address.indexOf('<') + 1, address.indexOf('>'));

                        BCCAddresses[idx] = new InternetAddress(email, alias);
                        aliasEmailMap.put(alias, email);
                    } catch (Exception ex) {
                        email = address;
                        if(email != null && !email.isEmpty()) {
                            plainEmails.add(email);
                            BCCAddresses[idx] = new InternetAddress(email);
                        }
                    }
                }
                
            }

            if(BCCAddresses != null && BCCAddresses.length > 0) {
                mesg.addRecipients(Message.RecipientType.BCC,nonNull(BCCAddresses));
            }
        }
        
        // The From field is parsed like a recipient; when it is empty, no From is set on the
        // message.
        String fromText = fromField.getText();
        try {
            alias = fromText.substring(0, fromText.indexOf('<'));
            email = fromText.substring(fromText.indexOf('<') + 1, fromText.indexOf('>'));

            mesg.setFrom(new InternetAddress(email, alias));
        } catch(Exception ex) {
            email = fromText;
            if(email != null && !email.isEmpty()) {
                mesg.setFrom(new InternetAddress( email ));
            }
        }
        
        mesg.setSubject( subjectField.getText() );
        Multipart mp = new MimeMultipart();
        
        MimeBodyPart textPart = new MimeBodyPart();
        
        // Converts the platform line separator to "\n" and then drops any stray "\r", so on
        // Windows "line1\r\nline2" becomes "line1\nline2" whatever separator the text area holds.
        String normalized = messageArea.getText().replaceAll(System.getProperty("line.separator"), "\n");
        normalized = normalized.replaceAll("\r", "");
        
        textPart.setText(normalized);
        MimeBodyPart pdfPart = new MimeBodyPart();

        if(attachFile != null) {
            // The whole file is read into memory at this point and always labelled
            // application/pdf; the attachment name shown to recipients comes from setFileName, not
            // from the data source name.
            pdfPart.setDataHandler(new DataHandler(new InputStreamDataSource("name","application/pdf", new FileInputStream(attachFile))));
        
            pdfPart.setFileName(attachFile.getName());
        }
        // Text first and attachment second, so mail clients show the message body as the main
        // part.
        mp.addBodyPart(textPart);
        if(attachFile != null) {
            mp.addBodyPart(pdfPart);
        }
        mesg.setContent(mp);
        
        return mesg;
    }
    
    /**
     * Copies the non-null entries in order into a new array sized to fit; an all-null input gives
     * an empty array.
     */
    private InternetAddress[] nonNull(InternetAddress[] addresses) {
        ArrayList<InternetAddress> list = new ArrayList<InternetAddress>();
        for(InternetAddress address : addresses) {
            if(address != null) {
                list.add(address);
            }
        }
        return list.toArray(new InternetAddress[list.size()]);
    }
    
    /**
     * DataSource over bytes buffered once in the constructor, so JavaMail can call getInputStream
     * repeatedly (for saveChanges and for sending) and each call gets a new stream from the start.
     */
    private class InputStreamDataSource implements javax.activation.DataSource {
        private String dataName;

        private String dataContentType;

        private ByteArrayOutputStream dataBuffer;

        InputStreamDataSource(String name, String contentType, InputStream inputStream) throws IOException {
            dataName = name;

            dataContentType = contentType;
            dataBuffer = new ByteArrayOutputStream();
            byte[] buff = new byte[256];
            int read;

            // Copies in 256-byte chunks until read returns -1; the stream is read to its end but
            // not closed here.
            while ((read = inputStream.read(buff)) != -1) {
                dataBuffer.write(buff, 0, read);
            }

        }
        
        public String getContentType() {
            return dataContentType;
        }

        public InputStream getInputStream() throws IOException {
            return new ByteArrayInputStream(dataBuffer.toByteArray());
        }

        public String getName() {
            return dataName;
        }

        public OutputStream getOutputStream() throws IOException {
            // Writing is not supported; the data is only ever read for sending.
            throw new IOException("Cannot write to this read-only resource");
        }
    }
    
    /**
     * Splits on ';', ignoring a trailing empty part: "a@b;c@d;" gives ["a@b", "c@d"], "a@b" gives
     * ["a@b"]. The result always has at least one element. Because the check needs index > 0,
     * ";a@b" is returned whole as a single entry. Entries are not trimmed.
     */
    public String[] splitAddresses(String line) {
        String[] adrese;
        int index = line.lastIndexOf(";");
         
        if(index > 0) {
            if(line.substring(index + 1).trim().isEmpty()) {
                adrese = line.substring(0, index).split(";");
            } else {
                adrese = line.split(";");
            }
            
            return adrese;
        } 
        
        adrese = new String[1];
        adrese[0] = line;
        return adrese;
    }

    /**
     * Returns the same user and password every time JavaMail asks for credentials.
     */
    public class MailAuthenticator extends Authenticator {
        String user;
        String password;

        public MailAuthenticator(String user, String pass) {
            this.user = user;
            this.password = pass;
        }

        @Override
        public PasswordAuthentication getPasswordAuthentication() {

          return new PasswordAuthentication(user, password);
          
        }
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Form layout on a GridBagLayout: row 0 holds the attachment label, rows 1 to 6 From, To,
        // CC, BCC, Subject and Message, row 7 the receipt check box; column 0 holds labels, column
        // 1 help buttons, column 2 inputs. mainPanel stacks the form, the button row and the help
        // panel.
        mainPanel = new javax.swing.JPanel();
        formPanel = new javax.swing.JPanel();
        fromLabel = new javax.swing.JLabel();
        messageLabel = new javax.swing.JLabel();
        ccLabel = new javax.swing.JLabel();
        // The recipient fields are auto-suggesters built over the alias_email table, the same
        // table the send handler inserts parsed recipients into.
        ccField = new SBAutoSuggesterJTextFieldEmail("alias_email", "alias", "email", "alias_email_id");
        bccLabel = new javax.swing.JLabel();
        toField = new SBAutoSuggesterJTextFieldEmail("alias_email", "alias", "email", "alias_email_id");
        attachLabel = new javax.swing.JLabel();
        subjectLabel = new javax.swing.JLabel();
        receiptCheckBox = new javax.swing.JCheckBox();
        fromHelpButton = new javax.swing.JButton();
        fromField = new javax.swing.JTextField();
        subjectField = new javax.swing.JTextField();
        toHelpButton = new javax.swing.JButton();
        toLabel = new javax.swing.JLabel();
        ccHelpButton = new javax.swing.JButton();
        bccField = new SBAutoSuggesterJTextFieldEmail("alias_email", "alias", "email", "alias_email_id");
        messageScroll = new javax.swing.JScrollPane();
        messageArea = new javax.swing.JTextArea();
        bccHelpButton = new javax.swing.JButton();
        subjectHelpButton = new javax.swing.JButton();
        messageHelpButton = new javax.swing.JButton();
        buttonsPanel = new javax.swing.JPanel();
        sendButton = new javax.swing.JButton();
        configButton = new javax.swing.JButton();
        exitButton = new javax.swing.JButton();
        helpPanel = new javax.swing.JPanel();

        // Closing the window disposes the dialog, which ends the modal wait of the caller.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Trimite email");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        // A horizontal BoxLayout with mainPanel as its only child, so mainPanel takes the whole
        // content pane.
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.LINE_AXIS));

        mainPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createTitledBorder("")));
        mainPanel.setMinimumSize(new java.awt.Dimension(420, 262));
        mainPanel.setPreferredSize(new java.awt.Dimension(420, 362));
        mainPanel.setLayout(new java.awt.GridBagLayout());

        formPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        formPanel.setLayout(new java.awt.GridBagLayout());

        fromLabel.setText("De la");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(fromLabel, gridBagConstraints);

        messageLabel.setText("Mesaj");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(messageLabel, gridBagConstraints);

        ccLabel.setText("CC");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(ccLabel, gridBagConstraints);

        ccField.setMinimumSize(new java.awt.Dimension(400, 20));
        ccField.setPreferredSize(new java.awt.Dimension(400, 20));
        ccField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ccFieldActionPerformed(evt);
            }
        });
        ccField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                ccFieldFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                ccFieldFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(ccField, gridBagConstraints);

        bccLabel.setText("BCC");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(bccLabel, gridBagConstraints);

        toField.setMinimumSize(new java.awt.Dimension(400, 20));
        toField.setPreferredSize(new java.awt.Dimension(400, 20));
        toField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toFieldActionPerformed(evt);
            }
        });
        toField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                toFieldFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                toFieldFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(toField, gridBagConstraints);

        attachLabel.setText("Atasat fisierul...");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 18, 7);
        formPanel.add(attachLabel, gridBagConstraints);

        subjectLabel.setText("Subiect");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(subjectLabel, gridBagConstraints);

        // Starts selected; only the second constructor can change it before the user does.
        receiptCheckBox.setSelected(true);
        receiptCheckBox.setText("Vreau sa primesc confirmare de primire");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 7;
        formPanel.add(receiptCheckBox, gridBagConstraints);

        fromHelpButton.setBorder(null);
        fromHelpButton.setFocusable(false);
        fromHelpButton.setOpaque(false);
        fromHelpButton.setRequestFocusEnabled(false);
        // All help buttons start hidden; field help is shown instead through the focus handlers
        // and helpPane.
        fromHelpButton.setVisible(false);
        fromHelpButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                fromHelpButtonMouseClicked(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(fromHelpButton, gridBagConstraints);

        fromField.setMinimumSize(new java.awt.Dimension(400, 20));
        fromField.setPreferredSize(new java.awt.Dimension(400, 20));
        fromField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                fromFieldFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                fromFieldFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(fromField, gridBagConstraints);

        subjectField.setMinimumSize(new java.awt.Dimension(400, 20));
        subjectField.setPreferredSize(new java.awt.Dimension(400, 20));
        subjectField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                subjectFieldFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                subjectFieldFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(subjectField, gridBagConstraints);

        toHelpButton.setBorder(null);
        toHelpButton.setFocusable(false);
        toHelpButton.setOpaque(false);
        toHelpButton.setRequestFocusEnabled(false);
        toHelpButton.setVisible(false);
        toHelpButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                toHelpButtonMouseClicked(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(toHelpButton, gridBagConstraints);

        toLabel.setText("Catre");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(toLabel, gridBagConstraints);

        ccHelpButton.setBorder(null);
        ccHelpButton.setFocusable(false);
        ccHelpButton.setOpaque(false);
        ccHelpButton.setRequestFocusEnabled(false);
        ccHelpButton.setVisible(false);
        ccHelpButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                ccHelpButtonMouseClicked(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(ccHelpButton, gridBagConstraints);

        bccField.setMinimumSize(new java.awt.Dimension(400, 20));
        bccField.setPreferredSize(new java.awt.Dimension(400, 20));
        bccField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                bccFieldFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                bccFieldFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(bccField, gridBagConstraints);

        messageScroll.setMinimumSize(new java.awt.Dimension(400, 150));
        messageScroll.setPreferredSize(new java.awt.Dimension(400, 150));

        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        messageArea.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                messageAreaFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                messageAreaFocusLost(evt);
            }
        });
        messageScroll.setViewportView(messageArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
        // The message scroll pane fills both directions and has weights, so it is the part of the
        // form that grows when the dialog is resized.
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(messageScroll, gridBagConstraints);

        bccHelpButton.setBorder(null);
        bccHelpButton.setFocusable(false);
        bccHelpButton.setOpaque(false);
        bccHelpButton.setRequestFocusEnabled(false);
        bccHelpButton.setVisible(false);
        bccHelpButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                bccHelpButtonMouseClicked(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(bccHelpButton, gridBagConstraints);

        subjectHelpButton.setBorder(null);
        subjectHelpButton.setFocusable(false);
        subjectHelpButton.setOpaque(false);
        subjectHelpButton.setRequestFocusEnabled(false);
        subjectHelpButton.setVisible(false);
        subjectHelpButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                subjectHelpButtonMouseClicked(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(subjectHelpButton, gridBagConstraints);

        messageHelpButton.setBorder(null);
        messageHelpButton.setFocusable(false);
        messageHelpButton.setOpaque(false);
        messageHelpButton.setRequestFocusEnabled(false);
        messageHelpButton.setVisible(false);
        messageHelpButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                messageHelpButtonMouseClicked(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(messageHelpButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        mainPanel.add(formPanel, gridBagConstraints);

        buttonsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        buttonsPanel.setMinimumSize(new java.awt.Dimension(273, 36));
        buttonsPanel.setPreferredSize(new java.awt.Dimension(165, 36));
        buttonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 0));

        sendButton.setText("Trimite");
        sendButton.setIcon(new javax.swing.ImageIcon("./images/buttons/mail.png"));
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sendButtonActionPerformed(evt);
            }
        });
        buttonsPanel.add(sendButton);

        configButton.setIcon(new javax.swing.ImageIcon("./images/buttons/roti.png"));
        configButton.setText("Configurare email");
        configButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                configButtonActionPerformed(evt);
            }
        });
        buttonsPanel.add(configButton);

        exitButton.setText("Iesire");
        exitButton.setIcon(new javax.swing.ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitButtonActionPerformed(evt);
            }
        });
        buttonsPanel.add(exitButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        mainPanel.add(buttonsPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        mainPanel.add(helpPanel, gridBagConstraints);

        getContentPane().add(mainPanel);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * After a successful send, stores recipients first seen in this dialog: alias entries with
     * this dialog's clientId, plain addresses with client -1 and an empty alias. A database error
     * for one entry is printed and the loop moves on. The dialog stays open after sending.
     */
    private void sendButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sendButtonActionPerformed
        if(sendEmail()) {
            for(String key : aliasEmailMap.keySet()) {
                try {                
                    // The existence check passes -1 as the client, while the insert uses clientId.
                    if(!Common.clientHasAliasEmail(-1, key)) {
                        DBAccess.fetchUidWithParams("INSERT INTO alias_email (client_id, alias, email) VALUES (?,?,?)", new Object[] {clientId, key, aliasEmailMap.get(key)} );
                    }
                    
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            } 
            
            for(String addr : plainEmails) {
                try {
                    if(!Common.aliasEmailExists(addr, "")) {
                        DBAccess.fetchUidWithParams("INSERT INTO alias_email (client_id, alias, email) VALUES (?,?,?)", new Object[] {-1, "", addr} );
                    }                  
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }//GEN-LAST:event_sendButtonActionPerformed

    private void exitButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exitButtonActionPerformed
        dispose();
    }//GEN-LAST:event_exitButtonActionPerformed

    /**
     * Shows the button's tooltip on click by invoking Swing's "postTip" action from the
     * component's action map, instead of waiting for the hover delay; nothing happens if the map
     * has no such action.
     */
    private void fromHelpButtonMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_fromHelpButtonMouseClicked
        JComponent component = (JComponent)evt.getSource();
        Action toolTipAction = component.getActionMap().get("postTip");
        if (toolTipAction != null) {
            ActionEvent postTip = new ActionEvent(component,
                ActionEvent.ACTION_PERFORMED,
                ""); //$NON-NLS-1$
            toolTipAction.actionPerformed(postTip);
        }
    }//GEN-LAST:event_fromHelpButtonMouseClicked

    private void toHelpButtonMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_toHelpButtonMouseClicked
        JComponent component = (JComponent)evt.getSource();
        Action toolTipAction = component.getActionMap().get("postTip");
        if (toolTipAction != null) {
            ActionEvent postTip = new ActionEvent(component,
                ActionEvent.ACTION_PERFORMED,
                ""); //$NON-NLS-1$
            toolTipAction.actionPerformed(postTip);
        }
    }//GEN-LAST:event_toHelpButtonMouseClicked

    private void subjectHelpButtonMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_subjectHelpButtonMouseClicked
        JComponent component = (JComponent)evt.getSource();
        Action toolTipAction = component.getActionMap().get("postTip");
        if (toolTipAction != null) {
            ActionEvent postTip = new ActionEvent(component,
                ActionEvent.ACTION_PERFORMED,
                ""); //$NON-NLS-1$
            toolTipAction.actionPerformed(postTip);
        }
    }//GEN-LAST:event_subjectHelpButtonMouseClicked

    private void messageHelpButtonMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_messageHelpButtonMouseClicked
        JComponent component = (JComponent)evt.getSource();
        Action toolTipAction = component.getActionMap().get("postTip");
        if (toolTipAction != null) {
            ActionEvent postTip = new ActionEvent(component,
                ActionEvent.ACTION_PERFORMED,
                ""); //$NON-NLS-1$
            toolTipAction.actionPerformed(postTip);
        }
    }//GEN-LAST:event_messageHelpButtonMouseClicked

    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        // When DBAccess reports the firm key "_FIRMATEST_", the user is told to enter their own
        // address as recipient to try the feature.
        if(DBAccess.getFirmakey().equals("_FIRMATEST_")) {
            Messages.showSuccess(this, "Pentru a testa aceasta facilitate completati cu adresa Dvs. de email la destinatar.", "Atentie");
        }
    }//GEN-LAST:event_formWindowOpened

    private void toFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_toFieldActionPerformed
    }//GEN-LAST:event_toFieldActionPerformed

    private void configButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_configButtonActionPerformed
        // The lines after setVisible read the configuration once this call returns; the From field
        // is then reset to the bare SMTP user without an alias, and the templates are reapplied,
        // replacing any edited subject and message.
        JDialogConfigurare jd_conf = new JDialogConfigurare(this, 10, 4);
        jd_conf.setVisible(true);
        fromField.setText(new Config().getValue("smtp_user"));
        applyTemplates();
    }//GEN-LAST:event_configButtonActionPerformed

    private void ccFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ccFieldActionPerformed
    }//GEN-LAST:event_ccFieldActionPerformed

    private void ccHelpButtonMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_ccHelpButtonMouseClicked
    }//GEN-LAST:event_ccHelpButtonMouseClicked

    private void bccHelpButtonMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_bccHelpButtonMouseClicked
    }//GEN-LAST:event_bccHelpButtonMouseClicked

    /**
     * Each focus-gained handler shows the help text for its field; the focus-lost handlers restore
     * the general window help.
     */
    private void fromFieldFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_fromFieldFocusGained
        helpPane.setText(HELP_ALIAS);
    }//GEN-LAST:event_fromFieldFocusGained

    private void toFieldFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_toFieldFocusGained
        helpPane.setText(HELP_RECIPIENT);
    }//GEN-LAST:event_toFieldFocusGained

    /**
     * Leaving the CC field changes nothing, so its help text stays until another field takes
     * focus.
     */
    private void ccFieldFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_ccFieldFocusLost
    }//GEN-LAST:event_ccFieldFocusLost

    private void bccFieldFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_bccFieldFocusGained
        helpPane.setText(HELP_BCC_HIDDEN);
    }//GEN-LAST:event_bccFieldFocusGained

    private void subjectFieldFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_subjectFieldFocusLost
        helpPane.setText(HELP_WINDOW);
    }//GEN-LAST:event_subjectFieldFocusLost

    private void subjectFieldFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_subjectFieldFocusGained
        helpPane.setText(HELP_SUBJECT);
    }//GEN-LAST:event_subjectFieldFocusGained

    private void messageAreaFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_messageAreaFocusGained
        helpPane.setText(HELP_MESSAGE);
    }//GEN-LAST:event_messageAreaFocusGained

    private void ccFieldFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_ccFieldFocusGained
        helpPane.setText(HELP_CC_VISIBLE);
    }//GEN-LAST:event_ccFieldFocusGained

    private void fromFieldFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_fromFieldFocusLost
        helpPane.setText(HELP_WINDOW);
    }//GEN-LAST:event_fromFieldFocusLost

    private void toFieldFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_toFieldFocusLost
        helpPane.setText(HELP_WINDOW);
    }//GEN-LAST:event_toFieldFocusLost

    private void bccFieldFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_bccFieldFocusLost
        helpPane.setText(HELP_WINDOW);
    }//GEN-LAST:event_bccFieldFocusLost

    private void messageAreaFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_messageAreaFocusLost
        helpPane.setText(HELP_WINDOW);
    }//GEN-LAST:event_messageAreaFocusLost
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Test launcher: all document values are empty, so the constructor forces hideText and the
        // subject and message start blank.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                JDialogEmail dialog = new JDialogEmail(null, new File("c:/yserver.pdf"), "", "catre", "", "", "","", "", "", "", -1, false);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Ends the JVM when the test dialog is closed from the window frame.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel attachLabel;
    /**
     * Declared as JTextField, but bccField, ccField and toField hold the auto-suggesting subclass
     * created in initComponents.
     */
    private javax.swing.JTextField bccField;
    private javax.swing.JLabel bccLabel;
    private javax.swing.JButton bccHelpButton;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JButton ccHelpButton;
    private javax.swing.JButton configButton;
    private javax.swing.JLabel ccLabel;
    private javax.swing.JTextField ccField;
    private javax.swing.JButton exitButton;
    private javax.swing.JButton fromHelpButton;
    private javax.swing.JPanel formPanel;
    private javax.swing.JTextField fromField;
    private javax.swing.JLabel fromLabel;
    private javax.swing.JPanel helpPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JLabel messageLabel;
    private javax.swing.JTextArea messageArea;
    private javax.swing.JButton messageHelpButton;
    private javax.swing.JScrollPane messageScroll;
    private javax.swing.JCheckBox receiptCheckBox;
    private javax.swing.JButton sendButton;
    private javax.swing.JTextField subjectField;
    private javax.swing.JLabel subjectLabel;
    private javax.swing.JButton subjectHelpButton;
    private javax.swing.JButton toHelpButton;
    private javax.swing.JTextField toField;
    private javax.swing.JLabel toLabel;
    // End of variables declaration//GEN-END:variables
}
