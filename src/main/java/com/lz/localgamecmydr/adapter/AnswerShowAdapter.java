/*
 * Places answer tiles for a level in centered rows inside a FrameLayout using absolute margins.
 * showAnsers returns one AnswerGrids per answer, set to unused, for AnswerQuestionAdapter to wire.
 * Inflated tile views are pooled by index and reused on later levels. clearLevel detaches pooled
 * views from their parents but keeps them in the pool, and that detach must happen before the next
 * showAnsers.
 */
package com.lz.localgamecmydr.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.localgamecmydr.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示答案对应的适配器
 *
 */
public class AnswerShowAdapter {
    // 所有GridView的View，用于恢复利用
    private List<View> mListAllGrids = new ArrayList<>();

    public AnswerShowAdapter() {
    }

    // 按行排列答案格子，返回对应的格子列表
    public List<AnswerGrids> showAnsers(Context context, FrameLayout fl_container, List<String> answerList,
                                     int realWidth, int maxLineGrids, int gridWidth, int horiSpace) {
        // Returns null, not an empty list, for a null container, a null list or no answers.
        if (fl_container == null || answerList == null || answerList.size() <= 0) {
            return null;
        }
        List<AnswerGrids> answerGridsList = new ArrayList<>();

        // 设置Gridview容器的高度
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fl_container.getLayoutParams();
        int w_no_word = gridWidth;

        // For example, 10 answers with maxLineGrids 8 give 2 rows, so the height is 2 * gridWidth
        // + 1 * horiSpace. horiSpace also serves as the gap between rows.
        int allLine = (int) Math.ceil(answerList.size() * 1.0 / maxLineGrids);
        params.height = allLine * w_no_word + (allLine - 1) * horiSpace;
        fl_container.setLayoutParams(params);

        int count = answerList.size();
        int marginLeft;
        // With several rows, the left margin centers a full row. With one row, it centers the
        // actual tiles. For example, realWidth 720, 8 tiles of 80 and a gap of 10 give (720 - 640
        // - 70) / 2 = 5.
        if (allLine > 1) {
            // GridView 容器总宽度 - 总单词宽度 - 单词间隔宽度总和
            marginLeft = (realWidth - maxLineGrids * w_no_word - (maxLineGrids - 1) * horiSpace) / 2;
        } else {
            marginLeft = (realWidth - answerList.size() * w_no_word - (answerList.size() - 1) * horiSpace) / 2;
        }

        for (int i = 0; i < count; i++) {
            View viewGrid;
            // Pooled views are reused by position. A view still attached from an earlier level
            // makes addView throw, so clearLevel must have detached it.
            if (mListAllGrids.size() > i) {
                // 复用之前view
                viewGrid = mListAllGrids.get(i);
            } else {
                viewGrid = View.inflate(context, R.layout.view_game_bottom_grid, null);
                mListAllGrids.add(viewGrid);
            }

            fl_container.addView(viewGrid);
            // Row is i / maxLineGrids and column is i % maxLineGrids. For example, i = 9 with 8
            // per row gives row 1, column 1, so left = 90 + marginLeft and top = 90 for tiles of
            // 80 and a gap of 10.
            int x = i / maxLineGrids;
            int y = i % maxLineGrids;

            // 偏移量 = 单词宽度 + 分割线宽度
            int oneGridSize = w_no_word + horiSpace;
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) viewGrid.getLayoutParams();
            frameParams.width = w_no_word;
            frameParams.height = w_no_word;
            frameParams.leftMargin = y * oneGridSize + marginLeft;
            frameParams.topMargin = x * oneGridSize;
            viewGrid.setLayoutParams(frameParams);

            RelativeLayout rl_grid = viewGrid.findViewById(R.id.rl_grid);
            LinearLayout.LayoutParams rlParams = (LinearLayout.LayoutParams) rl_grid.getLayoutParams();
            rlParams.height = w_no_word;
            rlParams.width = w_no_word;
            rl_grid.setLayoutParams(rlParams);

            TextView tv_grid = viewGrid.findViewById(R.id.tv_grid);
            // The font is 27/48 of the tile size in pixels using integer math, so a 48 px tile
            // gets 27 px text.
            tv_grid.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27 * w_no_word / 48);
            TextPaint tp = tv_grid.getPaint();
            tp.setFakeBoldText(true);
            tv_grid.setText(answerList.get(i));
            // Reused views may have been hidden when their tile was used, so visibility is reset
            // here.
            tv_grid.setVisibility(View.VISIBLE);

            ImageView iv_bg = viewGrid.findViewById(R.id.iv_grid_bg2);
            iv_bg.setVisibility(View.VISIBLE);

            AnswerGrids answerGrids = new AnswerGrids();
            answerGrids.setStatus(AnswerQuestionAdapter.grid_answer_status_unused);
            answerGrids.setViewGrid(viewGrid);

            answerGridsList.add(answerGrids);
        }
        return answerGridsList;
    }

    /**
     * Views stay in mListAllGrids for reuse; only their attachment to a parent is removed.
     */
    public void clearLevel() {
        if (mListAllGrids != null) {
            for (View view : mListAllGrids) {
                ViewParent viewParent = view.getParent();
                if (viewParent != null) {
                    ViewGroup viewGroup = (ViewGroup) viewParent;
                    viewGroup.removeView(view);
                }
            }
        }
    }

    /**
     * An inner, non-static class that pairs a tile view with its unused or used state.
     */
    public class AnswerGrids {
        // 视图
        private View viewGrid;
        // 格子的状态
        private int status;

        public View getViewGrid() {
            return viewGrid;
        }

        public void setViewGrid(View _viewGrid) {
            this.viewGrid = _viewGrid;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int _status) {
            this.status = _status;
        }
    }
}
