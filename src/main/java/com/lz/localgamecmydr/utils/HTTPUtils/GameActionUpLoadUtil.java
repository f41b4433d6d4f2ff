package com.lz.localgamecmydr.utils.HTTPUtils;

import android.content.Context;

import java.util.HashMap;

/**
 * Reports a played ad (scene, ad type, code id, clicks) to the statistics service beside tongji.ashx.
 */
public class GameActionUpLoadUtil {

    public static void submitAdAction(Context context, String scene, String adType, String codeid, int clickCnt) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "addAdAction");
        params.put("scene", scene);
        params.put("adtype", adType);
        params.put("codeid", codeid);
        params.put("clickcnt", "" + clickCnt);
        HttpUtil.getInstance().postFormRequest(context, "https://app.sample-api.example//webservice/game/adtongji.ashx", params, "", null);
    }
}
