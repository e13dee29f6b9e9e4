/*
 * Membership contract. The presenter queries the current purchase, and the view receives the VIP
 * and in-app goods lists, upgrade and rate-us results, and a billing Purchase for resuming auto
 * renew.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.net.response.Goods;
import cn.misatix.hookup.presenter.view.BaseView;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class MembershipContact {

    public interface View extends BaseView {

        void onGoodsListLoadSuccess(List<Goods.GoodsDetail> vipGoods, List<Goods.GoodsDetail> inAppGoods);

        void onUpgradeSuccess();

        void onRateUsGetFreeVipSuccess();

        void resumeAutoRenew(Purchase purchase);

        void showInAppGoodsList(List<Goods.GoodsDetail> list);

        /**
         * Trial and normal display both take the already loaded goods list, passed in as oldList.
         */
        void showTrialGoodsList(List<Goods.GoodsDetail> oldList);

        void showNormalGoodsList(List<Goods.GoodsDetail> oldList);

        void onRateUsContentLoadSuccess(String content);

    }

    public interface Presenter {

        void queryCurrentPurchase();

    }

}
