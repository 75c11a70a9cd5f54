/*
 * Runs a 57-question self-assessment, one question per screen, records a 1–5 answer for each,
 * scores eight groups of questions and sends the code of the highest-scoring group to the server.
 * Tapping one of the five answer rows stores the answer under the current index through
 * setUpAnswer and moves forward; the previous-question button steps back and restores the saved
 * choice. Both paths keep questionIndex and mapQuestionAnswer in step. The commit button computes
 * the scores, posts the result with the stored token, and starts a 500 ms timer that shows a
 * loading dialog only if no reply has come yet. The network callbacks close the dialog; on a
 * success code the activity saves the result, posts an event, opens the result screen and
 * finishes.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.SharedPreferencesUtil;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.view.CustomLoadingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener, StringAsyncTask network callback and loading-dialog cancel listener,
 * so all three flows come back to this one instance and share its fields.
 */
public class QuestionActivity extends Activity implements View.OnClickListener, StringAsyncTask, CustomLoadingDialog.OnDialogCancelListner {

    private Button btn_previous_question;
    private Button btn_commit;
    private TextView tv_question_index;
    private TextView tv_question_name;

    private LinearLayout ll_answer_one;
    private LinearLayout ll_answer_two;
    private LinearLayout ll_answer_three;
    private LinearLayout ll_answer_four;
    private LinearLayout ll_answer_five;

    /**
     * Option just tapped, 1 to 5 for rows one to five; onClick sets it right before setUpAnswer
     * reads it, so the two must stay in that order.
     */
    private int answer;

    /**
     * Request parameters for the update call, reused and cleared before each submit so no earlier
     * keys are sent again.
     */
    private Map<String, String> map;

    private String corporeityType; // 体质类型
    private int questionIndex; // 问题索引[0~56]

    //key表示问题索引，value表示答案
    private Map<Integer, Integer> mapQuestionAnswer;

    private String[] arrayQuestions = new String[]{
            "您手脚发凉吗？",
            "您胃脘部、背部或腰膝部怕冷吗？",
            "您感到怕冷、衣服比别人穿得多吗？",
            "您比一般人耐受不了寒冷（冬天的寒冷，夏天的冷空调、电扇）吗？",
            "您比别人容易患感冒吗？",
            "您吃（喝）凉的东西会感到不舒服或者怕吃（喝）凉东西吗？",
            "你受凉或吃（喝）凉的东西后，容易腹泻（拉肚子）吗？",
            "您感到手脚心发热吗？",
            "您感觉身体、脸上发热吗？",
            "您皮肤或口唇干吗？",
            "您口唇的颜色比一般人红吗？",
            "您容易便秘或大便干燥吗？",
            "您面部潮红或偏红吗？",
            "您感到眼睛干涩吗？",
            "您活动量大就容易出虚汗吗？",
            "你容易疲乏吗？",
            "您容易气短（呼吸短促，接不上气吗）？",
            "您容易心慌吗？",
            "您容易头晕或站起时晕眩吗？",
            "您喜欢安静、懒得说话吗？",
            "您说话声音无力吗？",
            "您感到胸闷或腹部胀满吗？",
            "您感到身体经常不轻松或不爽快吗？",
            "您腹部肥满松软吗？",
            "您有额部油脂分泌多的现象吗？",
            "您上眼睑比别人肿（轻微隆起的现象）吗？",
            "您嘴里有黏黏的感觉吗？",
            "您平时痰多，特别是咽喉部总感到有痰堵着吗？",
            "您舌苔厚腻或有舌苔厚厚的感觉吗？",
            "您面部或鼻部有油腻感或者油亮发光吗？",
            "你容易生痤疮或疮疖吗？",
            "您感到口苦或口臭吗？",
            "您大便黏滞不爽、有解不尽的感觉吗？",
            "您小便时尿道有发热感、尿色浓（深）吗？",
            "您带下色黄（白带颜色发黄）",
            "您的阴囊部位潮湿吗？",
            "您的皮肤在不知不觉中会出现青紫瘀斑（皮下出血）吗？",
            "您两颧部有细微红丝吗？",
            "您身体上有哪里疼痛吗？",
            "您面色晦黯或容易出现褐斑吗？",
            "您容易有黑眼圈吗？",
            "您容易忘事（健忘）吗？",
            "您口唇颜色偏黯吗？",
            "您没有感冒时也会打喷嚏吗？",
            "您没有感冒时也会鼻塞、流鼻涕吗？",
            "您有因季节变化、温度变化或异味等原因而咳喘的现象吗？",
            "您容易过敏（对药物、食物、气味、花粉或在季节交替、气候变化时）吗？",
            "您的皮肤容易起荨麻疹（风团、风疹块、风疙瘩）吗？",
            "您因过敏出现过紫癜（紫红色瘀点、瘀斑）吗？",
            "您的皮肤一抓就红，并出现抓痕吗？",
            "您感到闷闷不乐吗？",
            "您容易精神紧张、焦虑不安吗？",
            "您多愁善感、感情脆弱吗？",
            "您容易感到害怕或受到惊吓吗？",
            "您胁肋部或乳房腹痛吗？",
            "您无缘无故叹气吗？",
            "您咽喉部有异物感，且吐之不出、咽之不下吗？"};

