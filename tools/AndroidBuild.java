/*
 * Links an Android app's resources and those of its library archives (AARs), so the code can
 * compile and Robolectric tests can run. main reads two path-separator lists of AARs and unpacks
 * each one once under target/aars. It copies the classes from each AAR's jars into a class
 * directory, rewrites id items in resource files, and gathers resource directories and manifest
 * packages. It then runs aapt over all of them. Unpacking and rewriting must finish before aapt
 * runs, and the properties file is written only when aapt succeeds.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
 * maven-dependency-plugin listed, puts their classes on the class path (target/classes,
 * or target/test-classes for test-only AARs), links the app's and the AARs' resources with
 * Debian's aapt into target/app.apk with R classes for each package the code imports R from,
 * and tells Robolectric where the manifest and the resources apk are.
 *
 * Usage: java tools/AndroidBuild.java TARGET_DIR FRAMEWORK_RES_APK
 */
public class AndroidBuild {
    /** Packages the app's code imports R from; aapt writes the same R for each. */
    static final String[] APP_R_PACKAGES = {
        "com.selvimex.androidutils", "com.selvimex.channelconnect", "com.selvimex.components",
        "com.selvimex.customer360", "com.selvimex.iot", "com.selvimex.knowledgecenter",
        "com.selvimex.livesupport", "com.selvimex.partscatalog", "com.selvimex.pdi",
        "com.selvimex.registration", "com.selvimex.schematics", "com.selvimex.service",
        "com.selvimex.serviceplan", "com.selvimex.support", "com.selvimex.warrantyclaims"
    };

    /**
     * args[0] is the build's target directory and its parent is the project root, so /p/target
     * gives root /p; args[1] goes to aapt as -I.
     */
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        Path root = target.getParent();
        List<String> mainAars = readList(target.resolve("aar-main.txt"));
        List<String> testAars = new ArrayList<>(readList(target.resolve("aar-test.txt")));
        // An AAR in both lists stays main-only: main [a,b] and test [b,c] leave test [c], so no
        // classes are copied into both directories.
        testAars.removeAll(mainAars);

        List<Path> resDirs = new ArrayList<>();
        // The insertion order puts the fixed packages first, and the set drops an AAR package that
        // repeats one, so --extra-packages names each package once.
        Set<String> packages = new LinkedHashSet<>(Arrays.asList(APP_R_PACKAGES));
        for (String aar : mainAars) {
            Path dir = unpack(Paths.get(aar), target, target.resolve("classes"));
            Path res = dir.resolve("res");
            // An AAR with no res directory, or with an empty R.txt, adds neither a -S directory
            // nor a package.
            if (Files.isDirectory(res) && hasResources(dir)) {
                // This rewrites files in the unpacked copy, and it must happen before aapt reads
                // them.
                fixIds(res);
                resDirs.add(res);
                packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
            }
        }
        for (String aar : testAars) {
            unpack(Paths.get(aar), target, target.resolve("test-classes"));
        }

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -m makes aapt write R.java under package folders inside the -J directory, and
        // --auto-add-overlay accepts resources that appear only in AAR directories.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", root.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes,
                "-S", root.resolve("src/main/res").toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        if (Files.isDirectory(root.resolve("src/main/assets"))) {
            cmd.addAll(Arrays.asList("-A", root.resolve("src/main/assets").toString()));
        }
        cmd.addAll(Arrays.asList("-J", gen.toString(), "-F", target.resolve("app.apk").toString(),
                "--extra-packages", String.join(":", packages)));
        // This records the same colon-joined package list that aapt receives.
        Files.write(target.resolve("rpackages.txt"), String.join(":", packages).getBytes());
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build here, before the Robolectric properties are written.
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // The app's own com.selvimex.bluestar.Manifest declares the custom permissions.
        Files.deleteIfExists(gen.resolve("com/selvimex/bluestar/Manifest.java"));

        // Writing the file under test-classes puts it on the test class path.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, Arrays.asList(
                "android_merged_manifest=" + root.resolve("src/main/AndroidManifest.xml"),
                "android_resource_apk=" + target.resolve("app.apk"),
                "android_custom_package=com.selvimex.bluestar"));
    }

    static List<String> readList(Path file) throws IOException {
        List<String> out = new ArrayList<>();
        // A missing list file means there are no AARs of that kind.
        if (!Files.exists(file)) return out;
        // "a.aar:b.aar\n" on a ':' system trims and splits into two paths, and empty pieces from
        // "::" are skipped.
        for (String s : new String(Files.readAllBytes(file)).trim().split(File.pathSeparator)) {
            if (!s.isEmpty()) out.add(s.trim());
        }
        return out;
    }

    /** Unzips an AAR under target/aars once, and copies its classes into classesDir. */
    static Path unpack(Path aar, Path target, Path classesDir) throws IOException {
        // Only a trailing ".aar" is stripped, so two AARs with the same file name share one
        // directory.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aars").resolve(name);
        // The marker is keyed by the class directory's name, so a later run returns the existing
        // directory without unzipping or copying again.
        Path marker = dir.resolve(".done-" + classesDir.getFileName());
        if (Files.exists(marker)) return dir;
        unzip(Files.newInputStream(aar), dir);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
                for (Path j : ds) jars.add(j);
            }
        }
        for (Path jar : jars) {
            unzipClasses(jar, classesDir);
        }
        // The marker is created last, so an interrupted run unpacks the AAR again next time.
        Files.createFile(marker);
        return dir;
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                Path out = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside dir, such as ../x, are skipped.
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void unzipClasses(Path jar, Path classesDir) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(jar))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                // META-INF entries are skipped, so jar manifests and signatures do not pile up in
                // the shared class directory.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path out = classesDir.resolve(e.getName()).normalize();
                if (!out.startsWith(classesDir)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static boolean hasResources(Path dir) throws IOException {
        Path rtxt = dir.resolve("R.txt");
        // Only an R.txt that exists and is empty counts as having no resources; a missing R.txt
        // counts as having resources.
        return !Files.exists(rtxt) || Files.size(rtxt) > 0;
    }

    static String manifestPackage(Path manifest) throws IOException {
        // The first package="..." found anywhere in the manifest text is used, and a manifest
        // without one fails the build.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest)));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    /** aapt 1 does not read aapt2's {@code <id name="x"/>} in values files. */
    static void fixIds(Path res) throws IOException {
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res, "values*")) {
            for (Path d : dirs) {
                try (DirectoryStream<Path> files = Files.newDirectoryStream(d, "*.xml")) {
                    for (Path f : files) {
                        String s = new String(Files.readAllBytes(f), "UTF-8");
                        // For example, <id name="foo"/> becomes <item type="id" name="foo"/>; an
                        // id tag with any other attribute is not matched, and unchanged files are
                        // not rewritten.
                        String t = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                        if (!t.equals(s)) Files.write(f, t.getBytes("UTF-8"));
                    }
                }
            }
        }
    }
}
