/*
 * Loads one user's info for a view and keeps an offline copy of it. initPresenter subscribes to
 * the fetch use case for a page and shows the loading state. A received user goes first to the
 * offline-store use case and then to the view. Any error becomes a network message on the view.
 * attachView must come before initPresenter, because initPresenter calls startLoading on the
 * attached view.
 */
package so.nian.mvp.presenters;

import android.content.Intent;

import javax.inject.Inject;

import rx.Subscription;

import so.nian.android.datareponse.UserResponse;
import so.nian.domain.GetUserInfoUsecase;
import so.nian.domain.SetOfflineUserInfoUsecase;
import so.nian.model.User;
import so.nian.mvp.views.UserInfoView;
import so.nian.mvp.views.View;

public class UserInfoPresenter implements Presenter<User> {
  private final GetUserInfoUsecase getUserInfoUsecase;
  private final SetOfflineUserInfoUsecase setUserInfoUsecase;
  private Subscription subscription;
  private UserInfoView userInfoView;

  @Inject
  public UserInfoPresenter(GetUserInfoUsecase getUserInfoUsecase,
      SetOfflineUserInfoUsecase setUserInfoUsecase) {
    this.getUserInfoUsecase = getUserInfoUsecase;
    this.setUserInfoUsecase = setUserInfoUsecase;
  }

  @Override public void onStart() {

  }

  @Override public void onStop() {
    // Throws if initPresenter was never called, because the subscription is only assigned
    // there.
    if (!subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
  }

  /**
   * The cast throws ClassCastException unless the view implements UserInfoView.
   */
  @Override public void attachView(View view) {
    userInfoView = (UserInfoView) view;
  }

  @Override public void attachIncomingIntent(Intent intent) {

  }

  @Override public void onDestoryView() {
    userInfoView = null;
  }

  @Override public void initPresenter(int page) {
    subscription = getUserInfoUsecase.executeGet(page).subscribe(
        (UserResponse userResponse) -> this.onDataReceived(userResponse.data.user),
        throwable -> this.onUserReceivedNetError());
    // If executeGet emits synchronously, addUser or showError runs before startLoading.
    userInfoView.startLoading();
  }

  @Override public void onDataReceived(User user) {
    // The user is handed to the offline-store use case before the view shows it, and the value
    // returned by executeGet(0) is not kept.
    setUserInfoUsecase.setUser(user).executeGet(0);
    userInfoView.addUser(user);
  }

  @Override public void loading(boolean isLoading) {

  }

  @Override public void getMoreData() {

  }

  /**
   * Because this always returns false, the presenter never asks for further pages, and getMoreData
   * stays unused.
   */
  @Override public boolean canLoadMore(int pastVisibleItems) {
    return false;
  }

  private void onUserReceivedNetError() {
    userInfoView.showError("There was a problem with the network");
  }
}
