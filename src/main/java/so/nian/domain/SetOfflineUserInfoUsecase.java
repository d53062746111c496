/*
 * Saves a User through the repository's offline store. setUser must be called before executeGet,
 * because executeGet passes whatever user is held at that moment. The chained return allows
 * setUser(u).executeGet(0).
 */
package so.nian.domain;

import android.content.ContentValues;

import javax.inject.Inject;

import rx.Observable;

import so.nian.model.Repository;
import so.nian.model.User;

public class SetOfflineUserInfoUsecase implements Usecase<Boolean> {
    private final Repository mRepository;
    /**
     * Not synchronised; one instance holds one pending user, and a later setUser replaces it
     * before the next executeGet.
     */
    private User user;

    public SetOfflineUserInfoUsecase setUser(User user){
        this.user=user;
        return this;
    }

    @Inject
    public SetOfflineUserInfoUsecase(Repository repository) {
        mRepository = repository;
    }

    @Override
    public Observable<Boolean>  executeGet(int i) {
        // The argument i is ignored. No schedulers are applied here, unlike GetUserInfoUsecase.
        return mRepository.setUserInfoOffline(user);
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
