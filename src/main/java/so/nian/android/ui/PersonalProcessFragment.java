/*
 * Shows a user's recent progress posts as cards with text, an optional image, and comment and like
 * counts. They are fetched by Api.getUserActive for the uid passed in the host activity's intent.
 * The list loads once when the view is created, through onRefresh, which replaces the contents
 * with page 0. Tapping a row opens ProcessActivity for that post's sid. Tapping the heart flips
 * the like state locally at once and then sends it with Api.postLike, and tapping the like count
 * opens LikedActivity. Row data lives in _processList, which loadData's callback fills and which
 * the adapter and its click listener read and change.
 */
package so.nian.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.nian.android.R;
import so.nian.android.bean.Holder;
import so.nian.api.Api;
import so.nian.util.Util;
import so.nian.util.ViewHolder;

public class PersonalProcessFragment extends Fragment {

    private LayoutInflater _layoutInflater;
    private ArrayList<Holder.Info> _processList;
    private Transformation<Bitmap> transformationc;
    private Transformation<Bitmap> transformationr;
    private ListView _listProcess;
    private Myadapter _adapterProcess;

    /**
     * Static, so one page counter is shared by every instance of this fragment; onRefresh sets it
     * to 0 and onLoadMore increments it before each request.
     */
    private static int page = 0;

    private String uid;

