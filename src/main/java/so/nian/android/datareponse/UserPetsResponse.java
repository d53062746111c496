package so.nian.android.datareponse;

import java.util.List;

import so.nian.android.model.Pet;

/**
 * The pets a user owns. The service also writes it back to JSON for the loader.
 */
public class UserPetsResponse {

  public Data data;

  public static class Data {
    public List<Pet> pets;
  }
}
