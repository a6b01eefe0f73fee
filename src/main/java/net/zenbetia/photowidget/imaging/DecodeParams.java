package net.zenbetia.photowidget.imaging;

/**
 * The size BitmapProcessor brings a bitmap to.
 */
public class DecodeParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        int width;
        int height;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }
    }
}
