package cn.misatix.hookup.presenter;

import cn.misatix.hookup.presenter.view.BaseView;

/**
 * Holds the bound view between bindView and unBindView; getView() is null outside that span.
 */
public class BasePresenter<V extends BaseView> {

    private V mView;

    @SuppressWarnings("unchecked")
    public void bindView(BaseView view) {
        mView = (V) view;
    }

    public void unBindView() {
        mView = null;
    }

    public V getView() {
        return mView;
    }
}
