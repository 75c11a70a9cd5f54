/*
 * Drives the constitution test from start to result under Robolectric, against the server
 * replacement. Each test signs in a fresh user and opens the first screen. Each later screen is
 * opened with the intent its predecessor started, as Android would. Tests then check the started
 * intents, toasts and the health status saved on the server and in preferences. The identify
 * screen starts neither test until both sex and birthday are chosen, so chooseSexAndBirthday runs
 * before any test that reaches the questions or symptoms.
 */
package com.brilelio.zhiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.brilelio.zhiyi.activity.CorporeityIdentifyActivity;
import com.brilelio.zhiyi.activity.CorporeityTestResultActivity;
import com.brilelio.zhiyi.activity.MainActivity;
import com.brilelio.zhiyi.activity.QuestionActivity;
import com.brilelio.zhiyi.activity.SymptomActivity;
import com.brilelio.zhiyi.activity.VideoDetailActivity;
import com.brilelio.zhiyi.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ConstitutionTest extends AppTest {

    /**
     * Maps answer n (1 to 5) to its view id. Index 0 is a filler so that ANSWERS[n] needs no
     * offset.
     */
    private static final int[] ANSWERS = {0, R.id.ll_answer_one, R.id.ll_answer_two, R.id.ll_answer_three,
            R.id.ll_answer_four, R.id.ll_answer_five};

    private static void chooseSexAndBirthday(CorporeityIdentifyActivity identify) {
        click(identify, R.id.tv_sex);
        // Item 1 is the second entry of the sex list; the assertion in the first test shows it as
        // the female label.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pass(100);
        click(identify, R.id.tv_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 shows as 5 in the birthday text: 1990/5/20.
        picker.updateDate(1990, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(100);
    }

    /**
     * Reads the status back from the server, not from the app, so a test sees what was actually
     * saved remotely.
     */
    private static String status(String token) throws Exception {
        return call("user/info", token).getString("healthStatus");
    }

    /**
     * The app's local copy of the user's data, in the "user_info" preferences file.
     */
    private static String stored(String key) {
        return SharedPreferencesUtil.getString(context(), "user_info", key);
    }

    @Test
    public void identifyNeedsSexAndBirthdayThenStartsEitherTest() throws Exception {
        String token = signIn();
        CorporeityIdentifyActivity identify = open(CorporeityIdentifyActivity.class);

        click(identify, R.id.btn_accurate_test);
        // With nothing chosen, the sex check comes first, so only the sex toast shows.
        assertEquals("请选择性别！", lastToast());
        click(identify, R.id.tv_sex);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pass(100);
        assertEquals("性别：女", text(identify, R.id.tv_sex));
        // Sex is now chosen but the birthday is not, so the quick test asks for the birthday
        // instead.
        click(identify, R.id.btn_quick_test);
        assertEquals("请选择出生日期！", lastToast());

        chooseSexAndBirthday(identify);
        assertEquals("出生日期：1990/5/20", text(identify, R.id.tv_birthday));
        click(identify, R.id.btn_accurate_test);
        assertStarted(identify, QuestionActivity.class);
        click(identify, R.id.btn_quick_test);
        // The quick test passes from_type and the token on to the symptom screen. The onboarding
        // test below passes another from_type and ends on the main screen instead.
        Intent quick = started(identify);
        assertEquals(SymptomActivity.class.getName(), quick.getComponent().getClassName());
        assertEquals("CorporeityIdentifyActivity", quick.getStringExtra("from_type"));
        assertEquals(token, quick.getStringExtra("token"));
    }

    @Test
    public void accurateTestScoresAnswersSavesTypeAndOpensResult() throws Exception {
        String token = signIn();
        CorporeityIdentifyActivity identify = open(CorporeityIdentifyActivity.class);
        chooseSexAndBirthday(identify);
        click(identify, R.id.btn_accurate_test);
        QuestionActivity question = open(QuestionActivity.class, started(identify));

        assertEquals("第1题，共57题", text(question, R.id.tv_question_index));
        assertEquals(View.GONE, question.findViewById(R.id.btn_previous_question).getVisibility());
        // i is zero-based, so questions 44 to 50 (i 43 to 49) get answer 4, questions 51 to 55 get
        // answer 5, and the rest get answer 1. Each click moves to the next question, so after 56
        // clicks the screen sits on question 57 with no answer.
        for (int i = 0; i < 56; i++) {
            int answer = i >= 43 && i <= 49 ? 4 : i >= 50 && i <= 54 ? 5 : 1;
            click(question, ANSWERS[answer]);
        }
        assertEquals("第57题，共57题", text(question, R.id.tv_question_index));
        assertEquals("您咽喉部有异物感，且吐之不出、咽之不下吗？", text(question, R.id.tv_question_name));
        assertEquals(View.VISIBLE, question.findViewById(R.id.btn_commit).getVisibility());
        // The last question is still unanswered, so commit only shows the answer toast.
        click(question, R.id.btn_commit);
        assertEquals("请选择答案！", lastToast());

        // Going back keeps the earlier choice selected. Commit is hidden again because it only
        // shows on the last question.
        click(question, R.id.btn_previous_question);
        assertEquals("第56题，共57题", text(question, R.id.tv_question_index));
        assertTrue(question.findViewById(R.id.ll_answer_one).isSelected());
        assertEquals(View.GONE, question.findViewById(R.id.btn_commit).getVisibility());
        // Answer five replaces the kept answer on question 56 and moves on; answer one then
        // answers question 57, so commit now goes through.
        click(question, R.id.ll_answer_five);
        click(question, R.id.ll_answer_one);
        click(question, R.id.btn_commit);

        Intent result = started(question);
        assertEquals(CorporeityTestResultActivity.class.getName(), result.getComponent().getClassName());
        // The scored type "5" must agree in three places: the result screen's id, the stored
        // preference and the server's status.
        assertEquals("5", result.getStringExtra("id"));
        assertEquals("5", stored("health_status"));
        assertEquals("5", status(token));
        // Committing finishes both the question screen and the identify screen behind it.
        assertTrue(question.isFinishing());
        assertTrue(identify.isFinishing());
    }

    @Test
    public void quickTestSymptomFixesTypeAndOpensResult() throws Exception {
        String token = signIn();
        CorporeityIdentifyActivity identify = open(CorporeityIdentifyActivity.class);
        chooseSexAndBirthday(identify);
        click(identify, R.id.btn_quick_test);
        SymptomActivity symptom = open(SymptomActivity.class, started(identify));

        // In the quick test, the fifth symptom yields type "3" directly, with no questions scored.
        click(symptom, R.id.tv_symptom_five);
        click(symptom, R.id.tv_continue);

        Intent result = started(symptom);
        assertEquals(CorporeityTestResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("3", result.getStringExtra("id"));
        assertEquals("3", stored("health_status"));
        assertEquals("3", status(token));
        assertTrue(symptom.isFinishing());
        assertTrue(identify.isFinishing());
    }

    @Test
    public void quickTestFromOnboardingNeedsSymptomThenSavesAndOpensMain() throws Exception {
        String token = signIn();
        // The stored token is blanked, so the only token the screen has comes from the intent. The
        // final assertion on stored("token") shows the screen writes it back.
        SharedPreferencesUtil.putString(context(), "user_info", "token", "");
        Intent intent = new Intent().putExtra("from_type", "IllnessActivity").putExtra("token", token);
        SymptomActivity symptom = open(SymptomActivity.class, intent);

        // With no symptom chosen, continue only shows a toast, and the server status stays at "0".
        click(symptom, R.id.tv_continue);
        assertEquals("请选择症状！", lastToast());
        assertEquals("0", status(token));

        click(symptom, R.id.tv_symptom_one);
        click(symptom, R.id.tv_continue);
        // From onboarding the screen opens the main screen rather than a result, and the first
        // symptom saves "7".
        assertStarted(symptom, MainActivity.class);
        assertEquals("7", status(token));
        assertEquals(token, stored("token"));
        assertTrue(symptom.isFinishing());
    }

    @Test
    public void homeCareButtonOpensResultWithTextsAndRecommendedVideos() throws Exception {
        String token = signIn();
        // The status is set on the server before the main screen opens. The wait then ensures the
        // main screen has copied "6" into preferences before the home-care button reads it.
        call("user/update", token, "healthStatus", "6");
        MainActivity main = open(MainActivity.class);
        waitUntil(() -> "6".equals(stored("health_status")));
        main.findViewById(R.id.ll_corporeity_improve).performClick();
        Intent intent = started(main);
        assertEquals("6", intent.getStringExtra("id"));

        CorporeityTestResultActivity result = open(CorporeityTestResultActivity.class, intent);
        assertEquals("血瘀体质", text(result, R.id.tv_name));
        assertTrue(text(result, R.id.tv_description).startsWith("血淤是指中医辨证中的一种证型"));
        assertTrue(text(result, R.id.tv_effect).startsWith("总体特征：血行不畅"));
        assertTrue(text(result, R.id.tv_danger).startsWith("血瘀宜血流不畅"));
        // The texts are checked at once, but the video grid gets its adapter only when the
        // server's reply arrives.
        waitUntil(() -> ((GridView) result.findViewById(R.id.gv_video_list)).getAdapter() != null);
        assertEquals("血瘀体质推荐食疗", text(result, R.id.tv_title));

        // The same list is fetched straight from the server to compare its count and item ids with
        // the grid.
        JSONArray videos = call("video/cookhealth", token, "healthStatus", "6").getJSONArray("data");
        GridView grid = result.findViewById(R.id.gv_video_list);
        assertEquals(videos.length(), grid.getAdapter().getCount());
        assertFalse(videos.length() == 0);
        int last = videos.length() - 1;
        // Clicking the last item, with both position and id equal to last, checks the
        // position-to-id mapping at the far end of the list.
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
        Intent detail = started(result);
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(videos.getJSONObject(last).getString("id"), detail.getStringExtra("id"));
    }

    @Test
    public void resultAndSymptomShowNoLoadingDialogAfterDestroy() throws Exception {
        String token = signIn();
        // Every request waits at its connection, so both screens are destroyed before any reply
        // arrives. The release in finally frees the held requests even if a step throws.
        Runnable release = holdRequests();
        try {
            // The result screen is destroyed right after creation, while its video request is
            // still held.
            destroy(open(CorporeityTestResultActivity.class, new Intent().putExtra("id", "6")));
            Intent intent = new Intent().putExtra("from_type", "CorporeityIdentifyActivity").putExtra("token", token);
            SymptomActivity symptom = open(SymptomActivity.class, intent);
            symptom.findViewById(R.id.tv_symptom_five).performClick();
            symptom.findViewById(R.id.tv_continue).performClick();
            destroy(symptom);
            // This lets the dialog's delay pass, so a dialog shown late by a destroyed screen
            // would be caught by the assertion below.
            pass(700);
        } finally {
            release.run();
        }
        assertNull(ShadowDialog.getLatestDialog());
    }
}
