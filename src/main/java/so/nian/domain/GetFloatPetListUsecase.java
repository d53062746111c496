package so.nian.domain;

import android.content.ContentValues;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;

import so.nian.model.FloatPet;
import so.nian.model.Repository;

/**
 * 获取所有悬浮宠物种类
 */
public class GetFloatPetListUsecase implements Usecase<List<FloatPet>> {

    private final Repository mRepository;

    @Inject
    public GetFloatPetListUsecase(Repository repository) {
        mRepository = repository;
    }

    @Override
    public Observable<List<FloatPet>> executeGet(int limit) {
        // No scheduling is added here. Subscribers get exactly the observable the repository
        // returns; limit is the query's row limit.
        return mRepository.getFloatPetList(limit);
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
