/*
 * Stand-in for com.tencent.tauth.UiError (Tencent QQ open SDK, not served).
 */
package com.tencent.tauth;

public class UiError {
}
