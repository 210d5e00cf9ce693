/*
 * Zips a company folder that holds one database file into a .sbf archive. It then checks that the
 * archive names the company folder and that extracting it restores the file's bytes under that
 * folder.
 */
package norsatro;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The backup (.sbf) and restore jobs rest on these: a company folder zipped and extracted again. */
public class ZiperTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void backupRestoresTheCompanyFolder() throws Exception {
        File firma = new File(tmp.getRoot(), "firme/Test SRL/dbfile");
        firma.mkdirs();
        Files.write(new File(firma, "facturi.db").toPath(), "data".getBytes());
        File sbf = new File(tmp.getRoot(), "backup/b.sbf");
        // zipFolder gets the company folder, not dbfile, so the archive keeps Test SRL on top;
        // getCompanyFolder reports that folder and extraction recreates it.
        Ziper.zipFolder(firma.getParentFile().getPath(), sbf);

        assertEquals("Test SRL", Ziper.getCompanyFolder(new ZipFile(sbf)));
        File to = tmp.newFolder("restore");
        Ziper.extractAllTo(new ZipFile(sbf), to.getPath());
        assertEquals("data", new String(Files.readAllBytes(new File(to, "Test SRL/dbfile/facturi.db").toPath())));
    }
}
