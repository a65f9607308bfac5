// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: builder that shows a custom popup view.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;

public class XPopup {

    public static class Builder {
        private final Context context;
        private PopupAnimation animation;
        private boolean autoOpenSoftInput;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder popupAnimation(PopupAnimation animation) {
            this.animation = animation;
            return this;
        }

        public Builder autoOpenSoftInput(boolean open) {
            this.autoOpenSoftInput = open;
            return this;
        }

        /** Takes the popup view with this builder's settings; call show() on the result. */
        public BasePopupView asCustom(BasePopupView popup) {
            popup.animation = animation;
            popup.autoOpenSoftInput = autoOpenSoftInput;
            return popup;
        }
    }
}
