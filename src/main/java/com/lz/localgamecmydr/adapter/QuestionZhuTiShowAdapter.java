/*
 * Lays out one square cell per character of a theme-word answer inside a horizontal container,
 * reusing cached cell views between levels. It marks as filled the positions given in
 * listRightAnswerXuhaos and leaves the rest blank, using the ztcj backgrounds and #ac4f3c text.
 * The caller gets back one QuestionGrid per character holding its expected character, status and
 * view. clearLevel must be called between levels, because it removes every cached cell from its
 * parent, and addView on a view that already has a parent throws.
 */
package com.lz.localgamecmydr.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.utils.LayoutParamsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 主题词答案展示
 */
public class QuestionZhuTiShowAdapter {

    /**
     * Cache of cell views by position, reused on later calls. It only grows.
     */
    private List<View> mListAllGrids;

    public QuestionZhuTiShowAdapter() {
        mListAllGrids = new ArrayList<>();
    }

    public List<QuestionGrid> showQuestion(Context context, LinearLayout llContainer, String strQuestion,
                                           int intGridWidth, int intTotalMargin, List<Integer> listRightAnswerXuhaos) {
        // An empty question or a non-positive cell width yields null instead of a list.
        if (TextUtils.isEmpty(strQuestion) || intGridWidth <= 0) {
            return null;
        }

        List<QuestionGrid> listGrids = new ArrayList<>();

        char[] charQuestions = strQuestion.toCharArray();
        for (int intIndex = 0; intIndex < charQuestions.length; intIndex++) {
            View rvGirdView;

            // Inflates a new cell only for positions past the cache size, so a 5-letter answer
            // after a 3-letter one inflates two new views.
            if (mListAllGrids.size() > intIndex) {
                rvGirdView = mListAllGrids.get(intIndex);
            } else {
                rvGirdView = View.inflate(context, R.layout.view_question_grid, null);
                mListAllGrids.add(rvGirdView);
            }

            // The reused view must already be detached by clearLevel or this call throws
            // IllegalStateException.
            llContainer.addView(rvGirdView);

            FrameLayout flContent =
                    (FrameLayout) rvGirdView.findViewById(R.id.fl_grid);

            // Cells after the first are spaced by intTotalMargin on the left. For example 3 cells
            // of 60px with 10px spacing take 3*60 + 2*10 = 200px.
            if (intIndex == 0) {
                LayoutParamsUtil.setLinearLayoutParams(flContent, intGridWidth, intGridWidth,
                        new int[]{0, 0, 0, 0});
            } else {
                LayoutParamsUtil.setLinearLayoutParams(flContent, intGridWidth, intGridWidth,
                        new int[]{intTotalMargin, 0, 0, 0});
            }

            TextView tvGrid = (TextView) rvGirdView.findViewById(R.id.tv_grid);
            // The font is set in pixels at width*27/48 with integer math. A 60px cell gives
            // 1620/48 = 33px.
            tvGrid.setTextSize(TypedValue.COMPLEX_UNIT_PX, intGridWidth * 27 / 48);
            tvGrid.setTextColor(Color.parseColor("#ac4f3c"));
            tvGrid.getPaint().setFakeBoldText(true);
            tvGrid.setGravity(Gravity.CENTER);

            ImageView ivAnswer = (ImageView) rvGirdView.findViewById(R.id.iv_bg);

            QuestionGrid questionGrid = new QuestionGrid();
            questionGrid.setRightString(charQuestions[intIndex] + "");

            // A position in the list is shown with its character and the filled background. Any
            // other position, or every position when the list is null, is left blank for input.
            if (null != listRightAnswerXuhaos && listRightAnswerXuhaos.contains(intIndex)) {
                //说明是已填入答案的这个格子
                questionGrid.setStatus(QuestionGrid.ANSWER_STATUS_INPUT);
                tvGrid.setText(charQuestions[intIndex] + "");
                ivAnswer.setImageResource(R.mipmap.ztcj_bg_inputed);
            } else {
                //未填写的格子
                questionGrid.setStatus(QuestionGrid.ANSWER_STATUS_WRITE);
                tvGrid.setText("");
                ivAnswer.setImageResource(R.mipmap.ztcj_bg_input);
            }
            questionGrid.setView(rvGirdView);
            listGrids.add(questionGrid);
        }

        return listGrids;
    }

    public void clearLevel() {
        if (null != mListAllGrids) {
            for (View view : mListAllGrids) {
                ViewParent viewParent = view.getParent();
                if (null != viewParent) {
                    ((ViewGroup) viewParent).removeView(view);
                }
            }
        }
    }

    /**
     * One answer cell. status 0 means already filled and 1 means waiting for input. The link to an
     * AnswerZhuTiShowAdapter cell starts null until setAnswerGrids is called.
     */
    public class QuestionGrid {

        private String rightString;
        private int status;
        private AnswerZhuTiShowAdapter.AnswerGrids answerGrids;
        private View view;

        public static final int ANSWER_STATUS_WRITE = 1;
        public static final int ANSWER_STATUS_INPUT = 0;

        public AnswerZhuTiShowAdapter.AnswerGrids getAnswerGrids() {
            return answerGrids;
        }

        public void setAnswerGrids(AnswerZhuTiShowAdapter.AnswerGrids answerGrids) {
            this.answerGrids = answerGrids;
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public String getRightString() {
            return rightString;
        }

        public void setRightString(String rightString) {
            this.rightString = rightString;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }


}
