/*
 * Lets the user toggle five roles on an interest screen, keeping the selection in the shared
 * InterestRepository singleton rather than in the views. Tapping a role's layout toggles that item
 * in the repository and posts a message to refreshHandler. The handler repaints every RoleItem
 * from repository state and switches the next button's image. The next, close and back paths each
 * read the selection back through getSelectedCareers, log an outcome code through
 * InterestSplashManager, then finish or defer to the default back handling. Only the next path
 * with a selection also passes a JSON string of careers to setRefreshMessage.
 */
package com.wellatro.news.ui.interestsplash;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.wellatro.news.R;
import com.wellatro.news.ui.interestsplash.base.BaseInterestSplashActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.InterestItem;
import unnamed.InterestRepository;
import unnamed.InterestSplashManager;
import unnamed.UserActionReporter;

public class SplashThirdActivity extends BaseInterestSplashActivity {

    /**
     * Role positions, used both as the index passed to toggleItem and as the position of the
     * matching repository item and RoleItem in roleViews.
     */
    public static final int STUDENT = 0;
    public static final int WHITE = 1;
    public static final int ELITE = 2;
    public static final int CAS = 3;
    public static final int RETIRED = 4;
    public static final int ROLE_SIEZE = 5;

    /**
     * Set in onCreate before initView wires any click handler that reads it.
     */
    InterestRepository careerManager;

    private static String TAG = "SplashThirdActivity";

    private ImageView nextButton;

    private ImageView closeButton;

    private InterestSplashManager reporter = InterestSplashManager.getInstance();

