package norsatro;

import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JMenuBar;

import norsatro.db.DBAccess;
import norsatro.frames.JDialogInitial;
import norsatro.frames.JDialogTips;
import norsatro.frames.MainJFrame;

import org.junit.Test;

/** Jobs A1, A2, A4, A4b: a first start on an empty run folder, through the first-run choice, into the test company. */
public class StartTest {

    @Test public void firstRunWithTheTestCompanyOpensTheMainWindow() throws Exception {
        Thread start = new Thread(new Runnable() {
            public void run() {
                Main.main(new String[] {Common.okArgument});
            }
        });
        start.start();
        JDialogInitial initial = Gui.await(JDialogInitial.class);
        Gui.click(initial.getContentPane(), "Testare program");
        JDialogTips tips = Gui.await(JDialogTips.class);
        Gui.click(tips.getContentPane(), "Inchide");
        start.join(60000);

        MainJFrame frame = Gui.await(MainJFrame.class);
        Gui.until("login", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return Common.getLoggedUser() != null;
            }
        });
        assertEquals("_FIRMATEST_", DBAccess.getFirmakey());
        assertTrue(new File("firme/_FIRMATEST_/dbfile/facturi.db").exists() || new File(Common.testDbPath).exists());
        JMenuBar bar = frame.getJMenuBar();
        assertTrue(bar.getMenuCount() > 5);
        assertEquals("Intrari", bar.getMenu(0).getText());
    }
}
