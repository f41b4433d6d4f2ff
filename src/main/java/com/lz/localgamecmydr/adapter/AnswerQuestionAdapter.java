/*
 * Drives answering for one level over cells built elsewhere: setAnswerQuestionLevel preselects the
 * first clear question cell and attaches click listeners to every question cell and answer tile.
 * Tapping a clear or filled question cell makes it the single selected cell in mGridSelected and
 * returns any tile it held. Tapping an unused answer tile copies its text into the selected cell,
 * hides the tile and links it to that cell, then checks the whole board. If cells are still empty,
 * the next clear cell is selected; if the board is full, it either lights up and reports success
 * or turns red and reports failure. canGameClick is a lock shared by all listeners: it starts
 * false, so no click is handled until setCanGameClick(true).
 */
package com.lz.localgamecmydr.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.interfac.IOplayGameStatus;
import com.lz.localgamecmydr.utils.LitteGameUtils.SoundPoolUtil;

import java.util.List;

/**
 * GridView点击问题
 *
 */
public class AnswerQuestionAdapter {
    /**
     * Values 0 to 6 are question cell states and 7 to 8 are answer tile states; AnswerShowAdapter
     * gives every new tile the unused value.
     */
    public static final int grid_queation_status_default_fill = 0;  // 默认填入字段状态   --  次状态不可点击
    public static final int grid_queation_status_clear = 1;         // 默认未填状态
    public static final int grid_queation_status_filled = 2;        // 用户自己填入的字符
    public static final int grid_queation_status_right = 3;         // 状态正确
    public static final int grid_queation_status_error = 4;         // 答案错误
    public static final int grid_queation_status_selected = 5;      // 被选中
    public static final int grid_queation_status_ok = 6;            // 答案通过
    public static final int grid_answer_status_unused = 7;          // 未使用的done
    public static final int grid_answer_status_used = 8;            // 使用的done


    /**
     * When true, a full but wrong board has its user-entered cells cleared after 2000 ms. When
     * false, the board keeps its error colors and canGameClick stays false.
     */
    private boolean resumeLevelWhenWrong = true;                    // 回答错误后，是否恢复关卡
    /**
     * Each handled click sets this to false and sets it back to true when it finishes, so a second
     * tap cannot interleave with the first.
     */
    private boolean canGameClick = false;                           // 是否可以点击游戏相关

    // 选中的GridView
    private QuestionShowAdapter.QuestionGrid mGridSelected;
    /**
     * Delayed runnables for the success cascade and the error reset run on the main thread, so
     * they may touch views; clearLevel and release remove them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 设置回答错误后是否恢复关卡
     *
     * @param _resumeLevelWhenWrong
     */
    public void setResumeLevelWhenWrong(boolean _resumeLevelWhenWrong) {
        this.resumeLevelWhenWrong = _resumeLevelWhenWrong;
    }

    public boolean isCanGameClick() {
        return canGameClick;
    }

    public void setCanGameClick(boolean _canGameClick) {
        this.canGameClick = _canGameClick;
    }

