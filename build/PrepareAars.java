// Build step run by the pom (maven-antrun-plugin): unpacks the AAR libraries into the class output folders,
// jetifies those still compiled against android.support, readies their res/ for Debian's aapt v1 and runs aapt,
// which makes R for the app (cn.misatix.hookup) and every library package, and target/resources.ap_ for Robolectric.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Paths are relative to the working directory, so the step runs from the project root; Files.list
 * throws if target/aars or target/test-aars is missing.
 */
public class PrepareAars {
    // their R classes are first-commit files
    static final Set<String> OWN_R = Set.of("androidx.cardview", "com.github.zalrivio");

    /**
     * args[0] is read only after every AAR is unpacked, and it goes to aapt as -I, the base
     * package the resources link against.
     */
    public static void main(String[] args) throws Exception {
        Path target = Paths.get("target");
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        Set<String> appAars = new HashSet<>();
        // aars must come first because it fills appAars; a test AAR with the same file name is
        // then skipped rather than unpacked a second time.
        for (String kind : new String[]{"aars", "test-aars"}) {
            Path out = target.resolve(kind.equals("aars") ? "classes" : "test-classes");
            Files.createDirectories(out);
            try (Stream<Path> s = Files.list(target.resolve(kind))) {
                // Sorting fixes the order of the -S folders. It also fixes which copy of a class
                // shared by two jars is written last and kept.
                for (Path aar : s.sorted().collect(Collectors.toList())) {
                    String name = aar.getFileName().toString();
                    if (kind.equals("aars")) appAars.add(name); else if (appAars.contains(name)) continue;
                    aar = jetifyIfNeeded(aar, target.resolve("jetified"));
                    Path dir = target.resolve("aar-res").resolve(name.replace(".aar", ""));
                    unpack(aar, out, dir);
                    Path manifest = dir.resolve("AndroidManifest.xml");
                    if (Files.exists(manifest)) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                        // Test AARs and the OWN_R packages add no name, so aapt writes no R for
                        // them.
                        if (m.find() && !OWN_R.contains(m.group(1)) && kind.equals("aars")) packages.add(m.group(1));
                    }
                    if (kind.equals("aars") && Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
                }
            }
        }
        // -m makes the package folders under -J, and --auto-add-overlay lets later -S folders add
        // resource names that earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--custom-package", "cn.misatix.hookup", "-J", "target/generated-sources/r",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(Paths.get("src/main/assets"))) { cmd.add("-A"); cmd.add("src/main/assets"); }
        // The app package already gets its R through --custom-package, so it is removed from the
        // extra list.
        packages.remove("cn.misatix.hookup");
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-I", args[0], "-F", "target/resources.ap_"));
        Files.createDirectories(Paths.get("target/generated-sources/r"));
        // inheritIO puts aapt's messages in the build log, and a non-zero exit fails the build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    /**
     * Returns the AAR unchanged unless one of its class jars refers to android/support/. In that
     * case the jetifier writes a rewritten copy under the same name in dir, and that path is
     * returned. Names starting androidx. or com.google. are never opened.
     */
    static Path jetifyIfNeeded(Path aar, Path dir) throws Exception {
        String name = aar.getFileName().toString();
        if (name.startsWith("androidx.") || name.startsWith("com.google.")) return aar;
        boolean support = false;
        try (ZipFile z = new ZipFile(aar.toFile())) {
            ZipEntry e = z.getEntry("classes.jar");
            if (e != null) {
                ZipInputStream jar = new ZipInputStream(z.getInputStream(e));
                // ISO-8859-1 maps each byte to one char, so the text search sees the raw class
                // bytes; the loop stops at the first hit.
                while (!support && jar.getNextEntry() != null)
                    support = new String(jar.readAllBytes(), "ISO-8859-1").contains("android/support/");
            }
        }
        if (!support) return aar;
        Files.createDirectories(dir);
        Path out = dir.resolve(name);
        Files.deleteIfExists(out);
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, true, null)
                .transform2(Set.of(new FileMapping(aar.toFile(), out.toFile())), true, false);
        return out;
    }

    static void unpack(Path aar, Path classes, Path dir) throws IOException {
        try (ZipFile z = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    unjar(z.getInputStream(e), classes);
                } else if (n.equals("AndroidManifest.xml") || n.startsWith("res/")) {
                    byte[] b = z.getInputStream(e).readAllBytes();
                    // Only XML under res/ is rewritten; binary resources are copied byte for byte.
                    if (n.startsWith("res/") && n.endsWith(".xml")) b = fixRes(n, new String(b, "UTF-8")).getBytes("UTF-8");
                    Path f = dir.resolve(n);
                    Files.createDirectories(f.getParent());
                    Files.write(f, b);
                }
            }
        }
    }

    static void unjar(InputStream in, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // META-INF files from different jars would overwrite one another in one folder, so
            // only META-INF/services/ is kept, for ServiceLoader.
            if (e.isDirectory() || n.endsWith("module-info.class")
                    || (n.startsWith("META-INF/") && !n.startsWith("META-INF/services/"))) continue;
            Path f = classes.resolve(n);
            Files.createDirectories(f.getParent());
            Files.write(f, zin.readAllBytes());
        }
    }

    // the three rewrites Debian's aapt v1 needs in library resources
    static String fixRes(String name, String xml) {
        if (name.startsWith("res/values")) {
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // Drops the format of an android: attr whether it stands before or after the name:
            // <attr format="dimension" name="android:textSize"/> becomes <attr
            // name="android:textSize"/>.
            xml = xml.replaceAll("<attr (format=\"[^\"]*\" )?name=\"(android:[^\"]+)\" ?(format=\"[^\"]*\")?", "<attr name=\"$2\"");
        } else {
            // A layout value such as "@id/title" becomes "@+id/title", so the file declares the id
            // it refers to.
            xml = xml.replace("\"@id/", "\"@+id/");
        }
        return xml;
    }
}
