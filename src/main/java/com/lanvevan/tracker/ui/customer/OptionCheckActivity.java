/*
 * Offers a list of options passed in the intent and returns the user's choice through setResult.
 * In single mode, tapping a row returns that option's id as "checkedId" right away. In multi mode,
 * taps toggle each option's checked flag, and the done button or the select-all row returns the
 * ids of all checked options as "checkedIds". The result reuses the launching intent, so the
 * extras it came with go back together with the choice. optionList is shared by the adapter and
 * both result paths.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.OptionCheckAdapter;
import com.lanvevan.tracker.model.OptionCheckEntry;
import com.lanvevan.tracker.ui.base.BaseActivity;

import java.util.ArrayList;

public class OptionCheckActivity extends BaseActivity {
    private final String TAG = OptionCheckActivity.class.getSimpleName();

    private ArrayList<OptionCheckEntry> optionList;
    private ListView listView;
    private OptionCheckAdapter adapter;
    private String title;
    private boolean multiChecked = true;
    private RelativeLayout rlyCheckAll;
    /**
     * -1 means no preselected option; selectedItemIndex is then worked out from it in iniView.
     */
    private int selectedId = -1;
    private int selectedItemIndex = -1;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_options);
        optionList = (ArrayList<OptionCheckEntry>) getIntent().getSerializableExtra("optionList");
        // When the extra is absent, the screen defaults to multi-select mode.
        multiChecked = getIntent().getBooleanExtra("multiChecked", true);
        title = getIntent().getStringExtra("title");
        selectedId = getIntent().getIntExtra("selectedId", -1);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(title);
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.done));
        rlyCheckAll = findViewById(R.id.rly_selectall);
        if (!multiChecked) {
            findViewById(R.id.tabs_right_tv).setVisibility(View.GONE);
            rlyCheckAll.setVisibility(View.GONE);
        } else {
            rlyCheckAll.setVisibility(View.VISIBLE);
        }
        // Select-all checks every option and finishes at once with all of their ids, with no
        // separate confirmation.
        rlyCheckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < optionList.size(); i++) {
                    optionList.get(i).setChecked(true);
                }
                adapter.notifyDataSetChanged();
                done();
            }
        });
        // For example, a selectedId of 7 that matches the option at position 3 sets
        // selectedItemIndex to 3; the first match wins, and no match leaves it at -1.
        if (selectedId >= 0) {
            for (int i = 0; i < optionList.size(); i++) {
                if (optionList.get(i).getId() == selectedId) {
                    selectedItemIndex = i;
                    break;
                }
            }
        }
        findViewById(R.id.tabs_right_tv).setVisibility(multiChecked ? View.VISIBLE : View.GONE);
        listView = findViewById(R.id.listview);
        adapter = new OptionCheckAdapter(optionList, this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In multi mode a tap only flips the flag; nothing is returned until done() runs.
                if (multiChecked) {
                    optionList.get(i).setChecked(!optionList.get(i).getChecked());
                    adapter.notifyDataSetChanged();
                } else {
                    // Returns the launching intent with "checkedId" added, so the caller receives
                    // its own extras back as well.
                    Intent intent = getIntent();
                    intent.putExtra("checkedId", optionList.get(i).getId());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        if (selectedItemIndex > -1) {
            // This only scrolls the preselected row into view; it does not mark that row as
            // checked.
            listView.setSelection(selectedItemIndex);
        }
        findViewById(R.id.tabs_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done();
            }
        });
    }

    /**
     * Collects the ids in list order; if nothing is checked, it still finishes with RESULT_OK and
     * an empty "checkedIds" list.
     */
    private void done() {
        Intent intent = getIntent();
        ArrayList<Integer> checkedIds = new ArrayList<>();
        for (int i = 0; i < optionList.size(); i++) {
            if (optionList.get(i).getChecked()) {
                checkedIds.add(optionList.get(i).getId());
            }
        }
        intent.putIntegerArrayListExtra("checkedIds", checkedIds);
        setResult(RESULT_OK, intent);
        finish();
    }
}
