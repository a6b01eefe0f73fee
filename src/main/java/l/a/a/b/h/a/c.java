/*
 * Adapts a translator that works on one code point to the index-based interface: the code point at
 * the index goes to the abstract method, and success reports 1 consumed character.
 */
package l.a.a.b.h.a;

import java.io.IOException;
import java.io.Writer;

@Deprecated
public abstract class c extends b {
    @Override
    public final int a(CharSequence input, int index, Writer out) throws IOException {
        if (a(Character.codePointAt(input, index), out)) {
            return 1;
        }
        return 0;
    }

    public abstract boolean a(int codePoint, Writer out) throws IOException;
}
