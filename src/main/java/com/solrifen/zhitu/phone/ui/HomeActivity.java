package com.solrifen.zhitu.phone.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.module.basis.ui.activity.BaseActivity;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.application.ZhituApplication;

import unnamed.HomeFragment;
import unnamed.LoginManager;
import unnamed.MenuFragment;

/**
 * Home screen: the left menu and the content it switches (my courses first).
 */
public class HomeActivity extends FragmentActivity {

	/**
	 * Kept so the session-expiry path can call finishAllActivities.
	 */
	public ZhituApplication app;
	public View headerButton;
	public View headerActionView;
	public View headerSecondaryView;
	public TextView titleView;
	public View myCourseView;
	public View moreCourseView;
	public DiscoveryListener eventListener;
	public MenuFragment menuFragment;

	private DrawerLayout drawerLayout;
	private SharedPreferences preferences;
	private SessionTimeOutReceiver sessionTimeOutReceiver;

	/** What the content fragments ask of the home screen. */
	public interface DiscoveryListener {
		void onDiscoveryRequested();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		app = (ZhituApplication) getApplication();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		drawerLayout = (DrawerLayout) findViewById(R.id.home_drawer);
		// The menu button opens the drawer whose child is the home_menu container.
		findViewById(R.id.home_header_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(findViewById(R.id.home_menu));
			}
		});
		headerButton = findViewById(R.id.home_header_button);
		headerActionView = findViewById(R.id.home_header_action);
		headerSecondaryView = findViewById(R.id.home_header_secondary);
		titleView = (TextView) findViewById(R.id.home_title);
		myCourseView = findViewById(R.id.home_mycourse_view);
		moreCourseView = findViewById(R.id.home_morecourse_view);

		// The menu looks its views up through this activity, so it goes in the layout's menu
		// container; my courses is the first content.
		menuFragment = MenuFragment.newInstance(app, this, preferences);
		// One transaction fills both the menu and content containers. commit() is asynchronous, so
		// neither fragment is attached when onCreate returns.
		getSupportFragmentManager().beginTransaction().replace(R.id.home_menu, menuFragment)
				.replace(R.id.home_content, new HomeFragment()).commit();
		// Content fragments ask for discovery through this listener. The request goes to the menu,
		// which switches to more courses.
		eventListener = new DiscoveryListener() {
			@Override
			public void onDiscoveryRequested() {
				menuFragment.openMoreCourses();
			}
		};

		// Registered in every onCreate and unregistered in the matching onDestroy, so each
		// instance holds exactly one registration.
		sessionTimeOutReceiver = new SessionTimeOutReceiver();
		IntentFilter filter = new IntentFilter("com.solrifen.zhitu.phone.Session_Time_Out_Action");
		// From API 33 the export flag can be passed. RECEIVER_NOT_EXPORTED keeps other apps'
		// broadcasts from reaching the receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(sessionTimeOutReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(sessionTimeOutReceiver, filter);
		}
	}

	/** Shows the given fragment as the content and closes the menu. */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.home_content, fragment).commit();
		drawerLayout.closeDrawers();
	}

	/** The session is gone (acted on once): tell the user, close the open screens, then log in. */
	public void handleSessionExpired() {
		// Once this activity is finishing, later timeout broadcasts are ignored. This way several
		// failing screens lead to only one logout.
		if (isFinishing()) return;
		app.finishAllActivities();
		Toast.makeText(this, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
		LoginManager.getInstance().logout(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The pages it hosts find their activity through BaseActivity.
		BaseActivity.setCurrentActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must pair with the registration in onCreate. Unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(sessionTimeOutReceiver);
	}

	/** Sent by the screens that get a 000003 reply. */
	class SessionTimeOutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// onReceive runs on the main thread here, so the toast and the activity calls are
			// allowed.
			handleSessionExpired();
		}
	}
}
