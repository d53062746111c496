package so.nian.android.datareponse;

import java.util.ArrayList;

import so.nian.android.model.Comment;
import so.nian.model.StepCard;

/**
 * A step with a page of its comments.
 */
public class StepDetailResponse {

  public String error;
  public Data data;

  public static class Data {
    public StepCard step;
    public ArrayList<Comment> comments;
  }
}
