package com.lorreza.flashlight.mycallback;

import android.view.View;

/**
 * Told the new state when a SlipButton is flipped.
 */
public interface OnChangedListener {
    void OnChanged(View slipButton, boolean checkState);
}
