/*
 * Runs the point-of-sale login screen, with three modes held in logintype: "2" standard (merchant
 * number, user name, password), "1" quick (one user name or phone field plus password) and "-1"
 * offline. onCreate restores the last mode and fields from SharedPreferences, and the tab buttons
 * switch modes and panels. The login button either checks the password against users stored in
 * UserDb (offline) or starts LoginTask, which posts the credentials and, on success, writes user
 * rows and system parameters to both SharedPreferences and SysparmsDb. Every successful path then
 * runs showLoginMsg and expireTime, in that order, before opening PosWorkUI.
 */
package com.calveria.bypos.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.db.SysparmsDb;
import com.calveria.bypos.db.UserDb;
import com.calveria.bypos.dev.PrintDev;
import com.calveria.bypos.entity.SaleSet;
import com.calveria.bypos.entity.Sysparms;
import com.calveria.bypos.entity.User;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.service.VersionService;
import com.calveria.bypos.util.DateUtils;
import com.calveria.bypos.util.DeviceUtil;
import com.calveria.bypos.util.MyAsyncTask;
import com.calveria.bypos.util.NetWorkState;
import com.calveria.bypos.util.PermissionUtils;
import com.calveria.bypos.util.SharedPreferencesUtil;
import com.calveria.bypos.util.StringUtils;
import com.calveria.bypos.util.ViewPaddingUtils;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class LoginUI extends BaseUI implements IUi {
    View userCodePanel;
    View blankPanel;
    EditText userEt;
    EditText codeEt;
    /**
     * Set to the screen being created in onCreate; nothing in this class clears it.
     */
    public static LoginUI instance;
    EditText pwdEt;
    Button normalBtn;
    Button shortBtn;
    SysparmsDb sysDb;
    Button localBtn;//离线登录
    String LastYwNo;
    /**
     * Filled by LoginTask from the response's "tips" field and shown after a successful online
     * login; it is never reset, so a later attempt whose response has no "tips" shows the earlier
     * text again.
     */
    String Tips = "";
    private Context mContext;
    /**
     * Holds the locally saved accounts that offline login checks; LoginTask adds or updates them
     * after each successful online login.
     */
    UserDb userDb;
    //2:标准登录;1:快捷登录;-1:离线登录
    public String logintype = "2";

    /**
     * Asks VersionService to check for an app update; onCreate calls this last, after the login
     * fields have been restored.
     */
    public void initVersion() {
        Intent i = new Intent(LoginUI.this, VersionService.class);

        i.putExtra("checkversion", "1");

        this.startService(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_login);

        instance = this;
        mContext = this;
        // Written on every launch of this screen, so any earlier value of this key is replaced
        // with "1".
        SharedPreferencesUtil.putString("SYS_AUTO_TOTAL_GOODS", "1");
        initParams();
        // initViews has to run before initEvents and before the restore block below, because both
        // use the button and field references it fills in.
        initViews();
        initEvents();
        checkPromission();
        //第一次登陆时，以前登录的信息为空
        String _logintype = SharedPreferencesUtil.getString("LAST_LOGIN_TYPE", "");
        String _account = SharedPreferencesUtil.getString("LAST_LOGIN_TYPE_ACCOUNT", "");
        String _loginid = SharedPreferencesUtil.getString("LAST_LOGIN_TYPE_USERCODE", "");
        // With a network, the saved mode is restored: "2" fills merchant number and user name, "1"
        // puts the saved user code (the typed account for quick login, see the login handler) into
        // the single field, and any other value, including the empty first-launch value, falls
        // back to offline; with no network offline is always chosen. The setText calls come after
        // performClick because the click listeners may clear the fields when they switch mode.
        if (NetWorkState.isNetworkAvailable(this) == true) {
            if (_logintype.equals("2")) {//标准登录
                selectBtn(normalBtn);
                normalBtn.performClick();
                userEt.setText(_account);
                codeEt.setText(_loginid);
                pwdEt.requestFocus();
            } else if (_logintype.equals("1")) {
                selectBtn(shortBtn);
                // In quick mode the click listener empties userEt, so it is filled only after this
                // call.
                shortBtn.performClick();
                userEt.setText(_loginid);
                pwdEt.requestFocus();
            } else {
                selectBtn(localBtn);
                localBtn.performClick();
                userEt.setText(_account);
                codeEt.setText(_loginid);
                pwdEt.requestFocus();
            }
        } else {
            selectBtn(localBtn);
            localBtn.performClick();
            userEt.setText(_account);
            codeEt.setText(_loginid);
            pwdEt.requestFocus();
        }

        //初始化应用升级
        initVersion();
    }

    /**
     * On Android 6.0 and later, requests the app's runtime permissions through PermissionUtils;
     * the grant callback is empty, so login goes on whatever the user answers.
     */
    private void checkPromission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.requestMultiPermissions(LoginUI.this, new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted(int requestCode) {

                }
            });

        }
    }

    /**
     * Both database helpers have to exist before any login click, because the offline branch and
     * LoginTask use them.
     */
    public void initParams() {
        sysDb = new SysparmsDb(this);
        userDb = new UserDb(this);
    }

    @Override
    public void initViews() {
        setTitleText("用户登录");

        userCodePanel = findViewById(R.id.usercode_panel);
        blankPanel = findViewById(R.id.blank_panel);

        userEt = (EditText) findViewById(R.id.user_et);
        codeEt = (EditText) findViewById(R.id.code_et);
        pwdEt = (EditText) findViewById(R.id.password_et);

        normalBtn = (Button) findViewById(R.id.normalenter_btn);
        shortBtn = (Button) findViewById(R.id.shortenter_btn);
        localBtn = (Button) findViewById(R.id.localenter_btn);

        // All three fields share onTouchEdit, so a touch moves focus and puts the caret at the end
        // without raising the soft keyboard.
        userEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return LoginUI.onTouchEdit(v, event);
            }
        });
        codeEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return LoginUI.onTouchEdit(v, event);
            }
        });
        pwdEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return LoginUI.onTouchEdit(v, event);
            }
        });


    }

    /**
     * Highlights the given tab: the other two tabs lose their background and get black text, and
     * the chosen one gets the active drawable and white text. Any button other than these three
     * changes nothing.
     */
    public void selectBtn(Button btn) {


        Drawable draw = getResources().getDrawable(R.drawable.icon_login_tab_active);

        ViewPaddingUtils.Padding padding;
        // Each tab's padding is saved before its background drawable is set or cleared and put
        // back afterwards, because changing a view's background drawable can replace its padding
        // with the drawable's own.
        if (normalBtn == btn) {
            padding = ViewPaddingUtils.getViewPadding(shortBtn);
            shortBtn.setBackgroundDrawable(null);
            ViewPaddingUtils.setViewPadding(shortBtn, padding);
            padding = ViewPaddingUtils.getViewPadding(localBtn);
            localBtn.setBackgroundDrawable(null);
            ViewPaddingUtils.setViewPadding(localBtn, padding);

            padding = ViewPaddingUtils.getViewPadding(normalBtn);
            normalBtn.setBackgroundDrawable(draw);
            ViewPaddingUtils.setViewPadding(normalBtn, padding);
            localBtn.setTextColor(getResources().getColor(R.color.black));
            shortBtn.setTextColor(getResources().getColor(R.color.black));
            normalBtn.setTextColor(getResources().getColor(R.color.white));
        } else if (shortBtn == btn) {

            padding = ViewPaddingUtils.getViewPadding(localBtn);
            localBtn.setBackgroundDrawable(null);
            ViewPaddingUtils.setViewPadding(localBtn, padding);

            padding = ViewPaddingUtils.getViewPadding(normalBtn);
            normalBtn.setBackgroundDrawable(null);
            ViewPaddingUtils.setViewPadding(normalBtn, padding);

            padding = ViewPaddingUtils.getViewPadding(shortBtn);
            shortBtn.setBackgroundDrawable(draw);
            ViewPaddingUtils.setViewPadding(shortBtn, padding);

            localBtn.setTextColor(getResources().getColor(R.color.black));
            normalBtn.setTextColor(getResources().getColor(R.color.black));
            shortBtn.setTextColor(getResources().getColor(R.color.white));

        } else if (localBtn == btn) {

            padding = ViewPaddingUtils.getViewPadding(normalBtn);
            normalBtn.setBackgroundDrawable(null);
            ViewPaddingUtils.setViewPadding(normalBtn, padding);

            padding = ViewPaddingUtils.getViewPadding(shortBtn);
            shortBtn.setBackgroundDrawable(null);
            ViewPaddingUtils.setViewPadding(shortBtn, padding);

            padding = ViewPaddingUtils.getViewPadding(localBtn);
            localBtn.setBackgroundDrawable(draw);
            ViewPaddingUtils.setViewPadding(localBtn, padding);

            shortBtn.setTextColor(getResources().getColor(R.color.black));
            normalBtn.setTextColor(getResources().getColor(R.color.black));
            localBtn.setTextColor(getResources().getColor(R.color.white));
        }

    }

    @Override
    public void initEvents() {

        //标准登录
        normalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online, this switches to standard mode, and the fields are cleared only when
                // coming from quick mode, because standard and offline use the same
                // merchant-number and user-name layout. Offline, it shows a toast and moves to
                // offline mode instead.
                if (NetWorkState.isNetworkAvailable(LoginUI.this) == true) {
                    if (logintype.equals("1")) {
                        userEt.setText("");
                        codeEt.setText("");
                        pwdEt.setText("");
                        userEt.requestFocus();
                    }
                    logintype = "2";
                    userCodePanel.setVisibility(View.VISIBLE);
                    blankPanel.setVisibility(View.GONE);
                    userEt.setHint("商户号");
                    selectBtn(normalBtn);
                } else {
                    showToastMsg("当前为无网络状态，请进行离线登录");
                    userCodePanel.setVisibility(View.VISIBLE);
                    blankPanel.setVisibility(View.GONE);
                    userEt.setHint("商户号");
                    // The fallback clears the fields only when the current mode is standard, then
                    // forces offline mode.
                    if (logintype.equals("2")) {
                        userEt.setText("");
                        codeEt.setText("");
                        pwdEt.setText("");
                        userEt.requestFocus();
                    }
                    logintype = "-1";
                    selectBtn(localBtn);
                }
            }
        });
        //快捷登录
        shortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Quick mode always empties the account and password fields and hides the
                    // user-name panel in favour of a blank spacer; codeEt keeps its text but is
                    // hidden.
                    if (NetWorkState.isNetworkAvailable(LoginUI.this) == true) {
                        logintype = "1";
                        userEt.setText("");
                        userEt.setHint("用户名/手机号码");
                        pwdEt.setText("");
                        userEt.requestFocus();
                        userCodePanel.setVisibility(View.GONE);
                        blankPanel.setVisibility(View.VISIBLE);
                        selectBtn(shortBtn);
                    } else {
                        showToastMsg("当前为无网络状态，请进行离线登录");
                        userCodePanel.setVisibility(View.VISIBLE);
                        blankPanel.setVisibility(View.GONE);
                        userEt.setHint("商户号");
                        if (logintype.equals("1")) {
                            userEt.setText("");
                            codeEt.setText("");
                            pwdEt.setText("");
                            userEt.requestFocus();
                        }
                        logintype = "-1";
                        selectBtn(localBtn);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        //离线登录
        localBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline mode can be chosen with or without a network; the fields are cleared
                // only when leaving quick mode, whose single field holds a different kind of
                // value.
                userCodePanel.setVisibility(View.VISIBLE);
                blankPanel.setVisibility(View.GONE);
                userEt.setHint("商户号");
                if (logintype.equals("1")) {
                    userEt.setText("");
                    codeEt.setText("");
                    pwdEt.setText("");
                    userEt.requestFocus();
                }
                logintype = "-1";
                selectBtn(localBtn);
            }
        });
        //注册客户
        findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the registration page in whatever app handles ACTION_VIEW for that
                // address.
                Uri uri = Uri.parse("http://pos-cloud.example/regist/enter.do");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        //登录
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = userEt.getText().toString();
                String code = codeEt.getText().toString();
                String pwd = pwdEt.getText().toString();
                // The last-login keys are written before any validation, so even a blank or
                // rejected attempt is what onCreate restores on the next launch.
                SharedPreferencesUtil.putString("LAST_LOGIN_TYPE_ACCOUNT", account);
                // Quick login has no separate user-name field, so the account text is saved as the
                // user code; onCreate reads it back into userEt for mode "1".
                if (logintype.equals("1"))//快捷登录
                {
                    SharedPreferencesUtil.putString("LAST_LOGIN_TYPE_USERCODE", account);
                } else {
                    SharedPreferencesUtil.putString("LAST_LOGIN_TYPE_USERCODE", code);
                }
                SharedPreferencesUtil.putString("LAST_LOGIN_TYPE", logintype);
                // Offline login needs a merchant number and a password; the user name may be blank
                // and is passed to the lookup as it is.
                if ("-1".equals(logintype)) {//离线登录
                    if (StringUtils.isBlank(account)) {
                        showToastMsg("请输入商户号");
                    } else if (StringUtils.isBlank(pwd)) {
                        showToastMsg("请输入密码");
                    } else {
                        // Looks up a stored user by merchant number and user name; the password is
                        // checked only after a row is found.
                        User user = userDb.getUser(account, code);
                        if (user == null) {
                            //上次联网登录的帐号:取其保存的用户
                            user = userDb.getUser(SharedPreferencesUtil.getString("LAST_LOGIN_ACCOUNT", ""), SharedPreferencesUtil.getString("LAST_LOGIN_CODE", ""));
                            // When no row matches, this falls back to the user saved by the last
                            // online login, and accepts only if the typed account equals
                            // LOCAL_USER_ACCOUNT and the password matches LOCAL_USER_PWD, both
                            // written by LoginTask.onPostExecute.
                            if (user != null && account.equals(SharedPreferencesUtil.getString("LOCAL_USER_ACCOUNT", "")) == true && checkPwd(pwd, SharedPreferencesUtil.getString("LOCAL_USER_PWD", "")) == true) {
                                //更新登录信息
                                List<Sysparms> arrSysParms = new ArrayList<Sysparms>();
                                // Each value goes both to SharedPreferences and to a Sysparms row.
                                // Offline login has no separate id, so LAST_LOGIN_USERID and
                                // LAST_LOGIN_ID both get the user's userid, whereas online login
                                // sets LAST_LOGIN_ID from the response's "id".
                                SharedPreferencesUtil.putString("LAST_LOGIN_STORE_ID", String.valueOf(user.getStoreid()));
                                Sysparms sy = new Sysparms(0, "LAST_LOGIN_STORE_ID", String.valueOf(user.getStoreid()));
                                arrSysParms.add(sy);

                                SharedPreferencesUtil.putString("LAST_LOGIN_USERID", user.getUserid());
                                sy = new Sysparms(0, "LAST_LOGIN_USERID", user.getUserid());
                                arrSysParms.add(sy);

                                SharedPreferencesUtil.putString("LAST_LOGIN_ID", user.getUserid());
                                sy = new Sysparms(0, "LAST_LOGIN_ID", user.getUserid());
                                arrSysParms.add(sy);

                                sysDb.updateSysParams(arrSysParms);

                                // Only warns when the clock appears to have been set back; it does
                                // not block login.
                                showLoginMsg();
                                //检查登录过期时间
                                if(!expireTime())
                                {
                                    showToastMsg("软件使用时间到期，请联系代理商续费!");
                                }
                                else {
                                    // Reached only when the stored expiry day has not passed;
                                    // finish removes the login screen so Back does not return to
                                    // it.
                                    Intent it = new Intent(LoginUI.this, PosWorkUI.class);
                                    startActivity(it);
                                    finish();
                                }
                            } else {
                                showToastMsg("当前用户不存在，登录失败");
                            }
                        } else {
                            // The stored password may be a PBKDF2 string from hashPwd or an older
                            // plain value; checkPwd handles both.
                            if (checkPwd(pwd, user.getUserpwd()) == true) {
                                List<Sysparms> arrSysParms = new ArrayList<Sysparms>();
                                // Same bookkeeping as the fallback branch above, using the row
                                // that was found directly.
                                SharedPreferencesUtil.putString("LAST_LOGIN_STORE_ID", String.valueOf(user.getStoreid()));
                                Sysparms sy = new Sysparms(0, "LAST_LOGIN_STORE_ID", String.valueOf(user.getStoreid()));
                                arrSysParms.add(sy);

                                SharedPreferencesUtil.putString("LAST_LOGIN_USERID", user.getUserid());
                                sy = new Sysparms(0, "LAST_LOGIN_USERID", user.getUserid());
                                arrSysParms.add(sy);

                                SharedPreferencesUtil.putString("LAST_LOGIN_ID", user.getUserid());
                                sy = new Sysparms(0, "LAST_LOGIN_ID", user.getUserid());
                                arrSysParms.add(sy);

                                sysDb.updateSysParams(arrSysParms);

                                showLoginMsg();
                                //检查登录过期时间
                                if(!expireTime())
                                {
                                    showToastMsg("软件使用时间到期，请联系代理商续费!");
                                }
                                else {
                                    Intent it = new Intent(LoginUI.this, PosWorkUI.class);
                                    startActivity(it);
                                    finish();
                                }
                            } else {
                                showToastMsg("密码不正确!");
                            }
                        }

                    }

                } else {//联网登录
                    // Standard login needs all three fields; each failed check shows its own toast
                    // and stops before any request is sent.
                    if ("2".equals(logintype)) {
                        if (StringUtils.isBlank(account)) {
                            showToastMsg("请输入商户号");
                            return;
                        } else if (StringUtils.isBlank(code)) {
                            showToastMsg("请输入用户名");
                            return;
                        } else if (StringUtils.isBlank(pwd)) {
                            showToastMsg("请输入密码");
                            return;
                        }
                    } else if ("1".equals(logintype)) {
                        // Quick login sends the same value as both "account" and "user" to the
                        // server; for example, typing a phone number sends that number in both
                        // fields.
                        code = account;
                        if (StringUtils.isBlank(account)) {
                            showToastMsg("请输入用户名");
                            return;
                        } else if (StringUtils.isBlank(pwd)) {
                            showToastMsg("请输入密码");
                            return;
                        }
                    }

                    // doInBackground sends the request and stores the results; onPostExecute then
                    // acts on isOk.
                    new LoginTask(account, code, pwd).execute();
                }
            }
        });

    }

    /**
     * Switches the input type to TYPE_NULL only while the default touch handling runs, so focus
     * and caret move without the input method starting. The saved type is then restored so the
     * field keeps its own type, such as password masking; the caret is forced to the end, and
     * returning true stops any other touch handling.
     */
    public static boolean onTouchEdit(View v, MotionEvent event) {
        EditText editText = (EditText) v;
        int inType = editText.getInputType();        // backup the input type
        editText.setInputType(InputType.TYPE_NULL); // disable soft input
        editText.onTouchEvent(event);               // call default handler
        editText.setInputType(inType);              // restore input type

        editText.setSelection(editText.getText().length());
        return true; // consume touch event
    }

    /**
     * Applies an on-screen key to the focused field: "退格" removes the last character, "." is
     * appended only if the field has none yet, "退出" closes the print device and finishes the
     * screen, and any other key text is appended. For example, "12.5" plus "." stays "12.5", and
     * "12.5" plus "退格" gives "12.".
     */
    public void onNumInput(Activity ctx, View vv) {
        String input;
        String source;

        View rootview = ctx.getWindow().getDecorView();
        View v = rootview.findFocus();
        // Acts only when the focused view's class name contains "EditText" after position 0, as in
        // "class android.widget.EditText".
        if (v.getClass().toString().indexOf("EditText") > 0) {
            Button btn = (Button) vv;
            input = btn.getText().toString();
            EditText et = (EditText) v;
            source = et.getText().toString();
            if (input.equals("退格")) {
                // Backspace on an empty field leaves it empty.
                if (source.length() > 0) {
                    source = source.substring(0, source.length() - 1);
                }
            } else {
                if (input.equals(".")) {
                    if (source.indexOf(".") < 0) {
                        source = source + ".";
                    }
                } else {
                    if(input.equals("退出")){
                        PrintDev.close(LakalaApplication.getInstance());
                        finish();
                        return;
                    }

                    source = source + input;
                }
            }
            // The text is replaced as a whole, so the caret is moved back to the end to let the
            // next key append.
            et.setText(source);
            CharSequence text = et.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        }
    }

    /**
     * Entry point for the keypad buttons, passing this activity as the window to search for the
     * focused field.
     */
    public void onNumClick(View vv) {
        onNumInput(this, vv);
    }

    /**
     * 离线登录保存的密码: "PBKDF2:盐:散列", 不存明文
     */
    static String hashPwd(String pwd) {
        // A fresh 16-byte random salt is used on every call, so the same password gives a
        // different string each time. Salt and hash are Base64 without line breaks, and that
        // alphabet has no ':', so checkPwd's split always yields exactly three parts.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return "PBKDF2:" + Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + pbkdf2(pwd, salt);
    }

    /**
     * 输入的密码与保存的密码相符; 以前保存的明文密码照旧比较, 下次联网登录时换成散列
     */
    static boolean checkPwd(String pwd, String saved) {
        // A null stored value gives false, because a non-null password never equals null. A value
        // without the prefix is compared as plain text, so a stored "abc" matches a typed "abc".
        if (saved == null || !saved.startsWith("PBKDF2:")) {
            return pwd.equals(saved);
        }
        // Rehashes the typed password with the stored salt and compares the Base64 strings; any
        // other part count gives false.
        String[] parts = saved.split(":");
        return parts.length == 3 && pbkdf2(pwd, Base64.decode(parts[1], Base64.NO_WRAP)).equals(parts[2]);
    }

    /**
     * PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit key gives 32 bytes, which are 44
     * Base64 characters.
     */
    private static String pbkdf2(String pwd, byte[] salt) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] hash = factory.generateSecret(new PBEKeySpec(pwd.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keeps the account, code and password taken when login was clicked, so edits made while the
     * request runs do not change what is sent or saved.
     */
    class LoginTask extends MyAsyncTask<Void, Void, Void> {
        String account;
        String code;
        String pwd;

        LoginTask(String account, String code, String pwd) {
            this.account = account;
            this.code = code;
            this.pwd = pwd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays up from here until onPostExecute dismisses it, whatever the result.
            showCustomDialog();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissCustomDialog();
            // isOk relies on the type that doInBackground read from the response.
            if (isOk()) {
                //保存登录信息
                SharedPreferencesUtil.putString("LOCAL_USER_ACCOUNT", account);
                SharedPreferencesUtil.putString("LOCAL_USER_CODE", code);
                SharedPreferencesUtil.putString("LOCAL_USER_PWD", hashPwd(pwd));

                //提示信息
                if (StringUtils.isNotBlank(Tips))
                    showToastMsg(Tips);

                // Runs before expireTime, so it compares today with the LASTLOGINTIME left by the
                // previous login, before expireTime overwrites it.
                showLoginMsg();
                //检查登录过期时间
                if(!expireTime())
                {
                    showToastMsg("软件使用时间到期，请联系代理商续费!");
                }
                else {
                    Intent it = new Intent(LoginUI.this, PosWorkUI.class);
                    startActivity(it);
                    finish();
                }
            } else
                showToastMsg(getMsg());

        }

        @Override
        protected Void doInBackground(Void... params) {
            String url = Net.URL + "/pos/login/tologin.do";
            // Uses the device id, or the Android id when the device id is blank.
            String androidid = DeviceUtil.getDeviceId();
            if (StringUtils.isBlank(androidid)) {
                androidid = DeviceUtil.getAndroidId(LoginUI.this, "");
            }

            String androidtype = "2";

            // The six field names are paired by position with the six values that follow, so both
            // lists have to stay in the same order.
            JSONObject obj = HttpPostClient.sendReqJson(url, new String[]{"type", "account", "user", "pwd", "deviceid", "clienttype"},
                    logintype, account, code, pwd, androidid, androidtype);
            if (obj != null) {
                type = obj.getString("type");
                msg = obj.getString("msg");
                //更新系统参数
                ArrayList<Sysparms> arrSysParms = new ArrayList<Sysparms>();
                JSONObject data = obj.getJSONObject("data");
                // Nothing is stored unless the response reports success; on failure only type and
                // msg are kept for the toast.
                if (isOk()) {
                    // The sale settings are held on the application object, not written to either
                    // store here.
                    LakalaApplication.saleSet = data.getObject("saleset", SaleSet.class);
                    String account = data.getString("account");
                    String usercode = data.getString("usercode");
                    String storeid = data.getString("storeid");
                    String mobile = data.getString("mobile");
                    String userid = data.getString("userid");
                    String devicecode = data.getString("devicecode");

                    //保存为离线帐号
                    User user = new User();
                    // Saves the merchant account as a type "2" offline user with a hashed
                    // password. storeid is parsed only when it is not blank; a non-numeric value
                    // would make Integer.parseInt throw NumberFormatException.
                    user.account = account;
                    user.usercode = usercode;
                    user.userid = userid;
                    user.userpwd = hashPwd(pwd);
                    user.type = "2";
                    if (StringUtils.isNotBlank(storeid))
                        user.storeid = Integer.parseInt(storeid);
                    userDb.saveOrUpdateUser(user);

                    // Each SaleParam entry becomes one Sysparms row, and the list is written in
                    // its own update before the main parameter list.
                    JSONArray sale_array = data.getJSONArray("SaleParam");
                    ArrayList<Sysparms> sale_list = new ArrayList<>();
                    for (int i = 0; i < sale_array.size(); i++) {
                        JSONObject jo = sale_array.getJSONObject(i);
                        Sysparms sale_sysparms = new Sysparms();
                        sale_sysparms.keyid = jo.getString("keyid");
                        sale_sysparms.keyvalue = jo.getString("keyvalue");
                        sale_sysparms.storeid = jo.getInteger("storeid");
                        sale_sysparms.type = jo.getString("type");
                        sale_list.add(sale_sysparms);
                    }

                    sysDb.updateSysParams(sale_list);
                    //保存为快捷帐号
                    if (StringUtils.isNotBlank(mobile)) {//保存快捷登录记录
                        Sysparms sy = new Sysparms(0, "LAST_LOGIN_SHORT", data.getString("mobile"));
                        arrSysParms.add(sy);
                        {
                            User user2 = new User();
                            user2.account = mobile;
                            user2.usercode = "0";
                            user2.userid = userid;
                            user2.userpwd = hashPwd(pwd);
                            user2.type = "1";
                            if (StringUtils.isNotBlank(storeid))
                                user2.storeid = Integer.parseInt(storeid);
                            userDb.saveOrUpdateUser(user2);
                        }
                    }
                    //====================保存登录信息==================================
                    if (StringUtils.isNotBlank(account)) {
                        // Each value is written to SharedPreferences at once but only added to
                        // arrSysParms here; the whole list goes to the database in one update at
                        // the end.
                        SharedPreferencesUtil.putString("LAST_LOGIN_ACCOUNT", account);
                        Sysparms sy = new Sysparms(0, "LAST_LOGIN_ACCOUNT", account);
                        arrSysParms.add(sy);
                    }
                    if (StringUtils.isNotBlank(usercode)) {
                        SharedPreferencesUtil.putString("LAST_LOGIN_CODE", usercode);
                        Sysparms sy = new Sysparms(0, "LAST_LOGIN_CODE", usercode);
                        arrSysParms.add(sy);
                    }
                    if (StringUtils.isNotBlank(devicecode)) {
                        SharedPreferencesUtil.putString("KEY_DEVICECODE", devicecode);
                        Sysparms sy = new Sysparms(0, "KEY_DEVICECODE", devicecode);
                        arrSysParms.add(sy);
                    }
                    if (StringUtils.isNotBlank(LastYwNo)) {
                        SharedPreferencesUtil.putString("KEY_LASTYWNO", LastYwNo);
                        Sysparms sy = new Sysparms(0, "KEY_LASTYWNO", LastYwNo);
                        arrSysParms.add(sy);
                    }
                    if (StringUtils.isNotBlank(storeid)) {
                        SharedPreferencesUtil.putString("LAST_LOGIN_STORE_ID", storeid);
                        Sysparms sy = new Sysparms(0, "LAST_LOGIN_STORE_ID", storeid);
                        arrSysParms.add(sy);
                    }
                    if (data.containsKey("storecode")) {
                        SharedPreferencesUtil.putString("STORE_CODE", data.getString("storecode"));
                        Sysparms sy = new Sysparms(0, "STORE_CODE", data.getString("storecode"));
                        arrSysParms.add(sy);
                    }
                    if (data.containsKey("LastOrderNo")) {
                        // The last order number uses different keys in the two stores:
                        // LAST_LOGIN_MAX_CODE in SharedPreferences and LAST_BILLMAXNO in the
                        // table.
                        SharedPreferencesUtil.putString("LAST_LOGIN_MAX_CODE", data.getString("LastOrderNo"));
                        Sysparms sy = new Sysparms(0, "LAST_BILLMAXNO", data.getString("LastOrderNo"));
                        arrSysParms.add(sy);
                    }
                    if (data.containsKey("parentstoreid")) {
                        SharedPreferencesUtil.putString("LAST_LOGIN_PARENT_STORE_ID", data.getString("parentstoreid"));
                        Sysparms sy = new Sysparms(0, "LAST_LOGIN_PARENT_STORE_ID", data.getString("parentstoreid"));
                        arrSysParms.add(sy);
                    }
                    if (data.containsKey("storename")) {
                        // The store name is kept only in the table, not in SharedPreferences.
                        Sysparms sy = new Sysparms(0, "LAST_LOGIN_STORE_NAME", data.getString("storename"));
                        arrSysParms.add(sy);
                    }
                    if (data.containsKey("userid")) {
                        SharedPreferencesUtil.putString("LAST_LOGIN_USERID", data.getString("userid"));
                        Sysparms sy = new Sysparms(0, "LAST_LOGIN_USERID", data.getString("userid"));
                        arrSysParms.add(sy);
                    }
                    if (data.containsKey("id")) {
                        SharedPreferencesUtil.putString("LAST_LOGIN_ID", data.getString("id"));
                        Sysparms sy = new Sysparms(0, "LAST_LOGIN_ID", data.getString("id"));
                        arrSysParms.add(sy);
                    }
                    if (data.containsKey("mindiscount")) {
                        SharedPreferencesUtil.putString("MIN_DISCOUNT", data.getString("mindiscount"));
                        Sysparms sy = new Sysparms(0, "MIN_DISCOUNT", data.getString("mindiscount"));
                        arrSysParms.add(sy);
                    }
                    if (data.containsKey("acctype")) {
                        SharedPreferencesUtil.putString("LESHUAACCOUNT", data.getString("acctype"));
                        Sysparms sy = new Sysparms(0, "LESHUAACCOUNT", data.getString("acctype"));
                        arrSysParms.add(sy);
                    }

                    // From here on, a missing key sets the preference to blank (or "0" for
                    // presell), but no table row is added, so the table keeps its earlier value;
                    // for example, a response without "vendorsn" leaves VENDORID empty in
                    // SharedPreferences only.
                    if (data.containsKey("vendorsn")) {
                        SharedPreferencesUtil.putString("VENDORID", data.getString("vendorsn"));
                        Sysparms sy = new Sysparms(0, "VENDORID", data.getString("vendorsn"));
                        arrSysParms.add(sy);
                    } else
                    {
                        SharedPreferencesUtil.putString("VENDORID", "");
                    }

                    if (data.containsKey("vendorkey")) {
                        SharedPreferencesUtil.putString("VENDORDEY", data.getString("vendorkey"));
                        Sysparms sy = new Sysparms(0, "VENDORDEY", data.getString("vendorkey"));
                        arrSysParms.add(sy);
                    } else
                    {
                        SharedPreferencesUtil.putString("VENDORDEY", "");
                    }

                    if (data.containsKey("vendorcode")) {
                        SharedPreferencesUtil.putString("VENDORCODE", data.getString("vendorcode"));
                        Sysparms sy = new Sysparms(0, "VENDORCODE", data.getString("vendorcode"));
                        arrSysParms.add(sy);
                    } else
                    {
                        SharedPreferencesUtil.putString("VENDORCODE", "");
                    }

                    if (data.containsKey("terminalsn")) {
                        SharedPreferencesUtil.putString("TERMINALSN", data.getString("terminalsn"));
                        Sysparms sy = new Sysparms(0, "TERMINALSN", data.getString("terminalsn"));
                        arrSysParms.add(sy);
                    } else
                    {
                        SharedPreferencesUtil.putString("TERMINALSN", "");
                    }

                    if (data.containsKey("terminalkey")) {
                        SharedPreferencesUtil.putString("TERMINALKEY", data.getString("terminalkey"));
                        Sysparms sy = new Sysparms(0, "TERMINALKEY", data.getString("terminalkey"));
                        arrSysParms.add(sy);
                    } else
                    {
                        SharedPreferencesUtil.putString("TERMINALKEY", "");
                    }

                    if (data.containsKey("presell")) {
                        // presell is read as an integer and stored as its text, such as "1".
                        SharedPreferencesUtil.putString("IS_OPEN_RESELL", data.getInteger("presell")+"");
                        Sysparms sy = new Sysparms(0, "IS_OPEN_RESELL", data.getInteger("presell")+"");
                        arrSysParms.add(sy);
                    } else
                    {
                        SharedPreferencesUtil.putString("IS_OPEN_RESELL", "0");
                    }

                    if (data.containsKey("cashierauthority")) {
                        SharedPreferencesUtil.putString("CASHIER_AUTHORITY", data.getString("cashierauthority"));
                        Sysparms sy = new Sysparms(0, "CASHIER_AUTHORITY", data.getString("cashierauthority"));
                        arrSysParms.add(sy);
                    } else
                    {
                        SharedPreferencesUtil.putString("CASHIER_AUTHORITY", "");
                    }
                    if (data.containsKey("vipmoney")) {
                        SharedPreferencesUtil.putString("MEMBERCARD_USING_ORNOT", data.getString("vipmoney"));
                        Sysparms sy = new Sysparms(0, "MEMBERCARD_USING_ORNOT", data.getString("vipmoney"));
                        arrSysParms.add(sy);
                    } else
                    {
                        SharedPreferencesUtil.putString("MEMBERCARD_USING_ORNOT", "");
                    }
                    if (data.containsKey("expiretime")) {
                        // expireTime reads this preference right after the task ends; a blank
                        // value means no expiry check.
                        SharedPreferencesUtil.putString("EXPIRETIME", data.getString("expiretime"));
                        Sysparms sy = new Sysparms(0, "EXPIRETIME", data.getString("expiretime"));
                        arrSysParms.add(sy);
                    } else
                    {
                        SharedPreferencesUtil.putString("EXPIRETIME", "");
                    }
                    if (data.containsKey("vipcharge")) {
                        SharedPreferencesUtil.putString("VIP_RECHARGE", data.getString("vipcharge"));
                        Sysparms sy = new Sysparms(0, "VIP_RECHARGE", data.getString("vipcharge"));
                        arrSysParms.add(sy);
                    } else
                    {
                        SharedPreferencesUtil.putString("VIP_RECHARGE", "");
                    }

                    //tips
                    if (data.containsKey("tips")) {
                        // Shown as a toast in onPostExecute when it is not blank.
                        Tips = data.getString("tips");
                    }

                    if (data.containsKey("payinterflag")) {
                        SharedPreferencesUtil.putString("PAYINTERFLAG", data.getString("payinterflag"));
                        Sysparms sy = new Sysparms(0, "PAYINTERFLAG", data.getString("payinterflag"));
                        arrSysParms.add(sy);
                    } else
                    {
                        SharedPreferencesUtil.putString("PAYINTERFLAG", "");
                    }


                    // A single update saves every parameter collected above, including the
                    // quick-login record.
                    sysDb.updateSysParams(arrSysParms);
                }
            }

            return null;
        }

    }

    /**
     * Compares days as numbers by removing the dashes, which keeps calendar order for zero-padded
     * yyyy-MM-dd. Login is refused only when today is later than the expiry day, so the expiry day
     * itself still passes. LASTLOGINTIME is set to today only when login is allowed, and a
     * non-numeric expiry value would make Long.valueOf throw NumberFormatException.
     */
    private boolean expireTime()
    {
        boolean ret = true;
        String nowTime = DateUtils.getTimeStamp("yyyy-MM-dd");
        String expireTime = SharedPreferencesUtil.getString("EXPIRETIME","");
        if(StringUtils.isBlank(expireTime))
        {
            SharedPreferencesUtil.putString("LASTLOGINTIME",nowTime);
        }else
        {
            long dNowTime = Long.valueOf(nowTime.replaceAll("-",""));
            long dExpTiem = Long.valueOf(expireTime.replaceAll("-",""));
            if(dNowTime > dExpTiem)
            {
                ret = false;
            }else
            {
                SharedPreferencesUtil.putString("LASTLOGINTIME",nowTime);
            }
        }

        return ret;
    }

    /**
     * Returns false only when today is earlier than the last recorded login day, meaning the clock
     * has gone back; with no recorded day it returns true.
     */
    private boolean judgeLoginTime(String nowTime)
    {
        boolean ret = true;
        String lastLoginTime = SharedPreferencesUtil.getString("LASTLOGINTIME","");
        if(!StringUtils.isBlank(lastLoginTime))
        {
            long dNowTime = Long.valueOf(nowTime.replaceAll("-",""));
            long dLastTiem = Long.valueOf(lastLoginTime.replaceAll("-",""));
            if(dNowTime < dLastTiem)
            {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Only shows a toast; login continues whatever the result.
     */
    private void showLoginMsg()
    {
        String nowTime = DateUtils.getTimeStamp("yyyy-MM-dd");
        if(!judgeLoginTime(nowTime))
        {
            showToastMsg("当前系统时间错误，请使用正确的系统时间!");
        }
    }
}
