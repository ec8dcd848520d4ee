/*
 * Static string helpers: copy a Vector into a String array, read a boolean flag, and split a
 * string on one character.
 */
package unnamed;

import java.util.Vector;

public final class Parser
{
    public static String[] toStringArray(final Vector vector) {
        final String[] array = new String[vector.size()];
        vector.copyInto(array);
        return array;
    }
    
    public static boolean parseBoolean(final String s) {
        return s != null && ("true".equals(s.toLowerCase()) || "1".equals(s));
    }
    
    /**
     * Empty fields are kept. Splitting "a,,b" on ',' gives "a", "" and "b", and a string without
     * the character gives a one-element array.
     */
    public static String[] splitString(final String s, final int n) {
        int n2 = 0;
        final Vector vector = new Vector();
        int n3;
        while ((n3 = s.indexOf(n, n2)) != -1) {
            vector.addElement(s.substring(n2, n3));
            n2 = n3 + 1;
        }
        vector.addElement(s.substring(n2));
        return toStringArray(vector);
    }
}
