/*
 * Drives the Mine tab of IndexActivity under Robolectric and checks what the page shows and which
 * requests reach the test server. Helpers stand in for the phone side: installWeChat registers a
 * WeChat package, wxLogin hands WXEntryActivity a granted login, and openMine taps the tab and
 * returns the fragment's view once the level-count request has gone out. Each test starts the app
 * through startAgreed, acts through view clicks, and waits on request counts or view text before
 * asserting. The request log on server is shared and is emptied before every test, so counts start
 * from zero in each one.
 */
package com.lz.localgamecmydr;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.localgamecmydr.activity.AboutUsActivity;
import com.lz.localgamecmydr.activity.AccountActivity;
import com.lz.localgamecmydr.activity.ActivityShare;
import com.lz.localgamecmydr.activity.CommonWebViewWithoutParams;
import com.lz.localgamecmydr.activity.CzVipActivity;
import com.lz.localgamecmydr.activity.FanKuiActivity;
import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.activity.ZhuXiaoActivity;
import com.lz.localgamecmydr.bean.MiYuBean;
import com.lz.localgamecmydr.fragment.FragmentMine;
import com.lz.localgamecmydr.utils.HTTPUtils.HttpUtil;
import com.lz.localgamecmydr.utils.db.DbService;
import com.lz.localgamecmydr.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Mine tab and the pages it opens: header by login state, WeChat login, logout, level and
 * collection counts, agreement pages, feedback, about, the share sheet and account deletion.
 */
public class MineTabTest extends AppTestBase {

    /** Counts below are of this test's requests alone. */
    @Before
    public void clearRequestLog() {
        // Equality checks such as == 2 and == 0 depend on this, because a log left over from an
        // earlier test would push them past their expected values.
        server.requests.clear();
    }

    /** The fields of the latest request on a path ending so. */
    static Map<String, String> lastFields(String pathEnd) {
        // Scanning from the end returns the newest match, so if feedback were sent twice the
        // second content would win. The lock is held for the whole scan so the size and the
        // indexes stay consistent with anything else that locks the same list.
        synchronized (server.requests) {
            for (int i = server.requests.size() - 1; i >= 0; i--) {
                if (server.requests.get(i).path.endsWith(pathEnd)) {
                    return server.requests.get(i).fields;
                }
            }
        }
        // Reaching here means no path matched, and the test fails with the path in the message
        // instead of handing null to a caller.
        throw new AssertionError("nothing sent to " + pathEnd);
    }

    /** Makes WeChat look installed, as a phone that has it would. */
    static void installWeChat() {
        // Both package-name fields are filled so that lookups of com.tencent.mm through the
        // application's package manager find the package.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Plays WeChat's part: hands the app's callback activity a granted login with that code. */
    static void wxLogin(String code) {
        // The login count is taken before the callback runs, so the wait below passes only on a
        // request made after this call and not on one left from earlier in the test.
        int logins = sent("/WxLogin.ashx", null);
        // setup() takes the activity through create, start and resume, so onResp reaches a live
        // activity.
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class).setup();
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 is the SDK's success code, so the response reads as a granted login.
        resp.errCode = 0;
        resp.code = code;
        entry.get().onResp(resp);
        // Both conditions are needed: the request alone may show before the answer is stored, and
        // the flag alone could still be set from an earlier login.
        waitFor("the WeChat login answer", () -> sent("/WxLogin.ashx", null) > logins && prefs().getIsWxLogin());
        settle(200);
    }

    /** Taps the Mine tab and returns its page once it has asked for the level counts. */
    static View openMine(ActivityController<IndexActivity> index) {
        // This follows the same pattern as wxLogin: count before the tap and wait for one more, so
        // a request from an earlier visit to the tab does not satisfy the wait.
        int queries = sent("/miyu.ashx", "queryUserLevelLj");
        index.get().findViewById(R.id.rl_menu_mine).performClick();
        waitFor("the level counts", () -> sent("/miyu.ashx", "queryUserLevelLj") > queries);
        settle(300);
        // The page is found by fragment type rather than by id, so the first FragmentMine attached
        // to the index activity is the one returned.
        for (Fragment fragment : index.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentMine) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no Mine tab");
    }

