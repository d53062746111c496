package so.nian.mvp.views;

import so.nian.model.User;

/**
 * Interface representing a View in a Model View Presenter (MVP) pattern.
 */
public interface UserInfoView extends View {

    /**
     * 展示 好友data
     * @param user                   model friend
     */
    void showUser(User user);

    /**
     * 好友页面
     * @param user                  the user model to be showed
     */
    void addUser(User user);

    /**
     * Clears the user content this view shows. It is declared without a contract, so
     * implementations decide what is reset and whether a loading state is kept.
     */
    void clearUserView();

    /**
     * Show a loading view while the beans are being loaded.
     */
    void startLoading();

    /**
     * Hide the loading view.
     */
    void stopLoading();

    /**
     * 显示错误信息
     * @param error                    Error message
     */
    void showError(String error);
}
