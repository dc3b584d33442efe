/*
 * Shows the user's courses in three tabs, conduct, upcoming and end, which are requested with
 * status 10, 20 and 40. Each tab has its own list, adapter, page counter and server total. When
 * the activity is created, the first pages load from the server through signed POST requests, or
 * from the local course database when offline. The views, tab buttons and pull-to-refresh handlers
 * are then wired up, and pending learning positions and logs are uploaded. Server replies arrive
 * asynchronously, are routed by status to a handle method and then to a parse method, which
 * appends the courses, stores them and notifies that tab's adapter.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.entity.Course;
import com.solrifen.zhitu.phone.entity.MyLog;
import com.solrifen.zhitu.phone.entity.course.Lecture;
import com.solrifen.zhitu.phone.ui.CourseInfoActivity;
import com.solrifen.zhitu.phone.ui.CourseMainActivity;
import com.solrifen.zhitu.phone.ui.HomeActivity;
import com.solrifen.zhitu.phone.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that also acts as the click listener for the three tab buttons and the two discovery
 * links, all of which are routed through onClick.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
	private HomeActivity homeActivity;

	private View rootView;
	private ZhituApplication zhituApp;
	private SharedPreferences sharedPrefs;
	private CourseDbManager courseDb;

	private Button conductBtn;
	private Button upcomingBtn;
	private Button endBtn;
	private LinearLayout newCourseLayout;
	private LinearLayout newCourseLayoutUpcoming;
	private LinearLayout newCourseLayoutEnd;
	
	private LinearLayout conductTabLayout;
	private LinearLayout upcomingTabLayout;
	private LinearLayout endTabLayout;

	private ListView upcomingListView;
	private ListView endListView;
	private ListView mListView;
	private PullToRefreshView conductRefreshView;
	private PullToRefreshView upcomingRefreshView;
	private PullToRefreshView endRefreshView;
	
	private CourseAdapter conductAdapter;
	private CourseAdapter upcomingAdapter;
	private CourseAdapter endAdapter;
	/**
	 * Each list is created once per load, then only grown with addAll before notifyDataSetChanged
	 * is called; the adapters are built from these same references in initViews.
	 */
	private List<Course> conductCourses, upcomingCourses, endCourses;
	
	/**
	 * The last page loaded for each tab, starting at 1. Footer refreshes increment it before
	 * loading, and every path that finds nothing or fails decrements it again.
	 */
	private int conductPage, upcomingPage, endPage;
	/**
	 * The course count the server reports for each tab, read from result.count. A footer refresh
	 * on the network path requests another page only while the list is shorter than this.
	 */
	private int conductTotal, upcomingTotal, endTotal;

	/**
	 * Log tag that AppLog uses for the request and response messages below.
	 */
	private String TAG = "MyCourseFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so getView() later returns this tree, and
		// initData reads every view from it.
		return inflater.inflate(R.layout.my_course_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup waits for onActivityCreated because initData casts getActivity() to HomeActivity
		// and needs getView() to be non-null.
		initData();
	}

	private void initData() {
		rootView = getView();
		homeActivity = (HomeActivity) getActivity();
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(homeActivity);
		courseDb = new CourseDbManager(homeActivity);
		zhituApp = (ZhituApplication) homeActivity.getApplication();

		// loadAllCourses must run before initViews: initViews hands the lists it creates to the
		// adapters, and a null list would reach an adapter. Network replies arrive later through
		// callbacks, after the adapters exist.
		loadAllCourses();
		initViews();

		// Both uploads read pending records from courseDb, so they depend on courseDb being
		// created above.
		uploadLearnPos();
		uploadLearnLog();
	}
	
	/**
	 * Resets all three tabs to page 1 and loads each tab independently. Online, it starts with an
	 * empty list and fires one request per tab with page size 5. Offline, it reads the first page
	 * from the database and shows the empty layout when nothing is stored.
	 */
	public void loadAllCourses(){
		//我的课程
		conductPage = 1;
		upcomingPage = 1;
		endPage = 1;
		if (NetworkUtils.isNetworkAvailable(homeActivity.getApplicationContext())) {
				conductCourses = new ArrayList<Course>();
				// The call returns at once; the courses are appended later by parseConductCourses
				// when the response comes back.
				requestCourses(conductPage, 5, 10);
		} else {
			// The third argument is the same value as the tab's request status, 10 here, so the
			// offline query and the request are keyed alike.
			conductCourses = courseDb.getCoursesByPage(UserPrefs.getUserId(sharedPrefs), 1, 10);
			if (conductCourses.size() > 0) {
				// Cached courses are passed through saveCourses, which calls updateDownloadNum for
				// each one.
				saveCourses(conductCourses);
			} else {
				// This can run before initViews, so showConductEmpty looks up the refresh view
				// itself when the field is still null.
				showConductEmpty();
			}
		}
		//即将开课
		if (NetworkUtils.isNetworkAvailable(homeActivity.getApplicationContext())) {
				upcomingCourses = new ArrayList<Course>();
				// Status 20 routes the reply to handleUpcomingResponse in the callback's switch.
				requestCourses(upcomingPage, 5, 20);
		} else {
			upcomingCourses = courseDb.getCoursesByPage(UserPrefs.getUserId(sharedPrefs), 1, 20);
			if (upcomingCourses.size() > 0) {
				saveCourses(upcomingCourses);
			} else {
				showUpcomingEmpty();
			}
		}
		//结束课程
		if (NetworkUtils.isNetworkAvailable(homeActivity.getApplicationContext())) {
				endCourses = new ArrayList<Course>();
				// Status 40 routes the reply to handleEndResponse.
				requestCourses(endPage, 5, 40);
		} else {
			endCourses = courseDb.getCoursesByPage(UserPrefs.getUserId(sharedPrefs), 1, 40);
			if (endCourses.size() > 0) {
				saveCourses(endCourses);
			} else {
				showEndEmpty();
			}
		}
	}

	/**
	 * Looks up the tab buttons, tab containers, list views and pull-to-refresh views, and attaches
	 * their listeners. It then builds the three adapters over the lists prepared by
	 * loadAllCourses.
	 */
	private void initViews() {
		conductBtn = (Button) rootView.findViewById(R.id.courseinfo_conduct_btn);
		upcomingBtn = (Button) rootView
				.findViewById(R.id.courseinfo_upcoming_btn);
		endBtn = (Button) rootView.findViewById(R.id.courseinfo_end_btn);
		
		newCourseLayout = (LinearLayout) rootView.findViewById(R.id.newcourse_layout);
		newCourseLayoutUpcoming = (LinearLayout) rootView.findViewById(R.id.newcourse_layout_upcoming);
		newCourseLayoutEnd= (LinearLayout) rootView.findViewById(R.id.newcourse_layout_end);
		
		conductBtn.setOnClickListener(this);
		upcomingBtn.setOnClickListener(this);
		endBtn.setOnClickListener(this);

		// The conduct tab starts selected, so its button text is white and the other two use the
		// tab colour, matching the first case in onClick.
		conductBtn.setSelected(true);
		rootView.findViewById(R.id.goto_discovery_1).setOnClickListener(this);;
		rootView.findViewById(R.id.goto_discovery_2).setOnClickListener(this);;
		conductBtn.setTextColor(getResources().getColor(R.color.white));
		upcomingBtn.setTextColor(getResources().getColor(R.color.tabcolor));
		endBtn.setTextColor(getResources().getColor(R.color.tabcolor));

		conductTabLayout = (LinearLayout) rootView
				.findViewById(R.id.tab_conduct);
		upcomingTabLayout = (LinearLayout) rootView
				.findViewById(R.id.tab_upcoming);
		endTabLayout = (LinearLayout) rootView
				.findViewById(R.id.tab_end);

		mListView = (ListView) rootView.findViewById(R.id.my_course_listview);
		mListView.setFocusable(true);
		// Each list gets its own click listener because each one reads from a different course
		// list and opens a different screen.
		mListView.setOnItemClickListener(new ConductItemClickListener());
		conductRefreshView = (PullToRefreshView) rootView
				.findViewById(R.id.mycourse_pull_refresh_view);

		upcomingListView = (ListView) rootView
				.findViewById(R.id.my_course_listview_upcoming);
		upcomingListView.setFocusable(true);
		upcomingListView.setOnItemClickListener(new UpcomingItemClickListener());
		upcomingRefreshView = (PullToRefreshView) rootView
				.findViewById(R.id.mycourse_pull_refresh_view_upcoming);
		
		endListView = (ListView) rootView
				.findViewById(R.id.my_course_listview_end);
		endListView.setFocusable(true);
		endListView.setOnItemClickListener(new EndItemClickListener());
		endRefreshView = (PullToRefreshView) rootView
				.findViewById(R.id.mycourse_pull_refresh_view_end);
		
		// Pulling the header never fetches anything: after 500 ms it shows a toast and ends the
		// refresh animation. The same holds for the other two tabs.
		conductRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						conductRefreshView.postDelayed(new Runnable() {
							public void run() {
								Toast.makeText(homeActivity, "没有最新的课程", Toast.LENGTH_SHORT).show();
								conductRefreshView.onHeaderRefreshComplete();
							}
						}, 500);
						
					}
		});
		upcomingRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						upcomingRefreshView.postDelayed(new Runnable() {
							public void run() {
								Toast.makeText(homeActivity, "没有最新的课程", Toast.LENGTH_SHORT).show();
								upcomingRefreshView.onHeaderRefreshComplete();
							}
						}, 500);
						
					}
		});
		endRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						endRefreshView.postDelayed(new Runnable() {
							public void run() {
								Toast.makeText(homeActivity, "没有最新的课程", Toast.LENGTH_SHORT).show();
								endRefreshView.onHeaderRefreshComplete();
							}
						}, 500);
					}
		});

		// Pulling the footer loads the next page after a 200 ms delay, online or offline, and
		// always ends the footer animation at the end of the runnable.
		conductRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						conductRefreshView.postDelayed(new Runnable() {
							public void run() {
								// The page is advanced first so that requestCourses and
								// getCoursesByPage ask for the next page. Example: total 12, five
								// per page. After page 2 the list holds 10, so a pull sends page
								// 3. After page 3 it holds 12, so the next pull finds 12 < 12
								// false and rolls page 4 back to 3.
								conductPage++;
								if (NetworkUtils.isNetworkAvailable(homeActivity.getApplicationContext())) {
									// On the network path the request is only sent; the page stays
									// advanced until the reply either appends courses, or
									// parseConductCourses and onFailure roll it back.
									if (conductCourses != null && conductCourses.size() < conductTotal) {
										requestCourses(conductPage, 5, 10);
									} else {
										Toast.makeText(homeActivity, "无更多课程~",
												Toast.LENGTH_SHORT).show();
										conductPage--;
									}
								}else{
									// Offline paging reads straight from the database, appends
									// synchronously and refreshes the adapter right here.
									List<Course> courses = courseDb.getCoursesByPage(UserPrefs.getUserId(sharedPrefs), conductPage, 10);
									if(courses.size()>0){
										saveCourses(courses);
										conductCourses.addAll(courses);
										conductAdapter.notifyDataSetChanged();
									}else{
										Toast.makeText(homeActivity, "无更多课程~", Toast.LENGTH_SHORT).show();
										conductPage--;
									}
								}
								// The footer finishes as soon as the request is sent, not when the
								// network reply arrives.
								conductRefreshView.onFooterRefreshComplete();
							}
						}, 200);

					}
				});
		// Same paging rules as the conduct tab, applied to the upcoming list, page and total with
		// status 20.
		upcomingRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						upcomingRefreshView.postDelayed(new Runnable() {
							public void run() {
								upcomingPage++;
								if (NetworkUtils.isNetworkAvailable(homeActivity.getApplicationContext())) {
									if (upcomingCourses != null && upcomingCourses.size() < upcomingTotal) {
										requestCourses(upcomingPage, 5, 20);
									} else {
										Toast.makeText(homeActivity, "无更多课程~",
												Toast.LENGTH_SHORT).show();
										upcomingPage--;
									}
								}else{
									List<Course> courses = courseDb.getCoursesByPage(UserPrefs.getUserId(sharedPrefs), upcomingPage, 20);
									if(courses.size()>0){
										saveCourses(courses);
										upcomingCourses.addAll(courses);
										upcomingAdapter.notifyDataSetChanged();
									}else{
										Toast.makeText(homeActivity, "无更多课程~", Toast.LENGTH_SHORT).show();
										upcomingPage--;
									}
								}
								upcomingRefreshView.onFooterRefreshComplete();
							}
						}, 200);

					}
				});
		// Same paging rules again, for the end list with status 40.
		endRefreshView
		.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				endRefreshView.postDelayed(new Runnable() {
					public void run() {
						endPage++;
						if (NetworkUtils.isNetworkAvailable(homeActivity.getApplicationContext())) {
							if (endCourses != null && endCourses.size() < endTotal) {
								requestCourses(endPage, 5, 40);
							} else {
								Toast.makeText(homeActivity, "无更多课程~",
										Toast.LENGTH_SHORT).show();
								endPage--;
							}
						}else{
							List<Course> courses = courseDb.getCoursesByPage(UserPrefs.getUserId(sharedPrefs), endPage, 40);
							if(courses.size()>0){
								saveCourses(courses);
								endCourses.addAll(courses);
								endAdapter.notifyDataSetChanged();
							}else{
								Toast.makeText(homeActivity, "无更多课程~", Toast.LENGTH_SHORT).show();
								endPage--;
							}
						}
						endRefreshView.onFooterRefreshComplete();
					}
				}, 200);

			}
		});
		
		// The adapters are built last, over whatever lists loadAllCourses produced, which may
		// already hold offline courses or still be empty while requests are in flight.
		conductAdapter = new CourseAdapter(homeActivity.getApplicationContext(),conductCourses, zhituApp);
		mListView.setAdapter(conductAdapter);
		upcomingAdapter = new CourseAdapter(homeActivity.getApplicationContext(), upcomingCourses,zhituApp);
		upcomingListView.setAdapter(upcomingAdapter);
		endAdapter = new CourseAdapter(homeActivity.getApplicationContext(), endCourses,zhituApp);
		endListView.setAdapter(endAdapter);
	}

	/**
	 * Posts one page request for a tab. index is the 1-based page, size the page length, and
	 * status picks both the server-side list and which handle method processes the reply.
	 */
	private void requestCourses(final int index, final int size, final int status) {
		RequestParams params = new RequestParams();
		// Sends the cookie kept by CookieHelper; onSuccess stores the cookie from each reply, so
		// later requests reuse the session.
		params.setHeader("Cookie", CookieHelper.getCookie());
		params.addBodyParameter("cmd", "course.my");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("index", index+"");
		params.addBodyParameter("size", size+"");
		params.addBodyParameter("status", status+"");

		// The values are signed in the same order as the body parameters, followed by the final
		// constant. Changing a parameter without changing this list changes the sign.
		List<String> signList = new ArrayList<String>();
		signList.add("course.my");
		signList.add("chinamoocs");
		signList.add(index + "");
		signList.add(size + "");
		signList.add(status + "");
		signList.add("SIGN_SECRET_PLACEHOLDER");

		// If sign throws, the sign stays the empty string and the request is still sent
		// with it.
		String sign = "";
		try {
			sign = SignUtils.sign(signList);
		} catch (Exception e) {
		}
		// The sign is sent in lowercase, whatever case SignUtils returns.
		params.addBodyParameter("sign", sign.toLowerCase());

		// A new HttpUtils is created per request, and each request's callback handles only its own
		// status.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.baseUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// Every request shows the progress dialog. The handle methods and
						// onFailure dismiss it, so each finished request closes it once.
						zhituApp.showProgressDialog(homeActivity);
						AppLog.i(TAG, "我的课程 请求  url: "
								+ ApiUrls.baseUrl+"pad.myCourse.do");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AppLog.d(TAG, "我的课程  返回： " + responseInfo.result);
						CookieHelper.saveCookie(responseInfo);
						// A status other than 10, 20 or 40 matches no case, so its reply is only
						// logged and the dialog stays open.
						switch (status) {
						case 10:
							handleConductResponse(responseInfo.result);
							break;
						case 20:
							handleUpcomingResponse(responseInfo.result);
							break;
						case 40:
							handleEndResponse(responseInfo.result);
							break;
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Failure dismisses the dialog itself, because no handle method runs on
						// this path.
						zhituApp.dismissProgressDialog();
						// A failed later page rolls back the page number bumped by the footer
						// refresh, so the next pull asks for the same page again.
						if (index > 1) {
							if (status == 10) conductPage--;
							if (status == 20) upcomingPage--;
							if (status == 40) endPage--;
						}
						Toast.makeText(homeActivity,
								R.string.on_failure_warn, Toast.LENGTH_SHORT)
								.show();
					}

				});
	}

	/**
	 * Reads code and message from the reply. Code 000000 parses the courses, code 000003 hands
	 * over to HomeActivity.handleSessionExpired, and any other code shows the message. If the body
	 * is not valid JSON, code stays "" and the built-in warning is shown.
	 */
	public void handleConductResponse(String responseBody) {
		String warnMsg = "服务器或网络出现错误，请稍后再试~";
		JSONObject response = null;
		String code = "";

		try {
			response = new JSONObject(responseBody);
			code = response.optString("code");
			// When message is missing, the default stays the same as the initial warning, so the
			// toast always has text.
			warnMsg = response.optString("message", "服务器或网络出现错误，请稍后再试~");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if ("000000".equals(code)) {
			parseConductCourses(response);
		} else if ("000003".equals(code)) {
			homeActivity.handleSessionExpired();
		} else {
			Toast.makeText(homeActivity, warnMsg, Toast.LENGTH_SHORT).show();
		}
		// Dismissed on every path, after parsing or after the toast.
		zhituApp.dismissProgressDialog();
	}

	/**
	 * Same code handling as handleConductResponse, for the upcoming tab.
	 */
	public void handleUpcomingResponse(String responseBody) {
		String warnMsg = "服务器或网络出现错误，请稍后再试~";
		JSONObject response = null;
		String code = "";

		try {
			response = new JSONObject(responseBody);
			code = response.optString("code");
			warnMsg = response.optString("message", "服务器或网络出现错误，请稍后再试~");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if ("000000".equals(code)) {
			parseUpcomingCourses(response);
		} else if ("000003".equals(code)) {
			homeActivity.handleSessionExpired();
		} else {
			Toast.makeText(homeActivity, warnMsg, Toast.LENGTH_SHORT).show();
		}
		zhituApp.dismissProgressDialog();
	}

	/**
	 * Same code handling again, for the end tab.
	 */
	public void handleEndResponse(String responseBody) {
		String warnMsg = "服务器或网络出现错误，请稍后再试~";
		JSONObject response = null;
		String code = "";

		try {
			response = new JSONObject(responseBody);
			code = response.optString("code");
			warnMsg = response.optString("message", "服务器或网络出现错误，请稍后再试~");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if ("000000".equals(code)) {
			parseEndCourses(response);
			
		} else if ("000003".equals(code)) {
			homeActivity.handleSessionExpired();
		} else {
			Toast.makeText(homeActivity, warnMsg, Toast.LENGTH_SHORT).show();
		}
		zhituApp.dismissProgressDialog();
	}

	/**
	 * Appends one page of conduct courses from result.courses and records result.count as
	 * conductTotal. An empty first page shows the empty layout. An empty later page shows a toast
	 * and rolls the page back.
	 */
	private void parseConductCourses(JSONObject response) {
			if (response != null) {
				// Assumes result and courses are present; the JSON here is read without further
				// checks.
				JSONArray jsonArray = response.optJSONObject("result").optJSONArray("courses");
				int count = jsonArray.length();
				// The total is updated on every reply, so paging follows the server's latest
				// count.
				conductTotal = response.optJSONObject("result").optInt("count");

				if (conductPage == 1 && count == 0) {
					showConductEmpty();
				} else if (count > 0) {
					List<Course> courses = new ArrayList<Course>();
					CourseJsonParser.parseCourses(jsonArray, courses);
					// The page number and page size 5 are stored with the courses, using the same
					// page the request was sent with.
					courseDb.saveCourses(UserPrefs.getUserId(sharedPrefs), courses,
							conductPage, 5);

					conductCourses.addAll(courses);
					conductAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(homeActivity, "无更多课程~", Toast.LENGTH_SHORT)
							.show();
					// The guard keeps the page from dropping below 1.
					if (conductPage > 1) {
						conductPage--;
					}
				}
			}
	}

	/**
	 * Same as parseConductCourses, for the upcoming list, page and total.
	 */
	private void parseUpcomingCourses(JSONObject response) {
		if (response != null) {
			JSONArray jsonArray = response.optJSONObject("result").optJSONArray(
					"courses");
			int count = jsonArray.length();
			upcomingTotal = response.optJSONObject("result").optInt("count");

			if (upcomingPage == 1 && count == 0) {
				showUpcomingEmpty();
			} else if (count > 0) {
				List<Course> courses = new ArrayList<Course>();
				CourseJsonParser.parseCourses(jsonArray, courses);
				courseDb.saveCourses(UserPrefs.getUserId(sharedPrefs), courses,
						upcomingPage, 5);

				upcomingCourses.addAll(courses);
				upcomingAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(homeActivity, "无更多课程~", Toast.LENGTH_SHORT)
						.show();
				if (upcomingPage > 1) {
					upcomingPage--;
				}
			}
		}
	}
	
	/**
	 * Same as parseConductCourses, for the end list, page and total.
	 */
	private void parseEndCourses(JSONObject response) {
		if (response != null) {
			JSONArray jsonArray = response.optJSONObject("result").optJSONArray(
					"courses");
			int count = jsonArray.length();
			endTotal = response.optJSONObject("result").optInt("count");

			if (endPage == 1 && count == 0) {
				showEndEmpty();
			} else if (count > 0) {
				List<Course> courses = new ArrayList<Course>();
				CourseJsonParser.parseCourses(jsonArray, courses);
				courseDb.saveCourses(UserPrefs.getUserId(sharedPrefs), courses,
						endPage, 5);

				endCourses.addAll(courses);
				endAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(homeActivity, "无更多课程~", Toast.LENGTH_SHORT)
						.show();
				if (endPage > 1) {
					endPage--;
				}
			}
		}
	}

	/**
	 * Hides the conduct list and its new-course layout and shows the no-course layout.
	 */
	private void showConductEmpty() {
		// The field is null when this runs from loadAllCourses before initViews, so the view is
		// looked up here.
		if (conductRefreshView == null) {
			conductRefreshView = (PullToRefreshView) rootView
					.findViewById(R.id.mycourse_pull_refresh_view);
		}
		conductRefreshView.setVisibility(View.GONE);
		rootView.findViewById(R.id.newcourse_layout).setVisibility(View.GONE);
		rootView.findViewById(R.id.no_course_layout).setVisibility(View.VISIBLE);
	}

	/**
	 * Same as showConductEmpty, for the upcoming tab's views.
	 */
	private void showUpcomingEmpty() {
		if (upcomingRefreshView == null) {
			upcomingRefreshView = (PullToRefreshView) rootView
					.findViewById(R.id.mycourse_pull_refresh_view_upcoming);
		}
		upcomingRefreshView.setVisibility(View.GONE);
		rootView.findViewById(R.id.newcourse_layout_upcoming).setVisibility(View.GONE);
		rootView.findViewById(R.id.no_course_layout_upcoming).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same as showConductEmpty, for the end tab's views.
	 */
	private void showEndEmpty() {
		if (endRefreshView == null) {
			endRefreshView = (PullToRefreshView) rootView
					.findViewById(R.id.mycourse_pull_refresh_view_end);
		}
		endRefreshView.setVisibility(View.GONE);
		rootView.findViewById(R.id.newcourse_layout_end).setVisibility(View.GONE);
		rootView.findViewById(R.id.no_course_layout_end).setVisibility(View.VISIBLE);
	}

	/**
	 * Re-reads the view, activity, database and application, then runs every course list through
	 * saveCourses and refreshes the three adapters. When isNeedUpdate is set, it also repeats the
	 * learning uploads.
	 */
	public void refreshData(boolean isNeedUpdate) {
		rootView = getView();
		homeActivity = (HomeActivity) getActivity();
		courseDb = new CourseDbManager(homeActivity);
		zhituApp = (ZhituApplication) homeActivity.getApplication();

		// Any null list means loadAllCourses has not produced data for this instance, and that
		// case is routed to handleSessionExpired.
		if (conductCourses == null || upcomingCourses == null||endCourses == null) {
			homeActivity.handleSessionExpired();
		} else {
			saveCourses(conductCourses);
			saveCourses(upcomingCourses);
			saveCourses(endCourses);
			
			// The adapters are null until initViews has run, which leads to the same
			// session-expired path.
			if (upcomingAdapter == null || endAdapter == null||conductAdapter == null) {
				homeActivity.handleSessionExpired();
			} else {
				upcomingAdapter.notifyDataSetChanged();
				endAdapter.notifyDataSetChanged();
				conductAdapter.notifyDataSetChanged();
				
				if (isNeedUpdate) {
					uploadLearnPos();
					uploadLearnLog();
				}

			}
		}
	}

	/**
	 * Receives results from the course screen that ConductItemClickListener opens.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLog.d(TAG, "requestCode: " + requestCode + ", resultCode: "
				+ resultCode);
		// 520 is the request code passed to startActivityForResult in ConductItemClickListener.
		// Only a RESULT_OK reply reruns saveCourses on the conduct list and redraws it.
		if (requestCode == 520) {
			if (resultCode == Activity.RESULT_OK) {
				saveCourses(conductCourses);
				conductAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Stores nothing new: for each course it calls updateDownloadNum for the current user. The
	 * database is created here if needed, because this can run from loadAllCourses before courseDb
	 * would otherwise be used.
	 */
	private void saveCourses(List<Course> courses) {
		if (courseDb == null) {
			courseDb = new CourseDbManager(homeActivity);
		}
		// An empty list makes no database calls.
		for (Course course : courses) {
			courseDb.updateDownloadNum(UserPrefs.getUserId(sharedPrefs), course);
		}
	}

	// 上传播放位置
	private void uploadLearnPos() {
		// Collects the lectures the database reports for the current user and, if there are any,
		// sends their ids and positions in one signed learn.pos upload.
		List<Lecture> lectures = courseDb.getLecturesToUpdate(UserPrefs
				.getUserId(sharedPrefs));

		List<String> items = new ArrayList<String>();
		List<String> posList = new ArrayList<String>();
		List<String> maxList = new ArrayList<String>();
		List<String> metaList = new ArrayList<String>();
		// The four lists are filled index by index, so position i in each list refers to the same
		// lecture.
		if (lectures.size() != 0 && lectures != null) {
			for (int i = 0; i < lectures.size(); i++) {
				Lecture lecture = lectures.get(i);
				items.add(lecture.lectureId);
				posList.add(lecture.lastPos + "");
				maxList.add(lecture.maxPos + "");
				metaList.add(lecture.meta + "");
			}

			final SignedParams params = new SignedParams();
			params.add("cmd", "learn.pos");
			params.add("client", "chinamoocs");
			params.addValues("item", items);
			params.addValues("last", posList);
			params.addValues("max", maxList);
			params.addValues("meta", metaList);

			// The sign covers all ids, then all last positions, then all max positions, then all
			// meta values, grouped by field and not per lecture.
			List<String> signList = new ArrayList<String>();
			signList.add("learn.pos");
			signList.add("chinamoocs");
			signList.addAll(items);
			signList.addAll(posList);
			signList.addAll(maxList);
			signList.addAll(metaList);
			signList.add("SIGN_SECRET_PLACEHOLDER");

			String sign = "";
			try {
				sign = SignUtils.sign(signList);
			} catch (Exception e) {
			}
			params.add("sign", sign.toLowerCase());

			// The upload runs through LearningRecordUploader.execute, off the code path that
			// called this method; "1" is passed along with the parameters.
			LearningRecordUploader.execute(new Runnable() {
				public void run() {
					LearningRecordUploader.upload(zhituApp, ApiUrls.baseUrl, params, "1");
				}
			});
		}
	}

	// 上传用户行为
	private void uploadLearnLog() {
		// Collects the unsynced logs for the current user and, if there are any, sends them as one
		// signed learn.log upload.
		List<MyLog> logs = courseDb.getUnsyncedLogs(UserPrefs
				.getUserId(sharedPrefs));

		// Device fields start empty and are only used when at least one log exists.
		String ds = "", dc = "", os = "", ov = "", In = "";
		List<String> sessionIdList = new ArrayList<String>();
		List<String> appVersionList = new ArrayList<String>();
		List<String> itemIdList = new ArrayList<String>();
		List<String> itemTypeList = new ArrayList<String>();
		List<String> platformList = new ArrayList<String>();
		List<String> accessTypeList = new ArrayList<String>();
		List<String> adCodeList = new ArrayList<String>();
		if (logs.size() != 0 && logs != null) {
			for (int i = 0; i < logs.size(); i++) {
				// The device fields are taken from the first log on every pass, so later logs
				// never change them.
				ds = logs.get(0).ds;
				dc = logs.get(0).dc;
				os = logs.get(0).os;
				ov = logs.get(0).ov;
				In = logs.get(0).in;

				MyLog log = logs.get(i);
				sessionIdList.add(log.si);
				appVersionList.add(log.vs);
				itemIdList.add(log.itemId);
				itemTypeList.add(log.it);
				platformList.add(log.sp);
				accessTypeList.add(log.at);
				adCodeList.add(log.ad);
			}

			// The device-level fields are sent once, the per-log lists once per log.
			final SignedParams params = new SignedParams();
			params.add("cmd", "learn.log");
			params.add("client", "chinamoocs");
			params.add("ds", ds);
			params.add("dc", dc);
			params.add("os", os);
			params.add("ov", ov);
			params.add("In", In);
			params.addValues("si", sessionIdList);
			params.addValues("vs", appVersionList);
			params.addValues("ii", itemIdList);
			params.addValues("it", itemTypeList);
			params.addValues("sp", platformList);
			params.addValues("at", accessTypeList);
			params.addValues("ad", adCodeList);

			// Only the per-log lists and the fixed cmd and client values are signed; the device
			// fields are sent but left out of the sign.
			List<String> signList = new ArrayList<String>();
			signList.add("learn.log");
			signList.add("chinamoocs");
			signList.addAll(sessionIdList);
			signList.addAll(appVersionList);
			signList.addAll(itemIdList);
			signList.addAll(itemTypeList);
			signList.addAll(platformList);
			signList.addAll(accessTypeList);
			signList.addAll(adCodeList);
			signList.add("SIGN_SECRET_PLACEHOLDER");

			String sign = "";
			try {
				sign = SignUtils.sign(signList);
			} catch (Exception e) {
			}
			params.add("sign", sign.toLowerCase());

			// Sent the same way as uploadLearnPos, with "2" in place of "1".
			LearningRecordUploader.execute(new Runnable() {
				public void run() {
					LearningRecordUploader
							.upload(zhituApp, ApiUrls.baseUrl, params, "2");
				}
			});
		}
	}

	/**
	 * A tab button selects itself, clears the other two, sets its text to white and the others to
	 * the tab colour, and shows only its own tab container.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.courseinfo_conduct_btn:
			conductBtn.setSelected(true);
			upcomingBtn.setSelected(false);
			endBtn.setSelected(false);
			conductBtn.setTextColor(getResources().getColor(R.color.white));
			upcomingBtn.setTextColor(getResources().getColor(R.color.tabcolor));
			endBtn.setTextColor(getResources().getColor(R.color.tabcolor));
			conductTabLayout.setVisibility(View.VISIBLE);	
			upcomingTabLayout.setVisibility(View.GONE);
			endTabLayout.setVisibility(View.GONE);
			break;
		case R.id.courseinfo_upcoming_btn:
			conductBtn.setSelected(false);
			upcomingBtn.setSelected(true);
			endBtn.setSelected(false);	
			conductBtn.setTextColor(getResources().getColor(R.color.tabcolor));
			upcomingBtn.setTextColor(getResources().getColor(R.color.white));
			endBtn.setTextColor(getResources().getColor(R.color.tabcolor));
			conductTabLayout.setVisibility(View.GONE);
			upcomingTabLayout.setVisibility(View.VISIBLE);
			endTabLayout.setVisibility(View.GONE);
			break;
		case R.id.courseinfo_end_btn:
			conductBtn.setSelected(false);
			upcomingBtn.setSelected(false);
			endBtn.setSelected(true);
			conductBtn.setTextColor(getResources().getColor(R.color.tabcolor));
			upcomingBtn.setTextColor(getResources().getColor(R.color.tabcolor));
			endBtn.setTextColor(getResources().getColor(R.color.white));
			conductTabLayout.setVisibility(View.GONE);
			upcomingTabLayout.setVisibility(View.GONE);
			endTabLayout.setVisibility(View.VISIBLE);
			break;
		// Both discovery links go to the activity's eventListener and do nothing else here.
		case R.id.goto_discovery_1:
		case R.id.goto_discovery_2:
			homeActivity.eventListener.onDiscoveryRequested();
			break;
		default:
			break;
		}
	}

	/**
	 * Handles taps in the end list by opening the course info screen for the tapped course.
	 */
	class EndItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A tap only opens the course when the row's cover layout is GONE; otherwise a toast
			// is shown instead.
			if (view.findViewById(R.id.coverlayout).getVisibility() == View.GONE) {
				// Offline, a course opens only if its downloadNum is at least 1. The position
				// indexes endCourses directly, so the list must match the adapter's rows.
				if (!zhituApp.isNetworkConnected(homeActivity)&&endCourses.get(position).downloadNum<1) {
					Toast.makeText(homeActivity, "请检查网络连接!", Toast.LENGTH_SHORT)
							.show();
				} else {
					Course course = endCourses.get(position);
					Intent intent = new Intent(homeActivity,
							CourseInfoActivity.class);
					intent.putExtra("courseId", course.id);
					intent.putExtra("sessionId", course.courseSessionId);
					intent.putExtra("courseName", course.courseName);
					intent.putExtra("coverUrl", course.courseCoverUrl);
					intent.putExtra("videoUrl", course.courseVideoUrl);
					// Both the upcoming and end lists pass type "0".
					intent.putExtra("type", "0");
					startActivity(intent);
					homeActivity
							.overridePendingTransition(R.anim.my_course_activity_in,
									R.anim.laucher_activity_left);	
				}
			} else {
				Toast.makeText(homeActivity, "您还没有下载任何资源~~~",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Same rules as EndItemClickListener, reading from upcomingCourses.
	 */
	class UpcomingItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (view.findViewById(R.id.coverlayout).getVisibility() == View.GONE) {
				if (!zhituApp.isNetworkConnected(homeActivity)&&upcomingCourses.get(position).downloadNum<1) {
					Toast.makeText(homeActivity, "请检查网络连接!", Toast.LENGTH_SHORT)
							.show();
				} else {
					Course course = upcomingCourses.get(position);
					Intent intent = new Intent(homeActivity,
							CourseInfoActivity.class);
					intent.putExtra("courseId", course.id);
					intent.putExtra("sessionId", course.courseSessionId);
					intent.putExtra("courseName", course.courseName);
					intent.putExtra("coverUrl", course.courseCoverUrl);
					intent.putExtra("videoUrl", course.courseVideoUrl);
					intent.putExtra("type", "0");
					startActivity(intent);
					homeActivity
							.overridePendingTransition(R.anim.my_course_activity_in,
									R.anim.laucher_activity_left);	
				}
			} else {
				Toast.makeText(homeActivity, "您还没有下载任何资源~~~",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Same cover and network checks as the other listeners, but it opens CourseMainActivity and
	 * waits for a result.
	 */
	class ConductItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (view.findViewById(R.id.coverlayout).getVisibility() == View.GONE) {
				if (!zhituApp.isNetworkConnected(homeActivity)&&conductCourses.get(position).downloadNum<1) {
					Toast.makeText(homeActivity, "请检查网络连接!", Toast.LENGTH_SHORT)
							.show();
				} else {
					Course course = conductCourses.get(position);
					Intent intent = new Intent(homeActivity,
							CourseMainActivity.class);
					// This screen gets courseSessionName as courseName, unlike the other two
					// lists, which pass course.courseName.
					intent.putExtra("courseName", course.courseSessionName);
					intent.putExtra("courseId", course.id);
					intent.putExtra("coverUrl", course.courseCoverUrl);
					intent.putExtra("sessionId", course.courseSessionId);
					intent.putExtra("videoUrl", course.courseVideoUrl);
					// The result comes back to onActivityResult, which redraws the conduct list
					// when the result is RESULT_OK.
					startActivityForResult(intent, 520);
					homeActivity
							.overridePendingTransition(R.anim.my_course_activity_in,
									R.anim.laucher_activity_left);
				}
			} else {
				Toast.makeText(homeActivity, "您还没有下载任何资源~~~",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
