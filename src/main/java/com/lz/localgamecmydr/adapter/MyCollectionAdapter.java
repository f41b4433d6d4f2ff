/*
 * Binds saved riddles on the favourites screen. Each row gets a background tint chosen by mtype
 * and one styled text of riddle, label and answer. Its favourite icon toggles through
 * CollectionUtils on ThreadPoolUtils, as the list adapter's does. After a successful change the
 * icon is redrawn on the UI thread and iOnBtnClick, if set, receives 0 for a removal or 1 for an
 * add. A failed add leaves a retry Runnable on MyCollectionActivity.
 */
package com.lz.localgamecmydr.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.activity.MyCollectionActivity;
import com.lz.localgamecmydr.bean.MiYuBean;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.interfac.IOnBtnClick;
import com.lz.localgamecmydr.utils.CollectionUtils;
import com.lz.localgamecmydr.utils.ScreenUtils;
import com.lz.localgamecmydr.utils.ThreadPoolUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class MyCollectionAdapter extends CommonAdapter<MiYuBean> {

    /**
     * Optional listener told about successful favourite changes. Null means no one is notified.
     */
    private IOnBtnClick iOnBtnClick;

    public void setiOnBtnClick(IOnBtnClick iOnBtnClick) {
        this.iOnBtnClick = iOnBtnClick;
    }

    public MyCollectionAdapter(Context context, int layoutId, List<MiYuBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, final MiYuBean miYuBean, int position) {
        LinearLayout llItem = (LinearLayout) holder.getView(R.id.ll_item);
        String mtype = miYuBean.getMtype();
        // The cast requires the row background to be a GradientDrawable, which is recoloured in
        // place on each bind.
        GradientDrawable gradientDrawable = (GradientDrawable) llItem.getBackground();
        // Items whose mtype is "njjzw" get the darker #f6e6cc tint. Every other value, null
        // included, gets #fff9ea.
        if ("njjzw".equals(mtype)) {
            gradientDrawable.setColor(Color.parseColor("#f6e6cc"));
        } else {
            gradientDrawable.setColor(Color.parseColor("#fff9ea"));
        }
        llItem.setBackground(gradientDrawable);

        TextView tvMiyu = (TextView) holder.getView(R.id.tv_miyu);

        final ImageView ivSc = (ImageView) holder.getView(R.id.iv_sc);
        if (miYuBean.isHasCollection()) {
            ivSc.setImageResource(R.mipmap.mydq_sc);
        } else {
            ivSc.setImageResource(R.mipmap.mydq_wsc);
        }
        ivSc.setOnClickListener(new CustClickListener() {
            @Override
            public void onViewClick(View v) {
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (null != miYuBean) {
                            // The bean flag picks the operation, and the flag flips only when
                            // CollectionUtils returns true.
                            if (miYuBean.isHasCollection()) {
                                //取消收藏
                                boolean rm = CollectionUtils.getInstance().removeCollect(mContext, miYuBean.getMyid());
                                if (rm) {
                                    //删除成功
                                    miYuBean.setHasCollection(false);
                                }

                                if (rm && null != ivSc && mContext instanceof Activity) {
                                    //刷新UI
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The listener gets 0 after a removal and runs before
                                            // the icon is changed, on the UI thread.
                                            if(null != iOnBtnClick){
                                                iOnBtnClick.onClick(0);
                                            }

                                            ivSc.setImageResource(R.mipmap.mydq_wsc);
                                        }
                                    });
                                }
                            } else {
                                //收藏
                                boolean add = CollectionUtils.getInstance().addCollect(mContext, miYuBean);
                                // On failure the retry is registered only when the host is
                                // MyCollectionActivity. The stored Runnable clicks the icon again.
                                if (add) {
                                    //添加成功
                                    miYuBean.setHasCollection(true);
                                } else {
                                    //不是VIP
                                    if (mContext instanceof MyCollectionActivity) {
                                        ((MyCollectionActivity) mContext).setmRunnableAfterBuyVip(new Runnable() {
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
                                            // The listener gets 1 after a successful add.
                                            if(null != iOnBtnClick){
                                                iOnBtnClick.onClick(1);
                                            }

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


        String mimian = "";
        String mizi = "";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // "njjzw" items show the riddle alone with the label 答案：. Others append the type in
        // full-width parentheses with the label 谜底：. For example riddle "A" and type "B" give "A
        // （B）" before the label.
        if ("njjzw".equals(mtype)) {
            mimian = miYuBean.getMimian();
            mizi = "答案：";
        } else {
            mimian = miYuBean.getMimian() + " （" + miYuBean.getType() + "）";
            mizi = "谜底：";
        }

        SpannableStringBuilder mimianBuilder = new SpannableStringBuilder(mimian);
        ColorStateList mimianColors = ColorStateList.valueOf(Color.parseColor("#8c5e45"));
        // The size argument is in pixels, so the 15dp riddle text is converted with dp2px. All
        // three spans use null family and link colours.
        TextAppearanceSpan mimianSpan = new TextAppearanceSpan(null, Typeface.NORMAL, ScreenUtils.dp2px(mContext, 15), mimianColors, null);
        // Each span covers its whole piece from 0 to its length, so every segment is styled
        // independently before the pieces are joined.
        mimianBuilder.setSpan(mimianSpan, 0, mimian.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        SpannableStringBuilder mizxBuilder = new SpannableStringBuilder(mizi);
        ColorStateList miziColors = ColorStateList.valueOf(Color.parseColor("#d4ab8c"));
        TextAppearanceSpan miziSpan = new TextAppearanceSpan(null, Typeface.NORMAL, ScreenUtils.dp2px(mContext, 13), miziColors, null);
        mizxBuilder.setSpan(miziSpan, 0, mizi.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        String mizhi = "";
        // A null or empty answer becomes "", so the span and append below work on an empty string
        // instead of null.
        if (TextUtils.isEmpty(miYuBean.getMidi())) {
            mizhi = "";
        } else {
            mizhi = miYuBean.getMidi();
        }

        SpannableStringBuilder mizhiBuilder = new SpannableStringBuilder(mizhi);
        ColorStateList mizhiColors = ColorStateList.valueOf(Color.parseColor("#db7c2f"));
        TextAppearanceSpan mizhiSpan = new TextAppearanceSpan(null, Typeface.BOLD, ScreenUtils.dp2px(mContext, 13), mizhiColors, null);
        mizhiBuilder.setSpan(mizhiSpan, 0, mizhi.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // The pieces are joined with no separator, giving for example "A （B）谜底：C" in one TextView.
        builder.append(mimianBuilder);
        builder.append(mizxBuilder);
        builder.append(mizhiBuilder);

        tvMiyu.setText(builder);
    }
}
