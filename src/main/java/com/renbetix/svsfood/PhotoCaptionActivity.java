/*
 * Shows one photo with its caption and returns the result to the activity that started it.
 * onCreate looks up the views and then reads the intent extras. The extras decide how the image
 * loads: a Uri is decoded through ImageHelper, while a file path or URL is loaded by Picasso. They
 * also decide whether the editable caption row or the read-only comment row is visible. Done
 * returns the trimmed caption with RESULT_OK, delete returns an isDelete flag with RESULT_OK, and
 * the up arrow returns RESULT_CANCELED.
 */
package com.renbetix.svsfood;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import helper.ImageHelper;

import java.io.IOException;

import calvevo.utilityhelper.StringHelper;

public class PhotoCaptionActivity extends AppCompatActivity {

    private ImageView imgPhoto;
    private EditText txtDescription;
    private ImageButton btnDone;
    private Uri imageUri;
    /**
     * Set from the intent extras, and false when an extra is absent; isEdit controls the delete
     * menu item.
     */
    private boolean isEdit, isVisitClockout, isImageUrl;
    private String caption;
    private TextView tvComment;
    private LinearLayout llComment, llEditText;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_caption);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialize();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_caption, menu);
        MenuItem itemDelete = menu.findItem(R.id.btnDelete);
        // Delete appears only when the caller passed isEdit, which readIntentExtras has already
        // set during onCreate.
        itemDelete.setVisible(isEdit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.btnDelete:
                // Delete also returns RESULT_OK, so the caller has to check the isDelete extra to
                // tell it apart from a saved caption.
                Intent intent = new Intent();
                intent.putExtra("isDelete", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
        // The superclass is still called after either case has finished the activity.
        return super.onOptionsItemSelected(item);
    }

    private void initialize() {
        // Views must be looked up first, because reading the extras writes straight into them.
        getReferences();
        readIntentExtras();
    }

    private void getReferences() {
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        txtDescription = (EditText) findViewById(R.id.txtDescription);
        btnDone = (ImageButton) findViewById(R.id.btnDone);
        tvComment = (TextView) findViewById(R.id.tvComment);
        llComment = (LinearLayout) findViewById(R.id.llComment);
        llEditText = (LinearLayout) findViewById(R.id.llEditText);
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isEdit = bundle.getBoolean("isEdit", false);
            isVisitClockout = bundle.getBoolean("isVisitClockout", false);
            isImageUrl = bundle.getBoolean("isImageUrl", false);

            // A Uri extra takes priority over imagePath. The bitmap is resized and rotated by
            // ImageHelper from both values, and focus moves to the caption box for typing.
            imageUri = (Uri) bundle.get("imageUri");
            if (imageUri != null) {
                try {
                    imgPhoto.setImageBitmap(ImageHelper.resizeAndRotateBitmap(this, imageUri, bundle.getString("imagePath")));
                    txtDescription.requestFocus();
                } catch (IOException e) {
                    // On a decode failure the image stays empty, but the caption extras below are
                    // still applied.
                    e.printStackTrace();
                }
            } else if (isVisitClockout && !StringHelper.isNullOrEmpty(bundle.getString("imagePath"))) {
                Picasso.with(getApplicationContext())
                        .load("file://" + bundle.getString("imagePath"))
                        .error(R.drawable.icn_photo)
                        .resize(400, 400)
                        .centerCrop()
                        .into(imgPhoto);
                // A photo shown from a path is read-only, so the edit row is hidden and the
                // comment row is shown.
                llEditText.setVisibility(View.GONE);
                llComment.setVisibility(View.VISIBLE);

                if (isImageUrl) {
                    Picasso.with(getApplicationContext())
                            .load(bundle.getString("imagePath"))
                            .error(R.drawable.icn_photo)
                            .resize(400, 400)
                            .centerCrop()
                            .into(imgPhoto);
                    llEditText.setVisibility(View.GONE);
                    llComment.setVisibility(View.VISIBLE);
                }
            } else if (!isVisitClockout && !StringHelper.isNullOrEmpty(bundle.getString("imagePath"))) {
                Picasso.with(getApplicationContext())
                        .load("file://" + bundle.getString("imagePath"))
                        .error(R.drawable.icn_photo)
                        .resize(400, 400)
                        .centerCrop()
                        .into(imgPhoto);
                llEditText.setVisibility(View.GONE);
                llComment.setVisibility(View.VISIBLE);

                if (isImageUrl) {
                    Picasso.with(getApplicationContext())
                            .load(bundle.getString("imagePath"))
                            .error(R.drawable.icn_photo)
                            .resize(400, 400)
                            .centerCrop()
                            .into(imgPhoto);
                    llEditText.setVisibility(View.GONE);
                    llComment.setVisibility(View.VISIBLE);
                }
            }

            // Defaults to an empty string when the extra is missing, so nothing is set below.
            caption = bundle.getString("caption", "");
            if (!StringHelper.isNullOrEmpty(caption)) {
                // In clock-out mode only the read-only text is filled. Otherwise both views get
                // the caption, so whichever row is visible shows it.
                if (isVisitClockout) {
                    tvComment.setText(caption);
                } else {
                    txtDescription.setText(caption);
                    tvComment.setText(caption);
                }
            }
        }
    }

    public void onBtnDoneClicked(View view) {
        Intent intent = new Intent();
        // The caption is trimmed, so "  fresh stock " comes back as "fresh stock".
        intent.putExtra("caption", txtDescription.getText().toString().trim());
        // Done sets isVisitClockout to true whatever value came in.
        intent.putExtra("isVisitClockout", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
