/*
 * Two plain data holders for one feed entry: Info carries the entry's ids and its display values
 * as strings, and ViewHolder carries the ImageView and TextView widgets whose field names mirror
 * Info's image and text fields.
 */
package so.nian.android.bean;

import android.widget.ImageView;
import android.widget.TextView;

public class Holder {

  /**
   * Every field is a public String with no validation, so unset fields stay null; contImgWidth and
   * contImgHeight are strings too and must be parsed before use as sizes.
   */
  public static final class Info {

    public String id;
    public String uid;
    public String sid;

    public String headImage;
    public String contentImage;
    public String contImgWidth; //宽度
    public String contImgHeight; //高度

    public String ellipsisImage;

    public String likeImage;

    public String nickTxt;

    public String gossipTxt;

    public String dataTxt;

    public String progressTxt;

    public String commentTxt;

    public String praiseTxt;


    /**
     * Concatenates every field in declaration order; null fields print as 'null'.
     */
    @Override
    public String toString() {
      return "Info{" +
              "id='" + id + '\'' +
              ", uid='" + uid + '\'' +
              ", sid='" + sid + '\'' +
              ", headImage='" + headImage + '\'' +
              ", contentImage='" + contentImage + '\'' +
              ", contImgWidth='" + contImgWidth + '\'' +
              ", contImgHeight='" + contImgHeight + '\'' +
              ", ellipsisImage='" + ellipsisImage + '\'' +
              ", likeImage='" + likeImage + '\'' +
              ", nickTxt='" + nickTxt + '\'' +
              ", gossipTxt='" + gossipTxt + '\'' +
              ", dataTxt='" + dataTxt + '\'' +
              ", progressTxt='" + progressTxt + '\'' +
              ", commentTxt='" + commentTxt + '\'' +
              ", praiseTxt='" + praiseTxt + '\'' +
              '}';
    }
  }

  /**
   * Holds widget references only, with no code here that fills them from an Info.
   */
  public static final class ViewHolder {

    public ImageView headImage;
    public ImageView contentImage;
    public ImageView ellipsisImage;
    public ImageView likeImage;

    public TextView nickTxt;
    public TextView gossipTxt;
    public TextView dataTxt;
    public TextView progressTxt;
    public TextView commentTxt;
    public TextView praiseTxt;
  }

}
