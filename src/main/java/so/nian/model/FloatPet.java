/*
 * Holds one pet's id, image and message, with two builders. Builder fills a FloatPet, while
 * CVBuilder fills ContentValues under the keys pet_id, pet_image and pet_message for APIs that
 * take ContentValues.
 */
package so.nian.model;

import android.content.ContentValues;

public class FloatPet {

    public String id;
    public String image;
    public String message;

    @Override
    public String toString() {
        return "FloatPet{" +
                "id='" + id + '\'' +
                ", image='" + image + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    public static final class Builder {
        /**
         * There is one instance per Builder, and build() returns that same object each time, so
         * setters called after build() change the pet already returned.
         */
        private final FloatPet values = new FloatPet();

        public FloatPet.Builder id(String id) {
            values.id = id;
            return this;
        }

        public FloatPet.Builder image(String image) {
            values.image = image;
            return this;
        }

        public FloatPet.Builder message(String message) {
            values.message = message;
            return this;
        }


        public FloatPet build() {
            return values;
        }
    }

    public static final class CVBuilder {
        /**
         * Keys carry a pet_ prefix unlike the field names, and only the setters that are called
         * add a key.
         */
        private final ContentValues values = new ContentValues();

        public FloatPet.CVBuilder id(String id) {
            values.put("pet_id", id);
            return this;
        }

        public FloatPet.CVBuilder image(String image) {
            values.put("pet_image", image);
            return this;
        }

        public FloatPet.CVBuilder message(String message) {
            values.put("pet_message", message);
            return this;
        }

        public ContentValues build() {
            return values;
        }
    }
}