    public static boolean FOLLOEW_LIKE_STATE = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the host activity's intent rather than from fragment arguments, so that
        // activity must carry a "uid" extra; each loaded row is tagged with it.
        uid = getActivity().getIntent().getStringExtra("uid");
        _layoutInflater = getActivity().getLayoutInflater();
        transformationr = new RoundedCornersTransformation(Glide.get(getActivity()).getBitmapPool(), Util.dip2px(getActivity(), 0), 0);
        transformationc = new CropCircleTransformation(Glide.get(getActivity()).getBitmapPool());
        View processView = inflater.inflate(R.layout.fragment_nian_explore_baseview, container, false);
        _listProcess = (ListView) processView.findViewById(R.id.pullableListView);
        // Rows are drawn into the list's padding rather than clipped at it, so they scroll under
        // the padding.
        _listProcess.setClipToPadding(false);
        _listProcess.setVerticalScrollBarEnabled(false);
        _processList = new ArrayList<>();
        _adapterProcess = new Myadapter();
        _listProcess.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long longId) {
                Intent pIntent = new Intent(getActivity(),
                        ProcessActivity.class);
                pIntent.putExtra("sid", _processList.get(position).sid);
                // Started for a result with request code 42.
                startActivityForResult(pIntent, 42);
            }
        });
        _listProcess.setAdapter(_adapterProcess);
        return processView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first load as soon as the view exists.
        onRefresh();
    }

    /**
     * Builds one Holder.Info per entry of the response's items array. state true clears the list
     * first, so page 0 replaces what was shown; false appends. A null result leaves the list
     * unchanged.
     */
    private void loadData(int page, final boolean state) {
        Api.getUserActive(getActivity(), page + "", uid, new Api.Callback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    if(state){
                        _processList.clear();
                    }
                    try {
                        JSONArray jsonArray = result.getJSONArray("items");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Holder.Info bean = new Holder.Info();
                            bean.nickTxt = jsonArray.getJSONObject(i).getString("user");
                            bean.gossipTxt = jsonArray.getJSONObject(i).getString("title");
                            bean.progressTxt = jsonArray.getJSONObject(i).getString("content");
                            bean.dataTxt = jsonArray.getJSONObject(i).getString("lastdate");
                            bean.praiseTxt = jsonArray.getJSONObject(i).getString("like");
                            bean.commentTxt = jsonArray.getJSONObject(i).getString("comment");
                            bean.likeImage = jsonArray.getJSONObject(i).getString("liked");
                            bean.contentImage = jsonArray.getJSONObject(i).getString("img");
                            // img0 and img1 are kept as strings and parsed to width and height in
                            // getView.
                            bean.contImgWidth = jsonArray.getJSONObject(i).getString("img0");
                            bean.contImgHeight = jsonArray.getJSONObject(i).getString("img1");
                            bean.sid = jsonArray.getJSONObject(i).getString("sid");
                            // headImage holds the uid itself, since every row belongs to the same
                            // user.
                            bean.uid = uid;
                            bean.headImage = bean.uid;
                            _processList.add(bean);
                        }
                    } catch (JSONException e) {
                    }
                    // Runs even after a JSON error, so the rows parsed before the failing item are
                    // shown.
                    _adapterProcess.notifyDataSetChanged();
                }
            }
        });
    }

    private void onRefresh() {
        loadData(0, true);
        // page is reset after the request is issued; loadData already received 0.
        page = 0;
    }

    private void onLoadMore() {
        // Pre-increment, so the first call after a refresh asks for page 1.
        loadData(++page, false);
    }


    private class Myadapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns null for an empty list; getCount is then 0, so ListView asks for no rows.
            if (position >= 0 && _processList.size() > 0) {

                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cell_list_common, null);
                }

                ImageView headImage = (ImageView) ViewHolder.get(convertView, R.id.base_list_head_image);
                ImageView contImage = (ImageView) ViewHolder.get(convertView, R.id.base_list_img_content);
                ImageView ellOptions = (ImageView) ViewHolder.get(convertView, R.id.base_list_img_ellipsis);
                ImageView likeImage = (ImageView) ViewHolder.get(convertView, R.id.base_list_img_like);
                RelativeLayout RelaImg = (RelativeLayout) ViewHolder.get(convertView, R.id.base_list_img_content_defautl_layout);

                TextView nickTxt = (TextView) ViewHolder.get(convertView, R.id.base_list_nick);
                TextView gossipTxt = (TextView) ViewHolder.get(convertView, R.id.base_list_gossip);
                TextView dataTxt = (TextView) ViewHolder.get(convertView, R.id.base_list_date);
                TextView progressTxt = (TextView) ViewHolder.get(convertView, R.id.base_list_progress);
                TextView commentTxt = (TextView) ViewHolder.get(convertView, R.id.base_list_comment);
                TextView praiseTxt = (TextView) ViewHolder.get(convertView, R.id.base_list_praise);

                // A fresh listener for each binding holds this row's position, so clicks on a
                // recycled view act on the row it shows now.
                ItemListener itemListener = new ItemListener(position);


                Holder.Info info = getItem(position);

                String h = _processList.get(position).contImgHeight;
                String w = _processList.get(position).contImgWidth;
                // Scales the image view to full screen width while keeping the aspect ratio: a
                // 600×400 image on a 1080-pixel-wide screen gets 1080 * 400 / 600 = 720 pixels of
                // height. A width of "0" is skipped to avoid division by zero, and h and w must be
                // integer strings or parseInt throws. When the step is skipped, a recycled view
                // keeps whatever params it was last given.
                if (!TextUtils.isEmpty(h) && !TextUtils.isEmpty(w) && !"0".equals(w)) {
                    int height = Integer.parseInt(h);
                    int width = Integer.parseInt(w);
                    int wd = ((WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                    int he = wd * height / width;
                    RelativeLayout.LayoutParams Lp = new RelativeLayout.LayoutParams(wd, he);
                    Lp.setMargins(0, Util.dip2px(getActivity(), 18), 0, 0);
                    contImage.setLayoutParams(Lp);
                }

                // The image and its surrounding layout are shown or hidden together, depending on
                // whether img is empty.
                if (info.contentImage != null && info.contentImage.length() != 0) {
                    contImage.setVisibility(View.VISIBLE);
                    RelaImg.setVisibility(View.VISIBLE);
                } else {
                    contImage.setVisibility(View.GONE);
                    RelaImg.setVisibility(View.GONE);
                }
                nickTxt.setText(info.nickTxt);
                gossipTxt.setText(info.gossipTxt);
                dataTxt.setText(info.dataTxt);

                if (TextUtils.isEmpty(info.progressTxt)) {
                    progressTxt.setVisibility(View.GONE);
                } else {
                    progressTxt.setText(info.progressTxt);
                    progressTxt.setVisibility(View.VISIBLE);
                }
                // A zero comment count shows the label alone; any other count follows the label
                // after a space.
                if ("0".equals(info.commentTxt)) {
                    commentTxt.setText("回应");
                } else {
                    commentTxt.setText("回应" + " " + info.commentTxt);
                }
                // Zero likes hides the count, and a hidden count cannot be tapped to open
                // LikedActivity.
                if ("0".equals(info.praiseTxt)) {
                    praiseTxt.setVisibility(View.GONE);
                } else {
                    praiseTxt.setText("赞 " + info.praiseTxt);
                    praiseTxt.setVisibility(View.VISIBLE);
                }
                // liked is expected to be "0" or "1"; any other value leaves whatever icon the
                // recycled view last showed.
                if ("0".equals(info.likeImage)) {
                    likeImage.setImageResource(R.drawable.image_like);
                } else if ("1".equals(info.likeImage)) {
                    likeImage.setImageResource(R.drawable.image_liked);
                }
                likeImage.setOnClickListener(itemListener);
                praiseTxt.setOnClickListener(itemListener);

                return convertView;
            }
            return null;
        }

        @Override
        public int getCount() {
            return _processList == null ? 0 : _processList.size();
        }

        @Override
        public Holder.Info getItem(int position) {
            return _processList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Handles taps on the like icon and on the like count for the row at position; the tapped
         * view's id selects the action.
         */
        class ItemListener implements View.OnClickListener {
            int position;

            public ItemListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(final View v) {
                switch (v.getId()) {
                    case R.id.base_list_img_like:
                        // Optimistic toggle: the icon, liked flag and count change before the
                        // request is sent, e.g. a liked row with "5" becomes unliked with "4".
                        // praiseTxt must hold an integer string.
                        if ("1".equals(_processList.get(position).likeImage)) {
                            ((ImageView) v).setImageResource(R.drawable.image_like);
                            _processList.get(position).likeImage = "0";
                            _processList.get(position).praiseTxt = (Integer.parseInt(_processList.get(position).praiseTxt) - 1) + "";
                            // Rebinds the visible rows so the like count text shows the new value.
                            _adapterProcess.notifyDataSetChanged();
                            Api.postLike(getActivity(), _processList.get(position).sid, "0", new Api.Callback() {
                                @Override
                                public void onPreExecute() {
                                    // The icon stays unclickable from before the request until its
                                    // result arrives, so a second tap cannot send an overlapping
                                    // request.
                                    v.setClickable(false);
                                }

                                @Override
                                public void onResult(JSONObject result) {
                                    v.setClickable(true);
                                }
                            });
                        } else if ("0".equals(_processList.get(position).likeImage)) {
                            ((ImageView) v).setImageResource(R.drawable.image_liked);
                            _processList.get(position).likeImage = "1";
                            _processList.get(position).praiseTxt = (Integer.parseInt(_processList.get(position).praiseTxt) + 1) + "";
                            _adapterProcess.notifyDataSetChanged();
                            Api.postLike(getActivity(), _processList.get(position).sid, "1", new Api.Callback() {
                                @Override
                                public void onPreExecute() {
                                    v.setClickable(false);
                                }

                                @Override
                                public void onResult(JSONObject result) {
                                    v.setClickable(true);
                                }
                            });
                        }
                        break;
                    case R.id.base_list_praise:
                        Intent likeIntent = new Intent(getActivity(), LikedActivity.class);
                        // Opens the list of likers for this post's sid.
                        likeIntent.putExtra("sid", _processList.get(position).sid);
                        startActivity(likeIntent);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