    // 设置回答问题（点击相关事件）
    public void setAnswerQuestionLevel(final Context context, final List<QuestionShowAdapter.QuestionGrid> questionGridList,
                                       final List<AnswerShowAdapter.AnswerGrids> answerGridsList,
                                       final IOplayGameStatus iOplayGameStatus) {
        // With a null list, no listeners are attached and any from an earlier call stay on their
        // views.
        if (questionGridList == null || answerGridsList == null) {
            return;
        }
        // Selects the first cell whose status is clear. For example, statuses [0, 1, 1] select
        // index 1; if no cell is clear, nothing is selected.
        for (QuestionShowAdapter.QuestionGrid grid : questionGridList) {
            if (grid == null) {
                continue;
            }
            int gridStatus = grid.getStatus();
            View view = grid.getView();

            if (gridStatus != grid_queation_status_clear) {
                continue;
            }

            mGridSelected = grid;
            TextView tv_grid = view.findViewById(R.id.tv_grid);
            ImageView iv_bg = view.findViewById(R.id.iv_bg);

            iv_bg.setImageResource(R.mipmap.public_bg_inputing);
            tv_grid.setTextColor(Color.parseColor("#8c5e45"));

            mGridSelected.setStatus(grid_queation_status_selected);
            break;
        }

        for (final QuestionShowAdapter.QuestionGrid questionGrid : questionGridList) {
            if (questionGrid == null) {
                continue;
            }
            View view = questionGrid.getView();
            LinearLayout ll_grid_container = view.findViewById(R.id.ll_grid_container);
            final TextView tv_grid = view.findViewById(R.id.tv_grid);
            final ImageView iv_bg = view.findViewById(R.id.iv_bg);

            // One listener per cell, capturing that cell and its text and background views.
            ll_grid_container.setOnClickListener(new CustClickListener() {
                @Override
                public void onViewClick(View view) {
                    if (!canGameClick) {
                        return;
                    }
                    canGameClick = false;
                    int gridStatus = questionGrid.getStatus();
                    // Prefilled cells and the cell already selected are ignored; the lock is
                    // released before returning.
                    if (gridStatus == grid_queation_status_default_fill || gridStatus == grid_queation_status_selected) {
                        canGameClick = true;
                        return;
                    }

                    // Only clear or filled cells can become selected; every other status is
                    // ignored.
                    if (gridStatus != grid_queation_status_clear && gridStatus != grid_queation_status_filled) {
                        canGameClick = true;
                        return;
                    }

                    SoundPoolUtil.getInstance().playSelGrid(context);
                    // The previous selection is returned to the clear look and status, because
                    // only one cell is selected at a time.
                    if (mGridSelected != null) {
                        View viewSel = mGridSelected.getView();
                        ImageView iv_sel_bg = viewSel.findViewById(R.id.iv_bg);
                        iv_sel_bg.setImageResource(R.mipmap.public_bg_input);
                        mGridSelected.setStatus(grid_queation_status_clear);
                        mGridSelected = null;
                    }
                    // If the tapped cell was filled, its tile is shown again and marked unused so
                    // it can be picked again. The link is cleared so the tile is not restored a
                    // second time.
                    AnswerShowAdapter.AnswerGrids answerGrids = questionGrid.getAnswerGrids();
                    if (answerGrids != null) {
                        // 恢复使用的答案按键
                        View viewGrid = answerGrids.getViewGrid();
                        TextView tv_answer = viewGrid.findViewById(R.id.tv_grid);
                        ImageView iv_answer_bg = viewGrid.findViewById(R.id.iv_grid_bg2);
                        iv_answer_bg.setVisibility(View.VISIBLE);
                        tv_answer.setVisibility(View.VISIBLE);
                        answerGrids.setStatus(grid_answer_status_unused);
                        questionGrid.setAnswerGrids(null);
                    }

                    // Emptying the text makes this cell fail the correctness check until it is
                    // filled again.
                    tv_grid.setText("");
                    iv_bg.setImageResource(R.mipmap.public_bg_inputing);
                    tv_grid.setTextColor(Color.parseColor("#8c5e45"));

                    questionGrid.setStatus(grid_queation_status_selected);
                    mGridSelected = questionGrid;

                    canGameClick = true;
                }
            });
        }

        // The tile and its views are captured per listener.
        for (final AnswerShowAdapter.AnswerGrids answerGrids : answerGridsList) {
            if (answerGrids == null) {
                continue;
            }
            final View viewGrid = answerGrids.getViewGrid();
            RelativeLayout rl_grid = viewGrid.findViewById(R.id.rl_grid);
            final TextView tv_grid = viewGrid.findViewById(R.id.tv_grid);
            final ImageView iv_bg = viewGrid.findViewById(R.id.iv_grid_bg2);
            rl_grid.setOnClickListener(new CustClickListener() {
                // Runs after a fill that leaves the board incomplete. It selects the first clear
                // cell in list order, not the cell after the one just filled, then releases the
                // lock.
                void dealAnswerViewStatus() {
                    SoundPoolUtil.getInstance().playFillChar(context);
                    for (QuestionShowAdapter.QuestionGrid grid : questionGridList) {
                        int gridStatus = grid.getStatus();
                        if (gridStatus != grid_queation_status_clear) {
                            continue;
                        }

                        View view = grid.getView();
                        ImageView iv_bg = view.findViewById(R.id.iv_bg);
                        TextView tv_grid = view.findViewById(R.id.tv_grid);

                        iv_bg.setImageResource(R.mipmap.public_bg_inputing);
                        tv_grid.setTextColor(Color.parseColor("#8c5e45"));

                        grid.setStatus(grid_queation_status_selected);
                        mGridSelected = grid;

                        break;
                    }
                    canGameClick = true;
                }

                // Each cell i is lit after i * 100 ms, so index 3 changes at 300 ms, giving a
                // cascade. onGameSuccess is called at once, before the cascade ends, and the lock
                // is not released here.
                void dealAllAnswerViewOK() {
                    SoundPoolUtil.getInstance().playFillOk(context);
                    for (int i = 0; i < questionGridList.size(); i++) {
                        final QuestionShowAdapter.QuestionGrid qGrid = questionGridList.get(i);
                        if (qGrid == null) {
                            continue;
                        }
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (qGrid == null) {
                                    return;
                                }
                                View view = qGrid.getView();
                                TextView tv_grid = view.findViewById(R.id.tv_grid);
                                tv_grid.setTextColor(Color.parseColor("#fff9ea"));

                                ImageView iv_bg = view.findViewById(R.id.iv_bg);
                                iv_bg.setImageResource(R.mipmap.public_bg_inputok);

                                YoYo.with(Techniques.ZoomIn)
                                        .duration(100)
                                        .playOn(tv_grid);
                            }
                        }, i * 100);
                    }
                    if (iOplayGameStatus != null) {
                        iOplayGameStatus.onGameSuccess();
                    }
                }

                // Every cell shakes, but only cells that are not prefilled turn red.
                void dealAllAnswerViewError() {
                    for (QuestionShowAdapter.QuestionGrid grid : questionGridList) {
                        View view = grid.getView();
                        TextView tv_grid = view.findViewById(R.id.tv_grid);
                        ImageView iv_bg = view.findViewById(R.id.iv_bg);
                        int gridStatus = grid.getStatus();
                        if (gridStatus != grid_queation_status_default_fill) {
                            tv_grid.setTextColor(Color.parseColor("#d15f45"));
                            iv_bg.setImageResource(R.mipmap.public_bg_inputwrong);
                        }

                        YoYo.with(Techniques.Shake)
                                .duration(100)
                                .playOn(tv_grid);

                    }
                    SoundPoolUtil.getInstance().playFillError(context);
                    // The reset waits 2000 ms so the error colors and shake stay visible first.
                    if (resumeLevelWhenWrong) {
                        // 恢复这个关卡
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 恢复关卡
                                for (QuestionShowAdapter.QuestionGrid grid : questionGridList) {
                                    int gridStatus = grid.getStatus();
                                    if (gridStatus == grid_queation_status_default_fill) {
                                        continue;
                                    }
                                    View view = grid.getView();
                                    TextView tv_grid = view.findViewById(R.id.tv_grid);
                                    tv_grid.setText("");
                                    tv_grid.setTextColor(Color.parseColor("#8c5e45"));
                                    grid.setStatus(grid_queation_status_clear);

                                    ImageView iv_bg = view.findViewById(R.id.iv_bg);
                                    iv_bg.setImageResource(R.mipmap.public_bg_input);

                                    // 恢复使用的答案按键
                                    AnswerShowAdapter.AnswerGrids answerGrids = grid.getAnswerGrids();
                                    if (answerGrids != null) {
                                        View viewGrid = answerGrids.getViewGrid();
                                        TextView tv_answer = viewGrid.findViewById(R.id.tv_grid);
                                        ImageView iv_answer_bg = viewGrid.findViewById(R.id.iv_grid_bg2);
                                        iv_answer_bg.setVisibility(View.VISIBLE);
                                        tv_answer.setVisibility(View.VISIBLE);
                                        answerGrids.setStatus(grid_answer_status_unused);
                                        grid.setAnswerGrids(null);
                                    }
                                }

                                // 设置第一个可填写的位置
                                for (QuestionShowAdapter.QuestionGrid grid : questionGridList) {
                                    if (grid == null) {
                                        continue;
                                    }
                                    int gridStatus = grid.getStatus();
                                    View view = grid.getView();
                                    if (gridStatus != grid_queation_status_clear) {
                                        continue;
                                    }

                                    mGridSelected = grid;
                                    ImageView iv_bg = view.findViewById(R.id.iv_bg);
                                    iv_bg.setImageResource(R.mipmap.public_bg_inputing);
                                    TextView tv_grid = view.findViewById(R.id.tv_grid);
                                    tv_grid.setTextColor(Color.parseColor("#8c5e45"));

                                    mGridSelected.setStatus(grid_queation_status_selected);
                                    break;
                                }
                                // The lock is released only after the reset, so taps during the
                                // 2000 ms wait are ignored.
                                canGameClick = true;
                            }
                        }, 2000);
                    }

                    // onGameFailed is called at once, before the delayed reset runs.
                    if (iOplayGameStatus != null) {
                        iOplayGameStatus.onGameFailed();
                    }
                }

                @Override
                public void onViewClick(View view) {
                    // Used tiles are rejected before the lock is touched, so canGameClick is left
                    // as it was.
                    int status = answerGrids.getStatus();
                    if (status == grid_answer_status_used) {
                        return;
                    }
                    // A tile can be placed only while a cell is selected.
                    if (mGridSelected == null || !canGameClick) {
                        return;
                    }

                    canGameClick = false;
                    View viewSel = mGridSelected.getView();
                    TextView tv_obj_sel = viewSel.findViewById(R.id.tv_grid);
                    ImageView iv_sel_bg = viewSel.findViewById(R.id.iv_bg);

                    iv_sel_bg.setImageResource(R.mipmap.public_bg_input);

                    // The cell takes the tile's current text, so the tile text set by
                    // AnswerShowAdapter is the value checked against the right string.
                    tv_obj_sel.setText(tv_grid.getText().toString());
                    mGridSelected.setStatus(grid_queation_status_filled);

                    // The tile is hidden, not removed, so its view can be shown again when the
                    // cell is cleared.
                    iv_bg.setVisibility(View.INVISIBLE);
                    tv_grid.setVisibility(View.INVISIBLE);
                    answerGrids.setStatus(grid_answer_status_used);

                    // The link lets a later tap on this cell, or the error reset, restore this
                    // exact tile.
                    mGridSelected.setAnswerGrids(answerGrids);
                    boolean isAllFull = true;
                    boolean isRight = true;

                    // isRight needs every cell, prefilled ones included, to show non-empty text
                    // equal to getRightString. isAllFull needs every status to be prefilled or
                    // filled. For example, with four cells where three are filled correctly and
                    // one is clear, isAllFull is false.
                    for (QuestionShowAdapter.QuestionGrid grid : questionGridList) {
                        View vi_tmp = grid.getView();

                        String rightS = grid.getRightString();
                        TextView tv_grid = vi_tmp.findViewById(R.id.tv_grid);
                        String showString = tv_grid.getText().toString();
                        boolean gridResult = !TextUtils.isEmpty(showString) && showString.equals(rightS);
                        if (!gridResult) {
                            isRight = false;
                        }

                        int gridStatus = grid.getStatus();
                        if (gridStatus != grid_queation_status_default_fill && gridStatus != grid_queation_status_filled) {
                            isAllFull = false;
                        }
                    }


                    // Fullness is checked first, so an incomplete board is never judged wrong.
                    if (!isAllFull) {
                        dealAnswerViewStatus();
                        return;
                    }

                    if (isRight) {
                        dealAllAnswerViewOK();
                        return;
                    }
                    dealAllAnswerViewError();
                }
            });
        }
    }

    // 清理数据
    public void clearLevel() {
        // Pending lighting and reset callbacks of the old level are dropped; the handler stays
        // usable.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Clears the selection and locks clicks. Listeners already attached to the old views are
        // not removed.
        mGridSelected = null;
        canGameClick = false;
    }

    /**
     * Unlike clearLevel, this also drops the handler; clearLevel checks for null, so it can still
     * be called afterwards.
     */
    public void release() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
