/*
 * Public-field holder for one step card. It holds the dream, sid, uid and user strings, and
 * content, lastdate, title, likes, liked and comments as strings. It also holds one image with its
 * width and height, a NianPhoto list, and int type, type_of and member values.
 */
package so.nian.model;

import java.util.ArrayList;

public class StepCard {

    public String dream;
    public String sid;
    public String uid;
    public String user;
    public String content;
    public String lastdate;
    public String title;
    public String likes;
    public String liked;
    public String comments;
    public String image;
    public String width;
    public String height;
    /**
     * May be null when not filled, and toString then prints null for it.
     */
    public ArrayList<NianPhoto> images;

    public int type;
    public int type_of;
    public String uidlike;
    public String userlike;
    public int member;

    @Override
    public String toString() {
        // member is an int but is printed in quotes like the string fields.
        return "StepCard{" +
                "dream='" + dream + '\'' +
                ", sid='" + sid + '\'' +
                ", uid='" + uid + '\'' +
                ", user='" + user + '\'' +
                ", content='" + content + '\'' +
                ", lastdate='" + lastdate + '\'' +
                ", title='" + title + '\'' +
                ", likes='" + likes + '\'' +
                ", liked='" + liked + '\'' +
                ", comments='" + comments + '\'' +
                ", image='" + image + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                ", images=" + images +
                ", type=" + type +
                ", type_of=" + type_of +
                ", uidlike='" + uidlike + '\'' +
                ", userlike='" + userlike + '\'' +
                ", member='" + member + '\'' +
                '}';
    }
}
