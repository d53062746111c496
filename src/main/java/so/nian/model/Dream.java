/*
 * Public-field holder for one dream. It holds mostly string values, a few ints such as
 * total_users, followers and permission, and string lists for editors and tags. Gson fills it by
 * field name, except for isprivate.
 */
package so.nian.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Dream {
    public String id;
    public String uid;
    public int total_users;
    public int joined;
    public String user;
    public String title;
    public String content;
    public String percent;
    public String lastdate;
    public String image;
    public String click;
    /**
     * The JSON key is private, a Java keyword, so Gson maps that key onto isprivate; the field can
     * be renamed, but changing the annotation value breaks parsing.
     */
    @SerializedName("private")
    public String isprivate;
    public String friend;
    public String followed;
    public String like;
    public String step;
    public String isliked;
    public String like_step;
    public ArrayList<String> editors;
    public int followers;
    public String cover;
    public int permission;
    public int is_friend;

    public ArrayList<String> tags;

    @Override
    public String toString() {
        // Quotes most values, including the ints total_users and joined, prints editors through
        // the list's own toString, and does not include tags.
        return "Dream{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", total_users='" + total_users + '\'' +
                ", joined='" + joined + '\'' +
                ", user='" + user + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", percent='" + percent + '\'' +
                ", lastdate='" + lastdate + '\'' +
                ", image='" + image + '\'' +
                ", click='" + click + '\'' +
                ", isprivate='" + isprivate + '\'' +
                ", friend='" + friend + '\'' +
                ", followed='" + followed + '\'' +
                ", like='" + like + '\'' +
                ", step='" + step + '\'' +
                ", isliked='" + isliked + '\'' +
                ", like_step='" + like_step + '\'' +
                ", editors=" + editors +
                ", followers=" + followers +
                ", cover=" + cover +
                ", permission=" + permission +
                ", is_friend=" + is_friend +
                '}';
    }
}
