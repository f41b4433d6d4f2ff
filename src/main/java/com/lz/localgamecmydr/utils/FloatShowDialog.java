/*
 * Shows two full-window overlays over an Activity: one fills two text fields from a MiYuBean, and
 * the other offers two buttons that report 0 or 1 to an IOnBtnClick. Both methods inflate a
 * layout, attach it with Window.addContentView at MATCH_PARENT, play R.anim.main_in on the inner
 * panel, and install click listeners that detach the overlay through close and then call release.
 * Sizes scale from a 375-unit design width as screenWidth*n/375, which multiplies first so
 * truncation happens only once at the end. getInstance creates the static instance lazily, and
 * release clears it.
 */
package com.lz.localgamecmydr.utils;

import android.app.Activity;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.bean.MiYuBean;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.interfac.IOnBtnClick;

import java.net.URLDecoder;

/**
 * 一些比较固定的悬窗 比如昨日信息展示 解锁悬窗
 */
public class FloatShowDialog {



    private FloatShowDialog(){

    }
    /**
     * Set to null by release after an overlay closes, so the next getInstance builds a new object;
     * the class holds no other state.
     */
    private static FloatShowDialog instance;


    public static FloatShowDialog getInstance() {
        if (instance == null){
            instance = new FloatShowDialog();
        }
        return instance;
    }

    /**
     * 昨天我的信息展示
     * @param mact
     * @param miYuBean
     */
    public  void showYesterdayMyFloat(final Activity mact, MiYuBean miYuBean){

        // If either argument is null, no overlay is added. Each accepted call adds another
        // overlay, since nothing here looks for one already shown.
        if (mact == null || miYuBean == null){
            return;
        }
        Window window = mact.getWindow();
        if (window == null){
            return;
        }
        final View view = View.inflate(mact, R.layout.view_yesterday_my, null);
        window.addContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        int screenWidth = ScreenUtils.getScreenWidth(mact);
        FrameLayout fl_yesterday_my_float = (FrameLayout) view.findViewById(R.id.fl_yesterday_my_float);
        // Only the height takes effect, because setLinearLayoutParams skips MATCH_PARENT (-1) and
        // the width keeps its XML value. The height keeps a 456:558 ratio to the screen width
        // minus 96 dp. For example, if dp2px returned 288 on a 750 px screen, the height is
        // (750-288)*456/558 = 377 px. The view must carry LinearLayout.LayoutParams, or the cast
        // inside throws.
        LayoutParamsUtil.setLinearLayoutParams(fl_yesterday_my_float,
                ViewGroup.LayoutParams.MATCH_PARENT,
                (screenWidth - ScreenUtils.dp2px(mact,96)) * 456 / 558,null);
        ImageView iv_close_float = (ImageView) view.findViewById(R.id.iv_close_float);
        // On a 750 px wide screen this gives a 60 x 182 px close image.
        LayoutParamsUtil.setLinearLayoutParams(iv_close_float,screenWidth*30/375,screenWidth*91/375,null);
        TextView tv_yesterday_my_title = (TextView) view.findViewById(R.id.tv_yesterday_my_title);
        tv_yesterday_my_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*14/375);
        // Serves as this title's top margin and also, below, as the smallest auto-size text size
        // for the question.
        int txtTopMarin = screenWidth*6/375;
        LayoutParamsUtil.setFrameLayoutParams(tv_yesterday_my_title,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{
                        0,
                        txtTopMarin,
                        0,
                        0
                });

