/*
 * Drives CzVipActivity as a user reaches it from the riddle tab's no-chance overlay, then checks
 * what the page shows, what it sends and what it refuses. Each test starts IndexActivity through
 * startAgreed, opens the VIP page with openFromNoChanceOverlay and builds it from the captured
 * intent with startWithWares before tapping its views. WeChat's payment answer is delivered by
 * calling onResp on a WXPayEntryActivity. The page's result is then handed back to IndexActivity
 * with receiveResult. Request counts and fields are read from the server's request log, which
 * clearRequestLog empties before every test.
 */
package com.lz.localgamecmydr;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lz.localgamecmydr.activity.CommonWebView;
import com.lz.localgamecmydr.activity.CommonWebViewWithoutParams;
import com.lz.localgamecmydr.activity.CzVipActivity;
import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.lz.localgamecmydr.MineTabTest.installWeChat;
import static com.lz.localgamecmydr.MineTabTest.lastFields;
import static com.lz.localgamecmydr.MineTabTest.tapAgain;
import static com.lz.localgamecmydr.MineTabTest.wxLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying VIP on CzVipActivity: the wares, the choice of a card, the agreement, the login and confirm
 * floats, the order, WeChat's payment answer and the caller's after-VIP action.
 */
public class CzVipTest extends AppTestBase {

    @Before
    public void clearRequestLog() {
        // Empties the shared server's request log so that counts and last fields read later come
        // only from this test's own requests.
        server.requests.clear();
    }

    /** The riddle tab's no-chance overlay offers VIP; its after-VIP action adds a refresh. */
    private static ShadowActivity.IntentForResult openFromNoChanceOverlay(IndexActivity index) {
        // Shows the overlay directly rather than spending the free refreshes first, then taps its
        // VIP button. The page must be started for a result with request code 10001. The returned
        // record keeps both the intent and that code, so the page's result can be handed back
        // later.
        index.showNoRefreshChanceFC();
        index.findViewById(R.id.fl_no_chance_czvip).performClick();
        ShadowActivity.IntentForResult started = shadowOf(index).getNextStartedActivityForResult();
        assertEquals(CzVipActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10001, started.requestCode);
        return started;
    }

