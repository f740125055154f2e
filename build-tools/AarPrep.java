/*
 * Prepares Android library archives and resources before compilation. It reads the main and test
 * class path lists and unpacks each AAR once per change, tracked by a stamp file. It moves the
 * jars' classes into classes or test-classes and patches the library res/ XML. It then runs aapt
 * once over the app's and every library's res/ directory, and recompiles the generated R sources
 * only when they differ from the last run. Last, it writes the test configuration properties that
 * point at the manifest and the packaged resources.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;

/**
 * Build step run by exec-maven-plugin in generate-sources (Maven has no AAR unarchiver):
 * unzips the AARs that dependency:build-classpath listed, puts their classes on the class path,
 * runs Debian's aapt over the app's and the libraries' res/, compiles the R classes (only when
 * they change) and writes the properties file that Robolectric reads.
 * Arguments: project dir, build dir, app package, framework-res.apk.
 */
public class AarPrep {
    public static void main(String[] args) throws Exception {
        // Positional arguments: 0 is the project dir, 1 the build dir, 2 the app package, 3 the
        // framework-res.apk passed to aapt's -I.
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        String appPackage = args[2], framework = args[3];
        Path aarDir = target.resolve("aar"), classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        List<String> main = readList(aarDir.resolve("main.classpath"));
        List<String> test = new ArrayList<>(readList(aarDir.resolve("test.classpath")));
        // An AAR listed on both class paths counts as main only, so its classes go to classes and
        // not test-classes.
        test.removeAll(main);
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        for (String aar : concat(main, test)) {
            Path aarFile = Paths.get(aar);
            String name = aarFile.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = aarDir.resolve(name);
            boolean isTest = test.contains(aar);
            Path stamp = out.resolve(".stamp");
            // The stamp key is size, modification time in ms and test flag, e.g.
            // "2048:1000:false". A changed archive, or one that moved between main and test, no
            // longer matches, so it is extracted again.
            String mark = Files.size(aarFile) + ":" + Files.getLastModifiedTime(aarFile).toMillis() + ":" + isTest;
            if (!Files.exists(stamp) || !Files.readString(stamp).equals(mark)) {
                // The old extraction is removed first, so no files from an earlier version of the
                // archive are left behind.
                deleteTree(out);
                unzip(aarFile, out);
                // Patching runs only right after a fresh unzip, so each extracted res/ is
                // rewritten once.
                patchRes(out.resolve("res"));
                Path dest = isTest ? testClasses : classes;
                if (Files.exists(out.resolve("classes.jar"))) unzip(out.resolve("classes.jar"), dest);
                if (Files.isDirectory(out.resolve("libs"))) {
                    try (Stream<Path> libs = Files.list(out.resolve("libs"))) {
                        for (Path jar : libs.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) unzip(jar, dest);
                    }
                }
                // The stamp is written last. If any step above throws, the stamp is missing on the
                // next run and the archive is extracted again.
                Files.writeString(stamp, mark);
            }
            Path rTxt = out.resolve("R.txt");
            // This runs whether or not the archive was re-extracted, so resDirs and packages are
            // complete on cached runs too.
            if (Files.isDirectory(out.resolve("res"))) resDirs.add(out.resolve("res"));
            // Only libraries with a non-empty R.txt get an R class. The TreeSet sorts and
            // deduplicates them, so the --extra-packages argument is the same from run to run.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) packages.add(manifestPackage(out.resolve("AndroidManifest.xml")));
        }
        // aapt already writes the app package's R from the -M manifest, so only library packages
        // are passed as extra ones.
        packages.remove(appPackage);

        Path gen = target.resolve("generated-sources/aapt-new");
        // aapt writes into a fresh directory, so stale R files from a removed library cannot
        // survive.
        deleteTree(gen);
        Files.createDirectories(gen);
        // The -A option below points at this directory, so it is created in case the project has
        // no assets.
        Files.createDirectories(base.resolve("src/main/assets"));
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework,
                "-F", target.resolve("resources.ap_").toString(), "-J", gen.toString(),
                "-S", base.resolve("src/main/res").toString()));
        // Each library res/ gets its own -S after the app's. --auto-add-overlay lets them add
        // resources the app does not declare.
        for (Path res : resDirs) { cmd.add("-S"); cmd.add(res.toString()); }
        cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString());
        cmd.add("--extra-packages"); cmd.add(String.join(":", packages));
        // inheritIO sends aapt's output to the build console. A non-zero exit stops the build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Compile the R classes only when aapt's output changed (they are 1M+ lines).
        Path old = target.resolve("generated-sources/aapt");
        // Recompiles when the new output differs from the kept copy, or when the app's R.class is
        // missing from classes (for example after a clean).
        if (!sameTree(gen, old) || !Files.exists(classes.resolve(appPackage.replace('.', '/') + "/R.class"))) {
            List<String> sources;
            try (Stream<Path> s = Files.walk(gen)) {
                sources = s.filter(f -> f.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList());
            }
            JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
            List<String> jargs = new ArrayList<>(List.of("-nowarn", "-encoding", "UTF-8", "--release", "17", "-d", classes.toString()));
            jargs.addAll(sources);
            // Null streams make javac use the process's standard streams. A non-zero result fails
            // the build before the old sources are replaced.
            if (javac.run(null, null, null, jargs.toArray(new String[0])) != 0) throw new IllegalStateException("javac R failed");
            deleteTree(old);
            // The new sources replace the kept copy only after javac succeeds, so the next
            // comparison is against sources that were actually compiled.
            Files.move(gen, old);
        } else {
            deleteTree(gen);
        }

        // The path is a class path resource under test-classes. The values are absolute, so they
        // resolve wherever the tests run.
        Path props = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(props.getParent());
        Files.writeString(props, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_custom_package=" + appPackage + "\n");
    }

    static List<String> readList(Path file) throws IOException {
        if (!Files.exists(file)) return List.of();
        // A missing file gives an empty list. The content is split on the platform path separator
        // (":" on Unix) and blank pieces are dropped, e.g. "a.aar::b.aar\n" gives [a.aar, b.aar].
        return Arrays.stream(Files.readString(file).trim().split(File.pathSeparator)).filter(s -> !s.isBlank()).collect(Collectors.toList());
    }

    static List<String> concat(List<String> a, List<String> b) {
        List<String> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Takes the first package="..." attribute in the manifest text and throws when there is
        // none.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    /** aapt v1 rejects some XML that aapt2 accepts: rewrite the library copies. */
    static void patchRes(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) {
            xmls = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path xml : xmls) {
            String text = Files.readString(xml, StandardCharsets.UTF_8), fixed;
            // Any values* directory (values, values-v21, ...) gets the value rewrites. For
            // example, <id name="x"/> becomes <item type="id" name="x"/>, and format is dropped
            // from <attr> entries named android:*.
            if (xml.getParent().getFileName().toString().startsWith("values")) {
                fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
            } else {
                // Outside values, every "@id/ reference becomes "@+id/, so the id is declared
                // where it is used.
                fixed = text.replace("\"@id/", "\"@+id/");
            }
            // A file is written only when a rewrite changed it.
            if (!fixed.equals(text)) Files.writeString(xml, fixed, StandardCharsets.UTF_8);
        }
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dest.resolve(e.getName()).normalize();
                // Entries whose normalized path would leave dest are skipped, as are all META-INF/
                // entries such as jar manifests and signature files.
                if (!out.startsWith(dest) || e.getName().startsWith("META-INF/")) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // Several jars unpack into the same directory, so a later entry with the same path
                // overwrites an earlier one.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * True when b exists and every regular file under a has a byte-identical file at the same
     * relative path in b; mismatch returns -1 for equal content.
     */
    static boolean sameTree(Path a, Path b) throws IOException {
        if (!Files.isDirectory(b)) return false;
        try (Stream<Path> s = Files.walk(a)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path other = b.resolve(a.relativize(f));
                if (!Files.exists(other) || Files.mismatch(f, other) != -1) return false;
            }
        }
        return true;
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse lexical order puts "d/f/x" before "d/f" and "d/f" before "d", so each
            // directory is empty when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
