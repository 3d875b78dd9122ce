package com.renbetix.svsfood;

import adapter.QuestionPagerAdapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.FormItem;
import datacontract.MultiChoiceAnswerItem;
import datacontract.SurveyFormResultItem;
import datacontract.SurveyItem;
import datacontract.SurveyResultImageItem;
import datacontract.SurveyResultItem;
import datacontract.VisitItem;

import fragment.QuestionFragment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import calvevo.utilityhelper.AlertHelper;
import calvevo.utilityhelper.DateFormat;
import calvevo.utilityhelper.PermissionHelper;
import calvevo.utilityhelper.StringHelper;

/**
 * Answers one checklist, a QuestionFragment page per question. Submitting through SummaryActivity
 * returns status 1 to FormActivity; leaving with back or home keeps the answers as a draft
 * (status 2), in the stored visit at currentIndex and in the result.
 */
public class QuestionActivity extends AppCompatActivity implements QuestionFragment.OnQuestionFragmentInteractionListener {
    private static final int REQUEST_SUMMARY = 51, REQUEST_CAMERA = 3, REQUEST_CAPTION = 72, REQUEST_EDIT_CAPTION = 742;

    private ViewPager vpQuestion;
    private QuestionPagerAdapter adapter;

    private FormItem formItem;
    private SurveyFormResultItem surveyForm;
    private String storeId, storeName, visitId;
    private int currentIndex;

    /** The comment box last focused, and its question */
    private EditText txtComment;
    private int commentIndex;

