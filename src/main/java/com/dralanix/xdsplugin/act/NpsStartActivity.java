/*
 * Runs a one-question-at-a-time survey built from a JSON payload passed in the launching intent,
 * then sends the collected answers to a host service. initData parses the payload into NpsQuestion
 * objects, and initView wires the widgets before showing the first question. Each confirm click
 * validates the current answer, appends it to answerJsonArr and either advances through
 * setupForNextQuestion and updateViewForNextQuestion or submits. Every failure path ends the
 * screen through a delayed MSG_DELAY_EXIT message on the shared handler. The option list, the
 * current question and answerValid are shared by the click handlers, the list adapter and the
 * confirm-button styling.
 */
package com.dralanix.xdsplugin.act;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.NpsOption;
import com.dralanix.xdsplugin.base.NpsQuestion;
import com.dralanix.xdsplugin.base.XdsSharedData;
import com.dralanix.xdsplugin.dialog.WaitSubmitDialog;
import com.dralanix.xdsplugin.util.AppInfoUtils;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.StringUtil;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;
import com.huawei.smarthome.plugin.communicate.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that walks the user through the parsed questions in order and submits all answers
 * together after the last one.
 */
public class NpsStartActivity extends BaseActivity {

    private static final String TAG = NpsStartActivity.class.getSimpleName() + "_DEBUG";
    /**
     * Intent extra key under which the launcher passes the raw survey JSON string.
     */
    public static final String TAG_NPS_DATA = "tag_nps_data";
    /**
     * Essay answers are cut to this many characters, and the counter shows "n/100".
     */
    private final int ESSAY_TEXT_MAX_LENGTH = 100;
    /**
     * Read from the device record in initData and sent as the "times" field of the submit request;
     * -1 stays only if that read never runs.
     */
    private int npsBatchTimes = -1;
    private String contentId = "";
    private String npsData = "";
    private String npsEndDesc = "";
    /**
     * Questions in server order; questionIdx points into this list and questionCount is its size.
     */
    private final List<NpsQuestion> npsQueList = new ArrayList<>();
    private int questionCount = -1;
    private int questionIdx = -1;
    /**
     * Whether the current question has an answer, updated by the option, rating and essay
     * listeners; it only drives the confirm button's alpha, while onClick re-checks the widgets
     * itself.
     */
    private boolean answerValid = false;
    private NpsQuestion npsQuestion = null;
    /**
     * Set once the current question is the final one (or none are left); it turns the confirm
     * button into submit and stops further advancing.
     */
    private boolean isLastQuestion = false;
    /**
     * Holds the same NpsOption objects as the current question's list, so selection flags set here
     * are the ones read when the answer is stored; the adapter renders from this list.
     */
    private final List<NpsOption> optionList = new ArrayList<>();
    /**
     * Accumulates one {questionId, answer} object per confirmed question and is sent as a string
     * in the "answers" field.
     */
    private final JSONArray answerJsonArr = new JSONArray();
    private WaitSubmitDialog waitSubmitDialog;
    private View iv_force_mark;
    private TextView tv_question_text;
    private ListView lv_option;
    private final OptionAdapter optionAdapter = new OptionAdapter();
    private ViewGroup lay_star_area;
    private RatingBar rb_ratingScore;
    private TextView tv_ratingDesc;
    private ViewGroup lay_essay_area;
    private EditText et_essay_result;
    private TextView tv_essay_length;
    private TextView tv_confirm;
    /**
     * Message codes for the handler: delayed finish, dismissing the submit dialog, and the submit
     * watchdog.
     */
    private final int MSG_DELAY_EXIT = 1000;
    private final int MSG_CLOSE_SUBMIT_DLG = 1001;
    private final int MSG_SUBMIT_TIMEOUT = 1002;
    /**
     * The handler is created during activity construction, so it runs its callback on the main
     * thread, and dialog and toast work here needs no extra thread switch.
     */
    private final Handler handler = new Handler(msg -> {
        if (msg.what == MSG_DELAY_EXIT) {
            LogUtil.writeLog(TAG, "received delay exit msg.");
            finish();
        } else if (msg.what == MSG_CLOSE_SUBMIT_DLG) {
            LogUtil.writeLog(TAG, "received msg close submitting dlg.");
            showSubmitDialog(false);
        } else if (msg.what == MSG_SUBMIT_TIMEOUT) {
            LogUtil.writeLog(TAG, "submit nps answer timeout checked.[★]");
            showSubmitDialog(false);
            showLimitHwShortToast(getResStr(R.string.sub_fail_dft_tip));
            // Any exit already queued is dropped first so that only one delayed finish stays
            // pending.
            this.handler.removeMessages(MSG_DELAY_EXIT);
            this.handler.sendEmptyMessageDelayed(MSG_DELAY_EXIT, 500);
        }
        // Returning false lets the Handler's own handleMessage run as well after this callback.
        return false;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nps_start);
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Drops pending exit and timeout messages so nothing calls finish() or touches the dialog
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Back finishes at once; confirm validates, records the answer and then advances or submits.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_confirm) {
            // Any JSON or indexing error while recording an answer shows the parse-failure toast
            // and closes the screen.
            try {
                // step1: check valid.
                handler.removeMessages(MSG_DELAY_EXIT);
                // Validation only blocks required questions; an optional question goes straight to
                // storing whatever state the widgets hold.
                if (npsQuestion != null && npsQuestion.isRequired()) {
                    String questionType = npsQuestion.getType();
                    // A required single-choice question needs one option flagged as selected, so
                    // -1 from getSelectSingleOption stops here.
                    if ("option".equals(questionType)) {
                        int selectIdx = getSelectSingleOption();
                        if (selectIdx < 0) {
                            showLimitHwShortToast(getResStr(R.string.option_force));
                            return;
                        }
                    } else if ("multioption".equals(questionType)) {
                        boolean hasSelected = getSelectStateForMultiOption();
                        if (hasSelected == false) {
                            showLimitHwShortToast(getResStr(R.string.multi_option_force));
                            return;
                        }
                    } else if ("star".equals(questionType)) {
                        String ratingDesc = tv_ratingDesc.getText().toString();
                        if (ratingDesc.isEmpty()) {
                            showLimitHwShortToast(getResStr(R.string.star_force));
                            return;
                        }
                    } else if ("essay".equals(questionType)) {
                        String essayAnswer = et_essay_result.getText().toString();
                        if (essayAnswer.length() <= 0) {
                            showLimitHwShortToast(getResStr(R.string.essay_force));
                            return;
                        }
                    }
                }
                // step2: store answer.
                if (npsQuestion != null) {
                    // The answer is stored under the question's id, and the shape of the "answer"
                    // value depends on the question type.
                    String questionType = npsQuestion.getType();
                    if ("option".equals(questionType)) {// 1.option
                        String questionId = npsQuestion.getId();
                        int selectIdx = getSelectSingleOption();
                        String selectName = "";
                        // With nothing selected, selectIdx is -1 and the answer stays the empty
                        // string, which is how a skipped optional choice is recorded.
                        if (selectIdx >= 0 && selectIdx <= optionList.size()) {
                            NpsOption npsOption = optionList.get(selectIdx);
                            selectName = npsOption.getName();
                        }
                        JSONObject answerItem = new JSONObject();
                        answerItem.put("questionId", questionId);
                        answerItem.put("answer", selectName);
                        answerJsonArr.put(answerItem);
                    } else if ("multioption".equals(questionType)) {// 2.multi-option
                        String questionId = npsQuestion.getId();
                        JSONArray multiNameArray = new JSONArray();
                        ArrayList<Integer> multiIdxAl = getSelectIdxForMultiOption();
                        for (int idx : multiIdxAl) {
                            NpsOption npsOption = optionList.get(idx);
                            String optionName = npsOption.getName();
                            multiNameArray.put(optionName);
                        }
                        JSONObject answerItem = new JSONObject();
                        answerItem.put("questionId", questionId);
                        answerItem.put("answer", multiNameArray.toString());
                        answerJsonArr.put(answerItem);
                    } else if ("essay".equals(questionType)) {// 3.essay
                        String questionId = npsQuestion.getId();
                        String answerEssay = et_essay_result.getText().toString();
                        JSONObject answerItem = new JSONObject();
                        answerItem.put("questionId", questionId);
                        answerItem.put("answer", answerEssay);
                        answerJsonArr.put(answerItem);
                    } else if ("star".equals(questionType)) {// 4.star
                        String questionId = npsQuestion.getId();
                        // The float rating is stored as text, so four stars become "4.0".
                        String ratingStar = String.valueOf(rb_ratingScore.getRating());
                        JSONObject answerItem = new JSONObject();
                        answerItem.put("questionId", questionId);
                        answerItem.put("answer", ratingStar);
                        answerJsonArr.put(answerItem);
                    } else {
                        LogUtil.writeLog(TAG, "checked unknown question type.(" + questionType + ")");
                    }
                }
                // step3: parse next question data or submit nps answer.
                if (isLastQuestion) {
                    LogUtil.writeLog(TAG, "try submit nps answer.(" + answerJsonArr.toString() + ")");
                    reqSubmitNpsQuestionnaireQuestions();
                } else {
                    // The index must advance before the view reads npsQuestion, otherwise the
                    // screen would redraw the question just answered.
                    setupForNextQuestion();
                    updateViewForNextQuestion();
                }
            } catch (Exception e) {
                // An exit is scheduled without cancelling earlier ones, because step1 already
                // removed any pending exit on this click.
                LogUtil.writeLog(TAG, "exception when click parse next nps data.(" + e.toString() + ")[★]");
                showLimitHwShortToast(getResStr(R.string.data_ex_parse_failed));
                handler.sendEmptyMessageDelayed(MSG_DELAY_EXIT, 500);
            }
        }
    }

    /**
     * Parses the intent payload into npsQueList; on any failure it posts a delayed exit, but
     * initView still runs afterwards with whatever was parsed.
     */
    private void initData() {
        handler.removeMessages(MSG_DELAY_EXIT);
        try {
            // The payload is expected to look like {responseCode, responseDesc, responseData:{id,
            // npsContent:{endDesc, questions:[...]}}}.
            npsData = getIntent().getStringExtra(TAG_NPS_DATA);
            npsBatchTimes = ConstData.get().getDevice().getNpsBatchTimes();
            LogUtil.writeLog(TAG, "origin nps data.(" + npsData + ")");
            // Missing or empty data leaves npsQueList empty, so the first view update also reports
            // failure and schedules its own exit.
            if (npsData == null || npsData.isEmpty()) {
                LogUtil.writeLog(TAG, "init nps info failed for param invalid.[★]");
                handler.sendEmptyMessageDelayed(MSG_DELAY_EXIT, 500);
                return;
            }
            // Escape characters are stripped before parsing, as the payload arrives as an escaped
            // JSON string.
            npsData = StringUtil.clearEscapeCharForJsonStr(npsData);
            JSONObject responseJson = new JSONObject(npsData);
            String responseCode = responseJson.getString("responseCode");
            String responseDesc = responseJson.getString("responseDesc");
            // Only the exact string "200" is accepted; any other code clears the stored survey
            // record and closes the screen.
            boolean isRspOk = "200".equals(responseCode);
            if (isRspOk == false) {
                LogUtil.writeLog(TAG, "init nps info failed for rsp incorrectly.(" + responseDesc + ")[★]");
                XdsSharedData.get().resetNpsCertainRecord();
                handler.sendEmptyMessageDelayed(MSG_DELAY_EXIT, 500);
                return;
            }
            // The content id is echoed back as "id" in the submit request, and endDesc becomes the
            // success toast.
            JSONObject responseData = responseJson.getJSONObject("responseData");
            contentId = responseData.getString("id");
            JSONObject npsContent = responseData.getJSONObject("npsContent");
            npsEndDesc = npsContent.getString("endDesc");
            JSONArray questionArray = npsContent.getJSONArray("questions");
            npsQueList.clear();
            int questionNum = questionArray.length();
            // The inner loop variable shadows the questionIdx field; the field itself is untouched
            // during parsing.
            for (int questionIdx = 0; questionIdx < questionNum; questionIdx++) {
                // Each question is parsed in its own try, so one malformed question is dropped and
                // logged while the rest are still shown.
                try {
                    JSONObject questionItem = (JSONObject) questionArray.get(questionIdx);
                    NpsQuestion npsQuestionItem = new NpsQuestion();
                    npsQuestionItem.setId(questionItem.getString("id"));
                    npsQuestionItem.setType(questionItem.getString("type"));
                    npsQuestionItem.setQuestion(questionItem.getString("question"));
                    // Required defaults to false; a present "required" makes it true only when the
                    // value is empty or "true", so "false" or any other text leaves it optional.
                    npsQuestionItem.setRequired(false);
                    if (questionItem.has("required")) {
                        String requiredStr = questionItem.getString("required");
                        if (requiredStr.isEmpty() || "true".equals(requiredStr)) {
                            npsQuestionItem.setRequired(true);
                        }
                    }
                    String type = npsQuestionItem.getType();
                    // Maps the type text to 0..3 for the parsing branches below; unknown types get
                    // -1 and are still added to the list.
                    int typeIdx = -1;
                    switch (type) {
                        case "option":
                            typeIdx = 0;
                            break;
                        case "multioption":
                            typeIdx = 1;
                            break;
                        case "star":
                            typeIdx = 2;
                            break;
                        case "essay":
                            typeIdx = 3;
                            break;
                        default:
                            typeIdx = -1;
                    }
                    if (typeIdx == 0 || typeIdx == 1) { // option or multi option
                        JSONArray optionArray = questionItem.getJSONArray("options");
                        int optionNum = optionArray.length();
                        List<NpsOption> optionList = new ArrayList<>();
                        // Options are parsed one by one, so a bad or nameless option is skipped
                        // without losing the question.
                        for (int optionIdx = 0; optionIdx < optionNum; optionIdx++) {
                            try {
                                JSONObject optionItem = (JSONObject) optionArray.get(optionIdx);
                                // Entries without a "name" key are ignored silently; remark and
                                // nextId are optional and set only when present.
                                if (optionItem.has("name")) {
                                    NpsOption npsOption = new NpsOption();
                                    try {
                                        npsOption.setName(optionItem.getString("name"));
                                        npsOption.setSelected(false);
                                        if (optionItem.has("remark")) {
                                            npsOption.setRemark(optionItem.getString("remark"));
                                        }
                                        if (optionItem.has("nextId")) {
                                            npsOption.setNextId(optionItem.getString("nextId"));
                                        }
                                        optionList.add(npsOption);
                                    } catch (JSONException optionEx) {
                                        LogUtil.writeLog(TAG, "parsed unknown option.(" + optionEx.toString() + ")[★]");
                                    }
                                }
                            } catch (JSONException optionEx) {
                                LogUtil.writeLog(TAG, "parsed unknown option.(" + optionEx.toString() + ")[★]");
                            }
                        }
                        // A required choice question with zero usable options throws, which drops
                        // the whole question; an optional one keeps an empty list.
                        boolean isNeedValidOption = npsQuestionItem.isRequired();
                        if (optionList.isEmpty() && isNeedValidOption) {
                            throw new JSONException("no any valid option for required (multi)option question.");
                        } else {
                            npsQuestionItem.setOptionList(optionList);
                        }
                    } else if (typeIdx == 2) { // star
                        // nothing to parse.
                    } else if (typeIdx == 3) { // essay
                        // An essay question may carry a picture URL; star questions have no extra
                        // fields to read.
                        if (questionItem.has("pictureUrl")) {
                            npsQuestionItem.setPictureUrl(questionItem.getString("pictureUrl"));
                        }
                    } else {
                        // Unknown types are still appended, so reaching one later makes
                        // updateViewForNextQuestion show the parse-failure toast and exit.
                        LogUtil.writeLog(TAG, "parsed unknown nps type.(" + npsQuestionItem.getType() + ")[★]");
                        // do nothing.
                    }
                    npsQueList.add(npsQuestionItem);
                } catch (JSONException ex) {
                    // Only this question is lost; the loop goes on with the next index.
                    LogUtil.writeLog(TAG, "parsed unknown nps question.(" + ex.toString() + ")[★]");
                }
            }
        } catch (Exception e) {
            // Catches failures above the question loop, such as a missing responseData or
            // questions array.
            LogUtil.writeLog(TAG, "init nps data exception.(" + e.toString() + ")");
            showLimitHwShortToast(getResStr(R.string.data_ex_parse_failed));
            handler.sendEmptyMessageDelayed(MSG_DELAY_EXIT, 500);
        }
    }

    /**
     * Looks up the widgets, attaches the listeners and shows the first question; it must run after
     * initData because it reads npsQueList's size.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        iv_force_mark = (View) findViewById(R.id.iv_force_mark);
        tv_question_text = (TextView) findViewById(R.id.tv_question_text);
        lv_option = (ListView) findViewById(R.id.lv_option);
        // Option taps change the selection flags on the shared NpsOption objects and then
        // recompute answerValid for the button style.
        lv_option.setOnItemClickListener((parent, itemView, itemPosition, itemId) -> {
            if (npsQuestion == null) {
                return;
            }
            String type = npsQuestion.getType();
            // Single choice clears every other flag, so at most one option is ever selected.
            if ("option".equals(type)) {
                selectSingleOption(itemPosition);
                answerValid = (itemPosition >= 0) ? true : false;
            } else if ("multioption".equals(type)) {
                NpsOption npsOption = optionList.get(itemPosition);
                boolean oriSelected = npsOption.isSelected();
                switchItemForMultiOption(itemPosition, !oriSelected);
                answerValid = getSelectStateForMultiOption();
            } else {
                // Only reached if the list is visible for a non-choice question; the answer is
                // then treated as valid.
                LogUtil.writeLog(TAG, "checked type error when option item clicked.(" + type + ")");
                answerValid = true;
            }
            updateViewForConfirmAlpha();
        });
        lv_option.setAdapter(optionAdapter);
        lay_star_area = (ViewGroup) findViewById(R.id.lay_star_area);
        rb_ratingScore = (RatingBar) findViewById(R.id.rb_ratingScore);
        tv_ratingDesc = (TextView) findViewById(R.id.tv_ratingDesc);
        // Maps the rating to a description bucket: anything up to 0.001 clears the text, (0,1]
        // gives star1, up to 2 gives star2 and so on, and anything above 4 gives star5, so 3.5
        // shows star4.
        rb_ratingScore.setOnRatingBarChangeListener((ratingBar, rvalue, fromUser) -> {
            if (rvalue <= 0.001) {
                tv_ratingDesc.setText("");
            } else if (rvalue <= 1) {
                tv_ratingDesc.setText(getResStr(R.string.star1_desc));
            } else if (rvalue <= 2) {
                tv_ratingDesc.setText(getResStr(R.string.star2_desc));
            } else if (rvalue <= 3) {
                tv_ratingDesc.setText(getResStr(R.string.star3_desc));
            } else if (rvalue <= 4) {
                tv_ratingDesc.setText(getResStr(R.string.star4_desc));
            } else {
                tv_ratingDesc.setText(getResStr(R.string.star5_desc));
            }
            // The same 0.001 threshold as the empty description, so onClick's description check
            // and the button style agree.
            answerValid = (rvalue <= 0.001) ? false : true;
            updateViewForConfirmAlpha();
        });
        tv_ratingDesc.setText("");
        lay_essay_area = (ViewGroup) findViewById(R.id.lay_essay_area);
        et_essay_result = (EditText) findViewById(R.id.et_essay_result);
        // Enforces the length limit, updates the counter and tracks whether the essay is
        // non-empty.
        et_essay_result.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming the Editable inside afterTextChanged calls the watcher again, and that
                // nested call sees the trimmed text, so pasting 120 characters ends at "100/100".
                if (s.length() > ESSAY_TEXT_MAX_LENGTH) {
                    s.delete(ESSAY_TEXT_MAX_LENGTH, s.length() - 1 + 1);
                    showLimitHwShortToast(getResStr(R.string.ch_count_over));
                }
                String essayLength = (s.length() + "/" + ESSAY_TEXT_MAX_LENGTH);
                tv_essay_length.setText(essayLength);
                // An empty essay marks the answer invalid, which greys the confirm button for a
                // required question.
                answerValid = (s.length() > 0) ? true : false;
                updateViewForConfirmAlpha();
            }
        });
        tv_essay_length = (TextView) findViewById(R.id.tv_essay_length);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
        // questionIdx starts at -1, so this first setupForNextQuestion call loads index 0.
        questionCount = npsQueList.size();
        isLastQuestion = false;
        setupForNextQuestion();
        updateViewForNextQuestion();
    }

    /**
     * Advances questionIdx and loads the next question; with three questions the index goes -1 to
     * 0, 0 to 1, and 1 to 2, where index 2 equals count-1 and sets isLastQuestion.
     */
    private void setupForNextQuestion() {
        // Once the last question is loaded the index never moves again, so repeated calls cannot
        // run past the list.
        if (isLastQuestion) {
            return;
        }
        // Each new question starts unanswered; the widget resets in updateViewForNextQuestion keep
        // this in step.
        questionIdx = questionIdx + 1;
        answerValid = false;
        if (questionIdx < questionCount) {
            npsQuestion = npsQueList.get(questionIdx);
            if (questionIdx == (questionCount - 1)) {
                isLastQuestion = true;
            }
        } else {
            // Only reached with an empty list (index 0, count 0); npsQuestion becomes null so the
            // view update reports failure and exits.
            npsQuestion = null;
            isLastQuestion = true;
            String questionParam = ("questionIdx=" + questionIdx + "," + "questionCount=" + questionCount);
            LogUtil.writeLog(TAG, "question param error.(" + questionParam + ")");
        }
    }

    /**
     * Shows the widgets for npsQuestion's type, resets the previous answer and sets the button
     * label; every failure branch schedules an exit.
     */
    private void updateViewForNextQuestion() {
        // A pending exit is cancelled first, so only the outcome of this call decides whether the
        // screen closes.
        handler.removeMessages(MSG_DELAY_EXIT);
        if (npsQuestion != null) {
            int forceVisibility = (npsQuestion.isRequired()) ? View.VISIBLE : View.GONE;
            iv_force_mark.setVisibility(forceVisibility);
            String question = npsQuestion.getQuestion();
            tv_question_text.setText(question);
            String type = npsQuestion.getType();
            if ("option".equals(type) || "multioption".equals(type)) {
                lay_star_area.setVisibility(View.GONE);
                lay_essay_area.setVisibility(View.GONE);
                lv_option.setVisibility(View.VISIBLE);
                // The adapter reads optionList, so the question's options are copied in and the
                // adapter is notified before the list is drawn.
                List<NpsOption> _optionList = npsQuestion.getOptionList();
                optionList.clear();
                // A choice question with no option list cannot be answered, so it is handled like
                // a parse failure.
                if (_optionList == null) {
                    LogUtil.writeLog(TAG, "option list is null when update view.(" + npsData + ")");
                    showLimitHwShortToast(getResStr(R.string.data_ex_parse_failed));
                    handler.sendEmptyMessageDelayed(MSG_DELAY_EXIT, 500);
                    return;
                }
                optionList.addAll(_optionList);
                optionAdapter.notifyDataSetChanged();
            } else if ("essay".equals(type)) {
                lv_option.setVisibility(View.GONE);
                lay_star_area.setVisibility(View.GONE);
                lay_essay_area.setVisibility(View.VISIBLE);
                // Clearing the text fires the watcher, which resets the counter to "0/100" and
                // marks the answer invalid.
                et_essay_result.setText("");
            } else if ("star".equals(type)) {
                lv_option.setVisibility(View.GONE);
                lay_essay_area.setVisibility(View.GONE);
                lay_star_area.setVisibility(View.VISIBLE);
                // The rating is reset so the previous question's stars are not carried over.
                rb_ratingScore.setRating(0f);
            } else {
                LogUtil.writeLog(TAG, "unknown question type.(type=" + type + ")[★]");
                showLimitHwShortToast(getResStr(R.string.data_ex_parse_failed));
                handler.sendEmptyMessageDelayed(MSG_DELAY_EXIT, 500);
                return;
            }
            // The label shows the 1-based position, for example "(2/3)" on the second of three
            // questions, and is replaced by the submit text on the last one.
            String confirmText = getResStr(R.string.next_question) + " (" + (questionIdx + 1) + "/" + questionCount + ")";
            if (isLastQuestion) {
                confirmText = getResStr(R.string.btn_submit);
            }
            tv_confirm.setText(confirmText);
            // Refreshes the button style for the new question, using the answerValid that was just
            // reset.
            updateViewForConfirmAlpha();
        } else {
            // Reached when no question is available, for example after an empty or failed parse.
            LogUtil.writeLog(TAG, "param error when update view.(" + npsData + ")");
            showLimitHwShortToast(getResStr(R.string.data_ex_parse_failed));
            handler.sendEmptyMessageDelayed(MSG_DELAY_EXIT, 500);
        }
    }

    /**
     * Greys the confirm button to 0.6 alpha only while a required question is unanswered; it stays
     * clickable, and onClick does the real check.
     */
    private void updateViewForConfirmAlpha() {
        boolean isCurQuestionNeedValid = ((npsQuestion != null) && npsQuestion.isRequired());
        boolean isAnswerUnselected = (answerValid == false);
        boolean isGray = (isCurQuestionNeedValid && isAnswerUnselected);
        tv_confirm.setAlpha(isGray ? 0.6f : 1.0f);
    }

    /**
     * Sets the flag on selectPosition and clears all the others; a position outside the list
     * clears everything.
     */
    private void selectSingleOption(int selectPosition) {
        int optionCount = optionList.size();
        for (int optionIdx = 0; optionIdx < optionCount; optionIdx++) {
            NpsOption npsOption = optionList.get(optionIdx);
            if (optionIdx == selectPosition) {
                npsOption.setSelected(true);
            } else {
                npsOption.setSelected(false);
            }
        }
        optionAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the index of the first selected option, or -1 when none is selected or the list is
     * empty.
     */
    private int getSelectSingleOption() {
        int optionIdx = 0;
        int optionCount = optionList.size();
        for (optionIdx = 0; optionIdx < optionCount; optionIdx++) {
            NpsOption npsOption = optionList.get(optionIdx);
            if (npsOption.isSelected()) {
                return optionIdx;
            }
        }
        return -1;
    }

    /**
     * Sets one option's flag to the given state and redraws the list.
     */
    private void switchItemForMultiOption(int optionIdx, boolean needSelect) {
        if (optionIdx >= 0 && optionIdx <= optionList.size()) {
            NpsOption npsOption = optionList.get(optionIdx);
            npsOption.setSelected(needSelect);
            optionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True as soon as any option in the current list is flagged; false for an empty list.
     */
    private boolean getSelectStateForMultiOption() {
        for (NpsOption npsOption : optionList) {
            if (npsOption.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the selected positions in list order, which fixes the order of names in a
     * multi-choice answer.
     */
    private ArrayList<Integer> getSelectIdxForMultiOption() {
        ArrayList<Integer> arrayList = new ArrayList<>();
        int optionIdx = 0;
        int optionCount = optionList.size();
        for (optionIdx = 0; optionIdx < optionCount; optionIdx++) {
            NpsOption npsOption = optionList.get(optionIdx);
            if (npsOption.isSelected()) {
                arrayList.add(optionIdx);
            }
        }
        return arrayList;
    }

    /**
     * Out-of-range positions report false instead of throwing, so the adapter can call this for
     * any row.
     */
    private boolean chkIsItemSelectedInMultiOption(int optionIdx) {
        if (optionIdx >= 0 && optionIdx < optionList.size()) {
            NpsOption npsOption = optionList.get(optionIdx);
            return npsOption.isSelected();
        }
        return false;
    }

    /**
     * Keeps at most one dialog: any existing one is dismissed before a new one is shown, and false
     * only dismisses.
     */
    private void showSubmitDialog(boolean isShow) {
        try {
            // Exceptions from dismiss or show, for example while the window is going away, are
            // logged and ignored.
            if (waitSubmitDialog != null) {
                waitSubmitDialog.dismiss();
                waitSubmitDialog = null;
            }
            if (isShow) {
                waitSubmitDialog = new WaitSubmitDialog(this);
                waitSubmitDialog.show();
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    /**
     * Checks the host binding, device registration and network, then sends the answers through the
     * host's call() with a 6-second watchdog.
     */
    private void reqSubmitNpsQuestionnaireQuestions() {
        LogUtil.writeLog(TAG, "try req for submit nps answer.");
        // Clears every queued message, including earlier exits, so only the outcome of this submit
        // decides when the screen closes.
        handler.removeCallbacksAndMessages(null);
        // Each failed precondition shows its own toast and closes the screen after 500 ms without
        // sending anything.
        boolean isServiceOk = HostRemoteControlManager.getInstance().isBind();
        if (isServiceOk == false) {
            LogUtil.writeLog(TAG, "try submit nps answer while SmartHome or HmsCode not init yet.[★]");
            showLimitHwShortToast(getResStr(R.string.sub_fail_not_bind));
            handler.sendEmptyMessageDelayed(MSG_DELAY_EXIT, 500);
            return;
        }
        boolean isRegistered = !ConstData.get().getDevice().isNotRegister();
        if (isRegistered == false) {
            LogUtil.writeLog(TAG, "try submit nps answer while device not register yet.");
            showLimitHwShortToast(getResStr(R.string.sub_fail_not_reg));
            handler.sendEmptyMessageDelayed(MSG_DELAY_EXIT, 500);
            return;
        }
        boolean isNetAvailable = ConstData.get().getLocalState().isNetAvailable();
        if (isNetAvailable == false) {
            LogUtil.writeLog(TAG, "try submit nps answer while network not available.");
            showLimitHwShortToast(getResStr(R.string.sub_fail_net_exp));
            handler.sendEmptyMessageDelayed(MSG_DELAY_EXIT, 500);
            return;
        }
        // The dialog is shown before the timeout is posted; both callbacks and the timeout message
        // close it again.
        showSubmitDialog(true);
        // Removed by both callbacks; if neither arrives within 6 seconds, the handler reports
        // failure and exits.
        handler.sendEmptyMessageDelayed(MSG_SUBMIT_TIMEOUT, 6000);
        try {
            String sn = ConstData.get().getDevice().getSn();
            JSONObject reqSubmitNps = new JSONObject();
            reqSubmitNps.put("functionName", "submitNpsQuestionnaireQuestions");
            reqSubmitNps.put("accessId", ConstData.get().getDevice().getAccessId());
            reqSubmitNps.put("deviceId", ConstData.get().getDevice().getDeviceId());
            reqSubmitNps.put("sn", sn);
            // The batch count read in initData is sent as text.
            reqSubmitNps.put("times", String.valueOf(npsBatchTimes));
            reqSubmitNps.put("model", "SHEP-MC0-XS");
            reqSubmitNps.put("channelCode", "APP");
            reqSubmitNps.put("langCode", "zh-cn");
            reqSubmitNps.put("siteCode", "zh-cn");
            reqSubmitNps.put("npsId", "32");
            reqSubmitNps.put("cVer", String.valueOf(AppInfoUtils.getVersionCodeAsPluginRunning()));
            reqSubmitNps.put("countryCode", "CN");
            reqSubmitNps.put("id", contentId);
            // The answers array goes in as a string, so it is nested JSON text inside the request.
            reqSubmitNps.put("answers", answerJsonArr.toString());
            LogUtil.writeLog(TAG, "try req for call submitNpsQuestionnaireQuestions().(req=" + reqSubmitNps.toString() + ")");
            // The callbacks post to the main-thread handler and use runOnUiThread for toasts, so
            // they work whichever thread the host calls back on.
            HostRemoteControlManager.getInstance().call(reqSubmitNps.toString(), new ICallback() {
                @Override
                public void onSuccess(int code, String msg, String response) {
                    // Stops the watchdog first so it cannot show a second failure toast after this
                    // result.
                    handler.removeMessages(MSG_SUBMIT_TIMEOUT);
                    handler.sendEmptyMessage(MSG_CLOSE_SUBMIT_DLG);
                    String logStr = ("errCode=" + code + "," + "errMsg=" + msg + "," + "response=" + response);
                    LogUtil.writeLog(TAG, "call submitNpsQuestionnaireQuestions() onSuccess.(" + logStr + ")");
                    // Success needs both the call code 200 and a response body whose responseCode
                    // is "200"; a body that fails to parse counts as failure.
                    boolean isInterfaceOk = (code == 200);
                    boolean isRspCodeOk = false;
                    try {
                        response = StringUtil.clearEscapeCharForJsonStr(response);
                        JSONObject responseJo = new JSONObject(response);
                        String responseCode = responseJo.getString("responseCode");
                        isRspCodeOk = "200".equals(responseCode);
                    } catch (Exception e) {
                        LogUtil.writeLog(TAG, "exception when parse nps submit rsp.(" + e.toString() + ")[★]");
                    }
                    boolean isSubmitSuccess = (isInterfaceOk && isRspCodeOk);
                    try {
                        // The device flag and the cleared record are written before the toast, so
                        // they are set even if showing the toast fails.
                        if (isSubmitSuccess) {
                            ConstData.get().getDevice().setNpsSubmitOk(true);
                            XdsSharedData.get().resetNpsCertainRecord();
                            LogUtil.writeLog(TAG, "submit nps success so clear local data.");
                        }
                        // Success shows the server's endDesc, falling back to the default text
                        // when it is null or empty; the finally block always schedules the exit.
                        runOnUiThread(() -> {
                            try {
                                if (isSubmitSuccess) {
                                    String dftEndDesc = getResStr(R.string.sub_ok_dft_tip);
                                    String reqEndDesc = (npsEndDesc == null || npsEndDesc.isEmpty()) ? dftEndDesc : npsEndDesc;
                                    showHwShortToast(reqEndDesc);
                                } else {
                                    showHwShortToast(getResStr(R.string.sub_fail_dft_tip));
                                }
                            } catch (Exception e) {
                                LogUtil.writeLog(TAG, "exception when show end tips.(" + e.toString() + ")[★]");
                            } finally {
                                handler.removeMessages(MSG_DELAY_EXIT);
                                handler.sendEmptyMessageDelayed(MSG_DELAY_EXIT, 500);
                            }
                        });
                    } catch (Exception e) {
                        LogUtil.writeLog(TAG, "exception when clear nps local data.(" + e.toString() + ")[★]");
                    }
                }

                @Override
                public void onFailure(int code, String msg, String response) {
                    // Both the watchdog and any queued exit are removed, so the only exit left is
                    // the one posted after the toast.
                    handler.removeMessages(MSG_SUBMIT_TIMEOUT);
                    handler.removeMessages(MSG_DELAY_EXIT);
                    handler.sendEmptyMessage(MSG_CLOSE_SUBMIT_DLG);
                    runOnUiThread(() -> {
                        try {
                            String logStr = ("errCode=" + code + "," + "errMsg=" + msg + "," + "response=" + response);
                            LogUtil.writeLog(TAG, "call submitNpsQuestionnaireQuestions() onFailure.(" + logStr + ")");
                            showHwShortToast(getResStr(R.string.sub_fail_dft_tip));
                        } catch (Exception e) {
                            LogUtil.writeLog(TAG, "exception when show end tips.(" + e.toString() + ")[★]");
                        } finally {
                            handler.sendEmptyMessageDelayed(MSG_DELAY_EXIT, 500);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Building or sending the request failed, so everything queued is dropped and the
            // screen closes at once.
            LogUtil.writeLog(TAG, "exception when submit nps questions.(" + e.toString() + ")[★]");
            handler.removeCallbacksAndMessages(null);
            finish();
        }
    }

    /**
     * Renders optionList rows as option text plus a radio or checkbox icon, depending on the
     * current question type.
     */
    private class OptionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return optionList.size();
        }

        @Override
        public Object getItem(int position) {
            return optionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;
            // New rows are inflated with a ViewHolder stored in the tag, and recycled rows reuse
            // that holder to skip the view lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    view = inflater.inflate(R.layout.item_nps_option, parent, false);
                    viewHolder.tv_option = (TextView) view.findViewById(R.id.tv_option);
                    viewHolder.iv_option_state = (ImageView) view.findViewById(R.id.iv_option_state);
                    view.setTag(viewHolder);
                } else {
                    // Without an inflater a blank view is returned without a holder; it is never
                    // tagged, so a recycled one would not reach the holder branch.
                    view = new View(NpsStartActivity.this);
                    return view;
                }
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            NpsOption npsOption = optionList.get(position);
            String name = npsOption.getName();
            String remark = npsOption.getRemark();
            // Each row shows the name and the remark separated by a space.
            String showStr = name + " " + remark;
            viewHolder.tv_option.setText(showStr);
            // npsQuestion is assumed non-null here, because optionList only has rows after a
            // choice question has been loaded.
            String type = npsQuestion.getType();
            if ("option".equals(type)) {
                int selectIdx = getSelectSingleOption();
                // For single choice, only the first selected index gets the "on" radio image.
                int stateIconRes = (selectIdx == position) ? R.drawable.hw_radio_on : R.drawable.hw_radio_off;
                viewHolder.iv_option_state.setImageResource(stateIconRes);
            } else if ("multioption".equals(type)) {
                boolean isSelected = chkIsItemSelectedInMultiOption(position);
                int stateIconRes = isSelected ? R.mipmap.hw_check_on : R.mipmap.hw_check_off;
                viewHolder.iv_option_state.setImageResource(stateIconRes);
            } else {
                LogUtil.writeLog(TAG, "checked type error when getView for item.");
            }
            return view;
        }
    }

    /**
     * Caches a row's text and icon views between getView calls.
     */
    private static class ViewHolder {
        protected TextView tv_option;
        protected ImageView iv_option_state;
    }
}
