/*
 * A keypad dialog for entering a member code, looking that member up on the server and handing the
 * member back to the caller. Digit keys append to inputTv. The delete key removes one digit, or
 * clears all on a quick second press, and both hide the member line. The sure button first runs
 * QueryVipTask, which sets memberInfo and shows the member's code and balance. Pressed again while
 * that line is visible, it dismisses the dialog and passes memberInfo to the listener with SURE.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.entity.MemberInfo;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.ui.IUi;
import com.calveria.bypos.util.MyAsyncTask;
import com.calveria.bypos.util.SharedPreferencesUtil;
import com.calveria.bypos.util.StringUtils;

import java.util.HashMap;

/**
 * 会员设置
 */
public class Vip_setting extends BaseDialog implements IUi {

    TextView inputTv, userInfoTv;
    Button sureBtn;
    IDialogListener listener;
    /**
     * Time of the last delete press in milliseconds. It starts at 0, so the first press always
     * removes one digit.
     */
    long cancelTime;
    /**
     * Written by QueryVipTask's request step and read by the sure button when it hands the member
     * back.
     */
    MemberInfo memberInfo;

    public Vip_setting(Context context, IDialogListener listener) {
        super(context);
        this.setCancelable(true);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_setting);
        initViews();
        initEvents();
    }

    @Override
    public void initViews() {
        inputTv = (TextView) findViewById(R.id.input_et);
        userInfoTv = (TextView) findViewById(R.id.userinfo_tv);
        sureBtn = (Button) findViewById(R.id.sure_btn);
    }

    /**
     * Hiding the member line on each key press sends the next sure press back to querying the new
     * code, instead of returning the old member. num is appended as its decimal digit, so 7 adds
     * "7".
     */
    public void inputMoney(int num, boolean appendFlag) {
        userInfoTv.setVisibility(View.GONE);
        inputTv.append(num+"");
    }

    @Override
    public void initEvents() {
        findViewById(R.id.keycancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vip_setting.this.dismiss();
                // Resets the label so the button reads as a query again.
                sureBtn.setText("查询");
            }
        });
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible member line tells the two modes apart: visible means a member was
                // found for the current input, so the press confirms. Otherwise the input is
                // queried, and with no listener every press queries.
                if (null!=listener&&userInfoTv.getVisibility()==View.VISIBLE) {
                    Vip_setting.this.dismiss();
                    listener.onSelect(getContext(), IDialogEvent.SURE, memberInfo);
                } else {
                    String code = inputTv.getText().toString();
                    if (StringUtils.isNotBlank(code)) {
                        new QueryVipTask(code).execute();
                    } else {
                        showCustomToast("请输入会员号!");
                    }
                }
            }
        });

        findViewById(R.id.delete_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userInfoTv.setVisibility(View.GONE);
                // Two presses less than 200 ms apart clear the whole input. With presses at 1000
                // and 1150 ms, the first removes the last digit and the second, 150 ms later,
                // empties the field.
                if (System.currentTimeMillis() - cancelTime < 200l) {//清除
                    inputTv.setText("");
                } else if (inputTv.getText().length() > 0) {
                    // Drops only the last character; an empty field is left as it is.
                    inputTv.setText(inputTv.getText().subSequence(0, inputTv.getText().length() - 1));
                }
                // Stored after the check, so each press is compared with the one before it.
                cancelTime = System.currentTimeMillis();

                sureBtn.setText("查询");
            }
        });
        // Each digit key appends its own number; the ten handlers differ only in the digit passed.
        findViewById(R.id.key0_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMoney(0, true);
            }
        });
        findViewById(R.id.key1_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMoney(1, true);
            }
        });
        findViewById(R.id.key2_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMoney(2, true);
            }
        });
        findViewById(R.id.key3_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMoney(3, true);
            }
        });
        findViewById(R.id.key4_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMoney(4, true);
            }
        });
        findViewById(R.id.key5_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMoney(5, true);
            }
        });
        findViewById(R.id.key6_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMoney(6, true);
            }
        });
        findViewById(R.id.key7_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMoney(7, true);
            }
        });
        findViewById(R.id.key8_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMoney(8, true);
            }
        });
        findViewById(R.id.key9_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMoney(9, true);
            }
        });
    }

    /**
     * Looks up one member code and, on success, switches the dialog into confirm mode.
     */
    class QueryVipTask extends MyAsyncTask<Void, Void, Void> {
        String code;

        QueryVipTask(String code) {
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showCustomDialog();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissCustomDialog();
            if (isOk()) {
                // A success without member data changes no view.
                if (memberInfo != null) {
                    // Showing the line and relabeling the button make the next sure press return
                    // memberInfo instead of querying again.
                    userInfoTv.setVisibility(View.VISIBLE);
                    String userinfo = "会员号:" + memberInfo.getCode()
                            + "     余额:" + memberInfo.getNowmoney();
                    userInfoTv.setText(userinfo);
                    sureBtn.setText("确定");
                }
            } else {
                showCustomToast(getMsg());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String devicecode = SharedPreferencesUtil.getString("KEY_DEVICECODE", "");
            String usercode = SharedPreferencesUtil.getString("LAST_LOGIN_CODE", "");
            // Posts the code, the store id from LakalaApplication, the device code and the login
            // code as one JSON string in a "json" parameter.
            String url = Net.VIP + "query.do";
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("code", code);
            map.put("storeid", LakalaApplication.getStoreId());
            map.put("devicecode", devicecode);
            map.put("usercode", usercode);
            JSONObject obj = HttpPostClient.sendReqJson(url, new String[]{"json"}, JSON.toJSONString(map));
            if (obj != null) {
                type = obj.getString("type");
                msg = obj.getString("msg");
                // memberInfo is replaced when type is "1": by the member in data, or by none when
                // data is missing. Otherwise the earlier member is kept.
                if ("1".equals(type)) {
                    JSONObject data = obj.getJSONObject("data");
                    memberInfo = null;
                    if (data != null) {
                        memberInfo = JSON.toJavaObject(data, MemberInfo.class);
                    }
                }
            }
            return null;
        }

    }

}
