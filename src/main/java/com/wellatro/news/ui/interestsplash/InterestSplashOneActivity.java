/*
 * Interest question screen that lays out answer bubbles and decorative images at fixed
 * design-space positions, scaled to fit the space left between the title and the next button.
 * scaleChoices must run first: it computes ratio, centers the choice container by widening its
 * margins, and caps textScale. Every position and size placed afterwards goes through scaleValue,
 * which reads ratio. Tapping a bubble toggles it in selectedAnswers and swaps its look. The next
 * button logs the comma-joined answers as submitted and, if there are any, stores them as a JSON
 * refresh message; Back logs without submitting.
 */
package com.wellatro.news.ui.interestsplash;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.wellatro.news.R;
import com.wellatro.news.ui.interestsplash.base.BaseInterestSplashActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.InterestSplashManager;
import unnamed.LogUtils;
import unnamed.PatternDot;
import unnamed.PatternLayout;
import unnamed.ViewAnimHelper;

@NBSInstrumented
public class InterestSplashOneActivity extends BaseInterestSplashActivity implements View.OnClickListener {

    private TextView questionView;
    private ImageView nextButton;
    private RelativeLayout choicesContainer;

    /**
     * Raw list of the bubbles' displayed texts in tap order. Because bubble text is cut to five
     * characters, these are the truncated labels, not the full answers from the manager.
     */
    private ArrayList selectedAnswers = new ArrayList();
    private String question = null;

    /**
     * Design-to-screen scale factor; it stays 1.0 when scaleChoices finds no positive width or
     * height to fit into.
     */
    float ratio = 1.0f;

    /**
     * Target scale for the selection animation, set by scaleChoices and at most 1.25.
     */
    float textScale = 1.0f;

    private PatternLayout layoutHelper = new PatternLayout();

