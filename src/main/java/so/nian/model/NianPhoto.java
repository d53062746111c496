/*
 * Holds a photo path with width and height kept as strings; a Builder fills one instance field by
 * field.
 */
package so.nian.model;

public class NianPhoto {

    public String path;

    public String width;

    public String height;

    @Override
    public String toString() {
        return "NianPhoto{" +
                "path='" + path + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                '}';
    }

    public static final class Builder {
        /**
         * build() returns this same object, so later setter calls on the Builder alter a photo
         * already handed out.
         */
        private final NianPhoto photo = new NianPhoto();

        public Builder path(String path) {
            photo.path = path;
            return this;
        }

        public Builder width(String width) {
            photo.width = width;
            return this;
        }

        public Builder height(String height) {
            photo.height = height;
            return this;
        }

        public NianPhoto build() {
            return photo;
        }

    }
}
