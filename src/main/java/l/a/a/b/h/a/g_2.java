/*
 * Writes a code point as a decimal numeric character reference when it lies inside the range from
 * b to c (inclusive mode) or outside it (otherwise). When the test fails it returns false and
 * writes nothing. The factory always builds inclusive instances.
 */
package l.a.a.b.h.a;

import java.io.IOException;
import java.io.Writer;

@Deprecated
public class g_2 extends c {
    private final int c;
    private final boolean d;
    private final int b;

    private g_2(int start, int end, boolean inclusive) {
        this.b = start;
        this.c = end;
        this.d = inclusive;
    }

    public static g_2 a(int start, int end) {
        return new g_2(start, end, true);
    }

    @Override
    public boolean a(int codePoint, Writer out) throws IOException {
        if (this.d) {
            if (codePoint < this.b || codePoint > this.c) {
                return false;
            }
        } else if (codePoint >= this.b && codePoint <= this.c) {
            return false;
        }
        // Decimal numeric character reference, e.g. 233 becomes &#233;.
        out.write("&#");
        out.write(Integer.toString(codePoint, 10));
        // 59 is ';', which closes the reference.
        out.write(59);
        return true;
    }
}
