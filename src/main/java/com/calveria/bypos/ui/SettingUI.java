/*
 * Settings screen for a point-of-sale app that keeps each option as a string in shared preferences
 * through SharedPreferencesUtil. onCreate records the machine type, inflates the layout, binds the
 * view fields (initViews), attaches listeners (initEvents) and then fills the screen from stored
 * values (fillContent). Toggles store "1" for on and "0" for off, and only "1" counts as on.
 * Spinner picks and machine-type taps are written back as soon as they happen. onDestroy compares
 * the machine type with the one captured at creation and asks PrintDev to reload when it changed
 * or is 0.
 */
package com.calveria.bypos.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import android_serialport_api.SerialPortFinder;

import com.caysn.printerlibs.printerlibs_caysnpos.printerlibs_caysnpos;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.dev.PrintDev;
import com.calveria.bypos.util.SharedPreferencesUtil;
import com.calveria.bypos.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingUI extends BaseFragmentUI implements IUi {
    /**
     * Machine type captured once in onCreate, before the user can change it here; onDestroy
     * compares it with the current value to decide whether the print device must be reloaded.
     */
    int _machtype=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout and listeners exist, so it reflects the type that was in effect
        // when the screen opened, not any choice made on it.
        _machtype = LakalaApplication.getMachType();
        // The order of these calls matters: findViewById only works after setContentView, and both
        // initEvents and fillContent dereference fields that initViews assigns, so moving either
        // before initViews would throw a NullPointerException.
        setContentView(R.layout.ui_setting_v2);
        initViews();
        initEvents();
        fillContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        int _machtypeTmp = LakalaApplication.getMachType();
        // Reloads when the type was changed on this screen, and also whenever it is 0. Type 0 is
        // the only type for which setSpinnerEnabled shows the display and print port and baud rate
        // sections, so edits made there also lead to a reload.
        if (_machtypeTmp != _machtype || _machtype==0) {
            PrintDev.reload(getApplicationContext());
        }

    }

    /**
     * Reads every stored option and reflects it in the views: check icons for flags, visibility
     * for the cash box panel and the USB row, and the current selection for each spinner.
     */
    public void fillContent() {
              // Must run before the USB spinner is filled below, because it sets allUsbs. If the
              // enumeration fails, allUsbs stays null and setSpinner then skips that spinner
              // entirely, leaving it without an adapter or listener.
              findUsbPorts();//查找usb设备
        // The five cash box commands are read up front, but they are only copied into the edit
        // fields when the CASH_BOX flag is "1".
        String StrCashBoxOne = SharedPreferencesUtil.getString("CASH_BOX_ONE", "");
        String StrCashBoxTwo = SharedPreferencesUtil.getString("CASH_BOX_TWO", "");
        String StrCashBoxThree = SharedPreferencesUtil.getString("CASH_BOX_THREE", "");
        String StrCashBoxFour = SharedPreferencesUtil.getString("CASH_BOX_FOUR", "");
        String StrCashBoxFive = SharedPreferencesUtil.getString("CASH_BOX_FIVE", "");
        // For the four print options (code, price, number, total), a missing value is treated as
        // first run: it is saved as "1" so they start switched on. The flags further down have no
        // such default and read as off when empty.
        String flag = SharedPreferencesUtil.getString("SYS_PRINT_CODE_IMG", "");
        if ("".equals(flag)) {
            flag = "1";
            SharedPreferencesUtil.putString("SYS_PRINT_CODE_IMG", flag);
        }
        if ("1".equals(flag)) {
            print_code_img.setImageResource(R.drawable.icon_check_sel);
        } else {
            print_code_img.setImageResource(R.drawable.icon_check_nor);
        }
        flag = SharedPreferencesUtil.getString("SYS_PRINT_PRICE_IMG", "");
        if ("".equals(flag)) {
            flag = "1";
            SharedPreferencesUtil.putString("SYS_PRINT_PRICE_IMG", flag);
        }
        if ("1".equals(flag)) {
            print_price_img.setImageResource(R.drawable.icon_check_sel);
        } else {
            print_price_img.setImageResource(R.drawable.icon_check_nor);
        }
        flag = SharedPreferencesUtil.getString("SYS_PRINT_NUM_IMG", "");
        if ("".equals(flag)) {
            flag = "1";
            SharedPreferencesUtil.putString("SYS_PRINT_NUM_IMG", flag);
        }
        if ("1".equals(flag)) {
            print_num_img.setImageResource(R.drawable.icon_check_sel);
        } else {
            print_num_img.setImageResource(R.drawable.icon_check_nor);
        }
        flag = SharedPreferencesUtil.getString("SYS_PRINT_TOTAL_IMG", "");
        if ("".equals(flag)) {
            flag = "1";
            SharedPreferencesUtil.putString("SYS_PRINT_TOTAL_IMG", flag);
        }
        if ("1".equals(flag)) {
            print_total_img.setImageResource(R.drawable.icon_check_sel);
        } else {
            print_total_img.setImageResource(R.drawable.icon_check_nor);
        }
        // From here on, an empty or missing flag simply shows the unchecked icon, and nothing is
        // written back.
        flag = SharedPreferencesUtil.getString("SYS_AUTO_TOTAL_GOODS", "");
        if ("1".equals(flag)) {
            auto_totalgoods_img.setImageResource(R.drawable.icon_check_sel);
        } else {
            auto_totalgoods_img.setImageResource(R.drawable.icon_check_nor);
        }
        flag = SharedPreferencesUtil.getString("PAYALLMONEY", "");
        if ("1".equals(flag)) {
            iv_payallmoney.setImageResource(R.drawable.icon_check_sel);
        } else {
            iv_payallmoney.setImageResource(R.drawable.icon_check_nor);
        }
        flag = SharedPreferencesUtil.getString("IS_SHOW_SELLER", "");
        if ("1".equals(flag)) {
            iv_is_balance_show_seller.setImageResource(R.drawable.icon_check_sel);
        } else {
            iv_is_balance_show_seller.setImageResource(R.drawable.icon_check_nor);
        }
        flag = SharedPreferencesUtil.getString("PRESALESELEMP", "");
        if ("1".equals(flag)) {
            iv_pre_sale_emp.setImageResource(R.drawable.icon_check_sel);
        } else {
            iv_pre_sale_emp.setImageResource(R.drawable.icon_check_nor);
        }
        flag = SharedPreferencesUtil.getString("IS_PRINT_BARCODE", "");
        if ("1".equals(flag)) {
            iv_is_print_barcode.setImageResource(R.drawable.icon_check_sel);
        } else {
            iv_is_print_barcode.setImageResource(R.drawable.icon_check_nor);
        }
        // When the cash box is on, the stored commands are shown and the panel is visible.
        // Otherwise the panel is hidden and the fields keep whatever text they had.
        flag = SharedPreferencesUtil.getString("CASH_BOX", "");
        if ("1".equals(flag)) {
            iv_cash_box.setImageResource(R.drawable.icon_check_sel);
            et_cashbox_first.setText(StrCashBoxOne);
            et_cashbox_two.setText(StrCashBoxTwo);
            et_cashbox_three.setText(StrCashBoxThree);
            et_cashbox_foure.setText(StrCashBoxFour);
            et_cashbox_five.setText(StrCashBoxFive);
            ll_cash_box.setVisibility(View.VISIBLE);
        } else {
            iv_cash_box.setImageResource(R.drawable.icon_check_nor);
            ll_cash_box.setVisibility(View.GONE);

        }
        // The default is "80" when nothing is stored. Only the matching icon is set to selected,
        // and the other two keep the image the layout gives them; a stored value other than 58, 76
        // or 80 leaves none of them marked.
        String printFlag = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE", "80");
        if ("58".equals(printFlag)) {
            print58Img.setImageResource(R.drawable.icon_check_sel);
        } else if ("76".equals(printFlag)) {
            print76Img.setImageResource(R.drawable.icon_check_sel);
        } else if ("80".equals(printFlag)) {
            print80Img.setImageResource(R.drawable.icon_check_sel);
        }
        // The stored type is a string from "0" to "6" mapped to the seven machine icons. Any other
        // value leaves every machine icon as the layout draws it.
        flag = SharedPreferencesUtil.getString("MACH_TYPE","0");
        if(flag.equals("0")){
            android_machine_0.setImageResource(R.drawable.icon_check_sel);
        }else if(flag.equals("1")){
            android_machine_1.setImageResource(R.drawable.icon_check_sel);
        }else if(flag.equals("2")){
            android_machine_2.setImageResource(R.drawable.icon_check_sel);
        }else if(flag.equals("3")){
            android_machine_3.setImageResource(R.drawable.icon_check_sel);
        }else if(flag.equals("4")){
            android_machine_4.setImageResource(R.drawable.icon_check_sel);
        }else if(flag.equals("5")){
            android_machine_5.setImageResource(R.drawable.icon_check_sel);
        }else if(flag.equals("6")){
            android_machine_6.setImageResource(R.drawable.icon_check_sel);
        }

        Spinner displayBaudrateSpinner = (Spinner) findViewById(R.id.display_baudrate);
        // Both baud rate spinners share the same array. setSpinner picks the entry equal to the
        // value PrintDev reports for that spinner.
        setSpinner(displayBaudrateSpinner, baudrate);

        Spinner printBaudrateSpinner = (Spinner) findViewById(R.id.print_baudrate);
        setSpinner(printBaudrateSpinner, baudrate);
        //usb串口列表的填充
        Spinner usbPortSpinner = (Spinner) findViewById(R.id.usbPortSpinner);
        setSpinner(usbPortSpinner,allUsbs);

        // Builds the serial device list with the placeholder "无设备" always at index 0, followed by
        // the paths found. For example, two device paths give a three-entry array, and when no
        // device is found the array holds only the placeholder.
        SerialPortFinder spf = new SerialPortFinder();
        String[] _drivers = spf.getAllDevicesPath();
        if (_drivers.length > 0) {
            // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
            // the placeholder is inserted at the front.
            ArrayList _ArrayList = new ArrayList(Arrays.asList(_drivers));
            _ArrayList.add(0, "无设备");
            drivers = (String[]) _ArrayList.toArray(new String[_ArrayList.size()]);
        } else {
            drivers = new String[]{"无设备"};
        }
        Spinner printPortSpinner = (Spinner) findViewById(R.id.print_port);
        setSpinner(printPortSpinner, drivers);

        Spinner displayPortSpinner = (Spinner) findViewById(R.id.display_port);
        setSpinner(displayPortSpinner, drivers);

        Spinner printBlanklineSpinner = (Spinner) findViewById(R.id.print_blankline);
        setSpinner(printBlanklineSpinner, blanklines);
        // Applies the machine-type visibility rules now that the sections exist. For any type
        // other than 0, the display and print port sections are hidden, and the USB row is shown
        // only for type 6.
        setSpinnerEnabled();

        Spinner printCountSpinner = (Spinner) findViewById(R.id.print_count);
        setSpinner(printCountSpinner, pagecount);
        setSpinnerEnabled();

        Spinner paySetSpinner = (Spinner) findViewById(R.id.paySetSpinner);
        setSpinner(paySetSpinner, fastPay);

        // The big-title and paper-cut flags have no written default, so they start off until the
        // user taps them.
        flag=SharedPreferencesUtil.getString("SYS_PRINT_TITLE_BIG", "");
        if ("1".equals(flag)) {
            print_title_big.setImageResource(R.drawable.icon_check_sel);
        } else {
            print_title_big.setImageResource(R.drawable.icon_check_nor);
        }
        flag=SharedPreferencesUtil.getString("SYSCOM_PRINT_CUTPAPER", "");
        if ("1".equals(flag)) {
            print_cutpaper.setImageResource(R.drawable.icon_check_sel);
        } else {
            print_cutpaper.setImageResource(R.drawable.icon_check_nor);
        }
    }

    /**
     * Check icons, each mirroring one stored flag. The 58/76/80 paper icons and the seven machine
     * icons each behave as one exclusive group.
     */
    ImageView
            iv_cash_box,
            iv_payallmoney,
            iv_is_balance_show_seller,
            iv_pre_sale_emp,
            auto_totalgoods_img,
            print_code_img,
            print_price_img,
            print_num_img,
            print_total_img,
            print_title_big,
            iv_is_print_barcode,
            print_cutpaper,
            print58Img, print76Img, print80Img,
            android_machine_0,
            android_machine_1,
            android_machine_2,
            android_machine_3,
            android_machine_4,
            android_machine_5,
            android_machine_6;
    /**
     * Cash box command inputs. Their text is saved only when the confirm button accepts all five.
     */
    EditText
            et_cashbox_first,
            et_cashbox_two,
            et_cashbox_three,
            et_cashbox_foure,
            et_cashbox_five;
    Button btn_cashbox_sure;
    LinearLayout ll_cash_box;

    /**
     * Row holding the USB port spinner, visible only for machine type 6.
     */
    LinearLayout usbPortLinearLayout;

    /**
     * Binds every view field used by the rest of the class and sets the title. It must run before
     * initEvents, fillContent and setSpinnerEnabled.
     */
    @Override
    public void initViews() {
        setTitleText("参数设置");
        setLeftImg(0);
        iv_cash_box = (ImageView) findViewById(R.id.cash_box_img);
        ll_cash_box = (LinearLayout) findViewById(R.id.ll_cash_box);
        usbPortLinearLayout = (LinearLayout)findViewById(R.id.usbPortLinearLayout);
        et_cashbox_first = (EditText) findViewById(R.id.et_cashbox_first);
        et_cashbox_two = (EditText) findViewById(R.id.et_cashbox_two);
        et_cashbox_three = (EditText) findViewById(R.id.et_cashbox_three);
        et_cashbox_foure = (EditText) findViewById(R.id.et_cashbox_foure);
        et_cashbox_five = (EditText) findViewById(R.id.et_cashbox_five);
        btn_cashbox_sure = (Button) findViewById(R.id.btn_cashbox_sure);
        print_code_img = (ImageView) findViewById(R.id.print_code_img);
        print_price_img = (ImageView) findViewById(R.id.print_price_img);
        print_num_img = (ImageView) findViewById(R.id.print_num_img);
        print_total_img = (ImageView) findViewById(R.id.print_total_img);
        print_title_big = (ImageView) findViewById(R.id.print_title_big);
        auto_totalgoods_img = (ImageView) findViewById(R.id.auto_totalgoods_img);
        iv_is_print_barcode = (ImageView) findViewById(R.id.iv_is_print_barcode);
        print58Img = (ImageView) findViewById(R.id.print_paper_58);
        print76Img = (ImageView) findViewById(R.id.print_paper_76);
        print80Img = (ImageView) findViewById(R.id.print_paper_80);
        android_machine_0 = (ImageView) findViewById(R.id.android_machine_0);
        android_machine_1 = (ImageView) findViewById(R.id.android_machine_1);
        android_machine_2 = (ImageView) findViewById(R.id.android_machine_2);
        android_machine_3 = (ImageView) findViewById(R.id.android_machine_3);
        android_machine_4 = (ImageView) findViewById(R.id.android_machine_4);
        android_machine_5 = (ImageView) findViewById(R.id.android_machine_5);
        android_machine_6 = (ImageView) findViewById(R.id.android_machine_6);
        print_cutpaper = (ImageView) findViewById(R.id.print_cut);
        iv_payallmoney = (ImageView) findViewById(R.id.iv_payallmoney);
        iv_is_balance_show_seller = (ImageView) findViewById(R.id.iv_is_balance_show_seller);
        iv_pre_sale_emp = (ImageView) findViewById(R.id.iv_pre_sale_emp);
    }

    /**
     * Attaches click handlers. Each toggle reads the stored flag rather than the icon, flips it
     * between "1" and "0" and then redraws the icon, so shared preferences stay the source of
     * truth even if an icon was drawn from a default.
     */
    @Override
    public void initEvents() {
        btn_cashbox_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed, so an entry made only of spaces counts as blank.
                String et_first = et_cashbox_first.getText().toString().trim();
                String et_two = et_cashbox_two.getText().toString().trim();
                String et_three = et_cashbox_three.getText().toString().trim();
                String et_four = et_cashbox_foure.getText().toString().trim();
                String et_five = et_cashbox_five.getText().toString().trim();
                // The first blank field stops the check with the same message, and in that case
                // nothing is saved. All five must be filled in before any of them is stored.
                if (StringUtils.isBlank(et_first)) {
                    showToastMsg("请输入钱箱指令");
                } else if (StringUtils.isBlank(et_two)) {
                    showToastMsg("请输入钱箱指令");
                } else if (StringUtils.isBlank(et_three)) {
                    showToastMsg("请输入钱箱指令");
                } else if (StringUtils.isBlank(et_four)) {
                    showToastMsg("请输入钱箱指令");
                } else if (StringUtils.isBlank(et_five)) {
                    showToastMsg("请输入钱箱指令");
                } else {
                    SharedPreferencesUtil.putString("CASH_BOX_ONE", et_first);
                    SharedPreferencesUtil.putString("CASH_BOX_TWO", et_two);
                    SharedPreferencesUtil.putString("CASH_BOX_THREE", et_three);
                    SharedPreferencesUtil.putString("CASH_BOX_FOUR", et_four);
                    SharedPreferencesUtil.putString("CASH_BOX_FIVE", et_five);
                    showToastMsg("指令保存成功");
                }
            }
        });
        // Switching the cash box off only hides the panel and keeps the stored commands. Switching
        // it on clears both the fields and the five stored commands, so they must be entered and
        // confirmed again.
        iv_cash_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String flag = SharedPreferencesUtil.getString("CASH_BOX", "");
                if ("1".equals(flag)) {
                    SharedPreferencesUtil.putString("CASH_BOX", "0");
                    iv_cash_box.setImageResource(R.drawable.icon_check_nor);
                    ll_cash_box.setVisibility(View.GONE);
                } else {
                    SharedPreferencesUtil.putString("CASH_BOX", "1");
                    iv_cash_box.setImageResource(R.drawable.icon_check_sel);
                    ll_cash_box.setVisibility(View.VISIBLE);
                    et_cashbox_first.setText("");
                    et_cashbox_two.setText("");
                    et_cashbox_three.setText("");
                    et_cashbox_foure.setText("");
                    et_cashbox_five.setText("");
                    SharedPreferencesUtil.putString("CASH_BOX_ONE", "");
                    SharedPreferencesUtil.putString("CASH_BOX_TWO", "");
                    SharedPreferencesUtil.putString("CASH_BOX_THREE", "");
                    SharedPreferencesUtil.putString("CASH_BOX_FOUR", "");
                    SharedPreferencesUtil.putString("CASH_BOX_FIVE", "");
                }
            }
        });

        iv_payallmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String flag = SharedPreferencesUtil.getString("PAYALLMONEY", "");
                if ("1".equals(flag)) {
                    SharedPreferencesUtil.putString("PAYALLMONEY", "0");
                    iv_payallmoney.setImageResource(R.drawable.icon_check_nor);
                } else {
                    SharedPreferencesUtil.putString("PAYALLMONEY", "1");
                    iv_payallmoney.setImageResource(R.drawable.icon_check_sel);
                }
            }
        });

        iv_is_balance_show_seller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String flag = SharedPreferencesUtil.getString("IS_SHOW_SELLER", "");
                if ("1".equals(flag)) {
                    SharedPreferencesUtil.putString("IS_SHOW_SELLER", "0");
                    iv_is_balance_show_seller.setImageResource(R.drawable.icon_check_nor);
                } else {
                    SharedPreferencesUtil.putString("IS_SHOW_SELLER", "1");
                    iv_is_balance_show_seller.setImageResource(R.drawable.icon_check_sel);
                }
            }
        });

        iv_pre_sale_emp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String flag = SharedPreferencesUtil.getString("PRESALESELEMP", "");
                if ("1".equals(flag)) {
                    SharedPreferencesUtil.putString("PRESALESELEMP", "0");
                    iv_pre_sale_emp.setImageResource(R.drawable.icon_check_nor);
                } else {
                    SharedPreferencesUtil.putString("PRESALESELEMP", "1");
                    iv_pre_sale_emp.setImageResource(R.drawable.icon_check_sel);
                }
            }
        });

        iv_is_print_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String flag = SharedPreferencesUtil.getString("IS_PRINT_BARCODE", "");
                if ("1".equals(flag)) {
                    SharedPreferencesUtil.putString("IS_PRINT_BARCODE", "0");
                    iv_is_print_barcode.setImageResource(R.drawable.icon_check_nor);
                } else {
                    SharedPreferencesUtil.putString("IS_PRINT_BARCODE", "1");
                    iv_is_print_barcode.setImageResource(R.drawable.icon_check_sel);
                }
            }
        });

        // leftImg comes from the base class. Closing the screen here leads to onDestroy and its
        // possible PrintDev reload.
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The three paper-size handlers form a radio group: each marks its own icon, clears the
        // other two and stores its size as the string "58", "76" or "80".
        print58Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                print58Img.setImageResource(R.drawable.icon_check_sel);
                print76Img.setImageResource(R.drawable.icon_check_nor);
                print80Img.setImageResource(R.drawable.icon_check_nor);
                SharedPreferencesUtil.putString("PRINT_PAPER_SIZE", "58");
            }
        });
        print76Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                print58Img.setImageResource(R.drawable.icon_check_nor);
                print76Img.setImageResource(R.drawable.icon_check_sel);
                print80Img.setImageResource(R.drawable.icon_check_nor);
                SharedPreferencesUtil.putString("PRINT_PAPER_SIZE", "76");
            }
        });
        print80Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                print58Img.setImageResource(R.drawable.icon_check_nor);
                print76Img.setImageResource(R.drawable.icon_check_nor);
                print80Img.setImageResource(R.drawable.icon_check_sel);
                SharedPreferencesUtil.putString("PRINT_PAPER_SIZE", "80");
            }
        });

        // Same flip pattern as the other toggles. These four print flags were given "1" in
        // fillContent when empty, so the first tap usually turns them off.
        print_code_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String flag = SharedPreferencesUtil.getString("SYS_PRINT_CODE_IMG", "");
                if ("1".equals(flag)) {
                    SharedPreferencesUtil.putString("SYS_PRINT_CODE_IMG", "0");
                    print_code_img.setImageResource(R.drawable.icon_check_nor);
                } else {
                    SharedPreferencesUtil.putString("SYS_PRINT_CODE_IMG", "1");
                    print_code_img.setImageResource(R.drawable.icon_check_sel);
                }
            }
        });
        print_price_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String flag = SharedPreferencesUtil.getString("SYS_PRINT_PRICE_IMG", "");
                if ("1".equals(flag)) {
                    SharedPreferencesUtil.putString("SYS_PRINT_PRICE_IMG", "0");
                    print_price_img.setImageResource(R.drawable.icon_check_nor);
                } else {
                    SharedPreferencesUtil.putString("SYS_PRINT_PRICE_IMG", "1");
                    print_price_img.setImageResource(R.drawable.icon_check_sel);
                }
            }
        });
        print_num_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String flag = SharedPreferencesUtil.getString("SYS_PRINT_NUM_IMG", "");
                if ("1".equals(flag)) {
                    SharedPreferencesUtil.putString("SYS_PRINT_NUM_IMG", "0");
                    print_num_img.setImageResource(R.drawable.icon_check_nor);
                } else {
                    SharedPreferencesUtil.putString("SYS_PRINT_NUM_IMG", "1");
                    print_num_img.setImageResource(R.drawable.icon_check_sel);
                }
            }
        });
        print_total_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String flag = SharedPreferencesUtil.getString("SYS_PRINT_TOTAL_IMG", "");
                if ("1".equals(flag)) {
                    SharedPreferencesUtil.putString("SYS_PRINT_TOTAL_IMG", "0");
                    print_total_img.setImageResource(R.drawable.icon_check_nor);
                } else {
                    SharedPreferencesUtil.putString("SYS_PRINT_TOTAL_IMG", "1");
                    print_total_img.setImageResource(R.drawable.icon_check_sel);
                }
            }
        });
        auto_totalgoods_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String flag = SharedPreferencesUtil.getString("SYS_AUTO_TOTAL_GOODS", "");
                if ("1".equals(flag)) {
                    SharedPreferencesUtil.putString("SYS_AUTO_TOTAL_GOODS", "0");
                    auto_totalgoods_img.setImageResource(R.drawable.icon_check_nor);
                } else {
                    SharedPreferencesUtil.putString("SYS_AUTO_TOTAL_GOODS", "1");
                    auto_totalgoods_img.setImageResource(R.drawable.icon_check_sel);
                }
            }
        });
        print_cutpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String flag = SharedPreferencesUtil.getString("SYSCOM_PRINT_CUTPAPER", "");
                if ("1".equals(flag)) {
                    SharedPreferencesUtil.putString("SYSCOM_PRINT_CUTPAPER", "0");
                    print_cutpaper.setImageResource(R.drawable.icon_check_nor);
                } else {
                    SharedPreferencesUtil.putString("SYSCOM_PRINT_CUTPAPER", "1");
                    print_cutpaper.setImageResource(R.drawable.icon_check_sel);
                }
            }
        });
        print_title_big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The default here is "0" rather than "" as in the other toggles, but both lead to
                // the else branch, so the result is the same.
                String flag = SharedPreferencesUtil.getString("SYS_PRINT_TITLE_BIG", "0");
                if ("1".equals(flag)) {
                    SharedPreferencesUtil.putString("SYS_PRINT_TITLE_BIG", "0");
                    print_title_big.setImageResource(R.drawable.icon_check_nor);
                } else {
                    SharedPreferencesUtil.putString("SYS_PRINT_TITLE_BIG", "1");
                    print_title_big.setImageResource(R.drawable.icon_check_sel);
                }
            }
        });
    }

    /**
     * Radio behaviour for the seven machine icons: all are cleared, the tapped one is marked, and
     * the matching type string is stored. The view is cast to ImageView. A view whose id matches
     * none of the seven is still marked, but the stored type is left unchanged.
     */
    public void onMachineClick(View vv) {
        android_machine_0.setImageResource(R.drawable.icon_check_nor);
        android_machine_1.setImageResource(R.drawable.icon_check_nor);
        android_machine_2.setImageResource(R.drawable.icon_check_nor);
        android_machine_3.setImageResource(R.drawable.icon_check_nor);
        android_machine_4.setImageResource(R.drawable.icon_check_nor);
        android_machine_5.setImageResource(R.drawable.icon_check_nor);
        android_machine_6.setImageResource(R.drawable.icon_check_nor);

        ((ImageView) vv).setImageResource(R.drawable.icon_check_sel);

        if (vv.getId() == android_machine_0.getId()) {
            SharedPreferencesUtil.putString("MACH_TYPE", "0");
        }
        if (vv.getId() == android_machine_1.getId()) {
            SharedPreferencesUtil.putString("MACH_TYPE", "1");
        }
        if (vv.getId() == android_machine_2.getId()) {
            SharedPreferencesUtil.putString("MACH_TYPE", "2");
        }
        if (vv.getId() == android_machine_3.getId()) {
            SharedPreferencesUtil.putString("MACH_TYPE", "3");
        }
        if (vv.getId() == android_machine_4.getId()) {
            SharedPreferencesUtil.putString("MACH_TYPE", "4");
        }
        if (vv.getId() == android_machine_5.getId()) {
            SharedPreferencesUtil.putString("MACH_TYPE", "5");
        }
        if (vv.getId() == android_machine_6.getId()) {
            SharedPreferencesUtil.putString("MACH_TYPE", "6");
        }
        // Mirrors the stored string into LakalaApplication.MACH_TYPE before setSpinnerEnabled
        // consults LakalaApplication.getMachType(). For example, tapping android_machine_3 stores
        // "3", assigns 3 and hides the port sections, while tapping android_machine_6 also shows
        // the USB row.
        LakalaApplication.MACH_TYPE=Integer.parseInt(SharedPreferencesUtil.getString("MACH_TYPE", "0"));
        setSpinnerEnabled();
    }

    /**
     * Shows the display and print port sections only for machine type 0, and the USB row only for
     * type 6. It depends on usbPortLinearLayout having been bound by initViews.
     */
    public void setSpinnerEnabled() {
        boolean _enabled = true;
        if (LakalaApplication.getMachType() != 0) {
            _enabled = false;
        }
        if (LakalaApplication.getMachType() == 6){
            usbPortLinearLayout.setVisibility(View.VISIBLE);
        }else {
            usbPortLinearLayout.setVisibility(View.GONE);
        }
        // Looked up on each call rather than cached in fields. This works because the views come
        // from the layout set in onCreate.
        View vv1 = findViewById(R.id.layout_display_set);
        View vv2 = findViewById(R.id.layout_print_set);
        if (!_enabled) {
            vv1.setVisibility(View.GONE);
            vv2.setVisibility(View.GONE);
        } else {
            vv1.setVisibility(View.VISIBLE);
            vv2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills a spinner from m_arr and preselects the entry whose text equals the value currently
     * stored for that spinner's id. It then stores every later pick under the key for that id. A
     * null array makes the whole method do nothing.
     */
    public void setSpinner(Spinner spinner, String[] m_arr) {
        String _data = "";
        if (m_arr != null) {
            switch (spinner.getId()) {
                case R.id.print_count:
                    // Numeric settings are turned into strings so they can match entries such as
                    // "1" to "4" by exact string equality.
                    _data="" + PrintDev.getPrintPageCount();
                    break;

                case R.id.display_port:
                    _data = PrintDev.getDisplayPort();
                    break;
                case R.id.display_baudrate:
                    _data = PrintDev.getDisplaybaudrate();
                    break;

                case R.id.print_port:
                    _data = PrintDev.getPrintPort();
                    break;
                case R.id.print_baudrate:
                    _data = PrintDev.getPrintbaudrate();
                    break;

                case R.id.print_blankline:
                    _data = "" + PrintDev.getPrintBlankLine();
                    break;
                case R.id.paySetSpinner:
                    _data = getPayWay();
                    break;
                // The USB value is read straight from preferences with an empty default, and an
                // empty value matches no entry.
                case R.id.usbPortSpinner:
                    _data = SharedPreferencesUtil.getString("USB_PORT", "");
                    break;
                default:
                    break;
            }

            ArrayAdapter<String> ada = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, m_arr);
            ada.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(ada);
            // The match is exact and case-sensitive. For example, a stored print baud rate of
            // "9600" matches index 3 of baudrate. When no entry matches, the spinner stays at its
            // default first entry, which is the placeholder for the port and baud lists.
            for (int i = 0; i < m_arr.length; i++) {
                if (m_arr[i].equals(_data)) {
                    spinner.setSelection(i);
                    break;
                }
            }
            // Android typically delivers an onItemSelected for the initial selection once the
            // spinner is laid out. So the entry shown, including index 0 when no match was found,
            // can be written back to preferences without the user touching it.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // The selected item's text is stored as is. The port and baud spinners can
                    // therefore save the placeholder entry.
                    Object _obj = adapterView.getSelectedItem();
                    if (_obj != null) {
                        switch (adapterView.getId()) {
                            case R.id.print_count:
                                SharedPreferencesUtil.putString("COM_PRINT_PAGECOUNT", _obj.toString());
                                break;

                            case R.id.display_port:
                                SharedPreferencesUtil.putString("SYS_COM_DISPLAY_PORT", _obj.toString());
                                break;
                            case R.id.display_baudrate:
                                SharedPreferencesUtil.putString("SYS_COM_DISPLAY_BAUDRATE", _obj.toString());
                                break;

                            case R.id.print_port:
                                SharedPreferencesUtil.putString("SYS_COM_PRINT_PORT", _obj.toString());
                                break;
                            case R.id.print_baudrate:
                                SharedPreferencesUtil.putString("SYS_COM_PRINT_BAUDRATE", _obj.toString());
                                break;

                            case R.id.print_blankline:
                                SharedPreferencesUtil.putString("SYSCOM_PRINT_BLANKLINE", _obj.toString());
                                break;

                            case R.id.paySetSpinner:
                                SharedPreferencesUtil.putString("PAY_SET", _obj.toString());
                                break;
                            case R.id.usbPortSpinner:
                                SharedPreferencesUtil.putString("USB_PORT", _obj.toString());
                                break;
                            default:
                                break;
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Index 0 is the same placeholder used for the device list. The remaining entries are the
     * selectable rates, kept as strings so they compare directly with stored values.
     */
    private String[] baudrate = new String[]{"无设备", "2400", "4800", "9600", "19200", "38400", "43000", "56000", "57600", "115200"};
    /**
     * Filled in fillContent from SerialPortFinder, with the placeholder prepended, before the port
     * spinners use it.
     */
    private String[] drivers;
    private String[] blanklines = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    private String[] pagecount = new String[]{"1", "2", "3", "4"};

    private String[] fastPay = new String[]{"扫描顾客支付条码", "顾客扫描支付二维码"};

    /**
     * Returns the stored payment mode only when it equals one of the two fastPay entries.
     * Otherwise it returns "", which matches nothing, so the spinner shows its first entry.
     */
    private String getPayWay() {
        String pay = "";
        if ("扫描顾客支付条码".equals(SharedPreferencesUtil.getString("PAY_SET", ""))){
            pay = "扫描顾客支付条码";
        }
        if ("顾客扫描支付二维码".equals(SharedPreferencesUtil.getString("PAY_SET", ""))){
            pay = "顾客扫描支付二维码";
        }
        return pay;
    }
    /**
     * Filled by findUsbPorts and stays null if the enumeration throws.
     */
    private String[] allUsbs; //usb串口信息
    /**
     * Asks the printer library for the USB vid/pid strings and reports the count in a toast. Error
     * is caught as well as Exception, so a failure inside the library, or a null result whose
     * length is read, leaves the screen running with allUsbs unchanged.
     */
    public void findUsbPorts(){
       //查找usb的vid,pid
        try{
            allUsbs =  printerlibs_caysnpos.CaysnPos_EnumUsbVidPid_Helper.CaysnPos_EnumUsbVidPidA();
            showToastMsg("allUsbs:"+allUsbs.length);
        }catch (Error e){
            e.printStackTrace();
        }catch(Exception e){
           e.printStackTrace();
        }

    }
}
