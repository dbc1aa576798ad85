/*
 * Lets the user pick the app language from a fixed list and restarts the app when the choice
 * changes. iniData builds 18 entries with ids 0 to 17 and marks the one matching the "AppLocale"
 * value stored in mShareData (default 0). Tapping a row checks only that row. Save finishes at
 * once when the id is unchanged. Otherwise it confirms, stores the new id, relaunches
 * WelcomeActivity in a fresh task and ends the process.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.LanguageTypesListAdapter;
import com.lanvevan.tracker.model.LanguageEntry;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.common.WelcomeActivity;
import com.lanvevan.tracker.views.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class LanguageSettingActivity extends BaseActivity{

    private final String TAG = "--LanguageSettingActivity--";

    private ListView listView;
    private LanguageTypesListAdapter adapter;
    private List<LanguageEntry> languageList;

    /**
     * Starts as LanguageEntry.DEFAULT and at index 0, and keeps those values if the stored id
     * matches no entry.
     */
    private LanguageEntry chosedLanguage = LanguageEntry.DEFAULT;
    private int selectedItemIndex = 0;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_language);

        languageList = new ArrayList<>();

        // The stored id is compared to each entry's id, so entry ids and this key's values must
        // match.
        int selectedId = mShareData.getInt("AppLocale",0);

        languageList.add(new LanguageEntry(0,"System Default",selectedId == 0 ));
        languageList.add(new LanguageEntry(1,"English",selectedId ==1 ));
        languageList.add(new LanguageEntry(2,"Português",selectedId ==2 ));
        languageList.add(new LanguageEntry(3,"Português(Brasil)",selectedId ==3 ));
        languageList.add(new LanguageEntry(4,"Tiếng Việt",selectedId ==4 ));
        languageList.add(new LanguageEntry(5,"Español",selectedId ==5 ));
        languageList.add(new LanguageEntry(6,"简体中文",selectedId ==6 ));
        languageList.add(new LanguageEntry(7,"\u0641\u0627\u0631\u0633\u06cc\u200e",selectedId ==7 ));
        languageList.add(new LanguageEntry(8,"\u00a0\u0627\u0644\u0639\u0631\u0628\u064a\u0629\u00a0",selectedId ==8 ));
        languageList.add(new LanguageEntry(9,"Nederlands",selectedId ==9 ));
        languageList.add(new LanguageEntry(10,"Deutsch",selectedId ==10 ));
        languageList.add(new LanguageEntry(11,"বাংলা",selectedId ==11 ));
        languageList.add(new LanguageEntry(12,"Italiano",selectedId ==12 ));
        languageList.add(new LanguageEntry(13,"Bahasa Indonesia",selectedId ==13 ));
        languageList.add(new LanguageEntry(14,"Français",selectedId ==14 ));
        languageList.add(new LanguageEntry(15,"Norsk",selectedId ==15 ));
        languageList.add(new LanguageEntry(16,"ภาษาไทย",selectedId ==16 ));
        languageList.add(new LanguageEntry(17,"ខ្មែរ",selectedId ==17 ));

        // Ids equal list positions here, so a stored id of 5 gives selectedItemIndex 5; the loop
        // stops at the first match.
        for(int i=0;i<languageList.size();i++){
            final LanguageEntry languageEntry = languageList.get(i);
            if(languageEntry.getId() == selectedId){
                chosedLanguage = languageEntry;
                selectedItemIndex = i;
                break;
            }
        }
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getString(R.string.languageSet));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.listview);

        adapter = new LanguageTypesListAdapter(languageList,this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                chosedLanguage = languageList.get(position);

                // Clears every other row so that exactly one entry is checked after a tap.
                for(int i=0;i<languageList.size();i++){
                    if(i == position){
                        languageList.get(i).setChecked(true);
                    }else {
                        languageList.get(i).setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });


        // Scrolls the list so the saved language is visible on open.
        listView.setSelection(selectedItemIndex);


        findViewById(R.id.tabs_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares against the stored value rather than the initial selection, so picking
                // a language and then returning to the saved one just closes the screen.
                int languageid = mShareData.getInt("AppLocale",0);
                if (languageid == chosedLanguage.getId()) {
                    finish();
                    return;
                }
                CustomDialog dialog = new CustomDialog(LanguageSettingActivity.this);
                dialog.setContent(String.format(getStrByResId(R.string.languageSetTips),chosedLanguage.getShowname())).setmDialogLisTener(new CustomDialog.CustomDialogLisTener() {
                    @Override
                    public void onClick(int which) {
                        // Only button 1 of the dialog applies the change; the id is saved before
                        // the restart so WelcomeActivity reads the new value.
                        if(which == 1){
                            mShareData.setInt("AppLocale", chosedLanguage.getId());
                            finish();
                            // Restart the app from the welcome screen so the new locale applies everywhere
                            Intent intent = new Intent(LanguageSettingActivity.this, WelcomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            // Ending the process after starting the welcome screen leaves no state
                            // from the old locale behind; System.exit follows as a second stop.
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    }
                });
                dialog.showDialog();
            }
        });

    }

}
