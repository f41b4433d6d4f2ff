/*
 * Lays out the answer tiles in rows inside a FrameLayout by setting absolute margins. It returns
 * one AnswerGrids per answer string, holding the tile view and the unused status, for
 * AnswerZhuTiQuestionAdapter to wire up. Tile views are inflated only when the cache is too short
 * and are otherwise reused by index. clearLevel detaches every cached view from its parent, which
 * must happen before showAnsers adds the views again, since adding a view that still has a parent
 * throws IllegalStateException.
 */
package com.lz.localgamecmydr.adapter;

import android.content.Context;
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

public class AnswerZhuTiShowAdapter {
    /**
     * Cache of inflated tile views. It grows to the largest answer count seen and is never
     * trimmed, so a level with fewer answers leaves the extra views unused.
     */
    private List<View>mListAllGrids;
    public AnswerZhuTiShowAdapter() {
        mListAllGrids = new ArrayList<View>();
    }

    /**
     * @param containerWidth 答案选项区域容器的Layout的width
     * @param num_one_line 每行摆放的格子个数
     * @param gridWidth 单个grid的宽
     * @param gridPadding 单个grid的左右，上下空隙
     */
    public List<AnswerGrids> showAnsers(final Context context, FrameLayout bottom_container, List<String> listAnswerData,
                                             int containerWidth, int num_one_line, int gridWidth,  int gridPadding) {
        // Returns null rather than an empty list, so callers must handle null.
        if(bottom_container==null|| listAnswerData==null||listAnswerData.size()<=0){
            return null;
        }
        List<AnswerGrids> answerGridsList = new ArrayList<>();
        // The container's params are cast to LinearLayout.LayoutParams, so it must sit inside a
        // LinearLayout. Example: 10 answers, 4 per line gives lines = 3 and a height of
        // 3*gridWidth + 2*gridPadding.
        LinearLayout.LayoutParams layoutParamsBottom = (LinearLayout.LayoutParams) bottom_container.getLayoutParams();
        int lines = (int) Math.ceil(listAnswerData.size()*1.0 / num_one_line);
        layoutParamsBottom.height = gridWidth * lines + gridPadding * (lines - 1);
        bottom_container.setLayoutParams(layoutParamsBottom);
        int len = listAnswerData.size();
        int padding_left = 0;
        // Centres the tiles horizontally. Several lines use a full row of num_one_line for the
        // width. A single line uses the actual count. Example: containerWidth 1000, gridWidth 100,
        // gridPadding 20 and 3 answers gives (1000-300-40)/2 = 330.
        if (lines > 1) {//文字有2行
            padding_left = (containerWidth - gridWidth * num_one_line - (num_one_line - 1) * gridPadding) / 2;
        } else {
            padding_left = (containerWidth - listAnswerData.size() * gridWidth - (listAnswerData.size() - 1) * gridPadding) / 2;
        }

        for (int i = 0; i < len; i++) {
            View viewGrid;
            if (mListAllGrids.size() > i) {
                viewGrid = mListAllGrids.get(i);
            } else {
                viewGrid = View.inflate(context, R.layout.view_zhuti_game_bottom_grid, null);
                mListAllGrids.add(viewGrid);
            }

            // Added before its params are read. A view inflated with a null root has no params,
            // and addView gives it default FrameLayout params, which makes the cast below valid.
            bottom_container.addView(viewGrid);

            int lineIndex = i / num_one_line;//行
            int columnIndex = i % num_one_line;//列
            int margin = gridWidth + gridPadding;
            FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) viewGrid.getLayoutParams();
            flParams.width = gridWidth;
            flParams.height = gridWidth;
            flParams.leftMargin = margin * columnIndex + padding_left;
            flParams.topMargin = lineIndex * margin;
            viewGrid.setLayoutParams(flParams);

            RelativeLayout rlGridContainer = viewGrid.findViewById(R.id.rl_grid);
            // The tile layout must place rl_grid directly inside a LinearLayout for this cast to
            // hold.
            LinearLayout.LayoutParams parentParamsGrid = (LinearLayout.LayoutParams) rlGridContainer.getLayoutParams();
            parentParamsGrid.height = gridWidth;
            parentParamsGrid.width = gridWidth;
            rlGridContainer.setLayoutParams(parentParamsGrid);

            final TextView textAnswers = viewGrid.findViewById(R.id.tv_grid);
            // Text size is 27/48 of the grid width in pixels, computed in integer arithmetic. For
            // example, gridWidth 100 gives 2700/48 = 56, with the .25 dropped.
            float textSize = gridWidth* 27 / 48;
            textAnswers.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textAnswers.getPaint().setFakeBoldText(true);


            textAnswers.setText(listAnswerData.get(i));
            // A reused view may have been hidden when its tile was placed in the previous level,
            // so visibility is restored explicitly.
            textAnswers.setVisibility(View.VISIBLE);
            ImageView ivBg2AnswerGrid = viewGrid.findViewById(R.id.iv_grid_bg2);
            ivBg2AnswerGrid.setVisibility(View.VISIBLE);

            AnswerGrids answerGrids = new AnswerGrids();
            answerGrids.setStatus(AnswerZhuTiQuestionAdapter.grid_answer_status_unused);
            answerGrids.setViewGrid(viewGrid);
            answerGridsList.add(answerGrids);
        }
        return answerGridsList;
    }

    public void clearLevel() {
        if(mListAllGrids!=null){
            for (View view : mListAllGrids) {
                ViewParent parent = view.getParent();
                if(parent!=null){
                    ((ViewGroup) parent).removeView(view);
                }
            }
        }
    }

    /**
     * An inner class, so each instance is tied to an enclosing AnswerZhuTiShowAdapter. status
     * holds the grid_answer_status values defined in AnswerZhuTiQuestionAdapter.
     */
    public class AnswerGrids {

        private View viewGrid;
        private int status;

        public View getViewGrid() {
            return viewGrid;
        }

        public void setViewGrid(View viewGrid) {
            this.viewGrid = viewGrid;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
