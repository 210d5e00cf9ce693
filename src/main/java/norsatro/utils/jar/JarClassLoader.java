package norsatro.utils.jar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Loads classes from a jar file given by its path. As with the system class loader, a class the
 * program already has (its own interfaces such as SBUtils included) is taken from the program, so
 * objects made from the jar's classes can be used through those types; the jar supplies the rest.
 */
public class JarClassLoader extends ClassLoader {

    private final String jarFile;

    public JarClassLoader(String jarFile) {
        // Using this class's own loader as the parent means parent-first delegation gives the
        // program's classes precedence over the jar's.
        super(JarClassLoader.class.getClassLoader());
        this.jarFile = jarFile;
    }

    @Override
    public synchronized Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
        // synchronized lets only one class load at a time through this loader, so no class is
        // defined twice, which defineClass refuses with LinkageError.
        return super.loadClass(className, resolve);
    }

    /**
     * Reads the class from the jar; called only for classes the program does not have.
     */
    @Override
    protected Class<?> findClass(String className) throws ClassNotFoundException {
        // The jar is opened and closed for each class, so no file stays open between loads.
        try (JarFile jar = new JarFile(jarFile)) {
            // Nested classes have names such as Outer$Inner, which map to Outer$Inner.class.
            JarEntry entry = jar.getJarEntry(className.replace('.', '/') + ".class");
            if (entry == null) {
                throw new ClassNotFoundException(className);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = jar.getInputStream(entry)) {
                byte[] buf = new byte[8192];
                int n;
                // read blocks until data comes, so it returns 0 only for an empty buffer; -1 ends
                // the stream.
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
            }
            // No protection domain is given, so the class gets the default one.
            return defineClass(className, bytes.toByteArray(), 0, bytes.size());
        } catch (IOException e) {
            // Read errors reach the caller as ClassNotFoundException, with the cause kept.
            throw new ClassNotFoundException(className, e);
        }
    }
}
