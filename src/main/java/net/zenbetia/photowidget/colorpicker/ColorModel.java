package net.zenbetia.photowidget.colorpicker;

/**
 * Entries of the colour picker's swatch grid.
 */
public class ColorModel {

    public static class ColorItem {
        public int color;
        public boolean selected;
        /** One of the fixed colours, rather than a saved custom one. */
        public boolean builtIn;

        public ColorItem(int color, boolean selected, boolean builtIn) {
            this.color = color;
            this.selected = selected;
            this.builtIn = builtIn;
        }
    }
}
