/*
 * Displays one past answer: the question, the answer, an optional comment, a reformatted date and
 * any images. The intent carries either a survey result under "surveyResult" or a visit result
 * under "visitResult". The survey result is used when both are present, and nothing is bound when
 * neither is. Each binder picks what to show by question type, and both turn the date into "dd MMM
 * yyyy, hh:mma" but parse it from different input patterns.
 */
package com.renbetix.svsfood;

import adapter.ImageRecyclerViewAdapter;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import datacontract.SurveyResultItem;
import datacontract.VisitSurveyResultItem;

import java.util.Date;

import calvevo.utilityhelper.DateFormat;
import calvevo.utilityhelper.StringHelper;

public class LastRecordActivity extends AppCompatActivity {
    private TextView tvQuestion, tvAnswer, tvDate, tvComment;
    private RecyclerView rvImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_record);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initialize() {
        getReferences();
        readIntentExtras();
    }

    private void getReferences() {
        tvDate = findViewById(R.id.tvDate);
        tvQuestion = findViewById(R.id.tvQuestion);
        tvAnswer = findViewById(R.id.tvAnswer);
        tvComment = findViewById(R.id.tvComment);
        rvImage = findViewById(R.id.rvImage);
        rvImage.setFocusable(false);
    }

    private void readIntentExtras() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            SurveyResultItem item = b.getParcelable("surveyResult");
            VisitSurveyResultItem visitItem = b.getParcelable("visitResult");
            // An empty default date makes bindData hide the date row. bindVisitData has no such
            // check.
            String date = b.getString("date", "");
            if (item != null) {
                bindData(item, date);
            } else if (visitItem != null) {
                bindVisitData(visitItem, date);
            }
        }
    }

    private void bindData(SurveyResultItem item, String date) {
        if (StringHelper.isNullOrEmpty(date)) {
            tvDate.setVisibility(View.GONE);
        } else {
            tvDate.setVisibility(View.VISIBLE);
            // The input must follow "yyyy/MM/dd HH:mm:ss", the pattern FormActivity uses when it
            // stores visit times.
            Date dt = DateFormat.stringToDate(date, "yyyy/MM/dd HH:mm:ss");
            String lastView = DateFormat.dateToString(dt, "dd MMM yyyy, hh:mma");
            tvDate.setText(lastView);
        }
        tvQuestion.setText(item.question);
        tvComment.setMovementMethod(new ScrollingMovementMethod());
        // Visibility is first set from the comment, then types 2 and 5 hide it because their
        // comment text is shown as the answer.
        tvComment.setVisibility(StringHelper.isNullOrEmpty(item.comment) ? View.GONE : View.VISIBLE);

        // Types 0 and 1 show the rating, where any value below 0 shows "NA": a rating of 3 shows
        // "3", and -1 shows "NA". An unlisted type leaves the answer text as the layout set it.
        switch (item.type) {
            case 0:
                // 0 to 5
                tvAnswer.setText(item.rating > -1 ? String.valueOf(item.rating) : "NA");
                break;
            case 2:
                //input text
                tvAnswer.setText(item.comment);
                tvComment.setVisibility(View.GONE);
                break;
            case 3:
                //dropdown
                tvAnswer.setText(item.answer);
                break;
            case 4:
                //dropdown + input text
                tvAnswer.setText(item.answer);
                tvComment.setText(item.comment);
                break;
            case 5:
                //instruction
                if (item.comment != null) {
                    tvAnswer.setText(item.comment);
                }
                tvComment.setVisibility(View.GONE);
                break;
            case 1:
                // 0 to 5
                tvAnswer.setText(item.rating > -1 ? String.valueOf(item.rating) : "NA");
                tvComment.setText(item.comment);
                break;
        }
        if (item.imageList != null && item.imageList.size() > 0) {
            rvImage.setLayoutManager(new LinearLayoutManager(rvImage.getContext()));
            rvImage.setHasFixedSize(true);
            // Survey results hand their images to the adapter as the first list with false.
            // bindVisitData passes the second list with true.
            ImageRecyclerViewAdapter adapter = new ImageRecyclerViewAdapter(this,item.imageList,null,false);
            rvImage.setAdapter(adapter);
        }
    }

    private void bindVisitData(VisitSurveyResultItem visitItem, String date) {
        // Visit dates are parsed with "dd MMM yyyy HH:mm", unlike the pattern in bindData, and the
        // date row stays visible even when the string is empty.
        Date dt = DateFormat.stringToDate(date, "dd MMM yyyy HH:mm");
        String lastView = DateFormat.dateToString(dt, "dd MMM yyyy, hh:mma");
        tvDate.setText(lastView);
        tvQuestion.setText(visitItem.question);
        // Here answerText takes the role that comment plays in bindData, both for the comment row
        // and for text answers.
        tvComment.setVisibility(StringHelper.isNullOrEmpty(visitItem.answerText) ? View.GONE : View.VISIBLE);
        switch (visitItem.type) {
            case 0:
                // 0 to 5
                tvAnswer.setText(visitItem.rating > -1 ? String.valueOf(visitItem.rating) : "NA");
                break;
            case 2:
                //input text
                tvAnswer.setText(visitItem.answerText);
                tvComment.setVisibility(View.GONE);
                break;
            case 3:
                //dropdown
                tvAnswer.setText(visitItem.multiChoiceAnswer);
                break;
            case 4:
                //dropdown + input text
                tvAnswer.setText(visitItem.multiChoiceAnswer);
                tvComment.setText(visitItem.answerText);
                break;
            case 5:
                //instruction
                if (visitItem.answerText != null) {
                    tvAnswer.setText(visitItem.answerText);
                }else{
                    tvAnswer.setVisibility(View.GONE);
                }
                tvComment.setVisibility(View.GONE);
                break;
            case 1:
                // 0 to 5
                tvAnswer.setText(visitItem.rating > -1 ? String.valueOf(visitItem.rating) : "NA");
                tvComment.setText(visitItem.answerText);
                break;
        }

        if (visitItem.imageList != null && visitItem.imageList.size() > 0) {
            rvImage.setLayoutManager(new LinearLayoutManager(rvImage.getContext()));
            rvImage.setHasFixedSize(true);
            ImageRecyclerViewAdapter adapter = new ImageRecyclerViewAdapter(this,null,visitItem.imageList,true);
            rvImage.setAdapter(adapter);
        }
    }

}
