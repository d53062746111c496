package so.nian.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;

import java.util.ArrayList;

import so.nian.android.component.multi_image_selector.MultiImageSelectorActivity;
import so.nian.android.datareponse.DreamsStepsResponse;
import so.nian.android.datareponse.TopicReplyResponse;
import so.nian.android.datareponse.TopicsResponse;
import so.nian.android.main.BlackListA;
import so.nian.android.main.ChatA;
import so.nian.android.main.CoinA;
import so.nian.android.main.CoinBuyA;
import so.nian.android.main.DreamListA;
import so.nian.android.main.FindPasswA;
import so.nian.android.main.ForumA;
import so.nian.android.main.GiftA;
import so.nian.android.main.LoginA;
import so.nian.android.main.MainA;
import so.nian.android.main.MentionA;
import so.nian.android.main.PassportA;
import so.nian.android.main.PetA;
import so.nian.android.main.PetDetailA;
import so.nian.android.main.PetShareCardA;
import so.nian.android.main.PetUpdateA;
import so.nian.android.main.RegisterNameA;
import so.nian.android.main.SearchA;
import so.nian.android.main.SettingOauthA;
import so.nian.android.main.SharesA;
import so.nian.android.main.StepDetailA;
import so.nian.android.main.StepShareCardA;
import so.nian.android.main.TopicReplyA;
import so.nian.android.main.TopicReplyDetailA;
import so.nian.android.main.VersionA;
import so.nian.android.model.Pet;
import so.nian.android.model.QQUserInfo;
import so.nian.android.model.XLUserinfoResponse;
import so.nian.android.mvp.views.activities.NewDreamA;
import so.nian.android.mvp.views.activities.UserPrivateA;
import so.nian.android.ui.BaseFollowActivity;
import so.nian.android.ui.BaseMessageActivity;
import so.nian.android.ui.GuideActivity;
import so.nian.android.ui.ImageVPA;
import so.nian.android.ui.LikedActivity;
import so.nian.android.ui.NewStepA;
import so.nian.android.ui.PersonalActivity;
import so.nian.android.ui.RegisterActivity;
import so.nian.model.FloatPet;
import so.nian.model.Step;
import so.nian.model.StepCard;
import so.nian.service.SaveImageIntentService;
import so.nian.service.StepPostIntentService;
import so.nian.service.UserPetsService;
import so.nian.views.activities.DreamInviteA;
import so.nian.views.activities.DreamStepsA;
import so.nian.views.activities.DreamUsersA;
import so.nian.views.activities.FloatPetA;
import so.nian.views.activities.FloatPetDetailA;

/**
 * Starts the screens and services. Each extra is named and typed as the target reads it. Screens
 * that answer through onActivityResult are started for a result with the request code their
 * callers check; those methods take the Activity or Fragment that gets the result. The others take
 * a Context: started from a service or a loader, the activity gets FLAG_ACTIVITY_NEW_TASK.
 */
public class Router {
    public static final String FOLLOW_TYPE_IWATCH = "iwatch";
    public static final String FOLLOW_TYPE_WATCHI = "watchi";

    private static final int REQUEST_CAMERA = 15;
    private static final int REQUEST_GALLERY = 16;
    private static final int REQUEST_NEW_STEP = 48;
    private static final int REQUEST_NEW_DREAM = 56;
    private static final int REQUEST_PET_UPDATE = 291;
    private static final int REQUEST_PET = 292;
    private static final int REQUEST_GIFT = 293;
    /** The forum screens reload on 294 and 295 when the result carries newreply = true. */
    private static final int REQUEST_FORUM = 294;
    private static final int REQUEST_TOPIC_REPLY_DETAIL = 295;
    private static final int REQUEST_MENTION = 296;

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- account ----

