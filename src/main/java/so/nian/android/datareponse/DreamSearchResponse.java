/*
 * Plain holder for a dream search reply: a status, an error text and a Data block listing matching
 * dreams and steps, all as public String or List fields with toString methods that print each
 * object's fields.
 */
package so.nian.android.datareponse;

import java.util.List;

/**
 * Nothing here fills or checks the fields, so each stays null until assigned.
 */
public class DreamSearchResponse {

  /**
   * The printed label reads DreamsResponse rather than the class name, so text searches over this
   * output must use that label.
   */
  @Override
  public String toString() {
    return "DreamsResponse{" +
            "status='" + status + '\'' +
            ", error='" + error + '\'' +
            ", data=" + data +
            '}';
  }

  public String status;
  public String error;
  public Data data;

  public static class Data {
    /**
     * Prints both lists through their elements' own toString.
     */
    @Override
    public String toString() {
      return "Data{" +
              "dreams=" + dreams +
              ", steps=" + steps +
              '}';
    }

    /**
     * Either list may be null, and toString then shows 'null' for it.
     */
    public List<Dream> dreams;
    public List<Step> steps;

    /**
     * Every field, including width, height, likes and comments, is a String, so numeric use needs
     * parsing by the caller.
     */
    public static class Step {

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

      public String sid;
      public String dream;
      public String content;
      public String image;
      public String width; //宽度
      public String height; //高度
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
    }

    /**
     * Carries a subset of the Step fields, keyed by id where Step uses sid.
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

      /**
       * Lists all eight fields in declaration order.
       */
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
