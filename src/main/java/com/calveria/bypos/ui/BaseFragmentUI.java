/*
 * FragmentActivity base that offers swipe-right-to-close, a shared loading dialog, and helpers
 * that fill the header's title and left-hand views. onCreate must run before the dialog methods,
 * because it creates mLoadingDialog. initFling builds a gesture detector that calls finish on a
 * fast rightward fling. It attaches the detector to the first ListView or ScrollView under the
 * content view, and also to the decor view. The header helpers do nothing when the current layout
 * lacks the matching view ids.
 */
package com.calveria.bypos.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.dialog.FlippingLoadingDialog;
import com.calveria.bypos.util.TLog;

public class BaseFragmentUI extends FragmentActivity {

	 public DisplayMetrics dm=new DisplayMetrics();
	    public LayoutInflater layoutInflater;
	    public TextView leftBtn,rightBtn;
	    
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			layoutInflater=LayoutInflater.from(BaseFragmentUI.this);
			// show and dismiss rely on this dialog being non-null, so neither may be called before
			// onCreate.
			mLoadingDialog=new FlippingLoadingDialog(this, "请求提交中");
			getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		}

		/**
		 * Stays null until initFling runs; the touch listener reads it at event time.
		 */
		GestureDetector gd = null;
		/**
		 * 右滑超过一定距离时关闭当前页面
		 * */
		public void initFling() {

			// Minimum rightward X travel in pixels between the fling's first and last events.
			final int verticalMinDistance=200;
			gd = new GestureDetector(this, new GestureDetector.OnGestureListener() {

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return false;
				}

				@Override
				public void onShowPress(MotionEvent e) {

				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {

					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) {

				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					// Closes only on rightward motion over 200 px at a horizontal speed above 100.
					// Example: X going from 50 to 300 gives 250 > 200, so with velocityX of 400
					// the page finishes. Leftward flings give a negative difference and never
					// close.
					if(e2!=null&&e1!=null)
					if(e2.getX() - e1.getX() > verticalMinDistance && Math.abs(velocityX) > 100) {
						finish();
					}
					return false;
				}

				@Override
				public boolean onDown(MotionEvent e) {
					return false;
				}
			});

			View.OnTouchListener onTouchListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Every listener method returns false, so this usually returns false and the
					// view keeps its own touch handling, such as scrolling.
					return gd.onTouchEvent( event);
				}};

				// Only the first ListView or ScrollView found is hooked; other scrolling views get
				// no listener.
				ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);

				if (vg != null) {
					View lv = findChildListView(vg);
					if (lv != null)
						lv.setOnTouchListener(onTouchListener);


				}

				// The decor view is also hooked, so flings that reach the window root can close
				// the page.
				View parent = getWindow().getDecorView();
				parent.setOnTouchListener(onTouchListener);

		}

		/**
		 * Depth-first search in child order. It returns the first ListView or ScrollView without
		 * descending into it, or null when none exists.
		 */
		public View findChildListView(ViewGroup vg) {

			int j = vg.getChildCount();
			View view=null;
			for (int i = 0; i < j; i++) {
				view=vg.getChildAt(i);

				if (view instanceof ListView) {
					TLog.i("find listview");
					return view;
				}
				if (view instanceof ScrollView) {
					TLog.i("find scrollview");
					return view;
				}
				if (view instanceof ViewGroup) {
					view=findChildListView((ViewGroup)view);
					if(view!=null)
						return view;
				}
				// Reset so that a non-matching last child is not returned as the result.
				view=null;
			}



			return view;
		}

	    @Override
	    public void finish() {
	        super.finish();

	    }

		public FlippingLoadingDialog mLoadingDialog;
	    
	    /**
	     * 弹出自定义ProgressDialog
	     * */
	    public void showCustomDialog(){
	        showCustomDialog("请求中...");
	    }

	    /**
	     * 取消
	     * */
	    public void dismissCustomDialog(){
	    	// Skipped once the activity is finishing.
	    	if(!isFinishing())
	    		mLoadingDialog.dismiss();
	    }

	    /**
	     * 弹出自定义ProgressDialog
	     * */
	    public void showCustomDialog(String message){
	    	// Skipped when finishing, so no dialog is shown over a closing window.
	    	if(!isFinishing()){
	    		mLoadingDialog.setText(message);
	    		mLoadingDialog.show();
	    	}
	    }
	    
	    public LakalaApplication getByApplication(){
			// Casts the activity's own application object, while BaseFragment uses the static
			// singleton.
			return (LakalaApplication) getApplication();
		}
	    
	    public void showToastMsg(String msg){
	    	Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	    }
	    
	    View leftImg;
	    public void setLeftText(String name){
	    	
			leftBtn=(TextView) findViewById(R.id.left_tv);	
	        if(leftBtn!=null){
	        	leftBtn.setVisibility(View.VISIBLE);
	        	leftBtn.setText(name);
	        }
	        
		}
		
		public void setLeftImg(int drawid){
			// Only changes visibility; the view stays hidden when the layout has no left_img.
			leftImg = findViewById(R.id.left_img);
			if (leftImg != null) {
				leftImg.setVisibility(View.VISIBLE);
			}
		}
		
		public TextView titleTv =null;

		/**
		 * Does nothing if the layout has no title_tv; otherwise it sets the text and makes the
		 * view visible.
		 */
		public void setTitleText(String title){
			titleTv=(TextView) findViewById(R.id.title_tv);
	        if(titleTv!=null){
	        	titleTv.setText(title);
	        	titleTv.setVisibility(View.VISIBLE);
	        }
		}
		
		public int getDimensionPixelSize(int id) {
			Resources resources = getResources();
			// Converts a dimension resource to whole pixels for the current display.
			return resources.getDimensionPixelSize(id);
		}
}
