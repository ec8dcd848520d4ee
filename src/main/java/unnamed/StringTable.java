/*
 * Loads and caches the game's text table from a resource holding two UTF strings. The first holds
 * every entry joined together, and the second holds one char per entry giving its length. load
 * reads the resource base from a stream and drops the cache, so the next getString reads the table
 * again. Feedback is enabled around each read and disabled afterwards, on the error path too.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class StringTable {
    private static int baseOffset;
    private static String[] strings;

    /**
     * The table is loaded on first use. An index outside it throws ArrayIndexOutOfBoundsException.
     */
    public static final String getString(int index) {
        if (strings == null) {
            strings = readStrings(0);
        }
        return strings[index];
    }

    public static void clearCache() {
        strings = null;
    }

    private static String[] readStrings(int offset) {
        GameCanvas2.enableFeedback();
        boolean writable = ResourceLoader.supportsWrite();
        DataInputStream dis;
        // Without write support the resource is opened as a stream and closed here; otherwise its
        // bytes are read whole into memory.
        if (!writable) {
            dis = new DataInputStream(ResourceLoader.openStreamById(baseOffset + offset));
        } else {
            byte[] data = ResourceLoader.readBytes(baseOffset + offset);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
        }
        String blob = null;
        String lengths = null;
        try {
            try {
                blob = dis.readUTF();
                lengths = dis.readUTF();
            } finally {
                if (!writable) {
                    ResourceLoader.closeQuietly(dis);
                }
            }
        } catch (IOException e) {
            GameCanvas2.disableFeedback();
            // A read failure becomes an unchecked RuntimeException, so callers of getString need
            // no throws clause.
            throw new RuntimeException(e.toString());
        }
        // Each char of the second string holds the length of one entry in the first
        int count = lengths.length();
        String[] result = new String[count];
        int pos = 0;
        for (int i = 0; i < count; i++) {
            // For example, length chars 3 and 2 over "abcde" give "abc" and "de".
            int len = lengths.charAt(i) & 65535;
            result[i] = blob.substring(pos, pos + len);
            pos += len;
        }
        GameCanvas2.disableFeedback();
        return result;
    }

    public static void load(DataInputStream dis) throws IOException {
        GameCanvas2.enableFeedback();
        baseOffset = dis.readUnsignedShort();
        clearCache();
        GameCanvas2.disableFeedback();
    }
}
