/*
 * Starts the desktop program. It first allows only one running instance, then sets the Swing
 * defaults, locale and logging, and picks a Windows registry key from the edition number. From
 * there it takes one of two paths: the short tray-mode path for the argument "/s", or the full
 * start-up. The full start-up shows a splash screen and syncs install data in the registry. It
 * then starts the network server or waits for it, checks for updates, loads a helper class from a
 * separate jar, and opens the maximized main frame. An exception that reaches the outer handler in
 * main shows an error dialog and ends start-up.
 */
package norsatro;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketException;
import java.security.Security;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.LogManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import norsatro.frames.JDialogError;
import norsatro.frames.JDialogUpdate;
import norsatro.frames.MainJFrame;
import norsatro.swingutils.JDialogSplashScreen;
import norsatro.systray.SysTray;
import norsatro.utils.SBUtils;
import norsatro.utils.jar.JarClassLoader;
import norsatro.xmlrpc.Server;

@SuppressWarnings("all")
public class Main {
    
    /**
     * Set by main when the main frame is built and also copied to Common.mainFrame; it stays null
     * during the whole tray-mode run.
     */
    public static MainJFrame mainFrame;    
    
    
    /**
     * The order of steps matters here: the UI defaults must be in place before the first dialog,
     * the company list is read only after a network client has reached its server, and the look
     * and feel is switched only after the main frame exists so updateComponentTreeUI can restyle
     * it.
     */
    public static void main(String[] args) {
        try {
            System.out.println("java: "+System.getProperty("java.version"));
            //noMultiInstance
            try {
                System.out.println(new File(".").getAbsolutePath());
                
                // Passing Common.okArgument as the first argument skips both the single-instance
                // check and the listener, so such a launch can run beside another copy.
                if (args != null && args.length > 0 && args[0].equals(Common.okArgument)) {
                    //instance check skipped
                } else {
                    //do not allow multiple instances
                    if (!ApplicationInstanceManager.registerInstance()) {
                        System.out.println("Another instance of this application is already running.  Exiting.");
                        System.exit (0);
                    }
                    // When a later launch is detected, the running copy brings its showing main
                    // frame to the front, or else asks the tray icon to open the main window; with
                    // neither present nothing happens.
                    ApplicationInstanceManager.setApplicationInstanceListener(new ApplicationInstanceManager.ApplicationInstanceListener() {

                        @Override
                        public void newInstanceCreated() {
                            System.out.println("New instance detected...");
                            if (Common.getMainFrame()!=null && Common.getMainFrame().isShowing()) {
                                Common.getMainFrame().toFront();
                            } else if (Common.sysTray!=null) {
                                Common.sysTray.openMainWindow();
                                return;
                            }
                        }
						
                    });
                }                
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs before any dialog or frame is built, since Swing components read these defaults
            // when they are created; the error message at the missing-folder check below already
            // uses them.
            Main.setupUiDefaults();
            Locale.setDefault(Locale.US);
            // Strict parsing makes out-of-range fields, such as day 32, fail instead of rolling
            // over into the next month.
            Common.dateFormat.setLenient(false);
            Common.isoDateFormat.setLenient(false);
            
            // The logging configuration path is relative to the working directory;
            // readConfiguration throws if that file can't be read, which ends start-up through the
            // outer handler.
            System.getProperties().put("java.util.logging.config.file","log/logging.properties");
            LogManager.getLogManager().readConfiguration();
            
            // The edition number is parsed from text: a non-numeric value throws and ends
            // start-up, and a number outside 1 to 5 leaves Common.registryKey as it was. Edition 3
            // picks one of two keys depending on whether this copy is the server.
            switch (Integer.parseInt(Common.getVersiune())) {
                case 1:
                    Common.registryKey = "\"HKLM\\Software\\Intelligent IT\\Smart Bill 2009 Standard\"";
                    break;
                case 2:
                    Common.registryKey = "\"HKLM\\Software\\Intelligent IT\\Smart Bill 2009 Profesional\"";
                    break;
                case 3:
                    if (Common.isServer()) {
                        Common.registryKey = "\"HKLM\\Software\\Intelligent IT\\Smart Bill 2009 Profesional Plus\"";
                    } else {
                        Common.registryKey = "\"HKLM\\Software\\Intelligent IT\\Smart Bill 2009 Client Retea\"";
                    }
                    break;
                case 4:
                    Common.registryKey = "\"HKLM\\Software\\Intelligent IT\\Smart Bill Gestiune Magazin\"";
                    break;
                case 5:
                    Common.registryKey = "\"HKLM\\Software\\Intelligent IT\\Smart Bill Gestiune Plus\"";
                    break;
            }
            
            // The Run key path kept in Common.cachedCif is used in tray mode to delete the autorun
            // value.
            Common.cachedCif = "\"HKLM\\Software\\Microsoft\\Windows\\CurrentVersion\\Run\"";
            if (Common.isUnixLike) {
            }

            // Without the companies folder, relative to the working directory, main shows an error
            // and returns.
            if (!new File("./firme").exists()) {
                Messages.showError(null, "Smart Bill nu a fost bine instalat (sau dezinstalat)."
                    + "\nReinstalati sau luati legatura cu dep .tehnic (suport@app-vendor.example)!", "Atentie");
                //exit
                return;
            }
            // a network client takes the list from the server, so it first waits for it (or for new settings)
            if (Common.isClient()) Common.waitForServer();
            // Loaded once and shared by tray mode, the update check and the main frame.
            Vector<Firma> firme = Firma.getFirmeList();
            try {
                //started in system tray mode
                if (args != null && args.length > 0 && args[0].equals("/s")) {
                    long it = Common.getInstallationTime();
                    long now = System.currentTimeMillis();
                    // Whole days since installation at 86,400,000 ms per day, truncated toward
                    // zero, so 10 days and 5 hours gives 10. Fewer than 7 days either way, for
                    // example 3, or -3 when the stored time lies in the future, exits at once
                    // without a tray icon.
                    long days = (now - it) / (24 * 3600 * 1000);
                    if (Math.abs(days) < 7) {
                        System.exit(0);
                    }
                    int r = 0;
                    for (Firma f : firme) {
                        try {
                            // A company whose lookup throws is skipped, so it can't end tray mode
                            // on its own.
                            r = Common.getRemainingDays(f.getDenumire(), f.getCif(), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        // Any company with negative remaining days removes the NorsaTroSys
                        // autorun entry and ends the process, so the tray icon is not created.
                        if (r < 0) {
                            //remove from autorun
                            try {
                                Runtime.getRuntime().exec("reg delete " + Common.cachedCif + " /v NorsaTroSys /f");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            System.exit(0);
                        }
                    }
                    // The tray takes the days used since the installation (it shows 31 - d days
                    // left), not r; the tray is built on the event thread.
                    final int d = (int) days;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            Common.sysTray = new SysTray(d);
                        }
                    });
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(1);
            }
            
            //load splash screen
            JDialogSplashScreen splash = new JDialogSplashScreen();
            Main.mainFrame = null;

            try {            
                // Registry sync runs only where isUnixLike is false, because it shells out to the
                // Windows reg tool.
                if (!Common.isUnixLike) {
                    Process process = Runtime.getRuntime().exec("reg query " + Common.registryKey + " /v int");
                    BufferedReader br=new BufferedReader(new InputStreamReader(process.getInputStream()));
                    
                    String line = "";
                    // Reads the query output up to the first line containing "int"; if no line
                    // does, line ends as null.
                    while ((line = br.readLine()) != null) {                    
                        if (line.indexOf("int")>=0) {
                            break;
                        }
                    }
                    br.close();
                    //extract the integer representing the install timestamp
                    Pattern p=Pattern.compile("\\d{1,}");
                    Matcher m=p.matcher(line!=null ? line:"");
                    if (m.find()) {                            
                        line=m.group();
                    } else {
                        //not found, add key for this timestamp
                        String regAdd="reg add "+Common.registryKey+" /v int /t REG_SZ /d "+System.currentTimeMillis()+" /f";
                        process = Runtime.getRuntime().exec(regAdd);                        
                    }
                    
                    //compare install paths
                    String cd=new File(".").getCanonicalPath();
                    if (Common.getInstallPath()==null || !cd.toLowerCase().equals(Common.getInstallPath().toLowerCase())) {
                        String regAdd="reg add "+Common.registryKey+" /v InstallPath /t REG_SZ /d "+"\""+cd+"\""+" /f";                        
                        process=Runtime.getRuntime().exec(regAdd);
                        System.err.println("updated registry InstallPath to "+cd+" "+regAdd);
                    }
                    
                    //compare install versions                    
                    String installedVersion=Common.getInstallVersion();
                    // Drops everything up to and including the first dot, so "3.12.4" gives
                    // "12.4"; with no dot indexOf is -1 and the whole string is kept. The registry
                    // Version value is rewritten when missing or different, ignoring case.
                    String version=Common.appVersion.substring(Common.appVersion.indexOf(".")+1);                    
                    if (installedVersion==null || !version.toLowerCase().equals(installedVersion.toLowerCase())) {
                        String regAdd="reg add "+Common.registryKey+" /v Version /t REG_SZ /d "+"\""+version+"\""+" /f";                        
                        process=Runtime.getRuntime().exec(regAdd);
                        System.err.println("updated registry Version to "+version+" "+regAdd);
                    } 
                    
                }                
            } catch (Exception e) {
                e.printStackTrace();
            }            
            // Sets the scale for the advanceProgress steps that follow.
            final int maxBar = 7;
            splash.setBarMaximum(maxBar);
            
            try {
                // A time-to-live of 0 stops the JVM from caching DNS answers, successful or
                // failed, so each lookup resolves the host again.
                Security.setProperty("networkaddress.cache.ttl" , "0");
                Security.setProperty("networkaddress.cache.negative.ttl" , "0");
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // The server starts only when this copy is the server and
            // Versiuni.isBlocked(Facilitate.RETEA) is true. A SocketException shows a message
            // naming the configured port, and any other failure shows the error dialog; in both
            // cases start-up continues without the server.
            if (Common.isServer() && Versiuni.isBlocked(Facilitate.RETEA)) {
                splash.advanceProgress("Pornire server");                
                try {
                    Server.start();
                    splash.advanceProgress("Serverul a fost pornit");                    
                } catch (SocketException be){
                    Messages.showError(null, "Server-ul nu a putut fi pornit. \nEste posibil ca portul "+Common.properties.getProperty("port")+
                        " sa fie deja folosit! \nSchimbati portul sau inchideti programul care foloseste portul respectiv.", "Eroare");
                } catch (Exception ex) {
                    new JDialogError(null, ex).setVisible(true);
                }                
            } else {
                splash.advanceProgress("Smart Bill se incarca. Va rugam asteptati cateva momente.");
            }
            Thread.sleep(300);
            
            splash.advanceProgress("Smart Bill se incarca. Va rugam asteptati cateva momente.");
            
            // Exits with status 1 if the companies folder has vanished since the earlier check,
            // and calls Common.recordSave after the updates.
            if (Common.isServer()) {
                // check if we have databases
                if (!new File("./firme").exists()) {
                    System.exit(1);
                }
                // apply pending server-side updates
                Updates.applyUpdatesToDefault();
                Common.recordSave();
            }                                    
           
            //check for updates
            splash.advanceProgress("Verificare de versiuni noi aparute");            
            try {
                Common.checkForUpdates(firme);
                
                // An empty Common.lastMessage after the check means no newer version; any text
                // means one is available, and only a network client then opens the update dialog.
                if (Common.lastMessage.equals("")) {
                    splash.advanceProgress("Nu sunt disponibile versiuni mai noi!");
                } else {
                    splash.advanceProgress("Sunt disponibile versiuni mai noi!");
                    if ((!Common.lastMessage.equals("") && Common.isClient())) {
                        JDialogUpdate dup=new JDialogUpdate(null, true);
                        dup.setVisible(true);
                    }
                }
                Thread.sleep(500);
            } catch (Exception e) {                
                splash.advanceProgress(e.getMessage(), Color.RED);
            }  

            splash.advanceProgress("Smart Bill se incarca. Va rugam asteptati cateva momente.");            
            // A client waits for the server again and compares its full appVersion with the first
            // element of getServerVersion; any difference exits with status 1.
            if (Common.isClient()) {
                splash.advanceProgress("Conectare la server");
                Common.waitForServer();
                //check version
                if (!Common.appVersion.equals(Common.getServerVersion()[0])) {
                    Messages.showError(null, "Pe server ruleaza alta versiune Smart Bill.\nVersiunile pe server si pe client retea trebuie sa coincida.", "Eroare");
                    System.exit(1);
                }
                splash.advanceProgress("Conectare la server reusita");
            }
            
            try {
                // Loads norsatro.utils.Utils through its own loader from the separate jar and
                // creates it with the no-argument constructor. Common.utils is set only if the
                // object implements SBUtils; otherwise, or on any failure, it keeps its earlier
                // value and start-up continues.
                JarClassLoader jarLoader=new JarClassLoader("lib/utils-1.0.0.jar");
                Class utilsClass=jarLoader.loadClass("norsatro.utils.Utils", true);
                Object utilsObject=utilsClass.newInstance();
                if (utilsObject instanceof SBUtils) {
                    Common.utils = (SBUtils)utilsObject;
                }                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            //open mainframe
            Main.mainFrame = new MainJFrame(firme);
            // Stored in Common as well, so code that reads Common.mainFrame can reach the frame.
            Common.mainFrame = Main.mainFrame;
            splash.advanceProgress("Initializare completa!");
            Thread.sleep(500);
            splash.setVisible(false);
            if (mainFrame == null) {
                Main.mainFrame = new MainJFrame(firme);
            }
            // The system look and feel is applied once the frame exists, and updateComponentTreeUI
            // restyles the components the frame has already built.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            SwingUtilities.updateComponentTreeUI(mainFrame);
            System.gc();
            // Maximized before it becomes visible, so the frame appears at full size.
            mainFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
            mainFrame.setVisible(true);
        } catch (Exception e) {
            JDialogError die=new JDialogError(null, e);
            die.setVisible(true);
            e.printStackTrace();
            return;
        }
    }
    
    /**
     * Builds one instance of each given class through a declared (Frame, boolean) constructor,
     * called with a null owner and true, and advances the splash once per instance built. A class
     * without that constructor, or whose construction throws, is skipped silently, and a null
     * array does nothing. The instances are not kept, so only the side effects of construction
     * remain.
     */
    private static void instantiateFrames(Class[] classArray, JDialogSplashScreen splash) {
        if (classArray != null) {
            //instantiate each class through its (Frame, boolean) constructor, if it has one
            for (int i = 0; i < classArray.length; i++) {
                Class frameClass = classArray[i];
                @SuppressWarnings("rawtypes")
                Class[] partypes = new Class[2];
                partypes[0] = Frame.class;
                partypes[1] = Boolean.TYPE;
                Constructor constructor = null;
                try {
                    constructor = frameClass.getDeclaredConstructor(partypes);
                } catch (SecurityException | NoSuchMethodException e) {
                    /*Continue */                    
                }
                Object[] arglist = new Object[2];
                arglist[0] = null;
                arglist[1] = new Boolean(true);
                try {
                    if (constructor != null) {
                        constructor.newInstance(arglist);
                        splash.advanceProgress("Smart Bill se incarca. Va rugam asteptati cateva momente.");
                    }
                } catch (java.lang.IllegalArgumentException | InvocationTargetException | InstantiationException | IllegalAccessException e) { /*Continue*/ } 
                catch (Exception e) { }                
            }
        }
    }
    
    /**
     * Puts Romanian button labels, a white and blue colour scheme and Verdana fonts (10 point, 12
     * for menus) into the UIManager defaults. Only components built afterwards pick these up, so
     * it must run before the first one.
     */
    public static void setupUiDefaults(){
                UIManager.put("OptionPane.okButtonText", "Ok");
                UIManager.put("OptionPane.yesButtonText", "Da");
                UIManager.put("OptionPane.noButtonText", "Nu");
                UIManager.put("OptionPane.cancelButtonText", "Renunta");
                UIManager.put("FileChooser.openButtonText", "Alege");
                UIManager.put("FileChooser.saveButtonText", "Salveaza");
                UIManager.put("FileChooser.cancelButtonText", "Renunta");		
		Color blue=new Color(17, 157, 229);
                Color blue_tabel=new Color(0, 102, 153);
                Color white=new Color(255,255,255);
		Font font = new Font("Verdana", Font.PLAIN, 10);
		Font menu_font = new Font("Verdana", Font.PLAIN, 12);
		
		UIManager.put("Button.background", white);
		UIManager.put("TextField.foreground", blue);
		UIManager.put("TextArea.foreground",blue);
		UIManager.put("Panel.background", white);
		UIManager.put("Menu.background", UIManager.getColor("Menu.background"));
		UIManager.put("MenuBar.background", UIManager.getColor("Menu.background"));
		UIManager.put("MenuItem.background", UIManager.getColor("Menu.background"));
		UIManager.put("Menu.selectionBackground", new Color(17, 157, 229));
		UIManager.put("MenuItem.selectionBackground", new Color(17, 157, 229));
		UIManager.put("Menu.submenuPopupOffsetX", 0);
                UIManager.put("ComboBox.background", white);
		UIManager.put("ComboBox.foreground", blue);
		UIManager.put("ComboBox.selectionBackground", new Color(17, 157, 229));
		UIManager.put("CheckBox.background", white);
		UIManager.put("OptionPane.background", white);
		UIManager.put("RadioButton.background", white);
                UIManager.put("List.background", white);
		UIManager.put("FormattedTextField.foreground", blue);
		UIManager.put("FormattedTextField.background", white);
                UIManager.put("TitledBorder.font", font);
                UIManager.put("Table.font", font);
                UIManager.put("ToolTip.font", font);
                UIManager.put("Label.font", font);
                UIManager.put("TextField.font", font);
		UIManager.put("TextArea.font", font);
		UIManager.put("CheckBox.font", font);
		UIManager.put("ComboBox.font", font);
		UIManager.put("RadioButton.font", font);
		UIManager.put("FormattedTextField.font", font);
		UIManager.put("MenuBar.font", menu_font);
		UIManager.put("MenuItem.font", menu_font);
		UIManager.put("Menu.font", menu_font);
                UIManager.put("Button.font", font);
                UIManager.put("List.font", font);
		UIManager.put("TableHeader.background", blue_tabel);
		UIManager.put("ScrollPane.background", white);
                UIManager.put("TableHeader.foreground", Color.WHITE);
                UIManager.put("Table.evenRowColor", Color.WHITE);
                UIManager.put("Table.oddRowColor", new Color(231, 237, 249));
                UIManager.put("TabbedPane.background", new Color(240, 240, 240));		
                UIManager.put("TableHeader.cellBorder", BorderFactory.createEmptyBorder());
                UIManager.put("TitledBorder.titleColor", Color.BLACK);                
                UIManager.put("Table.selectionBackground", new Color(190,218,255));
                UIManager.put("Table.selectionForeground", Color.BLACK);
                UIManager.put("TextField.alertColor", Color.PINK);
		UIManager.put("TextField.alertForegroundColor",Color.black);
		UIManager.put("TextArea.inactiveBackground", "TextField.inactiveBackground");                
	}
    /**
     * Parses the Java version text up to, not including, its second dot. "1.8.0_181" stops at
     * index 3 and gives 1.8, "11.0.2" gives 11.0, and "17", with no dot, gives 17.0. A suffix
     * before the second dot, as in "17-ea", makes parseDouble throw NumberFormatException.
     */
    static double getVersion() {
        String version = System.getProperty("java.version");
        int pos = 0, count = 0;
        for (; pos < version.length() && count < 2; pos++) {
            if (version.charAt(pos) == '.') {
                count++;
            }
            if (count > 1) {
                break;
            }
        }
        return Double.parseDouble(version.substring(0, pos));
    }
}
