/*
 * Constants for a content provider: its authority and the column names of a message table.
 */
package so.nian.model;

import android.net.Uri;
import android.provider.BaseColumns;

public class Msgs {

    /**
     * CONTENT_URL is built from this value, so it must match the authority the provider registers.
     */
    public static final String AUTHORITY = "so.nian.contentprovider.niancp";

    public static final class Msg implements BaseColumns {

        /**
         * Hides BaseColumns._ID with the same value, _id.
         */
        public static final String _ID = "_id";

        public static final String SOLOID = "soloid";
        public static final String ID = "id";
        public static final String UID = "uid";
        public static final String ACTION = "action";
        public static final String CONTENT = "content";
        public static final String TYPE = "type";
        public static final String NAME = "name";
        public static final String READED = "readed";
        public static final String LASTDATE = "lastdate";

        /**
         * the content:// style URL for this table
         */
        public static final Uri CONTENT_URL = Uri.parse("content://"
                + AUTHORITY);

    }
}
