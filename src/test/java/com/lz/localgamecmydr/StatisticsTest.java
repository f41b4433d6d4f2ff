package com.lz.localgamecmydr;

import android.view.View;

import com.lz.localgamecmydr.activity.IndexActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The statistics reports: taps on the views the server lists in tj_points, and finished ads.
 */
public class StatisticsTest extends AppTestBase {

    @Test
    public void aTrackedTapAndAFinishedRewardedAdAreReported_anUntrackedTapIsNot() {
        IndexActivity activity = startAgreed().get();
        View answer = activity.findViewById(R.id.ll_today_anwser_ad);
        waitFor("today's riddle", answer::isShown);
        int taps = sent("/tongji.ashx", "addTapTj");
        int ads = sent("/adtongji.ashx", "addAdAction");
        // The server lists the path of today's "show the answer after an ad" button.
        answer.performClick();
        waitFor("both reports", () -> sent("/tongji.ashx", "addTapTj") > taps && sent("/adtongji.ashx", "addAdAction") > ads);
        assertEquals("1001", lastField("/tongji.ashx", "addTapTj", "tapid"));
        assertEquals("mryc", lastField("/adtongji.ashx", "addAdAction", "scene"));

        activity.findViewById(R.id.iv_czvip_btn).performClick();
        settle(300);
        assertEquals(taps + 1, sent("/tongji.ashx", "addTapTj"));
    }
}
