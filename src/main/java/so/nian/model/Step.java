/*
 * Holder for a step, with its dream, ids, text, type, images and mp3 as strings. Builder fills a
 * Step object. CVBuilder fills ContentValues in the form Repository's draft step methods accept,
 * using column names, some of which differ from the field names.
 */
package so.nian.model;

import android.content.ContentValues;

public class Step {

    public String dreamid;
    public String dbid;
    public String uid;
    public String stepid;
    public String dreamtitle;
    public String content;
    public String type;
    public String images;
    public String mp3;

    @Override
    public String toString() {
        return "Step{" +
                "dbid='" + dbid + '\'' +
                ", dreamid='" + dreamid + '\'' +
                ", stepid='" + stepid + '\'' +
                ", dreamtitle='" + dreamtitle + '\'' +
                ", content='" + content + '\'' +
                ", type='" + type + '\'' +
                ", images='" + images + '\'' +
                ", mp3='" + mp3 + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }

    public static final class Builder {
        /**
         * Builder writes into this single instance, and build() returns it each time, so setter
         * calls after build() alter the returned step.
         */
        private final Step step = new Step();

        public Builder dreamid(String dreamid) {
            step.dreamid = dreamid;
            return this;
        }

        public Builder uid(String uid) {
            step.uid = uid;
            return this;
        }

        public Builder stepid(String stepid) {
            step.stepid = stepid;
            return this;
        }

        public Builder dreamtitle(String dreamtitle) {
            step.dreamtitle = dreamtitle;
            return this;
        }

        public Builder content(String content) {
            step.content = content;
            return this;
        }

        public Builder type(String type) {
            step.type = type;
            return this;
        }

        public Builder images(String images) {
            step.images = images;
            return this;
        }

        public Builder dbid(String dbid) {
            step.dbid = dbid;
            return this;
        }

        public Builder mp3(String mp3) {
            step.mp3 = mp3;
            return this;
        }
        public Step build() {
            return step;
        }
    }

    /**
     * Keys differ from field names in two places: dbid is put under _id and images under photo.
     */
    public static final class CVBuilder {
        private final ContentValues values = new ContentValues();

        public Step.CVBuilder dreamid(String dreamid) {
            values.put("dreamid", dreamid);
            return this;
        }

        public Step.CVBuilder dbid(String dbid) {
            // Stored under _id, the row key column named by Android's BaseColumns convention; null
            // is put as given.
            values.put("_id", dbid);
            return this;
        }

        public Step.CVBuilder uid(String uid) {
            values.put("uid", uid);
            return this;
        }

        public Step.CVBuilder stepid(String stepid) {
            // stepid, content and images pass through filterNull, so a null becomes an empty
            // string. dreamid, dbid, uid, dreamtitle and type keep a null as a null value.
            values.put("stepid", filterNull(stepid));
            return this;
        }

        public Step.CVBuilder dreamtitle(String dreamtitle) {
            values.put("dreamtitle", dreamtitle);
            return this;
        }

        public Step.CVBuilder content(String content) {
            values.put("content", filterNull (content));
            return this;
        }

        public Step.CVBuilder type(String type) {
            values.put("type", type);
            return this;
        }

        public Step.CVBuilder images(String images) {
            values.put("photo", filterNull(images));
            return this;
        }

        /**
         * Maps null to the empty string and returns any other value unchanged, so null gives ""
         * and "abc" gives "abc".
         */
        private String filterNull(String value){
           return value == null ? "":value;
        }

        /**
         * Returns the builder's own ContentValues, not a copy, so later setter calls change it.
         */
        public ContentValues build() {
            return values;
        }
    }
}
