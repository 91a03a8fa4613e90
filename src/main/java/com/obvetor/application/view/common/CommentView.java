package com.obvetor.application.view.common;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.obvetor.application.R;
import com.obvetor.application.entity.gallery.Comment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows one feed comment: its video (played with controls) or its image, its text and its time.
 */
public class CommentView extends LinearLayout {
    /**
     * Formats in the device's default time zone.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    ImageView commentIv;
    VideoView videoView;
    TextView textTv, tsTv;

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.comment_list_view, this);
        commentIv = findViewById(R.id.comment_iv);
        videoView = findViewById(R.id.comment_video_view);
        textTv = findViewById(R.id.comment_text_tv);
        tsTv = findViewById(R.id.comment_ts_tv);
    }

    /**
     * A null comment leaves the view empty. Only "video" is played here; images and other media
     * types show the comment's image.
     */
    public void fill(Comment comment) {
        if (comment == null) {
            commentIv.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            return;
        }
        if ("video".equals(comment.getMediaType())) {
            commentIv.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            MediaController mediaController = new MediaController(getContext());
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(Uri.parse(comment.getMediaUrl()));
            videoView.start();
        } else {
            videoView.setVisibility(View.GONE);
            commentIv.setVisibility(View.VISIBLE);
            comment.showThumbnailImage(getContext(), commentIv);
        }
        textTv.setText(comment.getText());
        // The timestamp is in seconds.
        tsTv.setText(sdf.format(new Date(comment.getTimestamp() * 1000L)));
    }
}
