/*
 * Holds a page of user search results: status and error strings, then Data with perPage, page and
 * a list of users, each carrying uid, user and follow.
 */
package so.nian.android.datareponse;

import java.util.List;

public class UserSearchResponse {

	public String status;
	public String error;
	public Data data;

	@Override
	public String toString() {
		return "UserSearchResponse{" +
				"status='" + status + '\'' +
				", error='" + error + '\'' +
				", data=" + data +
				'}';
	}

	/**
	 * Data and User are inner classes, not static, so each instance keeps a hidden reference to
	 * its enclosing object and cannot be created without one.
	 */
	public class Data {
		public String perPage;
		public String page;
		public List<User> users;

		@Override
		public String toString() {
			return "Data{" +
					"perPage='" + perPage + '\'' +
					", page='" + page + '\'' +
					", users=" + users +
					'}';
		}

		public class User {
			public String uid;
			public String user;
			public String follow;

			@Override
			public String toString() {
				return "User{" +
						"uid='" + uid + '\'' +
						", user='" + user + '\'' +
						", follow='" + follow + '\'' +
						'}';
			}
		}
	}
}
