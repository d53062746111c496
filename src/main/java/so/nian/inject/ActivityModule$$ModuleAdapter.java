/*
 * Dagger 1 adapter for ActivityModule. It tells the graph which classes may be members-injected
 * and registers the module's two provider methods under string binding keys. getBindings wraps the
 * module instance in one ProvidesBinding per method, and each binding's get() simply calls back
 * into ActivityModule. Renaming a @Provides method, or changing its qualifier or return type,
 * therefore has to be matched by the keys written here.
 */
package so.nian.inject;

import android.content.Context;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.List;

import javax.inject.Provider;

import so.nian.model.FloatPet;

/**
 * Module adapter for {@link ActivityModule}.
 */
public final class ActivityModule$$ModuleAdapter extends ModuleAdapter<ActivityModule> {
    /**
     * Each entry has the form members/<fully qualified class name> and mirrors the module's
     * injects array; a class absent here cannot be injected through this graph.
     */
    private static final String[] INJECTS = new String[]{
            "members/so.nian.android.main.MainA",
            "members/so.nian.android.main.PetShowA",
            "members/so.nian.android.main.PetA",
            "members/so.nian.views.activities.FloatPetA",
            "members/so.nian.android.main.SettingA",
            "members/so.nian.android.main.BlackListA",
            "members/so.nian.android.main.ChatA",
            "members/so.nian.android.main.CoinA",
            "members/so.nian.android.main.CoinBuyA",
            "members/so.nian.android.main.CoinStoreA",
            "members/so.nian.android.main.DreamListA",
            "members/so.nian.android.main.FindPasswA",
            "members/so.nian.android.main.ForumA",
            "members/so.nian.android.main.GameOverA",
            "members/so.nian.android.main.GiftA",
            "members/so.nian.android.main.LoginA",
            "members/so.nian.android.main.MentionA",
            "members/so.nian.android.main.MessageA",
            "members/so.nian.android.main.MyFocusA",
            "members/so.nian.android.main.MyTopicA",
            "members/so.nian.android.main.PassportA",
            "members/so.nian.android.main.PetA",
            "members/so.nian.android.main.PetDetailA",
            "members/so.nian.android.main.PetShareCardA",
            "members/so.nian.android.main.PetUpdateA",
            "members/so.nian.android.main.RegisterModeA",
            "members/so.nian.android.main.RegisterNameA",
            "members/so.nian.android.main.SearchA",
            "members/so.nian.android.main.SettingOauthA",
            "members/so.nian.android.main.StepDetailA",
            "members/so.nian.android.main.StepShareCardA",
            "members/so.nian.android.main.TopicReplyA",
            "members/so.nian.android.main.TopicReplyDetailA",
            "members/so.nian.android.main.VersionA",
            "members/so.nian.android.ui.BaseFollowActivity",
            "members/so.nian.android.ui.BaseMessageActivity",
            "members/so.nian.android.ui.DreamProcessActivity",
            "members/so.nian.android.ui.ImageViewPageA",
            "members/so.nian.android.ui.LabelActivity",
            "members/so.nian.android.ui.LikedActivity",
            "members/so.nian.android.ui.NewDreamActivity",
            "members/so.nian.android.ui.NewStepActivity",
            "members/so.nian.android.ui.PersonalActivity",
            "members/so.nian.android.ui.PopupImageActivity",
            "members/so.nian.android.ui.RegisterActivity",
            "members/so.nian.views.activities.FloatPetA",
            "members/so.nian.views.activities.FloatPetDetailA",
            "members/so.nian.android.ui.ResponseTopicActivity",
            "members/so.nian.android.ui.StrategyActivity",
    };
    private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[]{
    };
    private static final Class<?>[] INCLUDES = new Class<?>[]{
    };

    public ActivityModule$$ModuleAdapter() {
        // Passes the module class, the inject keys, the empty static-injection and include arrays,
        // false for overrides, and two true flags; the last flag marks the module as a library,
        // matching library = true on the annotation.
        super(ActivityModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
    }

    @Override
    public void getBindings(BindingsGroup map, ActivityModule module) {
        // A qualifier is written as its annotation text, then a slash, then the type, so only
        // injection points annotated @ForActivity receive this Context.
        map.contributeProvidesBinding("@so.nian.inject.ForActivity()/android.content.Context", new ProvideActivityContextProvidesAdapter(module));
        // The generic type is part of the key, so only requests for exactly List<FloatPet> resolve
        // here.
        map.contributeProvidesBinding("java.util.List<so.nian.model.FloatPet>", new ProvideFloatPetsProvidesAdapter(module));
    }

    /**
     * A {@link ProvidesBinding @Provides} method binding.
     */
    public static final class ProvideActivityContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
        private final ActivityModule module;

        public ProvideActivityContextProvidesAdapter(ActivityModule module) {
            // The arguments are the binding key, true for singleton (matching @Singleton on the
            // method), and the module and method names that describe the binding.
            super("@so.nian.inject.ForActivity()/android.content.Context", true, "so.nian.inject.ActivityModule", "provideActivityContext");
            this.module = module;
            // The binding is marked as library so Dagger's validation does not report it when
            // nothing in the graph requests it.
            setLibrary(true);
        }

        @Override
        public Context get() {
            // As a singleton binding, the graph keeps the first result and returns it to later
            // requests.
            return module.provideActivityContext();
        }
    }

    /**
     * A {@link ProvidesBinding @Provides} method binding.
     */
    public static final class ProvideFloatPetsProvidesAdapter extends ProvidesBinding<List<FloatPet>> implements Provider<List<FloatPet>> {
        private final ActivityModule module;

        public ProvideFloatPetsProvidesAdapter(ActivityModule module) {
            super("java.util.List<so.nian.model.FloatPet>", true, "so.nian.inject.ActivityModule", "provideFloatPets");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public List<FloatPet> get() {
            return module.provideFloatPets();
        }
    }
}
