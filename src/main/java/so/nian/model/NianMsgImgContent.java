/*
 * Image message payload: an isFull flag, an image uri, a local path and an extra string; toString
 * prints all four.
 */
package so.nian.model;

public class NianMsgImgContent {
    public boolean isFull;
    public String imageUri;
    public String extra;
    public String localPath;


    @Override
    public String toString() {
        return "NianMsgImgContent{" +
                "isFull=" + isFull +
                ", imageUri='" + imageUri + '\'' +
                ", localPath='" + localPath + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
