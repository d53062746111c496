/*
 * Presenter for the float pet list: initPresenter loads pets for the given page through
 * FloatPetUsecase and shows them in the attached FloatPetListView, and setFloatPet passes a new
 * pet to the use case. attachView sets the view reference and onDestoryView clears it, and results
 * are shown only while it is non-null. onStop cancels only the list subscription.
 */
package so.nian.mvp.presenters;

import android.content.ContentValues;
import android.content.Intent;

import java.util.List;

import javax.inject.Inject;

import rx.Subscription;

import so.nian.domain.FloatPetUsecase;
import so.nian.model.FloatPet;
import so.nian.mvp.views.FloatPetListView;
import so.nian.mvp.views.View;

public class FloatPetListPresenter extends PresenterBase<List<FloatPet>> {

    private final FloatPetUsecase usecase;
    private FloatPetListView floatPetListView;

    @Inject
    public FloatPetListPresenter(FloatPetUsecase usecase) {

        this.usecase = usecase;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        unSubscribe(subscription);
    }

    @Override
    public void loading(boolean isLoading) {
    }

    @Override
    public boolean canLoadMore(int dy) {
        return false;
    }

    @Override
    public void attachView(View v) {
        // Throws ClassCastException if the view does not implement FloatPetListView.
        this.floatPetListView = (FloatPetListView) v;
    }

    @Override
    public void attachIncomingIntent(Intent intent) {

    }

    @Override
    public void onDestoryView() {
        this.floatPetListView = null;
    }

    private Subscription subscription;

    @Override
    public void initPresenter(int page) {
        // page is passed straight to the use case; the subscription is kept so onStop can cancel
        // it.
        subscription = usecase.executeGet(page)
                .subscribe(floatpets -> onDataReceived(floatpets),
                        error -> onUserReceivedNetError());
    }

    @Override
    public void getMoreData() {

    }

    @Override
    public void onDataReceived(List<FloatPet> datas) {
        if (floatPetListView != null)
            floatPetListView.showList(datas);
    }


    public void setFloatPet(ContentValues cv) {
        // Not kept in a field, so onStop does not cancel this insert; the emitted row id is
        // ignored.
        usecase.executeAdd(cv).subscribe(data -> handleData(), e -> handleError());
    }

    private void onUserReceivedNetError() {

        // Any error from the list observable shows the same fixed message.
        if (floatPetListView != null)
            floatPetListView.showError("There was a problem with the network");
    }

}
