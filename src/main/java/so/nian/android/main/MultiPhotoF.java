/*
 * Shows up to nine step photos in a grid inside a fragment. The photos come from two sources
 * packed into its arguments: a JSON array of NianPhoto objects, whose paths are turned into step
 * image URLs, and a list of plain path strings. When the view is created, the arguments are parsed
 * into the two lists and into allPaths (photo URLs first, then plain paths). The count for the
 * chosen type then sets the grid height and each cell's span on a six-column grid, and Glide loads
 * every visible cell. Clicks report allPaths and the cell index to the host, which must implement
 * Listener. For the local type, a long press starts a drag over the grid that reorders allPaths
 * live and, when the host is NewStepA, pushes the new order to it.
 */
package so.nian.android.main;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import so.nian.android.R;
import so.nian.android.ui.NewStepA;
import so.nian.model.NianPhoto;
import so.nian.util.ImageUtil;
import so.nian.util.ScreenUtils;
import so.nian.util.Util;

/**
 * Arguments are read throughout onViewCreated, so an instance is meant to be built through one of
 * the newInstance methods. Without arguments, getArguments() returns null and the first read
 * fails.
 */
public class MultiPhotoF extends Fragment {
    /**
     * Bundle keys: KEY_LIST holds the plain path strings and KEY_LIST_STR holds the JSON text of
     * NianPhoto objects.
     */
    private static final String KEY_LIST = "list";
    private static final String KEY_LIST_STR = "liststr";
    private static final String KEY_SCREEN_WIDTH = "srccenw";
    private static final String KEY_TYPE = "type";
    /**
     * Holds the gap value that is added to the cell side in the row height sums and passed to
     * ScreenUtils with the width.
     */
    private static final String KEY_SCREEN_GRIP = "grip";

    /**
     * Picks which source fills the grid. LOCAL shows only the plain paths, NET only the parsed
     * photos, and ALL the photos followed by the plain paths. Only LOCAL wires up drag reordering.
     */
    public static final int IMAGE_TYPE_LOCAL = 1;
    public static final int IMAGE_TYPE_NET = 2;
    public static final int IMAGE_TYPE_ALL = 3;

    /**
     * Set in onAttach from the host context; ItemClick calls it on every cell tap.
     */
    private Listener listener;

    /**
     * Each list is filled from the arguments and cleared at the start of every onViewCreated, so
     * it never keeps entries from an earlier view.
     */
    private ArrayList<String> allLocalImages = new ArrayList<>();
    private ArrayList<NianPhoto> allNetImages = new ArrayList<>();
    /**
     * Display order shared by clicks and dragging: step URLs of allNetImages, then allLocalImages.
     * The drag handler rewrites it in place, so the list handed to the listener carries the latest
     * order.
     */
    private ArrayList<String> allPaths = new ArrayList<>();

    /**
     * Number of visible cells, chosen from type in onViewCreated. Every loop over images and every
     * index mapping is bounded by it, and it must stay at nine or below because only nine views
     * are bound.
     */
    private int num = 0;
    private int type = IMAGE_TYPE_LOCAL;

    /**
     * Sizes of the two lists after parsing. renderImages uses netNum to split ALL-type cells
     * between the two sources.
     */
    private int netNum = 0;
    private int localNum = 0;

    /**
     * Cell side length, used only to size grids of two or more rows.
     */
    private int imageWH;

    @BindView(R.id.gridlayout) GridLayout gridLayout;
    /**
     * The nine cells in order g0..g8. Index i here is cell i in every layout branch and in every
     * drag calculation.
     */
    @BindViews({ R.id.g0, R.id.g1, R.id.g2, R.id.g3, R.id.g4, R.id.g5, R.id.g6, R.id.g7, R.id.g8})
    List<ImageView> images;

