// Stand-in for the upay payment SDK's camera scanner CaptureActivity (a device): the code is typed instead of
// scanned and handed back as the String extra "arg_scan_result" with RESULT_OK.
package com.brisatix.upay.zbar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setId(android.R.id.edit);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // "pay": the customer's payment code; "sn": an order number
        input.setHint("pay".equals(getIntent().getStringExtra("operate"))
                ? "\u4ed8\u6b3e\u7801" : "\u8ba2\u5355\u53f7");
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("\u786e\u5b9a");
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("arg_scan_result", input.getText().toString().trim()));
            finish();
        });
        root.addView(input);
        root.addView(ok);
        setContentView(root);
    }
}
