/*
 * Abstract base for fragments that each show one quiz question. It holds the question, its
 * zero-based position and the total count, the answer mode, submit state and the back and submit
 * buttons that subclasses look up in their layouts. setQuiz and setNavigationListener have to be
 * called before the view is built, because subclasses read quiz in onActivityCreated. Subclasses
 * implement goToNext and call showUnansweredToast to refuse an empty submit.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.Toast;

import com.solrifen.zhitu.phone.entity.test.TestQuiz;
import com.solrifen.zhitu.phone.ui.test.TestActivity;

public abstract class BaseTestFragment extends Fragment {
    protected TestQuiz quiz;
    /**
     * Zero-based: 0 is the first question and size - 1 is the last one.
     */
    protected int order;
    protected int size;
    protected String answerMode;
    protected String correctAnswerText;
    protected boolean answered;
    /**
     * Subclasses raise this on each accepted submit and ignore option clicks while it equals 1.
     */
    protected int submitCount;
    protected TestActivity.QuizAnswerListener navigationListener;
    protected Button lastButton;
    protected Button submitButton;
    private final String TAG = "BaseTestFragment";

    public void setQuiz(TestQuiz quiz, int order, int size, String answerMode) {
        this.quiz = quiz;
        this.order = order;
        this.size = size;
        this.answerMode = answerMode;
    }

    public void setNavigationListener(TestActivity.QuizAnswerListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    /**
     * 跳转到下一题
     */
    protected abstract void goToNext();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.d("tang", "BaseTestFragment :::::  onCreate() ");
    }

    /**
     * 显示用户没有做当前题目的Toast
     */
    protected void showUnansweredToast(Context context) {
        Toast.makeText(context, "请把当前的题目做完，才可以进入下一题~~", Toast.LENGTH_SHORT).show();
    }
}
