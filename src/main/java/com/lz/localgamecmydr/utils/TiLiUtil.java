/*
 * Tracks per-scene tili use for non-VIP users in SharedPreferencesUtil. Each method first resolves
 * the scene: a fully configured parent scene from IndexActivity takes over both the config and the
 * storage key, so child scenes share one pool. Otherwise the scene's own config applies, else
 * defaults of 3 normal, 0 extra and a 1-day reset. Two counters are kept: a normal count that
 * resets after the reset period, and an extra count that none of these methods reset. cutTili
 * spends, hasTili and getHasTiliCnt check, and clearTili zeroes the normal count.
 */
package com.lz.localgamecmydr.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.bean.TiliBeanIndex;
import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;

public class TiLiUtil {
    /***
     * 获取当前场景是否有体力
     * @param context
     * @return
     */
    public static boolean hasTili(Context context,String scene) {
        if (UserAccountUtil.canUseVip(context))
        {
            return true;
        }
        Activity activity = AppManager.getInstance().getActivity(IndexActivity.class);
        boolean hasTili = true;
        int tlNum = 3;
        int tlNumZs = 0;
        int tlResetDay = 1;
        //查询是否有更上级的场景
        if (activity != null) {
            IndexActivity indexActivity = (IndexActivity) activity;
            TiliBeanIndex parentScene = indexActivity.getParentScene(scene);
            //如果父级场景不为空，则使用父级场景的体力配置信息
            if (parentScene != null && !TextUtils.isEmpty(parentScene.getScene()) && !TextUtils.isEmpty(parentScene.getTl_num())
                    && !TextUtils.isEmpty(parentScene.getTl_num_zs()) && !TextUtils.isEmpty(parentScene.getTl_reset_day()))
            {
                scene = parentScene.getScene();
                tlNum = Integer.parseInt(parentScene.getTl_num());
                tlNumZs = Integer.parseInt(parentScene.getTl_num_zs());
                tlResetDay = Integer.parseInt(parentScene.getTl_reset_day());
            }
            else
            {
                TiliBeanIndex currentScene = indexActivity.getCurrentScene(scene);
                //如果场景体力值不为空，则使用场景自身的体力配置信息
                if (currentScene != null && !TextUtils.isEmpty(currentScene.getTl_num())
                        && !TextUtils.isEmpty(currentScene.getTl_num_zs()) && !TextUtils.isEmpty(currentScene.getTl_reset_day())) {
                    tlNum = Integer.parseInt(currentScene.getTl_num());
                    tlNumZs = Integer.parseInt(currentScene.getTl_num_zs());
                    tlResetDay = Integer.parseInt(currentScene.getTl_reset_day());
                }
            }
        }
        long spentTiliTime = SharedPreferencesUtil.getInstance(context).getSpentTiliTime(scene);
        // Days are counted from the time cutTili stamps on a normal spend.
        long dayDiffer = com.lz.lzadutis.utils.CalendarUtil.getDayDiffer(spentTiliTime, System.currentTimeMillis());
        //判断是否已到体力重置天数
        if (dayDiffer >= tlResetDay) {
            SharedPreferencesUtil.getInstance(context).setSpendTiLiCnt(scene,0);
        }
        else {
            int spendTiLiCnt = SharedPreferencesUtil.getInstance(context).getSpendTiLiCnt(scene);
            int spendNewPersonTiLiCnt = SharedPreferencesUtil.getInstance(context).getSpendNewPersonTiLiCnt(scene);
            // A tlNum of 0 or less means no limit. Example: tlNum 3, tlNumZs 2, with 3 normal and
            // 2 extra spent, gives 5 >= 5, so there is no tili.
            if (tlNum > 0 && (spendTiLiCnt + spendNewPersonTiLiCnt >= tlNum + tlNumZs)) {
                hasTili = false;
            }
        }
        return hasTili;
    }

