/*
 * Holds the classpath locations of the game's data files. Each has a default name under /bin/ani/,
 * and loadResourcePaths can replace it with a name read from /bin/ani/reName. Code that reads
 * these fields before loadResourcePaths has run gets the defaults. splitFields breaks the chosen
 * line at each '&' into file names, which are assigned by position.
 */
package game.data;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public final class ResourcePaths {

    public static String splitDir = "/bin/split/";
    public static String scriptDir = "/bin/Script/";
    public static int counter = 0;

    /**
     * This default is used when loadResourcePaths is not called or finds no usable line.
     */
    public static String animationPath = "/bin/ani/" + "animation.bin";
    public static String choicePath = "/bin/ani/" + "choice.bin";
    public static String configPath = "/bin/ani/" + "config.bin";
    public static String cssPath = "/bin/ani/" + "CSS.bin";
    public static String flyerPath = "/bin/ani/" + "flyer.bin";
    public static String gameDataPath = "/bin/ani/" + "gameData.bin";
    public static String keyArrayPath = "/bin/ani/" + "keyArray.bin";
    public static String mapPath = "/bin/ani/" + "map.bin";
    public static String questVarPath = "/bin/ani/" + "questvar.bin";
    public static String resPath = "/bin/ani/" + "res.bin";
    public static String scenesPath = "/bin/ani/" + "scenes.bin";
    public static String scriptPath = "/bin/ani/" + "script.bin";
    public static String stringPath = "/bin/ani/" + "string.bin";
    public static String uiFormPath = "/bin/ani/" + "uiform.bin";
    public static String uiResPath = "/bin/ani/" + "uires.bin";

    // Reads the '&'-separated resource file names from /bin/ani/reName; the line holding
    // the closing html tag, or else the last line read that is not empty, is used.
    public static void loadResourcePaths() {
        String content = null;
        // try-with-resources closes the reader and the stream whether the loop finishes, breaks or
        // throws.
        try (DataInputStream stream = ResourceLoader.openStream("/bin/ani/reName");
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0) {
                    content = line;
                }
                // The check runs after the assignment, so a line holding the closing tag is itself
                // kept when it is not empty.
                if (line.indexOf("</HTML>") != -1 || line.indexOf("</html>") != -1) {
                    break;
                }
            }
        } catch (Exception err) {
            // The exception is printed and not rethrown, so a missing file leaves the defaults in
            // place.
            err.printStackTrace();
        }
        // If reading fails after some lines, the last non-empty line read is kept. That line must split into
        // at least 15 fields, taken by position: field 0 is the animation file and field 14 the
        // uiRes file.
        if (content != null) {
            // The paths are assigned in order. A line with fewer than 15 fields throws
            // ArrayIndexOutOfBoundsException here, and that exception is not caught, so the paths
            // before the failing index are already changed.
            String[] fields = splitFields(content);
            animationPath = "/bin/ani/" + fields[0];
            choicePath = "/bin/ani/" + fields[1];
            configPath = "/bin/ani/" + fields[2];
            cssPath = "/bin/ani/" + fields[3];
            flyerPath = "/bin/ani/" + fields[4];
            gameDataPath = "/bin/ani/" + fields[5];
            keyArrayPath = "/bin/ani/" + fields[6];
            mapPath = "/bin/ani/" + fields[7];
            questVarPath = "/bin/ani/" + fields[8];
            resPath = "/bin/ani/" + fields[9];
            scenesPath = "/bin/ani/" + fields[10];
            scriptPath = "/bin/ani/" + fields[11];
            stringPath = "/bin/ani/" + fields[12];
            uiFormPath = "/bin/ani/" + fields[13];
            uiResPath = "/bin/ani/" + fields[14];
        }
    }

    /**
     * Splits at each '&' and keeps empty fields between adjacent separators, but drops a trailing
     * empty field. For example, "a&&b&" gives ["a", "", "b"]. Only an empty line gives null.
     */
    private static String[] splitFields(String line) {
        // The Vector starts with room for 10 elements and grows by 5 at a time.
        Vector parts = new Vector(10, 5);
        StringBuffer buf = new StringBuffer();
        int length = line.length();
        int idx = 0;
        while (idx < length) {
            char c = line.charAt(idx);
            if (c == '&') {
                parts.addElement(buf.toString());
                buf.delete(0, buf.length());
            } else {
                buf.append(c);
            }
            idx++;
        }
        // The loop always ends with idx equal to length, so only the buffer check decides whether
        // the last field is added.
        if (idx == length && buf.length() > 0) {
            parts.addElement(buf.toString());
        }
        int count = parts.size();
        if (count > 0) {
            String[] result = new String[count];
            for (int i = 0; i < count; i++) {
                result[i] = (String) parts.elementAt(i);
            }
            return result;
        }
        return null;
    }
}
