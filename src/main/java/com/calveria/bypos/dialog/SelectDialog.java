/*
 * Shows a vertical list of strings and reports the tapped one. fillContent runs from onCreate
 * after the panel is found and adds one inflated row per item, with a separator line between
 * neighbouring rows. Each row's click dismisses the dialog, then passes CHOOSE, the item text and
 * its index to the listener. A null array leaves the panel empty.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calveria.bypos.R;
import com.calveria.bypos.ui.IUi;

public class SelectDialog extends BaseDialog implements IUi {

    public SelectDialog(Context context, String[] data, IDialogListener listener) {
        super(context);
        this.items = data;
        this.listener = listener;
    }

    LinearLayout choosePanel;
    IDialogListener listener;
    String[] items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select);
        initViews();
        initEvents();
        fillContent();
    }

    public void fillContent() {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                final String item = items[i];
                View view = layoutInflater.inflate(R.layout.dialog_select_item, null);
                ViewHolder holder = new ViewHolder(view);
                holder.selectItemTv.setText(item);
                choosePanel.addView(view);
                // Separators go only between rows: three items give three rows and two lines, five
                // child views in all, yet position stays the item index 0 to 2.
                if(i+1 < items.length){
                    View line = layoutInflater.inflate(R.layout.g_line, null);
                    choosePanel.addView(line);
                }
                final int position = i;
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Without a listener, a tap only closes the dialog.
                        dismiss();
                        if (listener != null)
                            listener.onSelect(getContext(), IDialogEvent.CHOOSE,item,position);
                    }
                });
            }
        }
    }

    public void initViews() {
        choosePanel = (LinearLayout) findViewById(R.id.choose_panel);
    }

    public void initEvents() {
    }

    class ViewHolder {
        ImageView selectImg;
        TextView selectItemTv;

        ViewHolder(View view) {
            selectImg = (ImageView) view.findViewById(R.id.select_img);
            selectItemTv = (TextView) view.findViewById(R.id.selectitem_tv);
        }
    }
}
