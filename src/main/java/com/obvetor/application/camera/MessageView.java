/*
 * Builds a vertical compound view. It inflates a titled control frame into itself and places a
 * text layout inside that frame's content area, then exposes setters for the title and the message
 * text.
 */
package com.obvetor.application.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetor.application.R;

public class MessageView extends LinearLayout {

  private TextView title;
  private TextView message;

  public MessageView(Context context) {
    this(context, null);
  }

  public MessageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MessageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    setOrientation(LinearLayout.VERTICAL);
    inflate(context, R.layout.control_view, this);

    // The message is taken as child 0 of content. So content must have no children before
    // spinner_text is inflated, and that layout's root must be a TextView.
    ViewGroup content = (ViewGroup) findViewById(R.id.content);
    inflate(context, R.layout.spinner_text, content);

    title = (TextView) findViewById(R.id.title);
    message = (TextView) content.getChildAt(0);
  }

  public void setTitleAndMessage(String title, String message) {
    setTitle(title);
    setMessage(message);
  }

  public void setTitle(String title) {
    this.title.setText(title);
  }

  public void setMessage(String message) {
    this.message.setText(message);
  }
}
