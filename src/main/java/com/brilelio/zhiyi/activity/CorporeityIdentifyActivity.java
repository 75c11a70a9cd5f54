/*
 * Collects the user's sex and birth date and then opens either the full questionnaire or the quick
 * symptom screen. Both buttons check the two fields by comparing the text views with fixed prompt
 * texts, so a field counts as chosen once its picker has written new text. The activity registers
 * on EventBus in onCreate, unregisters in onDestroy, and closes itself when a
 * "corporeity_test_success" event arrives.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.util.SharedPreferencesUtil;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CorporeityIdentifyActivity extends Activity implements View.OnClickListener
{
	private ImageView iv_return;
	
	private TextView tv_sex, tv_history_test_result, tv_birthday;
	private Button	btn_accurate_test, btn_quick_test;
	
	private Intent intent;
	
	private void init()
	{
		tv_sex= (TextView) findViewById(R.id.tv_sex);
		tv_history_test_result= (TextView) findViewById(R.id.tv_history_test_result);
		tv_birthday= (TextView) findViewById(R.id.tv_birthday);
		tv_sex.setOnClickListener(this);
		tv_history_test_result.setOnClickListener(this);
		tv_birthday.setOnClickListener(this);
		
		iv_return= (ImageView) findViewById(R.id.iv_return);
		iv_return.setOnClickListener(this);
		
		btn_accurate_test= (Button) findViewById(R.id.btn_accurate_test);
		btn_quick_test= (Button) findViewById(R.id.btn_quick_test);
		btn_accurate_test.setOnClickListener(this);
		btn_quick_test.setOnClickListener(this);
	}
	
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_corporeity_identify);
		init();
		MyApplication.getInstance().addActivity(this);
		
		EventBus.getDefault().register(this);
	}
	
	
	@Subscribe(threadMode= ThreadMode.MAIN)
	public void onEventMainThread(final String[] items)
	{
		// Only corporeity_test_success is acted on, and it closes this screen; other events are
		// ignored.
		switch (items[0])
		{
			case "corporeity_test_success":
				finish();
				break;
		}
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_return:
				finish();
				break;
			case R.id.tv_sex:
				AlertDialog.Builder dialog= new AlertDialog.Builder(this);
				dialog.setTitle("请选择性别");
				final String[] arraySexs= new String[]{"男", "女"};
				// With -1 no item is preselected; picking one rewrites tv_sex, so it no longer
				// matches the prompt and validation passes.
				dialog.setSingleChoiceItems(arraySexs, -1, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						String chooseSex= arraySexs[which];
						tv_sex.setText("性别：" + chooseSex);
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			case R.id.tv_history_test_result:
				Toast.makeText(CorporeityIdentifyActivity.this, "暂未实现", Toast.LENGTH_SHORT).show();
				break;
			case R.id.tv_birthday:
				Calendar cal=Calendar.getInstance();
				// The picker opens at today's date; DatePicker months are 0-based, so picking
				// March gives month 2 and shows 3.
				new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					//在该方法中设置时间
					@Override
					public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
						tv_birthday.setText("出生日期："+year+"/"+(month+1)+"/"+dayOfMonth);
					}
				},cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
				break;
			case R.id.btn_accurate_test:
				// The sex check comes first, so when both fields are unset only the sex toast
				// appears.
				if ("1.性别(必填)".equals(tv_sex.getText().toString()))
				{
					Toast.makeText(CorporeityIdentifyActivity.this, "请选择性别！", Toast.LENGTH_SHORT).show();
					return;
				}else if ("2.出生日期(必填)".equals(tv_birthday.getText().toString())) {
					Toast.makeText(CorporeityIdentifyActivity.this, "请选择出生日期！", Toast.LENGTH_SHORT).show();
					return;
				}
				intent= new Intent(this, QuestionActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_quick_test:
				if ("1.性别(必填)".equals(tv_sex.getText().toString()))
				{
					Toast.makeText(CorporeityIdentifyActivity.this, "请选择性别！", Toast.LENGTH_SHORT).show();
					return;
				}else if ("2.出生日期(必填)".equals(tv_birthday.getText().toString())) {
					Toast.makeText(CorporeityIdentifyActivity.this, "请选择出生日期！", Toast.LENGTH_SHORT).show();
					return;
				}
				intent= new Intent(this, SymptomActivity.class);
				// Passes the simple class name as from_type, along with the token saved under
				// "user_info" in shared preferences.
				intent.putExtra("from_type", getClass().getSimpleName());
				intent.putExtra("token", SharedPreferencesUtil.getString(CorporeityIdentifyActivity.this, "user_info", "token"));
				startActivity(intent);
				break;
		}
	}

	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}
}
