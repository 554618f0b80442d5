package com.telrania.policer.TextSticker;

import android.view.MotionEvent;

/** What a touch on a BitmapStickerIcon does; StickerView passes the icon's touch on here. */
public interface StickerIconEvent {

    default void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    default void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    void onActionUp(StickerView stickerView, MotionEvent event);
}
