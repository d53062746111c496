/*
 * Lays out up to nine step photos inside a GridLayout and builds URL lists from a StepCard's image
 * fields. showMultiPhotos works out from the StepCard whether there is one photo in step.image
 * (type 0) or several in step.images. It shows the first num of nine pre-created image views and
 * sizes the grid container. It then gives each visible view a row and a column span on a
 * six-column grid. The two URL getters refill shared static lists, so each call replaces what the
 * previous call of that getter returned.
 */
package so.nian.util;

import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import so.nian.model.StepCard;

public class MultiPhotosHelper {
    /**
     * Both lists are reused across calls: each getter clears and refills its list and returns that
     * same instance. A caller that keeps a returned list therefore sees it change on the next call
     * of the same getter.
     */
    public static ArrayList<String> listOfImages = new ArrayList<String>();
    public static ArrayList<String> listOfImage = new ArrayList<String>();

    /**
     * images must hold at least nine views, each carrying GridLayout.LayoutParams, because indices
     * 0 to 8 are read and cast. qul[0] is used as the full width of the grid, and qul[1] is only
     * passed on to ScreenUtils. imageDivide may be null. The grid's own params are cast to
     * LinearLayout.LayoutParams, so gridlayout has to sit in a LinearLayout.
     */
    public static void showMultiPhotos(GridLayout gridlayout, List<SimpleDraweeView> images, View imageDivide, int[] qul, StepCard step) {
        int col = 3;
        int num = 0;
        int[] dmHW = qul;
        // Photos are shown when the step is type 0 with a non-empty image and a height other than
        // "0", or when it carries a non-empty images list. Otherwise the grid and divider are
        // hidden in the final branch.
        if ((step.type == 0 && !"".equals(step.image) && !"0".equals(step.height)) ||
                    (step.images != null && step.images.size() > 0)) {
            // Type 0 always counts as one photo, even if images is also filled. Any other type can
            // only get here through the second clause above, so images is non-null and non-empty
            // when its size is read.
            if (step.type == 0) {
                num = 1;
            } else {
                num = step.images.size();
            }

            // Side length of one cell in the multi-photo case, computed by ScreenUtils from both
            // dimensions and the count; it only feeds the grid height below.
            int imageWidth = (int) ScreenUtils.getMultiImageWidth(dmHW[0], dmHW[1], num);
            // Shows views 0 to num-1 and hides the rest, so a count of 3 leaves views 3 to 8 GONE,
            // taking no space in the grid.
            for (int i = 8; i >= 0; i--) {
                if (i >= num) {
                    images.get(i).setVisibility(View.GONE);
                } else {
                    images.get(i).setVisibility(View.VISIBLE);
                }
            }

            // Defaults for the single-photo path; the multi-photo path reuses only imageViewWidth,
            // as the full grid width.
            int imageViewWidth = dmHW[0];
            int imageViewHeight = 0;
            LinearLayout.LayoutParams layoutParamsOrigin = (LinearLayout.LayoutParams) gridlayout.getLayoutParams();
            if (num == 1) {
                //单图大小随内容适应
                int width = dmHW[0];
                int height = 0;
                // Single photo: the grid keeps the full width and takes a height that keeps the
                // photo's aspect ratio. The size comes from step.width and step.height for type 0,
                // or from the first images entry otherwise.
                try {
                    int[] sizes;
                    if (step.type == 0) {
                        sizes = new int[] { Integer.parseInt(step.width), Integer.parseInt(step.height) };
                    } else {
                        sizes = new int[] { Integer.parseInt(step.images.get(0).width), Integer.parseInt(step.images.get(0).height) };
                    }
                    // A stored width of zero gives a square area instead of dividing by zero.
                    if (sizes[0] == 0) {
                        height = width;
                    } else {
                        // Integer arithmetic truncates: width 1080 with an 800x600 photo gives 600
                        // * 1080 / 800 = 810.
                        height = sizes[1] * width / (sizes[0]);
                    }
                    imageViewWidth = width;
                    imageViewHeight = height;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A non-numeric or missing size string makes parseInt throw; the grid is then
                    // sized 0 by 0 rather than kept at the width default set above.
                    imageViewWidth = 0;
                    imageViewHeight = 0;
                }

                layoutParamsOrigin.width = imageViewWidth;
                layoutParamsOrigin.height = imageViewHeight;
            } else {
                layoutParamsOrigin.width = imageViewWidth;
                // Height is rows times cell size, with three photos per row: 5 photos give (4 / 3
                // + 1) = 2 rows, 7 photos give 3 rows, 9 photos give 3 rows.
                layoutParamsOrigin.height = ((num - 1) / col + 1) * imageWidth;
            }
            // Setting the params again makes the view re-measure with the new width and height.
            gridlayout.setLayoutParams(layoutParamsOrigin);

            if (num == 0) {
                gridlayout.setVisibility(View.GONE);
            } else if (num == 1) {
                // The spans below assume six grid columns. spec(start, size, FILL, 1) places a
                // view at a start column with a span and a weight of 1. Each view's existing
                // params object is edited in place. A single photo sits in one cell at row 0,
                // column 0.
                GridLayout.LayoutParams header = (GridLayout.LayoutParams) images.get(0).getLayoutParams();
                header.columnSpec = GridLayout.spec(0, 1, GridLayout.FILL, 1);
                header.rowSpec = GridLayout.spec(0, 1, 1);
            } else if (num == 2) {
                // Two photos split row 0 into halves, columns 0-2 and 3-5.
                GridLayout.LayoutParams header1 = (GridLayout.LayoutParams) images.get(0).getLayoutParams();
                header1.columnSpec = GridLayout.spec(0, 3, GridLayout.FILL, 1);
                header1.rowSpec = GridLayout.spec(0, 1, 1);

                GridLayout.LayoutParams header2 = (GridLayout.LayoutParams) images.get(1).getLayoutParams();
                header2.columnSpec = GridLayout.spec(3, 3, GridLayout.FILL, 1);
                header2.rowSpec = GridLayout.spec(0, 1, 1);
            } else if (num == 3) {
                // Three photos take two columns each in row 0.
                GridLayout.LayoutParams header1 = (GridLayout.LayoutParams) images.get(0).getLayoutParams();
                header1.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1);
                header1.rowSpec = GridLayout.spec(0, 1, 1);

                GridLayout.LayoutParams header2 = (GridLayout.LayoutParams) images.get(1).getLayoutParams();
                header2.columnSpec = GridLayout.spec(2, 2, GridLayout.FILL, 1);
                header2.rowSpec = GridLayout.spec(0, 1, 1);

                GridLayout.LayoutParams header3 = (GridLayout.LayoutParams) images.get(2).getLayoutParams();
                header3.columnSpec = GridLayout.spec(4, 2, GridLayout.FILL, 1);
                header3.rowSpec = GridLayout.spec(0, 1, 1);
            } else if (num == 4) {
                // Four photos form a two-by-two block, each photo three columns wide.
                GridLayout.LayoutParams header1 = (GridLayout.LayoutParams) images.get(0).getLayoutParams();
                header1.columnSpec = GridLayout.spec(0, 3, GridLayout.FILL, 1);
                header1.rowSpec = GridLayout.spec(0, 1, 1);


                GridLayout.LayoutParams header2 = (GridLayout.LayoutParams) images.get(1).getLayoutParams();
                header2.columnSpec = GridLayout.spec(3, 3, GridLayout.FILL, 1);
                header2.rowSpec = GridLayout.spec(0, 1, 1);

                GridLayout.LayoutParams header3 = (GridLayout.LayoutParams) images.get(2).getLayoutParams();
                header3.columnSpec = GridLayout.spec(0, 3, GridLayout.FILL, 1);
                header3.rowSpec = GridLayout.spec(1, 1, 1);

                GridLayout.LayoutParams header4 = (GridLayout.LayoutParams) images.get(3).getLayoutParams();
                header4.columnSpec = GridLayout.spec(3, 3, GridLayout.FILL, 1);
                header4.rowSpec = GridLayout.spec(1, 1, 1);
            } else if (num == 5) {


                // Five photos: three two-column cells in row 0, then row 1 holds a two-column cell
                // and a four-column cell so that row still covers all six columns.
                GridLayout.LayoutParams header1 = (GridLayout.LayoutParams) images.get(0).getLayoutParams();
                header1.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1);
                header1.rowSpec = GridLayout.spec(0, 1, 1);

                GridLayout.LayoutParams header2 = (GridLayout.LayoutParams) images.get(1).getLayoutParams();
                header2.columnSpec = GridLayout.spec(2, 2, GridLayout.FILL, 1);
                header2.rowSpec = GridLayout.spec(0, 1, 1);

                GridLayout.LayoutParams header3 = (GridLayout.LayoutParams) images.get(2).getLayoutParams();
                header3.columnSpec = GridLayout.spec(4, 2, GridLayout.FILL, 1);
                header3.rowSpec = GridLayout.spec(0, 1, 1);


                GridLayout.LayoutParams header4 = (GridLayout.LayoutParams) images.get(3).getLayoutParams();
                header4.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1);
                header4.rowSpec = GridLayout.spec(1, 1, 1);

