/*
 * Dagger module that holds one BaseActivity and supplies activity-scoped bindings: that activity
 * as a plain Activity, and a fixed in-memory list of sixteen FloatPet entries. The generated
 * component wraps the list provider in DoubleCheck, so every consumer of one component receives
 * the same list object.
 */
package so.nian.inject.activity;

import android.app.Activity;

import dagger.Provides;

import java.util.ArrayList;
import java.util.List;

import so.nian.android.mvp.views.activities.BaseActivity;
import so.nian.model.FloatPet;

@dagger.Module
public class ActivityModule {

    /**
     * Set once in the constructor and returned unchanged by activity(); one module instance serves
     * one activity.
     */
    private final BaseActivity activity;

    public ActivityModule(BaseActivity activity) {
        this.activity = activity;
    }

    @Provides
    @ActivityScope
    Activity activity() {
        return activity;
    }

    @Provides
    @ActivityScope
    List<FloatPet> provideFloatPets() {
        // Initial capacity 16 equals the number of entries added below, so the backing array never
        // grows.
        List<FloatPet> lists = new ArrayList<>(16);
        // Messages embed \n, so one string carries several lines of text.
        lists.add(new FloatPet.Builder().id("1").image("pet_plankton_1").message("虽然没有抽到宠物\n但你抽到了一个抱抱")
                .build());
        lists.add(new FloatPet.Builder().id("2").image("pet_plankton_2").message("作为一个烧麦\n不知道被吃掉\n是幸运还是不幸呀")
                .build());
        lists.add(new FloatPet.Builder().id("3").image("pet_plankton_3").message("(・ω・) -__- )・∀・)\n好挤呀")
                .build());
        lists.add(new FloatPet.Builder().id("4").image("pet_plankton_4").message("今天我从天空飘着时\n看到地上有个\n可爱的女孩子在玩念")
                .build());
        lists.add(new FloatPet.Builder().id("5").image("pet_plankton_5").message("我们还会见面的！\n吖，别摔手机啊")
                .build());
        lists.add(new FloatPet.Builder().id("6").image("pet_plankton_6").message("作为一个医生\n我每天都被自己帅晕")
                .build());
        lists.add(new FloatPet.Builder().id("7").image("pet_plankton_7").message("打劫念币啦")
                .build());
        lists.add(new FloatPet.Builder().id("8").image("pet_plankton_8").message("谢谢你的念币\n终于凑够钱买别墅了")
                .build());
        lists.add(new FloatPet.Builder().id("9").image("pet_plankton_9").message("不好意思\n跑错片场了")
                .build());
        lists.add(new FloatPet.Builder().id("10").image("pet_plankton_10").message("谢谢你喂我\n我已经快十分钟没吃过东西了")
                .build());
        lists.add(new FloatPet.Builder().id("11").image("pet_plankton_11").message("是 你 在 召 唤 我 吗")
                .build());
        lists.add(new FloatPet.Builder().id("12").image("pet_plankton_12").message("同样是独角\n为什么它是传说中的宠物\n而我只能做美男子呢")
                .build());
        lists.add(new FloatPet.Builder().id("13").image("pet_plankton_13").message("你说你原本想抽的不是我？\n我的心碎了")
                .build());
        lists.add(new FloatPet.Builder().id("14").image("pet_plankton_14").message("如果看到一只拉风的炸鸡\n接下来一辈子都会交好运")
                .build());
        lists.add(new FloatPet.Builder().id("15").image("pet_plankton_15").message("我妈说花开的时候\n就会遇到真爱")
                .build());
        lists.add(new FloatPet.Builder().id("16").image("pet_plankton_16").message("每当有人对我说 \ngive me five 的时候\n我都既快乐又困扰")
                .build());
        // The result is a mutable ArrayList. Because the scoped instance is shared, a change made
        // by one consumer is seen by every other consumer of the same component.
        return lists;
    }

}
