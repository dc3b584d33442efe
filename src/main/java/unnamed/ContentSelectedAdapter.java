/*
 * Flattens a course's chapters, sections and lectures into one list for a ListView, draws each row
 * by kind, and drives per-lecture downloads from the lecture rows. The constructor builds the list
 * and fills the application's lecture playlist. getView binds rows through a shared ViewHolder and
 * points a running download's callback at the holder now showing it. RefreshCallBack redraws that
 * holder on each download event, while the click listeners open lectures or tests, start or manage
 * downloads, and route pop-menu choices back to the holder's remove, stop and resume. Download
 * state lives in the DownloadInfo carried by each ShowLecture and in the activity's download
 * manager.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.entity.DownloadInfo;
import com.solrifen.zhitu.phone.entity.course.Chapter;
import com.solrifen.zhitu.phone.entity.course.CourseInfo;
import com.solrifen.zhitu.phone.entity.course.IContnet;
import com.solrifen.zhitu.phone.entity.course.Lecture;
import com.solrifen.zhitu.phone.entity.course.Section;
import com.solrifen.zhitu.phone.entity.course.ShowChapter;
import com.solrifen.zhitu.phone.entity.course.ShowLecture;
import com.solrifen.zhitu.phone.entity.course.ShowSection;
import com.solrifen.zhitu.phone.ui.CourseMainActivity;
import com.solrifen.zhitu.phone.ui.test.TestActivity;
import com.solrifen.zhitu.phone.widget.RoundProgressBar;

import io.vov.vitamio.activity.DownloadPopMenu;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ContentSelectedAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private CourseInfo courseInfo;
	/**
	 * Flat row list in pre-order: each chapter entry, then for each of its sections the section
	 * entry followed by that section's lectures.
	 */
	private List<IContnet> list;
	private CourseMainActivity activity;
	private SharedPreferences prefs;
	private static String TAG = "ContentSelectedAdapter";

	private final String sessionId;
	public ZhituApplication application;
	
	/**
	 * When true, getView starts a download for any lecture row that has no DownloadInfo and whose
	 * status is not 3; removeAll sets it back to false.
	 */
	public boolean downloadAll = false;

	/**
	 * These three listeners are created once in the constructor and shared by every row; each
	 * finds its row at click time through the view tag, so no row is captured here.
	 */
	private ViewClickListener viewClickListener;
	private TestClickListener testClickListener;
	private OperateClickListener operateClickListener;
	/**
	 * Created lazily, when OperateClickListener first builds the activity's shared pop menu.
	 */
	private PopMenuItemClickListener popMenuListener;
	
	/**
	 * Walks chapters, sections and lectures in order, adding one display entry per item and
	 * stamping each lecture with its chapter number, section number, course id and the course's
	 * session id. Example: one chapter whose two sections hold 3 and 1 lectures yields 1 + 2 + 4 =
	 * 7 list entries. The playlist receives a section's lectures before the section, and a
	 * chapter's sections before the chapter.
	 */
	public ContentSelectedAdapter(CourseMainActivity activity, CourseInfo info, String sessionId) {
		// Default preferences supply the user id that keys both the download lookup and the save
		// paths.
		this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.courseInfo = info;
		this.sessionId = sessionId;
		this.application = (ZhituApplication) activity.getApplication();
		this.list = new ArrayList<IContnet>();
		List<Chapter> chapterlist = info.chapters;
		for (int i = 0; i < chapterlist.size(); i++) {
			Chapter temp = chapterlist.get(i);
			ShowChapter showjiasbean = new ShowChapter();
			showjiasbean.chapterName = temp.chapterName;
			showjiasbean.chapterNo = temp.chapterNo;
			list.add(showjiasbean);
			List<Section> jlist = temp.section;
			// Holds the chapter's number of sections, which the chapter row prints as its total.
			showjiasbean.size = jlist.size();
			for (int j = 0; j < jlist.size(); j++) {
				Section jiabean = jlist.get(j);
				ShowSection jiaAdapterbean = new ShowSection();
				jiaAdapterbean.sectionName = jiabean.sectionName;
				jiaAdapterbean.secitonNo = jiabean.sectionNo;
				list.add(jiaAdapterbean);
				List<Lecture> lectures = jiabean.lectures;
				// Holds the section's number of lectures, printed by the section row.
				jiaAdapterbean.size = lectures.size();
				for (int k = 0; k < lectures.size(); k++) {
					Lecture lecture = lectures.get(k);
					lecture.chapterNo = temp.chapterNo;
					lecture.sectionNo = jiabean.sectionNo;
					lecture.courseId = jiabean.courseId;
					lecture.courseSesstionId = info.sessionId;
					ShowLecture kbean = new ShowLecture();
					// Two-way link: the lecture points at its display entry, and the entry points
					// back at the lecture through setLecture below.
					lecture.rel = kbean;
					kbean.lectureName = lecture.lectureName;
					kbean.lectureNo = lecture.sectionNo;
					kbean.contentType = lecture.itemType;
					kbean.duration = lecture.meta;
					kbean.url = lecture.url;
					kbean.status = lecture.status;
					kbean.setLecture(lecture);
					
					// 下载的核心类
					DownloadInfo downloadInfo = this.activity.downloadManager.getDownloadInfo(UserPrefs.getUserId(prefs), lecture.lectureId);
					
					// The manager's record for this user and lecture may be null; null means no
					// download, and getView, refresh and the listeners all branch on that.
					kbean.setDownloadInfo(downloadInfo);
					
					list.add(kbean);
					
					this.activity.application.lecturePlaylist.addLecture(lecture);
				}
				this.activity.application.lecturePlaylist.addSection(jiabean);
			}
			this.activity.application.lecturePlaylist.addChapter(temp);
		}
		this.viewClickListener = new ViewClickListener();
		this.testClickListener = new TestClickListener();
		this.operateClickListener = new OperateClickListener();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The kind code decides both which recycled views may be reused and which layout getView
	 * inflates, so every code must fall in 0 to 3 to match getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		return list.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * Looks up only the views of the row's kind when it first inflates a view, then rebinds on
	 * every call. Codes map as 0 chapter, 3 section, 1 lecture and 2 chapter test; reusing
	 * convertView is sound because getItemViewType keeps a recycled view to the same kind.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		IContnet content = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			if (content.getType() == 0) {
				convertView = inflater.inflate(R.layout.course_select_chapter, null);
				holder.chapterListTxt = (TextView) convertView.findViewById(R.id.course_chapter_list_txt);
				holder.chapterNameTxt = (TextView) convertView.findViewById(R.id.course_chaper_name_txt);
				holder.chapterTxt = (TextView) convertView.findViewById(R.id.course_chapter_txt);
			} else if (content.getType() == 3) {
				convertView = inflater.inflate(R.layout.course_select_section, null);
				holder.sectionListTxt = (TextView) convertView.findViewById(R.id.course_chapter_list_txt);
				holder.sectionNameTxt = (TextView) convertView.findViewById(R.id.course_chaper_name_txt);
				holder.sectionTxt = (TextView) convertView.findViewById(R.id.course_chapter_txt);
			} else if (content.getType() == 1) {
				convertView = inflater.inflate(R.layout.course_select_lecture, null);
				holder.speakListTxt = (TextView) convertView.findViewById(R.id.course_speak_list_txt);
				holder.durationTxt = (TextView) convertView.findViewById(R.id.lecture_duration_txt);
				holder.speakNameTxt = (TextView) convertView.findViewById(R.id.course_speak_name_txt);
				holder.typeImg = (ImageView) convertView.findViewById(R.id.lecture_type_img);
				holder.fileLayout = (RelativeLayout) convertView.findViewById(R.id.file_layout);
				holder.textYlLayout = (RelativeLayout) convertView.findViewById(R.id.text_yl_layout);
				holder.downImg = (ImageView) convertView.findViewById(R.id.lecture_down_img);
				holder.deleteImg = (ImageView) convertView.findViewById(R.id.lecture_del_img);
				holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar1);
				holder.pauseWaitImg = (ImageView) convertView.findViewById(R.id.pause_wait_img);
				holder.offlineCover = convertView.findViewById(R.id.offline_cover); // 控制此view的时候，判断不要设置错了另一个view
				// Listeners are attached once per inflated view; because they read the holder from
				// the tag at click time, a recycled view still acts on its current row.
				holder.textYlLayout.setOnClickListener(testClickListener);
				holder.fileLayout.setOnClickListener(operateClickListener);
				convertView.findViewById(R.id.lecture_layout).setOnClickListener(viewClickListener);
			} else if (content.getType() == 2) {
				convertView = inflater.inflate(R.layout.course_select_chapter_test, null);
				holder.bestScoreTxt = (TextView) convertView.findViewById(R.id.chapter_best_score_txt);
				holder.offlineCover = convertView.findViewById(R.id.offline_cover); // 控制此view的时候，判断不要设置错了另一个view
				convertView.findViewById(R.id.test_lecture_layout).setOnClickListener(viewClickListener);
			}
			// The tag is how recycled calls and every listener find the holder; the listeners
			// climb from the clicked child up to this root view.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (content.getType() == 0) {
			ShowChapter jiabean = (ShowChapter) content;
			holder.chapterListTxt.setText(jiabean.chapterNo);
			holder.chapterNameTxt.setText(jiabean.chapterName);
			holder.chapterTxt.setText("共" + jiabean.size + "讲");
		} else if (content.getType() == 3) {
			ShowSection saBean = (ShowSection) content;
			holder.sectionListTxt.setText(saBean.secitonNo);
			holder.sectionNameTxt.setText(saBean.sectionName);
			holder.sectionTxt.setText("共" + saBean.size + "节");
		} else if (content.getType() == 1) {
			ShowLecture kabean = (ShowLecture) content;
			holder.speakListTxt.setText("第" + kabean.lectureNo + "讲");
			holder.speakNameTxt.setText(kabean.lectureName);
			// The content type picks the icon, the detail text and which action areas show; status
			// 2 swaps any type's icon for the finished one.
			switch (kabean.contentType) {
			// For type 50 the url field is shown as a score, and the test-review area appears only
			// once status is 2.
			case 50:
				if (kabean.status == 2) {
					holder.typeImg.setImageResource(R.drawable.icon_study_finished);
				} else {
					holder.typeImg.setImageResource(R.drawable.text);
				}
				if(kabean.url.equals("")){
					holder.durationTxt.setText("");
				}else{
					holder.durationTxt.setText("得分:" + kabean.url);
				}
				holder.fileLayout.setVisibility(View.GONE);
				if (kabean.status == 2) {
					holder.textYlLayout.setVisibility(View.VISIBLE);
				} else {
					holder.textYlLayout.setVisibility(View.GONE);
				}
				break;
			case 20:
				if (kabean.status == 2) {
					holder.typeImg.setImageResource(R.drawable.icon_study_finished);
				} else {
					holder.typeImg.setImageResource(R.drawable.newpdf);
				}
				// Type 20 shows its meta value as a page count and, like type 10, exposes the
				// download area.
				holder.durationTxt.setText(kabean.duration + "页");
				holder.fileLayout.setVisibility(View.VISIBLE);
				holder.textYlLayout.setVisibility(View.GONE);
				break;
			case 40:
				if (kabean.status == 2) {
					holder.typeImg.setImageResource(R.drawable.icon_study_finished);
				} else {
					holder.typeImg.setImageResource(R.drawable.icon_study_discuss_3x);
				}
				holder.durationTxt.setText("");
				holder.fileLayout.setVisibility(View.GONE);
				holder.textYlLayout.setVisibility(View.GONE);
				break;
			case 10:
				if (kabean.status == 2) {
					holder.typeImg.setImageResource(R.drawable.icon_study_finished);
				} else {
					holder.typeImg.setImageResource(R.drawable.newvideo);
				}
				// Type 10 formats the meta value as a duration.
				holder.durationTxt.setText(UrlUtils.formatDuration(kabean.duration));
				holder.fileLayout.setVisibility(View.VISIBLE);
				holder.textYlLayout.setVisibility(View.GONE);
				break;
			// Type 40 and any unlisted code show no detail text and no action areas.
			default:
				if (kabean.status == 2) {
					holder.typeImg.setImageResource(R.drawable.icon_study_finished);
				} else {
					holder.typeImg.setImageResource(R.drawable.comps);
				}
				holder.durationTxt.setText("");
				holder.fileLayout.setVisibility(View.GONE);
				holder.textYlLayout.setVisibility(View.GONE);
				break;
			}
			// The show entry and the lecture must be set before refresh, which reads both; type 1
			// is what the click listeners check before acting.
			holder.setShowLecture(kabean);
			holder.setLecture(kabean.getLecture());
			holder.setType(1);
			
			// 界面优化
			AppLog.d(TAG, "getView" + "  里面" + "  [讲]" + "  position:" + position + ",  vh:" + holder);
			// refresh draws the download controls and reports whether the download succeeded; the
			// offline cover then shows only when the lecture is not downloaded and the activity
			// reports no network.
			boolean downloaded = holder.refresh();
			
			if (downloaded) {
				holder.offlineCover.setVisibility(View.GONE);
			} else {
				if (this.activity.networkConnected) {
					holder.offlineCover.setVisibility(View.GONE);
				} else {
					holder.offlineCover.setVisibility(View.VISIBLE);
				}
			}
			
			DownloadInfo downloadInfo = kabean.getDownloadInfo();
			if (downloadInfo != null) {
				AppLog.w(TAG, "downloadInfo: " + downloadInfo.toPrint());

				// A running download keeps its handler. Its callback is re-pointed at this holder
				// because the holder may have been recycled from another row, and the callback
				// redraws whichever holder its tag names.
				HttpHandler<File> handler = downloadInfo.getHandler();
				
				if (handler != null) {
					RequestCallBack<File> callBack = handler.getRequestCallBack();
					if (callBack instanceof DownloadManager.DownloadCallBack) {
						DownloadManager.DownloadCallBack downloadCallBack = (DownloadManager.DownloadCallBack) callBack;
						// A DownloadCallBack with no inner callback is given a RefreshCallBack so
						// that download events still reach a row.
						if (downloadCallBack.getCallBack() == null) {
							downloadCallBack.setCallBack(new RefreshCallBack());
							AppLog.e(TAG, "肯定不会执行到这里: ");
						}
					}
					// 使用 WeakReference 持有 holder
					callBack.setUserTag(new WeakReference<ContentSelectedAdapter.ViewHolder>(holder));
				}
			} else {
				// Auto-download happens only as rows are bound, so lectures that are never drawn
				// while downloadAll is set are not started here; status 3 lectures are skipped.
				if (downloadAll && holder.getLecture().status != 3) {
					startDownload(holder);
				}
			}
		}
		return convertView;
	}

	/**
	 * Creates, registers and starts a new download when the row has none. Otherwise it resumes the
	 * existing one unless it is SUCCESS or LOADING, so WAITING, STARTED, STOPPED and FAILURE all
	 * resume. If addDownload throws a DbException, the new DownloadInfo stays attached to the row
	 * and the error is only logged.
	 */
	public void startDownload(ViewHolder holder) {
		// 没有下载信息时新建并开始下载，否则恢复未完成的下载
		Lecture lecture = holder.getLecture();
		ShowLecture showLecture = holder.getShowLecture();
		AppLog.d(TAG, "ShowLecture: " + showLecture.toPrint());
		AppLog.d(TAG, "lecture: " + lecture.toPrint());
		DownloadInfo downloadInfo = showLecture.getDownloadInfo();
		if (downloadInfo == null) {
			downloadInfo = new DownloadInfo();
			prepareDownloadInfo(downloadInfo, lecture, true, false);
			showLecture.setDownloadInfo(downloadInfo);
			try {
				RefreshCallBack callBack = new RefreshCallBack();
				// The tag is set before addDownload so that the first events already find the
				// holder.
				callBack.setUserTag(new WeakReference<ContentSelectedAdapter.ViewHolder>(holder));
				activity.downloadManager.addDownload(downloadInfo, callBack);
				AppLog.d(TAG, " 初始化  DownloadInfo  然后去下载");
				StatService.onEvent(activity.getApplicationContext(), "lecture_operate_event", "download", 1);
				holder.refresh();
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			HttpHandler.State state = downloadInfo.getState();
			if(!(state == HttpHandler.State.SUCCESS || state == HttpHandler.State.LOADING)) {
				holder.resume();
			}	
		}
	}

	/**
	 * Fills in the URL, save path, name and ids for a lecture, and writes the chosen path back
	 * into lecture.filePath. Files go under the cache dir, then files, the user id and the item
	 * type; for example, user 7 with type 20 saves to appCacheDir + "files/7/20/" plus the lecture
	 * id.
	 */
	private void prepareDownloadInfo(DownloadInfo downloadInfo, Lecture lecture, boolean autoResume, boolean autoRename) {
		String defaultPath = ApiUrls.appCacheDir + "files/" + UserPrefs.getUserId(prefs) + "/" + lecture.itemType + "/";
		// Type 10 files are named after the lecture when that name stays inside the directory; a
		// name such as "../x" resolves outside it, so the lecture id is used instead.
		if (lecture.itemType == 10) {
			downloadInfo.setDownloadUrl(lecture.url);
			String namedPath = defaultPath + lecture.lectureName;
			lecture.filePath = isInsideDir(defaultPath, namedPath) ? namedPath : defaultPath + lecture.lectureId;
		} else {
			// For other types, the {t} and {p} placeholders are replaced in lecture.url itself, so
			// the stored URL changes and a later call finds nothing left to replace.
			lecture.url = lecture.url.replace("{t}", "f").replace("{p}", "0");
			downloadInfo.setDownloadUrl(lecture.url);
			lecture.filePath = defaultPath + lecture.lectureId;
		}
		downloadInfo.setFileSavePath(lecture.filePath);
		downloadInfo.setFileName(lecture.lectureName);
		downloadInfo.setAutoResume(autoResume);
		downloadInfo.setAutoRename(autoRename);
		downloadInfo.setUserId(UserPrefs.getUserId(prefs));
		downloadInfo.setCourseId(courseInfo.id);
		downloadInfo.setLectureId(lecture.lectureId);
	}

	/**
	 * Compares canonical paths, which resolve ".." segments, and adds a trailing separator so that
	 * a base of "/d/10" does not accept "/d/100/x". Any IOException while resolving counts as
	 * outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Removes every lecture's download, resets its downStatus to 0 and saves it, and detaches the
	 * DownloadInfo even when removal throws. Clearing downloadAll before the redraw keeps getView
	 * from starting the same downloads again.
	 */
	public void removeAll() {
		for (int i = 0; i < list.size(); i++) {
			IContnet content = list.get(i);
			if (content.getType() == 1) {
				ShowLecture downloadKbean = (ShowLecture) content;
				DownloadInfo info = downloadKbean.getDownloadInfo();
				if (info != null) {
					try {
						activity.downloadManager.removeDownload(info);
						Lecture lecture = downloadKbean.getLecture();
						lecture.downStatus = 0;
						activity.updateLecture(lecture);
					} catch (DbException e) {
						e.printStackTrace();
					}
					downloadKbean.setDownloadInfo(null);
				}
			}
		}
		this.downloadAll = false;
		this.notifyDataSetChanged();
	}
	
	/** 只在下载的时候才会使用*/
	class RefreshCallBack extends RequestCallBack<File> {
 
		/**
		 * Private, so only this adapter creates these callbacks; callers set the user tag to a
		 * WeakReference to a ViewHolder so that events can reach a row.
		 */
		private RefreshCallBack() {
			super();
		}
 
		/**
		 * The tag is cast unchecked to a WeakReference of ViewHolder; a missing tag, or a holder
		 * that has already been collected, only logs. The weak reference keeps an abandoned
		 * download from holding the row views in memory.
		 */
		private void refreshHolder() {
			if (userTag == null) {
				AppLog.e(TAG, "这里不正常  userTag == null !!!");
				return;
			}
			WeakReference<ViewHolder> tag = (WeakReference<ViewHolder>) userTag;
			ViewHolder vh = tag.get();
			if (vh != null) {
				vh.refresh();
			} else {
				AppLog.e(TAG, "这里不正常  vh == null !!!");
			}
		}
 
		/**
		 * Every event simply redraws; refresh reads state and progress from the DownloadInfo, not
		 * from these arguments.
		 */
		@Override
		public void onStart() {
			refreshHolder();
		}
 
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshHolder();
		}
 
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshHolder();
		}
 
		@Override
		public void onFailure(HttpException e, String s) {
			refreshHolder();
		}

		@Override
		public void onStopped() {
			refreshHolder();
		}
	}

	/**
	 * One holder class serves all four row kinds; only the view fields for the row's layout are
	 * set, and type is 1 only for lecture rows.
	 */
	class ViewHolder {
		
		private int type;
		private Lecture lecture;
		private Chapter chapter;
		private ShowLecture showLecture;
		
		public int getType() {
			return type;
		}
		
		public void setType(int ty) {
			this.type = ty;
		}

		public void setLecture(Lecture lec) {
			this.lecture = lec;
		}
		
		public Lecture getLecture() {
			return lecture;
		}

		public Chapter getChapter() {
			return chapter;
		}
		
		public void setShowLecture(ShowLecture showLecture) {
			this.showLecture = showLecture;
		}
		
		public ShowLecture getShowLecture() {
			return this.showLecture;
		}
		
		
		/** 显示用-章序号 */
		TextView chapterListTxt;
		/** 显示用-章名称 */
		TextView chapterNameTxt;
		/** 显示用-本章课程总数 */
		TextView chapterTxt;
		/** 显示用-节序号 */
		TextView sectionListTxt;
		/** 显示用-节名称 */
		TextView sectionNameTxt;
		/** 显示用-本节课程总数 */
		TextView sectionTxt;
		/** 显示用-第n讲 */
		TextView speakListTxt;
		/** 显示用-讲程名称 */
		TextView speakNameTxt;
		/** 显示用-课程类型 */
		ImageView typeImg;
		
		/** 显示用-课程时长 */
		TextView durationTxt;
		/** 显示用-本章节最高分 */
		TextView bestScoreTxt;
		
		/** 显示用-下载操作区域 */
		RelativeLayout fileLayout;
		/** 显示用-查看测试区域 */
		RelativeLayout textYlLayout;
		
		/** 显示用-下载图标 */
		ImageView downImg;
		/** 显示用-删除图标 */
		ImageView deleteImg;
		/** 显示用-圆形进度条 */
		RoundProgressBar progressBar;
		/** 显示用-暂停/等待图标 */
		ImageView pauseWaitImg;
		
		/** 遮盖  如果有网络问题应该显示此遮盖 */
		View offlineCover;
		
		
		///// 以下是方法
		
		/**
		 * 刷新该holder
		 * 
		 * @return boolean  已经下载完成时为true
		 */
		public boolean refresh() {
			// Shows the download icon when there is no DownloadInfo, otherwise the control that
			// matches its state. SUCCESS also copies the save path into the lecture, marks
			// downStatus 3 and saves it, and this repeats on every refresh of a finished row.
			int progress = 0;
			boolean alreadyDownloaded = false;
			DownloadInfo downloadInfo = showLecture.getDownloadInfo();
			if (downloadInfo == null) {
				AppLog.d(TAG, " in refresh() downloadInfo：" + downloadInfo);
				downImg.setVisibility(View.VISIBLE);
				deleteImg.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				pauseWaitImg.setVisibility(View.INVISIBLE);
			} else {
				// 不同的状态显示的UI
				HttpHandler.State state = downloadInfo.getState();
				switch (state) {
				case WAITING:
					downImg.setVisibility(View.INVISIBLE);
					deleteImg.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.GONE);
					pauseWaitImg.setVisibility(View.VISIBLE);
					pauseWaitImg.setBackgroundResource(R.drawable.mycourses_bt_wait_normal);
					break;
				case STARTED:
					downImg.setVisibility(View.INVISIBLE);
					deleteImg.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					pauseWaitImg.setVisibility(View.INVISIBLE);
					break;
				case LOADING: // 下载中
					downImg.setVisibility(View.INVISIBLE);
					deleteImg.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					pauseWaitImg.setVisibility(View.INVISIBLE);
					break;
				case STOPPED: // 暂停
					downImg.setVisibility(View.INVISIBLE);
					deleteImg.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.GONE);
					pauseWaitImg.setVisibility(View.VISIBLE);
					pauseWaitImg.setBackgroundResource(R.drawable.mycourses_bt_downloadplay_normal);
					break;
				case SUCCESS:
					downImg.setVisibility(View.INVISIBLE);
					deleteImg.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
					pauseWaitImg.setVisibility(View.INVISIBLE);
					alreadyDownloaded = true;
					
					lecture.filePath = downloadInfo.getFileSavePath();
					lecture.downStatus = 3;
					activity.updateLecture(lecture);
					break;
				case FAILURE: // 失败
					downImg.setVisibility(View.INVISIBLE);
					deleteImg.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.GONE);
					pauseWaitImg.setVisibility(View.VISIBLE);
					pauseWaitImg.setBackgroundResource(R.drawable.mycourses_bt_downloadplay_normal);
					break;
				// Any other state leaves the controls as they were, including whatever a recycled
				// view last showed.
				default:
					break;
				}
				// 不同的状态显示的进度条
				if (downloadInfo.getFileLength() > 0) {
					progress = (int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength());
				}
				progressBar.setProgress(progress);
			}
			return alreadyDownloaded;
		}

		/**
		 * Removes the download from the manager, resets and saves downStatus 0, then detaches the
		 * DownloadInfo even if removal threw, so the row falls back to the download icon.
		 */
		public void remove() {
			DownloadInfo downloadInfo = showLecture.getDownloadInfo();
			if (downloadInfo == null) {
				AppLog.e(TAG, " in remove() 异常  downloadInfo：" + downloadInfo);
			} else {
				try {
					activity.downloadManager.removeDownload(downloadInfo);
					lecture.downStatus = 0;
					activity.updateLecture(lecture);
				} catch (DbException e) {
					e.printStackTrace();
				}
				showLecture.setDownloadInfo(null);
			}
			this.refresh();
		}

		/**
		 * Pauses through the manager; refresh then draws whatever state the DownloadInfo holds
		 * after that call.
		 */
		public void stop() {
			DownloadInfo downloadInfo = showLecture.getDownloadInfo();
			if (downloadInfo == null) {
				AppLog.e(TAG, " in stop() 异常  downloadInfo：" + downloadInfo);
			} else {
				try {
					activity.downloadManager.pauseDownload(downloadInfo);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			this.refresh();
		}

		/**
		 * State is set to WAITING first so the immediate refresh shows the wait icon, and a fresh
		 * callback bound to this holder is passed along with the resumed download.
		 */
		public void resume() {
			DownloadInfo downloadInfo = showLecture.getDownloadInfo();
			if (downloadInfo == null) {
				AppLog.e(TAG, " in resume() 异常  downloadInfo：" + downloadInfo);
			} else {
				try {
					downloadInfo.setState(HttpHandler.State.WAITING);
					RefreshCallBack callBack = new RefreshCallBack();
					callBack.setUserTag(new WeakReference<ContentSelectedAdapter.ViewHolder>(this));
					activity.downloadManager.resumeDownload(downloadInfo, callBack);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			this.refresh();
		}
	}


	
	//// 以下是监听器
	
	class ViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// lecture_layout and test_lecture_layout sit directly under the tagged row root, so
			// one getParent reaches the holder.
			View parent = (View) v.getParent();
			Object tag = parent.getTag();

			if (tag == null || !(tag instanceof ViewHolder)) {
				return;
			}

			ViewHolder holder = (ViewHolder) tag;

			if (holder.getType() == 1) {
				final Lecture lecture = holder.getLecture();
				AppLog.d(TAG, "lecture: " + lecture.toPrint());

				// Status 3 is treated as locked and blocks opening.
				if (lecture.status == 3) {
					Toast.makeText(activity, "锁定状态无法查看~~", Toast.LENGTH_LONG).show();
					return;
				}

				ShowLecture showLecture = holder.getShowLecture();
				DownloadInfo downloadInfo = showLecture.getDownloadInfo();
				
				// logic -  if downloaded successfully, prefer offline 
				if (downloadInfo != null && downloadInfo.getState() == HttpHandler.State.SUCCESS) {
					
					// A finished download opens from its saved file even without a network;
					// downStatus is saved only when it actually changes.
					if (lecture.downStatus != 3) {
						lecture.downStatus = 3;
						activity.updateLecture(lecture);
					}
					lecture.downStatus = 3;
					lecture.filePath = downloadInfo.getFileSavePath();
					
					activity.application.lecturePlaylist.selectLecture(lecture);
					activity.openLecture(lecture);
					return;
				}
				
				// logic - show message if network unavailable
				if (!NetworkUtils.isNetworkAvailable(activity)) {
					activity.showNetworkError(activity);
					return;
				}
				// When application.mobileNetworkAllowed is true, the Wi-Fi prompt is skipped. On other
				// networks, choosing to continue still opens the lecture.
				if (!application.mobileNetworkAllowed) {
					if (!application.isWifiConnected(activity)) {
						// The dialog's continue button opens the lecture just as the normal path
						// below does, while cancel only closes the dialog.
						UpdateDialog.Builder builder = new UpdateDialog.Builder(activity, application);
						builder.setMessage("当前不是WiFi网络，如需移动播放请到设置界面打开开关");
						builder.setTitle("提示");
						builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										activity.application.lecturePlaylist.selectLecture(lecture);
										activity.openLecture(lecture);
									}
								});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
						return;
					}
				}
				
				activity.application.lecturePlaylist.selectLecture(lecture);
				activity.openLecture(lecture);

			} else if (holder.getType() == 2) {
				// The chapter test is gated by the lock status of the first lecture in the
				// chapter's first section, and it needs a network before the chapter is selected
				// and TestActivity starts.
				Chapter chapter = holder.getChapter();
				AppLog.d(TAG, "点击了测试      " + chapter.toPrint());
				
				Lecture lecture = chapter.section.get(0).lectures.get(0);
				if (lecture.status == 3) {
					Toast.makeText(activity, "锁定状态无法测试~~", Toast.LENGTH_LONG).show();
					return;
				}
				
				if (NetworkUtils.isNetworkAvailable(activity)) {
					activity.application.lecturePlaylist.selectChapter(chapter);
					Intent intent = new Intent(activity, TestActivity.class);
					activity.startActivity(intent);
				} else {
					activity.showNetworkError(activity);
				}
			}
		}
	}
	
	class OperateClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The Wi-Fi gate runs before the holder lookup, so off Wi-Fi nothing happens,
			// including attachment downloads, unless mobileNetworkAllowed is set.
			if (!application.mobileNetworkAllowed) {
				if (!application.isWifiConnected(activity)) {
					Toast.makeText(activity, "当前不是WiFi网络，如需蜂窝下载请到设置界面打开开关", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The tagged row root is three parents above file_layout's clicked view, unlike the
			// single step in ViewClickListener; changing how the lecture layout is nested breaks
			// this lookup.
			Object tag = ((View) v.getParent().getParent().getParent()).getTag();
			AppLog.d(TAG, "OperateOnClickListener  点击!!!" + " view: " + v + ", tag: " + tag);
			if (tag != null && tag instanceof ViewHolder) {
				ViewHolder holder = (ViewHolder) tag;
				if (holder.getType() == 1) {
					
					final Lecture lecture = holder.getLecture();
					ShowLecture showLecture = holder.getShowLecture();
					AppLog.d(TAG, "ShowLecture: " + showLecture.toPrint());
					AppLog.d(TAG, "lecture: " + lecture.toPrint());
					
					// 处理一些附加文件
					if (lecture.subList != null && lecture.subList.size() != 0) {
						for (int i = 0; i < lecture.subList.size(); i++) {
							final String code = lecture.subList.get(i).get("code");
							// 文件名
							final String name = lecture.subList.get(i).get("name");
							// 本地保存路径
							String path = ApiUrls.cacheDir + lecture.lectureId + "/" + code + "/" + name;
							if (!isInsideDir(ApiUrls.cacheDir, path)) {
								continue;
							}
							
							// 数据库里面已经有了，就不下了
							if ("".equals(activity.courseDao.getSubtitlePath(lecture.userId, lecture.lectureId, code))) {
								new HttpUtils().download(lecture.subList.get(i).get("url"), path, false, false, new RequestCallBack<File>() {

									@Override
									public void onSuccess(ResponseInfo<File> responseInfo) {
										// On success the saved path is recorded, and the lookup
										// above checks that record on later clicks.
										activity.courseDao.updateSubtitlePath(lecture.userId, lecture, code, responseInfo.result.getPath());
									}

									@Override
									public void onFailure(HttpException error, String msg) {
									}
								});
							}
						}
					}
					
					DownloadInfo downloadInfo = showLecture.getDownloadInfo();
					// Uses the same start sequence as startDownload, but an existing download
					// opens a dialog or menu instead of resuming.
					if (downloadInfo == null) {
						
						downloadInfo = new DownloadInfo();
						prepareDownloadInfo(downloadInfo, lecture, true, false);
						showLecture.setDownloadInfo(downloadInfo);
						try {
							RefreshCallBack callBack = new RefreshCallBack();
							callBack.setUserTag(new WeakReference<ContentSelectedAdapter.ViewHolder>(holder));
							activity.downloadManager.addDownload(downloadInfo, callBack);
							AppLog.d(TAG, " 初始化  DownloadInfo  然后去下载");
							StatService.onEvent(activity.getApplicationContext(), "lecture_operate_event", "download", 1);
							holder.refresh();
						} catch (DbException e) {
							LogUtils.e(e.getMessage(), e);
						}
					} else if (downloadInfo != null) {
						// 弹出menu选择对应的功能
						
						if (downloadInfo.getState() == HttpHandler.State.SUCCESS && !activity.pendingRefresh) { // 下载好了
							// pendingRefresh blocks a second confirm dialog until a button clears
							// it. The dialog is not cancelable, so the flag cannot be left set by
							// dismissing it some other way.
							activity.pendingRefresh = true;
							new AlertDialog.Builder(activity).setTitle("确定要删除吗?").setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											holder.remove();
											activity.pendingRefresh = false;
											StatService.onEvent(activity.getApplicationContext(), "lecture_operate_event", "single_delete", 1);
										}
									}).setCancelable(false)
									.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											activity.pendingRefresh = false;
										}
									}).create().show();
						} else if (downloadInfo.getState() == HttpHandler.State.WAITING && !activity.pendingRefresh) {
							// A WAITING download gets the same guarded confirm, and confirming
							// removes the queued download.
							activity.pendingRefresh = true;
							new AlertDialog.Builder(activity).setTitle("确定要取消下载吗?").setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											holder.remove();
											activity.pendingRefresh = false;
										}
									}).setCancelable(false)
									.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											activity.pendingRefresh = false;
										}
									}).create().show();
						} else if (downloadInfo.getState() == HttpHandler.State.LOADING
								|| downloadInfo.getState() == HttpHandler.State.STARTED) {
							// The activity keeps one pop menu, and its item listener is set only
							// when the menu is built. State, lecture, anchor view and holder are
							// reset before each show so the menu acts on this row; LOADING and
							// STARTED both use the LOADING menu.
							if (activity.loadingHelper == null) {
								activity.loadingHelper = new DownloadPopMenu(activity, HttpHandler.State.LOADING);
								popMenuListener = new PopMenuItemClickListener();
								activity.loadingHelper.setOnItemClickListener(popMenuListener);
							} else {
								activity.loadingHelper.setState(HttpHandler.State.LOADING);
							}
							activity.loadingHelper.setLecture(lecture);
							activity.loadingHelper.setTagView(v);
							activity.loadingHelper.setTag(holder);
							activity.loadingHelper.showAsDropDown(v);
						} else if (downloadInfo.getState() == HttpHandler.State.STOPPED
								|| downloadInfo.getState() == HttpHandler.State.FAILURE) {
							// STOPPED and FAILURE share the STOPPED menu, where the second item
							// resumes.
							if (activity.loadingHelper == null) {
								activity.loadingHelper = new DownloadPopMenu(activity, HttpHandler.State.STOPPED);
								popMenuListener = new PopMenuItemClickListener();
								activity.loadingHelper.setOnItemClickListener(popMenuListener);
							} else {
								activity.loadingHelper.setState(HttpHandler.State.STOPPED); // 防止content动态变化
							}
							activity.loadingHelper.setLecture(lecture);
							activity.loadingHelper.setTagView(v);
							activity.loadingHelper.setTag(holder);
							activity.loadingHelper.showAsDropDown(v);
						}
					}
				}
			}
		}
	}
	
	class PopMenuItemClickListener implements AdapterView.OnItemClickListener {
		
		/**
		 * Maps the menu row to an action by the state the menu was last shown with: position 0
		 * removes in either state, and position 1 pauses a LOADING download or resumes a STOPPED
		 * one. Other positions do nothing, and the menu is dismissed in every case.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			AppLog.d(TAG, "parent:" + parent + ", view:" + view + ", position:" + position);
			
			HttpHandler.State state = activity.loadingHelper.getState();
			Object tag = activity.loadingHelper.getTag(); // holder
			if (tag != null && tag instanceof ViewHolder) {
				ViewHolder holder = (ViewHolder) tag;
				
				if (state == HttpHandler.State.LOADING) {
					if (position == 0) {
						AppLog.d(TAG, "下载中  ----> 清除 ---");
						StatService.onEvent(activity.getApplicationContext(), "lecture_operate_event", "downloading_clear", 1);
						holder.remove();
					} else if (position == 1) {
						AppLog.d(TAG, "下载中  ----> 暂停 ---");
						StatService.onEvent(activity.getApplicationContext(), "lecture_operate_event", "pause", 1);
						holder.stop();
					}
				} else if (state == HttpHandler.State.STOPPED) {
					if (position == 0) {
						AppLog.d(TAG, "停止/失败  ----> 清除 ---");
						StatService.onEvent(activity.getApplicationContext(), "lecture_operate_event", "pause_clear", 1);
						holder.remove();
					} else if (position == 1) {
						AppLog.d(TAG, "停止/失败  ----> 继续 ---");
						StatService.onEvent(activity.getApplicationContext(), "lecture_operate_event", "continue", 1);
						holder.resume();
					}
				} else {
					AppLog.w(TAG, "在弹出mPopMenu 里  点击 获取到异常状态   state:" + state.toString());
				}
			} else {
				AppLog.w(TAG, "在弹出mPopMenu 里  点击 获取到异常");
			}
			activity.loadingHelper.dismiss();
		}
	}

	class TestClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// As in OperateClickListener, the tagged row root is three levels above the clicked
			// test-review area.
			View parent = (View) v.getParent().getParent().getParent();
			Object tag = parent.getTag();

			if (tag == null || !(tag instanceof ViewHolder)) {
				return;
			}

			ViewHolder holder = (ViewHolder) tag;

			// The review area is visible only for type 50 lectures with status 2; after a network
			// check it selects the lecture in the playlist and opens the test with the lecture id
			// as itemId and withkey set to "1".
			if (holder.getType() == 1) {
				Lecture lecture = holder.getLecture();
				if (!NetworkUtils.isNetworkAvailable(activity)) {
					activity.showNetworkError(activity);
					return;
				}
				Intent intent = new Intent(activity, TestActivity.class);
				intent.putExtra("itemId", lecture.lectureId);
				intent.putExtra("withkey", "1");
				activity.application.lecturePlaylist.selectLecture(lecture);
				activity.startActivity(intent);
			}
		}
	}

}
