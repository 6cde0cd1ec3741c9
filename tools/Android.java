// Build tool run by pom.xml: java tools/Android.java BUILD_DIR AAPT_SKIP AAR_PATHS
// 1. unpacks each AAR under BUILD_DIR/aar (res rewritten for aapt1) and its jars into BUILD_DIR/classes;
// 2. unless AAPT_SKIP: pins src/main/res to the shipped R.java's ids (public.xml), runs aapt into
//    BUILD_DIR/resources.ap_, swaps types 0x01 (attr, as aapt1 must have it) and 0x03 (anim, as R.java has it),
//    compiles the libraries' R classes and writes Robolectric's test_config.properties.
import java.io.*;
import java.nio.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public class Android {
    static final String APP = "com.ai.headshot.app";
    static final Path RES = Path.of("src/main/res"), MANIFEST = Path.of("src/main/AndroidManifest.xml");

    /**
     * args[0] is the build directory. args[1] goes through Boolean.parseBoolean, so only a
     * case-insensitive "true" skips the resource step. args[2] lists AAR paths split on the path
     * separator, with blank parts skipped. The unpacked directories keep the given order, which
     * sets aapt's -S order and the base R package.
     */
    public static void main(String[] args) throws Exception {
        Path build = Path.of(args[0]).toAbsolutePath(), classes = build.resolve("classes");
        List<Path> aars = new ArrayList<>();
        for (String a : args.length > 2 ? args[2].split(File.pathSeparator) : new String[0])
            if (!a.isBlank()) aars.add(unpack(Path.of(a), build.resolve("aar"), classes));
        if (!Boolean.parseBoolean(args[1])) resources(build, classes, aars);
    }

    static Path unpack(Path aar, Path into, Path classes) throws IOException {
        // group's last part too: androidx.core:core and com.google.android.play:core
        Path dir = into.resolve(aar.getParent().getParent().getParent().getFileName() + "-" + aar.getFileName().toString().replaceFirst("\\.aar$", ""));
        // An existing directory means a finished unpack, since each AAR is extracted under a .tmp
        // name and moved into place only at the end. After an interrupted run, the leftover .tmp
        // is overwritten entry by entry.
        if (Files.isDirectory(dir)) return dir;
        Path tmp = Files.createDirectories(into).resolve(dir.getFileName() + ".tmp");
        unzip(Files.readAllBytes(aar), tmp);
        try (Stream<Path> s = Files.walk(tmp)) {
            for (Path p : s.filter(Files::isRegularFile).toList()) {
                String rel = tmp.relativize(p).toString().replace('\\', '/');
                if (rel.equals("classes.jar") || rel.matches("libs/[^/]*\\.jar")) unzip(Files.readAllBytes(p), classes);
                else if (rel.matches("res/[^/]+/[^/]+\\.xml")) Files.writeString(p, fixRes(rel, Files.readString(p)));
            }
        }
        Files.move(tmp, dir);
        return dir;
    }

    // aapt1 refuses <id> in values, format= on android: attrs and @id/ to ids no values file declares
    static String fixRes(String rel, String xml) {
        // In values files, <id name="x"/> becomes <item type="id" name="x"/>. format= is dropped
        // from android: attrs whether it comes after or before the name.
        if (rel.startsWith("res/values"))
            return xml.replaceAll("<id\\b", "<item type=\"id\"").replace("</id>", "</item>")
                      .replaceAll("(<attr name=\"android:[^\"]*\")\\s+format=\"[^\"]*\"", "$1")
                      .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
        // Elsewhere every "@id/x" becomes "@+id/x", so the file itself declares the id.
        return xml.replace("\"@id/", "\"@+id/");
    }

    static void unzip(byte[] zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path p = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves dir, such as ../x, are skipped, as are
                // directory entries; parents are created as files need them.
                if (!p.startsWith(dir) || e.isDirectory()) continue;
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void resources(Path build, Path classes, List<Path> aars) throws Exception {
        Path gen = build.resolve("generated-sources/r"), apk = build.resolve("resources.ap_");
        writePublic(build.resolve("pins/values/public.xml"));
        // --auto-add-overlay lets later -S directories add resources that earlier ones lack. aapt1
        // gives the leftmost -S precedence, so app resources win over the pins, and both win over
        // the libraries.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
            "-M", MANIFEST.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk",
            "-S", RES.toString(), "-S", build.resolve("pins").toString()));
        List<String> pkgs = new ArrayList<>();
        for (Path aar : aars) {
            if (Files.isDirectory(aar.resolve("res"))) Collections.addAll(cmd, "-S", aar.resolve("res").toString());
            // Each AAR's manifest package is collected once, in AAR order. The first becomes the
            // base R package, so pkgs.get(0) below needs at least one.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(aar.resolve("AndroidManifest.xml")));
            if (m.find() && !pkgs.contains(m.group(1))) pkgs.add(m.group(1));
        }
        deleteTree(gen);
        Files.createDirectories(gen);
        Collections.addAll(cmd, "-J", gen.toString(), "-F", apk.toString());
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // The APK's ids are swapped before the R source is rewritten with swapIds, so both use the
        // same type numbers.
        swapApk(apk);
        // the libraries' R classes all hold the same ids: aapt's own R (the shipped one is compiled instead) is moved
        // to the first library's package with its classes left open, and the other libraries' R classes extend it
        // (static fields resolve through superclasses), which saves much time over aapt's --extra-packages
        Path app = gen.resolve(APP.replace('.', '/') + "/R.java"), base = gen.resolve(pkgs.get(0).replace('.', '/') + "/R.java");
        // Block comments go first so that the replacements and the id pattern match only code.
        // Dropping final lets the other packages' R classes extend these.
        String java = Files.readString(app).replaceAll("(?s)/\\*.*?\\*/", "").replace("static final class", "static class")
            .replace("package " + APP + ";", "package " + pkgs.get(0) + ";");
        Files.delete(app);
        Files.createDirectories(base.getParent());
        // Flips types 01 and 03 in every app id of the source, e.g. 0x7f010004 becomes 0x7f030004,
        // matching what swapApk did to the APK.
        Files.writeString(base, swapIds(Pattern.compile("0x7f0([13])([0-9a-f]{4})"), java));
        List<String> sources = new ArrayList<>(List.of("--release", "17", "-nowarn", "-d", classes.toString(), base.toString()));
        for (String pkg : pkgs.subList(1, pkgs.size())) {
            StringBuilder r = new StringBuilder("package " + pkg + ";\npublic final class R {\n");
            // For each nested class found, such as static class string, this writes public static
            // final class string extends <base>.R.string {}.
            for (Matcher m = Pattern.compile("static class (\\w+)").matcher(java); m.find(); )
                r.append("  public static final class ").append(m.group(1)).append(" extends ").append(pkgs.get(0)).append(".R.").append(m.group(1)).append(" {}\n");
            Path f = gen.resolve(pkg.replace('.', '/') + "/R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, r.append("}\n"));
            sources.add(f.toString());
        }
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, sources.toArray(String[]::new)) != 0)
            throw new IllegalStateException("javac failed on the libraries' R classes");
        // Robolectric reads com/android/tools/test_config.properties from the test class path. It
        // is pointed at the swapped resources.ap_, the source manifest, src/main/assets and the
        // app package.
        Path config = build.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk + "\nandroid_merged_manifest=" + MANIFEST.toAbsolutePath()
            + "\nandroid_merged_assets=" + Path.of("src/main/assets").toAbsolutePath() + "\nandroid_custom_package=" + APP + "\n");
    }

    /**
     * Group 1 is the type digit and group 2 the four-digit entry; 1 and 3 trade places, e.g.
     * 0x7f030012 gives 0x7f010012.
     */
    static String swapIds(Pattern p, String s) {
        return p.matcher(s).replaceAll(m -> "0x7f0" + (m.group(1).equals("1") ? "3" : "1") + m.group(2));
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order lists children before their directory, so each directory is empty when
            // it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }

    // ---- public.xml: every resource src/main/res defines, at the shipped R.java's id ----

    static void writePublic(Path out) throws Exception {
        Map<String, String> ids = new HashMap<>(); // "type/name" -> id
        String type = null;
        // A static final class line sets the current type. An int name=0x...; line, with no spaces
        // around =, records type/name, e.g. app_name under class string gives string/app_name.
        for (String line : Files.readAllLines(Path.of("src/main/java/" + APP.replace('.', '/') + "/R.java"))) {
            Matcher c = Pattern.compile("static final class (\\w+)").matcher(line), f = Pattern.compile("int (\\w+)=(0x\\w+);").matcher(line);
            if (c.find()) type = c.group(1);
            else if (f.find()) ids.put(type + "/" + f.group(1), f.group(2));
        }
        Map<String, String> defined = new TreeMap<>(); // "type/name" -> name as res writes it
        Set<String> layoutIds = new TreeSet<>();
        try (Stream<Path> dirs = Files.list(RES)) {
            for (Path dir : dirs.filter(Files::isDirectory).sorted().toList()) {
                // The type is the directory name up to its first hyphen, so drawable-hdpi gives
                // drawable and values-night gives values.
                String t = dir.getFileName().toString().split("-")[0];
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path f : files.sorted().toList()) {
                        if (t.equals("values")) {
                            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile()).getDocumentElement();
                            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
                                if (n instanceof Element e && !e.getAttribute("name").isEmpty()) {
                                    String tag = e.getTagName();
                                    // An <item> takes its type attribute and tags ending in -array
                                    // map to array; any other tag, such as string, is its own
                                    // type. Only children with a name attribute count.
                                    String vt = tag.equals("item") ? e.getAttribute("type") : tag.endsWith("-array") ? "array" : tag;
                                    defined.put(vt + "/" + e.getAttribute("name"), e.getAttribute("name"));
                                }
                        } else {
                            // The name ends at the first dot, so ic_logo.9.png gives ic_logo, and
                            // the same name in several qualified directories collapses into one
                            // key.
                            String name = f.getFileName().toString().replaceFirst("\\..*", "");
                            defined.put(t + "/" + name, name);
                            if (f.toString().endsWith(".xml")) {
                                Matcher m = Pattern.compile("@\\+id/([\\w.]+)").matcher(Files.readString(f));
                                while (m.find()) layoutIds.add(m.group(1));
                            }
                        }
                    }
                }
            }
        }
        StringBuilder xml = new StringBuilder("<resources>\n");
        for (String id : layoutIds)
            if (defined.putIfAbsent("id/" + id, id) == null) xml.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        List<String> missing = new ArrayList<>();
        for (var d : defined.entrySet()) {
            // Looks up the R.java field name, where '.', ':' and '-' become '_', e.g.
            // style/Theme.App is found as style/Theme_App.
            String t = d.getKey().split("/")[0], id = ids.get(t + "/" + d.getValue().replaceAll("[.:-]", "_"));
            if (id == null) { missing.add(d.getKey()); continue; }
            // Anim is pinned at type 0x03 with the same entry, e.g. 0x7f010002 becomes 0x7f030002.
            // swapApk later moves it back to type 0x01, as R.java has it.
            if (t.equals("anim")) id = "0x7f03" + id.substring(6);
            xml.append("  <public type=\"").append(t).append("\" name=\"").append(d.getValue()).append("\" id=\"").append(id).append("\"/>\n");
        }
        // Any src/main/res resource without an R.java id stops the build, and all such resources
        // are listed.
        if (!missing.isEmpty()) throw new IllegalStateException("src/main/res defines resources the shipped R.java lacks: " + missing);
        Files.createDirectories(out.getParent());
        Files.writeString(out, xml.append("</resources>\n"));
    }

    // ---- types 0x01 <-> 0x03 of package 0x7f in resources.arsc and the binary XML files ----

    static void swapApk(Path apk) throws IOException {
        Path tmp = apk.resolveSibling("resources.ap_.tmp");
        try (ZipFile in = new ZipFile(apk.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e : Collections.list(in.entries())) {
                byte[] b = in.getInputStream(e).readAllBytes();
                ByteBuffer buf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) swapTable(buf);
                else if (b.length > 8 && buf.getShort(0) == 0x0003) swapXml(buf);
                ZipEntry o = new ZipEntry(e.getName());
                o.setMethod(e.getMethod());
                // A STORED entry needs its size, compressed size and CRC before putNextEntry, or
                // ZipOutputStream throws; DEFLATED entries get them while writing.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(b);
                    o.setSize(b.length);
                    o.setCompressedSize(b.length);
                    o.setCrc(crc.getValue());
                }
                out.putNextEntry(o);
                out.write(b);
            }
        }
        // The rebuilt sibling file replaces the original APK only after every entry is written.
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    static int swap(int id) {
        int t = (id >> 16) & 0xff;
        // Only package 0x7f ids of type 1 or 3 change. XOR with 2 << 16 flips bit 17, so
        // 0x7f010005 gives 0x7f030005 and back; an id of any other package stays.
        return (id >>> 24) == 0x7f && (t == 1 || t == 3) ? id ^ (2 << 16) : id;
    }

    static void swapAt(ByteBuffer b, int at) { b.putInt(at, swap(b.getInt(at))); }

    static void swapValue(ByteBuffer b, int at) { // Res_value: size, res0, dataType, data
        // Byte 3 is the value's data type. Only references, attribute references and their dynamic
        // forms (1, 2, 7, 8) carry an id in the data word.
        int type = b.get(at + 3);
        if (type == 1 || type == 2 || type == 7 || type == 8) swapAt(b, at + 4);
    }

    static void swapTable(ByteBuffer b) {
        // Chunks are walked from the table header's size onward, each step by the size field at
        // offset 4. Only the package chunk (0x0200) with id 0x7f is changed.
        for (int c = b.getShort(2); c < b.limit(); c += b.getInt(c + 4)) {
            if (b.getShort(c) != 0x0200 || b.getInt(c + 8) != 0x7f) continue;
            // The package header keeps the type-string pool's offset at byte 268, and the pool's
            // offsets array follows the pool header. Entries 0 and 2, the names of types 1 and 3,
            // are exchanged so each type keeps its name.
            int typeStrings = c + b.getInt(c + 268), offsets = typeStrings + b.getShort(typeStrings + 2);
            int first = b.getInt(offsets);
            b.putInt(offsets, b.getInt(offsets + 8));
            b.putInt(offsets + 8, first);
            int end = c + b.getInt(c + 4);
            // Inner chunks start after the package header. Type-spec (0x0202) and type (0x0201)
            // chunks hold their type id at byte 8, which flips between 1 and 3.
            for (int t = c + b.getShort(c + 2); t < end; t += b.getInt(t + 4)) {
                short kind = b.getShort(t);
                if (kind == 0x0202 || kind == 0x0201) {
                    int id = b.get(t + 8);
                    if (id == 1 || id == 3) b.put(t + 8, (byte) (id ^ 2));
                }
                if (kind != 0x0201) continue;
                // A type chunk holds its entry count at byte 12 and its entries' start at byte 16,
                // with the offsets array right after its header.
                int count = b.getInt(t + 12), entries = t + b.getInt(t + 16), idx = t + b.getShort(t + 2);
                for (int i = 0; i < count; i++) {
                    int off = b.getInt(idx + 4 * i);
                    // An offset of -1 marks an entry absent from this configuration.
                    if (off == -1) continue;
                    int e = entries + off;
                    // Flag bit 1 marks a map entry. A plain entry has one value at byte 8. A map
                    // entry has a parent id at byte 8, a count at byte 12, and then 12-byte items
                    // of name id and value from the entry's size on.
                    if ((b.getShort(e + 2) & 1) == 0) { swapValue(b, e + 8); continue; }
                    swapAt(b, e + 8);
                    int n = b.getInt(e + 12), map = e + b.getShort(e);
                    for (int k = 0; k < n; k++, map += 12) { swapAt(b, map); swapValue(b, map + 4); }
                }
            }
        }
    }

    static void swapXml(ByteBuffer b) {
        for (int c = b.getShort(2); c < b.limit(); c += b.getInt(c + 4)) {
            short kind = b.getShort(c);
            // The resource map chunk (0x0180) is an array of 4-byte attribute ids after its 8-byte
            // header. A CDATA chunk (0x0104) keeps its typed value at byte 20.
            if (kind == 0x0180) for (int i = c + 8; i < c + b.getInt(c + 4); i += 4) swapAt(b, i);
            else if (kind == 0x0104) swapValue(b, c + 20);
            else if (kind == 0x0102) {
                // For a start element (0x0102), the attribute extension gives the first
                // attribute's offset, the attribute size and the count. Each attribute's typed
                // value sits 12 bytes in.
                int ext = c + b.getShort(c + 2), at = ext + b.getShort(ext + 8), size = b.getShort(ext + 10), n = b.getShort(ext + 12);
                for (int i = 0; i < n; i++) swapValue(b, at + i * size + 12);
            }
        }
    }
}
