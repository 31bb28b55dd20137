/*
 * Start screen that shows the app version and the screen size, then opens LoginUI. The switch
 * happens after 3000 ms through the handler, or at once when the main panel is tapped, and either
 * path finishes this activity.
 */
package com.calveria.bypos.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.calveria.bypos.R;
import com.calveria.bypos.util.DeviceUtil;
import com.calveria.bypos.util.StringUtils;

/**
 * <p/>
 * 功能描述：启动
 */
public class StartUI extends BaseUI implements IUi {

	TextView versionTv;
	TextView versionDisp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_start);
		initViews();
		initEvents();
		fillContent();
	}

	@Override
	public void initViews() {
		versionTv = (TextView) findViewById(R.id.version_tv);
		versionDisp = (TextView) findViewById(R.id.version_disp);
	}

	public void fillContent() {
		String versionName = DeviceUtil.getVersion(this);

		// The version is shown only when it is not blank, with a "V" prefix, so "1.2" becomes
		// "V1.2".
		if (StringUtils.isNotBlank(versionName)) {
			versionTv.setText("V" + versionName);
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips the switch if a tap has already finished this activity, so LoginUI is not
				// started twice.
				if (!isFinishing()) {
					Intent intent = new Intent(StartUI.this, LoginUI.class);
					StartUI.this.startActivity(intent);
					finish();
				}
			}
		}, 3000);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int densityDPI = dm.densityDpi;
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Shows width, height and density, such as 分辨率(1280X800X160).
		versionDisp.setText("分辨率(" + screenWidth +"X"+screenHeight+"X"+densityDPI + ")");
	}

	@Override
	public void initEvents() {
		findViewById(R.id.main_panel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StartUI.this, LoginUI.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Created while the activity is built, so it posts to the thread that creates the activity.
	 */
	Handler handler = new Handler();
}
