/*
 * Binds riddle beans to list rows. Each row gets margins chosen by the host screen, URL-decoded
 * riddle, answer and type text, a button that reveals the answer, and a favourite icon. The bean's
 * showMiDi and hasCollection flags drive what each bound row shows. Click handlers change those
 * flags, so a recycled row redraws the right state. A favourite click runs CollectionUtils on
 * ThreadPoolUtils, updates the bean only on success, then posts the icon change back to the UI
 * thread through the host Activity.
 */
package com.lz.localgamecmydr.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.activity.ClassDetailActivity;
import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.bean.MiYuBean;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.utils.CollectionUtils;
import com.lz.localgamecmydr.utils.ScreenUtils;
import com.lz.localgamecmydr.utils.ThreadPoolUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.net.URLDecoder;
import java.util.List;

public class MiYuListAdapter extends CommonAdapter<MiYuBean> {

    //顶部margin 正常的底部margin
    private int mIntTopMargin, mIntNormalBottomMargin, mIntLastBottomMargin;


    public MiYuListAdapter(Context context, int layoutId, List<MiYuBean> datas) {
        super(context, layoutId, datas);

        // dp2px turns density-independent units into pixels for this device, so 5dp is about 15px
        // on a 3x screen.
        mIntTopMargin = ScreenUtils.dp2px(context, 5);

        mIntNormalBottomMargin = ScreenUtils.dp2px(context, 9);

        mIntLastBottomMargin = ScreenUtils.dp2px(context, 74);
    }

    @Override
    protected void convert(ViewHolder holder, final MiYuBean myBean, int position) {
        // Every value set below must be set on both branches, because the holder's views are
        // reused for other positions and would keep old margins, texts or visibility.
        final LinearLayout llTotal = (LinearLayout) holder.getView(R.id.ll_item);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llTotal.getLayoutParams();
        // On the class detail screen only the bottom margin varies; the last row gets 74dp, leaving
        // room for the page buttons that overlay the list end.
        if(mContext instanceof ClassDetailActivity){
            params.topMargin = 0;
            // With 10 items, only position 9 matches getItemCount() - 1 and takes the 74dp margin.
            if (position == (getItemCount() - 1)) {
                // 最后一个
                params.bottomMargin = mIntLastBottomMargin;
            } else {
                params.bottomMargin = mIntNormalBottomMargin;
            }
        }else{
            // Only row 0 gets the 5dp top gap. The explicit reset to 0 stops a recycled view that
            // once showed row 0 from carrying the gap to another row. The bottom margin is left as
            // the layout set it.
            if (position == 0) {
                // 第一个
                params.topMargin = mIntTopMargin;
            } else {
                params.topMargin = 0;
            }
        }

        // Reassigning the params makes the view request a new layout with the changed margins.
        llTotal.setLayoutParams(params);

        TextView tvMimian = (TextView) holder.getView(R.id.tv_mimian);
        String mimian = myBean.getMimian();
        // The text is stored URL-encoded and is decoded with the one-argument URLDecoder.decode. A
        // null or empty value clears the field so a recycled row does not show stale text.
        if (!TextUtils.isEmpty(mimian)) {
            tvMimian.setText(URLDecoder.decode(mimian));
        } else {
            tvMimian.setText("");
        }
        final LinearLayout llMidi = (LinearLayout) holder.getView(R.id.ll_midi);
        final LinearLayout llBtnShowMidi = (LinearLayout) holder.getView(R.id.ll_btn_showmidi);
        // Whether the answer is revealed comes from the bean, not the view, so each item keeps its
        // own state while scrolling.
        if (myBean.isShowMiDi()) {
            llBtnShowMidi.setVisibility(View.GONE);
            llMidi.setVisibility(View.VISIBLE);
        } else {
            llBtnShowMidi.setVisibility(View.VISIBLE);
            llMidi.setVisibility(View.GONE);
        }

        TextView tvMidi = (TextView) holder.getView(R.id.tv_midi);
        String midi = myBean.getMidi();
        if (!TextUtils.isEmpty(midi)) {
            tvMidi.setText(URLDecoder.decode(midi));
        } else {
            tvMidi.setText("");
        }


        TextView tvType = (TextView) holder.getView(R.id.tv_type);
        String type = myBean.getType();
        if (!TextUtils.isEmpty(type)) {
            // An empty type hides the label entirely rather than leaving an empty gap.
            tvType.setVisibility(View.VISIBLE);
            tvType.setText(URLDecoder.decode(type));
        } else {
            tvType.setVisibility(View.GONE);
            tvType.setText("");
        }


        TextView tvScanMidi = (TextView) holder.getView(R.id.tv_scan_midi);
        // Revealing changes the views directly for instant feedback and sets the bean flag so a
        // later rebind shows the same state.
        tvScanMidi.setOnClickListener(new CustClickListener() {
            @Override
            public void onViewClick(View v) {
                llBtnShowMidi.setVisibility(View.GONE);
                llMidi.setVisibility(View.VISIBLE);
                myBean.setShowMiDi(true);
            }
        });

        // The icon shows the bean's current favourite flag: mydq_sc when saved, mydq_wsc when not.
        final ImageView ivSc = (ImageView) holder.getView(R.id.tv_sc);
        if (myBean.isHasCollection()) {
            ivSc.setImageResource(R.mipmap.mydq_sc);
        } else {
            ivSc.setImageResource(R.mipmap.mydq_wsc);
        }
        ivSc.setOnClickListener(new CustClickListener() {
            @Override
            public void onViewClick(View v) {
                // The collection calls run off the UI thread. Every view change after them must go
                // through runOnUiThread.
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (null != myBean) {
                            // The bean flag decides whether to remove or add. It changes only when
                            // CollectionUtils reports success, so a failed call leaves the icon
                            // and flag as they were.
                            if (myBean.isHasCollection()) {
                                //取消收藏
                                boolean rm = CollectionUtils.getInstance().removeCollect(mContext, myBean.getMyid());
                                if (rm) {
                                    //删除成功
                                    myBean.setHasCollection(false);
                                }

                                // runOnUiThread needs an Activity, so an Activity-less context
                                // updates the bean but not the icon.
                                if (rm && null != ivSc && mContext instanceof Activity) {
                                    //刷新UI
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ivSc.setImageResource(R.mipmap.mydq_wsc);
                                        }
                                    });
                                }
                            } else {
                                //收藏
                                boolean add = CollectionUtils.getInstance().addCollect(mContext, myBean);
                                // A failed add stores a retry Runnable on the host screen, but
                                // only when the host is IndexActivity or ClassDetailActivity.
                                // Other hosts get no retry.
                                if (add) {
                                    //添加成功
                                    myBean.setHasCollection(true);
                                } else {
                                    //不是VIP
                                    if (mContext instanceof IndexActivity) {
                                        ((IndexActivity) mContext).setmRunnableAfterBuyVip(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(null != ivSc){
                                                    // performClick re-enters this same listener, which
                                                    // runs the add again with the bean's current flag.
                                                    ivSc.performClick();
                                                }
                                            }
                                        });

                                    }

                                    if (mContext instanceof ClassDetailActivity) {
                                        ((ClassDetailActivity) mContext).setmRunnableAfterBuyVip(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(null != ivSc){
                                                    ivSc.performClick();
                                                }
                                            }
                                        });
                                    }
                                }

                                if (add && null != ivSc && mContext instanceof Activity) {
                                    //刷新UI
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ivSc.setImageResource(R.mipmap.mydq_sc);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });

            }
        });

    }
}
