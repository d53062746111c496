/*
 * Public-field record of a recent conversation. It holds content, names and title, category,
 * count, target id, draft message, top flag and times, and spare extra columns.
 */
package so.nian.model;

public class NianMsgRecent {

    public String content;

    public String name;

    public String conversation_title;

    public int category_id;


    public int count;


    /**
     * Boxed Long fields here may be null, and assigning one to a long unboxes it and throws
     * NullPointerException.
     */
    public Long target_id;

    public String clazz_name;

    public String draft_message;

    public int is_top;

    public Long last_time;

    public Long extra_column1;

    public Long top_time;

    public Long extra_column2;

    public Long extra_column3;

    public String extra_column4;

    public String extra_column5;

    public String extra_column6;


    @Override
    public String toString() {
        // Omits clazz_name and the extra columns.
        return "NianMsgRecent{" +
                "content='" + content + '\'' +
                ", target_id=" + target_id +
                ", category_id=" + category_id +
                ", conversation_title='" + conversation_title + '\'' +
                ", draft_message='" + draft_message + '\'' +
                ", is_top=" + is_top +
                ", last_time=" + last_time +
                ", top_time=" + top_time +
                ", name='" + name + '\'' +
                ", count=" + count +
                '}';
    }
}
