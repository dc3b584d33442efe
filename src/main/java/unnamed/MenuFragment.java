/*
 * Drives the left navigation menu of HomeActivity. It finds the menu rows in the activity's view
 * tree and shows the user's name and avatar from preferences. On a row tap it restyles the rows,
 * updates the activity header and asks the activity to show a new content fragment. The
 * application, activity and preferences arrive through newInstance as plain fields, and
 * onActivityCreated and onClick dereference them. The logout row only opens a confirmation dialog;
 * the clearing and logout run in that dialog's positive button.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrifen.mooc.jsfgxy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.ui.HomeActivity;

public class MenuFragment extends Fragment implements View.OnClickListener {

    public SharedPreferences preferences;
    public ZhituApplication application;

    public RelativeLayout myCourseLayout;
    public RelativeLayout moreCourseLayout;
    public RelativeLayout settingLayout;
    public RelativeLayout outLayout;
    public boolean enabled = true;
    public ImageView headImage;
    public ImageView myCourseImage;
    public ImageView moreCourseImage;
    public ImageView settingImage;
    public TextView headName;
    public TextView myCourseName;
    public TextView moreCourseName;
    public TextView settingName;
    public HomeActivity homeActivity;

    /**
     * Stores the three collaborators directly in fields; they are not placed in the fragment's
     * arguments Bundle.
     */
    public static MenuFragment newInstance(ZhituApplication application, HomeActivity homeActivity,
            SharedPreferences preferences) {
        MenuFragment fragment = new MenuFragment();
        fragment.application = application;
        fragment.homeActivity = homeActivity;
        fragment.preferences = preferences;
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent. Its views are looked up later through
        // homeActivity.findViewById, which finds them once this view has been added to the
        // activity's hierarchy.
        return inflater.inflate(R.layout.home_left_menu, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Lookups search the whole activity hierarchy rather than this fragment's view, so each of
        // these ids has to resolve to the menu's own view within the activity.
        myCourseLayout = (RelativeLayout) homeActivity.findViewById(R.id.menu_mycourse);
        moreCourseLayout = (RelativeLayout) homeActivity.findViewById(R.id.menu_morecourse);
        settingLayout = (RelativeLayout) homeActivity.findViewById(R.id.menu_setting);
        outLayout = (RelativeLayout) homeActivity.findViewById(R.id.menu_out);

        headImage = (ImageView) homeActivity.findViewById(R.id.menu_head_img);
        headName = (TextView) homeActivity.findViewById(R.id.menu_head_name);

        // Appending an empty string turns whatever getUserName returns into a String for setText.
        headName.setText(UserPrefs.getUserName(preferences) + "");

        myCourseImage = (ImageView) homeActivity.findViewById(R.id.menu_mycourse_img);
        moreCourseImage = (ImageView) homeActivity.findViewById(R.id.menu_morecourse_img);
        settingImage = (ImageView) homeActivity.findViewById(R.id.menu_setting_img);

        myCourseName = (TextView) homeActivity.findViewById(R.id.menu_mycourse_name);
        moreCourseName = (TextView) homeActivity.findViewById(R.id.menu_morecourse_name);
        settingName = (TextView) homeActivity.findViewById(R.id.menu_setting_name);

        // The four rows, the header action view and the header button all share this fragment as
        // their listener; onClick tells them apart by view id.
        outLayout.setOnClickListener(this);
        myCourseLayout.setOnClickListener(this);
        moreCourseLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);

        homeActivity.headerActionView.setOnClickListener(this);
        homeActivity.headerButton.setOnClickListener(this);
        // The header button starts non-clickable; the my-courses and settings rows set it
        // non-clickable again when chosen.
        homeActivity.headerButton.setClickable(false);

        DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar)
                .showImageForEmptyUri(R.drawable.avatar).showImageOnFail(R.drawable.avatar).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();

        // The head URL follows the same rule as the adapters: one containing "http" is used as is,
        // and any other is appended to ApiUrls.baseUrl. getHeadUrl must return non-null here,
        // because contains is called on it.
        if (UserPrefs.getHeadUrl(preferences).contains("http")) {
            ImageLoader.getInstance().displayImage(UserPrefs.getHeadUrl(preferences), headImage, avatarOptions);
        } else {
            ImageLoader.getInstance().displayImage(ApiUrls.baseUrl + UserPrefs.getHeadUrl(preferences), headImage,
                    avatarOptions);
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // 切换fragment

        Fragment fragment = null;
        // Each navigation case marks its own row as selected, with the allcolor background, the _b
        // icon and white text. It resets the other two rows to no background, the _a icon and
        // menu_textcolor text, then leaves a new fragment for the switch at the end. Cases that
        // leave fragment null (logout, search, or more-courses while offline) change no content.
        switch (v.getId()) {
        case R.id.menu_mycourse:
            // My courses hides both header extras and makes the header button non-clickable; it
            // shows myCourseView and hides moreCourseView.
            homeActivity.headerActionView.setVisibility(View.GONE);
            homeActivity.headerSecondaryView.setVisibility(View.GONE);
            homeActivity.headerButton.setClickable(false);
            homeActivity.titleView.setText("我的课程");
            homeActivity.myCourseView.setVisibility(View.VISIBLE);
            homeActivity.moreCourseView.setVisibility(View.GONE);
            myCourseLayout.setBackgroundColor(getResources().getColor(R.color.allcolor));
            moreCourseLayout.setBackgroundResource(0);
            settingLayout.setBackgroundResource(0);

            myCourseImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.mycourses_left_icon_mycourse_b));
            myCourseName.setTextColor(getResources().getColor(R.color.white));

            moreCourseImage.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.mycourses_left_icon_findcourse_a));
            moreCourseName.setTextColor(getResources().getColor(R.color.menu_textcolor));

            settingImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.mycourses_left_icon_setting_a));
            settingName.setTextColor(getResources().getColor(R.color.menu_textcolor));

            fragment = new HomeFragment();
            break;
        case R.id.menu_morecourse:

            // When offline this breaks before any restyling, so the highlight, title and content
            // all stay on the previously chosen row.
            if (!application.isNetworkConnected(homeActivity)) {
                Toast.makeText(homeActivity, "请检查网络连接!", Toast.LENGTH_SHORT).show();
                break;
            }

            // Unlike the other two rows, this case leaves headerSecondaryView and the header
            // button's clickability as they were.
            homeActivity.myCourseView.setVisibility(View.GONE);
            homeActivity.moreCourseView.setVisibility(View.VISIBLE);

            settingLayout.setBackgroundResource(0);
            myCourseLayout.setBackgroundResource(0);
            moreCourseLayout.setBackgroundColor(getResources().getColor(R.color.allcolor));

            myCourseImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.mycourses_left_icon_mycourse_a));
            myCourseName.setTextColor(getResources().getColor(R.color.menu_textcolor));

            moreCourseImage.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.mycourses_left_icon_findcourse_b));
            moreCourseName.setTextColor(getResources().getColor(R.color.white));

            settingImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.mycourses_left_icon_setting_a));
            settingName.setTextColor(getResources().getColor(R.color.menu_textcolor));

            homeActivity.titleView.setText("发现课程");
            // The other rows hide the header action: on this page it is the course search.
            homeActivity.headerActionView.setVisibility(View.VISIBLE);
            fragment = new DiscoveryCoursePage();
            Bundle bundle = new Bundle();
            // The discovery page receives the int argument "spoc" with value 1 in its arguments
            // Bundle.
            bundle.putInt("spoc", 1);
            fragment.setArguments(bundle);
            break;
        case R.id.menu_setting:
            // Settings hides both course views as well as both header extras.
            homeActivity.headerActionView.setVisibility(View.GONE);
            homeActivity.headerSecondaryView.setVisibility(View.GONE);
            homeActivity.headerButton.setClickable(false);
            homeActivity.titleView.setText("应用设置");
            homeActivity.moreCourseView.setVisibility(View.GONE);
            homeActivity.myCourseView.setVisibility(View.GONE);
            settingLayout.setBackgroundColor(getResources().getColor(R.color.allcolor));
            myCourseLayout.setBackgroundResource(0);
            moreCourseLayout.setBackgroundResource(0);

            myCourseImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.mycourses_left_icon_mycourse_a));
            myCourseName.setTextColor(getResources().getColor(R.color.menu_textcolor));

            moreCourseImage.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.mycourses_left_icon_findcourse_a));
            moreCourseName.setTextColor(getResources().getColor(R.color.menu_textcolor));
            settingImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.mycourses_left_icon_setting_b));
            settingName.setTextColor(getResources().getColor(R.color.white));
            fragment = new SettingFragment();
            break;
        case R.id.menu_out:

            // Nothing is cleared at tap time. The cancel button passes a null listener, so it only
            // dismisses the dialog.
            AlertDialog.Builder dialog = new AlertDialog.Builder(homeActivity);
            dialog.setTitle("确定要退出吗?");
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Clears the default shared preferences, then the in-memory config map, then
                    // the category list if it is non-null, then the preferences passed to
                    // newInstance. Only after all local state is cleared does it hand over to
                    // LoginManager for logout.
                    UserPrefs.clearSettings(PreferenceManager.getDefaultSharedPreferences(homeActivity
                            .getApplicationContext()));
                    application.configMap.clear();
                    if (application.categories != null) {
                        application.categories.clear();
                    }
                    UserPrefs.clearSettings(preferences);
                    UserPrefs.clearUserInfo(preferences);
                    LoginManager.getInstance().logout(homeActivity);

                }
            });

            dialog.setNegativeButton("取消", null);
            dialog.create().show();

            break;
        // Reached through headerActionView, which shares this listener; it opens the search screen
        // without touching the menu styling.
        case R.id.home_header_action:
            SearchPage.openSearch(homeActivity);
            break;

        }

        if (fragment != null) {
            switchFragment(fragment);
        }
    }

    /**
     * Does nothing when the fragment is detached (getActivity() returns null) or when its host is
     * not a HomeActivity; otherwise HomeActivity.switchContent shows the fragment.
     */
    private void switchFragment(Fragment fragment) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof HomeActivity) {
            HomeActivity fca = (HomeActivity) getActivity();
            fca.switchContent(fragment);
        }

    }

    /**
     * Runs the same onClick path as a tap on the more-courses row, so the network check and
     * restyling still apply. moreCourseLayout is assigned in onActivityCreated, so this must only
     * be called after that point.
     */
    public void openMoreCourses() {
        onClick(moreCourseLayout);
    }

}
