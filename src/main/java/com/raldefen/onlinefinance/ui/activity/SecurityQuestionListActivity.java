/*
 * Lets the user pick one security question from a list passed in by intent and returns it as the
 * activity result. Questions whose sort code appears in the passed array of already chosen codes
 * are removed before the list is shown, and a tap on any remaining row is checked again against
 * those codes. A valid tap puts the question into EXTRA_SELECTED_SECURITY_QUESTION with RESULT_OK
 * and closes the screen.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.SecurityQuestion;
import com.raldefen.onlinefinance.bean.SecurityQuestionList;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.TitleView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SecurityQuestionListActivity extends BelvoRiaBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent key for the SecurityQuestionList input; EXTRA_SELECTED_SECURITY_QUESTIONS_CODE holds
     * a String array of sort codes to exclude.
     */
    public static final String EXTRA_SECURITY_QUESTION_LIST = "SECURITY_QUESTION_LIST";

    public static final String EXTRA_SELECTED_SECURITY_QUESTION = "SELECTED_SECURITY_QUESTION";
    public static final String EXTRA_SELECTED_SECURITY_QUESTIONS_CODE = "SELECTED_SECURITY_QUESTIONS_CODE";

    private Context mContext;

    private TitleView titleView;
    private ListView mListView;

    /**
     * Starts empty, so a missing list extra leaves an empty screen.
     */
    private List<SecurityQuestion> mList = new ArrayList<>();
    /**
     * Null when no codes are passed, in which case nothing is filtered or rejected.
     */
    private String[] selectedCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question_list);
        mContext = this;
        SecurityQuestionList securityQuestionList = (SecurityQuestionList) getIntent().getSerializableExtra(EXTRA_SECURITY_QUESTION_LIST);
        selectedCodes = getIntent().getStringArrayExtra(EXTRA_SELECTED_SECURITY_QUESTIONS_CODE);
        if (securityQuestionList != null) mList.addAll(securityQuestionList.getIssues());
        // Runs before initView, so the adapter never counts the excluded questions.
        removeSelectedQuestions();
        initView();
    }

    /**
     * 在列表中删除已经选择的问题
     */
    private void removeSelectedQuestions() {
        // Removes through the iterator while walking mList; a question is dropped when its sort
        // code equals one of the selected codes.
        if (selectedCodes != null) {
            Iterator<SecurityQuestion> iterator = mList.iterator();
            while (iterator.hasNext()) {
                SecurityQuestion sq = iterator.next();
                for (String selectedCode : selectedCodes) {
                    if (sq.getSortCode().equals(selectedCode)) iterator.remove();
                }
            }
        }
    }

    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from each question's hashCode, not from its position.
            return mList.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.simple_list_item, null);
            textView.setText(mList.get(position).getSortName());
            return textView;
        }
    };

    private void initView() {
        titleView = (TitleView) findViewById(R.id.titleView);

        mListView = (ListView) findViewById(R.id.lvSecurityQuestion);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    private List<String> getSortNames() {
        List<String> sortNames = new ArrayList<>();
        for (SecurityQuestion aMList : mList) {
            sortNames.add(aMList.getSortName());
        }
        return sortNames;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Repeats the filter done in onCreate, showing a toast and returning without a result when
        // the code matches.
        SecurityQuestion item = mList.get(position);
        if (selectedCodes != null)
            for (String selectedCode : selectedCodes)
                if (item.getSortCode().equals(selectedCode)) {
                    ToastUtil.showToast("您已经选择过了这个问题，请重新选择。");
                    return;
                }
        Intent intent = new Intent();
        // SecurityQuestion must be a type that putExtra accepts, such as Serializable or
        // Parcelable, for this call to compile.
        intent.putExtra(EXTRA_SELECTED_SECURITY_QUESTION, item);
        setResult(RESULT_OK, intent);
        finish();
    }
}
