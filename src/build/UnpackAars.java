/*
 * Copies the .class entries of each AAR's inner classes.jar into outDir, keeping their package
 * paths. The inner jar is read as a stream through a second zip reader, so it is never written to
 * disk.
 */
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/** Build helper: unpacks the classes.jar of each AAR in a folder into a class folder (Maven puts no AAR on a class path).
 *  Args: aarDir outDir [skipDir] - AARs also found in skipDir are left out. */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        File[] aars = new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"));
        // listFiles gives null when aarDir is missing or not a folder, and then nothing is done.
        if (aars == null) return;
        for (File aar : aars) {
            if (args.length > 2 && new File(args[2], aar.getName()).exists()) continue;
            try (ZipFile zip = new ZipFile(aar)) {
                ZipEntry jar = zip.getEntry("classes.jar");
                if (jar == null) continue;
                try (ZipInputStream in = new ZipInputStream(zip.getInputStream(jar))) {
                    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                        if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                        Path out = Paths.get(args[1], e.getName());
                        Files.createDirectories(out.getParent());
                        // The copy reads only to the end of the current entry, and
                        // REPLACE_EXISTING lets a rerun overwrite earlier output.
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