    private String symptomType;
    /**
     * Set false when a submit starts and true once a reply, an error or onDestroy ends it; the
     * delayed dialog task reads it so the loading dialog never appears after the request is over.
     */
    private boolean isFinishLoad;
    private String token;
    private HttpUtils httpUtils;
    private Intent intent;
    /**
     * Filled by parseUpdate from the latest reply and reset to "" by onPostExecut afterwards, so a
     * later reply missing either key does not reuse old values.
     */
    private String code;
    private String message;
    /**
     * Picks the branch of onPostExecut that handles a reply; the submit sets 0, the only branch
     * with any handling.
     */
    private int mark;
    private CustomLoadingDialog customLoadingDialog;

    /**
     * Looks up the views and registers this activity as listener for the five answer rows and both
     * buttons; onCreate calls it right after setContentView, since the views only exist once the
     * layout is set.
     */
    private void init() {
        ll_answer_one = (LinearLayout) findViewById(R.id.ll_answer_one);
        ll_answer_two = (LinearLayout) findViewById(R.id.ll_answer_two);
        ll_answer_three = (LinearLayout) findViewById(R.id.ll_answer_three);
        ll_answer_four = (LinearLayout) findViewById(R.id.ll_answer_four);
        ll_answer_five = (LinearLayout) findViewById(R.id.ll_answer_five);
        ll_answer_one.setOnClickListener(this);
        ll_answer_two.setOnClickListener(this);
        ll_answer_three.setOnClickListener(this);
        ll_answer_four.setOnClickListener(this);
        ll_answer_five.setOnClickListener(this);

        tv_question_index = (TextView) findViewById(R.id.tv_question_index);
        tv_question_name = (TextView) findViewById(R.id.tv_question_name);
        btn_previous_question = (Button) findViewById(R.id.btn_previous_question);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_previous_question.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        init();
        MyApplication.getInstance().addActivity(this);
        map = new HashMap<>();
        corporeityType = "";
        questionIndex = 0;
        // TreeMap keyed by question index; scoring reads every index from 0 to 56, which is always
        // present at commit because the only way past a question is to answer it in setUpAnswer.
        mapQuestionAnswer = new TreeMap<>();

        httpUtils = new HttpUtils(this, getClass().getSimpleName());
        customLoadingDialog = new CustomLoadingDialog(this, null);

        // The label is one-based, so index 0 reads as question 1 of 57.
        tv_question_index.setText("第" + (questionIndex + 1) + "题，共" + arrayQuestions.length + "题");
        tv_question_name.setText(arrayQuestions[0]);
        //第一题不需要上一题
        btn_previous_question.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each answer row marks itself selected and clears the other four, so exactly one row is
        // highlighted, then stores its value and advances through setUpAnswer.
        switch (v.getId()) {
            case R.id.ll_answer_one:
                ll_answer_one.setSelected(true);
                ll_answer_two.setSelected(false);
                ll_answer_three.setSelected(false);
                ll_answer_four.setSelected(false);
                ll_answer_five.setSelected(false);
                answer = 1;
                setUpAnswer();
                break;
            case R.id.ll_answer_two:
                ll_answer_one.setSelected(false);
                ll_answer_two.setSelected(true);
                ll_answer_three.setSelected(false);
                ll_answer_four.setSelected(false);
                ll_answer_five.setSelected(false);
                answer = 2;
                setUpAnswer();
                break;
            case R.id.ll_answer_three:
                ll_answer_one.setSelected(false);
                ll_answer_two.setSelected(false);
                ll_answer_three.setSelected(true);
                ll_answer_four.setSelected(false);
                ll_answer_five.setSelected(false);
                answer = 3;
                setUpAnswer();
                break;
            case R.id.ll_answer_four:
                ll_answer_one.setSelected(false);
                ll_answer_two.setSelected(false);
                ll_answer_three.setSelected(false);
                ll_answer_four.setSelected(true);
                ll_answer_five.setSelected(false);
                answer = 4;
                setUpAnswer();
                break;
            case R.id.ll_answer_five:
                ll_answer_one.setSelected(false);
                ll_answer_two.setSelected(false);
                ll_answer_three.setSelected(false);
                ll_answer_four.setSelected(false);
                ll_answer_five.setSelected(true);
                answer = 5;
                setUpAnswer();
                break;
            case R.id.btn_previous_question:
                // Going back from index n to n-1 always finds a saved answer, because n could only
                // be reached by answering n-1, so get does not return null here.
                if (questionIndex != 0) {
                    questionIndex--;
                    tv_question_index.setText("第" + (questionIndex + 1) + "题，共" + arrayQuestions.length + "题");
                    tv_question_name.setText(arrayQuestions[questionIndex]);
                    int savedAnswer = mapQuestionAnswer.get(questionIndex);
                    if (savedAnswer == 1) {
                        ll_answer_one.setSelected(true);
                        ll_answer_two.setSelected(false);
                        ll_answer_three.setSelected(false);
                        ll_answer_four.setSelected(false);
                        ll_answer_five.setSelected(false);
                    } else if (savedAnswer == 2) {
                        ll_answer_one.setSelected(false);
                        ll_answer_two.setSelected(true);
                        ll_answer_three.setSelected(false);
                        ll_answer_four.setSelected(false);
                        ll_answer_five.setSelected(false);
                    } else if (savedAnswer == 3) {
                        ll_answer_one.setSelected(false);
                        ll_answer_two.setSelected(false);
                        ll_answer_three.setSelected(true);
                        ll_answer_four.setSelected(false);
                        ll_answer_five.setSelected(false);
                    } else if (savedAnswer == 4) {
                        ll_answer_one.setSelected(false);
                        ll_answer_two.setSelected(false);
                        ll_answer_three.setSelected(false);
                        ll_answer_four.setSelected(true);
                        ll_answer_five.setSelected(false);
                    } else if (savedAnswer == 5) {
                        ll_answer_one.setSelected(false);
                        ll_answer_two.setSelected(false);
                        ll_answer_three.setSelected(false);
                        ll_answer_four.setSelected(false);
                        ll_answer_five.setSelected(true);
                    }
                    // Commit is hidden once the user leaves the last question; setUpAnswer shows
                    // it again on reaching the last index.
                    btn_commit.setVisibility(View.GONE);
                    if (questionIndex == 0) {
                        btn_previous_question.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.btn_commit:
                // Only the last question needs checking: reaching it required answering every
                // earlier one, so once this passes all 57 keys exist.
                if (mapQuestionAnswer.get(questionIndex) == null) {
                    Toast.makeText(this, "请选择答案！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each score below applies the formula in the existing comment to answers of 1 to
                // 5, giving 0 to 100, and the multiplication by 1.0 keeps the division from being
                // truncated to an integer; seven answers summing to 20 give (20 - 7) * 1.0 / 28 *
                // 100 ≈ 46.4, while seven 1s give 0 and seven 5s give 100.
                mapQuestionAnswer.toString();
                // 转化分 = (原始分 - 题数) / (题数 × 4) × 100
                double yangDeficiency = (mapQuestionAnswer.get(0) + mapQuestionAnswer.get(1) + mapQuestionAnswer.get(2)
                        + mapQuestionAnswer.get(3) + mapQuestionAnswer.get(4) + mapQuestionAnswer.get(5)
                        + mapQuestionAnswer.get(6) - 7) * 1.0 / 28 * 100;
                // Indexes 7 to 14 are eight answers, so the formula subtracts 8 and divides by 32;
                // eight answers of 3 give (24 - 8) / 32 * 100 = 50.
                double yinDeficiency = (mapQuestionAnswer.get(7) + mapQuestionAnswer.get(8) + mapQuestionAnswer.get(9)
                        + mapQuestionAnswer.get(10) + mapQuestionAnswer.get(11) + mapQuestionAnswer.get(12)
                        + mapQuestionAnswer.get(13) + mapQuestionAnswer.get(14) - 8) * 1.0 / 32 * 100;
                // This group also adds indexes 4 and 14, so those two answers count toward
                // yangDeficiency or yinDeficiency as well as qiDeficiency.
                double qiDeficiency = (mapQuestionAnswer.get(15) + mapQuestionAnswer.get(16) + mapQuestionAnswer.get(17)
                        + mapQuestionAnswer.get(18) + mapQuestionAnswer.get(19) + mapQuestionAnswer.get(20)
                        + mapQuestionAnswer.get(4) + mapQuestionAnswer.get(14) - 8) * 1.0 / 32 * 100;
                // Indexes 21 to 28, eight answers, scaled by 32 like the yin group.
                double phlegmDampness = (mapQuestionAnswer.get(21) + mapQuestionAnswer.get(22) + mapQuestionAnswer.get(23)
                        + mapQuestionAnswer.get(24) + mapQuestionAnswer.get(25) + mapQuestionAnswer.get(26)
                        + mapQuestionAnswer.get(27) + mapQuestionAnswer.get(28) - 8) * 1.0 / 32 * 100;
                // Indexes 29 to 35, seven answers, scaled by 28.
                double dampHeat = (mapQuestionAnswer.get(29) + mapQuestionAnswer.get(30) + mapQuestionAnswer.get(31)
                        + mapQuestionAnswer.get(32) + mapQuestionAnswer.get(33) + mapQuestionAnswer.get(34)
                        + mapQuestionAnswer.get(35) - 7) * 1.0 / 28 * 100;
                // Indexes 36 to 42, seven answers.
                double bloodStasis = (mapQuestionAnswer.get(36) + mapQuestionAnswer.get(37) + mapQuestionAnswer.get(38)
                        + mapQuestionAnswer.get(39) + mapQuestionAnswer.get(40) + mapQuestionAnswer.get(41)
                        + mapQuestionAnswer.get(42) - 7) * 1.0 / 28 * 100;
                // Indexes 43 to 49, seven answers.
                double specialDiathesis = (mapQuestionAnswer.get(43) + mapQuestionAnswer.get(44) + mapQuestionAnswer.get(45)
                        + mapQuestionAnswer.get(46) + mapQuestionAnswer.get(47) + mapQuestionAnswer.get(48)
                        + mapQuestionAnswer.get(49) - 7) * 1.0 / 28 * 100;
                // Indexes 50 to 56, the last seven questions.
                double qiStagnation = (mapQuestionAnswer.get(50) + mapQuestionAnswer.get(51) + mapQuestionAnswer.get(52)
                        + mapQuestionAnswer.get(53) + mapQuestionAnswer.get(54) + mapQuestionAnswer.get(55)
                        + mapQuestionAnswer.get(56) - 7) * 1.0 / 28 * 100;
                // 取最高分对应的体质
                double[] scores = new double[]{yangDeficiency, yinDeficiency, qiDeficiency, phlegmDampness, dampHeat,
                        bloodStasis, specialDiathesis, qiStagnation};
                // Plain maximum search. maxScore always ends up holding one of the array's own
                // values, so the == tests below match exactly.
                double maxScore = scores[0];
                for (int i = 0; i < scores.length; i++) {
                    if (scores[i] > maxScore) {
                        maxScore = scores[i];
                    }
                }
                // When scores tie, the earliest test in this chain wins, so yangDeficiency and
                // dampHeat both at 50 give "1"; the chosen string is what is sent as healthStatus
                // and later passed to the result screen.
                if (maxScore == yangDeficiency) {
                    corporeityType = "1";
                } else if (maxScore == yinDeficiency) {
                    corporeityType = "8";
                } else if (maxScore == qiDeficiency) {
                    corporeityType = "2";
                } else if (maxScore == phlegmDampness) {
                    corporeityType = "4";
                } else if (maxScore == dampHeat) {
                    corporeityType = "3";
                } else if (maxScore == bloodStasis) {
                    corporeityType = "6";
                } else if (maxScore == specialDiathesis) {
                    corporeityType = "7";
                } else if (maxScore == qiStagnation) {
                    corporeityType = "5";
                }
                map.clear();
                map.put("healthStatus", corporeityType);
                // The token is read from the "user_info" preferences at submit time; the reply
                // arrives in onPostExecut on success or onError on failure.
                httpUtils.postHasToken("user/update", map, this, SharedPreferencesUtil.getString(this, "user_info",
                        "token"));
                mark = 0;
                isFinishLoad = false;
                // The dialog appears only if the request is still open after 500 ms, so quick
                // replies never flash it on screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishLoad) {
                            customLoadingDialog.startLoadingDialog(QuestionActivity.this);
                        }
                    }
                }, 500);
                break;
            default:
                break;
        }
    }

