/* Stand-in for the Tencent QQ SDK's IUiListener: the result of a QQ sign-in, profile or share call. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
