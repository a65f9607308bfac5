// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served by any registry; no ad is ever served: the dislike popup.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onShow();
    }
}
