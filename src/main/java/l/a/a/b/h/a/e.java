package l.a.a.b.h.a;

@Deprecated
public class e extends j_2 {
    public e(int low, int high, boolean inclusive) {
        super(low, high, inclusive);
    }

    /**
     * Built with inclusive false, so code points outside low..high are escaped.
     */
    public static e a(int low, int high) {
        return new e(low, high, false);
    }

    @Override
    protected String b(int codePoint) {
        // Only reached for code points above 0xFFFF, so toChars yields a surrogate pair and
        // chars[1] exists.
        char[] chars = Character.toChars(codePoint);
        return "\\u" + b.a(chars[0]) + "\\u" + b.a(chars[1]);
    }
}
