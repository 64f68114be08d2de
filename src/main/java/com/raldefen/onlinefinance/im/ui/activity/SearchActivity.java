/*
 * Runs a live search: every edit of the input rebuilds the result list from SearchUtil. User hits
 * are grouped under a type 1 header and message hits under a type 2 header, the latter only when
 * the screen was not opened from the recent chat picker. Tapping a hit of type 101 or 202 returns
 * that SearchMdl to the caller under the data key and finishes. When opened from the recent chat
 * picker, finishing uses the same enter and exit animations the picker used to open it.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.im.model.SearchMdl;
import com.raldefen.onlinefinance.im.ui.adapter.SearchResultAdapter;
import com.raldefen.onlinefinance.new_im.util.SearchUtil;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

@ELayout(Layout = R.layout.activity_search)
public class SearchActivity extends BelvoRiaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request code under which RecentChatMsg starts this screen and reads its result.
     */
    public static final int REQUEST_CODE = 1056;
    public static final String KEY_FROM_RECENT_CHAT = "IS_FROM_RECENT_CHAT";

    @EWidget(id = R.id.etSearch)
    private EditText searchEdit;

    @EWidget(id = R.id.iv_clean)
    private ImageView cleanButton;
    @EWidget(id = R.id.layTop)
    private RelativeLayout topLayout;
    @EWidget(id = R.id.layMain)
    private RelativeLayout mainLayout;
    @EWidget(id = R.id.btnCancle)
    private Button cancelButton;
    @EWidget(id = R.id.tv_no_result)
    private View noResultView;

    @EWidget(id = R.id.listView)
    private ListView searchListView;
    private SearchResultAdapter resultAdapter;
    /**
     * Rebuilt on each text change and passed to the adapter. onItemClick indexes this field by
     * position, so it must be the list last passed to updateResults.
     */
    private List<SearchMdl> dataList;
    private List<SearchMdl> searchResults;
    private boolean fromRecentChat = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        fromRecentChat = getIntent().getBooleanExtra(KEY_FROM_RECENT_CHAT, false);
        topLayout.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        dataList = new ArrayList<>();
        resultAdapter = new SearchResultAdapter(this, dataList, "");
        searchListView.setAdapter(resultAdapter);
        searchListView.setOnItemClickListener(this);
        cleanButton.setOnClickListener(this);
        // change the content of the search input box to query the results immediately
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A fresh list is built on every change, so nothing from the previous keyword
                // remains.
                dataList = new ArrayList<>();
                String keyword = s.toString();
                if (keyword.length() > 0) {
                    cleanButton.setVisibility(View.VISIBLE);
                } else {
                    cleanButton.setVisibility(View.GONE);
                }
                // An empty keyword clears the adapter and hides both the list and the no-result
                // view.
                if (keyword.isEmpty()) {
                    updateResults(dataList, "");
                    searchListView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                } else {
                    // For example, a keyword matching two users and one message yields header 1,
                    // two users, header 2 and one message: five rows in all.
                    searchResults = SearchUtil.searchUserInfo(keyword);
                    if (searchResults.size() > 0) {
                        dataList.add(createTypeItem(1));
                        dataList.addAll(searchResults);
                    }
                    if (!fromRecentChat) {
                        searchResults = SearchUtil.searchMessage(keyword);
                        if (searchResults.size() > 0) {
                            dataList.add(createTypeItem(2));
                            dataList.addAll(searchResults);
                        }
                    }
                    // With no hits, a single type 0 item is still stored, so the background-tap
                    // check in onClick can tell the empty result from a filled one.
                    if (dataList.isEmpty()) {
                        dataList.add(createTypeItem(0));
                        noResultView.setVisibility(View.VISIBLE);
                        searchListView.setVisibility(View.GONE);
                    } else {
                        noResultView.setVisibility(View.GONE);
                        searchListView.setVisibility(View.VISIBLE);
                    }
                    updateResults(dataList, keyword);
                }

            }
        });
    }

    private SearchMdl createTypeItem(int type) {
        SearchMdl typeItem = new SearchMdl();
        typeItem.setType(type);
        return typeItem;
    }

    /**
     * Update search results
     *
     * @param dataList
     */
    private void updateResults(List<SearchMdl> dataList, String keyword) {
        // The adapter receives the keyword, which is empty when the input is cleared, along with
        // the new rows.
        resultAdapter.setKeyword(keyword);
        resultAdapter.replaceSearchList(dataList);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap on the background finishes only when nothing is listed: no rows at all after
            // an empty keyword, or only the type 0 placeholder after a search with no hits.
            case R.id.layMain:
                // in the event of emptiness
                if (resultAdapter.getCount() == 0
                        || resultAdapter.getItem(0).getType() == 0)
                    finish();
                break;
            case R.id.btnCancle:
                finish();
                break;
            case R.id.iv_clean:
                // Clearing the text fires the watcher, which empties the results and hides this
                // button.
                searchEdit.setText("");
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchMdl sm = dataList.get(position);
        // Only hit items of type 101 or 202 are returned. Header and placeholder rows fall through
        // and do nothing.
        switch (sm.getType()) {
            case 101:
                returnResult(sm);
                break;
            case 202:
                returnResult(sm);
                break;
            default:
                break;
        }
    }

    private void returnResult(SearchMdl sm) {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putSerializable("data", sm);
        intent.putExtras(data);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void finish() {
        super.finish();
        // The transition is set after super.finish so that it applies to this closing, and only
        // for screens opened from the recent chat picker.
        if (fromRecentChat) {
            overridePendingTransition(R.anim.activity_anim_enter, R.anim.activity_anim_exit);
        }
    }
}
