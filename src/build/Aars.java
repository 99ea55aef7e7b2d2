// Build helper, run by exec-maven-plugin in generate-sources: jetifies the AARs that Maven resolved, unpacks their
// classes onto the class paths and runs Debian's aapt for R (app and libraries) and the resource apk Robolectric reads.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Paths are relative, so this must run from the project root; jetify, unpack and aapt run in that
 * order because each step reads the previous step's output.
 */
public class Aars {
    public static void main(String[] args) throws Exception {
        // Only AARs in the test list are processed, so it must hold every main one too; the main
        // list only decides the class folder and whether resources count.
        List<String> main = read("target/aars.txt"), all = read("target/aars-test.txt");
        Path jetified = Files.createDirectories(Path.of("target/jetified"));
        Set<FileMapping> mappings = new LinkedHashSet<>();
        // Outputs keep the AAR's file name, so two AARs with the same name in different folders
        // would share one output.
        for (String aar : all) mappings.add(new FileMapping(new File(aar), jetified.resolve(name(aar)).toFile()));
        Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false,
            null, TimestampsPolicy.Companion.getKEEP_PREVIOUS()).transform2(mappings, true, false);

        // aapt lets the leftmost -S folder win a clash, so the app's own res beats any library res
        // added below.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
            "-I", "/usr/share/android-framework-res/framework-res.apk", "-M", "src/main/AndroidManifest.xml",
            "-S", "src/main/res", "-A", "src/main/assets", "-J", "target/generated-sources/r",
            "-F", "target/android/resources.ap_"));
        List<String> packages = new ArrayList<>();
        for (String aar : all) {
            Path out = Path.of("target/aar", name(aar));
            unzip(jetified.resolve(name(aar)), out);
            unzip(out.resolve("classes.jar"), Path.of(main.contains(aar) ? "target/classes" : "target/test-classes"));
            Path res = out.resolve("res");
            if (main.contains(aar) && Files.isDirectory(res) && res.toFile().list().length > 0) {
                aapt.addAll(List.of("-S", res.toString()));
                // The first package attribute names the library's R package; with none, its res is
                // still compiled in but gets no R of its own.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(out.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
        }
        // Colon-joined, e.g. a.b and c.d give a.b:c.d; with no packages an empty string is passed.
        aapt.addAll(List.of("--extra-packages", String.join(":", packages)));
        Files.createDirectories(Path.of("target/generated-sources/r"));
        Files.createDirectories(Path.of("target/android"));
        // A non-zero aapt exit fails the build.
        if (new ProcessBuilder(aapt).inheritIO().start().waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static List<String> read(String file) throws Exception {
        String text = Files.readString(Path.of(file)).trim();
        // Trim drops the trailing newline; a blank file gives no paths instead of one empty path.
        return text.isEmpty() ? List.of() : Arrays.asList(text.split(File.pathSeparator));
    }

    static String name(String aar) {
        return new File(aar).getName();
    }

    static void unzip(Path zip, Path to) throws Exception {
        // An AAR without classes.jar lands here and is skipped.
        if (!Files.exists(zip)) return;
        try (ZipFile file = new ZipFile(zip.toFile())) {
            for (ZipEntry entry : file.stream().toList()) {
                Path target = to.resolve(entry.getName());
                if (entry.isDirectory()) continue;
                Files.createDirectories(target.getParent());
                // Files are overwritten, so reruns work and a class repeated across AARs ends up
                // as the last one written.
                Files.copy(file.getInputStream(entry), target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
