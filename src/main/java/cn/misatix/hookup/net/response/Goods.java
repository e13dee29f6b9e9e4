/*
 * Models a price-list response: Gson fills priceArray from goods_price_list, and each GoodsDetail
 * entry describes one purchasable item with its product id, product type, quantity, price, price
 * text, marketing label, goods id, trial length and price type. The no-argument constructors let
 * Gson create instances, while the full constructors build them locally without parsing. isChecked
 * is the one GoodsDetail field without a SerializedName and is changed through setChecked.
 */
package cn.misatix.hookup.net.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Goods {

    public Goods() {

    }

    public Goods(List<GoodsDetail> priceArray) {
        this.priceArray = priceArray;
    }

    @SerializedName("goods_price_list")
    private List<GoodsDetail> priceArray;

    public List<GoodsDetail> getPriceArray() {
        return priceArray;
    }

    public void setPriceArray(List<GoodsDetail> priceArray) {
        this.priceArray = priceArray;
    }

    public static class GoodsDetail {
        @SerializedName("product_id")
        private String productId;
        @SerializedName("product_type")
        private int productType;
        @SerializedName("goods_num")
        private int goodsNum;
        @SerializedName("goods_true_price")
        private float realPrice;
        @SerializedName("goods_price_detail")
        private String priceDetail;
        @SerializedName("goods_marketing_label")
        private String label;
        @SerializedName("goods_id")
        private int goodsId;
        @SerializedName("trial_day")
        private int trialDay;
        @SerializedName("price_type")
        private int priceType;
        /**
         * Defaults to false; only setChecked or the full constructor change it.
         */
        private boolean isChecked;

        public GoodsDetail() {
        }

        /**
         * Assigns every field, isChecked included, so entries can be built without a response.
         */
        public GoodsDetail(String productId, int productType, int goodsNum, float realPrice, String priceDetail, String label, int goodsId, int trialDay, int priceType, boolean isChecked) {
            this.productId = productId;
            this.productType = productType;
            this.goodsNum = goodsNum;
            this.realPrice = realPrice;
            this.priceDetail = priceDetail;
            this.label = label;
            this.goodsId = goodsId;
            this.trialDay = trialDay;
            this.priceType = priceType;
            this.isChecked = isChecked;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public int getProductType() {
            return productType;
        }

        public void setProductType(int productType) {
            this.productType = productType;
        }

        public int getGoodsNum() {
            return goodsNum;
        }

        public void setGoodsNum(int goodsNum) {
            this.goodsNum = goodsNum;
        }

        public float getRealPrice() {
            return realPrice;
        }

        public void setRealPrice(float realPrice) {
            this.realPrice = realPrice;
        }

        public String getPriceDetail() {
            return priceDetail;
        }

        public void setPriceDetail(String priceDetail) {
            this.priceDetail = priceDetail;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(int goodsId) {
            this.goodsId = goodsId;
        }

        public int getTrialDay() {
            return trialDay;
        }

        public void setTrialDay(int trialDay) {
            this.trialDay = trialDay;
        }

        public int getPriceType() {
            return priceType;
        }

        public void setPriceType(int priceType) {
            this.priceType = priceType;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }
}
