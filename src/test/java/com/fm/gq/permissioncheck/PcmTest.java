/*
 * Tests PCM.lunchPC, the consent screen AarPcActivity it starts, and the policy page AarPdActivity
 * that the screen's links open. launch starts the host and calls lunchPC with a Result that
 * records "pass" or "close" in results. It then builds the started activity through create, start
 * and resume. Cases cover each screen's orientation and close button, a back press that is
 * ignored, how the launcher icon is shown, and the two links in the protocol text.
 */
package com.fm.gq.permissioncheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberex.tsone.Host;
import com.calberex.tsone.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PcmTest {
    /**
     * Callbacks are recorded in order, and each test gets a fresh list because JUnit makes a new
     * instance per test.
     */
    private final List<String> results = new ArrayList<>();

    private AarPcActivity launch(int pageType, int screenType) {
        MainActivity host = Host.launch();
        PCM.lunchPC(host, pageType, screenType, new PCM.Result() {
            @Override
            public void onPass() {
                results.add("pass");
            }

            @Override
            public void onClose() {
                results.add("close");
            }
        });
        // Only the target class is checked here; the extras the plug-in passes are checked in
        // ControlTest.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AarPcActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AarPcActivity.class, started).setup().get();
    }

    @Test
    public void passReportsAndFinishesPortraitWithoutClose() {
        AarPcActivity pc = launch(1, 1);
        // With arguments 1, 1 the screen is portrait, has no close button, and a back press does
        // not finish it.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, pc.getRequestedOrientation());
        assertEquals(View.GONE, pc.findViewById(R.id.close).getVisibility());
        pc.onBackPressed();
        assertTrue(!pc.isFinishing());
        pc.findViewById(R.id.pass).performClick();
        assertEquals("[pass]", results.toString());
        assertTrue(pc.isFinishing());
    }

    @Test
    public void portraitShowsAnAdaptiveLauncherIcon() {
        Context app = RuntimeEnvironment.getApplication();
        // A white background with the app icon as foreground is registered as the launcher icon.
        Drawable icon = new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), app.getDrawable(com.calberex.tsone.R.drawable.app_icon));
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), icon);
        // Built straight from an intent that carries only screenType 1, with no host.
        AarPcActivity pc = Robolectric.buildActivity(AarPcActivity.class, new Intent().putExtra("screenType", 1)).setup().get();
        // The icon view must hold a BitmapDrawable, so the adaptive icon is drawn into a bitmap of
        // the icon's intrinsic width.
        Bitmap shown = ((BitmapDrawable) ((ImageView) pc.findViewById(R.id.icon)).getDrawable()).getBitmap();
        assertEquals(icon.getIntrinsicWidth(), shown.getWidth());
    }

    @Test
    public void closeReportsAndFinishesLandscape() {
        AarPcActivity pc = launch(2, 2);
        // With arguments 2, 2 the screen is landscape and shows the close button.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, pc.getRequestedOrientation());
        assertEquals(View.VISIBLE, pc.findViewById(R.id.close).getVisibility());
        assertEquals("同意并进入", ((Button) pc.findViewById(R.id.pass)).getText().toString());
        pc.findViewById(R.id.close).performClick();
        assertEquals("[close]", results.toString());
        assertTrue(pc.isFinishing());
    }

    @Test
    public void privacyLinkOpensPolicyPage() {
        assertPolicyPage(launch(2, 1), 0, "隐私政策", "file:///android_asset/privacy.html");
    }

    @Test
    public void userLinkOpensAgreementPageInLandscape() {
        assertPolicyPage(launch(2, 2), 1, "用户协议", "file:///android_asset/user.html");
    }

    private void assertPolicyPage(AarPcActivity pc, int link, String title, String url) {
        TextView protocol = pc.findViewById(R.id.protocol);
        Spanned text = (Spanned) protocol.getText();
        // The protocol text carries exactly two clickable spans: index 0 is the privacy policy and
        // index 1 the user agreement.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        ClickableSpan span = spans[link];
        assertEquals("《" + title + "》", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        // The span is invoked directly rather than through a touch, and the policy page must be
        // the next started activity.
        span.onClick(protocol);

        Intent started = shadowOf(pc).getNextStartedActivity();
        ActivityController<AarPdActivity> controller = Robolectric.buildActivity(AarPdActivity.class, started).setup();
        AarPdActivity pd = controller.get();
        assertEquals(title, ((TextView) pd.findViewById(R.id.title)).getText().toString());
        LinearLayout root = pd.findViewById(R.id.root);
        // The WebView is expected as root's last child.
        WebView web = (WebView) root.getChildAt(root.getChildCount() - 1);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        pd.findViewById(R.id.back).performClick();
        assertTrue(pd.isFinishing());
    }
}
