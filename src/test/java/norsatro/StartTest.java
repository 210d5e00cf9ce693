package norsatro;

import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JMenuBar;

import norsatro.db.DBAccess;
import norsatro.frames.MainJFrame;

import org.junit.Test;

/** Jobs A1, A2, A4, A4b: a first start on an empty run folder, through the first-run choice, into the test company. */
public class StartTest {

    @Test public void firstRunWithTheTestCompanyOpensTheMainWindow() throws Exception {
        MainJFrame frame = TestCompany.start();
        assertEquals("_FIRMATEST_", DBAccess.getFirmakey());
        assertTrue(new File(Common.getFirmaDbPath("_FIRMATEST_")).exists());
        JMenuBar bar = frame.getJMenuBar();
        assertEquals("Intrari", bar.getMenu(0).getText());
        assertEquals("admin", Common.getLoggedUser().getUserName());
    }
}
