/*
 * Plain data holder for one unread-message summary, with public fields and a toString that prints
 * every field, quoting name and content.
 */
package so.nian.model.rest;

public class NianMsgUnRead {
    public int count;
    public int type;
    public String name;
    public int read; //是否已读
    public String content; //简短描述

    @Override
    public String toString() {
        return "NianMsgUnRead{" +
                "count=" + count +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", read=" + read +
                ", content='" + content + '\'' +
                '}';
    }

}
