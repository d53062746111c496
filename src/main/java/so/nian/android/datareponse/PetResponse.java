package so.nian.android.datareponse;

import java.util.List;

import so.nian.android.model.Pet;

/**
 * All pets, with the caller's pet energy. The service also writes it back to JSON for the loader.
 */
public class PetResponse {

  public Data data;

  public static class Data {
    public String energy;
    public List<Pet> pets;
  }
}
