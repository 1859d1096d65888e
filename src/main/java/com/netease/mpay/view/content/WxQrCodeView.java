/*
 * Shows a login screen whose only content is a QR-code image. The base show() inflates the QR-code
 * layout, and bindContent puts the Bitmap passed as data into its image view and makes it visible.
 */
package com.netease.mpay.view.content;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.netease.mpay.R;
import com.netease.mpay.widget.AgeTipsHelper;

public class WxQrCodeView extends BaseContentView {

    public interface WxQrCodeListener extends ContentListener {}

    public WxQrCodeView(Activity activity, Bitmap data, WxQrCodeListener listener, AgeTipsHelper.Config config) {
        super(activity, data, listener, R.layout.netease_mpay__login_wx_qrcode,config);
    }

    @Override
    protected void bindContent() {

        ImageView imgQrCode = (ImageView) activity.findViewById(R.id.netease_mpay__img_qr_code);
        // data is cast to Bitmap, so anything else passed through setData fails the cast when the
        // screen is shown.
        imgQrCode.setImageBitmap((Bitmap)data);
        imgQrCode.setVisibility(View.VISIBLE);
    }
}
