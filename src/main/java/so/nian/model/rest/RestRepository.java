/*
 * Implements the Repository contract with two local SQLite databases wrapped by SqlBrite and a
 * remote REST client. The float pet database backs the list and insert calls for the fpet_list
 * table, and the draft database backs query, insert, update and delete on the step table. List
 * queries are SqlBrite query observables, which emit again whenever their table changes through
 * the same wrapper. Network calls to RestClient.api() carry the user id and shell token read from
 * the injected SPrefsApi, which is set by field injection after the constructor returns. Most
 * returned observables subscribe on a background scheduler and deliver on the Android main thread.
 */
package so.nian.model.rest;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import so.nian.android.datareponse.UserResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.ext.ExtsKt;
import so.nian.android.model.BaseResponse;
import so.nian.android.model.ContactUser;
import so.nian.android.model.FindContactsResponse;
import so.nian.model.FloatPet;
import so.nian.model.Repository;
import so.nian.model.Step;
import so.nian.model.User;
import so.nian.model.db.DraftStepDBConst;
import so.nian.model.db.DraftStepDbOpenHelper;
import so.nian.model.db.FloatPetConst;
import so.nian.model.db.FloatPetDbOpenHelper;
import so.nian.model.db.QueryStr;
import so.nian.model.local.SPrefsApi;

public class RestRepository implements Repository {
    /**
     * SqlBrite wrapper over the float pet database; its query work runs on the io scheduler given
     * at creation.
     */
    BriteDatabase db;
    /**
     * SqlBrite wrapper over the draft step database, created the same way as db.
     */
    BriteDatabase dbstep;
    /**
     * Set by the generated members injector after construction, so it is still null while the
     * constructor runs.
     */
    @Inject
    SPrefsApi sharedPreferencesApi;

    Application application;

    @Inject
    public RestRepository(Application application) {
        this.application = application;
        // Each helper is wrapped separately, so float pet and draft step data live in separate
        // databases, and table-change notifications from one never reach queries on the other.
        db = SqlBrite.create().wrapDatabaseHelper(new FloatPetDbOpenHelper(application.getApplicationContext()), Schedulers.io());
        dbstep = SqlBrite.create().wrapDatabaseHelper(new DraftStepDbOpenHelper(application.getApplicationContext()), Schedulers.io());
    }

    @Override
    public Observable<UserResponse> getUserInfo() {
        return null;
    }

    @Override
    public Observable<UserResponse> getUserInfoOffline() {
        return db.createQuery("ListsItem.TABLES", "ListsItem.QUERY")
                .mapToOne(new Func1<Cursor, UserResponse>() {
                    @Override
                    public UserResponse call(Cursor cursor) {
                        return new UserResponse();
                    }
                });
    }

    @Override
    public Observable<Boolean> setUserInfoOffline(User user) {

        // Only the uid of the given user is stored; no other User field is written here.
        return sharedPreferencesApi.setUID(user.uid);
    }

    @Override
    public Observable<List<FloatPet>> getFloatPetList(int limit) {
        // Emits a new list each time fpet_list changes through db, for example after setFlaotPet
        // inserts a row; limit is handed to QueryStr to build the SQL.
        return db.createQuery(Arrays.asList("fpet_list"), QueryStr.queryAll(limit))
                .mapToList(FloatPetConst.MAPPER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Long> setFlaotPet(final ContentValues cv) {
        // The insert is deferred until subscription, so it runs on the io scheduler set below.
        return Observable.defer(new Func0<Observable<Long>>() {
            @Override
            public Observable<Long> call() {
                return Observable.just(db.insert("fpet_list", cv));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<List<Step>> getDraftStepList() {
        // Emits a new draft list each time the step table changes through dbstep, including after
        // setDraftStep, updateDraftStep or deleteDraftStep.
        return dbstep.createQuery(Arrays.asList("step"), QueryStr.queryAllDraft())
                .mapToList(DraftStepDBConst.MAPPER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Long> setDraftStep(ContentValues cv) {
        return Observable.just(dbstep.insert("step", cv))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Integer> updateDraftStep(ContentValues cv) {
        // cv must hold an _id entry, and its string form is the single argument of the draft-item
        // where clause; a missing _id throws NullPointerException when this method is called. The
        // emitted Integer is the count of updated rows, so 0 means no draft had that id.
        return Observable.just(dbstep.update("step", cv, QueryStr.queryDraftItemWhere(), cv.get("_id").toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Integer> deleteDraftStep(ContentValues cv) {
        // Same _id rule as updateDraftStep; the emitted Integer is the number of deleted rows.
        return Observable.just(dbstep.delete("step", QueryStr.queryDraftItemWhere(), cv.get("_id").toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ArrayList<ContactUser>> getContacts(final int page) {


        // Reads the device contacts, posts them as JSON to the find-contacts endpoint for the
        // given page, then emits the data list from the response; the outer subscribeOn puts the
        // contact read on the io scheduler.
        return Observable.create(new Observable.OnSubscribe<Object>() {

            @Override
            public void call(Subscriber<? super Object> subscriber) {

                subscriber.onNext(ExtsKt.getContacts(application));
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<Object, Observable<FindContactsResponse>>() {
            @Override
            public Observable<FindContactsResponse> call(Object phones) {
                // The page is sent as a string, so page 2 becomes "2", along with the stored uid
                // and shell values.
                return RestClient.api().findContacts(new Gson().toJson(phones),
                        page + "",
                        sharedPreferencesApi.getUID(application),
                        sharedPreferencesApi.getShell(application))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        }).flatMap(new Func1<FindContactsResponse, Observable<ArrayList<ContactUser>>>() {
            @Override
            public Observable<ArrayList<ContactUser>> call(final FindContactsResponse findContactsResponse) {
                return Observable.create(new Observable.OnSubscribe<ArrayList<ContactUser>>() {
                    @Override
                    public void call(Subscriber<? super ArrayList<ContactUser>> subscriber) {
                        // Emits the list carried in the response as the single item, then
                        // completes.
                        subscriber.onNext(findContactsResponse.getData());
                        subscriber.onCompleted();
                    }
                });
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Boolean> getUserFollow(String friendUid) {


        // Sends the follow request for friendUid with the stored credentials and turns the reply
        // into a success flag.
        return RestClient.api().followUser(friendUid,
                sharedPreferencesApi.getUID(application),
                sharedPreferencesApi.getShell(application))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<BaseResponse, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(final BaseResponse dataCommentResponse) {
                        return Observable.create(new Observable.OnSubscribe<Boolean>() {

                            @Override
                            public void call(Subscriber<? super Boolean> subscriber) {
                                // Success means the error field equals "0" exactly; any other
                                // value, such as "1", emits false instead of an error.
                                subscriber.onNext(dataCommentResponse.getError().equals("0"));
                                subscriber.onCompleted();
                            }

                        });
                    }

                });


    }


}
