/*
 * Generates every data file the game loads, writing each through write or png into the folder held
 * in the static dir, so that field must point at the target folder before any generator runs. main
 * fills the resources folder in a fixed order and, given a second argument, calls content, which
 * points dir at one subfolder per catalogue item in turn and restores it at the end. The binary
 * writers build their bytes in a ByteArrayOutputStream, mixing big-endian values from
 * DataOutputStream with little-endian ones from le16 and text, and hand the result to write.
 * content copies golfer strips that images must already have written, so that call order matters.
 * Text mode returns before any generator runs and only patches the files named on the command
 * line.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import javax.imageio.ImageIO;

/**
 * Writes the game's placeholder data into a resources folder: palette, textures, the shipped
 * course (course files per language, holes), golfer 0, placeholder images and fonts, silent
 * sounds. Java SE, run by hand:
 *
 *   java tools/MakeData.java src/main/resources
 *   java tools/MakeData.java text src/main/resources/menu_EN.txt ...   (re-writes the 2-byte
 *        length in front of a text file after it was edited)
 */
public class MakeData {
    /**
     * Target folder of every write and png call; main sets it from args[0], and content changes it
     * for each item and restores it afterwards.
     */
    static File dir;

    public static void main(String[] args) throws Exception {
        // Lets the AWT image and font drawing below run on a machine with no display.
        System.setProperty("java.awt.headless", "true");
        // In text mode args[1..] are file paths and nothing is generated; any other first argument
        // is taken as the output folder.
        if (args[0].equals("text")) {
            for (int i = 1; i < args.length; i++) {
                byte[] b = Files.readAllBytes(new File(args[i]).toPath());
                // The length counts everything after the two prefix bytes, which are overwritten
                // in place: a 102-byte file gets 100, written big-endian as 0x00 0x64. A file
                // shorter than two bytes fails with an index exception.
                int n = b.length - 2;
                b[0] = (byte) (n >> 8);
                b[1] = (byte) n;
                Files.write(new File(args[i]).toPath(), b);
            }
            return;
        }
        dir = new File(args[0]);
        // mkdirs also creates missing parents and does not fail if the folder exists; files of the
        // same names are overwritten.
        dir.mkdirs();
        palette();
        textures();
        for (int h = 1; h <= 18; h++)
            write(String.format("peb%02d.bin", h), hole(h));
        // Each language gets its own course file; peb and peb2 hold identical bytes, and each tip
        // uses that language's format string and tip texts.
        for (String[] lang : COURSE_TEXTS) {
            byte[] crs = course("peb", lang[1], lang);
            write("peb_" + lang[0] + ".crs", crs);
            write("peb2_" + lang[0] + ".crs", crs);
            for (int h = 1; h <= 18; h++)
                write(String.format("peb-tip%02d_%s.bin", h, lang[0]), tip(h, lang));
        }
        // Golfer 0 uses prefix tw, the prefix that images gives the strips tw_driv, tw_putt and
        // tw_putt_td.
        write("tiger_woods.grs", grs("Tiger Woods", "tw"));
        images();
        fonts();
        for (String s : new String[] {"drive", "holed", "putt", "Stand_Up_single_061805"})
            write(s + ".mid", silentMidi());
        // Runs last because content reads the tw strips that images has just written into the
        // resources folder.
        if (args.length > 1)
            content(new File(args[1]));
    }

    // ---------------------------------------------------------------- the content service's items

    static final String[][] CONTENT_COURSES = {{"Bay Hill Club", "bay"}, {"Sherwood Country Club", "she"},
        {"TPC at Sawgrass", "saw"}, {"TPC at Scottsdale", "sco"}};
    /**
     * The second column is the strip prefix: Arnold Palmer's strips become ap_driv.png,
     * ap_putt.png and ap_putt_td.png.
     */
    static final String[][] CONTENT_GOLFERS = {{"Arnold Palmer", "ap"}, {"Jack Nicklaus", "jn"},
        {"John Daly", "jd"}, {"Vijay Singh", "vs"}};

    /**
     * The catalogue of the content service's stand-in (stubs/ContentServer): a folder of files per
     * item. A course is the shipped course's holes and challenges under its own prefix and name; a
     * golfer is golfer 0's strips under its own prefix.
     */
    static void content(File root) throws IOException {
        // Saved because write always targets dir; it is put back at the end so later writes go to
        // the resources folder again.
        File resources = dir;
        for (String[] c : CONTENT_COURSES) {
            dir = new File(root, c[0]);
            dir.mkdirs();
            // The file name and course name are the item's full name and the prefix is its short
            // code, e.g. Bay Hill Club_EN.crs holding prefix bay.
            for (String[] lang : COURSE_TEXTS)
                write(c[0] + "_" + lang[0] + ".crs", course(c[1], c[0], lang));
            // Holes reuse the shipped layouts by number, so bay01.bin has the same mesh as
            // peb01.bin.
            for (int h = 1; h <= 18; h++)
                write(String.format("%s%02d.bin", c[1], h), hole(h));
        }
        for (String[] g : CONTENT_GOLFERS) {
            dir = new File(root, g[0]);
            dir.mkdirs();
            // Arnold Palmer becomes arnold_palmer.grs, holding the name and prefix ap.
            write(g[0].replace(' ', '_').toLowerCase() + ".grs", grs(g[0], g[1]));
            // Copies golfer 0's three strips byte for byte under the new prefix; if images has not
            // run, readAllBytes fails on the missing file.
            for (String strip : new String[] {"_driv.png", "_putt.png", "_putt_td.png"})
                write(g[1] + strip, Files.readAllBytes(new File(resources, "tw" + strip).toPath()));
        }
        dir = resources;
    }

