/*
 * Decodes an octal escape. A backslash followed by one to three octal digits is written as the
 * single char with that value. The count returned includes the backslash, and 0 means no escape
 * starts at this index.
 */
package l.a.a.b.h.a;

import java.io.IOException;
import java.io.Writer;

@Deprecated
public class i_2 extends b {
    private boolean a(char ch) {
        return ch >= '0' && ch <= '7';
    }

    private boolean b(char ch) {
        return ch >= '0' && ch <= '3';
    }

    @Override
    public int a(CharSequence input, int index, Writer out) throws IOException {
        boolean hasSecondDigit = true;
        // Counts the chars after the one at index. For example, "\12" at index 0 leaves 2.
        int remaining = (input.length() - index) - 1;
        StringBuilder sb = new StringBuilder();
        if (input.charAt(index) == '\\' && remaining > 0 && a(input.charAt(index + 1))) {
            int first = index + 1;
            int second = index + 2;
            int third = index + 3;
            sb.append(input.charAt(first));
            if (remaining > 1 && a(input.charAt(second))) {
                sb.append(input.charAt(second));
            } else {
                hasSecondDigit = false;
            }
            // a third digit is only taken when the first one is 0-3
            if (hasSecondDigit && remaining > 2 && b(input.charAt(first)) && a(input.charAt(third))) {
                sb.append(input.charAt(third));
            }
            // For example, "\477" takes only "47" because 4 is above 3, so it writes char 39 and
            // returns 3. "\377" writes 255 and returns 4.
            out.write(Integer.parseInt(sb.toString(), 8));
            return sb.length() + 1;
        }
        return 0;
    }
}
