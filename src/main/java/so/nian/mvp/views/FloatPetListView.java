package so.nian.mvp.views;

import java.util.List;

import so.nian.model.FloatPet;

/**
 * Interface representing a View in a Model View Presenter (MVP) pattern.
 */
public interface FloatPetListView extends View {

    /**
     * 展示 浮动宠物model
     * @param pets                  model list
     */
    void showList(List<FloatPet> pets);

    /**
     * 显示错误信息
     * @param error                    Error message
     */
    void showError(String error);

}
