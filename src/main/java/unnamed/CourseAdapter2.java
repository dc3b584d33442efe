/*
 * Backs a list of course cards from a list of Course entries, reusing recycled rows through a
 * ViewHolder stored as the row tag. Each row loads a cover image and a teacher avatar through the
 * shared Universal Image Loader, prefixing relative paths with ApiUrls.baseUrl, and fills in the
 * name, teacher, school and a status line. A cover overlay depends on the network: it is hidden on
 * Wi-Fi, and off Wi-Fi it is shown only for courses with no downloads.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.entity.Course;

import java.util.List;

public class CourseAdapter2 extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
	/**
	 * The process-wide ImageLoader singleton, shared with the rest of the app rather than created
	 * per adapter.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
    private List<Course> courses;
    private ZhituApplication app;
    private DisplayImageOptions courseImageOptions;
    private DisplayImageOptions teacherHeadOptions;

    public CourseAdapter2(Context context, List<Course> courses, ZhituApplication app) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.courses = courses;
        this.app = app;
        // Both option sets use one placeholder for loading, for an empty URI and for a failed
        // load, and cache in memory and on disk; covers use course_suf and avatars use avatar.
        courseImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.course_suf)
                .showImageForEmptyUri(R.drawable.course_suf)
                .showImageOnFail(R.drawable.course_suf)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();
        teacherHeadOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar)
				.showImageForEmptyUri(R.drawable.avatar)
				.showImageOnFail(R.drawable.avatar)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
    }

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return courses == null ? 0 : courses.size();
	}

	@Override
	public Object getItem(int position) {
		// No bounds or null check here; the list only asks for positions below getCount.
		return courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot be used to tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and findViewById run only for a fresh row; a recycled row gets its cached
        // views back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.course_itemnew, null);
            holder.courseImage = (ImageView) convertView.findViewById(R.id.course_img);
            holder.courseName = (TextView) convertView.findViewById(R.id.course_name);
            holder.coverLayout = (RelativeLayout) convertView.findViewById(R.id.coverlayout);
            holder.teacherNameText = (TextView) convertView.findViewById(R.id.textView2);
			holder.teacherHeadImage=(ImageView) convertView.findViewById(R.id.teacherhead);
			holder.statusText=(TextView)convertView.findViewById(R.id.textView3);
			holder.teacherSchoolText=(TextView) convertView.findViewById(R.id.teacherschool);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

		if (courses.get(position).courseCoverUrl != null) {
			// Any URL containing "http" is used as it is; any other path is appended to
			// ApiUrls.baseUrl, so "/img/a.png" becomes baseUrl + "/img/a.png".
			if (courses.get(position).courseCoverUrl.contains("http")) {
				imageLoader.displayImage(courses.get(position).courseCoverUrl, holder.courseImage, courseImageOptions);
			} else {
				imageLoader.displayImage(ApiUrls.baseUrl + courses.get(position).courseCoverUrl, holder.courseImage, courseImageOptions);
			}
		} else {
			// With no cover URL, the placeholder is set as the background directly and the image
			// loader is skipped.
			holder.courseImage.setBackgroundResource(R.drawable.course_suf);
		}

		// The avatar goes through the same "http" test and base-URL prefixing as the cover; with
		// no URL nothing is loaded.
		if(courses.get(position).teacherHeadUrl!=null){
			if (courses.get(position).teacherHeadUrl.contains("http")) {
				imageLoader.displayImage(courses.get(position).teacherHeadUrl, holder.teacherHeadImage,teacherHeadOptions);
			} else {
				imageLoader.displayImage(ApiUrls.baseUrl+courses.get(position).teacherHeadUrl, holder.teacherHeadImage,teacherHeadOptions);
			}
		}
		holder.courseName.setText(courses.get(position).courseSessionName);
		// Teacher name and school are joined into one text, separated by two spaces.
		holder.teacherNameText.setText(courses.get(position).teacherName+"  "+courses.get(position).courseSchoolName);
		// Status 10 shows elapsed/total weeks: elapsed 3 of 12 gives "已开课3/12周". Status 20 shows
		// the time left and status 40 the end date. Other values leave it empty.
		holder.statusText.setText("");
		if(courses.get(position).status==10){
			//学习中
			holder.statusText.setText("已开课"+courses.get(position).courseElapsedWeek+"/"+courses.get(position).courseTotalWeek+"周");
		}
		if(courses.get(position).status==20){
			//即将开课
			holder.statusText.setText("距离开课还有" + app.formatDuration(courses.get(position).leftTime));
		}
		if(courses.get(position).status==40){
			//课程结束
			holder.statusText.setText(app.truncateDate(courses.get(position).endDate) +  "结束");
		}

        // On Wi-Fi the overlay is always hidden. Off Wi-Fi it shows only when downloadNum is 0 or
        // below, so downloadNum 0 gives VISIBLE and 2 gives GONE.
        if(NetworkUtils.isWifiConnected(context)){
            holder.coverLayout.setVisibility(View.GONE);
        } else {
            if (courses.get(position).downloadNum <= 0) {
                holder.coverLayout.setVisibility(View.VISIBLE);
            } else {
                holder.coverLayout.setVisibility(View.GONE);
            }
        }
		
		return convertView;
	}

    /**
     * Holds the child views found once per inflated row so that later getView calls for the same
     * row skip findViewById.
     */
    class ViewHolder {

        public ImageView courseImage;
        public TextView courseName;
        public RelativeLayout coverLayout;
        public TextView teacherNameText;
        public ImageView teacherHeadImage;
        public TextView teacherSchoolText;
        public TextView statusText;
    }
}