    // ---------------------------------------------------------------- palette and textures

    static final int[] COLOURS = {
        0x000000, 0xFFFFFF, 0xFF00FF, 0xA8D8F0, 0x88C4EC, 0x68ACE0, 0x3FA34D, 0x4CB35A, // 0-7
        0x6BD36B, 0x5CC85C, 0x2E7D32, 0x276B2B, 0xE8D8A0, 0xD8C890, 0x2F6FD0, 0x3A7FE0, // 8-15
        0x556B2F, 0x4B5F2A, 0xE02020, 0x7B4A1E, 0x1E5E1E, 0x8A7A6A, 0x101010, 0x4890D0, // 16-23
    };

    static void palette() throws IOException {
        // One leading byte (255), then 256 RGB triples: 769 bytes in all.
        byte[] p = new byte[1 + 256 * 3];
        p[0] = (byte) 255;
        for (int i = 0; i < 256; i++) {
            // Indices past the 24 listed colours form a grey ramp: index 100 gives 0x646464, index
            // 255 white.
            int c = i < COLOURS.length ? COLOURS[i] : (i * 0x010101);
            // Stored red, green, blue; the byte cast keeps only the low 8 bits of each shift.
            p[1 + i * 3] = (byte) (c >> 16);
            p[2 + i * 3] = (byte) (c >> 8);
            p[3 + i * 3] = (byte) c;
        }
        write("TW2006.pal", p);
    }

