/*
 * Five int counts for a user: liked dreams, liked steps, replies, steps and topics. Each stays 0
 * unless set, and toString prints all five.
 */
package so.nian.model;

public class UserSummary {

    public int liked_dreams;
    public int liked_steps;
    public int total_replies;
    public int total_steps;
    public int total_topics;

    @Override
    public String toString() {
        return "UserSummary{" +
                "liked_dreams=" + liked_dreams +
                ", liked_steps=" + liked_steps +
                ", total_replies=" + total_replies +
                ", total_steps=" + total_steps +
                ", total_topics=" + total_topics +
                '}';
    }
}
