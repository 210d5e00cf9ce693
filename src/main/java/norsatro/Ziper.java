/*
 * Packs a directory tree into a zip and unpacks archives into a target directory, using plain
 * `java.util.zip` streams. Zipping recurses between `addFolder` and `addEntry`, with each level
 * adding its folder name to the entry path. Every extraction method runs each entry name through
 * `entryTarget`, which rejects paths that resolve outside the destination. The userdata variants
 * inspect the first entry to find the archive layout and then strip the first path segment and
 * every "userdata/" segment before writing. Each `extractAll*` method closes the `ZipFile` it was
 * given.
 */
package norsatro;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Ziper {
    
 public static void zipFolder(String srcFolder, File destZipFile) throws Exception {
    ZipOutputStream zip = null;
    FileOutputStream fileWriter = null;

    // `getParentFile()` is null for a bare file name, so `destZipFile` needs a parent path
    // component.
    destZipFile.getParentFile().mkdirs();
    
    fileWriter = new FileOutputStream(destZipFile);
    zip = new ZipOutputStream(fileWriter);

    // An empty starting path makes the source folder's own name the top-level directory of the
    // archive, for example "data/firm/a.txt" is stored as "firm/a.txt".
    addFolder("", srcFolder, zip);

    zip.flush();
    zip.close();
    
}

protected static void addEntry(String path,String srcFile, ZipOutputStream zip) throws Exception {

    File folder = new File(srcFile);
    
    // Recursion happens here. A subdirectory goes back to `addFolder` with the current path, so
    // "data/firm/sub/b.txt" becomes the entry "firm/sub/b.txt".
    if (folder.isDirectory()) {
        addFolder(path,srcFile, zip);
    } else {
        byte[] buf = new byte[1024];
        int len;
        FileInputStream in = new FileInputStream(srcFile);
        // Only files get entries, so an empty directory leaves nothing in the archive.
        zip.putNextEntry(new ZipEntry(path+"/"+folder.getName()));
       
        while ((len = in.read(buf)) > 0) {
            zip.write(buf, 0, len);
        }
        in.close();
    }
     
}

protected static void addFolder(String path,String srcFolder, ZipOutputStream zip) throws Exception {
    File folder = new File(srcFolder);

    // `list()` returns null when `srcFolder` is not a readable directory, and the loop then throws
    // a `NullPointerException`.
    for (String fileName : folder.list()) {
        if (path.equals("")) {    
            addEntry(folder.getName(),srcFolder+"/"+fileName, zip);
        } else {
            addEntry(path+"/"+folder.getName(),srcFolder+"/"+fileName, zip);
        }
    }
}

public static void extractAll(ZipFile zip) throws IOException{
    Enumeration all = zip.entries();
        while (all.hasMoreElements()) {
            ZipEntry ze = (ZipEntry)all.nextElement();     
            // Entries are written relative to the process's working directory.
            extractEntry(ze,zip,"./");
        }
        zip.close();
}

public static void extractAllTo(ZipFile zip,String toDir) throws IOException {
    Enumeration all = zip.entries();
        while (all.hasMoreElements()) {
            ZipEntry ze = (ZipEntry)all.nextElement();
            extractEntry(ze,zip,toDir);
        }
        zip.close();
}

protected static void extractEntry(ZipEntry entry, ZipFile zipFile, String toDirectory) throws IOException {
        String zipName = entry.getName();
        // A leading slash is dropped so the name resolves under the target directory instead of
        // being treated as a root path.
        if (zipName.startsWith("/")) {
            zipName = zipName.substring(1);
        }
  
        // Directory entries are skipped. Parent folders are created on demand from each file's own
        // path below.
        if (zipName.endsWith("/")) {
            return;
        }
        int ix = zipName.lastIndexOf('/');
        if (!toDirectory.endsWith("/")) {
            toDirectory += "/";
        }
        // The containment check runs before any folder or file is created, so a rejected name
        // leaves the disk untouched.
        File target = entryTarget(toDirectory, zipName);
        if (ix > 0) {
            String dirName = toDirectory + zipName.substring(0, ix);
            File d = new File(dirName);
            if (!(d.exists() && d.isDirectory())) {
                // A failed `mkdirs` only logs a warning, and the `FileOutputStream` below then
                // fails if the folder is still missing.
                if (!d.mkdirs()) {
                    System.err.println("Warning: unable to mkdir "+ dirName);
                }
            }
        }
     
        FileOutputStream os = new FileOutputStream(target);
        InputStream is = zipFile.getInputStream(entry);
        int n = 0;
        byte[] b = new byte[8092];
        while ((n = is.read(b)) > 0)
        {
            os.write(b, 0, n);
        }
        is.close();
        os.close();
    }

public static String getUserdataMarker(ZipFile zip) throws IOException {
    Enumeration all = zip.entries();
        if (all.hasMoreElements()) {
            String name = ((ZipEntry)all.nextElement()).getName();
            // Only the first entry is examined, so an archive whose first entry does not begin
            // with "userdata" returns null even if later entries do.
            if (name.indexOf("userdata") == 0) {
                return "userdata";
            }
        }
        return null;
}

public static String getCompanyFolder(ZipFile zip) throws IOException {
    Enumeration all = zip.entries();
        if (all.hasMoreElements()) {
        String name = ((ZipEntry)all.nextElement()).getName();
        int ix = -1;
        // A first entry with no slash, or an empty archive, yields null. Otherwise the first
        // segment is returned, so "firm1/data.xml" gives "firm1".
        if ((ix = name.indexOf("/")) < 0) {
            return null;
        }
        String firma = name.substring(0,ix);
        return firma;
        }
        return null;
}

public static void extractUserdataAll(ZipFile zip,String toDir) throws IOException{
    Enumeration all = zip.entries();
        while (all.hasMoreElements()) {
            ZipEntry ze = (ZipEntry)all.nextElement();     
            extractUserdataEntry(ze,zip,toDir);
        }
        zip.close();
}

protected static void extractUserdataEntry(ZipEntry entry, ZipFile zipFile, String toDirectory) throws IOException {
        String zipName = entry.getName();
        
        // The leading slash is kept on purpose: "firm/userdata/rep/x.jrxml" becomes
        // "/userdata/rep/x.jrxml". An entry name with no slash makes `indexOf` return -1, and
        // `substring` then throws.
        zipName = zipName.substring(zipName.indexOf("/"));
        if (zipName.endsWith("/")) {
            return;
        }
        
        // remove the userdata folder
        zipName = zipName.replace("userdata/", "");
        
        // `substring(1)` drops that leading slash because the base already ends in "/". Continuing
        // the example, the name is now "/rep/x.jrxml", which maps to toDir + "/rep/x.jrxml", and
        // `ix` of 4 creates toDir + "/rep".
        File target = entryTarget(toDirectory + "/", zipName.substring(1));
        
        int ix = zipName.lastIndexOf('/');
        if (ix > 0) {
            String dirName = toDirectory + zipName.substring(0, ix);
            File d = new File(dirName);
            if (!(d.exists() && d.isDirectory())) {
                if (!d.mkdirs()) {
                    System.err.println("Warning: unable to mkdir "+ dirName);
                }
            }
        }
     
        FileOutputStream os = new FileOutputStream(target);
        InputStream is = zipFile.getInputStream(entry);
        int n = 0;
        byte[] b = new byte[8092];
        while ((n = is.read(b)) > 0)
        {
            os.write(b, 0, n);
           
        }
        is.close();
        os.close();

    }

/**
 * Both paths are made canonical so that "..", "." and symbolic links are resolved.
 * `Path.startsWith` compares whole name elements, so "out2/x" is not treated as inside "out",
 * while "../x" under "out/" fails and throws an `IOException`.
 */
private static File entryTarget(String baseDir, String zipName) throws IOException {
    File base = new File(baseDir).getCanonicalFile();
    File target = new File(baseDir + zipName).getCanonicalFile();
    if (!target.toPath().startsWith(base.toPath())) {
        throw new IOException("Zip entry is outside of the target directory: " + zipName);
    }
    return target;
}
  
}
