/*
 * Settings screen hosted by HomeActivity, with an auto-play-next switch, a mobile-network switch,
 * an about entry, a logout entry and a praise link. Switch states are stored as "1" or "0" strings
 * in the "Setting" preferences under keys taken from the application object, and mirrored into
 * app.autoPlayNext and app.mobileNetworkAllowed. Any change to the network switch also pauses
 * every task in the current user's download manager. onActivityCreated relies on the activity, app
 * and download manager set in onCreate.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.exception.DbException;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.service.DownloadService;
import com.solrifen.zhitu.phone.ui.AboutActivity;
import com.solrifen.zhitu.phone.ui.HomeActivity;
import com.solrifen.zhitu.phone.widget.SwitchButton;

public class SettingFragment extends Fragment implements View.OnClickListener {
	private HomeActivity activity;
	private View rootView;
	private ZhituApplication app;
	private RelativeLayout aboutLayout;
	private RelativeLayout logoutLayout;
	private SwitchButton nextSwitch;
	private SwitchButton wifiSwitch;
	private String prefsName = "Setting";
	private String nextSwitchState = "";
	private String wifiSwitchState = "";
	public RelativeLayout praiseLayout;
    private SharedPreferences preferences;
    /**
     * Looked up per user, using the user id held in the default shared preferences.
     */
    public DownloadManager downloadManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Casts the host to HomeActivity; any other host activity throws ClassCastException here.
		activity = (HomeActivity) getActivity();
		app = (ZhituApplication) activity.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        downloadManager = DownloadService.getDownloadManager(activity, UserPrefs.getUserId(preferences));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root parameters are not resolved against a
		// container.
		return inflater.inflate(R.layout.settingnew, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		rootView = getView();
		nextSwitch = (SwitchButton) rootView.findViewById(R.id.nextswitchbtn);
		wifiSwitch = (SwitchButton) rootView.findViewById(R.id.wifiswitchbtn);

		// "0" is passed as the default value for both keys; only an exact "1" turns a switch on
		// below.
		nextSwitchState = PreferenceUtils.getString(activity, prefsName,
				app.nextTag, "0");
		wifiSwitchState = PreferenceUtils.getString(activity, prefsName,
				app.wifiTag, "0");

		if (nextSwitchState.equals("1")) {
			nextSwitch.setChecked(true);
		} else {
			nextSwitch.setChecked(false);
		}

		// app.mobileNetworkAllowed is synced with the stored Wi-Fi value when the screen loads, not only
		// when the switch is toggled.
		if (wifiSwitchState.equals("1")) {
			wifiSwitch.setChecked(true);
			app.mobileNetworkAllowed = true;
		} else {
			wifiSwitch.setChecked(false);
			app.mobileNetworkAllowed = false;
		}

		aboutLayout = (RelativeLayout) rootView.findViewById(R.id.about_layout);
		logoutLayout = (RelativeLayout) rootView.findViewById(R.id.out_layout);
		logoutLayout.setOnClickListener(this);
		praiseLayout = (RelativeLayout) rootView
				.findViewById(R.id.dianzanlayout);
		praiseLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);

		// Listeners are attached only after the initial setChecked calls, so restoring the saved
		// states cannot reach them, write preferences or pause downloads.
		nextSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// app.autoPlayNext follows the switch and is set before the preference is
						// written.
						app.autoPlayNext = isChecked;
						if (isChecked == true) {
							PreferenceUtils.putString(activity, prefsName,
									app.nextTag, "1");
						} else {
							PreferenceUtils.putString(activity, prefsName,
									app.nextTag, "0");
						}

					}
				});

		wifiSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The app flag is updated before the preference write, matching the other
						// switch.
						app.mobileNetworkAllowed = isChecked;
						if (isChecked == true) {
							PreferenceUtils.putString(activity, prefsName,
									app.wifiTag, "1");
						} else {
							PreferenceUtils.putString(activity, prefsName,
									app.wifiTag, "0");
						}

						// 暂停所有正在下载的任务
						try {
                            downloadManager.pauseAll();
						} catch (DbException e) {
							e.printStackTrace();
						}

					}
				});

        // The offline course manager row is always hidden on this screen.
        rootView.findViewById(R.id.offlineCourseManager).setVisibility(View.GONE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_layout:
                // Opens the about screen with a custom transition and records a click event with
                // StatService, with a count of 1.
                startActivity(new Intent(activity, AboutActivity.class));
                activity.overridePendingTransition(R.anim.my_course_activity_in, R.anim.laucher_activity_left);
                // 关于我们
                StatService.onEvent(activity.getApplicationContext(),
                        "about_us_event", "click", 1);
                break;
            case R.id.out_layout:
                // Logout only runs after confirmation; the cancel button has no listener, so it
                // just closes the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle("确定要退出吗?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // User prefs and cached categories are cleared before login opens.
                                // logout also drops the saved login user and finishes the home
                                // activity, removing it from the back stack.
                                UserPrefs.clear(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()));
                                // The shared categories list on the home activity's app object is
                                // emptied, so the next user starts without the old categories.
                                SettingFragment.this.activity.app.categories.clear();
                                LoginManager.getInstance().logout(SettingFragment.this.activity);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create().show();
                break;
            case R.id.dianzanlayout:
                // Opens a fixed web page with a plain VIEW intent, leaving the choice of app to
                // the system.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://zhushou.360.cn/detail/index/soft_id/928405");
                intent.setData(content_url);
                startActivity(intent);
                break;
            // Clicks on any other view id are ignored.
            default:
                break;
        }
    }
}
