package com.github.zalrivio;

public final class R {
    private R() {
    }

    public static final class attr {
        /**
         * 分割线宽度
         */
        public static final int vcDividerWidth = 0x7f040622;
        /**
         * 下一个输入框颜色
         */
        public static final int vcNextWrapperColor = 0x7f040623;
        /**
         * 字体颜色
         */
        public static final int vcTextColor = 0x7f040624;
        /**
         * 字数
         */
        public static final int vcTextCount = 0x7f040625;
        /**
         * 字体
         */
        public static final int vcTextFont = 0x7f040626;
        /**
         * 字体大小
         */
        public static final int vcTextSize = 0x7f040627;
        /**
         * 输入框框样式
         */
        public static final int vcWrapper = 0x7f040628;
        /**
         * 输入框颜色
         */
        public static final int vcWrapperColor = 0x7f040629;
        /**
         * 输入框线宽度
         */
        public static final int vcWrapperStrokeWidth = 0x7f04062a;

        private attr() {
        }
    }

    public static final class id {
        /**
         * 中线
         */
        public static final int centerLine = 0x7f0900b0;
        /**
         * 圆形
         */
        public static final int circle = 0x7f0900c4;
        /**
         * 方形
         */
        public static final int square = 0x7f0904a0;
        /**
         * 下划线
         */
        public static final int underLine = 0x7f09051a;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f110062;

        private string() {
        }
    }

    public static final class styleable {

        public static final int[] VerifyCodeView = {
                0x7f040622, 0x7f040623, 0x7f040624, 0x7f040625,
                0x7f040626, 0x7f040627, 0x7f040628, 0x7f040629, 0x7f04062a
        };
        /**
         * 分割线宽度
         */
        public static final int VerifyCodeView_vcDividerWidth = 0;
        /**
         * 下一个输入框颜色
         */
        public static final int VerifyCodeView_vcNextWrapperColor = 1;
        /**
         * 字体颜色
         */
        public static final int VerifyCodeView_vcTextColor = 2;
        /**
         * 字数
         */
        public static final int VerifyCodeView_vcTextCount = 3;
        /**
         * 字体
         */
        public static final int VerifyCodeView_vcTextFont = 4;
        /**
         * 字体大小
         */
        public static final int VerifyCodeView_vcTextSize = 5;
        /**
         * 输入框框样式
         */
        public static final int VerifyCodeView_vcWrapper = 6;
        /**
         * 输入框颜色
         */
        public static final int VerifyCodeView_vcWrapperColor = 7;
        /**
         * 输入框线宽度
         */
        public static final int VerifyCodeView_vcWrapperStrokeWidth = 8;

        private styleable() {
        }
    }
}