    private static CzVipActivity startWithWares(ShadowActivity.IntentForResult started) {
        // Building from the intent IndexActivity sent keeps that intent's extras on the page.
        CzVipActivity vip = Robolectric.buildActivity(CzVipActivity.class, started.intent).setup().get();
        // The wait ends once the third card's name is filled in, which the test takes as the sign
        // that the wares have arrived.
        waitFor("the wares", () -> ((TextView) vip.findViewById(R.id.tv_name_cz3)).getText().length() > 0);
        return vip;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int priceColor(CzVipActivity vip, int id) {
        // Reads the colour the price is currently drawn in; the tests expect #be2d20 on the chosen
        // card and #8c5e45 on the others.
        return ((TextView) vip.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void theChosenWareIsOrderedAfterConfirming_andOnlyWeChatsPaidAnswerRunsTheAfterVipAction() {
        ActivityController<IndexActivity> index = startAgreed();
        installWeChat();
        wxLogin("wx-code-vip");
        // Counted before the purchase, so the after-VIP action can be checked at the end as
        // exactly one more refresh.
        int refreshes = prefs().getMYPageNumByUser();
        ShadowActivity.IntentForResult started = openFromNoChanceOverlay(index.get());
        CzVipActivity vip = startWithWares(started);
        View page = vip.getWindow().getDecorView();

        // The first card starts out chosen, as its price colour shows; the text checks read the
        // ware names, prices and descriptions the page filled in.
        assertEquals("月卡会员", text(page, R.id.tv_name_cz1));
        assertEquals("30", text(page, R.id.tv_price_cz2));
        assertEquals("¥ 128", text(page, R.id.tv_old_price_cz3));
        assertEquals("畅玩三个月", text(page, R.id.tv_des_cz2));
        assertEquals(Color.parseColor("#be2d20"), priceColor(vip, R.id.tv_price_cz1));

        // Choosing the second card moves the chosen colour from the first card to it. Ticking
        // fl_check_box accepts the service agreement, so the pay button goes on to the confirm
        // float instead of refusing.
        vip.findViewById(R.id.fl_cz2).performClick();
        assertEquals(Color.parseColor("#be2d20"), priceColor(vip, R.id.tv_price_cz2));
        assertEquals(Color.parseColor("#8c5e45"), priceColor(vip, R.id.tv_price_cz1));
        vip.findViewById(R.id.fl_check_box).performClick();
        vip.findViewById(R.id.fl_lijikaitong).performClick();
        ViewGroup floatView = vip.findViewById(R.id.fl_float);
        // The confirm float repeats the chosen card's price and name before any order is placed.
        assertEquals("30", text(floatView, R.id.tv_money));
        assertEquals("季卡会员", text(floatView, R.id.tv_des));
        floatView.findViewById(R.id.tv_confirm).performClick();
        // The order counts as answered once exactly one createOrder request has been sent and
        // IndexActivity holds a pay-success callback. settle then gives the float time to close.
        waitFor("the order and its answer", () -> sent("/createOrder.ashx", null) == 1 && index.get().getiOnPaySuccess() != null);
        settle(300);
        // waresid 2 is the second card, the one chosen above; a child count of zero shows the
        // float was emptied.
        assertEquals("2", lastFields("/createOrder.ashx").get("waresid"));
        assertEquals(0, floatView.getChildCount());

        // WeChat has not answered: nothing is paid.
        assertFalse(vip.isFinishing());
        assertFalse(prefs().getIsVip());

        PayResp paid = new PayResp();
        // errCode 0 is WeChat's success code. Delivered through WXPayEntryActivity.onResp, it
        // finishes the VIP page, shows the upgrade toast and stores the VIP flag.
        paid.errCode = 0;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(paid);
        assertTrue(vip.isFinishing());
        assertEquals("VIP升级成功，已开启无限畅玩", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getIsVip());
        // The finished page's result code and intent are passed back to IndexActivity, whose
        // after-VIP action adds one refresh.
        shadowOf(index.get()).receiveResult(started.intent, shadowOf(vip).getResultCode(), shadowOf(vip).getResultIntent());
        assertEquals(refreshes + 1, prefs().getMYPageNumByUser());
    }

    @Test
    public void payIsRefusedWithoutWeChatLoginAgreementOrAWareOnSale() {
        ActivityController<IndexActivity> index = startAgreed();
        CzVipActivity vip = startWithWares(openFromNoChanceOverlay(index.get()));
        View pay = vip.findViewById(R.id.fl_lijikaitong);
        // With WeChat not installed, both the pay button and the customer-service button only
        // toast that WeChat is missing.
        pay.performClick();
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        vip.findViewById(R.id.iv_kefu).performClick();
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // Not logged in: the login float, whose login asks for its own agreement first.
        installWeChat();
        tapAgain(vip.findViewById(R.id.iv_kefu));
        // Once WeChat is installed, the customer-service button answers with the too-old-version
        // toast instead.
        assertEquals("微信版本过低，请先升级微信", ShadowToast.getTextOfLatestToast());
        tapAgain(pay);
        ViewGroup floatView = vip.findViewById(R.id.fl_float);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        floatView.findViewById(R.id.tv_login).performClick();
        assertEquals("请先勾选同意用户协议与隐私政策", ShadowToast.getTextOfLatestToast());
        floatView.findViewById(R.id.iv_check_box).performClick();
        tapAgain(floatView.findViewById(R.id.tv_login));
        wxLogin("wx-code-float");
        // After the WeChat login the float is both hidden and emptied.
        assertEquals(View.GONE, floatView.getVisibility());
        assertEquals(0, floatView.getChildCount());

        // A ware not on sale, then the service agreement not ticked.
        vip.findViewById(R.id.fl_cz3).performClick();
        // The third card is not on sale, so paying toasts instead of opening a float. The first
        // card then passes that check but stops at the unticked service agreement.
        tapAgain(pay);
        assertEquals("永久会员暂未开放", ShadowToast.getTextOfLatestToast());
        vip.findViewById(R.id.fl_cz1).performClick();
        tapAgain(pay);
        assertEquals("请先同意会员服务协议", ShadowToast.getTextOfLatestToast());
        assertEquals(0, floatView.getChildCount());
        // None of the refused attempts sent a createOrder request, counted from the log cleared
        // before this test.
        assertEquals(0, sent("/createOrder.ashx", null));

        // The agreements: the service one is the server's page with the session, the user one the asset.
        vip.findViewById(R.id.tv_huiyuanxieyi).performClick();
        // Each started intent is built into its own activity, so the URL its WebView loaded can be
        // read from the WebView's shadow.
        CommonWebView service = Robolectric.buildActivity(CommonWebView.class, shadowOf(vip).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) service.findViewById(R.id.webview)).getLastLoadedUrl();
        // The URL doubles as the assertion message, so a mismatch prints it in full.
        assertTrue(url, url.contains("vip_fwxy.aspx?userid=" + prefs().getUserid() + "&token="));
        vip.findViewById(R.id.tv_yonghuxieyi).performClick();
        CommonWebViewWithoutParams user = Robolectric.buildActivity(CommonWebViewWithoutParams.class, shadowOf(vip).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/yonghuxieyi.html", shadowOf((WebView) user.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