    /** Taps a view that was tapped before, past AntiShake's 500 ms. */
    static void tapAgain(View view) {
        // 600 ms leaves a 100 ms margin over the 500 ms window. Under Robolectric,
        // SystemClock.sleep moves the shadowed clock forward rather than blocking the thread.
        SystemClock.sleep(600);
        view.performClick();
        // Idling the main looper runs whatever the click posted, such as a toast or an activity
        // start, before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Going through the window's decor view makes any view in the activity's layout reachable by
     * id.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Takes the next intent the given activity started, checks it names the expected class, then
     * builds and sets up that class with the same intent so its extras reach onCreate. Each call
     * consumes one started intent, so calls must follow the clicks in the same order.
     */
    private static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " not started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void loggedOutHeader_countsAndTheAgreementGateBeforeWeChat() throws Exception {
        ActivityController<IndexActivity> index = startAgreed();
        IndexActivity activity = index.get();
        // Two levels of zh and one of dw passed in earlier games, and one riddle collected.
        for (String[] passed : new String[][]{{"zh", "第2关"}, {"dw", "第1关"}}) {
            HashMap<String, String> level = new HashMap<>();
            level.put("action", "updateUserLevel");
            level.put("mtype", passed[0]);
            level.put("level", passed[1]);
            // The updates go through the app's own HttpUtil with no callback, so the server stores
            // the levels just as it would for finished games.
            HttpUtil.getInstance().postFormRequest(activity, "https://app.example//miniapp/miyu/miyu.ashx", level, "", null);
        }
        // Waiting for both updates keeps the tab from reading its counts before the levels are
        // stored.
        waitFor("the level updates", () -> sent("/miyu.ashx", "updateUserLevel") == 2);
        MiYuBean bean = new MiYuBean();
        bean.setMyid("7");
        bean.setMimian("m");
        bean.setMidi("d");
        // The collected riddle is stored only in the local database through DbService, and it is
        // the single item behind the 1 in tv_sc.
        assertTrue(DbService.getInstance().insertCollectMY(activity, bean));

        View mine = openMine(index);
        // The counts arrive asynchronously, hence the wait. zh shows 2 for level 第2关, tv_cdw shows
        // 1 for dw's 第1关, and tv_czw and tv_njjzw stay at 0 because nothing was sent for them.
        waitFor("the counts", () -> "2".equals(text(mine, R.id.tv_zh)) && "1".equals(text(mine, R.id.tv_sc)));
        assertEquals("1", text(mine, R.id.tv_cdw));
        assertEquals("0", text(mine, R.id.tv_czw));
        assertEquals("0", text(mine, R.id.tv_njjzw));
        assertEquals("立即登录", text(mine, R.id.tv_nick_name));
        // Logged out, the agreement row shows while the profile and logout entries are hidden.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_yonghuxieyi_yinsizhengce).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.fl_gerenziliao).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.ll_logout).getVisibility());

        // Without the agreement ticked, then without WeChat.
        View head = mine.findViewById(R.id.ll_head_click_area);
        head.performClick();
        assertEquals("请先勾选同意用户协议与隐私政策", ShadowToast.getTextOfLatestToast());
        mine.findViewById(R.id.iv_check_box).performClick();
        // The head was tapped a moment ago, so a plain click would be dropped by AntiShake;
        // tapAgain waits past its window.
        tapAgain(head);
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Neither refused tap made a login request.
        assertEquals(0, sent("/WxLogin.ashx", null));
    }