    private InterestSplashManager interestManager = InterestSplashManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTag = "InterestSplashOneActivity";
        setContentView(R.layout.splash_interest_layout);
        questionView = (TextView) findViewById(R.id.guide_question);
        nextButton = (ImageView) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(this);
        choicesContainer = (RelativeLayout) findViewById(R.id.interest_choices);
        // Must precede loadQuestionAndChoices, since bubble sizes and margins are computed from
        // ratio at creation time.
        scaleChoices();
        loadQuestionAndChoices();
    }

    private void scaleChoices() {

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        int screenWidthp = dm.widthPixels;
        int screenHeightp = dm.heightPixels;
        float density = dm.density;

        // The container's parent must be a LinearLayout for this cast to succeed.
        LinearLayout.LayoutParams  lparams = (LinearLayout.LayoutParams) choicesContainer.getLayoutParams();
        int mleft = lparams.leftMargin; //left
        int mRight = lparams.rightMargin; //right
        int marginTop = lparams.topMargin; //top
        int marginBottom = lparams.topMargin;

        LogUtils.d2("SplashInterestFragment","widthpx=" + choicesContainer.getLayoutParams().height);

        LogUtils.d2("SplashInterestFragment" ,"marginLeft=" + mleft + "marginRight = " + mRight + "marginRight = " +
                "marginTop=" + marginTop + "marginBottom" + marginBottom);
        // Width left for the pattern after the container's horizontal margins.
        int widthAvaiable = screenWidthp - (int)Math.ceil(mleft + mRight);

        // Height already used by the next button, the title and the margins, in pixels from
        // dimension resources.
        float usedHeight = getResources().getDimension(R.dimen.choice_nextbtn_height) + getResources().getDimension(R.dimen.choice_title_height) + marginTop + marginBottom;

        LogUtils.d2("SplashInterestFragment","usedHeight=" +usedHeight);

        int remainHeight = screenHeightp - (int)Math.ceil(usedHeight);
        LogUtils.d2("SplashInterestFragment","remainHeight=" + remainHeight);
        int designHeight = layoutHelper.getDesignHeight();
        int designWidth = layoutHelper.getDesignWidth();

        // Uniform scaling uses the smaller of the two axis ratios so the whole design fits, and
        // splits the spare length on the other axis into equal extra margins. E.g. width 1000 for
        // a design width of 500 gives 2.0, and height 1500 for a design height of 600 gives 2.5.
        // ratio becomes 2.0, the scaled height is 1200, and floor((1500-1200)/2)=150 px is added
        // to the top and bottom margins.
        if (remainHeight > 0 && widthAvaiable > 0) {
            float ratioWidth = widthAvaiable * 1.0f / designWidth;
            float ratioHeight = remainHeight * 1.0f / designHeight;

            if (ratioWidth < ratioHeight) {
                ratio = ratioWidth;
                int offset = (int) Math.floor((remainHeight - designHeight * ratio) / 2);
                lparams.setMargins(mleft, marginTop + offset, mRight, marginBottom + offset);
            } else {
                ratio = ratioHeight;
                int offset = (int) Math.floor((widthAvaiable - designWidth * ratio) / 2);
                lparams.setMargins(mleft + offset, marginTop, mRight + offset, marginBottom);
            }
            choicesContainer.setLayoutParams(lparams);
        }

        // Runs even when the fit above was skipped, so textScale is always set.
        textScale = Math.min(layoutHelper.getAspectRatio(), 1.25f);
    }

    private void loadQuestionAndChoices() {
        question = interestManager.getQuestion();
        questionView.setText(question);
        ArrayList<String> answers = interestManager.getAnswers();
        List<String> choices = new ArrayList<String>();
        choices.addAll(answers);

        if (choices != null) {
            addChoiceViews(choices);
        }
        // Decorative images are added after the bubbles, so they come later in the container's
        // child order and draw above the bubbles where they overlap.
        addImageViews();
    }

    private void addChoiceViews(List<String> choices) {
        PatternDot[] dots = layoutHelper.getPrimaryDots();
        int pointsAvaiable = dots.length;
        int pointsSize = choices.size();
        // Only as many bubbles as there are primary dots are shown; surplus answers are dropped
        // and surplus dots stay empty.
        int count = Math.min(pointsSize, pointsAvaiable);
        for (int i = 0; i < count; i++) {
            final TextView choiceView = new TextView(this);
            choiceView.setBackgroundResource(R.drawable.option_0);
            choiceView.setTextColor(getResources().getColor(R.color.interest_textview_color));

            // Every bubble is a square whose side is the pattern height scaled by ratio.
            int sideLength = scaleValue(layoutHelper.getPatternHeight());
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(sideLength, sideLength);
            PatternDot dot = dots[i];
            Point point = dot.getPosition();

            LogUtils.d2("SplashInterestFragment", "point.x== " + point.x);
            LogUtils.d2("SplashInterestFragment", "point.y==" + point.y);
            LogUtils.d2("SplashInterestFragment", "ratio=====" + ratio);

            // A dot's type picks the horizontal anchor and its state the vertical one: 0 measures
            // x from the left and y from the top, and any other value measures from the right and
            // bottom. E.g. ratio 2.0, point (30, 40), type 0, state 1 gives leftMargin 60 and
            // bottomMargin 80.
            if (dot.getType() == 0) {
                lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lParams.leftMargin = scaleValue(point.x);
            } else {
                lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lParams.rightMargin = scaleValue(point.x);
            }
            LogUtils.d2("SplashInterestFragment", "getActualParameters(point.x)== " + scaleValue(point.x));

            if (dot.getState() == 0) {
                lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lParams.topMargin = scaleValue(point.y);
            } else {
                lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lParams.bottomMargin = scaleValue(point.y);
            }
            LogUtils.d2("SplashInterestFragment", "getActualParameters(point.y) ==" + scaleValue(point.y));
            choiceView.setLayoutParams(lParams);
            String choice = choices.get(i);
            // Labels longer than five characters show only their first five; shorter ones show in
            // full.
            choiceView.setText(choice.substring(0, Math.min(5, choice.length())));
            // Text size is 48 design units scaled by ratio and set in raw pixels, e.g. 96 px at
            // ratio 2.0.
            choiceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleValue(48));
            choiceView.getPaint().setFakeBoldText(true);
            // The tag holds this bubble's selected state as a Boolean and starts unselected; the
            // click handler reads it and flips it.
            choiceView.setTag(false);
            choiceView.setGravity(Gravity.CENTER);
            choiceView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    boolean hasBeenClicked = (Boolean) choiceView.getTag();
                    if (hasBeenClicked) {
                        selectedAnswers.remove(choiceView.getText());
                        // The next button image changes only on the transitions between none and
                        // one selected, so it reflects whether anything is chosen.
                        if (selectedAnswers.size() == 0) {
                            nextButton.setImageResource(R.drawable.next_btn);
                        }
                        choiceView.setBackgroundResource(R.drawable.option_0);
                        choiceView.setTextColor(getResources().getColor(R.color.interest_textview_color));
                    } else {
                        selectedAnswers.add(choiceView.getText());
                        if (selectedAnswers.size() == 1) {
                            nextButton.setImageResource(R.drawable.splash_interest_next_btn);
                        }
                        // Selecting passes 1.0 and textScale for each axis to the animation
                        // helper; deselecting only restores the background and text color.
                        ViewAnimHelper.scale(choiceView, 1.0f, textScale, 1.0f, textScale);
                        choiceView.setBackgroundResource(R.drawable.option_1);
                        choiceView.setTextColor(getResources().getColor(R.color.interest_textview_selected_color));
                    }
                    choiceView.setTag(!hasBeenClicked);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            choicesContainer.addView(choiceView);
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) choiceView.getLayoutParams();
            LogUtils.d2("SplashInterestFragment", "leftMargin==" + layoutParam.leftMargin +
                    "\nTopMargin==" + layoutParam.topMargin)
            ;
        }
    }

    private void addImageViews() {
        PatternDot[] dots = layoutHelper.getSecondaryDots();
        int[] images = layoutHelper.getPatternDrawables();
        // Images and secondary dots are paired by index up to the shorter array. Images keep their
        // natural size, and only their positions are scaled, using the same anchoring rules as the
        // bubbles.
        int count = Math.min(dots.length, images.length);
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(this);
            RelativeLayout.LayoutParams lParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            PatternDot dot = dots[i];
            Point point = dot.getPosition();

            if (dot.getType() == 0) {
                lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lParams.leftMargin = scaleValue(point.x);
            } else {
                lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lParams.rightMargin = scaleValue(point.x);
            }

            if (dot.getState() == 0) {
                lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lParams.topMargin = scaleValue(point.y);
            } else {
                lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lParams.bottomMargin = scaleValue(point.y);
            }
            imageView.setLayoutParams(lParams);
            imageView.setImageResource(images[i]);
            choicesContainer.addView(imageView);
        }
    }

    /**
     * Truncates toward zero, e.g. ratio 1.5 times 45 is 67.5, giving 67.
     */
    private int scaleValue(int value) {
        return (int) (ratio * value);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The activity is registered only on the next button; bubbles have their own listeners, so
        // other ids go straight to the trace exit.
        if (v.getId() == R.id.btnNext) {
            if (selectedAnswers.size() > 0) {
                LogUtils.d2("SplashInterestFragment",
                        "answer==  " + selectedAnswers.toString() + "getAnswersString" + getSelectedCareers());
                LogUtils.d2("SplashInterestFragment", "question==  " + question);
                StringBuilder jsonArray = new StringBuilder();
                JSONObject jsonObject = new JSONObject();
                try {
                    // Stored as {"interest_answer":"A,B"} holding the comma-joined answers. If put
                    // throws, no refresh message is set, but the submit is still logged.
                    jsonObject.put("interest_answer", getSelectedCareers());
                } catch (Exception e) {

                    jsonObject = null;
                }
                if (jsonObject != null) {
                    String jsonString = jsonObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(jsonObject) : jsonObject.toString();

                    interestManager.setRefreshMessage(jsonString);
                }
                interestManager.logInterestChoice(getElapsedSeconds(), SELECT_SUBMIT, question, getSelectedCareers());
            } else {
                interestManager.logInterestChoice(getElapsedSeconds(), NO_SELECT_SUBMIT, question,getSelectedCareers());
            }
            finish();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onBackPressed() {
        // Back logs SELECT_NO_SUBMIT when there are selections and NO_SELECT_SUBMIT when there are
        // none, and never stores a refresh message.
        if (selectedAnswers.size() > 0) {
            interestManager.logInterestChoice(getElapsedSeconds(), SELECT_NO_SUBMIT, question,getSelectedCareers());
        } else {
            interestManager.logInterestChoice(getElapsedSeconds(), NO_SELECT_SUBMIT, question,getSelectedCareers());
        }
        super.onBackPressed();
    }

    @Override
    protected String getSelectedCareers() {
        // Comma-joins answers in tap order, e.g. tapping C then A gives "C,A"; an empty list gives
        // an empty string.
        StringBuilder jsonArray = new StringBuilder();
        int size = selectedAnswers.size();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                jsonArray.append(selectedAnswers.get(i));
            } else {
                jsonArray.append(",");
                jsonArray.append(selectedAnswers.get(i));
            }
        }
        return jsonArray.toString();
    }
}
