/*
 * Public-field user profile. Almost every value is a String, including counts such as follows,
 * step, dream, likes and coin. Only member, find_by_phone, find_by_weibo and balance are ints, and
 * they default to 0 when unset.
 */
package so.nian.model;

public class User {
    public String uid;
    public String name;

    public String email;

    public String lastdate;

    /**
     * String-typed counters need parsing before arithmetic, and Integer.parseInt throws
     * NumberFormatException on null or non-numeric text.
     */
    public String coin;

    public String vip;

    public String follows;
    public String followed;
    public String is_followed;

    public String step;
    public String dream;
    public String level;
    public String cover;

    public String likes;

    public String deadline;

    public String phone;

    public String isban;
    public String gender;
    public String isMonthly;

    public String pet_count;
    public String topics_count;

    public int member;
    public int find_by_phone;
    public int find_by_weibo;

    public int balance;

    @Override
    public String toString() {
        // Prints every field, email and phone included, and wraps the int fields in quotes like
        // the strings, so an unset balance prints as balance='0'.
        return "User{" +
                "uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", lastdate='" + lastdate + '\'' +
                ", coin='" + coin + '\'' +
                ", vip='" + vip + '\'' +
                ", follows='" + follows + '\'' +
                ", followed='" + followed + '\'' +
                ", is_followed='" + is_followed + '\'' +
                ", step='" + step + '\'' +
                ", dream='" + dream + '\'' +
                ", level='" + level + '\'' +
                ", cover='" + cover + '\'' +
                ", likes='" + likes + '\'' +
                ", deadline='" + deadline + '\'' +
                ", phone='" + phone + '\'' +
                ", isban='" + isban + '\'' +
                ", gender='" + gender + '\'' +
                ", isMonthly='" + isMonthly + '\'' +
                ", pet_count='" + pet_count + '\'' +
                ", topics_count='" + topics_count + '\'' +
                ", member='" + member + '\'' +
                ", find_by_phone='" + find_by_phone + '\'' +
                ", find_by_weibo='" + find_by_weibo + '\'' +
                ", balance='" + balance + '\'' +
                '}';
    }
}
