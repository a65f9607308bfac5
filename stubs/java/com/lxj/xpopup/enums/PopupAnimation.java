// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: the popup animations.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    /**
     * Only this value exists in this stub, unlike XPopup, which has more animations; BasePopupView
     * here never plays the animation it stores.
     */
    ScaleAlphaFromCenter
}
