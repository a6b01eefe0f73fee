package l.a.a.b.h.a;

import java.io.Writer;

@Deprecated
public class l_2 extends c {
    // consumes surrogate code points without writing anything
    @Override
    public boolean a(int codePoint, Writer out) {
        // 55296..57343 is 0xD800..0xDFFF, the whole surrogate range.
        return codePoint >= 55296 && codePoint <= 57343;
    }
}
