/*
 * Puts the repository's draft-step operations behind the Usecase contract. Each call is forwarded
 * unchanged, and the repository's Observable is returned as is, with no schedulers added here.
 */
package so.nian.domain;

import android.content.ContentValues;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;

import so.nian.model.Repository;
import so.nian.model.Step;

public class DraftStepUsecase implements Usecase<List<Step>> {

    private final Repository mRepository;

    /**
     * Dagger builds this through DraftStepUsecase_Factory or directly in DaggerActivityComponent,
     * passing the component's Repository.
     */
    @Inject
    public DraftStepUsecase(Repository repository) {
        mRepository = repository;
    }

    @Override
    public Observable<List<Step>> executeGet(int index) {
        // The index argument is ignored; every call asks the repository for the same draft list.
        return mRepository.getDraftStepList();
    }

    @Override
    public Observable<Long> executeAdd(ContentValues contentValues) {
        return mRepository.setDraftStep(contentValues);
    }

    @Override
    public Observable<Integer> executeDelete(ContentValues contentValues) {
        return mRepository.deleteDraftStep(contentValues);
    }

    @Override
    public Observable<Integer> executeUpdate(ContentValues contentValues) {
        return mRepository.updateDraftStep(contentValues);
    }
}
