/*
 * Lists the font names in plain single-line rows, each row drawn in the typeface it names, so the
 * user sees every font before choosing one.
 */
package com.telrania.policer.TextSticker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** The font list of the font dialog: each name written in its own typeface. */
public class FontsAdapter extends ArrayAdapter<String> {

    private final FontProvider mFontProvider;

    public FontsAdapter(Context context, List<String> fontNames, FontProvider fontProvider) {
        super(context, android.R.layout.simple_list_item_1, fontNames);
        mFontProvider = fontProvider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);
        // The provider caches each typeface, so rows that scroll back into view do not reload
        // their asset.
        textView.setTypeface(mFontProvider.getTypeface(getItem(position)));
        return textView;
    }
}
