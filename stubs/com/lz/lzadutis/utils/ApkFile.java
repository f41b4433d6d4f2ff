/*
 * Plain stand-in for the maker's ad SDK (com.lz.lzadutis), which is not served; no real ad network is
 * contacted. The SDK's ApkFile does what the app's own ApkFile does (whether an app is installed,
 * handing a downloaded APK to the system installer), so it takes those members from there.
 */
package com.lz.lzadutis.utils;

public class ApkFile extends com.lz.localgamecmydr.utils.ApkFile {
}
