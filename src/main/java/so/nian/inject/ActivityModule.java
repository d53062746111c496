/*
 * Dagger 1 module for graphs built on top of ApplicationModule that supply activity-level objects.
 * It holds the BaseActivity passed to its constructor and exposes it as the @ForActivity Context.
 * It also builds a fixed catalogue of floating pets, each with an id, an image name and a message.
 * Both providers are @Singleton, so within a graph containing this module instance the activity
 * and the list are created once and shared. The injects array names the activities that may be
 * members-injected from such a graph; library = true keeps unused bindings from failing
 * validation.
 */
package so.nian.inject;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

import so.nian.android.main.BlackListA;
import so.nian.android.main.ChatA;
import so.nian.android.main.CoinA;
import so.nian.android.main.CoinBuyA;
import so.nian.android.main.CoinStoreA;
import so.nian.android.main.DreamListA;
import so.nian.android.main.FindPasswA;
import so.nian.android.main.ForumA;
import so.nian.android.main.GameOverA;
import so.nian.android.main.GiftA;
import so.nian.android.main.LoginA;
import so.nian.android.main.MainA;
import so.nian.android.main.MentionA;
import so.nian.android.main.MessageA;
import so.nian.android.main.MyFocusA;
import so.nian.android.main.MyTopicA;
import so.nian.android.main.PassportA;
import so.nian.android.main.PetA;
import so.nian.android.main.PetDetailA;
import so.nian.android.main.PetShareCardA;
import so.nian.android.main.PetShowA;
import so.nian.android.main.PetUpdateA;
import so.nian.android.main.RegisterModeA;
import so.nian.android.main.RegisterNameA;
import so.nian.android.main.SearchA;
import so.nian.android.main.SettingA;
import so.nian.android.main.SettingOauthA;
import so.nian.android.main.StepDetailA;
import so.nian.android.main.StepShareCardA;
import so.nian.android.main.TopicReplyA;
import so.nian.android.main.TopicReplyDetailA;
import so.nian.android.main.VersionA;
import so.nian.android.ui.BaseFollowActivity;
import so.nian.android.ui.BaseMessageActivity;
import so.nian.android.ui.DreamProcessActivity;
import so.nian.android.ui.ImageViewPageA;
import so.nian.android.ui.LabelActivity;
import so.nian.android.ui.LikedActivity;
import so.nian.android.ui.NewDreamActivity;
import so.nian.android.ui.NewStepActivity;
import so.nian.android.ui.PersonalActivity;
import so.nian.android.ui.PopupImageActivity;
import so.nian.android.ui.RegisterActivity;
import so.nian.android.ui.ResponseTopicActivity;
import so.nian.android.ui.StrategyActivity;
import so.nian.model.FloatPet;
import so.nian.android.mvp.views.activities.BaseActivity;
import so.nian.views.activities.FloatPetA;
import so.nian.views.activities.FloatPetDetailA;

/**
 * Defines all activity-scope dependencies.
 */
@Module(
        addsTo = ApplicationModule.class,
        injects = {
                MainA.class,
                PetShowA.class,
                PetA.class,
                FloatPetA.class,
                SettingA.class,
                BlackListA.class,
                ChatA.class,
                CoinA.class,
                CoinBuyA.class,
                CoinStoreA.class,
                DreamListA.class,
                FindPasswA.class,
                ForumA.class,
                GameOverA.class,
                GiftA.class,
                LoginA.class,
                MentionA.class,
                MessageA.class,
                MyFocusA.class,
                MyTopicA.class,
                PassportA.class,
                PetA.class,
                PetDetailA.class,
                PetShareCardA.class,
                PetUpdateA.class,
                RegisterModeA.class,
                RegisterNameA.class,
                SearchA.class,
                SettingOauthA.class,
                StepDetailA.class,
                StepShareCardA.class,
                TopicReplyA.class,
                TopicReplyDetailA.class,
                VersionA.class,
                BaseFollowActivity.class,
                BaseMessageActivity.class,
                DreamProcessActivity.class,
                ImageViewPageA.class,
                LabelActivity.class,
                LikedActivity.class,
                NewDreamActivity.class,
                NewStepActivity.class,
                PersonalActivity.class,
                PopupImageActivity.class,
                RegisterActivity.class,
                FloatPetA.class,
                FloatPetDetailA.class,
                ResponseTopicActivity.class,
                StrategyActivity.class,
        }, library = true
)
public class ActivityModule {

