/*
 * A picker that shows the organizations in application.schoolList, sorted by PinyinComparator and
 * grouped under first letters. A side bar jumps to the first entry for a letter, and typing in the
 * filter box narrows the list by name substring or pinyin prefix. Choosing an entry returns its
 * name and id with result code 98 and finishes the activity.
 */
package com.solrifen.zhitu.phone.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.news.bean.School;
import com.solrifen.zhitu.phone.widget.ClearEditText;
import com.solrifen.zhitu.phone.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.PinyinComparator;
import unnamed.PinyinHelper;
import unnamed.SchoolAdapter;
import unnamed.SchoolItem;

public class NoSchoolActivity extends Activity {
	private PinyinHelper pinyinHelper;
	/**
	 * The full, sorted list built once in initViews; filtering never changes it and always starts
	 * from it.
	 */
	private List<SchoolItem> schools;
	/** 显示字母 */
	private TextView dialog;
	private SchoolAdapter adapter;
	private ClearEditText mClearEditText;
	private Button backButton;

	/** 根据拼音来排列ListView里面的数据 */
	private PinyinComparator pinyinComparator;

	private ListView sortListView;

	private ZhituApplication application;

	private SideBar sidRbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_school);
		application = (ZhituApplication) getApplication();
		initViews();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NoSchoolActivity.this.finish();
			}
		});

		//实例化汉字转拼音类
		pinyinHelper = PinyinHelper.getInstance();
		pinyinComparator = new PinyinComparator();

		sidRbar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sidRbar.setTextView(dialog);

		//设置右侧触摸监听
		sidRbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				Intent intent = new Intent();
				// Reading through the adapter keeps the position correct after filtering, because
				// the adapter holds the list that is currently shown.
				intent.putExtra("name", ((SchoolItem) adapter.getItem(position)).getName());
				intent.putExtra("id", ((SchoolItem) adapter.getItem(position)).getId());
				NoSchoolActivity.this.setResult(98,intent);
				NoSchoolActivity.this.finish();
			}
		});
		// Precondition: application.schoolList must be non-null; NoLucherActivity opens this
		// screen only when it has entries.
		schools = toSchoolItems(application.schoolList);
		// 根据a-z进行排序源数据
		Collections.sort(schools, pinyinComparator);
		// 为ListView填充数据
		adapter = new SchoolAdapter(this, schools);
		sortListView.setAdapter(adapter);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		//根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterSchools(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Builds one SchoolItem per School, in the same order. The sort letter is the upper-cased
	 * first character of the name's pinyin: a pinyin starting "abc" gives "A", and one starting
	 * with a digit gives "#". Names must yield non-empty pinyin for substring(0, 1) to work.
	 */
	private List<SchoolItem> toSchoolItems(List<School> schools) {
		List<SchoolItem> items = new ArrayList<SchoolItem>();
		for (int i = 0; i < schools.size(); i++) {
			SchoolItem item = new SchoolItem();
			item.setName(schools.get(i).orgName);
			String pinyin = pinyinHelper.toPinyin(schools.get(i).orgName);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				item.setSortLetters(sortString.toUpperCase());
			} else {
				item.setSortLetters("#");
			}
			item.setId(schools.get(i).orgId);

			item.setElName(schools.get(i).englishName);
			item.setShorName(schools.get(i).shortName);
			item.setApiUrl(schools.get(i).apiUrl);
			item.setLogoUrl(schools.get(i).getLogoUrl());
			items.add(item);
		}
		return items;
	}
	
	private void filterSchools(String filterStr) {
		List<SchoolItem> filterDateList = new ArrayList<SchoolItem>();
		// An empty filter restores the full list by reference rather than copying it.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = schools;
		} else {
			filterDateList.clear();
			for (SchoolItem item : schools) {
				String name = item.getName();
				// A name matches if it contains the text anywhere or if its pinyin starts with it,
				// and both tests are case-sensitive. For example, "ab" matches a pinyin of "abc"
				// but not "Abc".
				if (name.indexOf(filterStr.toString()) != -1 || pinyinHelper.toPinyin(name).startsWith(filterStr.toString())) {
					filterDateList.add(item);
				}
			}

		}

		// The result is sorted again so the letter groups stay in order, then handed to the
		// adapter for display.
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
}
