/*
 * Drives each row of MainActivity's tab_my page: the version and labels, the two settings switches
 * kept in Myapp.mSettings, the share targets, the agreement and privacy pages, feedback by mail
 * and the app-recommend list; SlipButton is also tested on its own. Row tests go through tap,
 * which builds a fresh MainActivity via myTab, clicks the row and returns the intent it started;
 * open then builds the target activity from that intent. Robolectric's shadow package manager
 * installs packages and registers resolve info, so the code's app lookups hit or miss as each case
 * needs.
 */
package com.lorreza.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorreza.flashlight.mycallback.OnChangedListener;
import com.lorreza.flashlight.ui.AppRecommend;
import com.lorreza.flashlight.ui.FeedbackActivity;
import com.lorreza.flashlight.ui.MainActivity;
import com.lorreza.flashlight.ui.SettingActivity;
import com.lorreza.flashlight.ui.ShareActivity;
import com.lorreza.flashlight.ui.SimpleWebView;
import com.lorreza.flashlight.util.LightUtil;
import com.lorreza.flashlight.view.SlipButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    private Application app;
    /**
     * Set by myTab and read by tap to fetch the intent that was started.
     */
    private Activity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared so the torch check in the settings test starts with no camera.
        LightUtil.camera = null;
    }

    private View myTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        // Rows are searched from the window's root view, reached through a view known to be on the
        // page.
        return main.findViewById(R.id.my_version).getRootView();
    }

    /** Taps a row of the 我的 tab and returns the screen it opens. */
    private Intent tap(int rowId) {
        myTab().findViewById(rowId).performClick();
        // Consumes the recorded intent; null if the click started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * A bare PackageInfo with only its name set is registered as installed.
     */
    private void install(String pkg) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void tabShowsVersionAndRows() {
        View root = myTab();
        assertEquals("V1.8", ((TextView) root.findViewById(R.id.my_version)).getText().toString());
        assertEquals("设置", text(root.findViewById(R.id.setting_layout)));
        assertEquals("分享", text(root.findViewById(R.id.share_layout)));
        assertEquals("用户协议", text(root.findViewById(R.id.protoco_layout)));
        assertEquals("隐私政策", text(root.findViewById(R.id.secret_layout)));
        assertEquals("意见反馈", text(root.findViewById(R.id.feed_layout)));
        // vivo channel: the recommendation row keeps its space but is hidden
        assertEquals(View.INVISIBLE, root.findViewById(R.id.recommend_layout).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.line8).getVisibility());
    }

    @Test
    public void settingsStoreAndTakeEffect() {
        SettingActivity s = open(SettingActivity.class, tap(R.id.setting_layout));
        SlipButton light = s.findViewById(R.id.setting_slip), screen = s.findViewById(R.id.screen_slip);
        light.performClick(); // both start on, so a tap stores off
        screen.performClick();
        // The getBoolean default is true, so a missing key would fail these asserts; only a stored
        // false passes.
        assertFalse(Myapp.mSettings.getBoolean(SettingActivity.SETTING_KEY, true));
        assertFalse(Myapp.mSettings.getBoolean(SettingActivity.SCREEN_KEY, true));
        // With the start setting off, no camera is opened.
        LightUtil.openLightForStart(s);
        assertNull(LightUtil.camera);
        // A second SettingActivity reads the stored values back from the preferences.
        SettingActivity again = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        again.findViewById(R.id.setting_slip).performClick(); // it now starts off
        assertTrue(Myapp.mSettings.getBoolean(SettingActivity.SETTING_KEY, false));
        // The screen setting was stored off, so the keep-screen-on flag is absent.
        assertEquals(0, again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * A fresh ShareActivity for each pick, so a previous pick's finishing does not carry over; the
     * item's own view is passed to the click.
     */
    private ShareActivity shareItem(Intent i, int pos) {
        ShareActivity a = open(ShareActivity.class, i);
        GridView grid = a.findViewById(R.id.share_girdview);
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        return a;
    }

    @Test
    public void shareToQqAndWechat() {
        Intent i = tap(R.id.share_layout);
        ShareActivity a = open(ShareActivity.class, i);
        GridView grid = a.findViewById(R.id.share_girdview);
        assertEquals("QQ", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_text)).getText());
        assertEquals("微信", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_text)).getText());
        // With neither target installed, each pick only toasts the matching string resource.
        shareItem(i, 0);
        assertEquals(app.getString(R.string.pac_qq), ShadowToast.getTextOfLatestToast());
        shareItem(i, 1);
        assertEquals(app.getString(R.string.pac_wechat), ShadowToast.getTextOfLatestToast());
        install("com.tencent.mm");
        // Once the second target's package is installed, the pick finishes the screen and starts
        // an intent that carries the real share intent in EXTRA_INTENT.
        a = shareItem(i, 1);
        assertTrue(a.isFinishing());
        Intent sent = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The image is shared as a content URI from the app's FileProvider, not as a file path.
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.lorreza.flashlight.fileprovider", uri.getAuthority());
    }

    @Test
    public void agreementAndPrivacyOpenTheirPages() {
        String[] urls = {"http://app-docs.example/ql/flashlight_user.html", "http://app-docs.example/ql/flashlight_secret.html"};
        int[] rows = {R.id.protoco_layout, R.id.secret_layout};
        for (int k = 0; k < 2; k++) {
            SimpleWebView w = open(SimpleWebView.class, tap(rows[k]));
            // The shadow WebView records the last URL passed to loadUrl.
            assertEquals(urls[k], shadowOf((WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl());
            w.findViewById(R.id.top_return).performClick();
            assertTrue(w.isFinishing());
        }
    }

    @Test
    public void feedbackGoesToMailApp() {
        // With activity checking on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, which drives the no-mail-app branch.
        shadowOf(app).checkActivities(true);
        FeedbackActivity f = open(FeedbackActivity.class, tap(R.id.feed_layout));
        View submit = f.findViewById(R.id.feedback_submit);
        // Submitting with both fields empty only shows a toast.
        submit.performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) f.findViewById(R.id.feedback_text)).setText("灯太暗");
        ((EditText) f.findViewById(R.id.feedback_contact)).setText("13800000000");
        submit.performClick();
        assertEquals("未找到邮件应用", ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());

        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@lorreza.example"));
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.example.mail";
        ri.activityInfo.name = "Compose";
        // Resolve info for this exact SENDTO intent lets the next submit find a handler.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(mail, ri);
        submit.performClick();
        Intent sent = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:feedback@lorreza.example", sent.getDataString());
        String body = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body must hold both the feedback text and the contact, and the screen finishes
        // after sending.
        assertTrue(body.contains("灯太暗") && body.contains("13800000000"));
        assertTrue(f.isFinishing());
    }

    @Test
    public void appRecommendListsSavedFile() throws Exception {
        // Three entries are written to .app_file in the files dir, the first for this app's own
        // package.
        FileWriter w = new FileWriter(new File(app.getFilesDir(), ".app_file"));
        w.write("{\"app\":[" + app("com.lorreza.flashlight", "本应用") + "," + app("com.example.torch", "手电")
                + "," + app("com.example.other", "另一个") + "]}");
        w.close();
        // The download time is stored as now, and the test expects the rows to come from the file
        // written above.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(AppRecommend.RECOMMEND_DOWN_TIME, System.currentTimeMillis()).commit();
        // Only the torch package is installed and given a launcher entry; the other stays absent.
        install("com.example.torch");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.torch");
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.example.torch";
        ri.activityInfo.name = "com.example.torch.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, ri);

        AppRecommend a = open(AppRecommend.class, new Intent(app, AppRecommend.class));
        assertEquals("应用推荐", ((TextView) a.findViewById(R.id.top_title)).getText());
        ListView list = a.findViewById(R.id.app_recommend);
        // Three entries give two rows, because the one for this app's own package is left out.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The row text is the entry's introduction with eight leading spaces.
        assertEquals("        手电介绍", ((TextView) row.findViewById(R.id.app_text)).getText().toString());
        // An installed app's button launches it; an absent app's button opens its appurl with
        // ACTION_VIEW.
        row.findViewById(R.id.app_btn).performClick();
        assertEquals("com.example.torch", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
        list.getAdapter().getView(1, null, list).findViewById(R.id.app_btn).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://dl.example/com.example.other.apk", page.getDataString());
    }

    /**
     * Builds one JSON object by concatenation with no escaping, so pkg and name must not contain
     * quotes or backslashes; appintroduce is name plus a fixed suffix, and the URLs are built from
     * pkg.
     */
    private static String app(String pkg, String name) {
        return "{\"appicon\":\"http://img.example/" + pkg + ".png\",\"appname\":\"" + name + "\",\"apppackage\":\"" + pkg
                + "\",\"appshort\":\"s\",\"appintroduce\":\"" + name + "介绍\",\"appurl\":\"http://dl.example/" + pkg
                + ".apk\",\"appurl_hw\":\"http://hw.example/" + pkg + "\"}";
    }

    @Test
    public void slipButtonTapFlipsAndReports() {
        // Starts unchecked; each click flips the state and reports the view and its new state.
        SlipButton b = new SlipButton(app);
        b.setChecked(false);
        // An array holds what the anonymous listener sees, since a captured local must be
        // effectively final.
        final Object[] got = new Object[2];
        b.setOnChangedListener(new OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean state) {
                got[0] = v;
                got[1] = state;
            }
        });
        b.performClick();
        assertSame(b, got[0]);
        assertEquals(true, got[1]);
        b.performClick();
        assertEquals(false, got[1]);
    }
}
