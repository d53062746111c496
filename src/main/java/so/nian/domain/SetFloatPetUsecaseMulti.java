/*
 * Use case that passes a ContentValues request straight to Repository.setFlaotPet and returns that
 * Long observable unchanged. The repository arrives through the @Inject constructor.
 */
package so.nian.domain;

import android.content.ContentValues;

import javax.inject.Inject;

import rx.Observable;

import so.nian.model.Repository;

/**
 * 设置用户当前使用的悬浮球
 */
public class SetFloatPetUsecaseMulti implements UsecaseMulti<Long, ContentValues> {

    private final Repository mRepository;

    @Inject
    public SetFloatPetUsecaseMulti(Repository repository) {
        mRepository = repository;
    }

    @Override
    public Observable<Long> execute(ContentValues values) {
        return mRepository.setFlaotPet(values);
    }
}
