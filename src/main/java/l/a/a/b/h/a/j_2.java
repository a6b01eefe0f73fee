package l.a.a.b.h.a;

import java.io.IOException;
import java.io.Writer;

@Deprecated
public class j_2 extends c {
    private final int c;
    private final boolean d;
    private final int b_3;

    protected j_2(int start, int end, boolean inclusive) {
        this.b_3 = start;
        this.c = end;
        this.d = inclusive;
    }

    @Override
    public boolean a(int codePoint, Writer out) throws IOException {
        if (this.d) {
            if (codePoint < this.b_3 || codePoint > this.c) {
                return false;
            }
        } else if (codePoint >= this.b_3 && codePoint <= this.c) {
            return false;
        }
        if (codePoint > 65535) {
            out.write(b(codePoint));
        } else {
            out.write("\\u");
            // Shifts of 12, 8, 4 and 0, each masked with 15, pick the four nibbles. For example,
            // 0xE9 indexes entries 0, 0, 14 and 9.
            out.write(b.a_4[(codePoint >> 12) & 15]);
            out.write(b.a_4[(codePoint >> 8) & 15]);
            out.write(b.a_4[(codePoint >> 4) & 15]);
            out.write(b.a_4[codePoint & 15]);
        }
        return true;
    }

    // supplied by subclasses that escape code points above 0xFFFF
    protected String b(int codePoint) {
        throw null;
    }
}
