/*
 * Exposes the repository's float-pet query and insert through the Usecase contract. Each call
 * forwards its argument and returns the repository's Observable as is, with no scheduler changes.
 */
package so.nian.domain;

import android.content.ContentValues;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;

import so.nian.model.FloatPet;
import so.nian.model.Repository;

public class FloatPetUsecase implements Usecase<List<FloatPet>>{

    private final Repository mRepository;

    @Inject
    public FloatPetUsecase(Repository repository) {
        mRepository = repository;
    }

    @Override
    public Observable<List<FloatPet>> executeGet( int limit) {
        // limit is passed through to the repository as the query's row limit.
        return mRepository.getFloatPetList(limit);
    }

    @Override
    public Observable<Long> executeAdd(ContentValues contentValues) {
        // Forwards the ContentValues to setFlaotPet; the Long emitted is whatever the repository
        // produces for the insert.
        return mRepository.setFlaotPet(contentValues);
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
