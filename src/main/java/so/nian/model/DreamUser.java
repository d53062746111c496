/*
 * Parceler-annotated holder of a user's name, uid, an inviting value and a type, read through
 * getters.
 */
package so.nian.model;

import org.parceler.Parcel;

@Parcel
public class DreamUser {

    /**
     * Parceler creates instances through this no-arg constructor when unwrapping.
     */
    public DreamUser() {

    }

    @Override
    public String toString() {
        return "DreamUser{" +
                "name='" + name + '\'' +
                ", uid='" + uid + '\'' +
                ", inviting=" + inviting +
                '}';
    }

    String name;

    String uid;

    /**
     * user_id is stored as uid; type is not set here and stays 0 until setType is called.
     */
    public DreamUser(String name, String user_id, int inviting ){
        this.name = name;
        this.uid = user_id;
        this.inviting = inviting;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    int type;
    int inviting;

    public String getName() {
        return name;
    }


    public String getUid() {
        return uid;
    }



    public int getInviting() {
        return inviting;
    }

    public void setInviting(int inviting) {
        this.inviting = inviting;
    }
}
