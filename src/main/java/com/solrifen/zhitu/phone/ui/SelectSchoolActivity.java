/*
 * Shows a list of schools handed in by the caller, sorted by pinyin with a letter side bar and a
 * live filter, and returns the chosen school to the caller. onCreate reads the serialized
 * "schoolList" extra before initViews runs, and initViews turns each School into a SchoolItem
 * carrying a section letter, sorts the items with PinyinComparator and gives them to
 * SchoolAdapter. Touching a letter on the SideBar scrolls to the adapter's first row for that
 * section. Typing in the filter box rebuilds the visible list from schoolItems. Tapping a row sets
 * RESULT_OK with that row's name, url and id extras and finishes.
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

public class SelectSchoolActivity extends Activity{
	private ListView schoolListView;
	private Button backButton;
	private SideBar sideBar;
	private TextView letterDialog;
	private SchoolAdapter schoolAdapter;
	private ClearEditText filterEdit;
	/**
	 * The full sorted list, built once in initViews; filterSchools always filters from this list,
	 * never from what the adapter currently shows.
	 */
	private List<SchoolItem> schoolItems;
	private PinyinComparator pinyinComparator;
	private PinyinHelper pinyinHelper;
	private List<School> schoolList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must supply this extra, because convertSchools reads its size without a null
		// check.
		schoolList = (List<School>) getIntent().getSerializableExtra("schoolList");
		setContentView(R.layout.activity_select_school);
		initViews();
	}
	
	private void initViews(){
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		pinyinHelper = PinyinHelper.getInstance();
		pinyinComparator = new PinyinComparator();
		
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		letterDialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(letterDialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first character of the touched letter is used, and a result of -1 is
				// ignored so the list does not move.
				int pos = schoolAdapter.getPositionForSection(s.charAt(0));
				if (pos != -1) {
					schoolListView.setSelection(pos);
				}
			}
		});
		
		schoolListView = (ListView) findViewById(R.id.country_lvcountry);
		
		schoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position indexes the adapter's current list, which may be a filtered subset,
				// so the item is read from the adapter and not from schoolItems.
				intent.putExtra("name", ((SchoolItem) schoolAdapter.getItem(position)).getName());
				intent.putExtra("url", ((SchoolItem) schoolAdapter.getItem(position)).getApiUrl());
				intent.putExtra("id", ((SchoolItem) schoolAdapter.getItem(position)).getId());
				// The caller reads these three extras in onActivityResult, and finishing right
				// away is what delivers them.
				setResult(RESULT_OK, intent);
				
				finish();
			}
		});
		schoolItems = convertSchools(schoolList);
		// Sorting by pinyin puts rows that share a sort letter next to each other before the
		// adapter sees them.
		Collections.sort(schoolItems, pinyinComparator);
		schoolAdapter = new SchoolAdapter(this, schoolItems);
		schoolListView.setAdapter(schoolAdapter);
		
		filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
		// Only onTextChanged does any work, so the filter runs again on every keystroke.
		filterEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterSchools(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	
	/**
	 * Rebuilds the visible list for the given text. Empty or null text shows all of schoolItems.
	 * Otherwise a school is kept when the text appears anywhere in its name or when the name's
	 * pinyin starts with the text. Both checks are case-sensitive.
	 */
	private void filterSchools(String filterStr){
		List<SchoolItem> filterDateList = new ArrayList<SchoolItem>();

		if(TextUtils.isEmpty(filterStr))
		{
			// In this branch the list is schoolItems itself, so the sort below re-sorts the master
			// list in place and the adapter gets that same list object.
			filterDateList = schoolItems;
		}
		else{
			filterDateList.clear();
			// match by name substring or by pinyin prefix
			for(SchoolItem sc : schoolItems){
				String name = sc.getName();
				if(name.indexOf(filterStr.toString()) != -1
						|| pinyinHelper.toPinyin(name).startsWith(filterStr.toString()))
				{
					filterDateList.add(sc);
				}
			}
		}

		// Re-sorting keeps the filtered rows in the same pinyin order as the full list.
		Collections.sort(filterDateList, pinyinComparator);
		schoolAdapter.updateListView(filterDateList);
	}


	/**
	 * Maps each School to a SchoolItem. The section letter is the first character of the name's
	 * pinyin, uppercased, and it is kept only if it matches a single A–Z letter. A pinyin starting
	 * with "z" gives "Z", and one starting with a digit gives "#". Every orgName must give at
	 * least one pinyin character, or substring throws. orgId is stored as a String.
	 */
	private List<SchoolItem> convertSchools(List<School> schools){
		List<SchoolItem> schoolItems = new ArrayList<SchoolItem>();
		for(int i=0; i<schools.size(); i++){
			SchoolItem s = new SchoolItem();
			School school = schools.get(i);
			s.setName(school.orgName);
			// first pinyin letter is the section letter, "#" for anything else
			String pinyin = pinyinHelper.toPinyin(school.orgName).substring(0,1).toUpperCase();
			if(pinyin.matches("[A-Z]"))
					s.setSortLetters(pinyin.toUpperCase());
			else
				s.setSortLetters("#");
			s.setId(String.valueOf(school.orgId));
			s.setElName(school.englishName);
			s.setShorName(school.shortName);
			s.setApiUrl(school.apiUrl);
			s.setLogoUrl(school.logoUrl);
			schoolItems.add(s);
		}
		return schoolItems;
	}
}
