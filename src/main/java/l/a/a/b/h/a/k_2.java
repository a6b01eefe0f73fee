/*
 * Decodes a unicode escape: a backslash, one or more 'u' characters, an optional '+', then exactly
 * four hex digits, written as one char. It returns the number of characters consumed, or 0 when
 * the input at index is not a backslash followed by 'u'.
 */
package l.a.a.b.h.a;

import java.io.IOException;
import java.io.Writer;

@Deprecated
public class k_2 extends b {
    @Override
    public int a(CharSequence input, int index, Writer out) throws IOException {
        // Starts at 2 to cover the backslash and the first 'u'. The loop adds one for each extra
        // 'u' and one more for a '+'.
        int consumed = 2;
        if (input.charAt(index) == '\\' && index + 1 < input.length() && input.charAt(index + 1) == 'u') {
            while (true) {
                int position = index + consumed;
                if (position >= input.length() || input.charAt(position) != 'u') {
                    int plusPosition = index + consumed;
                    if (plusPosition < input.length() && input.charAt(plusPosition) == '+') {
                        consumed++;
                    }
                    int hexStart = index + consumed;
                    int hexEnd = hexStart + 4;
                    if (hexEnd <= input.length()) {
                        CharSequence hex = input.subSequence(hexStart, hexEnd);
                        try {
                            out.write((char) Integer.parseInt(hex.toString(), 16));
                            return consumed + 4;
                        } catch (NumberFormatException e) {
                            // Four characters that are not valid hex become an
                            // IllegalArgumentException, with the parse error kept as its cause.
                            throw new IllegalArgumentException("Unable to parse unicode value: " + hex, e);
                        }
                    } else {
                        // Fewer than four chars after the prefix throws instead of returning 0, so
                        // a truncated escape at the end of the input is an error rather than
                        // literal text.
                        throw new IllegalArgumentException("Less than 4 hex digits in unicode value: '" + input.subSequence(index, input.length()) + "' due to end of CharSequence");
                    }
                } else {
                    consumed++;
                }
            }
        }
        return 0;
    }
}
