/*
 * Reads user info from the repository, through getUserInfo for executeGet or through
 * getUserInfoOffline for executeoffline. Both paths subscribe on a new thread and deliver
 * emissions on the Android main thread, so subscribers can update views directly.
 */
package so.nian.domain;

import android.content.ContentValues;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.datareponse.UserResponse;
import so.nian.model.Repository;

public class GetUserInfoUsecase implements Usecase<UserResponse> {
    private final Repository mRepository;

    @Inject
    public GetUserInfoUsecase(Repository repository) {
        mRepository = repository;
    }

    /**
     * Not part of Usecase, so callers need the concrete type to reach it. The threading matches
     * executeGet: the work runs on a new thread per subscription and results arrive on the main
     * thread.
     */
    public Observable<UserResponse> executeoffline() {
        return mRepository.getUserInfoOffline().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<UserResponse> executeGet(int i) {
        // The argument i is not used; every call returns the same repository stream.
        return mRepository.getUserInfo().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Long> executeAdd(ContentValues contentValues) {
        return null;
    }

    @Override
    public Observable<Integer> executeDelete(ContentValues contentValues) {
        return null;
    }

    @Override
    public Observable<Integer> executeUpdate(ContentValues contentValues) {
        return null;
    }
}
