/*
 * Builds a date-and-time picker popup entirely in code and shows it below the anchor as soon as it
 * is constructed. The initial value is parsed from the target's text. On confirm, the picked
 * values are written back to target in the same pattern, so opening the popup again starts from
 * the last choice. The layout is stored in the view field inherited from BasePopWindow, which
 * findViewById searches.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 选择起止时间的弹窗：构造即弹出，确定后把 "yyyy-MM-dd HH:mm" 写入 target。
 * type：1 开始时间，2 结束时间（target 里没有可用时间时分别默认当天 00:00、23:59）。
 */
public class GetStartTimePopupWindow extends BasePopWindow {

    /**
     * Only the constructor parses with this pattern. confirm writes the same shape through its own
     * format string, so the two must stay in step.
     */
    private static final String PATTERN = "yyyy-MM-dd HH:mm";

    private final View anchor;
    private final TextView target;
    private PopupWindow popupWindow;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public GetStartTimePopupWindow(Context context, View anchor, TextView target, int type) {
        this.anchor = anchor;
        this.target = target;
        Calendar time = Calendar.getInstance();
        try {
            // Runs of whitespace collapse to one space before parsing, so text with a double space
            // between date and time still parses. Locale.US keeps the expected digits ASCII.
            time.setTime(new SimpleDateFormat(PATTERN, Locale.US)
                    .parse(target.getText().toString().trim().replaceAll("\\s+", " ")));
        } catch (ParseException e) {
            // On empty or unparsable text the date stays as today. The time becomes 23:59 for type
            // 2 and 00:00 for any other type.
            time.set(Calendar.HOUR_OF_DAY, type == 2 ? 23 : 0);
            time.set(Calendar.MINUTE, type == 2 ? 59 : 0);
        }

        // Holo 主题下日期、时间选择器为滚轮样式，弹窗较小
        Context themed = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light);
        datePicker = new DatePicker(themed);
        // Hides the calendar grid so only the spinner fields remain.
        datePicker.setCalendarViewShown(false);
        // Calendar months are 0-based, as DatePicker expects, so no shift is needed here. confirm
        // adds one when formatting.
        datePicker.init(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH), null);
        timePicker = new TimePicker(themed);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(time.get(Calendar.MINUTE));
        Button sureBtn = new Button(themed);
        sureBtn.setText("确定");
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        LinearLayout pickers = new LinearLayout(themed);
        pickers.addView(datePicker);
        pickers.addView(timePicker);
        LinearLayout layout = new LinearLayout(themed);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(pickers);
        layout.addView(sureBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Assigned to the inherited field so findViewById below searches this layout.
        view = layout;

        // The final true makes the popup focusable so the pickers can take keyboard input.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // With a background drawable set, a touch outside the popup dismisses it.
        popupWindow.setOutsideTouchable(true);
        show();
    }

    @Override
    public void show() {
        popupWindow.showAsDropDown(anchor);
    }

    @Override
    public View findViewById(int resId) {
        return view.findViewById(resId);
    }

    private void confirm() {
        // Clearing focus commits a value still being typed into a picker field, so the getters
        // below read the edited value.
        datePicker.clearFocus();
        timePicker.clearFocus();
        // Shifts the month back to 1-based and zero-pads every field. Month index 0, day 5 at 9:07
        // gives the part "01-05 09:07".
        target.setText(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", datePicker.getYear(),
                datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
        popupWindow.dismiss();
    }
}
