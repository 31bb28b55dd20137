// Stand-in for the upay payment SDK's BaseActivity: the base of its screens; finds the app's resources by name
// (resHelper) and tells pads from phones (isPad).
package com.brisatix.upay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

public class BaseActivity extends Activity {

    /** Resource ids looked up by name in the app package. */
    protected ResHelper resHelper;

    /** A large or extra-large screen uses the pad layouts. */
    protected boolean isPad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resHelper = new ResHelper(this);
        isPad = (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Each getter returns the id of the named resource of its type, 0 when there is none. */
    public static class ResHelper {

        private final Context context;

        public ResHelper(Context context) {
            this.context = context;
        }

        private int find(String name, String type) {
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        }

        public int getLayout(String name) {
            return find(name, "layout");
        }

        public int getId(String name) {
            return find(name, "id");
        }

        public int getString(String name) {
            return find(name, "string");
        }

        public int getDrawable(String name) {
            return find(name, "drawable");
        }

        public int getRaw(String name) {
            return find(name, "raw");
        }

        public int getDimen(String name) {
            return find(name, "dimen");
        }

        public int getColor(String name) {
            return find(name, "color");
        }
    }
}
