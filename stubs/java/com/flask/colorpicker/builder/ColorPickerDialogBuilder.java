// Stand-in for the colour picker library (com.flask.colorpicker): only the members this app calls, written for this project.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import com.flask.colorpicker.ColorPickerView;

/**
 * Builds an AlertDialog holding a {@link ColorPickerView} of density swatches; the positive button
 * reports the selected colour (the initial colour until a swatch is tapped).
 */
public class ColorPickerDialogBuilder {

    private final Context mContext;
    private String mTitle;
    private int mInitialColor = Color.WHITE;
    private ColorPickerView.WHEEL_TYPE mWheelType = ColorPickerView.WHEEL_TYPE.FLOWER;
    private int mDensity = 8;
    private CharSequence mPositiveText;
    private ColorPickerClickListener mPositiveListener;
    private CharSequence mNegativeText;
    private DialogInterface.OnClickListener mNegativeListener;

    private ColorPickerDialogBuilder(Context context) {
        mContext = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        mInitialColor = initialColor;
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        mWheelType = wheelType;
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        mDensity = density;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener onClickListener) {
        mPositiveText = text;
        mPositiveListener = onClickListener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        mNegativeText = text;
        mNegativeListener = onClickListener;
        return this;
    }

    public AlertDialog build() {
        // The library's view draws a colour wheel for the chosen wheel type; this stub's view is a
        // grid of swatches of evenly spaced hues, so the wheel type only changes each swatch's
        // shape.
        final ColorPickerView pickerView = new ColorPickerView(mContext, mDensity, mInitialColor, mWheelType);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setView(pickerView);
        if (mPositiveText != null) {
            builder.setPositiveButton(mPositiveText, (dialog, which) -> {
                if (mPositiveListener != null) {
                    int selectedColor = pickerView.getSelectedColor();
                    mPositiveListener.onClick(dialog, selectedColor, new Integer[]{selectedColor});
                }
            });
        }
        if (mNegativeText != null) {
            builder.setNegativeButton(mNegativeText, mNegativeListener);
        }
        return builder.create();
    }
}
