/*
 * Wires the tap logic for a fill-in puzzle in which empty question grids take characters picked
 * from a pool of answer tiles. setAnswerQuestionLevel first selects the first cleared grid. It
 * then attaches listeners to every question grid and every answer tile. Those listeners share
 * mGridSelected, the grid the next tile tap fills, and canGameClick, an input gate that each
 * listener closes while it works and reopens when done. canGameClick starts false, so the caller
 * must call setCanGameClick(true) before any tap has an effect. Once every fillable grid is
 * filled, the board is checked: a full match plays a staggered reveal and reports success, and any
 * mismatch shakes the board, reports failure and can reset it two seconds later.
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

public class AnswerZhuTiQuestionAdapter {
    //空的，选中的格子闪烁，已填了字的格子，敲对颜色，敲错颜色，选中状态的格子，正确的答案被点击后恢复原样，答案被点击过后
    public static final int grid_queation_status_default_fill=0,grid_queation_status_clear=1, grid_queation_status_filled=2, grid_queation_status_right=3,
            grid_queation_status_error=4, grid_queation_status_selected=5, grid_queation_status_ok=6;
    /**
     * These values are kept apart from the question statuses (7 and 8, not 0 to 6). A tile marked
     * used is hidden, and its listener ignores taps on it.
     */
    public static final int grid_answer_status_unused = 7, grid_answer_status_used = 8;

    /**
     * When true, a full but wrong board is wiped two seconds later and input reopens. When false,
     * the wrong colours stay and canGameClick stays false until the caller sets it again.
     */
    private boolean resumeLevelWhenWrong = true;
    /**
     * Bound to the main looper so the delayed reveal and reset runnables touch views on the UI
     * thread. release() sets it to null.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The one question grid with status selected, which the next answer tile tap fills. It is null
     * after a question-grid tap has deselected it and before a new one is chosen.
     */
    private QuestionZhuTiShowAdapter.QuestionGrid mGridSelected;
    /**
     * Also closed for the whole two-second wait before a wrong-board reset, so taps in that window
     * do nothing.
     */
    private boolean canGameClick=false;

    public void setResumeLevelWhenWrong(boolean resumeLevelWhenWrong) {
        this.resumeLevelWhenWrong = resumeLevelWhenWrong;
    }

    public boolean isCanGameClick() {
        return canGameClick;
    }

    public void setCanGameClick(boolean canGameClick) {
        this.canGameClick = canGameClick;
    }

    /**
     * Does nothing unless both lists are non-null. Each question view must contain
     * ll_grid_container, tv_grid and iv_bg, and each tile view must contain rl_grid, tv_grid and
     * iv_grid_bg2. The listeners hold on to both lists and read them again on every tap, so later
     * changes to a list affect the checks.
     */
    public void setAnswerQuestionLevel( Context context,List<QuestionZhuTiShowAdapter.QuestionGrid> questionGridList,List<AnswerZhuTiShowAdapter.AnswerGrids> answerGridsList,
    IOplayGameStatus iOplayGameStatus){
        if(questionGridList!=null&&answerGridsList!=null){
            // Picks the first grid in list order whose status is clear as the starting selection.
            // If no grid is clear, mGridSelected keeps whatever it held before, so clearLevel
            // should run before a new level is set up.
            for (final QuestionZhuTiShowAdapter.QuestionGrid questionGrid : questionGridList) {
                if(questionGrid==null){
                    continue;
                }
                int status = questionGrid.getStatus();
                View questionGridView = questionGrid.getView();
                if(status!=grid_queation_status_clear){
                    continue;
                }
                mGridSelected=questionGrid;
                ImageView iv_bg = questionGridView.findViewById(R.id.iv_bg);
                iv_bg.setImageResource(R.mipmap.ztcj_bg_inputing);
                TextView tb_grid = questionGridView.findViewById(R.id.tv_grid);
                tb_grid.setTextColor(Color.parseColor("#ac4f3c"));
                mGridSelected.setStatus(grid_queation_status_selected);
                break;
            }

            for (final QuestionZhuTiShowAdapter.QuestionGrid questionGrid : questionGridList) {
                if(questionGrid==null){

                    continue;
                }
                View questionGridView = questionGrid.getView();
                LinearLayout ll_grid_container = questionGridView.findViewById(R.id.ll_grid_container);
                TextView textQuestionGrid = questionGridView.findViewById(R.id.tv_grid);
                ImageView iv_bg = questionGridView.findViewById(R.id.iv_bg);
                // Tapping a question grid makes it the selection and, if it held a character,
                // returns that character's tile to the pool.
                ll_grid_container.setOnClickListener(new CustClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        if(!canGameClick){
                            return;
                        }
                        // The gate is closed before any work so that a second tap during this
                        // handler is ignored. Every branch below reopens it.
                        canGameClick=false;
                        int status = questionGrid.getStatus();
                        // Fixed grids, and the grid that is already selected, ignore taps and
                        // leave state unchanged.
                        if( status==grid_queation_status_default_fill||status==grid_queation_status_selected){
                            canGameClick=true;
                            return;
                        }
                        if(status==grid_queation_status_clear||status==grid_queation_status_filled){
                            SoundPoolUtil.getInstance().playSelGrid(context);
                            // The previous selection goes back to the plain input background and
                            // to status clear. Without this, two grids would both carry status
                            // selected.
                            if(mGridSelected!=null){
                                ImageView iv_bg = mGridSelected.getView().findViewById(R.id.iv_bg);
                                iv_bg.setImageResource(R.mipmap.ztcj_bg_input);
                                mGridSelected.setStatus(grid_queation_status_clear);
                                mGridSelected=null;
                            }
                            // A filled grid gives its tile back: the tile is shown again, marked
                            // unused and unlinked, so the same character can be placed in another
                            // grid.
                            AnswerZhuTiShowAdapter.AnswerGrids answerGrids = questionGrid.getAnswerGrids();
                            if(answerGrids!=null){
                                View viewGridAnswers = answerGrids.getViewGrid();
                                final TextView textAnswers = viewGridAnswers.findViewById(R.id.tv_grid);
                                final ImageView ivBg2AnswerGrid = viewGridAnswers.findViewById(R.id.iv_grid_bg2);
                                ivBg2AnswerGrid.setVisibility(View.VISIBLE);
                                textAnswers.setVisibility(View.VISIBLE);
                                answerGrids.setStatus(grid_answer_status_unused);
                                questionGrid.setAnswerGrids(null);
                            }

                            textQuestionGrid.setText("");
                            iv_bg.setImageResource(R.mipmap.ztcj_bg_inputing);
                            textQuestionGrid.setTextColor(Color.parseColor("#ac4f3c"));
                            questionGrid.setStatus(grid_queation_status_selected);
                            mGridSelected=questionGrid;
                            canGameClick=true;
                        }else{
                            canGameClick=true;
                        }
                    }
                });



            }
            // Each tile tap moves that tile's character into the currently selected grid.
            for (final AnswerZhuTiShowAdapter.AnswerGrids answerGrids : answerGridsList) {
                if(answerGrids==null){
                    continue;
                }
                View viewGridAnswers = answerGrids.getViewGrid();
                RelativeLayout relativeLayout = viewGridAnswers.findViewById(R.id.rl_grid);
                final TextView textAnswers = viewGridAnswers.findViewById(R.id.tv_grid);
                final ImageView ivBg2AnswerGrid = viewGridAnswers.findViewById(R.id.iv_grid_bg2);
                relativeLayout.setOnClickListener(new CustClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        // A tile that has already been placed is ignored without touching the
                        // gate.
                        if(answerGrids.getStatus()==grid_answer_status_used){
                            return;
                        }
                        // Needs both a selection and an open gate. If mGridSelected is null, the
                        // tap does nothing.
                        if(mGridSelected!=null&&canGameClick){
                            canGameClick=false;
                            View questionGridView = mGridSelected.getView();
                            final TextView textQuestionGrid = questionGridView.findViewById(R.id.tv_grid);
                            ImageView iv_bg = questionGridView.findViewById(R.id.iv_bg);
                            iv_bg.setImageResource(R.mipmap.ztcj_bg_input);
                            // Copies the tile's displayed text into the grid. The tile is hidden
                            // rather than removed, and the grid keeps a link to it so a later tap
                            // or reset can bring it back.
                            textQuestionGrid.setText(textAnswers.getText().toString());

                            mGridSelected.setStatus(grid_queation_status_filled);
                            ivBg2AnswerGrid.setVisibility(View.INVISIBLE);
                            textAnswers.setVisibility(View.INVISIBLE);
                            answerGrids.setStatus(grid_answer_status_used);
                            mGridSelected.setAnswerGrids(answerGrids);

                            // isAll counts fixed grids as done, so it turns false only while some
                            // fillable grid is not yet filled. allfilledOK needs every grid's
                            // text, fixed ones included, to equal its right string. Null entries
                            // are skipped, as in the earlier loops.
                            boolean isAll = true;
                            boolean allfilledOK = true;
                            // Example: 4 grids, one fixed and three fillable. After two fills, the
                            // third grid is still clear or selected, so isAll is false. After the
                            // third fill, all three are filled, isAll stays true, and the match
                            // check decides the outcome.
                            for (QuestionZhuTiShowAdapter.QuestionGrid questionGridTemp : questionGridList) {
                                if (questionGridTemp == null) {
                                    continue;
                                }
                                View viewTemp = questionGridTemp.getView();
                                String answer = questionGridTemp.getRightString();
                                final TextView textTemp = viewTemp.findViewById(R.id.tv_grid);
                                String str = textTemp.getText().toString();
                                boolean filledOK = !TextUtils.isEmpty(str) && str.equals(answer);
                                if (!filledOK) {
                                    allfilledOK = false;
                                }
                                int status = questionGridTemp.getStatus();
                                if (status != grid_queation_status_default_fill) {
                                    if (status != grid_queation_status_filled) {
                                        isAll = false;
                                    }
                                }
                            }
                            // When the board is not yet complete, the next clear grid in list
                            // order becomes the selection. The just-filled grid is already marked
                            // filled, so it is skipped.
                            if (!isAll) {
                                SoundPoolUtil.getInstance().playFillChar(context);
                                for (QuestionZhuTiShowAdapter.QuestionGrid questionGridTemp : questionGridList) {
                                    if (questionGridTemp == null || questionGridTemp.getStatus() != grid_queation_status_clear) {
                                        continue;
                                    }
                                    View view = questionGridTemp.getView();
                                    ImageView ivBgTemp = view.findViewById(R.id.iv_bg);
                                    ivBgTemp.setImageResource(R.mipmap.ztcj_bg_inputing);
                                    TextView tb_grid = view.findViewById(R.id.tv_grid);
                                    tb_grid.setTextColor(Color.parseColor("#ac4f3c"));
                                    questionGridTemp.setStatus(grid_queation_status_selected);
                                    mGridSelected = questionGridTemp;
                                    break;
                                }
                                canGameClick=true;
                                return;
                            }

                            // Every grid matches its right string, so the puzzle is solved.
                            if (allfilledOK) {
                                SoundPoolUtil.getInstance().playFillOk(context);
                                // Grid i lights up after i*100 ms. With 8 grids, the last one
                                // lights at 700 ms. A null entry still uses up its index, which
                                // leaves a gap in the timing.
                                for (int i = 0; i < questionGridList.size(); i++) {
                                    final QuestionZhuTiShowAdapter.QuestionGrid questionGridT = questionGridList.get(i);
                                    if (questionGridT != null) {
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (questionGridT != null) {
                                                    View view = questionGridT.getView();
                                                    TextView textView = view.findViewById(R.id.tv_grid);
                                                    textView.setTextColor(Color.parseColor("#fff9ea"));
                                                    ImageView iv_bg = view.findViewById(R.id.iv_bg);
                                                    iv_bg.setImageResource(R.mipmap.ztcj_bg_inputok);
                                                    YoYo.with(Techniques.ZoomIn)
                                                            .duration(100)
                                                            .playOn(textView);
                                                }
                                            }
                                        }, i * 100);
                                    }
                                }
                                // Success is reported at once, before the staggered reveal
                                // finishes. canGameClick is left false, so the solved board takes
                                // no more taps.
                                if (iOplayGameStatus != null ) {
                                    iOplayGameStatus.onGameSuccess();
                                }
                                return;
                            }
                            // Only fillable grids turn red with the wrong background, but every
                            // grid, fixed ones included, shakes.
                            for (QuestionZhuTiShowAdapter.QuestionGrid questionGridTemp : questionGridList) {
                                if (questionGridTemp == null) {
                                    continue;
                                }
                                View view = questionGridTemp.getView();
                                TextView textView = view.findViewById(R.id.tv_grid);
                                final ImageView ivBgTemp = view.findViewById(R.id.iv_bg);
                                if(questionGridTemp.getStatus()!=grid_queation_status_default_fill){
                                    textView.setTextColor(Color.parseColor("#c83716"));
                                    ivBgTemp.setImageResource(R.mipmap.ztcj_bg_inputwrong);
                                }

                                YoYo.with(Techniques.Shake)
                                        .duration(100)
                                        .playOn(textView);
                            }
                            SoundPoolUtil.getInstance().playFillError(context);
                            // After 2000 ms the reset clears every non-fixed grid, returns all
                            // placed tiles to the pool, selects the first clear grid again and
                            // reopens the gate.
                            if (resumeLevelWhenWrong) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (QuestionZhuTiShowAdapter.QuestionGrid questionGridT : questionGridList) {
                                            if (questionGridT != null && questionGridT.getStatus() != grid_queation_status_default_fill) {
                                                View view = questionGridT.getView();
                                                TextView textView = view.findViewById(R.id.tv_grid);
                                                textView.setText("");
                                                textView.setTextColor(Color.parseColor("#ac4f3c"));
                                                questionGridT.setStatus(grid_queation_status_clear);
                                                ImageView iv_bg = view.findViewById(R.id.iv_bg);
                                                iv_bg.setImageResource(R.mipmap.ztcj_bg_input);
                                                AnswerZhuTiShowAdapter.AnswerGrids answerGrids = questionGridT.getAnswerGrids();
                                                if(answerGrids!=null){
                                                    View viewGridAnswers = answerGrids.getViewGrid();
                                                    final TextView textAnswers = viewGridAnswers.findViewById(R.id.tv_grid);
                                                    final ImageView ivBg2AnswerGrid = viewGridAnswers.findViewById(R.id.iv_grid_bg2);
                                                    ivBg2AnswerGrid.setVisibility(View.VISIBLE);
                                                    textAnswers.setVisibility(View.VISIBLE);
                                                    answerGrids.setStatus(grid_answer_status_unused);
                                                    questionGridT.setAnswerGrids(null);
                                                }
                                            }
                                        }
                                        for (QuestionZhuTiShowAdapter.QuestionGrid questionGrid : questionGridList) {
                                            if(questionGrid==null){
                                                continue;
                                            }
                                            int status = questionGrid.getStatus();
                                            View questionGridView = questionGrid.getView();
                                            if(status!=grid_queation_status_clear){
                                                continue;
                                            }
                                            mGridSelected=questionGrid;
                                            ImageView iv_bg = questionGridView.findViewById(R.id.iv_bg);
                                            iv_bg.setImageResource(R.mipmap.ztcj_bg_inputing);
                                            TextView tb_grid = questionGridView.findViewById(R.id.tv_grid);
                                            tb_grid.setTextColor(Color.parseColor("#ac4f3c"));
                                            mGridSelected.setStatus(grid_queation_status_selected);
                                            break;
                                        }
                                        canGameClick=true;
                                    }
                                }, 2000);
                            }
                            // Failure is reported at once, before the delayed reset and whatever
                            // the value of resumeLevelWhenWrong.
                            if (iOplayGameStatus != null ) {
                                iOplayGameStatus.onGameFailed();
                            }
                        }

                    }
                });
            }
        }
    }

    /**
     * Resets selection and the click gate and drops pending reveal and reset callbacks; listeners
     * already attached to grid views stay in place.
     */
    public void clearLevel() {
        // The null check covers a call made after release(), which nulls the handler.
        if(mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
        }
        mGridSelected=null;
        canGameClick=false;
    }

    /**
     * Drops every pending reveal and reset runnable and then the handler itself. clearLevel still
     * works after this because it checks for null.
     */
    public void release() {
        if(mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
            mHandler=null;
        }
    }
}