    /**
     * Clears the task, so back does not return to the welcome or login screens.
     */
    public static void toMainA(Activity activity) {
        Intent intent = new Intent(activity, MainA.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static void toMainAFromRegister(Activity activity) {
        Intent intent = new Intent(activity, MainA.class);
        intent.putExtra("come4", Const.INTENT_COME4_REGISTER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static void toGuideA(Activity activity) {
        Intent intent = new Intent(activity, GuideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * QQ account not yet linked: LoginA come4 2 asks for a name.
     */
    public static void toLoginA(Activity activity, QQUserInfo user) {
        Intent intent = new Intent(activity, LoginA.class);
        intent.putExtra("come4", 2);
        intent.putExtra("openid", user.getOpenid());
        intent.putExtra("nickname", user.getNickname());
        activity.startActivity(intent);
    }

    /**
     * Weibo account not yet linked: LoginA come4 3. The access token holds the hashed Weibo uid
     * that the OAuth calls use as the openid.
     */
    public static void toLoginA(Activity activity, XLUserinfoResponse user) {
        Intent intent = new Intent(activity, LoginA.class);
        intent.putExtra("come4", 3);
        intent.putExtra("openid", user.getAccessToken());
        intent.putExtra("nickname", user.getName());
        activity.startActivity(intent);
    }

    /**
     * come4 4 binds an email, 5 changes it.
     */
    public static void toLoginA(Activity activity, int come4) {
        Intent intent = new Intent(activity, LoginA.class);
        intent.putExtra("come4", come4);
        activity.startActivity(intent);
    }

    public static void toRegisterNameA(Activity activity, boolean isHard) {
        Intent intent = new Intent(activity, RegisterNameA.class);
        intent.putExtra("mode", isHard);
        activity.startActivity(intent);
    }

    public static void toRegisterActivity(Activity activity, boolean isHard, String name) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.putExtra("mode", isHard);
        intent.putExtra("name", name);
        activity.startActivity(intent);
    }

    public static void toFindPasswA(Activity activity) {
        activity.startActivity(new Intent(activity, FindPasswA.class));
    }

    /**
     * Up/back along the sign-up chain: brings the parent back (an instance still on the stack is
     * reused, with the bundle's extras; bundle may be null) and finishes the caller.
     */
    public static void toParentActivity(Activity activity, Class<?> parent, Bundle bundle) {
        Intent intent = new Intent(activity, parent);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void toSettingOAuthA(Context context) {
        start(context, new Intent(context, SettingOauthA.class));
    }

    public static void toUserPrivateA(Context context) {
        start(context, new Intent(context, UserPrivateA.class));
    }

    public static void toBlackListA(Context context) {
        start(context, new Intent(context, BlackListA.class));
    }

    public static void toVersionA(Context context, String url) {
        Intent intent = new Intent(context, VersionA.class);
        intent.putExtra(Const.INTENT_KEY_URL, url);
        start(context, intent);
    }

    /**
     * tab: 0 dreams, 1 users, 2 tags (topics), 3 steps.
     */
    public static void toSearchA(Context context, int tab, String keyword) {
        Intent intent = new Intent(context, SearchA.class);
        intent.putExtra("tab", tab);
        intent.putExtra("keyword", keyword);
        start(context, intent);
    }

    // ---- people, messages ----

    public static void toPersonA(Context context, String uid) {
        Intent intent = new Intent(context, PersonalActivity.class);
        intent.putExtra("uid", uid);
        start(context, intent);
    }

    /**
     * type iwatch lists whom uid follows, watchi who follows uid; the list is picked by the title.
     */
    public static void toFollowA(Context context, String uid, String type) {
        Intent intent = new Intent(context, BaseFollowActivity.class);
        intent.putExtra("uid", uid);
        if (FOLLOW_TYPE_IWATCH.equals(type)) {
            intent.putExtra("title", "关注");
        } else if (FOLLOW_TYPE_WATCHI.equals(type)) {
            intent.putExtra("title", "听众");
        }
        start(context, intent);
    }

    private static Intent chatIntent(Context context, String name, String uid, String come4) {
        Intent intent = new Intent(context, ChatA.class);
        intent.putExtra("name", name);
        intent.putExtra("uid", uid);
        intent.putExtra("come4", come4);
        return intent;
    }

    public static void toChatA(Activity activity, String name, String uid, String come4, int requestCode) {
        activity.startActivityForResult(chatIntent(activity, name, uid, come4), requestCode);
    }

    public static void toChatA(Fragment fragment, String name, String uid, String come4, int requestCode) {
        fragment.startActivityForResult(chatIntent(fragment.getActivity(), name, uid, come4), requestCode);
    }

    /**
     * The title (reply, like or notice string) picks the list BaseMessageActivity shows.
     */
    public static void toBaseMessageA(Context context, String title, String num) {
        Intent intent = new Intent(context, BaseMessageActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("num", num);
        start(context, intent);
    }

    /**
     * Result 296 carries userid and username.
     */
    public static void toMentionA(Activity activity) {
        activity.startActivityForResult(new Intent(activity, MentionA.class), REQUEST_MENTION);
    }

    public static void toMentionA(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), MentionA.class), REQUEST_MENTION);
    }

    // ---- dreams ----

    public static void toDreamSteps(Context context, String id, boolean mine) {
        Intent intent = new Intent(context, DreamStepsA.class);
        intent.putExtra("id", id);
        intent.putExtra(DreamStepsA.KEY_DRREAM_IS_MINE, mine);
        start(context, intent);
    }

    /**
     * come4: 1 invitation notice, 2 from the liked list, 3 from the followed list.
     */
    public static void toDreamSteps(Context context, String id, boolean mine, int come4) {
        toDreamSteps(context, id, mine, come4, null);
    }

    /**
     * cuid is the inviter, for come4 1.
     */
    public static void toDreamSteps(Context context, String id, boolean mine, int come4, String cuid) {
        Intent intent = new Intent(context, DreamStepsA.class);
        intent.putExtra("id", id);
        intent.putExtra(DreamStepsA.KEY_DRREAM_IS_MINE, mine);
        intent.putExtra("come4", come4);
        intent.putExtra(DreamStepsA.KEY_DRREAM_CUID, cuid);
        start(context, intent);
    }

    /**
     * come4: "0" recommended, "1" newest, "2" liked dreams.
     */
    public static void toDreamListA(Context context, String come4) {
        Intent intent = new Intent(context, DreamListA.class);
        intent.putExtra("come4", come4);
        start(context, intent);
    }

    /**
     * myDream 1 when the viewer owns the dream; joined is the viewer's membership state.
     */
    public static void toDreamUsersA(Context context, int myDream, int joined, String dreamId) {
        Intent intent = new Intent(context, DreamUsersA.class);
        intent.putExtra("come4", myDream);
        intent.putExtra(Const.INTENT_KEY_DREAM_ENJOIN, joined);
        intent.putExtra("dream", dreamId);
        start(context, intent);
    }

    public static void toDreamInviteA(Context context, String dreamId) {
        Intent intent = new Intent(context, DreamInviteA.class);
        intent.putExtra("dreamid", dreamId);
        start(context, intent);
    }

    /**
     * A new dream: no title extra, since a title puts NewDreamA in edit mode. Result 56 when saved.
     */
    public static void toNewDreamA(Activity activity) {
        activity.startActivityForResult(new Intent(activity, NewDreamA.class), REQUEST_NEW_DREAM);
    }

    // ---- steps ----

    public static void toNewStepA(Activity activity, String dreamId) {
        Intent intent = new Intent(activity, NewStepA.class);
        intent.putExtra(NewStepA.STEP_DREAMID, dreamId);
        activity.startActivityForResult(intent, REQUEST_NEW_STEP);
    }

    /**
     * invite 1: the viewer joined this multi-person dream.
     */
    public static void toNewStepA(Activity activity, String dreamId, String dreamTitle, int invite) {
        Intent intent = new Intent(activity, NewStepA.class);
        intent.putExtra(NewStepA.STEP_DREAMID, dreamId);
        intent.putExtra(NewStepA.STEP_DREAM_TITLE, dreamTitle);
        intent.putExtra(NewStepA.STEP_INVITE, invite);
        activity.startActivityForResult(intent, REQUEST_NEW_STEP);
    }

    /**
     * Edits a posted step (come4 2); the photo extra is the step's photos as NianPhoto JSON.
     */
    public static void toNewStepA(Activity activity, StepCard step, int come4) {
        Intent intent = new Intent(activity, NewStepA.class);
        intent.putExtra(NewStepA.STEP_COME4, come4);
        intent.putExtra(NewStepA.STEP_STEPID, step.sid);
        intent.putExtra(NewStepA.STEP_DREAMID, step.dream);
        intent.putExtra(NewStepA.STEP_DREAM_TITLE, step.title);
        intent.putExtra(NewStepA.STEP_CONTENT, step.content);
        intent.putExtra(NewStepA.STEP_PHOTOS, new Gson().toJson(step.images));
        activity.startActivityForResult(intent, REQUEST_NEW_STEP);
    }

    /**
     * Reopens a draft (come4 1); the photo extra is the draft's JSON list of local paths.
     */
    public static void toNewStepA(Activity activity, Step step, int come4) {
        Intent intent = new Intent(activity, NewStepA.class);
        intent.putExtra(NewStepA.STEP_COME4, come4);
        intent.putExtra(NewStepA.STEP_DBID, step.dbid);
        intent.putExtra(NewStepA.STEP_STEPID, step.stepid);
        intent.putExtra(NewStepA.STEP_DREAMID, step.dreamid);
        intent.putExtra(NewStepA.STEP_DREAM_TITLE, step.dreamtitle);
        intent.putExtra(NewStepA.STEP_CONTENT, step.content);
        intent.putExtra(NewStepA.STEP_PHOTOS, step.images);
        activity.startActivityForResult(intent, REQUEST_NEW_STEP);
    }

    public static void toStepDetailA(Context context, String sid) {
        Intent intent = new Intent(context, StepDetailA.class);
        intent.putExtra("sid", sid);
        start(context, intent);
    }

    public static void toLikedActivity(Context context, String sid) {
        Intent intent = new Intent(context, LikedActivity.class);
        intent.putExtra("sid", sid);
        start(context, intent);
    }

    /**
     * share: true shares the card, false saves it. apilevel: 1 profile steps, 2 feeds, 3 search.
     */
    public static void toStepShareCardA(Context context, boolean share, StepCard step, int apiLevel) {
        Intent intent = new Intent(context, StepShareCardA.class);
        intent.putExtra("share", share);
        intent.putExtra("image", step.image);
        intent.putExtra("content", step.content);
        intent.putExtra("time", step.lastdate);
        intent.putExtra("width", step.width);
        intent.putExtra("height", step.height);
        intent.putExtra("photos", new Gson().toJson(step.images));
        intent.putExtra("type", step.type);
        intent.putExtra("apilevel", apiLevel);
        start(context, intent);
    }

    /**
     * Older steps with one image: the card builds its photo from image, width and height.
     */
    public static void toStepShareCardA(Context context, boolean share, String image, String content,
                                        String lastdate, String width, String height, int apiLevel) {
        Intent intent = new Intent(context, StepShareCardA.class);
        intent.putExtra("share", share);
        intent.putExtra("image", image);
        intent.putExtra("content", content);
        intent.putExtra("time", lastdate);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("apilevel", apiLevel);
        start(context, intent);
    }

    public static void startStepPostService(Context context, Step step) {
        startStepPostService(context, step, null);
    }

    /**
     * step.images is the JSON list of local paths; uploadedPhotos, for an edit, the JSON NianPhoto
     * list of the photos already on the server.
     */
    public static void startStepPostService(Context context, Step step, String uploadedPhotos) {
        Intent intent = new Intent(context, StepPostIntentService.class);
        intent.putExtra(NewStepA.STEP_DREAMID, step.dreamid);
        intent.putExtra(NewStepA.STEP_DREAM_TITLE, step.dreamtitle);
        intent.putExtra(NewStepA.STEP_STEPID, step.stepid);
        intent.putExtra(NewStepA.STEP_CONTENT, step.content);
        intent.putExtra(NewStepA.STEP_DBID, step.dbid);
        intent.putExtra(NewStepA.STEP_PHOTOS, step.images);
        intent.putExtra(NewStepA.STEP_PHOTOS_UPLOADED, uploadedPhotos);
        context.startService(intent);
    }

    // ---- images ----

    /**
     * The read-only form (no delete).
     */
    public static void toImageViewPageA(Context context, ArrayList<String> list, int position) {
        toImageViewPageA(context, list, position, false);
    }

    public static void toImageViewPageA(Context context, ArrayList<String> list, int position, boolean canDelete) {
        Intent intent = new Intent(context, ImageVPA.class);
        intent.putStringArrayListExtra(ImageVPA.KEY_LIST, list);
        intent.putExtra(ImageVPA.KEY_ITEM, position);
        intent.putExtra(ImageVPA.KEY_DELETE, canDelete);
        start(context, intent);
    }

    public static void toSaveImageIntentService(Context context, String url) {
        Intent intent = new Intent(context, SaveImageIntentService.class);
        intent.putExtra("url", url);
        context.startService(intent);
    }

    /**
     * Picks one image (camera offered); the result under requestCode carries select_result. kind
     * (1 avatar, 2 cover or dream image) asks nothing different of the picker.
     */
    public static void toPickOnePhotoA(Activity activity, ArrayList<String> selected, int requestCode, int kind) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, selected);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Picks up to max images (camera offered), starting from selected; result 18 carries
     * select_result.
     */
    public static void toPickOnemorePhotoA(Activity activity, ArrayList<String> selected, int max) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, max);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, selected);
        activity.startActivityForResult(intent, Const.REQUEST_IMAGE);
    }

