/*
 * Lists the contents of one subject item, whose id arrives as the "item_id" extra. The item is
 * looked up in the static model that ContentMoreActivity fills, so that screen must have loaded it
 * first. An item with no contents shows a toast and closes. An item with exactly one content opens
 * ContentDetailActivity directly. Otherwise a header plus one row per content is shown, and
 * tapping a row opens the detail screen with that content's id.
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brilelio.zhiyi.R;

public class ContentListActivity extends Activity {

    SubjectModel.SubjectItemModel subjectItemModel;

    private View headerView;

    @BindView(R.id.recycler)
    RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_sport_content_list);
        // Must follow setContentView, because binding looks the recycler up in the inflated
        // layout.
        ButterKnife.bind(this);
        // A missing extra falls back to id 1.
        int id = getIntent().getIntExtra("item_id", 1);
        subjectItemModel = ContentMoreActivity.subjectModel.getSubjectItemModel(id);
        if(subjectItemModel == null || subjectItemModel.contents.size() == 0) {
            Toast.makeText(this, "找不到内容", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Both branches call finish, so going back from the detail screen skips this single-entry
        // list.
        if(subjectItemModel.contents.size() == 1) {
            SubjectModel.SubjectItemModel.ContentModel content = subjectItemModel.contents.get(0);
            Intent intent = new Intent(this, ContentDetailActivity.class);
            intent.putExtra("video", content.id);
            startActivity(intent);
            finish();
            return;
        }
        // Inflated with a null parent, because the adapter attaches the view as its list header.
        headerView = LayoutInflater.from(this).inflate(R.layout.partial_old_sport_basic_header_view, null);
        TextView text = headerView.findViewById(R.id.title_tx);
        text.setText(subjectItemModel.name);
        ImageView btn = headerView.findViewById(R.id.left_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ContentListAdapter adapter = new ContentListAdapter(R.layout.partial_old_sport_item_content_detail);
        adapter.addHeaderView(headerView);
        adapter.setNewData(subjectItemModel.contents);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is used as a direct index into contents, the same list handed to
                // the adapter.
                SubjectModel.SubjectItemModel.ContentModel content = subjectItemModel.contents.get(position);
                Intent intent = new Intent(ContentListActivity.this, ContentDetailActivity.class);
                intent.putExtra("video", content.id);
                startActivity(intent);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds every row from the shared content objects on each return to this screen. Android
        // skips onResume for an activity finished inside onCreate, so the adapter set above is
        // always present here.
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
