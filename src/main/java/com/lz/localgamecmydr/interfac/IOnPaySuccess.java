package com.lz.localgamecmydr.interfac;

/**
 * No-argument success callback; implementers put follow-up work in onSuccess.
 */
public interface IOnPaySuccess {
    void onSuccess();
}
