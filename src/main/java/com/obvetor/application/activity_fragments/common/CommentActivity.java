/*
 * Shows the Comment received in the "comment" Serializable extra in a CommentView under an
 * uploaded-media title, with the toolbar's up arrow acting as back.
 */
package com.obvetor.application.activity_fragments.common;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.BaseActivity;
import com.obvetor.application.entity.gallery.Comment;
import com.obvetor.application.view.common.CommentView;

public class CommentActivity
        extends BaseActivity {
    
    Comment comment;
    CommentView commentView;
    
    Toolbar toolbar;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_comment);
        
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentActivity.this.onBackPressed();
            }
        });
        
        setTitle(getString(R.string.uploaded_media));
        
        // A missing extra yields null here, which is passed on to fill unchanged.
        comment = (Comment) getIntent().getSerializableExtra("comment");
        
        commentView = findViewById(R.id.comment_view);
        commentView.fill(comment);
    }
}
