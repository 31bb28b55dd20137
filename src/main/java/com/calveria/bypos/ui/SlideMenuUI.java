/*
 * Base activity that puts a MenuFgt in the sliding menu behind the content and keeps it in
 * menuFrag. It sets the menu's shadow, offset, fade, touch mode and width, so subclasses must call
 * its onCreate before they use menuFrag.
 */
package com.calveria.bypos.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.calveria.bypos.R;
import com.calveria.bypos.ui.fragment.MenuFgt;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class SlideMenuUI extends SlidingFragmentActivity {

	MenuFgt menuFrag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.slide_menu_layout);

		// A fresh start creates the menu fragment; after a restore, the fragment that the manager
		// recreated is looked up again, so no duplicate is added.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			menuFrag = new MenuFgt();
			t.replace(R.id.slide_menu_frame, menuFrag);
			t.commit();
		} else {
			menuFrag = (MenuFgt) this.getSupportFragmentManager().findFragmentById(R.id.slide_menu_frame);
		}

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.dp40);
		sm.setBehindOffsetRes(R.dimen.dp10);
		sm.setFadeDegree(0.3f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setBehindWidth(300);
	}
	
}