    /**
     * Builds from plain path strings only. With no KEY_LIST_STR the photo list stays empty, so
     * only the LOCAL or ALL types show anything.
     */
    public static MultiPhotoF newInstance(int type, ArrayList<String> list_id, int srcCenW, int grip) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_LIST, list_id);
        bundle.putInt(KEY_SCREEN_WIDTH, srcCenW);
        bundle.putInt(KEY_SCREEN_GRIP, grip);
        bundle.putInt(KEY_TYPE, type);

        MultiPhotoF fragment = new MultiPhotoF();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds from JSON text only, so the plain path list stays empty.
     */
    public static MultiPhotoF newInstance(int type, String list_str, int srcCenW, int grip) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_LIST_STR, list_str);
        bundle.putInt(KEY_SCREEN_WIDTH, srcCenW);
        bundle.putInt(KEY_SCREEN_GRIP, grip);
        bundle.putInt(KEY_TYPE, type);
        MultiPhotoF fragment = new MultiPhotoF();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Carries both sources; with type ALL the photos are shown first and the plain paths after
     * them.
     */
    public static MultiPhotoF newInstance(int type, String list_str, ArrayList<String> list_id, int srcCenW, int grip) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_LIST, list_id);
        bundle.putString(KEY_LIST_STR, list_str);
        bundle.putInt(KEY_SCREEN_WIDTH, srcCenW);
        bundle.putInt(KEY_SCREEN_GRIP, grip);
        bundle.putInt(KEY_TYPE, type);
        MultiPhotoF fragment = new MultiPhotoF();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Parses KEY_LIST_STR with Gson into NianPhoto objects and appends them. Text that parses to
     * null adds nothing, while malformed JSON makes Gson throw, and nothing here catches it.
     */
    private void initNianPhotoList() {
        if (getArguments().getString(KEY_LIST_STR) != null) {
            ArrayList<NianPhoto> _list = new Gson().fromJson(getArguments().getString(KEY_LIST_STR),
                new TypeToken<ArrayList<NianPhoto>>() {
                }.getType());
            if (_list != null) allNetImages.addAll(_list);
        }
    }

    /**
     * Copies the KEY_LIST strings into allLocalImages; a missing key adds nothing.
     */
    private void initNetPhotoList() {
        if (getArguments().getStringArrayList(KEY_LIST) != null) {
            allLocalImages.addAll(getArguments().getStringArrayList(KEY_LIST));
        }
    }

    /**
     * Returns the KEY_LIST strings, or a new empty list when the key is absent, so callers never
     * receive null.
     */
    private ArrayList<String> getList() {
        return getArguments().getStringArrayList(KEY_LIST) == null ? new ArrayList<String>() : (ArrayList) getArguments()
            .getStringArrayList(KEY_LIST);
    }

    /**
     * Parses the JSON again on every call and returns an empty list when the key is missing or the
     * text parses to null. onViewCreated uses it to read the height of a single NET photo.
     */
    private ArrayList<NianPhoto> getNianPhotoList() {
        ArrayList<NianPhoto> list;
        if (getArguments().getString(KEY_LIST_STR) == null) {
            list = new ArrayList<>();
        } else {
            list = new Gson().fromJson(getArguments().getString(KEY_LIST_STR), new TypeToken<ArrayList<NianPhoto>>() {
            }.getType());
            if (list == null) {
                list = new ArrayList<>();
            }
        }
        return list;
    }

    /**
     * Maps each parsed photo, in list order, to its step-size URL through Util.imageUrl.
     */
    private ArrayList<String> getNianPhotoListPath() {
        ArrayList<String> list = new ArrayList<>();
        for (NianPhoto p : allNetImages) {
            list.add(Util.imageUrl(p.path, Util.ImageType.Step));
        }
        return list;
    }

    /**
     * Builds allPaths in the same order renderImages uses for the ALL type: photo URLs at indices
     * 0..netNum-1, plain paths after them. It appends, so it must run after both init methods and
     * on an empty allPaths.
     */
    private void initAllPhotoPathList() {
        for (NianPhoto p : this.allNetImages) {
            allPaths.add(Util.imageUrl(p.path, Util.ImageType.Step));
        }
        allPaths.addAll(allLocalImages);
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so a fragment built without these values gets a
     * zero width and gap.
     */
    private int getScreenWidth() {
        return getArguments().getInt(KEY_SCREEN_WIDTH);
    }

    private int getGrip() {
        return getArguments().getInt(KEY_SCREEN_GRIP);
    }

    /**
     * A missing or unknown type gives a value that matches none of the three constants, so num is
     * not reassigned in onViewCreated.
     */
    private int getType() {
        return getArguments().getInt(KEY_TYPE);
    }

    /**
     * Implemented by the host activity. It receives the live allPaths list and the index of the
     * tapped cell.
     */
    public interface Listener {
        void onListClicked(ArrayList<String> paths, int nowSelect);
    }

    /**
     * Captures its cell index at creation. After a reorder, renderUpdatedImages installs fresh
     * instances, so index i still names allPaths entry i.
     */
    class ItemClick implements View.OnClickListener {
        private int position;

        public ItemClick(int position) {
            this.position = position;
        }

        @Override public void onClick(View v) {
            listener.onListClicked(allPaths, position);
        }
    }

    /**
     * The cast throws ClassCastException when the host does not implement Listener, so this
     * fragment can only be attached to such hosts.
     */
    @Override public void onAttach(Context activity) {
        super.onAttach(activity);
        this.listener = (Listener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the container only supplies layout params. ButterKnife then
        // binds gridLayout and the nine cells that onViewCreated depends on.
        View view = inflater.inflate(R.layout.include_multi_photos, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lists are appended to on each call and the fields keep them across view
        // re-creation, so they are emptied first to avoid adding every image again.
        type = getType();
        allNetImages.clear();
        allLocalImages.clear();
        allPaths.clear();

        // Order matters here: initAllPhotoPathList reads both lists, so they must be filled first.
        initNianPhotoList();
        initNetPhotoList();
        initAllPhotoPathList();

        netNum = allNetImages.size();
        localNum = allLocalImages.size();

        // For example, two photos and three plain paths give num 2 for NET, 3 for LOCAL and 5 for
        // ALL.
        if (type == IMAGE_TYPE_NET) {
            num = netNum;
        } else if (type == IMAGE_TYPE_LOCAL) {
            num = localNum;
        } else if (type == IMAGE_TYPE_ALL) {
            num = netNum + localNum;
        }

        if (num == 0) {
            gridLayout.setVisibility(View.GONE);
        } else {
            gridLayout.setVisibility(View.VISIBLE);
            // Drag reordering is wired only for the LOCAL type. A long press starts the drag on a
            // cell, and the grid's listener handles the moves.
            if (type == IMAGE_TYPE_LOCAL) {
                for (int i = 0; i < num; i++) {
                    images.get(i).setOnLongClickListener(new LongPressListener());
                }
                gridLayout.setOnDragListener(new DragListener());
            }
        }

        // Cell side derived from the passed screen width, the gap and the image count.
        imageWH = (int) ScreenUtils.getMultiImageWidth(getScreenWidth(), getGrip(), num);

        // Shows cells 0..num-1 and hides the rest; for example, num 4 shows g0–g3 and hides g4–g8.
        for (int i = 8; i >= 0; i--) {
            if (i >= num) {
                images.get(i).setVisibility(View.GONE);
            } else {
                images.get(i).setVisibility(View.VISIBLE);
            }
        }

        FrameLayout.LayoutParams params = null;
        int width = getScreenWidth();
        // A single image keeps its aspect ratio at full width: height = imageHeight × width /
        // imageWidth. For example, an 800×600 photo at width 1080 gets 600 × 1080 / 800 = 810.
        if (num == 1) {
            try {
                if (type == IMAGE_TYPE_NET) {
                    // For NET, the width comes from allNetImages and the height from a fresh parse
                    // of the same JSON, both as decimal strings. A non-numeric value throws
                    // NumberFormatException into the catch below.
                    int[] hw = new int[] { Integer.parseInt(allNetImages.get(0).width),
                        Integer.parseInt(getNianPhotoList().get(0).height) };
                    int mh = (hw[1] * width) / hw[0];
                    params = new FrameLayout.LayoutParams(width, mh);
                } else if (type == IMAGE_TYPE_LOCAL) {
                    // hw is filled by ImageUtil.calculateBitmapFromFile. The formula divides by
                    // hw[0] and scales hw[1], so it expects width first and height second.
                    int[] hw = new int[2];
                    ImageUtil.calculateBitmapFromFile(allLocalImages.get(0), hw);
                    int mh = (hw[1] * width) / hw[0];
                    params = new FrameLayout.LayoutParams(width, mh);
                } else if (type == IMAGE_TYPE_ALL) {
                    // ALL with one image: whichever list holds that image supplies its size.
                    if (allLocalImages.size() == 1) {
                        int[] hw = new int[2];
                        ImageUtil.calculateBitmapFromFile(allLocalImages.get(0), hw);
                        int mh = (hw[1] * width) / hw[0];
                        params = new FrameLayout.LayoutParams(width, mh);
                    } else if (allNetImages.size() == 1) {
                        int[] hw = new int[] { Integer.parseInt(allNetImages.get(0).width),
                            Integer.parseInt(allNetImages.get(0).height) };
                        int mh = (hw[1] * width) / hw[0];
                        params = new FrameLayout.LayoutParams(width, mh);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                params = new FrameLayout.LayoutParams(width, width);
            }
        } else {
            // For 2 to 9 images, height = rows × (gap + cell side): one row for 2–3, two for 4–6,
            // three for 7–9. With gap 10 and cell 300, seven images give 3 × 310 = 930. Other
            // counts keep 0.
            int height = 0;
            if (num == 2 || num == 3) {
                height = getGrip() + imageWH;
            } else if (num == 4 || num == 5 || num == 6) {
                height = (getGrip() + imageWH) * 2;
            } else if (num == 7 || num == 8 || num == 9) {
                height = (getGrip() + imageWH) * 3;
            }
            params = new FrameLayout.LayoutParams(width, height);
        }

        // lay the cells out on a six-column grid
        if (num == 0) {
            gridLayout.setVisibility(View.GONE);
        } else if (num == 1) {
            GridLayout.LayoutParams lp0 = (GridLayout.LayoutParams) images.get(0).getLayoutParams();
            lp0.columnSpec = GridLayout.spec(0, 6, GridLayout.FILL, 1f);
            lp0.rowSpec = GridLayout.spec(0, 1, 1f);
        } else if (num == 2) {
            GridLayout.LayoutParams lp0 = (GridLayout.LayoutParams) images.get(0).getLayoutParams();
            GridLayout.LayoutParams lp1 = (GridLayout.LayoutParams) images.get(1).getLayoutParams();
            lp0.columnSpec = GridLayout.spec(0, 3, GridLayout.FILL, 1f);
            lp0.rowSpec = GridLayout.spec(0, 1, 1f);
            lp1.columnSpec = GridLayout.spec(3, 3, GridLayout.FILL, 1f);
            lp1.rowSpec = GridLayout.spec(0, 1, 1f);
        } else if (num == 3) {
            GridLayout.LayoutParams lp0 = (GridLayout.LayoutParams) images.get(0).getLayoutParams();
            GridLayout.LayoutParams lp1 = (GridLayout.LayoutParams) images.get(1).getLayoutParams();
            GridLayout.LayoutParams lp2 = (GridLayout.LayoutParams) images.get(2).getLayoutParams();
            lp0.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1f);
            lp0.rowSpec = GridLayout.spec(0, 1, 1f);
            lp1.columnSpec = GridLayout.spec(2, 2, GridLayout.FILL, 1f);
            lp1.rowSpec = GridLayout.spec(0, 1, 1f);
            lp2.columnSpec = GridLayout.spec(4, 2, GridLayout.FILL, 1f);
            lp2.rowSpec = GridLayout.spec(0, 1, 1f);
        } else if (num == 4) {
            GridLayout.LayoutParams lp0 = (GridLayout.LayoutParams) images.get(0).getLayoutParams();
            GridLayout.LayoutParams lp1 = (GridLayout.LayoutParams) images.get(1).getLayoutParams();
            GridLayout.LayoutParams lp2 = (GridLayout.LayoutParams) images.get(2).getLayoutParams();
            GridLayout.LayoutParams lp3 = (GridLayout.LayoutParams) images.get(3).getLayoutParams();
            lp0.columnSpec = GridLayout.spec(0, 3, GridLayout.FILL, 1f);
            lp0.rowSpec = GridLayout.spec(0, 1, 1f);
            lp1.columnSpec = GridLayout.spec(3, 3, GridLayout.FILL, 1f);
            lp1.rowSpec = GridLayout.spec(0, 1, 1f);
            lp2.columnSpec = GridLayout.spec(0, 3, GridLayout.FILL, 1f);
            lp2.rowSpec = GridLayout.spec(1, 1, 1f);
            lp3.columnSpec = GridLayout.spec(3, 3, GridLayout.FILL, 1f);
            lp3.rowSpec = GridLayout.spec(1, 1, 1f);
        } else if (num == 5) {
            GridLayout.LayoutParams lp0 = (GridLayout.LayoutParams) images.get(0).getLayoutParams();
            GridLayout.LayoutParams lp1 = (GridLayout.LayoutParams) images.get(1).getLayoutParams();
            GridLayout.LayoutParams lp2 = (GridLayout.LayoutParams) images.get(2).getLayoutParams();
            GridLayout.LayoutParams lp3 = (GridLayout.LayoutParams) images.get(3).getLayoutParams();
            GridLayout.LayoutParams lp4 = (GridLayout.LayoutParams) images.get(4).getLayoutParams();
            lp0.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1f);
            lp0.rowSpec = GridLayout.spec(0, 1, 1f);
            lp1.columnSpec = GridLayout.spec(2, 2, GridLayout.FILL, 1f);
            lp1.rowSpec = GridLayout.spec(0, 1, 1f);
            lp2.columnSpec = GridLayout.spec(4, 2, GridLayout.FILL, 1f);
            lp2.rowSpec = GridLayout.spec(0, 1, 1f);
            lp3.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1f);
            lp3.rowSpec = GridLayout.spec(1, 1, 1f);
            lp4.columnSpec = GridLayout.spec(2, 4, GridLayout.FILL, 1f);
            lp4.rowSpec = GridLayout.spec(1, 1, 1f);
        } else if (num == 6) {
            GridLayout.LayoutParams lp0 = (GridLayout.LayoutParams) images.get(0).getLayoutParams();
            GridLayout.LayoutParams lp1 = (GridLayout.LayoutParams) images.get(1).getLayoutParams();
            GridLayout.LayoutParams lp2 = (GridLayout.LayoutParams) images.get(2).getLayoutParams();
            GridLayout.LayoutParams lp3 = (GridLayout.LayoutParams) images.get(3).getLayoutParams();
            GridLayout.LayoutParams lp4 = (GridLayout.LayoutParams) images.get(4).getLayoutParams();
            GridLayout.LayoutParams lp5 = (GridLayout.LayoutParams) images.get(5).getLayoutParams();
            lp0.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1f);
            lp0.rowSpec = GridLayout.spec(0, 1, 1f);
            lp1.columnSpec = GridLayout.spec(2, 2, GridLayout.FILL, 1f);
            lp1.rowSpec = GridLayout.spec(0, 1, 1f);
            lp2.columnSpec = GridLayout.spec(4, 2, GridLayout.FILL, 1f);
            lp2.rowSpec = GridLayout.spec(0, 1, 1f);
            lp3.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1f);
            // With six images the second row's cells span one row each, matching the grid height
            // above, which covers two rows.
            lp3.rowSpec = GridLayout.spec(1, 1, 1f);
            lp4.columnSpec = GridLayout.spec(2, 2, GridLayout.FILL, 1f);
            lp4.rowSpec = GridLayout.spec(1, 1, 1f);
            lp5.columnSpec = GridLayout.spec(4, 2, GridLayout.FILL, 1f);
            lp5.rowSpec = GridLayout.spec(1, 1, 1f);
        } else if (num == 7) {
            GridLayout.LayoutParams lp0 = (GridLayout.LayoutParams) images.get(0).getLayoutParams();
            GridLayout.LayoutParams lp1 = (GridLayout.LayoutParams) images.get(1).getLayoutParams();
            GridLayout.LayoutParams lp2 = (GridLayout.LayoutParams) images.get(2).getLayoutParams();
            GridLayout.LayoutParams lp3 = (GridLayout.LayoutParams) images.get(3).getLayoutParams();
            GridLayout.LayoutParams lp4 = (GridLayout.LayoutParams) images.get(4).getLayoutParams();
            GridLayout.LayoutParams lp5 = (GridLayout.LayoutParams) images.get(5).getLayoutParams();
            GridLayout.LayoutParams lp6 = (GridLayout.LayoutParams) images.get(6).getLayoutParams();
            lp0.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1f);
            lp0.rowSpec = GridLayout.spec(0, 1, 1f);
            lp1.columnSpec = GridLayout.spec(2, 2, GridLayout.FILL, 1f);
            lp1.rowSpec = GridLayout.spec(0, 1, 1f);
            lp2.columnSpec = GridLayout.spec(4, 2, GridLayout.FILL, 1f);
            lp2.rowSpec = GridLayout.spec(0, 1, 1f);
            lp3.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1f);
            lp3.rowSpec = GridLayout.spec(1, 1, 1f);
            lp4.columnSpec = GridLayout.spec(2, 2, GridLayout.FILL, 1f);
            lp4.rowSpec = GridLayout.spec(1, 1, 1f);
            lp5.columnSpec = GridLayout.spec(4, 2, GridLayout.FILL, 1f);
            lp5.rowSpec = GridLayout.spec(1, 1, 1f);
            lp6.columnSpec = GridLayout.spec(0, 6, GridLayout.FILL, 1f);
            lp6.rowSpec = GridLayout.spec(2, 1, 1f);
        } else if (num == 8) {
            GridLayout.LayoutParams lp0 = (GridLayout.LayoutParams) images.get(0).getLayoutParams();
            GridLayout.LayoutParams lp1 = (GridLayout.LayoutParams) images.get(1).getLayoutParams();
            GridLayout.LayoutParams lp2 = (GridLayout.LayoutParams) images.get(2).getLayoutParams();
            GridLayout.LayoutParams lp3 = (GridLayout.LayoutParams) images.get(3).getLayoutParams();
            GridLayout.LayoutParams lp4 = (GridLayout.LayoutParams) images.get(4).getLayoutParams();
            GridLayout.LayoutParams lp5 = (GridLayout.LayoutParams) images.get(5).getLayoutParams();
            GridLayout.LayoutParams lp6 = (GridLayout.LayoutParams) images.get(6).getLayoutParams();
            GridLayout.LayoutParams lp7 = (GridLayout.LayoutParams) images.get(7).getLayoutParams();
            lp0.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1f);
            lp0.rowSpec = GridLayout.spec(0, 1, 1f);
            lp1.columnSpec = GridLayout.spec(2, 2, GridLayout.FILL, 1f);
            lp1.rowSpec = GridLayout.spec(0, 1, 1f);
            lp2.columnSpec = GridLayout.spec(4, 2, GridLayout.FILL, 1f);
            lp2.rowSpec = GridLayout.spec(0, 1, 1f);
            lp3.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1f);
            lp3.rowSpec = GridLayout.spec(1, 1, 1f);
            lp4.columnSpec = GridLayout.spec(2, 2, GridLayout.FILL, 1f);
            lp4.rowSpec = GridLayout.spec(1, 1, 1f);
            lp5.columnSpec = GridLayout.spec(4, 2, GridLayout.FILL, 1f);
            lp5.rowSpec = GridLayout.spec(1, 1, 1f);
            lp6.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1f);
            lp6.rowSpec = GridLayout.spec(2, 1, 1f);
            lp7.columnSpec = GridLayout.spec(2, 4, GridLayout.FILL, 1f);
            lp7.rowSpec = GridLayout.spec(2, 1, 1f);
        } else if (num == 9) {
            GridLayout.LayoutParams lp0 = (GridLayout.LayoutParams) images.get(0).getLayoutParams();
            GridLayout.LayoutParams lp1 = (GridLayout.LayoutParams) images.get(1).getLayoutParams();
            GridLayout.LayoutParams lp2 = (GridLayout.LayoutParams) images.get(2).getLayoutParams();
            GridLayout.LayoutParams lp3 = (GridLayout.LayoutParams) images.get(3).getLayoutParams();
            GridLayout.LayoutParams lp4 = (GridLayout.LayoutParams) images.get(4).getLayoutParams();
            GridLayout.LayoutParams lp5 = (GridLayout.LayoutParams) images.get(5).getLayoutParams();
            GridLayout.LayoutParams lp6 = (GridLayout.LayoutParams) images.get(6).getLayoutParams();
            GridLayout.LayoutParams lp7 = (GridLayout.LayoutParams) images.get(7).getLayoutParams();
            GridLayout.LayoutParams lp8 = (GridLayout.LayoutParams) images.get(8).getLayoutParams();
            lp0.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1f);
            lp0.rowSpec = GridLayout.spec(0, 1, 1f);
            lp1.columnSpec = GridLayout.spec(2, 2, GridLayout.FILL, 1f);
            lp1.rowSpec = GridLayout.spec(0, 1, 1f);
            lp2.columnSpec = GridLayout.spec(4, 2, GridLayout.FILL, 1f);
            lp2.rowSpec = GridLayout.spec(0, 1, 1f);
            lp3.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1f);
            lp3.rowSpec = GridLayout.spec(1, 1, 1f);
            lp4.columnSpec = GridLayout.spec(2, 2, GridLayout.FILL, 1f);
            lp4.rowSpec = GridLayout.spec(1, 1, 1f);
            lp5.columnSpec = GridLayout.spec(4, 2, GridLayout.FILL, 1f);
            lp5.rowSpec = GridLayout.spec(1, 1, 1f);
            lp6.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL, 1f);
            lp6.rowSpec = GridLayout.spec(2, 1, 1f);
            lp7.columnSpec = GridLayout.spec(2, 2, GridLayout.FILL, 1f);
            lp7.rowSpec = GridLayout.spec(2, 1, 1f);
            lp8.columnSpec = GridLayout.spec(4, 2, GridLayout.FILL, 1f);
            lp8.rowSpec = GridLayout.spec(2, 1, 1f);
        }

        // Applies the height chosen above, with the passed screen width as the width.
        gridLayout.setLayoutParams(params);
        renderImages();
    }

    /**
     * Loads each visible cell from the list for the type. For ALL, cells below netNum use photo i
     * and later cells use plain path i − netNum; with netNum 2, cell 3 shows plain path 1. Each
     * cell also gets a click listener carrying its index.
     */
    private void renderImages() {
        for (int i = 0; i < num; i++) {
            if (type == IMAGE_TYPE_NET) {
                loadImage(images.get(i), Util.imageUrl(allNetImages.get(i).path, Util.ImageType.Step));
            } else if (type == IMAGE_TYPE_LOCAL) {
                loadImage(images.get(i), allLocalImages.get(i));
            } else if (type == IMAGE_TYPE_ALL) {
                if (i < netNum) {
                    loadImage(images.get(i), Util.imageUrl(allNetImages.get(i).path, Util.ImageType.Step));
                } else {
                    loadImage(images.get(i), allLocalImages.get(i - netNum));
                }
            }
            images.get(i).setOnClickListener(new ItemClick(i));
        }
    }

    /**
     * Re-entrancy guard around the reorder in DragListener; reset on drop and on drag end.
     */
    private boolean isChanging = false;

    /**
     * Scratch list for building the reordered allPaths; it is emptied after each use.
     */
    private ArrayList<String> underPaths = new ArrayList<>();

    // refresh UI
    private void renderUpdatedImages() {
        // Redraws cells 0..num-1 from the reordered allPaths. Entries starting with "http" go
        // through Util.imageUrl with the step type again; other entries load as they are. Click
        // listeners are replaced so each index maps to its new entry.
        for (int i = 0; i < num; i++) {
            if (allPaths.get(i).startsWith("http")) {
                loadImage(images.get(i), Util.imageUrl(allPaths.get(i), Util.ImageType.Step));
            } else {
                loadImage(images.get(i), allPaths.get(i));
            }
            images.get(i).setOnClickListener(null);
            images.get(i).setOnClickListener(new ItemClick(i));
        }

        // Only a NewStepA host is told the new order; other hosts see it through the list passed
        // on the next click.
        Activity _activity = getActivity();
        if (_activity instanceof NewStepA) {
            ((NewStepA) _activity).updateSelectedPath(allPaths);
        }
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Glide is tied to this fragment's lifecycle and loads without animation or transformation.
     * Exceptions thrown during the call are printed and ignored, leaving the cell as it was.
     */
    private void loadImage(ImageView imageView, String path) {
        try {
            Glide.with(this).load(path).dontAnimate().dontTransform().into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A long press starts a platform drag with empty clip data and the pressed cell as local
     * state, which DragListener reads back. Returning true consumes the press, so no click
     * follows.
     */
    class LongPressListener implements View.OnLongClickListener {
        @SuppressWarnings("deprecation")
        @Override public boolean onLongClick(View view) {
            // Create an empty plain text ClipData.
            ClipData dragData = ClipData.newPlainText("", "");

            // Instantiates the drag shadow builder.
            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
            // Starts the drag
            view.startDrag(dragData, // the data to be dragged
                myShadow,  // the drag shadow builder
                view,      // the dragged view as local state
                0          // flags (not currently used, set to 0)
            );

            return true;
        }
    }

    /**
     * Set on the whole grid, so event x and y are in grid coordinates and calculateNewIndex maps
     * them to a cell. currentIndex tracks the cell the pointer was last over; when the pointer
     * reaches a different cell, the path at currentIndex moves to the new index and all cells are
     * redrawn.
     */
    class DragListener implements View.OnDragListener {
        @Override public boolean onDrag(View view, DragEvent dragEvent) {
            try {
                // The cell that LongPressListener passed as local state.
                View dragView = (View) dragEvent.getLocalState();
                switch (dragEvent.getAction()) {
                    case DragEvent.ACTION_DRAG_LOCATION:
                        // 拖动到本 imageview
                        if (dragView != view) {
                            // -1 comes back only for counts outside 1–9.
                            int nowPosition = calculateNewIndex(dragEvent.getX(), dragEvent.getY());
                            if (nowPosition != -1) {
                                // The first location event only records the starting cell, since
                                // currentIndex is still -1. Later events move the path whenever
                                // the cell under the pointer changes.
                                if (currentIndex != -1 && currentIndex != nowPosition) {
                                    if (!isChanging) {
                                        isChanging = true;
                                        // 交换
                                        String nowSelected = new String(allPaths.get(currentIndex));
                                        underPaths.clear();
                                        for (String string : allPaths) {
                                            if (!string.equals(nowSelected)) {
                                                underPaths.add(string);
                                            }
                                        }
                                        underPaths.add(nowPosition, nowSelected);

                                        allPaths.clear();
                                        allPaths.addAll(underPaths);
                                        underPaths.clear();

                                        //display
                                        renderUpdatedImages();
                                        isChanging = false;
                                    }
                                }
                                // Records the new cell, which is now the moved path's index, so
                                // the next move starts from there.
                                currentIndex = nowPosition;
                            }
                        }
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        // A drag that ends without a successful drop makes the cell visible. The
                        // state is then reset for the next drag.
                        if (!dragEvent.getResult()) {
                            dragView.setVisibility(View.VISIBLE);
                        }
                        currentIndex = -1;
                        isChanging = false;
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        break;
                    // A drop shows the cell and resets the drag state.
                    case DragEvent.ACTION_DROP:
                        dragView.setVisibility(View.VISIBLE);
                        currentIndex = -1;
                        isChanging = false;
                        break;
                    case DragEvent.ACTION_DRAG_STARTED:
                        // do nothing
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true for every event, including the start, keeps the grid receiving the
            // rest of the drag's events.
            return true;
        }
    }

    /**
     * Index of the cell under the pointer during a drag; -1 between drags.
     */
    private int currentIndex = -1;

    /**
     * 计算子view的位置
     */
    private int calculateNewIndex(float x, float y) {
        // Dispatches on num to a per-count mapping that matches the spans set in onViewCreated.
        // One image always maps to 0, and counts outside 1–9 give -1.
        return (num == 1) ? 0 : (num == 2) ? calculateNewIndexWith2(x, y) : (num == 3) ? calculateNewIndexWith3(x, y)
            : (num == 4) ? calculateNewIndexWith4(x, y)
                : (num == 5) ? calculateNewIndexWith5(x, y) : (num == 6) ? calculateNewIndexWith6(x, y)
                    : (num == 7) ? calculateNewIndexWith7(x, y)
                        : (num == 8) ? calculateNewIndexWith8(x, y) : (num == 9) ? calculateNewIndexWith9(x, y) : -1;
    }

    /**
     * 2宫格计算子view位置
     */
    private int calculateNewIndexWith2(float x, float y) {
        // Two side-by-side halves, with y ignored. getWidth() / 2 is integer division before
        // widening, so a width of 601 splits at 300.
        float cellw_2 = gridLayout.getWidth() / 2;
        int nowPosition = x < cellw_2 ? 0 : 1;

        return nowPosition;
    }

    private int calculateNewIndexWith3(float x, float y) {
        // Thirds across: with width 900, x 250 gives 0, 450 gives 1 and 700 gives 2.
        float cellw_3 = gridLayout.getWidth() / 3;
        int nowPosition = x < cellw_3 ? 0 : x < 2 * cellw_3 ? 1 : 2;
        return nowPosition;
    }

    private int calculateNewIndexWith4(float x, float y) {
        // 2×2 grid: column from half the width, row from half the height, index = row × 2 +
        // column. With 600×600, point (450, 100) gives column 1, row 0, index 1. The clamp keeps a
        // pointer at the far edge in range.
        float cellw_3 = gridLayout.getWidth() / 2;
        int mColumn = (int) (x / cellw_3);
        float cellh_3 = gridLayout.getHeight() / 2;
        int mRow = (int) Math.floor(y / cellh_3);
        int nowPosition = mRow * 2 + mColumn;
        return nowPosition < 4 ? nowPosition : 3;
    }

    /**
     * With 600×400 and point (450, 250): column 2, row 1, index 5, clamped to 4, which is the
     * two-thirds cell covering that spot.
     */
    private int calculateNewIndexWith5(float x, float y) {
        float cellw_3 = gridLayout.getWidth() / 3;
        int mColumn = (int) (x / cellw_3);
        float cellh_3 = gridLayout.getHeight() / 2;
        int mRow = (int) Math.floor(y / cellh_3);
        int nowPosition = mRow * 3 + mColumn;
        return nowPosition < 5 ? nowPosition : 4;
    }

    private int calculateNewIndexWith6(float x, float y) {
        // Six cells in a 3×2 grid. The clamp only catches points at the far edge, where x equal to
        // the width gives column 3.
        float cellw_3 = gridLayout.getWidth() / 3;
        int mColumn = (int) (x / cellw_3);

        float cellh_3 = gridLayout.getHeight() / 2;
        int mRow = (int) Math.floor(y / cellh_3);
        int nowPosition = mRow * 3 + mColumn;
        return nowPosition < 6 ? nowPosition : 5;
    }

    private int calculateNewIndexWith7(float x, float y) {
        // The bottom row is one wide cell, so indices 6–8 all clamp to 6.
        float cellw_3 = gridLayout.getWidth() / 3;
        int mColumn = (int) (x / cellw_3);

        float cellh_3 = gridLayout.getHeight() / 3;
        int mRow = (int) Math.floor(y / cellh_3);
        int nowPosition = mRow * 3 + mColumn;
        return nowPosition < 7 ? nowPosition : 6;
    }

    private int calculateNewIndexWith8(float x, float y) {
        // Index 8, the right third of the last row, clamps to 7, which is the two-thirds cell.
        float cellw_3 = gridLayout.getWidth() / 3;
        int mColumn = (int) (x / cellw_3);

        float cellh_3 = gridLayout.getHeight() / 3;
        int mRow = (int) Math.floor(y / cellh_3);
        int nowPosition = mRow * 3 + mColumn;
        return nowPosition < 8 ? nowPosition : 7;
    }

    private int calculateNewIndexWith9(float x, float y) {
        // Plain 3×3 grid with index = row × 3 + column; the clamp covers points at the far edges.
        float cellw_3 = gridLayout.getWidth() / 3;
        int mColumn = (int) (x / cellw_3);

        float cellh_3 = gridLayout.getHeight() / 3;
        int mRow = (int) Math.floor(y / cellh_3);
        int nowPosition = mRow * 3 + mColumn;
        return nowPosition < 9 ? nowPosition : 8;
    }
}
