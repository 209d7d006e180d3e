/*
 * Handles the reply to a chat-list request for ChatMonitorFragment by clearing its loading state,
 * then showing an empty state, adding the chats to its adapter, or showing a network error.
 */
package com.valnerio.helpdesk.chat.fragment;

import com.valnerio.helpdesk.entity.ChatResult;
import com.valnerio.helpdesk.service.base.EweiCallBack;

class ChatMonitorRequestListener implements EweiCallBack.RequestListener<ChatResult> {

    final ChatMonitorFragment fragment;

    ChatMonitorRequestListener(ChatMonitorFragment chatMonitorFragment) {
        this.fragment = chatMonitorFragment;
    }

    @Override
    public void requestInfo(ChatResult chatResult, boolean succeed, boolean isNowData) {
        fragment.hideLoading();
        // The flag is cleared before any branch, so it resets on success and on failure alike.
        fragment.isLoading = false;

        if (succeed && chatResult != null) {
            // A successful reply with nothing countable shows the empty state with type 2 and the
            // "no sessions to monitor" text instead of adding an empty list.
            if (fragment.countMonitorable(chatResult.chats) == 0) {
                if (fragment.stateView != null) {
                    fragment.stateView.showNoData(2, "没有可监听会话");
                }
            } else {
                if (fragment.stateView != null) {
                    fragment.stateView.hideNetWork();
                }
                if (fragment.adapter != null) {
                    fragment.adapter.addList(chatResult.chats);
                }
            }

        } else {
            if (fragment.stateView != null) {
                fragment.stateView.showNoNetWork();
            }
        }
    }
}
