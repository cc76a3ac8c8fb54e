/*
 * Callback pair for cloud info: a success call whose info may be null, and an error call that
 * carries no details.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.Nullable;

import ru.pelraro.logic.content.UserMailCloudInfo;

public interface CloudInfoListener {
    void onCloudInfoReceived(@Nullable UserMailCloudInfo info);
    void onCloudInfoError();
}