    private int selectedQuestionIndex, selectedImageIndex;
    private String imagePath;
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            saveDraft();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        saveDraft();
    }

    private void initialize() {
        vpQuestion = (ViewPager) findViewById(R.id.vpQuestion);
        readIntentExtras();
        adapter = new QuestionPagerAdapter(getSupportFragmentManager(), surveyForm.resultList, formItem.surveyList);
        vpQuestion.setAdapter(adapter);
    }

    private void readIntentExtras() {
        Bundle b = getIntent().getExtras();
        formItem = b.getParcelable("detail");
        storeId = b.getString("storeId", "");
        storeName = b.getString("storeName", "");
        visitId = b.getString("visitId", "");
        surveyForm = b.getParcelable("result");
        currentIndex = b.getInt("currentIndex", 0);
        getSupportActionBar().setTitle(formItem.name);

        if (surveyForm == null) {
            surveyForm = new SurveyFormResultItem(formItem.id, formItem.name, DateFormat.dateToString(new Date(), "yyyy/MM/dd HH:mm:ss"), formItem.isOptional);
            surveyForm.resultList = new ArrayList<>();
            for (SurveyItem survey : formItem.surveyList) {
                SurveyResultItem result = new SurveyResultItem(survey.id, survey.question, survey.type, -2);
                result.imageList = new ArrayList<>();
                surveyForm.resultList.add(result);
            }
        }
    }

    /** Rebuilds the pages from the results, keeping the page shown. */
    private void refreshQuestions() {
        saveComment();
        txtComment = null;
        int page = vpQuestion.getCurrentItem();
        adapter.notifyDataSetChanged();
        vpQuestion.setCurrentItem(page, false);
    }

    private void saveComment() {
        if (txtComment != null) {
            surveyForm.resultList.get(commentIndex).comment = txtComment.getText().toString().trim();
        }
    }

    /** Every question answered as its type asks: a rating, a comment, a choice, or both. */
    private boolean isComplete() {
        for (SurveyResultItem result : surveyForm.resultList) {
            boolean rated = result.rating > -2;
            boolean commented = !StringHelper.isNullOrEmpty(result.comment);
            boolean chosen = !StringHelper.isNullOrEmpty(result.answerId);
            switch (result.type) {
                case 0: if (!rated) return false; break;
                case 1: if (!rated || !commented) return false; break;
                case 2: case 5: if (!commented) return false; break;
                case 3: if (!chosen) return false; break;
                case 4: if (!chosen || !commented) return false; break;
            }
        }
        return true;
    }

    private void openSummary() {
        Intent intent = new Intent(getApplicationContext(), SummaryActivity.class);
        intent.putExtra("form", formItem.name);
        intent.putExtra("surveyForm", surveyForm);
        intent.putExtra("storeName", storeName);
        intent.putExtra("visitId", visitId);
        intent.putExtra("isComplete", isComplete());
        startActivityForResult(intent, REQUEST_SUMMARY);
    }

    private void saveDraft() {
        saveComment();
        surveyForm.status = 2;

        SharedPreferences prefs = getSharedPreferences("svsAppKey", MODE_PRIVATE);
        Type type = new TypeToken<ArrayList<VisitItem>>(){}.getType();
        ArrayList<VisitItem> visitList = new Gson().fromJson(prefs.getString("svsVisitKey", ""), type);
        if (visitList != null && currentIndex < visitList.size()) {
            VisitItem visit = visitList.get(currentIndex);
            if (visit.formList == null) visit.formList = new ArrayList<>();
            int formIndex = visit.formList.size();
            for (int i = 0; i < visit.formList.size(); i++) {
                if (visit.formList.get(i).id.equals(surveyForm.id)) formIndex = i;
            }
            if (formIndex < visit.formList.size()) visit.formList.set(formIndex, surveyForm);
            else visit.formList.add(surveyForm);
            prefs.edit().putString("svsVisitKey", new Gson().toJson(visitList, type)).apply();
        }

        Intent intent = new Intent();
        intent.putExtra("status", 2);
        intent.putExtra("detail", surveyForm);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void captureImage() {
        Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intentCapture.resolveActivity(getPackageManager()) == null) return;

        try {
            String imageFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
            File imageFile = File.createTempFile(imageFileName, ".png", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            imagePath = imageFile.getAbsolutePath();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(this, "com.renbetix.svsfood.provider", imageFile);
            } else {
                imageUri = Uri.fromFile(imageFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intentCapture.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intentCapture, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;

        if (requestCode == REQUEST_SUMMARY) {
            Bundle extras = data.getExtras();
            if (extras.getBoolean("isSubmit", false)) {
                Intent intent = new Intent();
                intent.putExtra("status", 1);
                intent.putExtra("detail", (SurveyFormResultItem) extras.getParcelable("detail"));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                vpQuestion.setCurrentItem(extras.getInt("index", 0));
            }
        } else if (requestCode == REQUEST_CAMERA) {
            Intent i = new Intent(getApplicationContext(), PhotoCaptionActivity.class);
            i.putExtra("isEdit", false);
            i.putExtra("imageUri", imageUri);
            i.putExtra("imagePath", imagePath);
            startActivityForResult(i, REQUEST_CAPTION);
        } else if (requestCode == REQUEST_CAPTION) {
            ArrayList<SurveyResultImageItem> imageList = surveyForm.resultList.get(selectedQuestionIndex).imageList;
            if (imageList.size() < 3) {
                imageList.add(new SurveyResultImageItem(imageUri.toString(), imagePath, data.getExtras().getString("caption", "")));
            }
            refreshQuestions();
        } else if (requestCode == REQUEST_EDIT_CAPTION) {
            ArrayList<SurveyResultImageItem> imageList = surveyForm.resultList.get(selectedQuestionIndex).imageList;
            if (data.getExtras().getBoolean("isDelete", false)) {
                imageList.remove(selectedImageIndex);
            } else {
                imageList.get(selectedImageIndex).description = data.getExtras().getString("caption", "");
            }
            refreshQuestions();
        }
    }

    //region QuestionFragment
    @Override
    public void onRatingClicked(int index, int rating) {
        surveyForm.resultList.get(index).rating = rating;
    }

    @Override
    public void onMultipleChoiceClicked(int index, MultiChoiceAnswerItem answerItem) {
        surveyForm.resultList.get(index).answerId = answerItem.id;
        surveyForm.resultList.get(index).answer = answerItem.answer;
    }

    @Override
    public void onBtnPreviewClicked() {
        saveComment();
        openSummary();
    }

    /** The same question's answer in the newest earlier visit to this store that has one */
    @Override
    public void onBtnLastRecordClicked(int index, String moduleId) {
        Type type = new TypeToken<ArrayList<VisitItem>>(){}.getType();
        ArrayList<VisitItem> visitList = new Gson().fromJson(getSharedPreferences("svsAppKey", MODE_PRIVATE).getString("svsVisitKey", ""), type);
        for (int i = 0; visitList != null && i < visitList.size(); i++) {
            VisitItem visit = visitList.get(i);
            if (visit.id.equals(visitId) || !storeId.equals(visit.storeId) || visit.formList == null) continue;
            for (SurveyFormResultItem form : visit.formList) {
                if (!form.id.equals(formItem.id) || form.resultList == null) continue;
                for (SurveyResultItem result : form.resultList) {
                    if (result.id.equals(moduleId)) {
                        Intent intent = new Intent(getApplicationContext(), LastRecordActivity.class);
                        intent.putExtra("surveyResult", result);
                        intent.putExtra("date", visit.startTime);
                        startActivity(intent);
                        return;
                    }
                }
            }
        }
        AlertHelper.showSimpleAlert("No last record for this question", this);
    }

    @Override
    public void onBtnContinueClicked(int index, EditText editText) {
        saveComment();
        if (editText != null) {
            surveyForm.resultList.get(index - 1).comment = editText.getText().toString().trim();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

        // index is the one-based number, so it is also the next page
        if (index < adapter.getCount()) {
            vpQuestion.setCurrentItem(index);
        } else {
            openSummary();
        }
    }

    @Override
    public void onBtnCameraClicked(int index) {
        selectedQuestionIndex = index;
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && PermissionHelper.checkPermission(this, Manifest.permission.CAMERA, "Camera", PermissionHelper.PERMISSION_REQUEST_CAMERA)) {
            captureImage();
        }
    }

    @Override
    public void onImageClicked(int index, int imageIndex, String uri, String path) {
        selectedQuestionIndex = index;
        selectedImageIndex = imageIndex;
        Intent i = new Intent(getApplicationContext(), PhotoCaptionActivity.class);
        i.putExtra("isEdit", true);
        i.putExtra("isVisitClockout", false);
        i.putExtra("imageUri", Uri.parse(uri));
        i.putExtra("imagePath", path);
        i.putExtra("caption", surveyForm.resultList.get(index).imageList.get(imageIndex).description);
        startActivityForResult(i, REQUEST_EDIT_CAPTION);
    }

    @Override
    public void onTxtCommentFocused(int index, EditText editText) {
        saveComment();
        txtComment = editText;
        commentIndex = index;
    }
    //endregion
}
