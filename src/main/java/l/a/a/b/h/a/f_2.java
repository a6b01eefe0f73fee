/*
 * Replaces the longest key, taken from a fixed table of string pairs, that starts at the current
 * index. The constructor fills a key-to-value map, a set of key first characters, and the shortest
 * and longest key lengths. The translate method uses the set to reject an index quickly, then
 * tries substring lengths from the longest down to the shortest and writes the first value found.
 */
package l.a.a.b.h.a;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;

@Deprecated
public class f_2 extends b {
    private final int e;
    private final HashMap<String, String> b = new HashMap<>();
    private final HashSet<Character> c = new HashSet<>();
    private final int d;

    public f_2(CharSequence[]... pairs) {
        int max;
        int longest = 0;
        int shortest = Integer.MAX_VALUE;
        int noKeys = 0;
        if (pairs != null) {
            for (CharSequence[] pair : pairs) {
                // Each pair needs at least two entries and a non-empty key. A later pair with the
                // same key overwrites the earlier value.
                this.b.put(pair[0].toString(), pair[1].toString());
                this.c.add(pair[0].charAt(0));
                int length = pair[0].length();
                shortest = length < shortest ? length : shortest;
                longest = length > longest ? length : longest;
            }
            max = longest;
        } else {
            max = noKeys;
        }
        // With null pairs the set stays empty and shortest stays Integer.MAX_VALUE, so every
        // lookup returns 0.
        this.d = shortest;
        this.e = max;
    }

    @Override
    public int a(CharSequence input, int index, Writer out) throws IOException {
        if (!this.c.contains(input.charAt(index))) {
            return 0;
        }
        // Caps the first try at what is left of the input. For example, with longest key 3 and two
        // chars left, the search starts at length 2.
        int length = index + this.e > input.length() ? input.length() - index : this.e;
        while (length >= this.d) {
            CharSequence subSequence = input.subSequence(index, index + length);
            String replacement = this.b.get(subSequence.toString());
            if (replacement != null) {
                out.write(replacement);
                return length;
            }
            length--;
        }
        return 0;
    }
}
