// Stand-in for the colour picker library (com.flask.colorpicker): only the members this app calls, written for this project.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * The positive button's listener: the selected colour, and every colour the dialog returns (here the
 * selected one).
 */
public interface ColorPickerClickListener {

    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
