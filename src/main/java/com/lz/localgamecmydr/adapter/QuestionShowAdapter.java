/*
 * Lays out one square cell per character of a play-mode answer in a horizontal container.
 * Positions listed in listRightAnswerXuhaos are shown filled in, and the rest are blank. Cell
 * views are cached by position and reused across levels. clearLevel detaches every cached cell
 * from its parent, and it must run before the next showQuestion: adding a view that still has a
 * parent throws IllegalStateException. The returned QuestionGrid list records each cell's correct
 * character, status and view for the caller.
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
 * Description: 玩耍玩法的答案展示
 */
public class QuestionShowAdapter {

    /**
     * Cell views indexed by character position. The cache grows to the longest answer shown and
     * never shrinks.
     */
    private List<View> mListAllGrids;

    public QuestionShowAdapter() {
        mListAllGrids = new ArrayList<>();
    }

    public List<QuestionGrid> showQuestion(Context context, LinearLayout llContainer, String strQuestion,
                                  int intGridWidth, int intTotalMargin, List<Integer> listRightAnswerXuhaos) {
        // Returns null, not an empty list, for an empty question or a width of zero or less, so
        // callers must check for null.
        if (TextUtils.isEmpty(strQuestion) || intGridWidth <= 0) {
            return null;
        }

        List<QuestionGrid> listGrids = new ArrayList<>();

        char[] charQuestions = strQuestion.toCharArray();
        for (int intIndex = 0; intIndex < charQuestions.length; intIndex++) {
            View rvGirdView;

            // Reuses the cached view for this index, inflating and caching a new one only when the
            // answer is longer than any shown before.
            if (mListAllGrids.size() > intIndex) {
                rvGirdView = mListAllGrids.get(intIndex);
            } else {
                rvGirdView = View.inflate(context, R.layout.view_question_grid, null);
                mListAllGrids.add(rvGirdView);
            }

            // Fails if this cached view is still attached from the previous level, so clearLevel
            // must have run.
            llContainer.addView(rvGirdView);

            FrameLayout flContent =
                    (FrameLayout) rvGirdView.findViewById(R.id.fl_grid);

            // Only the first cell has no left margin. With 4 characters, 48px cells and a 6px
            // margin the row spans 4*48 + 3*6 = 210px.
            if (intIndex == 0) {
                LayoutParamsUtil.setLinearLayoutParams(flContent, intGridWidth, intGridWidth,
                        new int[]{0, 0, 0, 0});
            } else {
                LayoutParamsUtil.setLinearLayoutParams(flContent, intGridWidth, intGridWidth,
                        new int[]{intTotalMargin, 0, 0, 0});
            }

            TextView tvGrid = (TextView) rvGirdView.findViewById(R.id.tv_grid);
            // Text size is 27/48 of the cell width in pixels. A 48px cell gives 27px, and a 40px
            // cell gives 1080/48 = 22px after integer division.
            tvGrid.setTextSize(TypedValue.COMPLEX_UNIT_PX, intGridWidth * 27 / 48);
            tvGrid.setTextColor(Color.parseColor("#8c5e45"));
            tvGrid.getPaint().setFakeBoldText(true);
            tvGrid.setGravity(Gravity.CENTER);

            ImageView ivAnswer = (ImageView) rvGirdView.findViewById(R.id.iv_bg);

            QuestionGrid questionGrid = new QuestionGrid();
            questionGrid.setRightString(charQuestions[intIndex] + "");

            // contains autoboxes intIndex, so the list must hold Integer positions. A null list
            // leaves every cell blank and writable.
            if (null != listRightAnswerXuhaos && listRightAnswerXuhaos.contains(intIndex)) {
                //说明是已填入答案的这个格子
                questionGrid.setStatus(QuestionGrid.ANSWER_STATUS_INPUT);
                tvGrid.setText(charQuestions[intIndex] + "");
                ivAnswer.setImageResource(R.mipmap.public_bg_inputed);
            } else {
                //未填写的格子
                questionGrid.setStatus(QuestionGrid.ANSWER_STATUS_WRITE);
                tvGrid.setText("");
                ivAnswer.setImageResource(R.mipmap.public_bg_input);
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
     * Describes one cell. status is ANSWER_STATUS_INPUT (0) when the character is shown and
     * ANSWER_STATUS_WRITE (1) when blank. rightString is the single expected character, and
     * answerGrids is the link to an answer cell.
     */
    public class QuestionGrid {

        private String rightString;
        private int status;
        private AnswerShowAdapter.AnswerGrids answerGrids;
        private View view;

        public static final int ANSWER_STATUS_WRITE = 1;
        public static final int ANSWER_STATUS_INPUT = 0;

        public AnswerShowAdapter.AnswerGrids getAnswerGrids() {
            return answerGrids;
        }

        public void setAnswerGrids(AnswerShowAdapter.AnswerGrids answerGrids) {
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
