/*
 * Holds a list of hot items directly, with no status, error or data wrapper; Hot.toString prints
 * only id and title, leaving out the other six fields.
 */
package so.nian.android.datareponse;

import java.util.List;

public class HotsResponse {

	public List<Hot> items;

	@Override
	public String toString() {
		return "HotsResponse{" +
				"items=" + items +
				'}';
	}

	public static class Hot {
		public String id;
		public String title;
		public String des;
		public String img;
		public String user;
		public String uid;
		public String step;
		public String like;
	
		@Override
		public String toString() {
			return "Hot{" +
					"id='" + id + '\'' +
					", title='" + title + '\'' +
					'}';
		}
	}
}
