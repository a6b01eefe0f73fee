/*
 * Combines several translators into one: at each index it tries them in the order given and
 * returns the first nonzero count of consumed characters, or 0 when none of them applies.
 */
package l.a.a.b.h.a;

import java.io.IOException;
import java.io.Writer;

@Deprecated
public class a extends b {

    private final b[] b;

    public a(b... translators) {
        b = l.a.a.b.a.a(translators);
    }

    @Override
    public int a(CharSequence input, int index, Writer out) throws IOException {
        for (b translator : b) {
            int consumed = translator.a(input, index, out);
            if (consumed != 0) {
                return consumed;
            }
        }
        return 0;
    }
}