    // The module holds a strong reference to this activity for as long as the module, or any graph
    // holding it, is alive.
    private final BaseActivity activity;

    // The Context handed out by provideActivityContext is exactly the instance passed here, not
    // the application context.
    public ActivityModule(BaseActivity activity) {
        this.activity = activity;
    }

    @Provides
    @Singleton
    @ForActivity
    Context provideActivityContext() {
        // BaseActivity is itself a Context, so it is returned as is; callers must carry
        // @ForActivity to receive it.
        return activity;
    }

    // Builds the catalogue once per graph. Every injection point in that graph gets the same
    // ArrayList, so a change made through one reference shows up in all of them.
    @Provides
    @Singleton
    List<FloatPet> provideFloatPets() {
        // Capacity 16 equals the number of entries added below, so the backing array never has to
        // grow.
        List<FloatPet> floatPets = new ArrayList<>(16);
        // Ids run as strings from "1" to "16" in insertion order, and each image name is
        // pet_plankton_ followed by the id, so list index 0 holds id "1" and index i holds id i +
        // 1.
        floatPets.add(new FloatPet.Builder()
                .id("1")
                .image("pet_plankton_1")
                .message("虽然没有抽到宠物\n但你抽到了一个抱抱")
                .build());
        floatPets.add(new FloatPet.Builder()
                .id("2")
                .image("pet_plankton_2")
                .message("作为一个烧麦\n不知道被吃掉\n是幸运还是不幸呀")
                .build());
        floatPets.add(new FloatPet.Builder()
                .id("3")
                .image("pet_plankton_3")
                .message("(・ω・) -__- )・∀・)\n好挤呀")
                .build());
        floatPets.add(new FloatPet.Builder()
                .id("4")
                .image("pet_plankton_4")
                .message("今天我从天空飘着时\n看到地上有个\n可爱的女孩子在玩念")
                .build());
        floatPets.add(new FloatPet.Builder()
                .id("5")
                .image("pet_plankton_5")
                .message("我们还会见面的！\n吆，别摔手机啊")
                .build());
        floatPets.add(new FloatPet.Builder()
                .id("6")
                .image("pet_plankton_6")
                .message("我们还会见面的！\n吆，别摔手机啊")
                .build());
        floatPets.add(new FloatPet.Builder()
                .id("7")
                .image("pet_plankton_7")
                .message("打劫念币啦")
                .build());
        floatPets.add(new FloatPet.Builder()
                .id("8")
                .image("pet_plankton_8")
                .message("谢谢你的念币\n终于凑够钱买别墅了")
                .build());
        floatPets.add(new FloatPet.Builder()
                .id("9")
                .image("pet_plankton_9")
                .message("不好意思\n跑错片场了")
                .build());
        floatPets.add(new FloatPet.Builder()
                .id("10")
                .image("pet_plankton_10")
                .message("谢谢你喂我\n我已经快十分钟没吃过东西了")
                .build());
        floatPets.add(new FloatPet.Builder()
                .id("11")
                .image("pet_plankton_11")
                .message("是 你 在 召 唤 我 吗")
                .build());
        floatPets.add(new FloatPet.Builder()
                .id("12")
                .image("pet_plankton_12")
                .message("同样是独角\n为什么它是传说中的宠物\n而我只能做美男子呢")
                .build());
        floatPets.add(new FloatPet.Builder()
                .id("13")
                .image("pet_plankton_13")
                .message("你说你原本想抽的不是我？\n我的心碎了")
                .build());
        floatPets.add(new FloatPet.Builder()
                .id("14")
                .image("pet_plankton_14")
                .message("如果看到一只拉风的炸鸡\n接下来一辈子都会交好运")
                .build());
        floatPets.add(new FloatPet.Builder()
                .id("15")
                .image("pet_plankton_15")
                .message("我妈说花开的时候\n就会遇到真爱")
                .build());
        // This last entry, id "16", fills the list to the size it was created with.
        floatPets.add(new FloatPet.Builder()
                .id("16")
                .image("pet_plankton_16")
                .message("每当有人对我说 \ngive me five 的时候\n我都既快乐又困扰")
                .build());
        // The list is returned without wrapping, so whoever receives it can still modify it.
        return floatPets;
    }
}
