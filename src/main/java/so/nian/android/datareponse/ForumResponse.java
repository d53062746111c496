/*
 * Holds a page of forum posts: status and error strings, then Data with page, perPage and two
 * lists of the same Posts type, bbs and top. Since both lists share one type, a post can be
 * rendered the same way whichever list it came from.
 */
package so.nian.android.datareponse;

import java.util.List;

public class ForumResponse {

	public String status;
	public String error;
	public Data data;

	@Override
	public String toString() {
		return "ForumResponse{" +
				"status='" + status + '\'' +
				", error='" + error + '\'' +
				", data=" + data +
				'}';
	}

	public static class Data {
		public String page;
		public String perPage;
		public List<Posts> bbs;
		public List<Posts> top;

		@Override
		public String toString() {
			return "Data{" +
					"page='" + page + '\'' +
					", perPage='" + perPage + '\'' +
					", bbs=" + bbs +
					", top=" + top +
					'}';
		}

		public static class Posts {
			public String id;
			public String title;
			public String content;
			public String uid;
			public String lastdate;
			public String reply;

			@Override
			public String toString() {
				return "Posts{" +
						"id='" + id + '\'' +
						", title='" + title + '\'' +
						", content='" + content + '\'' +
						", uid='" + uid + '\'' +
						", lastdate='" + lastdate + '\'' +
						", reply='" + reply + '\'' +
						'}';
			}
		}
	}
}
