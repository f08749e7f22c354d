// Written for this project: where the stand-in printers (com.rsk.printerlibrary, com.example.lc_print_sdk,
// com.izm.printersdk) keep what they print, so that a run or a test can read it back. The folder is the system
// property stub.print.dir (default target/prints); prints.log gets one line per printed item, "<printer> <kind>
// <content>" (line breaks written as \n), and each bitmap is saved beside it as a PNG named in its line.
package stub;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class Prints {

    private Prints() {
    }

    public static File dir() {
        File dir = new File(System.getProperty("stub.print.dir", "target/prints"));
        dir.mkdirs();
        return dir;
    }

    /** Appends "printer kind content" to the log. */
    public static synchronized void add(String printer, String kind, String content) {
        try (FileWriter w = new FileWriter(new File(dir(), "prints.log"), StandardCharsets.UTF_8, true)) {
            w.write(printer + " " + kind + " " + content.replace("\n", "\\n") + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Saves the bitmap as PNG and logs "printer bitmap WxH file". */
    public static synchronized void bitmap(String printer, Bitmap bitmap) {
        String name = printer.toLowerCase() + "-" + (lines().size() + 1) + ".png";
        try (FileOutputStream out = new FileOutputStream(new File(dir(), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        add(printer, "bitmap", bitmap.getWidth() + "x" + bitmap.getHeight() + " " + name);
    }

    /** Every line logged so far (also by earlier runs, until target is cleaned). */
    public static synchronized List<String> lines() {
        File log = new File(dir(), "prints.log");
        try {
            return log.exists() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
