package so.nian.android.datareponse;

import java.util.List;

/**
 * A page of a user's steps. The steps are step cards (see DreamStepsResponse.Data.Step).
 */
public class UserStepsResponse {

  public String error;
  public Data data;

  public static class Data {
    public List<DreamStepsResponse.Data.Step> steps;
  }
}
