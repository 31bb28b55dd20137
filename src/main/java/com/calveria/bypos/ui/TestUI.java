/*
 * Test screen for MarqueeTextView: it sets a long text on create and swaps in a short text when
 * the start button is clicked.
 */
package com.calveria.bypos.ui;

import android.os.Bundle;
import android.view.View;

import com.calveria.bypos.R;
import com.calveria.bypos.widget.MarqueeTextView;

public class TestUI extends BaseUI {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_test);
		final MarqueeTextView mt = (MarqueeTextView) findViewById(R.id.marquee_tv);
		// The null check guards only this first setText.
		if (mt != null) {
			mt.setText("asdfasdfsadfasasdfasdfsadfasasdfasdfsadfasasdfasdfsadfasasdfasdfsadfas");
		}
		findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mt.setText("哈哈哈哈");
			}
		});
	}
}
