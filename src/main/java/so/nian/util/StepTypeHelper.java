/*
 * Classifies a step by whether it has text and how many images it carries, and turns a stored type
 * code back into list text. getType counts server photos and local paths together, so a step with
 * one of each is treated as multi-image.
 */
package so.nian.util;

import android.text.TextUtils;

import java.util.ArrayList;

import so.nian.model.NianPhoto;
import so.nian.model.Step;

public class StepTypeHelper {

    public static int getType(String content, ArrayList<String> imagePaths,
                              ArrayList<NianPhoto> images) {
        boolean bEmpty = (content == null || "".equals(content));
        int server_imgnum = images != null ? images.size() : 0;
        int localpath_imgNum = imagePaths != null ? imagePaths.size() : 0;
        int imgnum = server_imgnum + localpath_imgNum;
        int type;
        if (imgnum == 0) {
            // 纯文时
            type = bEmpty ? 1 : 7;
        } else if (imgnum > 1) {
            // Codes: with no images, 1 if empty or 7 with text; with several images, 4 or 3; with
            // exactly one image, 6 or 5. Code 2 is never produced here.
            type = bEmpty ? 4 : 3;
        } else {
            type = bEmpty ? 6 : 5;
        }
        return type;
    }

    public static boolean isEdited(String content, ArrayList<String> images) {
        // True when the content is non-empty or the image list has at least one entry.
        return !(TextUtils.isEmpty(content) && (images == null || images.size() == 0));
    }

    public static String getTypeShow(Step step) {
        // parseInt throws NumberFormatException on a non-numeric type. Codes 3, 5 and 7 show the
        // step's own text, and any unlisted code falls through to the fallback message.
        int type = Integer.parseInt(step.type);
        if (type == 1) {
            return "签到";
        } else if (type == 2) {
            return "mp3";
        } else if (type == 3) {
            return step.content;
        } else if (type == 4) {
            return "多图";
        } else if (type == 5) {
            return step.content;
        } else if (type == 6) {
            return "单图";
        } else if (type == 7) {
            return step.content;
        }
        return "长得像彩蛋一样的错误，可滑动删除";
    }
}
