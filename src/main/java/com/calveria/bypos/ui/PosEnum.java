/*
 * Maps each POS business state to the prompt text shown for it; each constant overrides getTips().
 * Only PICKGOODS overrides getTips(String), and the base versions return null for the rest.
 */
package com.calveria.bypos.ui;

import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;

/**
 * pos业务状态对应提示信息
 */
public enum PosEnum {
    // 收银模式起始状态
    CASHIER() {
        public String getTips() {
            return "进入收银状态";
        }
    },
    //拣货状态
    PICKGOODS() {
        public String getTips() {
            return "选择商品 :【%s】";
        }

        public String getTips(String msg) {
            // Fills the template's single %s. For example, "apple" gives 选择商品 :【apple】.
            return String.format(getTips(), msg);
        }
    },
    //退货状态
    REJECT() {
        public String getTips() {
            return "退货";
        }
    },
    INIT() {
        public String getTips() {
            // Reads the text from the app's string resources through the application instance each
            // time it is called.
            return LakalaApplication.getInstance().getResources().getString(R.string.ui_main_tip_init);
        }
    };

    public String getTips() {
        return null;
    }

    public String getTips(String msg) {
        return null;
    }

}
