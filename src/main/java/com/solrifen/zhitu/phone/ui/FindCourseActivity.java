package com.solrifen.zhitu.phone.ui;

import android.os.Bundle;

import com.solrifen.zhitu.phone.news.activity.PublicNormalActivity;
import com.solrifen.zhitu.phone.news.fragment.FragmentConfigEnum;

/**
 * 找课程: the course discovery page, opened from the old login screen without logging in.
 */
public class FindCourseActivity extends PublicNormalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base setup sees it. Any index the caller passed is
		// replaced.
		getIntent().putExtra("fragment_index", FragmentConfigEnum.discovery_course.getIndex());
		super.onCreate(savedInstanceState);
	}
}
