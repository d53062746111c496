/*
 * Fills a ViewHolderStepCard for several card layouts: a dream's own steps, a follow feed, a liked
 * step and a liked dream. Each public show method sets the text, visibility, selection and padding
 * of the parts it uses, because a recycled holder still carries the previous card's state.
 * showMultiPhotos picks an image URL size from the photo count and wires each image to open the
 * image viewer for the card at that position in the shared list. The activity must be a
 * BaseActivity, as showReward casts it.
 */
package so.nian.views.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import so.nian.android.R;
import so.nian.android.ext.KRouterKt;
import so.nian.android.model.TransformationSet;
import so.nian.android.mvp.views.activities.BaseActivity;
import so.nian.android.mvp.views.viewholders.ViewHolderStepCard;
import so.nian.model.StepCard;
import so.nian.model.local.SPrefsApi;
import so.nian.util.HeadUtils;
import so.nian.util.MultiPhotosHelper;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.StrUtils;
import so.nian.util.TimeUtils;
import so.nian.util.URLUtils;
import so.nian.util.Util;
import so.nian.views.listeners.StepCardClickListener;
import so.nian.views.listeners.StepCardLongListener;

public class StepCardAdapterHelper {

    private Activity activity;
    /**
     * Passed straight to MultiPhotosHelper.showMultiPhotos to size the image grid; nothing else
     * here reads it.
     */
    private int[] layoutParams;
    /**
     * The same list the adapter uses, read through getValueAt when an image tap needs the StepCard
     * at the tapped position.
     */
    private List<StepCard> list;
    interface ImageClickListener{

        /**
         * position is the card's index in list, position2 the index of the tapped image within the
         * card, and oldcard selects the single-image URL list over the multi-image one.
         */
        void onItemClick(View v, int position , int position2, boolean oldcard);
    }
    private ImageClickListener imageClickListener;
    /**
     * 48dp converted to pixels once; showLikesDream uses it as the title's right padding while
     * showLikes resets that padding to zero.
     */
    private int timePaddingRight;

    public StepCardAdapterHelper(Activity activity, int[] layoutParams, List<StepCard> list) {
        this.activity = activity;
        this.layoutParams = layoutParams;
        this.list = list;
        timePaddingRight =(int) ScreenUtils.dp2px(activity,48);
        imageClickListener = new ImageClickListener() {
            @Override
            public void onItemClick(View v, int position , int position2, boolean oldcard) {

                // Old cards carry a single image field, so getStepImageUrl builds the URLs from
                // it; newer cards use getStepImagesUrl over the images list, and position2 is
                // passed along as the tapped image's index.
                if(oldcard){
                    Router.toImageViewPageA(activity, MultiPhotosHelper.getStepImageUrl(getValueAt(position)), position2,false);
                }else{
                    Router.toImageViewPageA(activity, MultiPhotosHelper.getStepImagesUrl(getValueAt(position)), position2,false);
                }

            }
        };
    }

    public void showComments(TextView v, StepCard item) {
        // A count of "0" shows the bare label; any other value is appended, so "12" gives "回应 12".
        // Visibility is not touched here.
        if("0".equals(item.comments)){
            v.setText("回应");
        }else{
            v.setText("回应 " + item.comments);
        }
    }

    public void showLikes(TextView v, StepCard item) {
        // Unlike showComments, a zero count hides the view; "5" shows "赞 5" and makes the view
        // visible again if a recycled holder had it hidden.
        if("0".equals(item.likes)){
            v.setVisibility(View.GONE);
        }else{
            v.setText("赞 " + item.likes);
            v.setVisibility(View.VISIBLE);
        }
    }

