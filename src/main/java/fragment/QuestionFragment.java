/*
 * Shows one survey question and collects its answer, passing each user action to the host activity
 * through OnQuestionFragmentInteractionListener. newInstance packs the result item, the survey
 * item and a one-based question number into arguments, and onCreate unpacks them. onCreateView
 * then picks which input sections to show from the result item's type, fills them from the saved
 * answer and wires up the listeners. The fragment stores no answers itself: ratings, choices,
 * button presses, image taps and comment focus all go to the listener, which is bound in onAttach
 * and cleared in onDetach. The comment field is kept as a numbered list by a text watcher whose
 * callbacks share the counting and flag fields.
 */
package fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renbetix.svsfood.R;
import com.squareup.picasso.Picasso;

import datacontract.MultiChoiceAnswerItem;
import datacontract.SurveyItem;
import datacontract.SurveyResultItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import calvevo.utilityhelper.StringHelper;

public class QuestionFragment extends Fragment {

    /**
     * Bundle keys for the result item and the survey item; the question number uses the literal
     * key "number".
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Labels shown under the rating group: RATING_0 to RATING_3 go with ratings 0 to 3, and
     * RATING_NA goes with rating -1.
     */
    private static final String RATING_0 = "Require Immediate Improvement";
    private static final String RATING_1 = "Meet Some Target";
    private static final String RATING_2 = "On Target";
    private static final String RATING_3 = "Exceed Target";
    private static final String RATING_NA = "NA";

    /**
     * One-based question number, as stored by newInstance. Callbacks get number - 1 as the
     * zero-based index, except onBtnContinueClicked, which gets number itself.
     */
    private int number;

    private SurveyResultItem surveyResultItem;
    private SurveyItem surveyItem;
    private EditText txtComment;
    /**
     * Holds the comment text while the type-5 switch is off, so turning the switch back on
     * restores what had been typed in place of "N/A".
     */
    private String txtCommentTemp="";
    private Switch swType5;
    private FrameLayout flComment;
    private ImageView img1, img2, img3;
    private FrameLayout fl1, fl2, fl3;
    private ImageButton btnCamera;
    private ArrayList<Uri> imageList;
    /**
     * Text written into the comment when the question is marked not applicable; it is compared
     * with equals to detect that state.
     */
    private String NAString = "N/A";

    /**
     * Length and line-break count of the comment, captured in beforeTextChanged. onTextChanged
     * compares them to tell typing from deletion and to see whether a line break was removed.
     */
    private int originalTextLength;
    private int originalCounter;
    private boolean isBackSpace;
    /**
     * Re-entrancy flags for the numbering watcher. Calling setText inside onTextChanged fires
     * onTextChanged again, and these flags decide what that nested call does.
     */
    private boolean isEdited = false;
    private boolean isEditedTwice = false;

    private OnQuestionFragmentInteractionListener listener;

    public QuestionFragment() {
        // Required empty public constructor
    }

