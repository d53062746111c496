/*
 * Holds a message's content text and an extra string.
 */
package so.nian.model;

public class NianMsgContent {
    public String content;
    public String extra;
}
