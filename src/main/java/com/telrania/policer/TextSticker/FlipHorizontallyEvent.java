package com.telrania.policer.TextSticker;

import android.view.MotionEvent;

/** Mirrors the current sticker horizontally when the icon is released. */
public class FlipHorizontallyEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker(true);
    }
}