    /**
     * A Handler built without an explicit Looper binds to the thread constructing the activity, so
     * repaints run there once the posting click handler has returned.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                List<InterestItem> srcItem = careerManager.getItems();
                // Assumes at least five repository items; with fewer, get throws, the catch logs
                // it, and roles from that point keep their old look.
                for (int i = 0; i < 5; ++i) {
                    boolean selected = srcItem.get(i).isSelected();
                    if (selected) {
                        roleViews.get(i).showSelected();
                    } else {
                        roleViews.get(i).showNormal();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Outside the try so the next button still reflects the selection even when repainting
            // failed.
            updateNextButton();
        }
    };

    /**
     * Filled by initView in STUDENT to RETIRED order, which keeps list position equal to the role
     * constant that refreshHandler indexes by.
     */
    List<RoleItem> roleViews = new ArrayList<RoleItem>(5);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because each RoleItem constructor looks up its
        // views with findViewById.
        this.setContentView(R.layout.splash_thrid);
        careerManager = InterestRepository.getInstance();
        careerManager.loadItems();
        initView();
    }

    public void initView() {
        RoleItem roleStu = new RoleItem(R.id.linear_stu, R.id.role_circle_stu, R.id.role_circle_stu_bt,
                R.id.role_circle_stu_txt, STUDENT);
        roleViews.add(roleStu);
        RoleItem roleWhite = new RoleItem(R.id.lear_white, R.id.role_circle_white, R.id.role_circle_white_bt,
                R.id.role_circle_white_txt, WHITE);
        roleViews.add(roleWhite);
        RoleItem roleElite = new RoleItem(R.id.linear_elite, R.id.role_circle_elite, R.id.role_circle_elite_bt,
                R.id.role_circle_elite_txt, ELITE);
        roleViews.add(roleElite);
        RoleItem roleWork = new RoleItem(R.id.leaner_work, R.id.role_circle_cas, R.id.role_circle_cas_bt,
                R.id.role_circle_cas_txt, CAS);
        roleViews.add(roleWork);
        RoleItem roleRetired = new RoleItem(R.id.linear_retired, R.id.role_circle_retired, R.id.role_circle_retired_bt,
                R.id.role_circle_retired_txt, RETIRED);
        roleViews.add(roleRetired);

        nextButton = (ImageView) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Reads the same singleton that careerManager holds.
                boolean hasSelected = InterestRepository.getInstance().hasSelected();
                String title1 = getResources().getString(R.string.splash_string_title_role);
                if (hasSelected) {
                    // Builds {"career_answer": <comma list>}; if put throws, json becomes null and
                    // setRefreshMessage is skipped, but the choice is still logged.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("career_answer", getSelectedCareers());
                    } catch (Exception e) {
                        json = null;
                    }
                    if (json != null)
                        reporter.setRefreshMessage(NBSJSONObjectInstrumentation.toString(json));
                    // Elapsed time is measured from resume or from the previous log call, since
                    // getElapsedSeconds resets its start.
                    reporter.logInterestChoice(getElapsedSeconds(), SELECT_SUBMIT, title1, getSelectedCareers());
                } else {
                    reporter.logInterestChoice(getElapsedSeconds(), NO_SELECT_SUBMIT, title1, getSelectedCareers());
                }
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        closeButton = (ImageView) findViewById(R.id.close_but);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                careerManager.hasSelected();

                String title = getResources().getString(R.string.splash_string_title_role);
                // Logged as NO_SELECT_SUBMIT whatever the selection, and nothing is handed to
                // setRefreshMessage on this path.
                reporter.logInterestChoice(getElapsedSeconds(), NO_SELECT_SUBMIT, title, getSelectedCareers());

                new UserActionReporter.ActionSender(3160).send();
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Binds one role's four views by resource id and routes clicks on its layout to the
     * repository; it must be constructed after setContentView because the constructor calls
     * findViewById.
     */
    public class RoleItem {
        LinearLayout layout;
        ImageView circle;
        ImageView button;
        TextView label;
        int index = STUDENT;

        /*r layout, r circle, r button, r label , index*/
        public RoleItem(int roleLayout, int roleCircle, int roleButton, int roleText, int index) {
            this.layout = (LinearLayout) findViewById(roleLayout);
            this.circle = (ImageView) findViewById(roleCircle);
            this.button = (ImageView) findViewById(roleButton);
            this.label = (TextView) findViewById(roleText);
            this.index = index;

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Qualified with RoleItem.this because inside the listener, this refers to the
                    // listener itself.
                    careerManager.toggleItem(RoleItem.this.index);
                    // The repaint is posted rather than done inline; refreshHandler ignores the
                    // message's what value.
                    refreshHandler.sendEmptyMessage(1);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Sets all three views, so repainting from either state gives a consistent look.
         */
        public void showSelected() {
            this.circle.setVisibility(View.VISIBLE);
            this.button.setImageDrawable(getResources().getDrawable(R.drawable.rolebtn_select));
            this.label.setTextColor(Color.parseColor("#12adee"));
        }

        public void showNormal() {
            // INVISIBLE rather than GONE, so the circle keeps its space and the layout does not
            // shift.
            this.circle.setVisibility(View.INVISIBLE);
            this.button.setImageDrawable(getResources().getDrawable(R.drawable.rolebtn_normal));
            this.label.setTextColor(Color.parseColor("#313131"));
        }

    }

    private void updateNextButton() {

        // Catches Throwable so a failure while swapping the image never escapes the handler.
        try {
            if (careerManager.hasSelected())
                nextButton.setImageDrawable(getResources().getDrawable(R.drawable.roleselected));
            else
                nextButton.setImageDrawable(getResources().getDrawable(R.drawable.rolelookaround));

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public String getSelectedCareers() {
        // Returns null only when reading items throws; with nothing selected it returns an empty
        // string.
        String careers = null;
        StringBuilder careersBuilder = new StringBuilder();
        try {
            List<InterestItem> itemList = careerManager.getItems();
            boolean isFirst = true;
            for (InterestItem item : itemList) {
                if (item.isSelected()) {
                    // The first selected item's text comes from the string resource whose id is
                    // item.getIndex(); each later item adds a comma and getTitle(), so two
                    // selections give "<resource text>,<title>".
                    if (isFirst) {
                        careersBuilder.append(getResources().getString(item.getIndex()));
                        isFirst = false;
                    } else {
                        careersBuilder.append(",");
                        careersBuilder.append(item.getTitle());
                    }
                }
            }
            careers = careersBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return careers;
    }

    @Override
    public void onBackPressed() {
        // Any logging failure is swallowed, so super.onBackPressed always runs.
        try {
            boolean hasSelected = careerManager.hasSelected();
            String title = getResources().getString(R.string.splash_string_title_role);
            if (hasSelected) {
                // SELECT_NO_SUBMIT marks a selection that was made but left through back rather
                // than submitted.
                reporter.logInterestChoice(getElapsedSeconds(), SELECT_NO_SUBMIT, title, getSelectedCareers());
            } else {
                reporter.logInterestChoice(getElapsedSeconds(), NO_SELECT_SUBMIT, title, getSelectedCareers());
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        super.onBackPressed();
    }

}