        TextView tv_yesterday_question = (TextView) view.findViewById(R.id.tv_yesterday_question);
        LayoutParamsUtil.setFrameLayoutParams(tv_yesterday_question,
                ViewGroup.LayoutParams.MATCH_PARENT,
                screenWidth*66/375,
                new int[]{
                    screenWidth*37/375,
                        screenWidth*53/375,
                        screenWidth*27/375,
                        0
                });
        // On a 1080 px screen the question auto-sizes between 17 and 51 px in 1 px steps
        // (1080*6/375 and 1080*18/375, truncated). The same maximum is the answer's fixed size, so
        // the question never gets larger than the answer.
        int maxTextSize = screenWidth*18/375;
        tv_yesterday_question.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
        // 2，对文本进行样式设置
            // 开启文本自动适配 这里真的调用方法解决自动调整字体大小 但暂时好像需要手动对字体进行加粗  下面的其他文本就不需要 真诡异 暂时不管了
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tv_yesterday_question, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
//        3，设置字号自动适配 参数依次为 最小字号 最大字号 步进梯度 字号的单位
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv_yesterday_question, txtTopMarin,maxTextSize,1,TypedValue.COMPLEX_UNIT_PX);
        String mimian = miYuBean.getMimian();
        // Empty or null text leaves what the layout already holds. URLDecoder.decode turns %XX
        // escapes into characters and '+' into a space. A malformed escape throws
        // IllegalArgumentException out of this method after the overlay has already been added.
        if (!TextUtils.isEmpty(mimian)){
            tv_yesterday_question.setText(URLDecoder.decode(mimian));
        }
        tv_yesterday_question.getPaint().setFakeBoldText(true);
        TextView tv_midi_text = (TextView) view.findViewById(R.id.tv_midi_text);
        tv_midi_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*13/375);
        // Only the margins change here: setFrameLayoutParams ignores both MATCH_PARENT (-1) and
        // WRAP_CONTENT (-2), and the zeros overwrite the other three margins.
        LayoutParamsUtil.setFrameLayoutParams(tv_midi_text,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{
                        0,
                        0,
                        0,
                        screenWidth*67/375
                });
        TextView tv_midi_answer = (TextView) view.findViewById(R.id.tv_midi_answer);
        tv_midi_answer.setTextSize(TypedValue.COMPLEX_UNIT_PX,maxTextSize);
        LayoutParamsUtil.setFrameLayoutParams(tv_midi_answer,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{
                        0,
                        0,
                        0,
                        screenWidth*36/375
                });
        String midi = miYuBean.getMidi();
        if (!TextUtils.isEmpty(midi)){
            tv_midi_answer.setText(URLDecoder.decode(midi));
        }
        // Only the inner panel animates; the full-window root appears without animation.
        Animation pin_enter = AnimationUtils.loadAnimation(mact, R.anim.main_in);
        fl_yesterday_my_float.startAnimation(pin_enter);

        // This page layer is the only view given a listener in this method. A tap on it removes
        // the overlay and clears the singleton.
        FrameLayout fl_float_page = (FrameLayout) view.findViewById(R.id.fl_float_page);
        fl_float_page.setOnClickListener(new CustClickListener() {
            private boolean isclick;
            @Override
            public void onViewClick(View v) {
                // The flag is set before close and release and cleared after them, so a nested
                // call made while they run returns early, and the listener works again afterwards.
                if (isclick){
                    return;
                }
                isclick = true;
                close(view);
                release();
                isclick = false;
            }
        });

    }

    /**
     * 解锁悬窗
     * @param mact
     * @param iOnBtnClick
     */
    public  void showUnLockFloat(Activity mact, IOnBtnClick iOnBtnClick){
        // Only the Activity is required. With a null iOnBtnClick the overlay still shows, and its
        // buttons just close it.
        if (mact == null){
            return;
        }
        Window window = mact.getWindow();
        if (window == null){
            return;
        }
        final View view = View.inflate(mact, R.layout.view_unlock_float, null);
        window.addContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout ll_page_float = (LinearLayout) view.findViewById(R.id.ll_page_float);

        Animation pin_enter = AnimationUtils.loadAnimation(mact, R.anim.main_in);
        ll_page_float.startAnimation(pin_enter);

        FrameLayout fl_getbtn = (FrameLayout) view.findViewById(R.id.fl_getbtn);
        fl_getbtn.setOnClickListener(new CustClickListener() {
            private boolean isclick;
            @Override
            public void onViewClick(View v) {
                if (isclick){
                    return;
                }
                isclick = true;
                // Reports 0 before the overlay is removed, so the callback runs while the overlay
                // is still attached.
                if (iOnBtnClick != null){
                    iOnBtnClick.onClick(0);
                }
                close(view);
                release();
                isclick = false;
            }
        });
        FrameLayout fl_czvip = (FrameLayout) view.findViewById(R.id.fl_czvip);
        fl_czvip.setOnClickListener(new CustClickListener() {
            private boolean isclick;
            @Override
            public void onViewClick(View v) {
                if (isclick){
                    return;
                }
                isclick = true;
                // Same sequence as the button above, but reports 1.
                if (iOnBtnClick != null){
                    iOnBtnClick.onClick(1);
                }
                close(view);
                release();
                isclick = false;
            }
        });
        // Closes without calling the callback, so the caller gets no notice of this dismissal.
        FrameLayout fl_unlock_page = (FrameLayout) view.findViewById(R.id.fl_unlock_page);
        fl_unlock_page.setOnClickListener(new CustClickListener() {
            private boolean isclick;
            @Override
            public void onViewClick(View v) {
                if (isclick){
                    return;
                }
                isclick = true;
                close(view);
                release();
                isclick = false;
            }
        });
    }


    /**
     * 关闭悬窗
     * @param view
     */
    private void close(View view){
        // Does nothing for a null view, a detached view or a non-ViewGroup parent, so a second
        // close of the same view has no effect.
        if (view == null){
            return;
        }
        ViewParent parent = view.getParent();
        if (parent != null){
            if (parent instanceof ViewGroup){
                ViewGroup vp = (ViewGroup)parent;
                vp.removeView(view);
            }
        }
    }
    private void release(){

        // Only drops the static reference; close has already removed the views, and a later
        // getInstance creates a new object.
        instance = null;
    }
}