                GridLayout.LayoutParams header5 = (GridLayout.LayoutParams) images.get(4).getLayoutParams();
                header5.columnSpec = GridLayout.spec(2, 4, GridLayout.FILL, 1);
                header5.rowSpec = GridLayout.spec(1, 1, 1);
            } else if (num == 6) {
                // Six photos: two rows of three two-column cells.
                GridLayout.LayoutParams header1 = (GridLayout.LayoutParams) images.get(0).getLayoutParams();
                header1.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1);
                header1.rowSpec = GridLayout.spec(0, 1, 1);

                GridLayout.LayoutParams header2 = (GridLayout.LayoutParams) images.get(1).getLayoutParams();
                header2.columnSpec = GridLayout.spec(2, 2, GridLayout.FILL, 1);
                header2.rowSpec = GridLayout.spec(0, 1, 1);

                GridLayout.LayoutParams header3 = (GridLayout.LayoutParams) images.get(2).getLayoutParams();
                header3.columnSpec = GridLayout.spec(4, 2, GridLayout.FILL, 1);
                header3.rowSpec = GridLayout.spec(0, 1, 1);


                GridLayout.LayoutParams header4 = (GridLayout.LayoutParams) images.get(3).getLayoutParams();
                header4.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1);
                // Row size 1 here, as in the other layouts.
                header4.rowSpec = GridLayout.spec(1, 1, 1);

                GridLayout.LayoutParams header5 = (GridLayout.LayoutParams) images.get(4).getLayoutParams();
                header5.columnSpec = GridLayout.spec(2, 2, GridLayout.FILL, 1);
                header5.rowSpec = GridLayout.spec(1, 1, 1);

                GridLayout.LayoutParams header6 = (GridLayout.LayoutParams) images.get(5).getLayoutParams();
                header6.columnSpec = GridLayout.spec(4, 2, GridLayout.FILL, 1);
                header6.rowSpec = GridLayout.spec(1, 1, 1);
            } else if (num == 7) {
                // Seven photos: the first six repeat the six-photo rows.
                GridLayout.LayoutParams header1 = (GridLayout.LayoutParams) images.get(0).getLayoutParams();
                header1.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1);
                header1.rowSpec = GridLayout.spec(0, 1, 1);

                GridLayout.LayoutParams header2 = (GridLayout.LayoutParams) images.get(1).getLayoutParams();
                header2.columnSpec = GridLayout.spec(2, 2, GridLayout.FILL, 1);
                header2.rowSpec = GridLayout.spec(0, 1, 1);

                GridLayout.LayoutParams header3 = (GridLayout.LayoutParams) images.get(2).getLayoutParams();
                header3.columnSpec = GridLayout.spec(4, 2, GridLayout.FILL, 1);
                header3.rowSpec = GridLayout.spec(0, 1, 1);

                GridLayout.LayoutParams header4 = (GridLayout.LayoutParams) images.get(3).getLayoutParams();
                header4.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1);
                header4.rowSpec = GridLayout.spec(1, 1, 1);

                GridLayout.LayoutParams header5 = (GridLayout.LayoutParams) images.get(4).getLayoutParams();
                header5.columnSpec = GridLayout.spec(2, 2, GridLayout.FILL, 1);
                header5.rowSpec = GridLayout.spec(1, 1, 1);

                GridLayout.LayoutParams header6 = (GridLayout.LayoutParams) images.get(5).getLayoutParams();
                header6.columnSpec = GridLayout.spec(4, 2, GridLayout.FILL, 1);
                header6.rowSpec = GridLayout.spec(1, 1, 1);

                // The seventh photo alone fills all six columns of row 2.
                GridLayout.LayoutParams header7 = (GridLayout.LayoutParams) images.get(6).getLayoutParams();
                header7.columnSpec = GridLayout.spec(0, 6, GridLayout.FILL, 1);
                header7.rowSpec = GridLayout.spec(2, 1, 1);
            } else if (num == 8) {
                // Eight photos repeat the six-photo rows and add a third row laid out like row 1
                // of the five-photo case.
                GridLayout.LayoutParams header1 = (GridLayout.LayoutParams) images.get(0).getLayoutParams();
                header1.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1);
                header1.rowSpec = GridLayout.spec(0, 1, 1);

                GridLayout.LayoutParams header2 = (GridLayout.LayoutParams) images.get(1).getLayoutParams();
                header2.columnSpec = GridLayout.spec(2, 2, GridLayout.FILL, 1);
                header2.rowSpec = GridLayout.spec(0, 1, 1);

                GridLayout.LayoutParams header3 = (GridLayout.LayoutParams) images.get(2).getLayoutParams();
                header3.columnSpec = GridLayout.spec(4, 2, GridLayout.FILL, 1);
                header3.rowSpec = GridLayout.spec(0, 1, 1);

                GridLayout.LayoutParams header4 = (GridLayout.LayoutParams) images.get(3).getLayoutParams();
                header4.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1);
                header4.rowSpec = GridLayout.spec(1, 1, 1);

                GridLayout.LayoutParams header5 = (GridLayout.LayoutParams) images.get(4).getLayoutParams();
                header5.columnSpec = GridLayout.spec(2, 2, GridLayout.FILL, 1);
                header5.rowSpec = GridLayout.spec(1, 1, 1);

                GridLayout.LayoutParams header6 = (GridLayout.LayoutParams) images.get(5).getLayoutParams();
                header6.columnSpec = GridLayout.spec(4, 2, GridLayout.FILL, 1);
                header6.rowSpec = GridLayout.spec(1, 1, 1);

                GridLayout.LayoutParams header7 = (GridLayout.LayoutParams) images.get(6).getLayoutParams();
                header7.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1);
                header7.rowSpec = GridLayout.spec(2, 1, 1);

                // The last cell spans four columns so row 2 still covers the full width.
                GridLayout.LayoutParams header8 = (GridLayout.LayoutParams) images.get(7).getLayoutParams();
                header8.columnSpec = GridLayout.spec(2, 4, GridLayout.FILL, 1);
                header8.rowSpec = GridLayout.spec(2, 1, 1);
            } else if (num == 9) {
                // Nine photos: a full three-by-three grid of two-column cells.
                GridLayout.LayoutParams header1 = (GridLayout.LayoutParams) images.get(0).getLayoutParams();
                header1.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1);
                header1.rowSpec = GridLayout.spec(0, 1, 1);

                GridLayout.LayoutParams header2 = (GridLayout.LayoutParams) images.get(1).getLayoutParams();
                header2.columnSpec = GridLayout.spec(2, 2, GridLayout.FILL, 1);
                header2.rowSpec = GridLayout.spec(0, 1, 1);

                GridLayout.LayoutParams header3 = (GridLayout.LayoutParams) images.get(2).getLayoutParams();
                header3.columnSpec = GridLayout.spec(4, 2, GridLayout.FILL, 1);
                header3.rowSpec = GridLayout.spec(0, 1, 1);

                GridLayout.LayoutParams header4 = (GridLayout.LayoutParams) images.get(3).getLayoutParams();
                header4.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1);
                header4.rowSpec = GridLayout.spec(1, 1, 1);

                GridLayout.LayoutParams header5 = (GridLayout.LayoutParams) images.get(4).getLayoutParams();
                header5.columnSpec = GridLayout.spec(2, 2, GridLayout.FILL, 1);
                header5.rowSpec = GridLayout.spec(1, 1, 1);

                GridLayout.LayoutParams header6 = (GridLayout.LayoutParams) images.get(5).getLayoutParams();
                header6.columnSpec = GridLayout.spec(4, 2, GridLayout.FILL, 1);
                header6.rowSpec = GridLayout.spec(1, 1, 1);

                GridLayout.LayoutParams header7 = (GridLayout.LayoutParams) images.get(6).getLayoutParams();
                header7.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1);
                header7.rowSpec = GridLayout.spec(2, 1, 1);

                GridLayout.LayoutParams header8 = (GridLayout.LayoutParams) images.get(7).getLayoutParams();
                header8.columnSpec = GridLayout.spec(2, 2, GridLayout.FILL, 1);
                header8.rowSpec = GridLayout.spec(2, 1, 1);

                GridLayout.LayoutParams header9 = (GridLayout.LayoutParams) images.get(8).getLayoutParams();
                header9.columnSpec = GridLayout.spec(4, 2, GridLayout.FILL, 1);
                header9.rowSpec = GridLayout.spec(2, 1, 1);
            }
            // Every case with at least one photo reaches here, showing the grid and, if given, the
            // divider.
            gridlayout.setVisibility(View.VISIBLE);

            if (imageDivide != null) {
                imageDivide.setVisibility(View.VISIBLE);
            }
        } else {
            // No photo to show: both the grid and the divider are hidden so they take no space.
            gridlayout.setVisibility(View.GONE);
            if (imageDivide != null) {
                imageDivide.setVisibility(View.GONE);
            }
        }
    }

    /**
     * step.images must be non-null here. Each path becomes a Step-type URL through Util.imageUrl,
     * keeping the list order.
     */
    public static ArrayList<String> getStepImagesUrl(StepCard step) {
        // Clearing first drops the URLs left from the previous call, since the list is shared.
        listOfImages.clear();
        for (int i = 0; i < step.images.size(); i++) {
            listOfImages.add(Util.imageUrl(step.images.get(i).path, Util.ImageType.Step));
        }
        return listOfImages;
    }

    /**
     * Wraps the URL built from step.image in a one-element list, in the same shared-list form as
     * getStepImagesUrl.
     */
    public static ArrayList<String> getStepImageUrl(StepCard step) {
        listOfImage.clear();
        listOfImage.add(Util.imageUrl(step.image, Util.ImageType.Step));
        return listOfImage;
    }

}
