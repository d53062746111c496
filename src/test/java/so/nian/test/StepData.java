package so.nian.test;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;

import so.nian.android.R;
import so.nian.android.dataservice.RestClient;
import so.nian.android.model.Comment;
import so.nian.android.ui.GuideActivity;
import so.nian.inject.application.AppContext;
import so.nian.model.local.SPrefsApi;
import so.nian.util.Router;
import so.nian.views.activities.DreamStepsA;

import static org.robolectric.Shadows.shadowOf;

/**
 * Users, steps and comments for the tests of the step jobs, made on the server through the app's
 * own calls, and the dream page whose step cards start those jobs.
 */
final class StepData {

    private static final AtomicInteger COUNTER = new AtomicInteger();

    private StepData() {
    }

    /**
     * The guide, where a signed-out user starts (and signs in from), has fetched the keys of the
     * share and sign-in SDKs; it was opened in this run of the app.
     */
    static void throughTheGuide() {
        AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class));
        AppDriver.waitUntil("the SDK keys", () -> AppContext.getAuthKey() != null);
    }

    /** A new user, signed in (the last one signed in is the app's user); returns {uid, shell, name}. */
    static String[] user(String name) {
        String unique = name + "d" + COUNTER.incrementAndGet();
        String uid = AppDriver.signUpAndSignIn(unique, unique + "@steps.example", "secret1");
        return new String[]{uid, SPrefsApi.getShell(RuntimeEnvironment.getApplication()), unique};
    }

    /** A public dream with one step by the user (type as the app posts it); returns {dream id, step id}. */
    static String[] step(String[] author, String text, String type, String images) {
        String dream = RestClient.api().postDream("0", "每天读书", "", "", new ArrayList<>(), "2", author[0], author[1])
                .toBlocking().first().getData();
        RestClient.api().createStep(dream, text, type, images, author[0], author[1]).toBlocking().first();
        String step = RestClient.api().dreamSteps(dream, "1", "desc", author[0], author[1]).toBlocking().first()
                .data.steps.get(0).sid;
        return new String[]{dream, step};
    }

    /** A text step. */
    static String[] step(String[] author, String text) {
        return step(author, text, "7", "");
    }

    static void comment(String[] who, String[] step, String text) {
        RestClient.api().stepComment(step[1], text, step[0], "0", who[0], who[1]).toBlocking().first();
    }

    /** The step's first page of comments as the server has them. */
    static List<Comment> comments(String[] who, String[] step) {
        return RestClient.api().stepdetail(step[1], "1", "asc", who[0], who[1]).toBlocking().first().data.comments;
    }

    /** The dream page (as Router opens it) once its step card is on screen. */
    static DreamStepsA dreamPage(String dream) {
        Context app = RuntimeEnvironment.getApplication();
        Router.toDreamSteps(app, dream, false);
        DreamStepsA page = AppDriver.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppDriver.waitWithClock("the step card", () -> card(page, R.id.comments) != null);
        return page;
    }

    /** The view with the id on the page's first step card. */
    static View card(DreamStepsA page, int id) {
        return ((RecyclerView) page.findViewById(R.id.recyclerview)).findViewById(id);
    }
}
