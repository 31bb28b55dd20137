/*
 * Displays a given QR code bitmap under a line of tip text, and calls the caller's CancelInter
 * when the dialog is cancelled.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.calveria.bypos.R;

public class QRCodeDialog extends BaseDialog {

    private final String tip;

    private ImageView qrcodeImageView;
    private Bitmap bitmap;
    private final Context context;
    private final CancelInter inter;
    private TextView tips_tv;

    public QRCodeDialog(Context context, Bitmap bitmap,CancelInter inter,String tips) {
        super(context);
        this.context = context;
        this.bitmap = bitmap;
        this.inter = inter;
        this.tip = tips;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qrcode);
        qrcodeImageView = (ImageView)findViewById(R.id.qrcode_img);
        tips_tv = (TextView)findViewById(R.id.tips_tv);
        tips_tv.setText(tip);
        // Set as a background, the bitmap is stretched to fill the image view's bounds.
        Drawable drawable = new BitmapDrawable(bitmap);
        qrcodeImageView.setBackground(drawable);
    }

    @Override
    public void cancel() {
        super.cancel();
        inter.cancel();
    }

    public interface CancelInter{
        void cancel();
    }

}
