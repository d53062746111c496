/*
 * Holds a paged list of dreams: status and error strings, then Data with page, perPage and the
 * dreams, all as Strings. A Dream's identity is its id alone, so dreams from the server can be
 * matched against ones that DBManager rebuilds from its table, whose rows carry the same four
 * fields.
 */
package so.nian.android.datareponse;

import java.util.List;

public class DreamsResponse {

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
		public String page;
		public String perPage;
		public List<Dream> dreams;

		@Override
		public String toString() {
			return "Data{" +
					"page='" + page + '\'' +
					", perPage='" + perPage + '\'' +
					", dreams=" + dreams +
					'}';
		}

		public static class Dream {
			public String id;
			public String title;
			public String image;
			public String percent;

			// Dreams are the same dream when their ids match: DreamsF finds cached dreams in the
			// server's list with contains().
			@Override
			public boolean equals(Object o) {
				return o instanceof Dream && id != null && id.equals(((Dream) o).id);
			}

			@Override
			public int hashCode() {
				// Keeps hashCode in step with equals: dreams with the same id hash alike, and a
				// null id hashes to 0.
				return id == null ? 0 : id.hashCode();
			}

			@Override
			public String toString() {
				return "Dream{" +
						"id='" + id + '\'' +
						", title='" + title + '\'' +
						", image='" + image + '\'' +
						", percent='" + percent + '\'' +
						'}';
			}
		}
	}
}
