/*
 * Binds Course entries to rows that show a cover image, the course name, the teacher's avatar and
 * name, a status badge and an offline cover overlay. Rows are recycled through a CourseViewHolder
 * stored as the view's tag. Images load through the shared ImageLoader, with one placeholder for
 * covers and another for avatars, and relative paths get ApiUrls.baseUrl prepended. Status text
 * comes from the application's formatDuration and truncateDate helpers. Network state is checked
 * through NetworkUtils on every bind to decide whether the overlay shows.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class CourseAdapter extends BaseAdapter {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater inflater;
    private List<Course> courses;
    private Context context;
    private ZhituApplication application;
    /**
     * Cover options: course_suf is the placeholder while loading, for an empty URI and on failure,
     * and images are cached in memory and on disk.
     */
    private DisplayImageOptions courseImageOptions;
    private DisplayImageOptions avatarOptions;

    public CourseAdapter(Context context, List<Course> courses, ZhituApplication application) {
        this.inflater = LayoutInflater.from(context);
        this.courses = courses;
        this.context = context;
        this.application = application;

        // 设定图片显示属性
        this.courseImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.course_suf)
                .showImageForEmptyUri(R.drawable.course_suf)
                .showImageOnFail(R.drawable.course_suf)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        // Avatar options match the cover options except that the avatar drawable is the
        // placeholder.
        this.avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar)
                .showImageForEmptyUri(R.drawable.avatar).showImageOnFail(R.drawable.avatar).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();

    }

    @Override
    public int getCount() {
        return this.courses.size();
    }

    @Override
    public Object getItem(int position) {
        return this.courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Course course = this.courses.get(position);
        CourseViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new CourseViewHolder();

            convertView = this.inflater.inflate(R.layout.course_itemnew, null);
            viewHolder.courseImage = (ImageView) convertView.findViewById(R.id.course_img);
            viewHolder.courseName = (TextView) convertView.findViewById(R.id.course_name);
            viewHolder.coverLayout = (RelativeLayout) convertView.findViewById(R.id.coverlayout);
            viewHolder.statusIcon = (Button) convertView.findViewById(R.id.imageviewstat);
            viewHolder.teacherInfo = (TextView) convertView.findViewById(R.id.textView2);
            viewHolder.teacherHead = (ImageView) convertView.findViewById(R.id.teacherhead);
            viewHolder.statusText = (TextView) convertView.findViewById(R.id.textView3);
            viewHolder.teacherSchool = (TextView) convertView.findViewById(R.id.teacherschool);
            viewHolder.statusLayout = (RelativeLayout) convertView.findViewById(R.id.statlayout);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.statview);

            // The tag is set only when the row is created; recycled views return the same holder
            // through getTag below.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (CourseViewHolder) convertView.getTag();

        }
        // A null cover URL skips the loader call. A URL containing "http" is used as is; any other
        // is appended to ApiUrls.baseUrl, so "/c/1.jpg" becomes ApiUrls.baseUrl + "/c/1.jpg".
        if (course.courseCoverUrl != null) {
            if (course.courseCoverUrl.contains("http")) {
                this.imageLoader.displayImage(course.courseCoverUrl, viewHolder.courseImage, this.courseImageOptions);
            } else {
                this.imageLoader.displayImage(ApiUrls.baseUrl + course.courseCoverUrl, viewHolder.courseImage,
                        this.courseImageOptions);
            }
        }

        // The teacher avatar follows the same null and absolute-or-relative rule, but uses
        // avatarOptions.
        if (course.teacherHeadUrl != null) {

            if (course.teacherHeadUrl.contains("http")) {
                this.imageLoader.displayImage(course.teacherHeadUrl, viewHolder.teacherHead, this.avatarOptions);
            } else {
                this.imageLoader.displayImage(ApiUrls.baseUrl + course.teacherHeadUrl, viewHolder.teacherHead,
                        this.avatarOptions);
            }
        }

        viewHolder.courseName.setText(course.courseSessionName);
        // With a teacher name, the line shows the name, two spaces, then the school name. Without
        // one it shows the fixed text 暂无, and the school name is not shown either.
        if (course.teacherName != null) {
            viewHolder.teacherInfo.setText(course.teacherName + "  " + course.courseSchoolName);
        } else {
            viewHolder.teacherInfo.setText("暂无");
        }

        // The four status checks are separate ifs on the exact values 10, 20, 30 and 40. Each sets
        // the same five views: status line text, layout visibility, icon background, label and
        // label colour. Status 10 shows elapsed over total weeks, so elapsed 3 and total 12 give
        // 已开课3/12周.
        if (course.status == 10) {
            viewHolder.statusText.setText("已开课" + course.courseElapsedWeek + "/" + course.courseTotalWeek + "周");
            viewHolder.statusLayout.setVisibility(View.VISIBLE);
            viewHolder.statusIcon.setBackgroundDrawable(this.context.getResources().getDrawable(
                    R.drawable.stat_conudct));
            viewHolder.statusView.setText("正在进行");
            viewHolder.statusView.setTextColor(this.context.getResources().getColor(R.color.allcolor));
        }
        if (course.status == 20) {
            // Status 20 formats leftTime through application.formatDuration and puts 距离开课还有 before
            // it.
            viewHolder.statusText.setText("距离开课还有" + this.application.formatDuration(course.leftTime));
            viewHolder.statusLayout.setVisibility(View.VISIBLE);
            viewHolder.statusIcon.setBackgroundDrawable(this.context.getResources().getDrawable(
                    R.drawable.stat_upcoming));
            viewHolder.statusView.setText("即将开始");
            viewHolder.statusView.setTextColor(this.context.getResources().getColor(R.color.stat_coming));

        }
        if (course.status == 30) {
            // Status 30 clears the status line and reuses the stat_end icon and colour that status
            // 40 also uses.
            viewHolder.statusText.setText("");
            viewHolder.statusLayout.setVisibility(View.VISIBLE);
            viewHolder.statusIcon.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.stat_end));
            viewHolder.statusView.setText("预发布");
            viewHolder.statusView.setTextColor(this.context.getResources().getColor(R.color.stat_end));

        }
        if (course.status == 40) {
            // Status 40 shows endDate, shortened by application.truncateDate, followed by 结束.
            viewHolder.statusText.setText(this.application.truncateDate(course.endDate) + "结束");
            viewHolder.statusLayout.setVisibility(View.VISIBLE);
            viewHolder.statusIcon.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.stat_end));
            viewHolder.statusView.setText("已结束");
            viewHolder.statusView.setTextColor(this.context.getResources().getColor(R.color.stat_end));

        }

        // The overlay is hidden whenever the network is available. When offline, it shows only if
        // downloadNum is zero or less: offline with downloadNum 2 hides it, and offline with 0
        // shows it.
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            viewHolder.coverLayout.setVisibility(View.GONE);
        } else if (course.downloadNum <= 0) {
            viewHolder.coverLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.coverLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    class CourseViewHolder {
        public ImageView courseImage;
        public TextView courseName;
        public TextView teacherInfo;
        public ImageView teacherHead;
        public TextView teacherSchool;
        public TextView statusText;
        public Button statusIcon;
        public RelativeLayout statusLayout;
        public TextView statusView;
        public RelativeLayout coverLayout;
    }

}
