/*
 * Shows one of two bundled HTML pages in a WebView under a matching title, in the orientation the
 * consent screen passed along. The "witch" extra picks the page: 0, which is also the default,
 * loads privacy.html, and any other value loads user.html. The back image only finishes this
 * activity.
 */
package com.fm.gq.permissioncheck;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AarPdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        if (intent != null) {
            int screenType = intent.getIntExtra("screenType", 1);
            if (screenType == 1) {
                // Same rule as AarPcActivity: screenType 1 locks portrait, and other values
                // request landscape only when the device is currently portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setContentView(R.layout.activity_aar_pd);
        }
        final LinearLayout root = findViewById(R.id.root);
        final TextView title = findViewById(R.id.title);
        final ImageView back = findViewById(R.id.back);
        // The WebView is built in code and added to root with MATCH_PARENT in both directions.
        final WebView web = new WebView(this);
        root.addView(web, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (intent != null) {
            int witch = intent.getIntExtra("witch", 0);
            if (witch == 0) {
                title.setText("隐私政策");
                web.loadUrl("file:///android_asset/privacy.html");
            } else {
                title.setText("用户协议");
                web.loadUrl("file:///android_asset/user.html");
            }
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
