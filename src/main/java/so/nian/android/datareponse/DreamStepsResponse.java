package so.nian.android.datareponse;

import java.util.ArrayList;

import so.nian.model.StepCard;

/**
 * A page of a dream as the older screens read it: the dream's header fields and its steps.
 */
public class DreamStepsResponse {

  public String status;
  public String error;
  public Data data;

  public static class Data {
    public Dream dream;
    public ArrayList<Step> steps;

    public static class Dream {
      public String uid;
      public String title;
      public String content;
      public String image;
      public String percent;
      public String isprivate;
      public String isliked;
      public String like;
      public String like_step;
      public String step;
      public String follow;
      public ArrayList<String> tags;
    }

    /**
     * A step carries the fields of a step card (sid, uid, user, title, content, image, width,
     * height, likes, liked, comments, lastdate); being one lets the user-steps reply serve both
     * the older and the current steps screens.
     */
    public static class Step extends StepCard {
    }
  }
}
