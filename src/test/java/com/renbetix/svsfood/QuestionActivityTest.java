/*
 * Exercises the checklist flow. FormActivity lists the forms of a visit, and a row opens
 * QuestionActivity, whose ViewPager holds one page per question. Continue moves through the pages,
 * and from the last one SummaryActivity starts with the collected SurveyFormResultItem. Results
 * come back by deliverResult, first from summary to question and then from question to form, which
 * marks the form row as done or draft and decides whether the visit may clock out. The fields form
 * and request hold the current FormActivity and the intent that opened the questions, so a test
 * sets form before calling openForm.
 */
package com.renbetix.svsfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import datacontract.SurveyFormResultItem;
import datacontract.SurveyResultItem;
import datacontract.VisitItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Answering a checklist (QuestionActivity with its fragments), its summary, drafts and last records. */
@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest extends AppTestSupport {

    /**
     * Set by each test before openForm, since openForm taps a row of this screen.
     */
    private FormActivity form;
    /**
     * Kept so that deliverResult(question, form, request) can route the question screen's result
     * back to the form screen.
     */
    private Intent request;

    private QuestionActivity openForm(int row) throws Exception {
        RecyclerView rvForm = form.findViewById(R.id.rvForm);
        row(rvForm, row).performClick();
        // The captured intent is both stored for the later result and used to launch the question
        // screen.
        request = nextStarted(form, QuestionActivity.class);
        return launch(QuestionActivity.class, request);
    }

    private static void check(View page, int id) {
        ((RadioButton) page.findViewById(id)).setChecked(true);
    }

    private static void next(View page) {
        // On the last page this same button starts the summary instead of moving the pager.
        page.findViewById(R.id.btnContinue).performClick();
    }

    @Test
    public void answeredFormIsSubmittedAndTheVisitCanClockOut() throws Exception {
        cacheForms();
        allowCamera();
        form = launch(FormActivity.class, FormActivityTest.visitTo("S1", "Orchard Central"));
        QuestionActivity question = openForm(0);
        ViewPager pager = question.findViewById(R.id.vpQuestion);

        // page(question, n) counts from one while the pager counts from zero: after Continue on
        // page 1 the pager item is 1, and resultList index 0 holds page 1's answer.
        check(page(question, 1), R.id.rbValue2);
        // The second rating button shows the label "On Target" and is submitted as rating 2.
        assertEquals("On Target", ((TextView) page(question, 1).findViewById(R.id.tvRating)).getText().toString());
        next(page(question, 1));
        assertEquals(1, pager.getCurrentItem());

        // N/A is submitted as rating -1, as asserted on the summary's extras below.
        check(page(question, 2), R.id.rbNA);
        EditText comment = page(question, 2).findViewById(R.id.txtComment);
        comment.setText("fridge log gap");
        comment.append("\n");
        // A typed newline numbers the lines, so "fridge log gap" plus a newline becomes "1. fridge
        // log gap\n2. ". The submitted comment drops the trailing space and ends in "2.".
        assertEquals("1. fridge log gap\n2. ", comment.getText().toString());
        next(page(question, 2));

        // short lines and abbreviations keep their words when numbered
        EditText notes = page(question, 3).findViewById(R.id.txtComment);
        notes.setText("ok\nDr. Tan");
        notes.append("\n");
        // Short lines and words ending in a dot, such as "Dr.", stay whole when numbering splits
        // on newlines.
        assertEquals("1. ok\n2. Dr. Tan\n3. ", notes.getText().toString());
        notes.setText("No pests");
        next(page(question, 3));

        ((RadioGroup) page(question, 4).findViewById(R.id.rgMultipleChoice)).check(1);
        next(page(question, 4));

        ((RadioGroup) page(question, 5).findViewById(R.id.rgMultipleChoice)).check(0);
        ((EditText) page(question, 5).findViewById(R.id.txtComment)).setText("Tag checked");
        page(question, 5).findViewById(R.id.btnCamera).performClick();
        // The camera round trip and its caption must leave the typed comment in place and show the
        // first image frame.
        takePhoto(question);
        caption(question, "Extinguisher tag");
        assertEquals(View.VISIBLE, page(question, 5).findViewById(R.id.flImage1).getVisibility());
        assertEquals("Tag checked", ((EditText) page(question, 5).findViewById(R.id.txtComment)).getText().toString());
        next(page(question, 5));

        Switch applicable = page(question, 6).findViewById(R.id.swType5);
        assertEquals(View.VISIBLE, applicable.getVisibility());
        // Marking the question as not applicable fills the comment with "N/A".
        applicable.setChecked(false);
        assertEquals("N/A", ((EditText) page(question, 6).findViewById(R.id.txtComment)).getText().toString());
        next(page(question, 6));

        Intent summaryRequest = nextStarted(question, SummaryActivity.class);
        // Answering every page marks the summary request as complete.
        assertTrue(summaryRequest.getBooleanExtra("isComplete", false));
        SurveyFormResultItem answers = summaryRequest.getParcelableExtra("surveyForm");
        assertEquals(2, answers.resultList.get(0).rating);
        assertEquals(-1, answers.resultList.get(1).rating);
        assertEquals("1. fridge log gap\n2.", answers.resultList.get(1).comment);
        assertEquals("Some staff", answers.resultList.get(3).answer);
        assertEquals("A4", answers.resultList.get(4).answerId);
        assertEquals("Extinguisher tag", answers.resultList.get(4).imageList.get(0).description);
        assertEquals("N/A", answers.resultList.get(5).comment);

        // the summary jumps back to a question, then submits
        SummaryActivity summary = launch(SummaryActivity.class, summaryRequest);
        row(summary.findViewById(R.id.rvSurvey), 2).performClick();
        // A summary row tapped and delivered back moves the pager to that row's index, here item
        // 2, which is page 3.
        deliverResult(summary, question, summaryRequest);
        assertEquals(2, pager.getCurrentItem());
        // Preview on a question page reopens the summary directly without paging to the end.
        page(question, 3).findViewById(R.id.btnPreview).performClick();
        summaryRequest = nextStarted(question, SummaryActivity.class);
        summary = launch(SummaryActivity.class, summaryRequest);
        summary.findViewById(R.id.btnSubmit).performClick();
        deliverResult(summary, question, summaryRequest);
        // The result passes back two hops, and the form row's status icon then shows.
        deliverResult(question, form, request);
        assertEquals(View.VISIBLE, row(form.findViewById(R.id.rvForm), 0).findViewById(R.id.imgStatus).getVisibility());

        // The second form has one question; openForm replaces request, so the later deliverResult
        // reaches the form screen.
        question = openForm(1);
        check(page(question, 1), R.id.rbValue3);
        next(page(question, 1));
        summaryRequest = nextStarted(question, SummaryActivity.class);
        summary = launch(SummaryActivity.class, summaryRequest);
        summary.findViewById(R.id.btnSubmit).performClick();
        deliverResult(summary, question, summaryRequest);
        deliverResult(question, form, request);

        form.findViewById(R.id.btnClockOut).performClick();
        // Clock-out carries the whole visit in "detail", with both forms, the first marked status
        // 1, and the photo caption kept.
        VisitItem visit = nextStarted(form, ClockoutActivity.class).getParcelableExtra("detail");
        assertEquals(2, visit.formList.size());
        assertEquals(1, visit.formList.get(0).status);
        assertEquals("Extinguisher tag", visit.formList.get(0).resultList.get(4).imageList.get(0).description);
    }

    @Test
    public void leavingHalfWayKeepsADraft() throws Exception {
        cacheForms();
        form = launch(FormActivity.class, FormActivityTest.visitTo("S2", "Jurong Point"));
        QuestionActivity question = openForm(0);
        check(page(question, 1), R.id.rbValue1);
        // Leaving with the back key after one answer still returns a result, which the form screen
        // stores as a draft.
        question.onBackPressed();
        deliverResult(question, form, request);

        ImageView status = row(form.findViewById(R.id.rvForm), 0).findViewById(R.id.imgStatus);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(R.drawable.icn_draft, shadowOf(status.getDrawable()).getCreatedFromResId());
        SurveyFormResultItem draft = FormActivityTest.storedVisits().get(0).formList.get(0);
        // A draft form has status 2 and keeps the partial rating of 1.
        assertEquals(2, draft.status);
        assertEquals(1, draft.resultList.get(0).rating);
        form.findViewById(R.id.btnClockOut).performClick();
        // Clock-out is refused while any form is unfinished.
        assertEquals("Please complete all checklist to clock out", dialogMessage());
    }

    @Test
    public void lastRecordOpensForAStoreVisitedBefore() throws Exception {
        cacheForms();
        // An earlier visit to store S1 is stored as JSON under svsVisitKey before the form screen
        // opens, with a rating of 3 for question Q1.
        SurveyResultItem earlier = new SurveyResultItem("Q1", "Rate the cleanliness", 0, 3);
        earlier.imageList = new ArrayList<>();
        SurveyFormResultItem earlierForm = new SurveyFormResultItem("F1", "Kitchen hygiene", "2026/11/02 09:00:00", false);
        earlierForm.resultList = new ArrayList<>();
        earlierForm.resultList.add(earlier);
        VisitItem visit = new VisitItem();
        visit.id = "earlier-visit";
        visit.storeId = "S1";
        visit.startTime = "2026/11/02 09:00:00";
        visit.formList = new ArrayList<>();
        visit.formList.add(earlierForm);
        ArrayList<VisitItem> visits = new ArrayList<>();
        visits.add(visit);
        prefs().edit().putString("svsVisitKey", new com.google.gson.Gson().toJson(visits)).apply();

        form = launch(FormActivity.class, FormActivityTest.visitTo("S1", "Orchard Central"));
        QuestionActivity question = openForm(0);
        page(question, 1).findViewById(R.id.btnLastRecord).performClick();
        LastRecordActivity record = launch(LastRecordActivity.class, nextStarted(question, LastRecordActivity.class));
        assertEquals("3", ((TextView) record.findViewById(R.id.tvAnswer)).getText().toString());
        // The stored start time is shown reformatted as day, short month, year and 12-hour time
        // with AM or PM.
        assertEquals("02 Nov 2026, 09:00AM", ((TextView) record.findViewById(R.id.tvDate)).getText().toString());

        // Store S3 has no earlier visit, so the same button shows a message and starts no screen.
        form = launch(FormActivity.class, FormActivityTest.visitTo("S3", "Tampines Mall"));
        question = openForm(0);
        page(question, 1).findViewById(R.id.btnLastRecord).performClick();
        assertEquals("No last record for this question", dialogMessage());
        assertFalse(shadowOf(question).peekNextStartedActivity() != null);
    }
}
