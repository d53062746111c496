package so.nian.android.datareponse;

/**
 * Reply to a pet evolution: the evolved pet.
 */
public class PetUpdateResponse {

  public String status;
  public String error;
  public Pet data;

  public static class Pet {
    public String name;
  }
}
