/*
 * Presenter for the draft step list: it loads drafts through DraftStepUsecase and shows them in
 * the attached DraftStepListView, and it sends add, update and delete requests for a draft to the
 * same use case. attachView sets the view and onDestoryView clears it, and each view call checks
 * for null, so results that arrive after the view is gone are dropped. onStop cancels only the
 * list subscription. Paging is not supported, since canLoadMore always returns false.
 */
package so.nian.mvp.presenters;

import android.content.ContentValues;
import android.content.Intent;

import java.util.List;

import javax.inject.Inject;

import rx.Subscription;

import so.nian.domain.DraftStepUsecase;
import so.nian.model.Step;
import so.nian.mvp.views.DraftStepListView;
import so.nian.mvp.views.View;

public class DraftStepListPresenter extends PresenterBase<List<Step>> {

    private final DraftStepUsecase usecase;
    private DraftStepListView draftStepListView;

    @Inject
    public DraftStepListPresenter(DraftStepUsecase usecase) {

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
        // Throws ClassCastException if the view does not implement DraftStepListView.
        this.draftStepListView = (DraftStepListView) v;
    }

    @Override
    public void attachIncomingIntent(Intent intent) {

    }

    @Override
    public void onDestoryView() {
        this.draftStepListView = null;
    }

    private Subscription subscription;

    @Override
    public void initPresenter(int page) {
        // The page argument is not used; drafts are always requested with 0. The subscription is
        // kept so onStop can cancel it.
        subscription = usecase.executeGet(0)
                .subscribe(drafts -> onDataReceived(drafts),
                        error -> onUserReceivedNetError());
    }

    @Override
    public void getMoreData() {

    }

    @Override
    public void onDataReceived(List<Step> datas) {
        if (draftStepListView != null)
            draftStepListView.showList(datas);
    }


    public void setStep(ContentValues cv) {
        // The subscription is not stored, so onStop does not cancel this insert; the emitted row
        // id is ignored.
        usecase.executeAdd(cv).subscribe(data -> handleData(), e -> handleError());
    }

    public void updateDraftStep(ContentValues cv) {
        usecase.executeUpdate(cv).subscribe(data -> handleData(), e -> handleError());
    }

    public void deleteDraftStep(ContentValues cv) {
        usecase.executeDelete(cv).subscribe(data -> handleData(), e -> handleError());
    }

    private void onUserReceivedNetError() {

        // Any error from the list observable shows this fixed message.
        if (draftStepListView != null)
            draftStepListView.showError("There was a problem with the network");
    }

}
