/*
 * Loads the online-consultation summary and shows its banner image, hot search keyword and
 * department grid. When the view is created, it posts one request to "summary/ask". A loading
 * dialog appears only if no reply or error has arrived within 500 ms. The reply comes back through
 * onPostExecut, where mark picks the handler. parseAsk fills the shared fields and the two lists,
 * and the UI is updated only when the code is "1"; any other code shows the server message. Clicks
 * on the search bar, doctors or departments only show a toast. Cancelling the dialog or destroying
 * the fragment cancels the pending request.
 */
package com.brilelio.zhiyi.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.adapter.DepartmentListAdapter;
import com.brilelio.zhiyi.adapter.DoctorListAdapter;
import com.brilelio.zhiyi.bean.Department;
import com.brilelio.zhiyi.bean.Doctor;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.ScreenWidthAndHeightUtil;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.view.CustomGridView;
import com.brilelio.zhiyi.view.CustomListView;
import com.brilelio.zhiyi.view.CustomLoadingDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线问诊Fragment
 */
public class FragmentOnlineAsk extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, StringAsyncTask,
																CustomLoadingDialog.OnDialogCancelListner {

	private LinearLayout ll_search;
	private TextView tv_hot_keyword;
	private ImageView iv;
	private CustomListView lv_doctor_list;
	private CustomGridView gv_department_list;

	private DoctorListAdapter doctorListAdapter;
	private DepartmentListAdapter departmentListAdapter;

	private HttpUtils httpUtils;
	private CustomLoadingDialog customLoadingDialog;
	/**
	 * Parameters for the POST; it is cleared just before sending, so the summary request goes out
	 * with no parameters.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	/**
	 * Tells onPostExecut which request a reply belongs to. Only 0, the summary request, is
	 * handled, so a reply under any other value is ignored.
	 */
	private int mark;
	private String code;
	private String message;
	private String searchKey;
	private String topCover;
	private List<Department> listDepartments = new ArrayList<Department>();
	private List<Doctor> listDoctors = new ArrayList<Doctor>();

	/**
	 * Shared by the reply and error callbacks, onDestroy and the delayed runnable: once it is
	 * true, the runnable does not open the loading dialog.
	 */
	private boolean isFinishLoad;

	/**
	 * Binds the header views and registers this fragment as the click listener for the search bar
	 * and as the item listener for both the doctor list and the department grid; onItemClick tells
	 * the last two apart by the parent's id.
	 */
	private void init(View contentView) {

		ll_search = (LinearLayout) contentView.findViewById(R.id.ll_search);
		ll_search.setOnClickListener(this);
		tv_hot_keyword = (TextView) contentView.findViewById(R.id.tv_hot_keyword);
		iv = (ImageView) contentView.findViewById(R.id.iv);

		lv_doctor_list = (CustomListView) contentView.findViewById(R.id.lv_doctor_list);
		lv_doctor_list.setOnItemClickListener(this);

		gv_department_list = (CustomGridView) contentView.findViewById(R.id.gv_department_list);
		gv_department_list.setOnItemClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_online_ask, container, false);

		init(contentView);

		httpUtils = new HttpUtils(getActivity(), getClass().getSimpleName());
		customLoadingDialog = new CustomLoadingDialog(getActivity(), this);

		map.clear();
		httpUtils.post("summary/ask", map, this);
		// mark is set to 0 so the reply to the summary request is routed to its handler in
		// onPostExecut.
		mark = 0;
		isFinishLoad = false;
		// Fast replies never flash the dialog: a reply at 300 ms sets isFinishLoad first, so when
		// the runnable fires at 500 ms it does nothing.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isFinishLoad) {
					customLoadingDialog.startLoadingDialog(getActivity());
				}
			}
		}, 500);

		// Runs later, from the view's message queue. It sets the banner height to width*710/960 in
		// integer math, so a 1080 px wide screen gives 766800/960 = 798 px.
		iv.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenWidthAndHeightUtil.getScreenWidth(getActivity()) * 710/960);
				iv.setLayoutParams(params);
			}
		});

		return contentView;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.ll_search :
				Toast.makeText(getActivity(), "暂未实现", Toast.LENGTH_SHORT).show();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch(parent.getId()) {
			case R.id.lv_doctor_list :

				Toast.makeText(getActivity(), "暂未实现", Toast.LENGTH_SHORT).show();

				break;
			case R.id.gv_department_list :

				Toast.makeText(getActivity(), "暂未实现", Toast.LENGTH_SHORT).show();

				break;
		}
	}

	@Override
	public Object onPostExecut(String result) {
		switch(mark) {
			case 0 :

				// The loading state is cleared before parsing, so every reply dismisses it,
				// including one with a failure code.
				customLoadingDialog.stopLoadingDialog();
				isFinishLoad = true;

				// Both lists are emptied before parsing, so a repeated reply replaces the entries
				// instead of appending to them.
				listDepartments.clear();
				listDoctors.clear();
				parseAsk(result);

				if("1".equals(code)) {
					if(listDepartments.size() > 0) {

					}

					if(listDoctors.size() > 0) {

					}

					if(!TextUtils.isEmpty(topCover)) {
						// The image is resized to the same width×710/960 box as the banner and
						// center-cropped to fill it; the logo shows while it loads and if it
						// fails.
						Picasso.with(getActivity()).load(topCover)
								.resize(ScreenWidthAndHeightUtil.getScreenWidth(getActivity()), ScreenWidthAndHeightUtil.getScreenWidth(getActivity()) * 710/960)
								.centerCrop()
								.placeholder(R.drawable.p_loading_logo_960_710)
								.error(R.drawable.p_loading_logo_960_710)
								.into(iv);
					}else {
						iv.setImageResource(R.drawable.p_loading_logo_960_710);
					}

					tv_hot_keyword.setText(searchKey);

					departmentListAdapter = new DepartmentListAdapter(getActivity(), listDepartments);
					gv_department_list.setAdapter(departmentListAdapter);

					doctorListAdapter = new DoctorListAdapter(getActivity(), listDoctors);
				}else {
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
				// Resetting these after each reply stops a later reply that lacks these keys from
				// reusing the old code and message.
				message = "";
				code = "";

				break;
		}
		return null;
	}

	@Override
	public void onError(VolleyError error) {
		// Clears the loading state the same way a reply does, so the delayed runnable will not
		// open the dialog after an error; no message is shown.
		customLoadingDialog.stopLoadingDialog();
		isFinishLoad = true;

	}

	/**
	 * Each top-level key is read only when it is present and non-null; otherwise the matching
	 * field keeps its previous value. A JSONException is printed and stops the parse, and the
	 * entries added before it are kept.
	 */
	private void parseAsk(String result) {
		try {
			JSONObject object = new JSONObject(result);
			if(object.has("code") && !object.isNull("code")) {
				code = object.getString("code");
			}
			if(object.has("message") && !object.isNull("message")) {
				message = object.getString("message");
			}
			if(object.has("searchKey") && !object.isNull("searchKey")) {
				searchKey = object.getString("searchKey");
			}
			if(object.has("topCover") && !object.isNull("topCover")) {
				topCover = object.getString("topCover");
			}
			if(object.has("sections") && !object.isNull("sections")) {
				JSONArray sections = object.getJSONArray("sections");
				for(int i = 0; i < sections.length(); i ++) {
					// A section entry that is JSON null still adds a Department with an empty id
					// and name, so the list stays the same length as the array.
					String id = "";
					String name = "";
					if(!sections.isNull(i)) {
						JSONObject s_data = sections.getJSONObject(i);
						if(s_data.has("id") && !s_data.isNull("id")) {
							id = s_data.getString("id");
						}
						if(s_data.has("name") && !s_data.isNull("name")) {
							name = s_data.getString("name");
						}
					}

					Department department = new Department(id, name);
					listDepartments.add(department);
				}
			}
			if(object.has("doctors") && !object.isNull("doctors")) {
				JSONArray doctors = object.getJSONArray("doctors");
				for(int i = 0; i < doctors.length(); i ++) {
					String id = "";
					String name = "";
					String sex = "";
					String avatar = "";
					String title = "";
					String section = "";
					String hospital = "";
					String profile = "";
					String price = "";
					String skills = "";
					// A doctor entry that is JSON null still adds a Doctor whose fields are all
					// empty strings.
					if(!doctors.isNull(i)) {
						JSONObject d_data = doctors.getJSONObject(i);

						if(d_data.has("id") && !d_data.isNull("id")) {
							id = d_data.getString("id");
						}
						if(d_data.has("name") && !d_data.isNull("name")) {
							name = d_data.getString("name");
						}
						if(d_data.has("sex") && !d_data.isNull("sex")) {
							sex = d_data.getString("sex");
						}
						if(d_data.has("avatar") && !d_data.isNull("avatar")) {
							avatar = d_data.getString("avatar");
						}
						if(d_data.has("title") && !d_data.isNull("title")) {
							title = d_data.getString("title");
						}
						if(d_data.has("section") && !d_data.isNull("section")) {
							section = d_data.getString("section");
						}
						if(d_data.has("hospital") && !d_data.isNull("hospital")) {
							hospital = d_data.getString("hospital");
						}
						if(d_data.has("profile") && !d_data.isNull("profile")) {
							profile = d_data.getString("profile");
						}
						if(d_data.has("price") && !d_data.isNull("price")) {
							price = d_data.getString("price");
							// The integer price is divided by 100 for display. "2500" gives "25"
							// and "2550" gives "25.5". Below 100 the double path is always taken,
							// so "50" gives "0.5" and "0" gives "0.0".
							if(!TextUtils.isEmpty(price)) {
								if(Integer.parseInt(price) >= 100) {
									price = Integer.parseInt(price) % 100 == 0 ? (Integer.parseInt(price) / 100) + "" : (Integer.parseInt(price) * 1.0/100 + "");
								}else {
									price = (Integer.parseInt(price) * 1.0/100 + "");
								}
							}
						}
						if(d_data.has("skills") && !d_data.isNull("skills")) {
							skills = d_data.getString("skills");
						}
					}

					Doctor doctor = new Doctor(id, name, sex, avatar, title, section, hospital, profile, price, skills);
					listDoctors.add(doctor);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDialogCancel() {
		// Called when the user cancels the loading dialog; it aborts the pending request, if there
		// is one.
		if(httpUtils != null) {
			httpUtils.cancelRequest();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if(httpUtils != null) {
			httpUtils.cancelRequest();
			httpUtils = null;
		}
		//请求已取消，不再显示加载对话框
		isFinishLoad = true;
	}
}
