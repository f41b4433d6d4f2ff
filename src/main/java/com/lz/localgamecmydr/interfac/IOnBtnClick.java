package com.lz.localgamecmydr.interfac;

/**
 * Tap callback with untyped varargs; receivers cast the arguments by position.
 */
public interface IOnBtnClick {

    void onClick(Object... args);
}
