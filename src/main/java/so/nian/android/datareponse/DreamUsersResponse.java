/*
 * Carries a dream's member list in data, next to the reply's error field.
 */
package so.nian.android.datareponse;

import java.util.ArrayList;

import so.nian.model.DreamUser;

/**
 * Members of a dream.
 */
public class DreamUsersResponse {

  public String error;
  public ArrayList<DreamUser> data;
}