    @Test
    public void weChatLoginShowsTheUser_andLogoutRestoresTheLoggedOutHeader() {
        ActivityController<IndexActivity> index = startAgreed();
        View mine = openMine(index);
        // Installing WeChat before the head tap is what lets this tap get past the not-installed
        // toast seen in the logged-out test.
        installWeChat();
        mine.findViewById(R.id.iv_check_box).performClick();
        mine.findViewById(R.id.ll_head_click_area).performClick();

        // The guest userid is kept from before the login so the test can show that the WeChat
        // login keeps the same id rather than issuing a new one.
        String guest = prefs().getUserid();
        wxLogin("wx-code-mine");
        assertEquals(guest, prefs().getUserid());
        assertTrue(prefs().getIsWxLogin());
        waitFor("the user's nickname", () -> "微信用户".equals(text(mine, R.id.tv_nick_name)));
        ImageView head = mine.findViewById(R.id.iv_head);
        waitFor("the user's avatar", () -> {
            // Glide loads once the view has been drawn at its size.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The avatar counts as loaded once its drawable no longer comes from the head_default
            // resource.
            return head.getDrawable() != null && shadowOf(head.getDrawable()).getCreatedFromResId() != R.mipmap.head_default;
        });
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_haslogin_area).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.ll_yonghuxieyi_yinsizhengce).getVisibility());
        // The VIP request is waited for before tv_vip_info is read, so the text is checked after
        // the tab has asked for it.
        waitFor("the VIP info asked for", () -> sent("/vip.ashx", "getUserVipInfo") > 0);
        assertEquals("升级尊享专属权益", text(mine, R.id.tv_vip_info));

        // Logout takes effect within the click: the checks below run without any wait.
        mine.findViewById(R.id.ll_logout).performClick();
        assertFalse(prefs().getIsWxLogin());
        assertEquals("立即登录", text(mine, R.id.tv_nick_name));
        assertEquals(View.GONE, mine.findViewById(R.id.ll_logout).getVisibility());
        // The agreement must be ticked again.
        tapAgain(mine.findViewById(R.id.ll_head_click_area));
        assertEquals("请先勾选同意用户协议与隐私政策", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreementPagesFeedbackAboutAndVipOpenFromTheTab() throws Exception {
        ActivityController<IndexActivity> index = startAgreed();
        IndexActivity activity = index.get();
        View mine = openMine(index);

        // Ids are carried as strings so each row pairs a view id with the asset file its page must
        // load.
        String[][] pages = {{"" + R.id.fl_yinsizhengce, "yinsizhengce.html"}, {"" + R.id.tv_xieyi, "yonghuxieyi.html"}};
        for (String[] page : pages) {
            mine.findViewById(Integer.parseInt(page[0])).performClick();
            CommonWebViewWithoutParams web = startNext(activity, CommonWebViewWithoutParams.class);
            WebView webView = web.findViewById(R.id.webview);
            // Each agreement page is a local asset, so the test checks the file URL the WebView
            // loaded and that the asset exists.
            assertEquals("file:///android_asset/" + page[1], shadowOf(webView).getLastLoadedUrl());
            assertNotNull(web.getAssets().open(page[1]));
        }

        mine.findViewById(R.id.fl_yijianfankui).performClick();
        FanKuiActivity fanKui = startNext(activity, FanKuiActivity.class);
        // This first send has empty content and is refused with a toast, sending no request.
        fanKui.findViewById(R.id.tv_send).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) fanKui.findViewById(R.id.et_content)).setText("  谜底太难了  ");
        // tv_send was tapped just before, so tapAgain is needed to get past AntiShake.
        tapAgain(fanKui.findViewById(R.id.tv_send));
        // The feedback page finishing is the sign that the answer came back.
        waitFor("the feedback sent", fanKui::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // Exactly one addFeedback request, because the empty attempt sent nothing.
        assertEquals(1, sent("/feedback.ashx", "addFeedback"));
        assertEquals("谜底太难了", lastFields("/feedback.ashx").get("content"));

        mine.findViewById(R.id.fl_guanyuwomen).performClick();
        AboutUsActivity about = startNext(activity, AboutUsActivity.class);
        // Only the prefix is checked, so the test does not depend on the build's version name.
        assertTrue(text(about, R.id.tv_version).startsWith("版本号："));

        mine.findViewById(R.id.view_vip_info_click_area).performClick();
        // The VIP page is started for a result with request code 10001, unlike the plain starts
        // above.
        ShadowActivity.IntentForResult vip = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CzVipActivity.class.getName(), vip.intent.getComponent().getClassName());
        assertEquals(10001, vip.requestCode);
    }

    @Test
    public void shareSheetCopiesTheShareTextAndCloses() {
        ActivityController<IndexActivity> index = startAgreed();
        IndexActivity activity = index.get();
        View mine = openMine(index);
        mine.findViewById(R.id.iv_share).performClick();
        ActivityShare share = startNext(activity, ActivityShare.class);
        // The share text is held URL-encoded on IndexActivity and is decoded here to compare it
        // with the clipboard.
        String shareText = URLDecoder.decode(activity.getmStringShareInfo());
        assertEquals("快来和我一起猜谜语、玩成语！", shareText);

        // The copy notice starts INVISIBLE rather than GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, share.findViewById(R.id.ll_success_des).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        share.findViewById(R.id.ll_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shareText, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(View.VISIBLE, share.findViewById(R.id.ll_success_des).getVisibility());
        // 2.6 s of main-looper time is past the delay after which the sheet hides the notice
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(View.INVISIBLE, share.findViewById(R.id.ll_success_des).getVisibility());

        share.findViewById(R.id.iv_close).performClick();
        assertTrue(share.isFinishing());
    }

    @Test
    public void deletingTheAccountClearsTheSessionAndShowsTheLoggedOutTab() throws Exception {
        ActivityController<IndexActivity> index = startAgreed();
        IndexActivity activity = index.get();
        // Logging in before the tab opens means the tab is built with the logged-in header, so the
        // profile entry can be tapped.
        wxLogin("wx-code-account");
        View mine = openMine(index);
        // This is the id the account page must show, and the one the deletion later clears.
        String userid = prefs().getUserid();

        mine.findViewById(R.id.fl_gerenziliao).performClick();
        ShadowActivity.IntentForResult toAccount = shadowOf(activity).getNextStartedActivityForResult();
        // The account page is started for a result with code 10000, so the tab can react when that
        // page returns.
        assertEquals(10000, toAccount.requestCode);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, toAccount.intent).setup().get();
        assertEquals(userid, text(account, R.id.tv_userid));
        account.findViewById(R.id.fl_zhuxiao).performClick();
        ShadowActivity.IntentForResult toZhuXiao = shadowOf(account).getNextStartedActivityForResult();
        ZhuXiaoActivity zhuXiao = Robolectric.buildActivity(ZhuXiaoActivity.class, toZhuXiao.intent).setup().get();

        // Cancelling asks nothing of the server.
        View start = zhuXiao.findViewById(R.id.tv_start_zhuxiao);
        start.performClick();
        tapInDialog("取消注销");
        settle(300);
        assertEquals(0, sent("/account.ashx", "WriteOff"));

        // The start button was just tapped, so tapAgain is needed to get past AntiShake.
        tapAgain(start);
        tapInDialog("开始注销");
        // The request and the dialog's confirm button are both waited for, since the button shows
        // only once the deletion has been answered.
        waitFor("the account deleted", () -> sent("/account.ashx", "WriteOff") == 1
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了") != null);
        // The local userid survives until the final dialog is confirmed and is cleared only by
        // that tap.
        assertEquals(userid, prefs().getUserid());
        tapInDialog("知道了");
        assertTrue(zhuXiao.isFinishing());
        // Afterwards the session is gone: the userid is empty and the WeChat login flag is off.
        assertEquals("", prefs().getUserid());
        assertFalse(prefs().getIsWxLogin());

        // The results travel back as Android hands them on.
        shadowOf(account).receiveResult(toZhuXiao.intent, shadowOf(zhuXiao).getResultCode(), shadowOf(zhuXiao).getResultIntent());
        assertTrue(account.isFinishing());
        // Handing the account page's result to the index activity is what turns the tab back to
        // its logged-out state, which the checks below read.
        shadowOf(activity).receiveResult(toAccount.intent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        assertEquals("立即登录", text(mine, R.id.tv_nick_name));
        assertEquals(View.GONE, mine.findViewById(R.id.fl_gerenziliao).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_yonghuxieyi_yinsizhengce).getVisibility());
    }
}
