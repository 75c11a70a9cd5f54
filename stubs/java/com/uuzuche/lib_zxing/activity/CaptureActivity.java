/*
 * Stands in for the ZXing wrapper lib_zxing (com.uuzuche.lib_zxing.activity.CaptureActivity).
 * A small replacement written for this project, with only the members the app uses.
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The scan screen. There is no camera here: the text a scan would read is typed or pasted in, and
 * "确定" answers RESULT_OK with the extras the callers read: result_type 1 and result_string, or
 * result_type 2 (failed) when nothing was entered. Back answers RESULT_CANCELED without data.
 */
public class CaptureActivity extends Activity {

    private static final String RESULT_TYPE = "result_type";
    private static final String RESULT_STRING = "result_string";
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAILED = 2;

    private EditText et_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * ZXingLibrary.density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(0xFFFFFFFF);

        TextView title = new TextView(this);
        title.setText("扫一扫");
        title.setTextSize(18);
        title.setTextColor(0xFF333333);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView tips = new TextView(this);
        tips.setText("无法使用摄像头，请输入或粘贴二维码内容");
        tips.setTextColor(0xFF999999);
        tips.setPadding(0, padding, 0, padding / 2);
        root.addView(tips);

        et_result = new EditText(this);
        et_result.setHint("二维码内容");
        root.addView(et_result, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button btn_ok = new Button(this);
        btn_ok.setText("确定");
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = et_result.getText().toString();
                Bundle bundle = new Bundle();
                if (TextUtils.isEmpty(text)) {
                    bundle.putInt(RESULT_TYPE, RESULT_FAILED);
                    bundle.putString(RESULT_STRING, "");
                } else {
                    bundle.putInt(RESULT_TYPE, RESULT_SUCCESS);
                    bundle.putString(RESULT_STRING, text);
                }
                Intent data = new Intent();
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(btn_ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }
}
