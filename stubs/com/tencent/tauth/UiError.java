/*
 * Stand-in for the QQ open SDK (com.tencent.tauth): the error passed to IUiListener.onError. This
 * stand-in never reports an error.
 */
package com.tencent.tauth;

public class UiError {
}
