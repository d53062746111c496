/*
 * Holds a search result as public fields: status and error strings plus a Data payload with two
 * separate lists, dreams and steps. Every value is kept as a String, including counts and flags
 * such as likes, width or done, so code that needs numbers must parse them and handle null itself.
 * Each class overrides toString to print its fields, nesting the lists' own toString output, which
 * suits logging.
 */
package so.nian.android.data;

import java.util.List;

public class DreamSearchResponse {

	public String status;
	public String error;
	public Data data;

	@Override
	public String toString() {
		return "DreamsResponse{" +
				"status='" + status + '\'' +
				", error='" + error + '\'' +
				", data=" + data +
				'}';
	}

	public static class Data {
		/**
		 * Either list may be null when the payload leaves it out; toString then prints "null"
		 * rather than failing.
		 */
		public List<Dream> dreams;
		public List<Step> steps;

		@Override
		public String toString() {
			return "Data{" +
					"dreams=" + dreams +
					", steps=" + steps +
					'}';
		}

		public static class Step {
			public String sid;
			public String dream;
			public String content;
			public String image;
			public String width;
			public String height;
			public String done;
			public String hidden;
			public String lastdate;
			public String friend;
			public String uid;
			public String land;
			public String likes;
			public String comments;
			public String follow;
			public String liked;
			public String user;
			public String title;

			@Override
			public String toString() {
				return "Step{" +
						"sid='" + sid + '\'' +
						", dream='" + dream + '\'' +
						", content='" + content + '\'' +
						", image='" + image + '\'' +
						", width='" + width + '\'' +
						", height='" + height + '\'' +
						", done='" + done + '\'' +
						", hidden='" + hidden + '\'' +
						", lastdate='" + lastdate + '\'' +
						", friend='" + friend + '\'' +
						", uid='" + uid + '\'' +
						", land='" + land + '\'' +
						", likes='" + likes + '\'' +
						", comments='" + comments + '\'' +
						", follow='" + follow + '\'' +
						", liked='" + liked + '\'' +
						", user='" + user + '\'' +
						", title='" + title + '\'' +
						'}';
			}
		}


		/**
		 * This Dream has no equals or hashCode override, so unlike DreamsResponse.Data.Dream two
		 * instances are equal only when they are the same object.
		 */
		public static class Dream {
			public String id;
			public String title;
			public String content;
			public String lastdate;
			public String image;
			public String likes;
			public String follow;
			public String uid;

			@Override
			public String toString() {
				return "Dream{" +
						"id='" + id + '\'' +
						", title='" + title + '\'' +
						", content='" + content + '\'' +
						", lastdate='" + lastdate + '\'' +
						", image='" + image + '\'' +
						", likes='" + likes + '\'' +
						", follow='" + follow + '\'' +
						", uid='" + uid + '\'' +
						'}';
			}
		}
	}
}
