/*
 * Holds a single-user reply: status and error strings, then Data wrapping one user. Data's field
 * is typed as so.nian.model.User, not the nested User declared below, so data.user gives callers
 * that model class. The nested User is a separate flat record covering account, counter and
 * membership fields, whose numeric and flag values such as coin, level and isban stay as text.
 */
package so.nian.android.datareponse;

public class UserResponse {

	public String status;
	public String error;
	public Data data;

	@Override
	public String toString() {
		return "UserResponse{" +
				"status='" + status + '\'' +
				", error='" + error + '\'' +
				", data=" + data +
				'}';
	}

	public static class Data {
		public so.nian.model.User user;

		@Override
		public String toString() {
			return "Data{" +
					"user=" + user +
					'}';
		}
	}

	/**
	 * Every member, including counts and flags, is a String; convert before comparing numerically
	 * or doing arithmetic.
	 */
	public static class User {
		public String uid;
		public String name;
		public String email;
		public String lastdate;
		public String coin;
		public String vip;
		public String follows;
		public String followed;
		public String is_followed;
		public String step;
		public String dream;
		public String level;
		public String cover;
		public String likes;
		public String deadline;
		public String phone;
		public String isban;
		public String gender;
		public String isMonthly;

		@Override
		public String toString() {
			return "User{" +
					"uid='" + uid + '\'' +
					", name='" + name + '\'' +
					", email='" + email + '\'' +
					", lastdate='" + lastdate + '\'' +
					", coin='" + coin + '\'' +
					", vip='" + vip + '\'' +
					", items='" + follows + '\'' +
					", followed='" + followed + '\'' +
					", is_followed='" + is_followed + '\'' +
					", step='" + step + '\'' +
					", dream='" + dream + '\'' +
					", level='" + level + '\'' +
					", cover='" + cover + '\'' +
					", items='" + likes + '\'' +
					", deadline='" + deadline + '\'' +
					", phone='" + phone + '\'' +
					", isban='" + isban + '\'' +
					", gender='" + gender + '\'' +
					", isMonthly='" + isMonthly + '\'' +
					'}';
		}
	}
}
