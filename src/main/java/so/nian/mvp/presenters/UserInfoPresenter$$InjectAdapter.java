/*
 * Lets Dagger build UserInfoPresenter through constructor injection. The linker first calls
 * attach, which resolves bindings for the two use cases by their type-name keys. getDependencies
 * then reports both bindings so the graph can be checked. Each get call asks both bindings for an
 * instance and passes them to the constructor.
 */
package so.nian.mvp.presenters;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import so.nian.domain.GetUserInfoUsecase;
import so.nian.domain.SetOfflineUserInfoUsecase;

public final class UserInfoPresenter$$InjectAdapter extends Binding<UserInfoPresenter> implements Provider<UserInfoPresenter> {
  private Binding<GetUserInfoUsecase> getUserInfoUsecase;
  private Binding<SetOfflineUserInfoUsecase> setUserInfoUsecase;

  /**
   * The false flag marks the binding as not a singleton, so every get call returns a new
   * presenter.
   */
  public UserInfoPresenter$$InjectAdapter() {
    super("so.nian.mvp.presenters.UserInfoPresenter", "members/so.nian.mvp.presenters.UserInfoPresenter", false, UserInfoPresenter.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    getUserInfoUsecase = (Binding<GetUserInfoUsecase>) linker.requestBinding("so.nian.domain.GetUserInfoUsecase", UserInfoPresenter.class, getClass().getClassLoader());
    setUserInfoUsecase = (Binding<SetOfflineUserInfoUsecase>) linker.requestBinding("so.nian.domain.SetOfflineUserInfoUsecase", UserInfoPresenter.class, getClass().getClassLoader());

  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(getUserInfoUsecase);
    getBindings.add(setUserInfoUsecase);
  }

  @Override public UserInfoPresenter get() {
    UserInfoPresenter result = new UserInfoPresenter(getUserInfoUsecase.get(), setUserInfoUsecase.get());
    return result;
  }

}
