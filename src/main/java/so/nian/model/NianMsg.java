/*
 * Public-field record of a chat message. It holds ids, direction, send and read status, category,
 * sender and times as longs, and spare extra columns. It also holds image uris, a name and a
 * count.
 */
package so.nian.model;

public class NianMsg {

    public long id;
    public long target_id;
    public String content;
    public int message_direction;
    public int send_status;
    public int category_id;
    public long sender_id;
    public long send_time;
    public long receive_time;
    public String clazz_name;
    public int read_status;
    public long extra_column1;
    public long extra_column2;
    public long extra_column3;
    public String extra_column4;
    public String extra_column5;
    public String extra_column6;
    public long extra_content;

    public String localUri;

    public String thumUri;

    @Override
    public String toString() {
        // Prints only id, target_id, content and send_status and ends with a newline, so
        // consecutive messages in log output start on new lines.
        return "NianMsg{" +
                "id=" + id +
                ", target_id=" + target_id +
                ", content='" + content + '\'' +
                ", send_status=" + send_status +
                '}' + '\n';
    }

    public int[] whs;

    public String name;

    public int count;
}
