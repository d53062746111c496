/*
 * Public-field holder for a dream with an image, plus likes and steps kept as strings.
 */
package so.nian.model;

public class ImageDream {
    public String id;
    public String title;
    public String image;
    public String content;
    public String likes;
    public String steps;

    @Override
    public String toString() {
        // The output is labeled Hot{ rather than with the class name.
        return "Hot{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", content='" + content + '\'' +
                ", likes='" + likes + '\'' +
                ", steps='" + steps + '\'' +
                '}';
    }
}
