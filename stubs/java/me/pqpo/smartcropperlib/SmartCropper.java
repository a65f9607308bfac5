// Stand-in for SmartCropper (me.pqpo.smartcropperlib), not served by any registry: no edge-detection model is loaded.
package me.pqpo.smartcropperlib;

import android.content.Context;

public class SmartCropper {
    /** The real library loads a native edge detector here; the stand-in crops to corners given by hand. */
    public static void buildImageDetector(Context context) {
    }
}
