package so.nian.android.datareponse;

/**
 * A single forum topic.
 */
public class TopicResponse {

  public String status;
  public String error;
  public TopicsResponse.Topic data;
}
