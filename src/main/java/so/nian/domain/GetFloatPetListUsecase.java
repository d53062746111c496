package so.nian.domain;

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
    public Observable<List<FloatPet>> execute() {
        // No scheduling is added here. Subscribers get exactly the observable the repository
        // returns.
        return mRepository.getFloatPetList();
    }
}
