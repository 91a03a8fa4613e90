/*
 * Inflates the gallery item layout and keeps it square: onMeasure passes the width spec as both
 * specs, so the height always follows the width.
 */
package com.obvetor.application.view.listitems;

import android.content.Context;
import android.widget.LinearLayout;

import com.obvetor.application.R;

public class CommentViewItem extends LinearLayout {

    public CommentViewItem(Context context) {
        super(context);

        inflate(context, R.layout.view_gallery_item, this);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec); //Forces height to equal width
    }
}
