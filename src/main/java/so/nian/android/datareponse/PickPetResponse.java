package so.nian.android.datareponse;

/**
 * Reply to drawing an egg: the pet obtained.
 */
public class PickPetResponse {

  public Data data;

  public static class Data {
    public so.nian.android.model.Pet pet;

    /**
     * Not on the wire: the passport screen builds one from its intent extras.
     */
    public static class Pet {
      public String id;
      public String name;
      public String image;
      public String level;
    }
  }
}