    /** A w x h texture of palette indices, row-major; rows[y] is repeated across. */
    static void cpi(String name, int w, int h, int[][] rows) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(w);
        d.writeInt(h);
        // Width and height go out as big-endian ints, then one byte per pixel; rows and row
        // entries wrap by modulo, so {{6,7},{7,6}} on 8x8 gives a checkerboard and a one-entry row
        // fills its whole line.
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                d.write(rows[y % rows.length][x % rows[y % rows.length].length]);
        write(name, b.toByteArray());
    }

    static void textures() throws IOException {
        cpi("fairway_a.cpi", 8, 8, new int[][] {{6, 7}, {7, 6}});
        cpi("green.cpi", 8, 8, new int[][] {{8, 9}, {9, 8}});
        cpi("rough.cpi", 8, 8, new int[][] {{10, 11}, {11, 10}});
        cpi("sandtrap.cpi", 8, 8, new int[][] {{12, 13}, {13, 12}});
        cpi("cliff.cpi", 8, 8, new int[][] {{21}});
        cpi("water.cpi", 8, 8, new int[][] {{14, 15}, {15, 14}});
        cpi("outofbounds.cpi", 8, 8, new int[][] {{16, 17}, {17, 16}});
        // One palette index per row, so the four sky rows run 3, 4, 5, 23 from top to bottom.
        cpi("sky.cpi", 8, 4, new int[][] {{3}, {4}, {5}, {23}});
        // sprites: index 2 is transparent
        cpi("tree1.cpi", 8, 8, new int[][] {{2, 2, 2, 20, 20, 2, 2, 2}, {2, 2, 20, 20, 20, 20, 2, 2},
            {2, 20, 20, 20, 20, 20, 20, 2}, {20, 20, 20, 20, 20, 20, 20, 20}, {2, 20, 20, 20, 20, 20, 20, 2},
            {2, 2, 2, 19, 19, 2, 2, 2}, {2, 2, 2, 19, 19, 2, 2, 2}, {2, 2, 2, 19, 19, 2, 2, 2}});
        // Every row starts with index 1 at x = 0 as the pole; the top three rows add the cloth in
        // index 18 beside it.
        int[] flag = {1, 18, 18, 18, 18, 18, 18, 2}, pole = {1, 2, 2, 2, 2, 2, 2, 2};
        cpi("flag3d.cpi", 8, 8, new int[][] {flag, flag, flag, pole, pole, pole, pole, pole});
        int[] tflag = {1, 18, 18, 18, 18, 2}, tpole = {1, 2, 2, 2, 2, 2};
        // The same flag narrowed to 6 pixels, with a 4-pixel cloth.
        cpi("tdflag.cpi", 6, 8, new int[][] {tflag, tflag, tflag, tpole, tpole, tpole, tpole, tpole});
        // Index 22 is near-black; corners stay index 2, so the hole's outline is rounded.
        cpi("holeclose.cpi", 8, 4, new int[][] {{2, 2, 22, 22, 22, 22, 2, 2}, {2, 22, 22, 22, 22, 22, 22, 2},
            {2, 22, 22, 22, 22, 22, 22, 2}, {2, 2, 22, 22, 22, 22, 2, 2}});
    }

    // ---------------------------------------------------------------- the course

    static final int[] PAR = {4, 4, 3, 5, 4, 4, 3, 4, 5, 4, 4, 3, 5, 4, 4, 3, 4, 5};
    /**
     * Metres from tee to pin: hole uses them for mesh length, course writes them as little-endian
     * uint16 and tip prints them.
     */
    static final int[] DIST = {330, 310, 150, 460, 320, 340, 140, 360, 440,
                               350, 300, 170, 470, 330, 310, 160, 350, 450};

    /**
     * Per language: name, the four challenge texts, then the hole tips: par and metres, a par-3
     * tip, a tip for the holes with a pond, and one for the others.
     */
    static final String[][] COURSE_TEXTS = {
        {"EN", "Pebble Beach Golf Links",
         "Play holes 1, 2 and 3 in 13 strokes or fewer.",
         "Holes 5, 6 and 8 from the fairway, one stroke already taken on each: finish in 12 or fewer.",
         "Holes 16, 17 and 18 in a strong wind: finish in 13 strokes or fewer.",
         "Beat your opponent over 18 holes.",
         "Par %d, %d metres.", "Bunkers guard both sides of the green.",
         "Water on the right: keep your drive left.", "A straight drive leaves an easy approach."},
        {"DE", "Pebble Beach Golf Links",
         "Spiele die Löcher 1, 2 und 3 mit höchstens 13 Schlägen.",
         "Löcher 5, 6 und 8 vom Fairway, ein Schlag schon gezählt: höchstens 12 Schläge.",
         "Löcher 16, 17 und 18 bei starkem Wind: höchstens 13 Schläge.",
         "Schlage deinen Gegner über 18 Löcher.",
         "Par %d, %d Meter.", "Bunker schützen beide Seiten des Grüns.",
         "Wasser rechts: halte deinen Drive links.", "Ein gerader Drive lässt einen leichten Schlag ins Grün."},
        {"ES", "Pebble Beach Golf Links",
         "Juega los hoyos 1, 2 y 3 en 13 golpes o menos.",
         "Hoyos 5, 6 y 8 desde la calle, con un golpe ya contado en cada uno: acaba en 12 o menos.",
         "Hoyos 16, 17 y 18 con viento fuerte: acaba en 13 golpes o menos.",
         "Vence a tu rival en 18 hoyos.",
         "Par %d, %d metros.", "Los búnkeres guardan los dos lados del green.",
         "Agua a la derecha: manda el drive a la izquierda.", "Un drive recto deja un golpe fácil al green."},
        {"FR", "Pebble Beach Golf Links",
         "Jouez les trous 1, 2 et 3 en 13 coups ou moins.",
         "Trous 5, 6 et 8 depuis le fairway, un coup déjà compté sur chacun : finissez en 12 ou moins.",
         "Trous 16, 17 et 18 par grand vent : finissez en 13 coups ou moins.",
         "Battez votre adversaire sur 18 trous.",
         "Par %d, %d mètres.", "Des bunkers gardent les deux côtés du green.",
         "De l'eau à droite : gardez votre drive à gauche.", "Un drive droit laisse une approche facile."},
        {"IT", "Pebble Beach Golf Links",
         "Gioca le buche 1, 2 e 3 in 13 colpi o meno.",
         "Buche 5, 6 e 8 dal fairway, con un colpo già contato su ognuna: finisci in 12 o meno.",
         "Buche 16, 17 e 18 con vento forte: finisci in 13 colpi o meno.",
         "Batti il tuo avversario su 18 buche.",
         "Par %d, %d metri.", "I bunker proteggono entrambi i lati del green.",
         "Acqua a destra: tieni il drive a sinistra.", "Un drive dritto lascia un approccio facile."},
    };

    /** A hole tip, as Game reads it: one writeUTF string. */
    static byte[] tip(int h, String[] t) throws IOException {
        // The par-3 test comes first; in this table no par 3 has h % 3 == 2. Hole 3 gives "Par 3,
        // 150 metres." plus the bunker tip; hole 2 gives "Par 4, 310 metres." plus the water tip.
        String s = String.format(t[6], PAR[h - 1], DIST[h - 1]) + "\n"
            + (PAR[h - 1] == 3 ? t[7] : h % 3 == 2 ? t[8] : t[9]);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // writeUTF puts a big-endian length in front, and accented letters take more than one
        // byte.
        new DataOutputStream(b).writeUTF(s);
        return b.toByteArray();
    }

    static byte[] course(String prefix, String courseName, String[] t) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The prefix is written raw with no length; each prefix shown here is three ASCII letters.
        b.write(prefix.getBytes(StandardCharsets.US_ASCII));
        byte[] name = courseName.getBytes(StandardCharsets.ISO_8859_1);
        // Stores the name length minus one as one byte: the 23-byte "Pebble Beach Golf Links" is
        // stored as 22; ISO-8859-1 keeps one byte per character.
        b.write(name.length - 1);
        b.write(name);
        // Eighteen par bytes, then eighteen distances as little-endian uint16 (460 becomes 0xCC
        // 0x01).
        for (int p : PAR)
            b.write(p);
        for (int d : DIST)
            le16(b, d);
        // slot 0, type 1: holes 1 2 3 from the tee
        b.write(1);
        // Type 1 carries six zero uint16 values where type 2 has its three (160, 0) pairs.
        for (int i = 0; i < 6; i++)
            le16(b, 0);
        // Hole numbers, then the stroke limit 13 that the challenge text states.
        b.write(new byte[] {1, 2, 3, 13});
        text(b, t[2]);
        // slot 1, type 2: holes 5 6 8 with the ball at 160 m down the fairway, 1 stroke each
        b.write(2);
        // One (160, 0) uint16 pair per hole, in the order of the hole bytes that follow.
        for (int i = 0; i < 3; i++) {
            le16(b, 160);
            le16(b, 0);
        }
        // Holes 5, 6, 8, one stroke already counted on each, then the limit 12.
        b.write(new byte[] {5, 6, 8, 1, 1, 1, 12});
        text(b, t[3]);
        // slot 2, type 3: holes 16 17 18 in wind
        b.write(3);
        // Type 3 has no position block, only its holes and the limit 13.
        b.write(new byte[] {16, 17, 18, 13});
        text(b, t[4]);
        // slot 3, type 4: the 18-hole match
        b.write(4);
        // A byte array literal, so -2 is stored as 0xFE and 2 as 0x02.
        b.write(new byte[] {-2, 2});
        text(b, t[5]);
        return b.toByteArray();
    }

    /** uint16 LE length, then modified UTF-8, as loadCRS reads it back with readUTF. */
    static void text(ByteArrayOutputStream b, String s) throws IOException {
        ByteArrayOutputStream u = new ByteArrayOutputStream();
        new DataOutputStream(u).writeUTF(s);
        byte[] a = u.toByteArray();
        // writeUTF leaves a big-endian length in a[0] and a[1]; swapping them makes it
        // little-endian, e.g. 300 bytes comes out as 0x01 0x2C and is written as 0x2C 0x01.
        b.write(a[1]);
        b.write(a[0]);
        // The encoded text follows unchanged.
        b.write(a, 2, a.length - 2);
    }

    static void le16(ByteArrayOutputStream b, int v) {
        // write(int) keeps only the low 8 bits, so v goes out as two bytes, low first; negatives
        // come out in two's complement (-256 as 0x00 0xFF) and bits above 16 are dropped.
        b.write(v);
        b.write(v >> 8);
    }

    /**
     * Material order sets both the TEE to WATER indices and the order of triangle groups in the
     * hole file.
     */
    static final String[] MATERIALS = {"tee.tga", "fairway_a.tga", "green.tga", "rough.tga", "sandtrap.tga", "water.tga"};
    static final int TEE = 0, FAIRWAY = 1, GREEN = 2, ROUGH = 3, SAND = 4, WATER = 5;
    /**
     * Lateral lines in metres; the five bands between them are 32, 28, 24, 28 and 32 m wide.
     */
    static final int[] ZS = {-72, -40, -12, 12, 40, 72};

    /**
     * One hole running along +x, all flat: tee at (0,0), pin at (L,0), 1/16 m units. Five columns
     * (rough, fairway, centre, fairway, rough); rows of at most 48 m. Bunkers beside the green on
     * par 3s, a pond on the right of holes 2, 5, 8, 11, 14 and 17. Off the mesh is out of bounds.
     */
    static byte[] hole(int h) throws IOException {
        int len = DIST[h - 1];
        java.util.List<Integer> xs = new java.util.ArrayList<>();
        xs.add(-16);
        // Number of spans of at most 48 m between x = 16 and len - 16, rounded up: len 150 gives
        // (118 + 47) / 48 = 3.
        int n = (len - 32 + 47) / 48;
        // Spaces n + 1 lines from 16 to len - 16 with integer division; for len 150, xs becomes
        // -16, 16, 55, 94, 134, then 166 and 198, so the pin at 150 lies in the second-last row.
        for (int i = 0; i <= n; i++)
            xs.add(16 + (len - 32) * i / n);
        xs.add(len + 16);
        xs.add(len + 48);
        // rows counts the bands between x lines, cols the five lateral bands.
        int rows = xs.size() - 1, cols = ZS.length - 1;
        // Triangles are grouped per material because the file writes them material by material.
        java.util.List<int[]>[] tris = new java.util.List[MATERIALS.length];
        for (int m = 0; m < tris.length; m++)
            tris[m] = new java.util.ArrayList<>();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Later checks override earlier ones: tee and green take the centre band of the
                // first and second-last rows, sand the two bands beside the green on par 3s, water
                // the right rough band.
                int m = c == 0 || c == 4 ? ROUGH : FAIRWAY;
                if (c == 2 && r == 0)
                    m = TEE;
                if (c == 2 && r == rows - 2)
                    m = GREEN;
                if (PAR[h - 1] == 3 && r == rows - 2 && (c == 1 || c == 3))
                    m = SAND;
                // Water covers rows 2 to rows - 4 only, away from tee and green; hole 2 (310 m, 9
                // rows) gets it on rows 2 to 5.
                if (h % 3 == 2 && c == 4 && r > 1 && r < rows - 3)
                    m = WATER;
                // Vertex (row r, lateral c) has index r * 6 + c, matching the x-major order of the
                // vertex list below; each cell splits into two triangles sharing v1 and v2.
                int v0 = r * ZS.length + c, v1 = v0 + 1, v2 = v0 + ZS.length, v3 = v2 + 1;
                tris[m].add(new int[] {v0, v1, v2});
                tris[m].add(new int[] {v1, v3, v2});
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The values 0, 0, len*16, 0 match the tee at (0,0) and the pin at (L,0) in 1/16 m; a zero
        // then fills the skipped block.
        le16(b, 0);
        le16(b, 0);
        le16(b, len * 16);
        le16(b, 0);
        le16(b, 0); // skipped block
        // Vertex count: 7 x lines times 6 gives 42 for len 150.
        le16(b, xs.size() * ZS.length);
        for (int x : xs)
            for (int z : ZS) {
                // In 1/16 m the extremes (-256 to 8288 along x, ±1152 across) fit in signed 16
                // bits.
                le16(b, x * 16);
                le16(b, 0);
                le16(b, z * 16);
            }
        le16(b, 0); // no UVs
        le16(b, MATERIALS.length);
        for (int m = 0; m < MATERIALS.length; m++) {
            // Names sit in fixed 32-byte fields, zero padded.
            byte[] name = new byte[32];
            System.arraycopy(MATERIALS[m].getBytes(StandardCharsets.US_ASCII), 0, name, 0, MATERIALS[m].length());
            b.write(name);
            le16(b, tris[m].size());
            for (int[] t : tris[m]) {
                // Each triangle is three low index bytes plus one byte with bit 8 of each index in
                // bits 0 to 2, so indices up to 511 fit; the longest hole here has 14 x lines, 84
                // vertices.
                b.write(t[0]);
                b.write(t[1]);
                b.write(t[2]);
                b.write((t[0] >> 8) | (t[1] >> 8) << 1 | (t[2] >> 8) << 2);
            }
        }
        return b.toByteArray();
    }

    static byte[] grs(String name, String prefix) throws IOException {
        // One byte of name length minus one, then name and prefix with no separator: Tiger Woods
        // gives 10, "Tiger Woods", "tw".
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(name.length() - 1);
        b.write(name.getBytes(StandardCharsets.US_ASCII));
        b.write(prefix.getBytes(StandardCharsets.US_ASCII));
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- images

    static BufferedImage img(int w, int h) {
        // ARGB images start fully transparent, so undrawn pixels stay clear in the PNGs.
        return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }

    static Graphics2D gfx(BufferedImage i, int rgb) {
        Graphics2D g = i.createGraphics();
        // The true flag takes alpha from the top byte: 0xC0D0D0D0 is light grey at about 75%
        // opacity.
        g.setColor(new Color(rgb, true));
        return g;
    }

    static void plain(String name, int w, int h, int argb) throws IOException {
        BufferedImage i = img(w, h);
        Graphics2D g = gfx(i, argb);
        g.fillRect(0, 0, w, h);
        png(name, i);
    }

    static void images() throws IOException {
        plain("tiger_title.png", 176, 208, 0xFF2E7D32);
        plain("mockup.png", 176, 208, 0xFF3FA34D);
        plain("menu_stripe.png", 176, 20, 0xC0102040);
        // Alpha 0 makes the whole 38x24 image transparent.
        plain("eamenulogo.png", 38, 24, 0x00000000);
        plain("bar_topleft.png", 90, 40, 0xC0D0D0D0);
        plain("bar_botleft.png", 100, 20, 0xC0D0D0D0);
        plain("bar_botright.png", 76, 20, 0xC0D0D0D0);
        plain("dialog_top.png", 170, 6, 0xE0102040);
        plain("dialog_middle.png", 170, 10, 0xE0102040);
        plain("dialog_bottom.png", 170, 6, 0xE0102040);

        BufferedImage i = img(15, 5); // ball: near, normal, far
        Graphics2D g = gfx(i, 0xFFFFFFFF);
        // Three balls at x 0, 6 and 11 with diameters 5, 4 and 3, each touching the bottom row.
        g.fillOval(0, 0, 5, 5);
        g.fillOval(6, 1, 4, 4);
        g.fillOval(11, 2, 3, 3);
        png("ball2.png", i);
        i = img(12, 12);
        gfx(i, 0xFFFFFFFF).fillOval(1, 1, 10, 10);
        png("ball1.png", i);
        i = img(9, 12);
        g = gfx(i, 0xFFFFFF00);
        // A downward triangle with its point at (4, 11) on the bottom row.
        g.fillPolygon(new int[] {0, 8, 4}, new int[] {0, 0, 11}, 3);
        png("flagpointer.png", i);
        i = img(9, 9);
        g = gfx(i, 0xFFFF2020);
        g.drawOval(0, 0, 8, 8);
        g.drawLine(4, 2, 4, 6);
        g.drawLine(2, 4, 6, 4);
        png("target1.png", i);
        i = img(9, 9);
        g = gfx(i, 0xFFFFFFFF);
        g.drawLine(4, 0, 4, 8);
        g.drawLine(0, 4, 8, 4);
        png("aimcursor.png", i);
        i = img(7, 7);
        gfx(i, 0xFFFFFF00).drawOval(0, 0, 6, 6);
        png("clubcursor.png", i);
        i = img(20, 20);
        gfx(i, 0x80FFFFFF).fillOval(0, 0, 19, 19);
        png("windcircle.png", i);

        i = img(512, 16); // 32 wind directions, 11.25 degrees apart
        g = gfx(i, 0xFFFFFFFF);
        g.setStroke(new BasicStroke(2));
        for (int k = 0; k < 32; k++) {
            double a = Math.toRadians(k * 11.25);
            // Frame k is centred at x = k*16 + 8; with y growing down, -cos makes k = 0 point up
            // and k = 8 (90 degrees) point right, the dot marking the head.
            int cx = k * 16 + 8, cy = 8;
            int dx = (int) Math.round(Math.sin(a) * 6), dy = (int) Math.round(-Math.cos(a) * 6);
            g.drawLine(cx - dx, cy - dy, cx + dx, cy + dy);
            g.fillOval(cx + dx - 2, cy + dy - 2, 4, 4);
        }
        png("windarrow.png", i);

        i = img(72, 16); // wood, iron, putter
        g = gfx(i, 0xFFFFFFFF);
        g.setStroke(new BasicStroke(2));
        for (int k = 0; k < 3; k++) {
            g.drawLine(k * 24 + 12, 2, k * 24 + 12, 12);
            // Shafts at x = 24k + 12; the head is 8x4 for the wood, 6x2 for the iron and 6x4 for
            // the putter.
            g.fillRect(k * 24 + 12 - (k == 0 ? 5 : 3), 11, k == 0 ? 8 : 6, k == 1 ? 2 : 4);
        }
        png("clubs.png", i);
        i = img(100, 16); // tee, fairway, green, sand, rough
        // Plain createGraphics and new Color(int) without the alpha flag, so each swatch is
        // opaque.
        g = i.createGraphics();
        int[] lie = {0xFFFFFFFF, 0xFF3FA34D, 0xFF6BD36B, 0xFFE8D8A0, 0xFF2E7D32};
        for (int k = 0; k < 5; k++) {
            g.setColor(new Color(lie[k]));
            g.fillRect(k * 20 + 2, 2, 16, 12);
        }
        png("lie.png", i);

        golfer("tw_driv.png", 40, 60, false);
        golfer("tw_putt.png", 30, 50, true);
        i = img(320, 20); // top-down putting, one frame per 22.5 degrees
        g = gfx(i, 0xFFFFFFFF);
        for (int k = 0; k < 16; k++) {
            double a = Math.toRadians(k * 22.5);
            // Ball centred at (k*20 + 10, 10); the line of length 9 points right at k = 0 and down
            // at k = 4, since y grows downward.
            g.fillOval(k * 20 + 6, 6, 8, 8);
            g.drawLine(k * 20 + 10, 10, k * 20 + 10 + (int) (Math.cos(a) * 9), 10 + (int) (Math.sin(a) * 9));
        }
        png("tw_putt_td.png", i);
    }

    /** 16 frames of a stick figure: 0 address, 1-7 back, 8-10 down, 11 impact, 12-15 through. */
    static void golfer(String name, int w, int h, boolean putt) throws IOException {
        // Sixteen frames of width w side by side; x is the body's centre line, 4 px left of each
        // frame's middle.
        BufferedImage i = img(w * 16, h);
        Graphics2D g = gfx(i, 0xFFFFFFFF);
        g.setStroke(new BasicStroke(2));
        for (int f = 0; f < 16; f++) {
            int x = f * w + w / 2 - 4, top = h / 6;
            // Reset every frame because the previous club was drawn in grey.
            g.setColor(Color.WHITE);
            g.fillOval(x - 4, top, 8, 8);
            g.drawLine(x, top + 8, x, h * 2 / 3);
            g.drawLine(x, h * 2 / 3, x - 5, h - 2);
            g.drawLine(x, h * 2 / 3, x + 5, h - 2);
            // back rises from 0 to 1 over frames 0-7, falls 0.75, 0.5, 0.25, 0 over 8-11 and runs
            // -0.25 to -1 over 12-15.
            double back = f <= 7 ? f / 7.0 : f <= 11 ? (11 - f) / 4.0 : -(f - 11) / 4.0;
            // At back 0 the angle is 180 and the club hangs straight down from hands at h/2; at
            // frame 7 a drive turns 200 degrees to -20, up and a little left, a putt only 40 to
            // 140, down and right.
            double a = Math.toRadians(180 - back * (putt ? 40 : 200));
            int hx = x, hy = h / 2;
            // The putter is 2 px shorter than half the frame height, the driver exactly half.
            int len = putt ? h / 2 - 2 : h / 2;
            g.setColor(Color.LIGHT_GRAY);
            g.drawLine(hx, hy, hx + (int) (Math.sin(a) * len), hy - (int) (Math.cos(a) * len));
        }
        png(name, i);
    }

    // ---------------------------------------------------------------- fonts

    static final String OUTLINE = "!\"#$%'. 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-)(?:<>/\u00a9\u2122=*@,\u25ba\u25c4\u25b2\u25bc_;";
    /**
     * 29 characters; strip reads their widths from index 90 onward.
     */
    static final String SPECIAL = "\u00e0\u00e1\u00e2\u00e4\u00e7\u00c6\u00e8\u00e9\u00ea\u00eb\u00ee\u00ef\u00ec\u00ed\u00f1\u00f4\u00f2\u00f3\u00f6\u00fb\u00f9\u00fa\u00fc\u00ab\u00bb\u00a1\u00bf\u00df\u00e6";
    /**
     * Glyph k of this set is drawn from GAME_PIXELS[k], and special capitals look up their base
     * letter here.
     */
    static final String GAME = " ()*+,-./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /** Glyph widths, as MyFont.setFont has them: 90 plain glyphs, then 29 special ones. */
    static final int[] OUTLINE_W = {4, 7, 9, 8, 8, 4, 4, 2, 7, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 8, 7, 4, 7, 8, 7, 10, 8, 7, 7, 8, 7, 7, 8, 7, 8, 10, 8, 8, 8, 7, 7, 7, 7, 6, 6, 8, 7, 4, 7, 8, 6, 9, 8, 7, 7, 8, 7, 7, 6, 7, 8, 10, 8, 8, 6, 5, 5, 5, 6, 3, 5, 5, 4, 8, 8, 5, 9, 8, 4, 5, 5, 7, 7, 7, 4, 7, 7, 7, 7, 7, 10, 7, 7, 7, 7, 4, 4, 4, 4, 8, 7, 7, 7, 7, 7, 7, 7, 7, 10, 10, 4, 6, 7, 10};
    /**
     * Laid out like OUTLINE_W; strip subtracts 1 from these instead of 2, since black glyphs get
     * no outline.
     */
    static final int[] BLACK_W = {2, 5, 7, 6, 6, 2, 2, 2, 6, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 6, 3, 6, 7, 6, 9, 7, 6, 6, 7, 6, 6, 7, 6, 7, 9, 7, 7, 7, 6, 6, 6, 6, 5, 5, 7, 6, 3, 6, 7, 5, 9, 7, 6, 6, 7, 6, 6, 5, 6, 7, 8, 7, 7, 5, 4, 4, 4, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 6, 6, 6, 6, 9, 6, 6, 6, 6, 4, 4, 4, 4, 7, 6, 6, 6, 6, 6, 6, 6, 6, 7, 7, 4, 7, 6, 9};

    /**
     * Plain strips take widths from index 0, special strips from index 90.
     */
    static void fonts() throws IOException {
        strip("font_outline.png", OUTLINE, OUTLINE_W, 0, 10, 0xFFFFFFFF, true);
        strip("font_grey.png", OUTLINE, OUTLINE_W, 0, 10, 0xFF909090, true);
        strip("font_black.png", OUTLINE, BLACK_W, 0, 10, 0xFF000000, false);
        pixels("font_game.png", GAME, false);
        strip("font_outlineSCH.png", SPECIAL, OUTLINE_W, 90, 10, 0xFFFFFFFF, true);
        strip("font_greySCH.png", SPECIAL, OUTLINE_W, 90, 10, 0xFF909090, true);
        strip("font_blackSCH.png", SPECIAL, BLACK_W, 90, 10, 0xFF000000, false);
        // toUpperCase turns ß into SS, which replace turns back; æ becomes a second Æ.
        pixels("font_gameSCH.png", SPECIAL.toUpperCase().replace("SS", "\u00df"), true);
    }

    /** The game font's glyphs in GAME's order, drawn by hand: five rows of '#' and '.', split by '/'. */
    static final String[] GAME_PIXELS = {"", ".#/#./#./#./.#", "#./.#/.#/.#/#.", ".../#.#/.#./#.#", "..#../..#../#####/..#../..#..",
        ".../.../.../.#./#..", ".../.../###", "../../../../#.", "...#/..#./..#./.#../#...",
        "###/#.#/#.#/#.#/###", ".#./##./.#./.#./###", "###/..#/###/#../###", "###/..#/.##/..#/###", "#.#/#.#/###/..#/..#",
        "###/#../###/..#/###", "###/#../###/#.#/###", "###/..#/.#./.#./.#.", "###/#.#/###/#.#/###", "###/#.#/###/..#/###",
        ".##./#..#/####/#..#/#..#", "###./#..#/###./#..#/###.", ".###/#.../#.../#.../.###", "###./#..#/#..#/#..#/###.",
        "####/#.../###./#.../####", "####/#.../###./#.../#...", ".###/#.../#.##/#..#/.###", "#..#/#..#/####/#..#/#..#",
        "###/.#./.#./.#./###", "...#/...#/...#/#..#/.##.", "#..#/#.#./##../#.#./#..#", "#.../#.../#.../#.../####",
        "#...#/##.##/#.#.#/#...#/#...#", "#...#/##..#/#.#.#/#..##/#...#", ".##./#..#/#..#/#..#/.##.", "###./#..#/###./#.../#...",
        ".##./#..#/#..#/#.#./.#.#", "###./#..#/###./#.#./#..#", ".###/#.../.##./...#/###.", "###/.#./.#./.#./.#.",
        "#..#/#..#/#..#/#..#/.##.", "#...#/#...#/#...#/.#.#./..#..", "#...#/#...#/#.#.#/#.#.#/.#.#.", "#.#/#.#/.#./#.#/#.#",
        "#.#./#.#./.#../.#../.#..", "####/...#/..#./.#../####"};
    /** Marks over the special capitals, two rows, by the combining character the capital splits into. */
    static final String MARKS = "\u0300\u0301\u0302\u0308\u0303";
    /**
     * Each mark is 3 wide and two rows high; pixels centres it over the capital with pad.
     */
    static final String[] MARK_PIXELS = {"#../.#.", "..#/.#.", ".#./#.#", ".../#.#", ".##/##."};
    /** The other special glyphs: seven rows, the body on the last five like the capitals'. */
    static final String OTHERS = "\u00c7\u00c6\u00ab\u00bb\u00a1\u00bf\u00df";
    /**
     * The leading // gives two empty rows so each body lands on rows 2 to 6; ¡ leaves its row 3
     * blank as the gap.
     */
    static final String[] OTHER_PIXELS = {"//.###/#.../#.../.###/.#..", "//.####/#.#../#####/#.#../#.###",
        "//..#.#/.#.#./#.#../.#.#./..#.#", "//#.#../.#.#./..#.#/.#.#./#.#..", "//#//#/#/#", "//.#.//.#./#../.##",
        "//.##./#..#/#.#./#..#/#.#."};

    /**
     * The 7-pixel game font, one glyph per row of 7 pixels: a plain glyph's body on rows 1 to 5;
     * a special one (MyFont draws those a pixel higher) has its body on rows 2 to 6 and its mark
     * on rows 0 and 1.
     */
    static void pixels(String name, String glyphs, boolean special) throws IOException {
        // 10 px wide with seven rows per glyph, stacked downward.
        BufferedImage i = img(10, glyphs.length() * 7);
        for (int k = 0; k < glyphs.length(); k++) {
            char c = glyphs.charAt(k);
            String rows;
            // The leading "/" gives one empty row, putting the body on rows 1-5; for space, "/"
            // splits into no rows and nothing is drawn.
            if (!special)
                rows = "/" + GAME_PIXELS[k];
            else if (OTHERS.indexOf(c) >= 0)
                rows = OTHER_PIXELS[OTHERS.indexOf(c)];
            else {
                // NFD splits an accented capital into base letter and combining mark, e.g. É into
                // E and U+0301.
                String d = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
                String body = GAME_PIXELS[GAME.indexOf(d.charAt(0))];
                // pad centres the 3-wide mark: a 4- or 5-wide body gets one dot, a 3-wide none, so
                // É gets "...#" and "..#." above the E.
                String pad = "..".substring(0, (body.indexOf('/') - 2) / 2);
                String[] mark = MARK_PIXELS[MARKS.indexOf(d.charAt(1))].split("/");
                rows = pad + mark[0] + "/" + pad + mark[1] + "/" + body;
            }
            // Only '#' sets a pixel; '.' and columns past a row's end stay transparent.
            String[] r = rows.split("/");
            for (int y = 0; y < r.length; y++)
                for (int x = 0; x < r[y].length(); x++)
                    if (r[y].charAt(x) == '#')
                        i.setRGB(x, k * 7 + y, 0xFFFFFFFF);
        }
        png(name, i);
    }

    /**
     * A vertical strip, one glyph per row of h pixels, drawn from x = 0 and squeezed into the
     * glyph's width (widths[first + row]).
     */
    static void strip(String name, String glyphs, int[] widths, int first, int h, int argb, boolean outline) throws IOException {
        // Cells are 10 x h; sx only shrinks a glyph to its width less 2 (outline) or 1 and never
        // stretches it: a 5 px glyph for width 4 with outline gets 0.4.
        BufferedImage i = img(10, glyphs.length() * h);
        Graphics2D g = i.createGraphics();
        g.setFont(new Font("DejaVu Sans Condensed", Font.BOLD, 8));
        for (int k = 0; k < glyphs.length(); k++) {
            String s = glyphs.substring(k, k + 1);
            int gw = g.getFontMetrics().stringWidth(s);
            double sx = Math.min(1.0, (widths[first + k] - (outline ? 2 : 1)) / (double) Math.max(gw, 1));
            AffineTransform t = g.getTransform();
            // Baseline 2 px above the cell's bottom; outlined glyphs start at x = 1 so the left
            // outline copy stays inside the image.
            g.translate(outline ? 1 : 0, k * h + h - 2);
            g.scale(sx, 1);
            // Black copies one unit left, right, up and down, then the colour on top; the
            // horizontal offsets are scaled by sx too.
            if (outline) {
                g.setColor(Color.BLACK);
                for (int d = 0; d < 4; d++)
                    g.drawString(s, d == 0 ? -1 : d == 1 ? 1 : 0, d == 2 ? -1 : d == 3 ? 1 : 0);
            }
            g.setColor(new Color(argb, true));
            g.drawString(s, 0, 0);
            // Restoring the saved transform stops each glyph's translate and scale from adding
            // onto the next.
            g.setTransform(t);
        }
        png(name, i);
    }

    // ---------------------------------------------------------------- sounds and files

    /** A type-0 MIDI file with one track that only ends. */
    static byte[] silentMidi() {
        // MThd with a 6-byte body: format 0, one track, 96 ticks per quarter note; MTrk with a
        // 4-byte body: delta 0 and the end-of-track meta event FF 2F 00.
        return new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
                           'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0};
    }

    static void png(String name, BufferedImage i) throws IOException {
        // ImageIO replaces any existing file of the same name in dir.
        ImageIO.write(i, "png", new File(dir, name));
    }

    static void write(String name, byte[] b) throws IOException {
        // try-with-resources closes the file even when write fails; an existing file is truncated
        // first.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(b);
        }
    }
}