    public void showVIP(ImageView v,int member) {
        if (member == 0) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The cast and the routing sit inside the try, so a non-AppCompat activity
                        // or a routing error is only printed, not thrown.
                        KRouterKt.toCoinStoreVIPA((AppCompatActivity) activity, SPrefsApi.getMember(activity));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void showLike(ImageView v, StepCard item) {
        // Only "0" and "1" change the selected state; any other value leaves whatever the recycled
        // view had.
        if(item.liked.equals("0")){
            v.setSelected(false);
        }else if(item.liked.equals("1")){
            v.setSelected(true);
        }
    }

    private void showReward(ImageView v, StepCard item) {
        // The reward icon is hidden on the signed-in user's own cards; the activity must be a
        // BaseActivity or the cast throws.
        if(item.uid.equals(((BaseActivity)activity).getUid())){
            v.setVisibility(View.GONE);
        }else{
            v.setVisibility(View.VISIBLE);
        }
    }

    public void showText(TextView tv, String text){
        tv.setText(text);
    }

    public void showDreamSteps(ViewHolderStepCard hold, StepCard item, boolean myDream, String uid) {
        showHead(hold, item.uid, uid);
        showText(hold.getName(), item.user);
        showText(hold.getTime(),  TimeUtils.getTimeStr(item.lastdate));
        showVIP(hold.getVip(), item.member);
        showReward(hold.getReward(),item);
        showComments(hold.getComments(), item);
        showLikes(hold.getLikes(), item);

        // Both branches show the like icon and set its state; a dream of one's own also forces the
        // comments view visible.
        if(!myDream){
            hold.getLike().setVisibility(View.VISIBLE);
            showLike(hold.getLike(), item);
        }else{
            hold.getComments().setVisibility(View.VISIBLE);
            hold.getLike().setVisibility(View.VISIBLE);
            showLike(hold.getLike(), item);
        }

        showContent(hold, item);
    }

    private void showContent(ViewHolderStepCard hold, StepCard item) {
        // Text content is shown with HTML removed. With no text the view is hidden, except for
        // check-in cards that reuse it for the check-in icon: type 0 with an empty image, or any
        // type 1 card.
        if(!TextUtils.isEmpty(item.content)){
            hold.getContent().setVisibility(View.VISIBLE);
            hold.getContent().setText(StrUtils.deleteHTML(item.content));
        }else{
            hold.getContent().setVisibility(View.GONE);
            //签到类型
            if(item.type == 0 && TextUtils.isEmpty(item.image)){
                showCheckIN(hold.getContent());
            }else if(item.type == 1){
                showCheckIN(hold.getContent());
            }
        }
    }

    public void showFollows(ViewHolderStepCard hold, StepCard item) {
        showContent(hold, item);

        showVIP(hold.getVip(), item.member);

        showText(hold.getName(),item.user);
        // In this layout the time view shows the dream title and the title view shows the
        // formatted lastdate.
        showText(hold.getTime(),StrUtils.deleteHTML(item.title));
        showText(hold.getTitle(),TimeUtils.getTimeStr(item.lastdate));

        showComments(hold.getComments(), item);
        showLikes(hold.getLikes(), item);
        showLike(hold.getLike(),item);

        showReward(hold.getReward(),item);

    }

    public void showHead(ViewHolderStepCard hold, String uid, String appuid) {
        HeadUtils.load(activity,hold.getHead(),appuid,uid, R.drawable.nian_head_default, TransformationSet.INSTANCE.getCropCircle());
    }

    public void showLikes(ViewHolderStepCard hold, StepCard item) {

        // For a liked step the name view shows the liking user and the time view the liked title
        // inside 「」 quotes.
        showText(hold.getName(),item.userlike);
        showText(hold.getTime(),"赞了「" + StrUtils.deleteHTML(item.title) + "」");

        showVIP(hold.getVip(), item.member);

        showContent(hold, item);
        showReward(hold.getReward(),item);


        // Resets the parts that showLikesDream changes: dream image and divider hidden, buttons
        // shown and title padding back to zero, since the holder may have shown a liked dream
        // before.
        hold.getDreamImage().setVisibility(View.GONE);
        hold.getImageDivide().setVisibility(View.GONE);
        hold.getBtn_layout().setVisibility(View.VISIBLE);
        hold.getTitle().setPadding(0,0,0,0);

        showText(hold.getTitle(),TimeUtils.getTimeStr(item.lastdate));
        showContent(hold, item);
        showComments(hold.getComments(), item);
        showLikes(hold.getLikes(), item);

        // "0".equals is tried first so a null liked reaches the last branch instead of throwing;
        // any other non-null value leaves the icon as it was.
        if("0".equals(item.liked)){
            hold.getLike().setVisibility(View.VISIBLE);
            hold.getLike().setSelected(false);
        }else if ("1".equals(item.liked)){
            hold.getLike().setVisibility(View.VISIBLE);
            hold.getLike().setSelected(true);
        }else if(item.liked == null){
            hold.getLike().setVisibility(View.GONE);
        }
    }

    public void showLikesDream(ViewHolderStepCard hold, StepCard item) {

        showText(hold.getName(),item.userlike);
        showText(hold.getTime(),"赞了「" + StrUtils.deleteHTML(item.title) + "」");

        showVIP(hold.getVip(), item.member);

        // A liked dream shows only its cover image, so content, buttons, divider and photo grid
        // are all hidden.
        hold.getContent().setVisibility(View.GONE);
        hold.getBtn_layout().setVisibility(View.GONE);
        hold.getImageDivide().setVisibility(View.GONE);
        hold.getDreamImage().setVisibility(View.VISIBLE);

        hold.getGridlayout().setVisibility(View.GONE);

        hold.getTitle().setPadding(0,0,timePaddingRight,0);
        showText(hold.getTitle(),TimeUtils.getTimeStr(item.lastdate));

        // Glide loads the dream image URL with TransformationSet's getRoundCorner4 transformation
        // applied.
        Glide.with(activity)
                .load(Util.imageUrl(item.image, Util.ImageType.Dream))
                .bitmapTransform(TransformationSet.INSTANCE.getRoundCorner4())
                .into(hold.getDreamImage());
    }

    public void bindClickListener(ViewHolderStepCard hold, StepCardClickListener listener) {
        // One listener gets taps from all eight views and can tell them apart only by the View it
        // receives.
        hold.getName().setOnClickListener(listener);
        hold.getComments().setOnClickListener(listener);
        hold.getHead().setOnClickListener(listener);
        hold.getLike().setOnClickListener(listener);
        hold.getLikes().setOnClickListener(listener);
        hold.getMView().setOnClickListener(listener);
        hold.getMore().setOnClickListener(listener);
        hold.getReward().setOnClickListener(listener);


    }

    public void bindLongClickListener(ViewHolderStepCard hold, StepCardLongListener longlistener){
        hold.getView().setOnLongClickListener(longlistener);
    }

    private void showCheckIN(TextView tv) {
        // The ImageSpan covers the whole "[签到]" string, so the sign icon is drawn in place of the
        // characters; the view is made visible again because showContent hid it just before.
        ImageSpan imgSpan = new ImageSpan(activity,
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_sign));
        SpannableString spanString = new SpannableString("[签到]");
        spanString.setSpan(imgSpan, 0, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        tv.setVisibility(View.VISIBLE);
        tv.setText(spanString);
    }

    public void showMultiPhotos(final ViewHolderStepCard viewHolder, StepCard step, final int position, final boolean oldcard) {
        // Photos are shown when a type 0 card has a non-empty image or when the images list has
        // entries; otherwise the grid and divider are hidden.
        if( (step.type == 0 && !"".equals(step.image)) || (step.images != null && step.images.size() > 0) ){
            //图片
            MultiPhotosHelper.showMultiPhotos(viewHolder.getGridlayout(), viewHolder.getImages(), viewHolder.getImageDivide(), layoutParams, step);

            if(oldcard){
                // Old cards have a single image, always bound to the first view and reported as
                // index 0 on tap.
                viewHolder.getImages().get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageClickListener.onItemClick(v, position,0,oldcard);
                    }
                });
                loadImage(viewHolder.getImages().get(0), Util.imageUrl(step.image, Util.ImageType.Step));
            }else{
                int num = step.images.size();
                int j=0;
                for(int i = 0 ; i < num; i++) {
                    // i and j advance together, so this stops the loop once there are more images
                    // than image views in the holder.
                    if(j>=viewHolder.getImages().size()) break;

                    if(num > 1){
                        // The URL size follows the count: 2 or 4 images use the 256 URL, 3, 6 and
                        // 9 use 168xx, and the last image of 5 or 8 uses 168x2 while the last of 7
                        // uses 168x3. For example 5 images give indexes 0 to 3 the 168xx URL and
                        // index 4 the 168x2 URL.
                        if(num == 2 || num == 4 ){
                            loadImage(viewHolder.getImages().get(i), URLUtils.getStep256xx(step.images.get(i).path));
                        }else if(num == 3 || num == 6 || num == 9){
                            loadImage(viewHolder.getImages().get(i), URLUtils.getStep168xx(step.images.get(i).path));
                        }else if(num == 5){
                            if(i == 4){
                                loadImage(viewHolder.getImages().get(i), URLUtils.getStep168x2(step.images.get(i).path));
                            }else{
                                loadImage(viewHolder.getImages().get(i), URLUtils.getStep168xx(step.images.get(i).path));
                            }
                        }else if(num == 7){
                            if(i == 6){
                                loadImage(viewHolder.getImages().get(i), URLUtils.getStep168x3(step.images.get(i).path));
                            }else{
                                loadImage(viewHolder.getImages().get(i), URLUtils.getStep168xx(step.images.get(i).path));
                            }
                        }else if(num == 8){
                            if(i == 7){
                                loadImage(viewHolder.getImages().get(i), URLUtils.getStep168x2(step.images.get(i).path));
                            }else{
                                loadImage(viewHolder.getImages().get(i), URLUtils.getStep168xx(step.images.get(i).path));
                            }
                        }
                    } else {
                        // A single image gets the 512 URL and goes through loadImageOnlyOne, which
                        // may play it as a GIF.
                        loadImageOnlyOne(viewHolder.getImages().get(i), URLUtils.getStep512x(step.images.get(i).path));
                    }
                    // The anonymous listener needs a final copy, which also fixes this image's
                    // index for the tap.
                    final int positionAbs = j;
                    viewHolder.getImages().get(j).setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageClickListener.onItemClick(v, position, positionAbs, oldcard);
                        }
                    });
                    j++;
                }
            }
        }else{

            viewHolder.getGridlayout().setVisibility(View.GONE);
            viewHolder.getImageDivide().setVisibility(View.GONE);
            // 没有图片
        }
    }

    public StepCard getValueAt(int position) {
        return list.get(position);
    }

    private void loadImage(SimpleDraweeView imageView,String url){
        // Parsing or setting failures are printed and the view is left as it was.
        try {
            imageView.setImageURI(Uri.parse(url));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadImageOnlyOne(SimpleDraweeView imageView, String url){
        try {
            // Any URL with "gif" after its first character counts as animated; for instance a path
            // ending in .gif goes to loadGifImage, and others go to loadOneImage.
            if(url.indexOf("gif") > 0 ){
                loadGifImage(imageView, url);
            }else{
                loadOneImage(imageView, url);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadGifImage(SimpleDraweeView imageView, String url) {
        // Strips the !large, !head, !dream and !step markers so the URL without them is requested.
        url = url.replace("!large","");
        url = url.replace("!head","");
        url = url.replace("!dream","");
        url = url.replace("!step","");

        // A Fresco controller with auto play starts the animation as soon as it loads, which a
        // plain setImageURI would not do.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(url)
                .setAutoPlayAnimations(true)
                .build();
        imageView.setController(controller);
    }

    private void loadOneImage(SimpleDraweeView imageView, String url) {
        // 一张大图的时候
        imageView.getLayoutParams().width = 0;
        imageView.getLayoutParams().height = 0;
        imageView.setImageURI(Uri.parse(url));
    }

}
