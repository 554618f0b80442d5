package com.telrania.policer.TextSticker;

import android.view.MotionEvent;

/** Mirrors the current sticker vertically when the icon is released. */
public class FlipVerticallyEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker(false);
    }
}
