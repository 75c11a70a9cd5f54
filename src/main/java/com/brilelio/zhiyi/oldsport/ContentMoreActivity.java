/*
 * Top-level screen for the sport catalogue. onCreate posts a request, and the reply arrives in
 * onPostExecut, where Gson parses it into the static subjectModel before updateUI builds the list.
 * The model is static so ContentListActivity can later look an item up by id without a second
 * request. Tapping an item that has contents opens that list, passing only the item's id.
 */
package com.brilelio.zhiyi.oldsport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.google.gson.Gson;

import java.util.HashMap;

public class ContentMoreActivity extends Activity implements StringAsyncTask {

    /**
     * Shared with ContentListActivity and replaced on every successful load of this screen.
     */
    public static SubjectModel subjectModel;

    private View headerView;

    @BindView(R.id.recycler)
    RecyclerView recyclerView;

    private HttpUtils httpUtils;

    /**
     * Tells onPostExecut which request a reply belongs to; only 0, the category request, is
     * handled.
     */
    int mark;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_sport_content_list);
        ButterKnife.bind(this);
        httpUtils = new HttpUtils(this, getClass().getSimpleName());

        HashMap<String, String> params = new HashMap<String, String>();
        // The request is sent with an empty parameter map.
        httpUtils.post("video/sportcategory",
                params, this);
        mark = 0;
    }

    /**
     * Must run only after parseSubjectModel, because it reads subjectModel.name and
     * subjectModel.items.
     */
    public void updateUI() {
        headerView = LayoutInflater.from(this).inflate(R.layout.partial_old_sport_basic_header_view, null);
        TextView text = headerView.findViewById(R.id.title_tx);
        text.setText(subjectModel.name);
        ImageView btn = headerView.findViewById(R.id.left_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ContentMoreAdapter adapter = new ContentMoreAdapter(R.layout.partial_old_sport_item_content_detail);
        adapter.addHeaderView(headerView);
        adapter.setNewData(subjectModel.items);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SubjectModel.SubjectItemModel item = subjectModel.items.get(position);
                // Items without contents do nothing when tapped, so a blank list is never opened
                // from here.
                if(item == null || item.contents == null || item.contents.size() == 0) {
                    return;
                }
                Intent intent = new Intent(ContentMoreActivity.this, ContentListActivity.class);
                intent.putExtra("item_id", item.id);
                startActivity(intent);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onError(VolleyError error) {

    }

    @Override
    public Object onPostExecut(String result) {
        // For any other mark value the reply is ignored and the screen stays empty.
        switch (mark) {
            case 0:
                parseSubjectModel(result);
                updateUI();
                break;
        }
        return null;
    }

    private void parseSubjectModel(String response) {
        subjectModel = new Gson().fromJson(response, SubjectModel.class);
    }
}
