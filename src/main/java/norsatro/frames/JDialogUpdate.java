/*
 * Downloads an update from the address held in Common.lastMessage and installs it while showing
 * progress. The constructor builds the UI and then starts an UpdateTask worker, which streams the
 * response into a temporary file and reports a 0-100 percentage. The listener registered in
 * startUpdate receives the worker's events on the event thread. It moves the progress bar and,
 * once the worker is done, either launches a downloaded .exe and quits, or extracts a zip into the
 * working directory and offers a restart. Download failures make the worker return null after
 * showing an error; failures during installation are reported in an error dialog.
 */
package norsatro.frames;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import norsatro.Common;
import norsatro.Firma;
import norsatro.Messages;
import norsatro.Ziper;

public class JDialogUpdate extends javax.swing.JDialog {
	private JButton cancelButton;
	private JLabel statusLabel;
	private JProgressBar progressBar;
	private JPanel contentPanel;
	private JPanel buttonPanel;
	/**
	 * Read chunk size in bytes for the download loop.
	 */
	private static final int BUFFER_SIZE = 1024;
	/**
	 * The update starts immediately, before the caller makes the dialog visible.
	 */
	public JDialogUpdate(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		setLocationRelativeTo(parent);
		startUpdate();
	}

	public void startUpdate(){
		final UpdateTask utask=new UpdateTask();
		utask.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// SwingWorker delivers these events on the event thread, so the Swing components
				// can be changed here.
				if ("progress".equals(evt.getPropertyName())) {
					progressBar.setValue((Integer)evt.getNewValue());					
				}
				else if ("state".equals(evt.getPropertyName()) && SwingWorker.StateValue.DONE == evt.getNewValue()) {
					 // A cancelled worker has no result, and get() would throw, so the listener
					 // stops here.
					 if(utask.isCancelled()) return;
					try {
 						// get() rethrows any exception from doInBackground wrapped in
 						// ExecutionException. A null result means download already reported its
 						// error.
 						final File ufile=(File)utask.get();
 						if(ufile==null) return;

 						// The finally block disposes the dialog and exits the JVM however the
 						// launch went, so the zip handling below runs only for other file types.
 						if(ufile.getName().endsWith(".exe")){
 							try{Runtime.getRuntime().exec(ufile.getPath());
 							}catch(Exception ex){
 								try {Desktop.getDesktop().browse(ufile.toURI());} catch (IOException e) {e.printStackTrace();throw e;}
 							}finally{JDialogUpdate.this.dispose();System.exit(0);}
 						}
	
 						// Finds a launcher in the working directory whose name starts with "Smart"
 						// and ends with "exe"; if several match, the first one listFiles returns
 						// is used.
 						File exeDir=new File("./");
 						String exeName=null;
 						
 						if (exeDir.isDirectory()) {
 							File[] files = exeDir.listFiles(new FilenameFilter() {
 								@Override
 								public boolean accept(File dir, String name) {
 									if (name.endsWith("exe") && name.startsWith("Smart")) {
 										return true;
 									}
 									return false;
 								}
 							});
 							if (files.length>0){
 								exeName=files[0].getName();
 							}
 						}

 						// The downloaded file is treated as a zip archive; a file that is not one
 						// makes ZipFile throw an IOException, handled below.
 						ZipFile zipFile=new ZipFile(ufile);
						Ziper.extractAll(zipFile);
						
						// The temporary archive is deleted when the JVM ends, not right away.
						ufile.deleteOnExit(); 
 						statusLabel.setText("Fisierele au fost descarcate cu succes");
 						// Removes the backslash-dot that File("./") leaves at the end and splits
 						// on backslashes. For "C:\Apps\Prog\." this yields numeFirma "Prog" (last
 						// part) and numeVersiune "Apps" (the part before it).
 						String path=exeDir.getAbsolutePath();
 						path=path.replace("\\.","");
 						StringTokenizer stk=new StringTokenizer(path,"\\");
 						String numeFirma="";
 						String numeVersiune="";
 						while(stk.hasMoreTokens()) {numeVersiune=numeFirma;numeFirma=stk.nextToken();}
 						
						// Choosing yes starts the launcher found above, if any, before exiting, so
						// the new process outlives this one; choosing no only closes the dialog.
						if(Messages.askYesNo(JDialogUpdate.this, "Pentru a definitiva actualizarea aplicatia trebuie repornita. Doriti sa reporniti acum?", "Repornire aplicatie")==JOptionPane.YES_OPTION){
							if(exeName!=null) {
								Runtime.getRuntime().exec(exeName);
							}
							System.exit(0);	
						}else{
							JDialogUpdate.this.dispose();
						}
					} catch (ExecutionException ex) {
						showUpdateError();
						new JDialogError(null,ex).setVisible(true);
	 					ex.printStackTrace();						
					} catch (InterruptedException ex) {
						showUpdateError();
						new JDialogError(null,ex).setVisible(true);
	 					ex.printStackTrace();						
					} catch (IOException ex) {
						showUpdateError();
						new JDialogError(null,ex).setVisible(true);
	 					ex.printStackTrace();	
					}
				}
			}
		});
		utask.execute();		

		// cancel(true) interrupts the worker; the resulting DONE event is then ignored by the
		// isCancelled check above.
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				utask.cancel(true);
				JDialogUpdate.this.dispose();
			}
		});
	}
	
	class UpdateTask extends SwingWorker{
		/**
		 * Returns the temporary file on success and null after showing an error; exceptions not
		 * caught here reach the listener through get().
		 */
		protected File download() throws Exception{
        	try {
				URL url = new URL(Common.lastMessage);
				HttpURLConnection connection=(HttpURLConnection)url.openConnection();
				connection.connect();

				// Integer division keeps only 2xx responses: 200 gives 2, while 404 gives 4 and is
				// rejected.
				if(connection.getResponseCode() / 100 != 2) {
					showUpdateError();
					return null;
				}
				int size = connection.getContentLength();
				// getContentLength returns -1 when the length is unknown, so such responses are
				// refused; the size is also needed for the percentage.
				if(size<1) {
					showUpdateError();
					return null;					
				}
				// Integer kilobytes, e.g. 1536000 bytes shows as 1500KB.
				statusLabel.setText(statusLabel.getText()+" "+size / 1024+"KB");
	            // For ".../setup.1.zip" the prefix is "setup" and the suffix ".zip". A prefix
	            // shorter than three characters makes createTempFile throw
	            // IllegalArgumentException.
	            File file = File.createTempFile(getBaseName(url), getFileExtension(url));
	            FileOutputStream fos = new FileOutputStream(file);
	            InputStream stream = connection.getInputStream();
	            byte buffer[] = new byte[BUFFER_SIZE];
				int bread=0;
				// BigInteger keeps downloaded*100 from overflowing int for files above about 21
				// MB; 512 of 2048 bytes gives 25.
				BigInteger downloaded=BigInteger.ZERO;
				setProgress(0);
				while((bread=stream.read(buffer))!=-1){
                    fos.write(buffer, 0, bread);
                    downloaded=downloaded.add(BigInteger.valueOf(bread));
                    setProgress(downloaded.multiply (BigInteger.valueOf(100)).divide(BigInteger.valueOf(size)).intValue());
					// Returning null after cancellation is harmless because the listener ignores
					// cancelled workers.
					if(isCancelled()) return null;
				}

                fos.close();
                return file;
		    }catch (FileNotFoundException ex) {
		    	ex.printStackTrace();
		    	showUpdateError();
			}catch (MalformedURLException ex) {
		    	ex.printStackTrace();
		    	showUpdateError();
			}catch (IOException ex) {
	            ex.printStackTrace();	            
		    	showUpdateError();
	        }
			return null;
		}
		@Override
		protected Object doInBackground() throws Exception {
			return download();
		}
		
	}

	/**
	 * Shows the error message and closes this dialog.
	 */
	public void showUpdateError(){
		Messages.showError(this, "Actualizarea a fost intrerupta de o eroare!", "Eroare actualizare");
		dispose();
	}
	/**
	 * Takes the last path segment, URL-decodes it and keeps the text before its first dot. A name
	 * without a dot makes substring throw.
	 */
	private String getBaseName(URL url) {
    	String fileName=url.getFile();
    	fileName=fileName.substring(fileName.lastIndexOf('/') + 1);
        try {
        	fileName=URLDecoder.decode(fileName,"UTF8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}

        return fileName.substring(0, fileName.indexOf("."));
    }	
	/**
	 * Keeps the text from the last dot on, including the dot, as the temp-file suffix.
	 */
	private String getFileExtension(URL url) {
    	String fileName=url.getFile();
    	fileName=fileName.substring(fileName.lastIndexOf('/') + 1);
        try {
        	fileName=URLDecoder.decode(fileName,"UTF8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        
        return fileName.substring(fileName.lastIndexOf("."));
    }

	private void initComponents() {
        contentPanel = new JPanel();
        progressBar = new JProgressBar();
        buttonPanel = new JPanel();
        cancelButton = new JButton();
        statusLabel = new JLabel();

        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.X_AXIS));

        // The window's close button does nothing; only the cancel button or the end of the update
        // closes the dialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Actualizare");
        contentPanel.setLayout(new GridBagLayout());

        contentPanel.setBorder(BorderFactory.createTitledBorder(""));
        contentPanel.setPreferredSize(new Dimension(500, 150));

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        contentPanel.add(progressBar, gridBagConstraints);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        cancelButton.setText("Anuleaza");
        cancelButton.setPreferredSize(new Dimension(120, 23));
        cancelButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        buttonPanel.add(cancelButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        contentPanel.add(buttonPanel, gridBagConstraints);

        statusLabel.setText("Va rugam asteptati cat timp sunt descarcate fisierele de actualizare...");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        contentPanel.add(statusLabel, gridBagConstraints);

        getContentPane().add(contentPanel);

        pack();
    }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // Runs the update check with an empty list before opening the dialog, whose download reads
        // Common.lastMessage.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
            	try {
					Common.checkForUpdates(new Vector<Firma>());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
                new JDialogUpdate(null, true).setVisible(true);
            }
        });
    }
}
