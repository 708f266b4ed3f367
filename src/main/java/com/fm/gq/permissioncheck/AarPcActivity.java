/*
 * Shows a consent screen with clickable policy links, an agree button and an optional close
 * control, in portrait or landscape depending on the "screenType" extra. PCM starts it with
 * "pageType" and "screenType" extras. Each link opens AarPdActivity with a "witch" extra of 0 or 1
 * and the same screenType. Agreeing calls PCM.doPass and closing calls PCM.doClose, and each then
 * finishes the activity, so PCM's stored callback must be set before this screen appears. The back
 * key is swallowed, so those two buttons are the only exits in this code.
 */
package com.fm.gq.permissioncheck;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AarPcActivity extends Activity {
    int pageType;//1-无关闭按钮，其他-显示关闭按钮
    int screenType;//1-竖屏，2-横屏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why it comes ahead of
        // the layout choice below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras default to 1, so an intent without them gives the portrait page with no
            // close control.
            screenType = intent.getIntExtra("screenType", 1);
            pageType = intent.getIntExtra("pageType", 1);
            // Any screenType other than 1 takes the landscape layout.
            if (screenType == 1) {
                setContentView(R.layout.activity_aar_pc);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setContentView(R.layout.activity_aar_pc_h);
                // Landscape is requested only when the device is currently portrait; if it is
                // already landscape, no orientation is requested at all.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        final ImageView icon = findViewById(R.id.icon);
        final TextView protocol = findViewById(R.id.protocol);
        final Button pass = findViewById(R.id.pass);
        final TextView cancel = findViewById(R.id.close);

        // Only the portrait layout is given the app's icon bitmap.
        if (screenType == 1) {
            icon.setImageBitmap(getBitmap(AarPcActivity.this));
        }

        // Page type 1 hides the close control and gives the agree button a larger bottom margin
        // (34 dp portrait, 20 dp landscape); every other type shows close, relabels the button and
        // uses 10 or 8 dp.
        if (pageType == 1) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pass.getLayoutParams();
            if (screenType == 1) {
                lp.bottomMargin = dp2px(AarPcActivity.this, 34);
            } else {
                lp.bottomMargin = dp2px(AarPcActivity.this, 20);
            }
            cancel.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pass.getLayoutParams();
            if (screenType == 1) {
                lp.bottomMargin = dp2px(AarPcActivity.this, 10);
            } else {
                lp.bottomMargin = dp2px(AarPcActivity.this, 8);
            }
            pass.setText("同意并进入");
            cancel.setVisibility(View.VISIBLE);
        }

        SpannableString styledText;
        // The link offsets are relative to the end of the prefix before the protocol sentence.
        String prefix;
        // screenType 1 uses only the protocol sentence with an empty prefix; any other value puts
        // the prefix sentence first, shifting both link spans by its length.
        if (screenType == 1) {
            prefix = "";
            styledText = new SpannableString(
                    "请充分阅读并理解本APP《隐私政策》及《用户协议》的全部内容。"
            );
        } else {
            prefix = "同时，本APP采用严格的数据安全措施保护你的个人信息安全。";
            styledText = new SpannableString(
                    "同时，本APP采用严格的数据安全措施保护你的个人信息安全。" +
                            "请充分阅读并理解本APP《隐私政策》及《用户协议》的全部内容。"
            );
        }
        // In the portrait text, 12..18 covers 《隐私政策》 and 19..25 covers 《用户协议》. In landscape both
        // shift by the 29 characters of prefix, giving 41..47 and 48..54, so prefix must equal the
        // text's start exactly.
        styledText.setSpan(new MyClickText(new DealClick() {
            @Override
            public void click() {
                // "witch" 0 makes AarPdActivity show the privacy page, and screenType is forwarded
                // so that page keeps the same orientation.
                Intent intent = new Intent(AarPcActivity.this, AarPdActivity.class);
                intent.putExtra("witch", 0);
                intent.putExtra("screenType", screenType);
                startActivity(intent);
            }
        }), prefix.length() + 12, prefix.length() + 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new MyClickText(new DealClick() {
            @Override
            public void click() {
                Intent intent = new Intent(AarPcActivity.this, AarPdActivity.class);
                // "witch" 1 selects the user agreement page in AarPdActivity.
                intent.putExtra("witch", 1);
                intent.putExtra("screenType", screenType);
                startActivity(intent);
            }
        }), prefix.length() + 19, prefix.length() + 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocol.setText(styledText);
        // Without LinkMovementMethod the spans would be drawn but their onClick would never run;
        // the transparent highlight removes the background tint on a pressed link.
        protocol.setMovementMethod(LinkMovementMethod.getInstance());
        protocol.setHighlightColor(Color.TRANSPARENT);

        pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doPass reports through the callback that PCM.lunchPC stored before starting this
                // activity.
                PCM.doPass();
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PCM.doClose();
                finish();
            }
        });
    }

    /**
     * Returns this package's application icon as a Bitmap, using a BitmapDrawable's bitmap
     * directly and rendering any other drawable. It is synchronized on the class.
     */
    public static synchronized Bitmap getBitmap(final Context context) {
        PackageManager pm = null;
        ApplicationInfo applicationInfo = null;
        try {
            pm = context.getApplicationContext().getPackageManager();
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            applicationInfo = null;
        }
        Drawable d = pm.getApplicationIcon(applicationInfo);
        if (d instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) d;
            return bd.getBitmap();
        }
        // Any other icon, such as an adaptive one, is drawn into a bitmap of its own size.
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new drawable's bounds start empty, so they must be set to the bitmap's size before
        // draw or nothing is painted.
        d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        d.draw(canvas);
        return bitmap;
    }

    /**
     * Link span that hands its click to a DealClick and draws in spec_color; as an inner class it
     * reads that color from the activity's resources.
     */
    class MyClickText extends ClickableSpan {

        private DealClick dc;

        public MyClickText(DealClick dc) {
            this.dc = dc;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The superclass applies the default link color and underline, and the next two lines
            // override both.
            super.updateDrawState(ds);
            ds.setColor(AarPcActivity.this.getResources().getColor(R.color.spec_color));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            dc.click();
        }
    }

    /**
     * Per-link action supplied by each anonymous class in onCreate.
     */
    interface DealClick {
        void click();
    }

    /**
     * The empty body means back neither finishes this screen nor invokes either PCM callback.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel; for example, 34 dp at
     * density 2.75 gives 93.5 + 0.5 = 94 px.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
