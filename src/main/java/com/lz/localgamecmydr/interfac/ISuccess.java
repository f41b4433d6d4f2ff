package com.lz.localgamecmydr.interfac;

/**
 * Minimal callback with a single no-argument success method.
 */
public interface ISuccess {

    void success();
}
