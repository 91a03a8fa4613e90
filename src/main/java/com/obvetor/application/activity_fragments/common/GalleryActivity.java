package com.obvetor.application.activity_fragments.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.BaseActivity;
import com.obvetor.application.adapter.GalleryAdapter;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.User;
import com.obvetor.application.entity.gallery.Comment;
import com.obvetor.application.entity.gallery.GalleryItem;
import com.obvetor.application.network.apicall.DeleteFeedTask;
import com.obvetor.application.network.newapilib.lib.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the uploaded media in the "gallery_list" extra, titled with the "title" extra. A tap
 * shows an item in CommentActivity. In the logged-in user's own gallery ("user" extra) a long tap
 * selects an item and the menu deletes the selected ones; after a deletion the remaining list is
 * the RESULT_OK result, as "list_after_deletion".
 */
public class GalleryActivity extends BaseActivity implements DeleteFeedTask.UploadFeedListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    ArrayList<Comment> galleryList;
    GalleryAdapter galleryAdapter;
    View loadingCont;
    boolean isOwnGallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        galleryList = (ArrayList<Comment>) getIntent().getSerializableExtra("gallery_list");
        User user = (User) getIntent().getSerializableExtra("user");
        isOwnGallery = user.getUserId().equals(DatabaseHelper.getInstance().readLoggedInUser().getUserId());

        loadingCont = findViewById(R.id.gallery_pb_cont);
        // The adapter shares the list, so removals show after notifyDataSetChanged.
        galleryAdapter = new GalleryAdapter(this, (List<GalleryItem>) (List<?>) galleryList);
        GridView gridView = findViewById(R.id.gallery_gv);
        gridView.setAdapter(galleryAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("comment", galleryList.get(position));
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (isOwnGallery) {
            Comment comment = galleryList.get(position);
            comment.setSelected(!comment.isSelected());
            galleryAdapter.notifyDataSetChanged();
        }
        return isOwnGallery;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isOwnGallery) {
            getMenuInflater().inflate(R.menu.gallery_uploaded_media_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_selected_media_menu_btn) {
            ArrayList<String> ids = new ArrayList<>();
            for (Comment comment : galleryList) {
                if (comment.isSelected()) {
                    ids.add(comment.getId());
                }
            }
            if (ids.isEmpty()) {
                DialogHelper.showInfo(this, getString(R.string.no_media_selected));
            } else {
                loadingCont.setVisibility(View.VISIBLE);
                DeleteFeedTask deleteFeedTask = new DeleteFeedTask(this, this, ids);
                addTaskForCallbackClearing(deleteFeedTask);
                deleteFeedTask.execute();
            }
        } else if (item.getItemId() == R.id.select_all_feed_menu_btn || item.getItemId() == R.id.deselect_all_feed_menu_btn) {
            for (Comment comment : galleryList) {
                comment.setSelected(item.getItemId() == R.id.select_all_feed_menu_btn);
            }
            galleryAdapter.notifyDataSetChanged();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleFeedDeleted(String errorMessage, ArrayList<String> feedIds) {
        loadingCont.setVisibility(View.GONE);
        if (errorMessage == null) {
            for (int i = galleryList.size() - 1; i >= 0; i--) {
                if (feedIds.contains(galleryList.get(i).getId())) {
                    galleryList.remove(i);
                }
            }
            galleryAdapter.notifyDataSetChanged();
            setResult(RESULT_OK, new Intent().putExtra("list_after_deletion", galleryList));
        } else {
            DialogHelper.showError(this, errorMessage);
        }
    }
}
