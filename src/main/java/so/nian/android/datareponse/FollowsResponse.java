/*
 * Holds a page of followed items: status and error strings, then Data with count, page and the
 * item list. Each Follow row carries content, an image with its width and height, like and comment
 * counts, a dream and title, and the posting user and uid, all as Strings. toString prints every
 * level for logging.
 */
package so.nian.android.datareponse;

import java.util.List;

public class FollowsResponse {
	
	public String status;
	public String error;
	public Data data;
	
	@Override
	public String toString() {
		return "FollowsResponse{" +
				"status='" + status + '\'' +
				", error='" + error + '\'' +
				", data=" + data +
				'}';
	}

	public static class Data {
		/**
		 * count and page are Strings; callers must parse them and allow for null before using them
		 * as numbers.
		 */
		public String count;
		public String page;
		public List<Follow> items;
		
		@Override
		public String toString() {
			return "Data{" +
					"count='" + count + '\'' +
					", page='" + page + '\'' +
					", items=" + items +
					'}';
		}

		public static class Follow {
			public String dream;
			public String sid;
			public String uid;
			public String user;
			public String content;
			public String lastdate;
			public String title;
			public String image;
			public String width;
			public String height;
			public String likes;
			public String liked;
			public String comments;
			
			@Override
			public String toString() {
				return "Follow{" +
						"dream='" + dream + '\'' +
						", sid='" + sid + '\'' +
						", uid='" + uid + '\'' +
						", user='" + user + '\'' +
						", content='" + content + '\'' +
						", lastdate='" + lastdate + '\'' +
						", title='" + title + '\'' +
						", image='" + image + '\'' +
						", width='" + width + '\'' +
						", height='" + height + '\'' +
						", items='" + likes + '\'' +
						", liked='" + liked + '\'' +
						", comments='" + comments + '\'' +
						'}';
			}
		}
	}
}
