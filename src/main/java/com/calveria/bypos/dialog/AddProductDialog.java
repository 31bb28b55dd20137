/*
 * Dialog for entering a new goods item, prefilled with a passed code and name. On confirm it
 * checks code, name and price in that order and shows a toast for the first one that is blank. It
 * then builds a Goods with the current store id, passes it to the listener with SURE, and closes.
 * Cancel just closes. Cancelling with the back key is off, so only the two buttons close the
 * dialog.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.entity.Goods;
import com.calveria.bypos.ui.IUi;
import com.calveria.bypos.util.StringUtils;

public class AddProductDialog extends BaseDialog implements IUi {
    EditText codeEt;
    EditText nameEt;
    EditText sellPriceEt;
    String inputCode;
    IDialogListener listener;
    String storeid;
    String userid;

    private Context context;
    private String itemName;

    public AddProductDialog(Context context, String inputCode, String itemName, IDialogListener listener) {
        super(context);
        this.setCancelable(false);
        this.inputCode = inputCode;
        this.listener = listener;
        this.context = context;
        this.itemName = itemName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_create_goods);
        initViews();
        initEvents();
    }

    @Override
    public void initViews() {
        // Read when the views are built; storeid is parsed to an int on confirm, so at that point
        // it must hold a decimal integer.
        userid = LakalaApplication.getUserId_2();
        storeid = LakalaApplication.getStoreId();
        codeEt = findViewById(R.id.code_et);
        nameEt = findViewById(R.id.name_et);
        sellPriceEt = findViewById(R.id.sellprice_et);
        codeEt.setText(inputCode);
        nameEt.setText(itemName);
    }

    @Override
    public void initEvents() {
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String code = codeEt.getText().toString();
                String name = nameEt.getText().toString();
                String sellPrice = sellPriceEt.getText().toString();
                if (StringUtils.isBlank(code)) {
                    showCustomToast("请输入代码!");
                } else if (StringUtils.isBlank(name)) {
                    showCustomToast("请输入商品名称!");
                } else if (StringUtils.isBlank(sellPrice)) {
                    showCustomToast("请输入商品售价!");
                } else {
                    Goods goods = new Goods();
                    goods.code = code;
                    goods.name = name;
                    goods.storeid = Integer.parseInt(storeid);
                    // The price field takes a lone "." as well, which is no price.
                    try {
                        // A failed parse returns before the listener is called, so the dialog
                        // stays open for correction.
                        goods.sellprice = Double.parseDouble(sellPrice);
                    } catch (NumberFormatException e) {
                        showCustomToast("请输入商品售价!");
                        return;
                    }
                    // Parses the same string that just succeeded, so this cannot throw and both
                    // prices start equal; for example, "3.5" sets both to 3.5.
                    goods.sourceSellprice = Double.parseDouble(sellPrice);
                    // The listener receives the Goods before dismiss, while the dialog is still
                    // showing.
                    listener.onSelect(context, IDialogEvent.SURE, goods);
                    dismiss();
                }
            }
        });
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