    /***
     * 用掉一个体力
     * @param context
     */
    public static void cutTili(Context context,String scene) {
        if (UserAccountUtil.canUseVip(context))
        {
            return;
        }
        Activity activity = AppManager.getInstance().getActivity(IndexActivity.class);
        int tlNumZs = 0;
        if (activity != null)
        {
            IndexActivity indexActivity = (IndexActivity) activity;
            TiliBeanIndex parentScene = indexActivity.getParentScene(scene);
            //如果父级场景不为空，则使用父级场景的体力配置信息
            if (parentScene != null && !TextUtils.isEmpty(parentScene.getScene()) && !TextUtils.isEmpty(parentScene.getTl_num())
                    && !TextUtils.isEmpty(parentScene.getTl_num_zs()) && !TextUtils.isEmpty(parentScene.getTl_reset_day()))
            {
                scene = parentScene.getScene();
                tlNumZs = Integer.parseInt(parentScene.getTl_num_zs());
            }
            else {
                TiliBeanIndex currentScene = indexActivity.getCurrentScene(scene);
                //如果场景体力值不为空，则使用场景自身的体力配置信息
                if (currentScene != null && !TextUtils.isEmpty(currentScene.getTl_num())
                        && !TextUtils.isEmpty(currentScene.getTl_num_zs()) && !TextUtils.isEmpty(currentScene.getTl_reset_day())) {
                    tlNumZs = Integer.parseInt(currentScene.getTl_num_zs());
                }
            }
        }

        int spendNewPersonTiLiCnt = SharedPreferencesUtil.getInstance(context).getSpendNewPersonTiLiCnt(scene);
        if (spendNewPersonTiLiCnt < tlNumZs)
        {
            //使用新用户额外赠送的体力
            spendNewPersonTiLiCnt += 1;
            SharedPreferencesUtil.getInstance(context).setSpendNewPersonTiLiCnt(scene, spendNewPersonTiLiCnt);
        }
        else {
            //正常使用体力
            int spendTiLiCnt = SharedPreferencesUtil.getInstance(context).getSpendTiLiCnt(scene);
            spendTiLiCnt += 1;
            SharedPreferencesUtil.getInstance(context).setSpendTiLiCnt(scene, spendTiLiCnt);
            // Only normal spends are timestamped, so the reset period runs from the latest normal
            // spend, not the first.
            SharedPreferencesUtil.getInstance(context).setSpentTiliTime(scene,System.currentTimeMillis());
        }
    }

    /***
     * 清空体力值
     * @param context
     * @param scene
     */
    public static void clearTili(Context context,String scene) {
        Activity activity = AppManager.getInstance().getActivity(IndexActivity.class);
        if (activity != null)
        {
            IndexActivity indexActivity = (IndexActivity) activity;
            TiliBeanIndex parentScene = indexActivity.getParentScene(scene);
            //如果父级场景不为空，则使用父级场景
            if (parentScene != null && !TextUtils.isEmpty(parentScene.getScene()) && !TextUtils.isEmpty(parentScene.getTl_num())
                    && !TextUtils.isEmpty(parentScene.getTl_num_zs()) && !TextUtils.isEmpty(parentScene.getTl_reset_day()))
            {
                scene = parentScene.getScene();
            }
        }
        SharedPreferencesUtil.getInstance(context).setSpendTiLiCnt(scene,0);
    }

    /***
     * 获取场景剩余体力值
     * @param context
     * @param scene
     * @return
     */
    public static int getHasTiliCnt(Context context, String scene) {
        int remainTiliCnt = 0;
        Activity activity = AppManager.getInstance().getActivity(IndexActivity.class);
        int tlNum = 3;
        int tlNumZs = 0;
        int tlResetDay = 1;
        if (activity != null)
        {
            IndexActivity indexActivity = (IndexActivity) activity;
            TiliBeanIndex parentScene = indexActivity.getParentScene(scene);
            //如果父级场景不为空，则使用父级场景的体力配置信息
            if (parentScene != null && !TextUtils.isEmpty(parentScene.getScene()) && !TextUtils.isEmpty(parentScene.getTl_num())
                    && !TextUtils.isEmpty(parentScene.getTl_num_zs()) && !TextUtils.isEmpty(parentScene.getTl_reset_day()))
            {
                scene = parentScene.getScene();
                tlNum = Integer.parseInt(parentScene.getTl_num());
                tlNumZs = Integer.parseInt(parentScene.getTl_num_zs());
                tlResetDay = Integer.parseInt(parentScene.getTl_reset_day());
            }
            else
            {
                TiliBeanIndex currentScene = indexActivity.getCurrentScene(scene);
                //如果场景体力值不为空，则使用场景自身的体力配置信息
                if (currentScene != null && !TextUtils.isEmpty(currentScene.getTl_num())
                        && !TextUtils.isEmpty(currentScene.getTl_num_zs()) && !TextUtils.isEmpty(currentScene.getTl_reset_day())) {
                    tlNum = Integer.parseInt(currentScene.getTl_num());
                    tlNumZs = Integer.parseInt(currentScene.getTl_num_zs());
                    tlResetDay = Integer.parseInt(currentScene.getTl_reset_day());
                }
            }
        }
        int spendNewPersonTiLiCnt = SharedPreferencesUtil.getInstance(context).getSpendNewPersonTiLiCnt(scene);
        int spendTiLiCnt = SharedPreferencesUtil.getInstance(context).getSpendTiLiCnt(scene);
        // Spending from before the last reset, which hasTili may not have cleared yet, is not
        // counted.
        long spentTiliTime = SharedPreferencesUtil.getInstance(context).getSpentTiliTime(scene);
        if (com.lz.lzadutis.utils.CalendarUtil.getDayDiffer(spentTiliTime, System.currentTimeMillis()) >= tlResetDay) {
            spendTiLiCnt = 0;
        }
        remainTiliCnt = tlNum + tlNumZs - spendNewPersonTiLiCnt - spendTiLiCnt;
        if (remainTiliCnt <= 0)
        {
            remainTiliCnt = 0;
        }
        return remainTiliCnt;
    }
}
