package so.nian.mvp.views;

import java.util.List;

import so.nian.model.Step;

/**
 * Interface representing a View in a Model View Presenter (MVP) pattern.
 */
public interface DraftStepListView extends View {

    /**
     * 展示 草稿列表
     * @param steps                 model list
     */
    void showList(List<Step> steps);

    /**
     * 显示错误信息
     * @param error                    Error message
     */
    void showError(String error);

}
