package com.lz.localgamecmydr.interfac;

/**
 * Unlock callback; FragmentNewMiYu ignores viewId and only records the unlock.
 */
public interface IUnlockSuccess {
    void onSuccess(int viewId);
}
