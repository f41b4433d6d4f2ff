package com.lz.localgamecmydr.interfac;

/**
 * Game status listener with three no-argument events: success, failure, grid click.
 */
public interface IOplayGameStatus {

    void onGameSuccess();

    void onGameFailed();

    void onGridClick();
}
