/*
 * Holds the constants for messages served by a content provider: its authority string, the column
 * names of a message row, and a content URI built from the authority alone.
 */
package so.nian.contentproviders;

import android.net.Uri;
import android.provider.BaseColumns;

public class Msgs {
	
	public static final String AUTHORITY = "so.nian.contentprovider.niancp";
	
	public static final class Msg implements BaseColumns {

		public static final String _ID = "_id";
		public static final String NAME = "name";
		public static final String ID = "id";
		public static final String ACTION = "action";
		public static final String TYPE = "type";
		public static final String CONTENT = "content";
		public static final String LASTDATE = "lastdate";
		public static final String UID = "uid";
		public static final String SOLOID = "soloid";
		public static final String READED = "readed";
		
		/**
		 * Has no path segment after the authority, so it addresses the provider root rather than a
		 * table.
		 */
		public static final Uri CONTENT_URL = Uri.parse("content://"+AUTHORITY);
	}
}
