// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: a popup shown in the middle of the screen.
package com.lxj.xpopup.core;

import android.content.Context;

/** The Dialog of BasePopupView is centred, which is all a centre popup needs. */
public abstract class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
    }
}