    /**
     * Stores answer for the current index, replacing any earlier choice, then moves to the next
     * question. On the last index it only records the answer and stays there, so tapping another
     * row changes the value that commit will score. After moving, it restores the highlight from a
     * saved answer, present when the user had stepped back earlier, or clears all five rows for a
     * question not yet answered.
     */
    private void setUpAnswer() {
        mapQuestionAnswer.put(questionIndex, answer);
        if (questionIndex != arrayQuestions.length - 1) {
            questionIndex++;
            tv_question_index.setText("第" + (questionIndex + 1) + "题，共" + arrayQuestions.length + "题");
            tv_question_name.setText(arrayQuestions[questionIndex]);
            if (mapQuestionAnswer.get(questionIndex) == null) {
                ll_answer_one.setSelected(false);
                ll_answer_two.setSelected(false);
                ll_answer_three.setSelected(false);
                ll_answer_four.setSelected(false);
                ll_answer_five.setSelected(false);
            } else {
                int savedAnswer = mapQuestionAnswer.get(questionIndex);
                if (savedAnswer == 1) {
                    ll_answer_one.setSelected(true);
                    ll_answer_two.setSelected(false);
                    ll_answer_three.setSelected(false);
                    ll_answer_four.setSelected(false);
                    ll_answer_five.setSelected(false);
                } else if (savedAnswer == 2) {
                    ll_answer_one.setSelected(false);
                    ll_answer_two.setSelected(true);
                    ll_answer_three.setSelected(false);
                    ll_answer_four.setSelected(false);
                    ll_answer_five.setSelected(false);
                } else if (savedAnswer == 3) {
                    ll_answer_one.setSelected(false);
                    ll_answer_two.setSelected(false);
                    ll_answer_three.setSelected(true);
                    ll_answer_four.setSelected(false);
                    ll_answer_five.setSelected(false);
                } else if (savedAnswer == 4) {
                    ll_answer_one.setSelected(false);
                    ll_answer_two.setSelected(false);
                    ll_answer_three.setSelected(false);
                    ll_answer_four.setSelected(true);
                    ll_answer_five.setSelected(false);
                } else if (savedAnswer == 5) {
                    ll_answer_one.setSelected(false);
                    ll_answer_two.setSelected(false);
                    ll_answer_three.setSelected(false);
                    ll_answer_four.setSelected(false);
                    ll_answer_five.setSelected(true);
                }
            }
            // Any index past 0 needs the back button, which onCreate hides at first and the
            // previous-question branch hides again on returning to 0.
            if (questionIndex > 0) {
                btn_previous_question.setVisibility(View.VISIBLE);
            }
            // Arriving at the last index reveals commit and sets its text to submit.
            if (questionIndex == arrayQuestions.length - 1) {
                btn_commit.setVisibility(View.VISIBLE);
                btn_commit.setText("提交");
            }
        }
    }
    /**
     * 请求成功时调用
     *  @param str 返回String对象
     */
    @Override
    public Object onPostExecut(String str) {
        // The dialog is closed and isFinishLoad set before parsing, so the pending 500 ms task
        // cannot open the dialog after the reply.
        switch (mark) {
            case 0:
                customLoadingDialog.stopLoadingDialog();
                isFinishLoad = true;
                parseUpdate(str);
                // A code of "1" is treated as success: the result screen gets corporeityType as
                // "id", the value is saved under "health_status" in "user_info", an EventBus event
                // carrying "corporeity_test_success" is posted for subscribers elsewhere, and
                // finish closes the questionnaire.
                if ("1".equals(code)) {
                    intent = new Intent(this, CorporeityTestResultActivity.class);
                    intent.putExtra("id", corporeityType);
                    startActivity(intent);
                    SharedPreferencesUtil.putString(this, "user_info", "health_status", corporeityType);
                    EventBus.getDefault().post(new String[]{"corporeity_test_success"});
                    finish();
                } else {
                    // Any other code shows the server's message and leaves the user on the last
                    // question with all answers kept, so commit can be pressed again.
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
                message = "";
                code = "";
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * 请求失败时调用
     *  @param error VolleyError对象
     */
    @Override
    public void onError(VolleyError error) {
        // Failure only ends loading; no message is shown and the answers stay in place for another
        // commit.
        customLoadingDialog.stopLoadingDialog();
        isFinishLoad = true;
    }

    /**
     * Copies code and message only when the key is present and not null; an unparsable body is
     * logged and leaves both as they were, which onPostExecut then handles through its non-success
     * branch.
     */
    private void parseUpdate(String str) {
        try {
            JSONObject obj = new JSONObject(str);
            if (obj.has("code") && !obj.isNull("code")) {
                code = obj.getString("code");
            }
            if (obj.has("message") && !obj.isNull("message")) {
                message = obj.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDialogCancel() {
        // Dismissing the loading dialog cancels the running update request; the null check covers
        // the case where onDestroy has already cleared httpUtils.
        if (httpUtils != null) {
            httpUtils.cancelRequest();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending request through HttpUtils and drops the reference, which
        // onDialogCancel checks for null.
        if (httpUtils != null) {
            httpUtils.cancelRequest();
            httpUtils = null;
        }
        //请求已取消，不再显示加载对话框
        isFinishLoad = true;
    }
}
