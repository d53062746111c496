/*
 * Wraps one page of notifications in data.items, next to the reply's error string.
 */
package so.nian.android.datareponse;

import java.util.ArrayList;

import so.nian.android.model.NianNotification;

/**
 * A page of notifications.
 */
public class NotifyListResponse {

  public String error;
  public Data data;

  public static class Data {
    public ArrayList<NianNotification> items;
  }
}