    /**
     * number is the zero-based position of the question; one is added here so the stored value is
     * the number shown to the user.
     */
    public static QuestionFragment newInstance(SurveyResultItem resultItem, SurveyItem surveyItem, int number) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, resultItem);
        args.putParcelable(ARG_PARAM2, surveyItem);
        args.putInt("number", number+1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView reads surveyResultItem, so the fragment relies on the arguments that
        // newInstance sets.
        if (getArguments() != null) {
            surveyResultItem =  getArguments().getParcelable(ARG_PARAM1);
            surveyItem =  getArguments().getParcelable(ARG_PARAM2);
            number = getArguments().getInt("number");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_question, container, false);
        swType5 = (Switch) view.findViewById(R.id.swType5);
        flComment = (FrameLayout) view.findViewById(R.id.flComment);

        TextView tvNumber = (TextView) view.findViewById(R.id.tvNumber);
        TextView tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
        FrameLayout flRating = (FrameLayout) view.findViewById(R.id.flRating);
        FrameLayout flMultipleChoice = (FrameLayout) view.findViewById(R.id.flMultipleChoice);
        txtComment = (EditText) view.findViewById(R.id.txtComment);
        btnCamera = (ImageButton) view.findViewById(R.id.btnCamera);
        img1 = (ImageView) view.findViewById(R.id.imgPhoto1);
        img2 = (ImageView) view.findViewById(R.id.imgPhoto2);
        img3 = (ImageView) view.findViewById(R.id.imgPhoto3);
        fl1 = (FrameLayout) view.findViewById(R.id.flImage1);
        fl2 = (FrameLayout) view.findViewById(R.id.flImage2);
        fl3 = (FrameLayout) view.findViewById(R.id.flImage3);
        Button btnContinue = (Button) view.findViewById(R.id.btnContinue);
        Button btnPreview = (Button) view.findViewById(R.id.btnPreview);
        Button btnLastRecord = (Button) view.findViewById(R.id.btnLastRecord);

        // Uses the one-based number, so the first question reads "Question 1".
        tvNumber.setText("Question " + String.valueOf(number));

        tvQuestion.setText(surveyResultItem.question);

        // Type selects the input sections: 0 is rating, 1 is rating and comment, 2 is comment
        // only, 3 is multiple choice, 4 is multiple choice and comment, and 5 is the applicability
        // switch and comment. Any other value shows only the question.
        switch (surveyResultItem.type) {
            case 0:
                flRating.setVisibility(View.VISIBLE);
                setupRatingControl(view);
                break;
            case 1:
                flRating.setVisibility(View.VISIBLE);
                flComment.setVisibility(View.VISIBLE);
                setupRatingControl(view);
                break;
            case 2:
                flComment.setVisibility(View.VISIBLE);
                break;
            case 3:
                flMultipleChoice.setVisibility(View.VISIBLE);
                setupRadioButton(view);
                break;
            case 4:
                flMultipleChoice.setVisibility(View.VISIBLE);
                flComment.setVisibility(View.VISIBLE);
                setupRadioButton(view);
                break;
            case 5:
                swType5.setVisibility(View.VISIBLE);
                flComment.setVisibility(View.VISIBLE);
                setupType5();
                break;
        }

        // The saved comment is set before the text watcher is attached, so loading it is not
        // renumbered. For type 5, a saved "N/A" means not applicable, so the switch is turned off;
        // setChecked(false) also runs the setupType5 listener when the state changes.
        txtComment.setText(surveyResultItem.comment);
        if(surveyResultItem.type==5&&txtComment.getText().toString().equals(NAString)){
            swType5.setChecked(false);
            flComment.setVisibility(View.INVISIBLE);
        }

        // Keeps the comment a numbered list: renumbers the lines whenever a line break is added or removed.
        txtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Counts line breaks as the length lost by removing them; for "1. a\n2. b" that
                // gives 1.
                originalTextLength = txtComment.getText().toString().length();
                originalCounter = txtComment.getText().toString().length() - txtComment.getText().toString().replaceAll("\n","").length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A change that doesn't shorten the text, including a replacement of equal length,
                // takes the typing path.
                isBackSpace = originalTextLength > s.length();
                if (!isBackSpace) {
                    // Once a nested call from setText has set isEditedTwice, every later typing
                    // change clears isEdited first, so a new line break can trigger renumbering
                    // again.
                    if(isEditedTwice)isEdited=false;
                    if (!isEdited) {
                        int cursorIndex = txtComment.getSelectionStart();

                        // Renumbering runs when the text ends with a line break or the character
                        // just before the cursor is one, as after pressing Enter at the end or in
                        // the middle.
                        if ((s.toString().length() > 0 && s.toString().charAt(s.toString().length() - 1) == '\n')||
                                (s.toString().length() > 0 && cursorIndex>0 && s.toString().charAt(cursorIndex-1) =='\n' )) {
                            isEdited = true;
                            int oldCursorIndex = cursorIndex;
                            String oldString = txtComment.getText().toString();
                            String newString = "";
                            // split drops trailing empty strings, so a final line break adds no
                            // entry and text made only of line breaks gives an empty list. For
                            // example, "buy milk\n" splits to one line and "\n" splits to none.
                            List<String> counterList = Arrays.asList(oldString.split("\n"));
                            if (counterList != null && counterList.size() > 0) {
                                int counter = 1;
                                // Every line, empty or not, takes the next number here, so the
                                // numbers follow the line positions.
                                for (int index = 1; index <= counterList.size(); index++) {
                                    String newLine = counterList.get(index - 1);
                                    if (index != 1) newString += "\n";
                                    // Empty lines are replaced by a bare "n. " prefix.
                                    if (newLine != null && !newLine.isEmpty()) {
                                        int dotLocationIndex = newLine.indexOf('.');
                                        // A dot within the first four characters, after digits
                                        // only, is read as an existing number prefix. The text
                                        // after it, minus one optional space, is renumbered. For
                                        // example, "7.foo" on the first line becomes "1. foo". A
                                        // line such as "e.g. x" keeps its text.
                                        if (dotLocationIndex > -1 && dotLocationIndex < 4 && newLine.substring(0, dotLocationIndex).matches("\\d*")) {
                                            String rawText;
                                            if (dotLocationIndex + 1 >= newLine.length()) {
                                                rawText = "";
                                            } else if (newLine.charAt(dotLocationIndex + 1) != ' ') {
                                                rawText = newLine.substring(dotLocationIndex + 1);
                                            } else {
                                                rawText = newLine.substring(dotLocationIndex + 2);
                                            }
                                            if (rawText != null && !rawText.isEmpty())
                                                newString += counter + ". " + rawText;
                                            else
                                                newString += counter + ". ";
                                        } else {
                                            newString += counter + ". " + newLine;
                                        }
                                    } else {
                                        newString += counter + ". ";
                                    }
                                    counter++;
                                }
                                // split dropped the final line break, so it is put back with the
                                // next number: "buy milk\n" becomes "1. buy milk\n2. ".
                                if (s.toString().charAt(s.toString().length() - 1) == '\n') {
                                    newString += "\n" + counter + ". ";
                                }
                            } else {
                                // Reached when the text is all line breaks; for example, a lone
                                // Enter in an empty box becomes "1. \n2. ".
                                if (!s.toString().startsWith("1."))
                                    newString += "" + "1. \n2. ";
                                else
                                    newString += "" + oldString;
                            }

                            // setText fires this watcher again before returning. On the first
                            // rewrite, isEdited, set above, sends that nested call to the branch
                            // that sets isEditedTwice.
                            txtComment.setText(newString);
                            // When Enter ended the text, the cursor goes to the end, after the new
                            // "n. " prefix. Otherwise it moves three characters past where it was,
                            // the width of a one-digit "n. " prefix.
                            if (s.toString().charAt(s.toString().length() - 1) == '\n')
                                txtComment.setSelection(txtComment.getText().toString().length());
                            else
                                txtComment.setSelection(oldCursorIndex + 3);

                        }
                    } else {
                        // Reached, for example, by the nested callback from the first rewrite's
                        // setText.
                        isEditedTwice = true;
                    }
                    return;
                } else {
                    // Backspace path: line breaks are counted again, and the text is renumbered
                    // only when there are fewer than before, so deleting ordinary characters
                    // leaves the numbering alone.
                    int editedLength = txtComment.getText().toString().length() - txtComment.getText().toString().replaceAll("\n", "").length();
                    if (originalCounter > editedLength) {
                        int cursorIndex = txtComment.getSelectionStart();
                        String oldString = txtComment.getText().toString();
                        String newString = "";
                        List<String> counterList = Arrays.asList(oldString.split("\n"));
                        if (counterList != null && counterList.size() > 0) {
                            int counter = 1;
                            // Unlike the typing path, empty lines are dropped and use no number.
                            // Deleting the break after "a" in "1. a\n2. b\n3. c" gives "1. a2.
                            // b\n2. c".
                            for (int index = 1; index <= counterList.size(); index++) {
                                String newLine = counterList.get(index - 1);
                                if(newLine!=null && !newLine.isEmpty()) {
                                    String rawText;
                                    int dotLocationIndex = newLine.indexOf('.');
                                    if (dotLocationIndex > -1 && dotLocationIndex < 4 && newLine.substring(0, dotLocationIndex).matches("\\d*")) {
                                        // The prefix is the digits, the dot and one optional space.
                                        rawText = dotLocationIndex + 1 >= newLine.length() ? "" : newLine.substring(dotLocationIndex + (newLine.charAt(dotLocationIndex + 1) == ' ' ? 2 : 1));
                                        if (index != 1) newString += "\n";
                                        if (rawText != null && !rawText.isEmpty())
                                            newString += counter + ". " + rawText;
                                        else
                                            newString += counter + ". ";
                                    }else{
                                        if (index != 1) newString += "\n";
                                        newString += counter + ". " + newLine;
                                    }
                                    counter++;
                                }
                            }

                        } else {
                            newString += "" + oldString;
                        }

                        txtComment.setText(newString);
                        // The cursor returns to its index in the old text; it is not shifted for
                        // characters the rewrite added or removed.
                        txtComment.setSelection(cursorIndex);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Gaining focus reports the zero-based index and the field itself, so the host can work
        // with the comment box directly.
        txtComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && listener != null) {
                    listener.onTxtCommentFocused(number - 1, txtComment);
                }
            }
        });



        // There are three image slots; with three or more saved images the camera button is
        // hidden.
        if(surveyResultItem.imageList!=null&& surveyResultItem.imageList.size()>2){
            btnCamera.setVisibility(View.GONE);
        }

        // Image i, for i from 0 to 2, shows its frame and loads into its slot. With no images, all
        // three frames are made invisible.
        if(surveyResultItem.imageList!=null && surveyResultItem.imageList.size()>0){
            for(int i=0;i<surveyResultItem.imageList.size();i++){
                ImageView imgTemp = null;
                switch(i){
                    case 0:
                        imgTemp = img1;
                        fl1.setVisibility(View.VISIBLE);

                        break;
                    case 1:
                        imgTemp = img2;
                        fl2.setVisibility(View.VISIBLE);

                        break;
                    case 2:
                        imgTemp = img3;
                        fl3.setVisibility(View.VISIBLE);

                        break;
                }
                Picasso.with(getContext()).load("file://" + surveyResultItem.imageList.get(i).imagePath)
                        .error(R.drawable.icn_photo)
                        .resize(150,150)
                        .centerCrop()
                        .into(imgTemp);
            }

        }else{
            fl1.setVisibility(View.INVISIBLE);
            fl2.setVisibility(View.INVISIBLE);
            fl3.setVisibility(View.INVISIBLE);
        }

        btnLastRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBtnLastRecordClicked(number-1, surveyResultItem.id);
                }
            }
        });

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBtnCameraClicked(number-1);
                }
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Types with a free-text comment hand the field to the host, while rating-only
                    // and choice-only types pass null. The index passed is number, one more than
                    // the zero-based index the other callbacks use.
                    if (surveyResultItem.type == 1 || surveyResultItem.type == 2 || surveyResultItem.type == 4) {
                        listener.onBtnContinueClicked(number,txtComment);
                    } else if(surveyResultItem.type == 5){
                        // For type 5, focus is requested before the call and cleared after it. A
                        // field without focus therefore fires the focus listener, and
                        // onTxtCommentFocused, first. An empty comment is sent as null.
                        txtComment.requestFocus();
                        if(txtComment.getText().toString().matches("")){
                            listener.onBtnContinueClicked(number,null);
                        }else{
                            listener.onBtnContinueClicked(number,txtComment);
                        }

                        txtComment.clearFocus();
                    }else{
                        listener.onBtnContinueClicked(number,null);
                    }
                }
            }
        });

        btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBtnPreviewClicked();
                }
            }
        });

        // Tap handlers are attached only when images exist; each one checks the list size again,
        // so tapping a slot without an image does nothing.
        if(surveyResultItem.imageList!=null && surveyResultItem.imageList.size()>0) {
            img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (surveyResultItem.imageList.size() > 0 && listener != null) {
                        listener.onImageClicked(number - 1, 0, surveyResultItem.imageList.get(0).imageUri, surveyResultItem.imageList.get(0).imagePath);
                    }
                }
            });

            img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (surveyResultItem.imageList.size() > 1 && listener != null) {
                        listener.onImageClicked(number - 1, 1, surveyResultItem.imageList.get(1).imageUri, surveyResultItem.imageList.get(1).imagePath);
                    }
                }
            });

            img3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (surveyResultItem.imageList.size() > 2 && listener != null) {
                        listener.onImageClicked(number - 1, 2, surveyResultItem.imageList.get(2).imageUri, surveyResultItem.imageList.get(2).imagePath);
                    }
                }
            });
        }

        // With the switch off, the comment is forced to "N/A". This runs after the watcher was
        // attached, so the new text passes through it.
        if(!swType5.isChecked()){
            txtComment.setFocusableInTouchMode(true);
            txtComment.requestFocus();
            txtComment.setText("N/A");
        }

        return view;
    }

    /**
     * Ratings -1 to 3 map to the NA radio button and to rbValue0 through rbValue3, each with its
     * matching label; -2 or less leaves the group unchecked. The saved rating is checked before
     * the listener is set, so restoring it is not reported back.
     */
    private void setupRatingControl(View view){
        final RadioGroup rgRating = (RadioGroup) view.findViewById(R.id.rgRating);
        final TextView tvRating = (TextView) view.findViewById(R.id.tvRating);

        if (surveyResultItem.rating > -2) {
            int radioButtonId = 0;
            switch (surveyResultItem.rating) {
                case -1:
                    radioButtonId = R.id.rbNA;
                    tvRating.setText(RATING_NA);
                    break;
                case 0:
                    radioButtonId = R.id.rbValue0;
                    tvRating.setText(RATING_0);
                    break;
                case 1:
                    radioButtonId = R.id.rbValue1;
                    tvRating.setText(RATING_1);
                    break;
                case 2:
                    radioButtonId = R.id.rbValue2;
                    tvRating.setText(RATING_2);
                    break;
                case 3:
                    radioButtonId = R.id.rbValue3;
                    tvRating.setText(RATING_3);
                    break;
            }
            rgRating.check(radioButtonId);
        }

        rgRating.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // -2 remains for an id not handled below, so in that case the host receives -2.
                int rating = -2;
                switch(id){
                    case R.id.rbNA:
                        rating = -1;
                        tvRating.setText(RATING_NA);
                        break;
                    case R.id.rbValue0:
                        rating = 0;
                        tvRating.setText(RATING_0);
                        break;
                    case R.id.rbValue1:
                        rating = 1;
                        tvRating.setText(RATING_1);
                        break;
                    case R.id.rbValue2:
                        rating = 2;
                        tvRating.setText(RATING_2);
                        break;
                    case R.id.rbValue3:
                        rating = 3;
                        tvRating.setText(RATING_3);
                        break;
                }
                if(listener!=null){
                    listener.onRatingClicked(number-1, rating);
                }
            }
        });
    }

    /**
     * On, the switch restores the text saved in txtCommentTemp, turning a saved "N/A" into an
     * empty comment, and shows the comment, the camera and the frames for one or two images. Off,
     * it saves the current text, writes "N/A", makes the field unfocusable by touch and hides the
     * comment, camera and every image frame. Both branches hide the soft keyboard.
     */
    private void setupType5(){
        swType5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(swType5.isChecked()){
                    swType5.setHint("Applicable");
                    swType5.setHintTextColor(getResources().getColor(R.color.colorPrimary));
                    txtComment.setFocusableInTouchMode(true);
                    txtComment.requestFocus();
                    txtComment.setText(txtCommentTemp);
                    if(txtComment.getText().toString().equals(NAString)){
                        txtComment.setText("");
                    }
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtComment.getWindowToken(), 0);

                    flComment.setVisibility(View.VISIBLE);
                    btnCamera.setVisibility(View.VISIBLE);

                    if (surveyResultItem.imageList != null){

                        if(surveyResultItem.imageList.size()==1) {
                            fl1.setVisibility(View.VISIBLE);
                            fl2.setVisibility(View.INVISIBLE);
                            fl3.setVisibility(View.INVISIBLE);
                        }
                        else if(surveyResultItem.imageList.size()==2){
                            fl1.setVisibility(View.VISIBLE);
                            fl2.setVisibility(View.VISIBLE);
                            fl3.setVisibility(View.INVISIBLE);
                        }
                    }
                }else{
                    swType5.setHint("Not Applicable");
                    swType5.setHintTextColor(getResources().getColor(R.color.light_gray));
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtComment.getWindowToken(), 0);
                    txtComment.clearFocus();
                    txtComment.setFocusableInTouchMode(true);
                    txtComment.requestFocus();
                    // Saved before being overwritten, so the switch's on branch can restore it.
                    txtCommentTemp=txtComment.getText().toString();
                    txtComment.setText(NAString);
                    txtComment.setFocusableInTouchMode(false);

                    flComment.setVisibility(View.INVISIBLE);
                    btnCamera.setVisibility(View.INVISIBLE);
                    fl1.setVisibility(View.INVISIBLE);
                    fl2.setVisibility(View.INVISIBLE);
                    fl3.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Adds one radio button per answer and uses its list index as the view id, so in the listener
     * below the checked id doubles as the index into answerList.
     */
    private void setupRadioButton(View view){
        if(surveyItem.answerList!=null&&surveyItem.answerList.size()>0){
            RadioGroup rg = (RadioGroup) view.findViewById(R.id.rgMultipleChoice);
            for(int index=0;index<surveyItem.answerList.size();index++){
                RadioButton rbItem = new RadioButton(getContext());
                rbItem.setText(surveyItem.answerList.get(index).answer);
                rbItem.setId(index);
                rg.addView(rbItem, new RadioGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                // matches treats the stored answer id as a regular expression; for ids without
                // regex characters it acts as whole-string equality. The check happens before the
                // listener is attached, so restoring the saved answer is not reported.
                if(!StringHelper.isNullOrEmpty(surveyResultItem.answerId)) {
                    if (surveyResultItem.answerId.matches(surveyItem.answerList.get(index).id)){
                        rg.check(index);
                    }
                }
            }

            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    if(listener!=null){
                        listener.onMultipleChoiceClicked(number-1, surveyItem.answerList.get(id));
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is bound only if the host implements the interface; otherwise every
        // callback check finds null and user actions are ignored.
        if (context instanceof OnQuestionFragmentInteractionListener) {
            listener = (OnQuestionFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches an activity the fragment has left.
        listener = null;
    }


    /**
     * Callbacks to the host. Most index arguments are the zero-based question index, but
     * onBtnContinueClicked receives the one-based number. onBtnLastRecordClicked gets
     * surveyResultItem.id as moduleId.
     */
    public interface OnQuestionFragmentInteractionListener {
        void onRatingClicked(int index, int rating);
        void onMultipleChoiceClicked(int index, MultiChoiceAnswerItem answerItem);
        void onBtnPreviewClicked();
        void onBtnLastRecordClicked(int index, String moduleId);
        /**
         * editText is the comment field, or null when the type has no comment to hand over or a
         * type-5 comment is empty.
         */
        void onBtnContinueClicked(int index, EditText editText);
        void onBtnCameraClicked(int index);
        /**
         * imageIndex is the slot, from 0 to 2; uri and path come from the saved image item in that
         * position.
         */
        void onImageClicked(int index, int imageIndex, String uri, String path);
        void onTxtCommentFocused(int index, EditText editText);
    }

    public interface OnGetFromUserClickListener {
        void getFromUser(String user);
    }

}
