/*
 * Pairs a local and a network string for one message image; toString prints both.
 */
package so.nian.model;

public class NianMsgImg {

    @Override
    public String toString() {
        return "NianMsgImg{" +
                "local='" + local + '\'' +
                ", net='" + net + '\'' +
                '}';
    }

    public String local;
    public String net;
}
