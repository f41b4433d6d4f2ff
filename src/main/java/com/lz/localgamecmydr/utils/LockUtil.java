/*
 * Decides whether a scene is locked and drives the unlock flow. checkUnLockStatus reads the
 * scene's lock config from the running IndexActivity. It returns a LockPointBean whose unlock flag
 * reflects VIP status and any per-scene unlock already saved in SharedPreferencesUtil. unLockScene
 * takes that bean and either reports success at once, opens the VIP page, or shows a dialog
 * offering a rewarded ad or VIP. A successful ad saves the scene as unlocked and clears its spent
 * tili count, so later checkUnLockStatus calls return unlocked.
 */
package com.lz.localgamecmydr.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.bean.ClickBean;
import com.lz.localgamecmydr.bean.LockPointBean;
import com.lz.localgamecmydr.interfac.IOnBtnClick;
import com.lz.localgamecmydr.interfac.IUnlockSuccess;
import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamecmydr.utils.HTTPUtils.GameActionUpLoadUtil;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;

public class LockUtil {
    /***
     * 检查是否解锁
     * @return
     */
    public static LockPointBean checkUnLockStatus(String scene) {
        LockPointBean bean = new LockPointBean();
        bean.setScene(scene);
        bean.setUnlock(true);
        Activity activity = AppManager.getInstance().getActivity(IndexActivity.class);
        if (activity == null)
        {
            return bean;
        }
        IndexActivity indexActivity = (IndexActivity) activity;
        if (indexActivity != null && !TextUtils.isEmpty(scene))
        {
            LockPointBean unLockBean = indexActivity.getUnLockBean(scene);
            if (unLockBean == null)
            {
                return bean;
            }
            String locktype = unLockBean.getLocktype();
            bean.setLocktype(locktype);
            //如果不是会员锁，安装版本号不大于1061且场景为zh的，直接放行
            if (!"2".equals(locktype) && SharedPreferencesUtil.getInstance(indexActivity).getInstallVerisonCode() <= 1061
                    && "zh".equals(scene))
            {
                return bean;
            }
            if ("2".equals(locktype)) {
                //会员锁，只有vip可以解开
                if (UserAccountUtil.canUseVip(indexActivity)) {
                    bean.setUnlock(true);
                }
                else
                {
                    bean.setUnlock(false);
                }
            }
            if ("1".equals(locktype)) {
                //看广告锁、会员均可解开
                if(UserAccountUtil.canUseVip(indexActivity))
                {
                    bean.setUnlock(true);
                }
                else {
                    // A saved unlock for this scene, written by unLockScene, keeps a type "1" lock
                    // open for non-VIP users.
                    boolean unlockStatusByUser = SharedPreferencesUtil.getInstance(indexActivity).getUnlockStatusByUser(scene);
                    if (unlockStatusByUser) {
                        bean.setUnlock(true);
                    } else {
                        bean.setUnlock(false);
                    }
                }
            }
        }
        return bean;
    }

    /***
     * 解锁场景
     * @param bean
     * @param iOnSuccess
     */
    public static void unLockScene(Activity activity, LockPointBean bean, IUnlockSuccess iOnSuccess) {
        if (activity != null && bean != null && !TextUtils.isEmpty(bean.getScene())) {
            String scene = bean.getScene();
            String tiliScene = getTiliScene(scene);
            // An already unlocked bean still records the scene as unlocked by the user. A later
            // checkUnLockStatus for a type "1" scene therefore reads it as unlocked even without
            // VIP.
            if (bean.isUnlock()) {
                SharedPreferencesUtil.getInstance(activity).setUnlockStatusByUser(scene, true);
                if (iOnSuccess != null) {
                    iOnSuccess.onSuccess(0);
                }
                return;
            }
                String locktype = bean.getLocktype();
                if ("2".equals(locktype)) {
                    //跳转会员页
                    ClickBean clickBean = new ClickBean();
                    clickBean.setMethod("czVip");
                    ClickUtil.click(activity,clickBean);
                    return;
                }
                if ("1".equals(locktype)) {
                    // The dialog passes the chosen button index as the first callback argument. 0
                    // plays a rewarded ad and 1 opens the VIP page; other indexes and empty
                    // arguments do nothing.
                    FloatShowDialog.getInstance().showUnLockFloat(activity, new IOnBtnClick() {
                        @Override
                        public void onClick(Object... objects) {
                            if (objects != null && objects.length > 0) {
                                int index = (int) objects[0];
                                if (index == 0) {
                                    AdPlayUtil.getInstance(activity).playJlAd(activity, new AdPlayUtil.AdPlayStatus() {
                                        @Override
                                        public void playSuccess(AdSuccessBean bean) {
                                            SharedPreferencesUtil.getInstance(activity).setUnlockStatusByUser(scene, true);
                                            TiLiUtil.clearTili(activity,tiliScene);
                                            if (iOnSuccess != null)
                                            {
                                                iOnSuccess.onSuccess(1);
                                            }
                                            if (bean != null)
                                            {
                                                String codeid = bean.getCodeid();
                                                String type = bean.getType();
                                                int clickCnt = bean.getClickCnt();
                                                GameActionUpLoadUtil.submitAdAction(activity, scene, type, codeid, clickCnt);
                                            }
                                        }

                                        @Override
                                        public void playFailed(AdErrorBean bean) {
                                            // An error code of -1 is dropped silently. Other
                                            // failures show a toast and leave the scene locked
                                            // with no callback.
                                            if (bean != null && bean.getErrorCode() != -1)
                                            {
                                                ToastUtils.showShortToast("广告加载失败");
                                            }
                                        }

                                        @Override
                                        public void playShow(AdShowBean bean) {

                                        }
                                    });
                                } else if (index == 1) {
                                    //跳转会员页
                                    ClickBean clickBean = new ClickBean();
                                    clickBean.setMethod("czVip");
                                    ClickUtil.click(activity,clickBean);
                                }
                            }
                        }
                    });
                }
                else
                {
                    //无法识别的锁，直接放行
                    if (iOnSuccess != null) {
                        iOnSuccess.onSuccess(0);
                    }
                }
        } else {
            if (iOnSuccess != null) {
                iOnSuccess.onSuccess(0);
            }
        }
    }

    /**
     * Returns the scene unchanged. The ad success path passes it to TiLiUtil.clearTili, which
     * resolves any parent scene itself.
     */
    private static String getTiliScene(String scene) {
        return scene;
    }
}