    private static Intent pictureIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        return intent;
    }

    /**
     * The system image picker; the version argument is not used. Result 16.
     */
    public static void getPicture(Activity activity, int version) {
        activity.startActivityForResult(pictureIntent(), REQUEST_GALLERY);
    }

    public static void getPicture(Fragment fragment, int version) {
        fragment.startActivityForResult(pictureIntent(), REQUEST_GALLERY);
    }

    private static Intent cameraIntent(Uri picturePath) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, picturePath);
        return intent;
    }

    /**
     * The camera writes the full image to picturePath. Result 15.
     */
    public static void toCameraA(Activity activity, Uri picturePath) {
        activity.startActivityForResult(cameraIntent(picturePath), REQUEST_CAMERA);
    }

    public static void toCameraA(Fragment fragment, Uri picturePath) {
        fragment.startActivityForResult(cameraIntent(picturePath), REQUEST_CAMERA);
    }

    public static void toSharesA(Context context, SharesA.Sharer sharer) {
        Intent intent = new Intent(context, SharesA.class);
        intent.putExtra("shareType", sharer.shareType);
        intent.putExtra("title", sharer.title);
        intent.putExtra("image", sharer.image);
        intent.putExtra("url", sharer.webURL);
        intent.putExtra("desc", sharer.desc);
        start(context, intent);
    }

    // ---- forum ----

    /**
     * coin is the key's price, which PassportA takes off the local balance once bought.
     */
    public static void toPassporA(Fragment fragment) {
        fragment.startActivity(new Intent(fragment.getActivity(), PassportA.class).putExtra("coin", 10));
    }

    /**
     * come4 1 writes a new topic (id "0"), 2 replies to topic id. uid is not read by ForumA.
     */
    public static void toForumA(Fragment fragment, String id, String uid, int come4) {
        fragment.startActivityForResult(forumIntent(fragment.getActivity(), id, come4), REQUEST_FORUM);
    }

    public static void toForumA(Activity activity, String id, String uid, int come4) {
        activity.startActivityForResult(forumIntent(activity, id, come4), REQUEST_FORUM);
    }

    private static Intent forumIntent(Context context, String id, int come4) {
        Intent intent = new Intent(context, ForumA.class);
        intent.putExtra("come4", come4);
        intent.putExtra("id", id);
        return intent;
    }

    /**
     * Edits a topic (come4 3: id, title, content, tags) or a reply (come4 4: id, content).
     */
    public static void toForumA(Fragment fragment, TopicsResponse.Topic topic, int come4) {
        Intent intent = forumIntent(fragment.getActivity(), topic.id, come4);
        intent.putExtra("title", topic.title);
        intent.putExtra("content", topic.content);
        intent.putStringArrayListExtra("tags", topic.tags);
        fragment.startActivityForResult(intent, REQUEST_FORUM);
    }

    /**
     * TopicReplyF reads the topic from the intent of its host.
     */
    public static void toTopicReplyA(Context context, TopicsResponse.Topic topic) {
        Intent intent = new Intent(context, TopicReplyA.class);
        intent.putExtra("id", topic.id);
        intent.putExtra("title", topic.title);
        intent.putExtra("vote", topic.vote);
        intent.putExtra("dislike", topic.dislike_count);
        intent.putExtra("like", topic.like_count);
        intent.putExtra("reply", topic.answers_count);
        intent.putExtra("time", topic.created_at);
        intent.putExtra("user_id", topic.user_id);
        start(context, intent);
    }

    public static void toTopicReplyA(Context context, String id, String userId) {
        Intent intent = new Intent(context, TopicReplyA.class);
        intent.putExtra("id", id);
        intent.putExtra("user_id", userId);
        start(context, intent);
    }

    /**
     * TopicReplyDetailF reads the reply from the intent of its host; question is the topic it
     * answers (its title may be unset). come4 1/3 from the topic, 4/5 from my replies; 3 and 5 come
     * from the comment button. A reply carries no created_at, so its updated_at is shown as the
     * time.
     */
    public static void toTopicReplyDetailA(Fragment fragment, TopicReplyResponse.TopicReply reply,
                                           TopicsResponse.Topic question, int come4) {
        Intent intent = new Intent(fragment.getActivity(), TopicReplyDetailA.class);
        intent.putExtra("come4", come4);
        intent.putExtra("id", reply.id);
        intent.putExtra("user_id", reply.user_id);
        intent.putExtra("dislike_count", reply.dislike_count);
        intent.putExtra("like_count", reply.like_count);
        intent.putExtra("comments_count", reply.comments_count);
        intent.putExtra("created_at", reply.updated_at);
        intent.putExtra("username", reply.username);
        intent.putExtra("vote", reply.vote);
        intent.putExtra("question_id", reply.question_id);
        intent.putExtra("qtitle", question.title);
        fragment.startActivityForResult(intent, REQUEST_TOPIC_REPLY_DETAIL);
    }

    // ---- pets ----

    /**
     * The egg draw. From an activity it answers 292 with pick; the total is not shown.
     */
    public static void toPetA(Context context, int coin, int totalCoin, String come4) {
        Intent intent = new Intent(context, PetA.class);
        intent.putExtra("coin", coin);
        intent.putExtra("come4", come4);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_PET);
        } else {
            start(context, intent);
        }
    }

    /**
     * Result 291 with update. PetUpdateA works out the cost from the level itself.
     */
    public static void toPetUpdateA(Activity activity, Pet pet) {
        Intent intent = new Intent(activity, PetUpdateA.class);
        intent.putExtra("id", pet.getId());
        intent.putExtra("level", pet.getLevel());
        intent.putExtra("name", pet.getName());
        intent.putExtra("image", pet.getImage());
        activity.startActivityForResult(intent, REQUEST_PET_UPDATE);
    }

    public static void toPetDetailA(Context context, Pet pet, boolean hasPet) {
        Intent intent = new Intent(context, PetDetailA.class);
        intent.putExtra("level", pet.getLevel());
        intent.putExtra("name", pet.getName());
        intent.putExtra("image", pet.getImage());
        intent.putExtra("description", pet.getDescription());
        intent.putExtra("haspet", hasPet);
        start(context, intent);
    }

    public static void toPetShareCardA(Context context, Pet pet, boolean hasPet) {
        Intent intent = new Intent(context, PetShareCardA.class);
        intent.putExtra("id", pet.getId());
        intent.putExtra("level", pet.getLevel());
        intent.putExtra("name", pet.getName());
        intent.putExtra("image", pet.getImage());
        intent.putExtra("description", pet.getDescription());
        intent.putExtra("haspet", hasPet);
        start(context, intent);
    }

    /**
     * energy is the pet energy as a number string. Result 293.
     */
    public static void toGiftA(Activity activity, String energy, String come4) {
        Intent intent = new Intent(activity, GiftA.class);
        intent.putExtra("energy", energy);
        intent.putExtra("come4", come4);
        activity.startActivityForResult(intent, REQUEST_GIFT);
    }

    public static void toFloatPetA(Context context) {
        start(context, new Intent(context, FloatPetA.class));
    }

    public static void toFloatPetDetailA(Context context, FloatPet floatPet) {
        Intent intent = new Intent(context, FloatPetDetailA.class);
        intent.putExtra("image", floatPet.image);
        intent.putExtra("message", floatPet.message);
        start(context, intent);
    }

    /**
     * action: Const.DB_SQL_USERPETS (11), DB_SQL_ALLPETS (12), DB_SQL_DEL_PET (15).
     */
    public static void startUserPetService(Context context, int action) {
        startUserPetServiceWithData(context, action, null);
    }

    public static void startUserPetServiceWithData(Context context, int action, String data) {
        Intent intent = new Intent(context, UserPetsService.class);
        intent.putExtra("action", action);
        intent.putExtra("data", data);
        context.startService(intent);
    }

    // ---- coins ----

    /**
     * The coin notice; come4 picks the message (step, pet, petshow, pswd, buyleave, ...).
     */
    public static void toCoinA(Context context, int coin, int totalCoin, String come4) {
        Intent intent = new Intent(context, CoinA.class);
        intent.putExtra("coin", coin);
        intent.putExtra("totalCoin", totalCoin);
        intent.putExtra("come4", come4);
        start(context, intent);
    }

    public static void toCoinA(Context context, String come4, int coin, int totalCoin) {
        toCoinA(context, coin, totalCoin, come4);
    }

    /**
     * come4: 294 leave, 295 graduation, 297 bind WeChat, 305 withdraw.
     */
    public static void toCoinBuyA(Context context, int come4) {
        Intent intent = new Intent(context, CoinBuyA.class);
        intent.putExtra("come4", come4);
        start(context, intent);
    }

    /**
     * come4 296: promote the chosen dream (null when none was chosen: nothing opens).
     */
    public static void toCoinBuyAWith(Context context, int come4, DreamsStepsResponse.Dream dream) {
        if (dream == null) {
            return;
        }
        Intent intent = new Intent(context, CoinBuyA.class);
        intent.putExtra("come4", come4);
        intent.putExtra("id", dream.id);
        intent.putExtra("title", dream.title);
        start(context, intent);
    }

    /**
     * come4 304: buy the sticker pack code for cost coins.
     */
    public static void toCoinBuyAWith(Context context, int come4, String code, int cost) {
        Intent intent = new Intent(context, CoinBuyA.class);
        intent.putExtra("come4", come4);
        intent.putExtra("code", code);
        intent.putExtra("coin", cost);
        start(context, intent);
    }

    // ---- broadcasts ----

    /**
     * Sends action with value as a string extra under key.
     */
    public static void sendBRwithStr(Context context, String key, String value, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(key, value);
        context.sendBroadcast(intent);
    }
}
