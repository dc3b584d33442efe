/*
 * Shows one multiple-answer question as lettered options with checkboxes, plus back and submit
 * buttons. The ticks are kept in quiz.multipleSelecteds, one boolean per option, so rebuilding the
 * fragment for the same quiz restores them. In answer mode "1" the options are drawn from the
 * stored user choices and the correct answers, and clicks are ignored. In any other mode each
 * click toggles an option. Submit is refused until an option has been clicked or pre-ticked; after
 * that goToNext hands control to the navigation listener.
 */
package unnamed;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.entity.test.TestQuiz;
import com.solrifen.zhitu.phone.ui.test.TestActivity;

import java.util.ArrayList;
import java.util.List;

public class MultipleChoiceFragment extends BaseTestFragment {
    private TestActivity activity;
    private LayoutInflater inflater;
    OptionClickListener optionListener;
    private View rootView;
    LinearLayout optionsLayout;
    private List<View> optionIcons = new ArrayList<View>();
    /**
     * Becomes true on any option click, even one that unticks, and stays true, so it does not mean
     * that a tick is currently set.
     */
    boolean hasSelection;

    @Override
    public void setQuiz(TestQuiz quiz, int order, int total, String answerMode) {
        super.setQuiz(quiz, order, total, answerMode);
        // The array is replaced only when it is missing or shorter than the option list, so
        // earlier ticks survive. For 4 options, an existing 4-entry array is kept, while a 3-entry
        // array is replaced by four false entries.
        if (quiz.multipleSelecteds == null || quiz.multipleSelecteds.length < quiz.options.size())
            quiz.multipleSelecteds = new boolean[quiz.options.size()];
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Without a container, no view is built.
        return container == null ? null : inflater.inflate(R.layout.fragment_test_radio_multiple, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView = getView();
        activity = (TestActivity)getActivity();

        optionsLayout = (LinearLayout)rootView.findViewById(R.id.options_layout);
        lastButton = (Button)rootView.findViewById(R.id.last_question_btn);
        submitButton = (Button)rootView.findViewById(R.id.submit_btn);

        optionListener = new OptionClickListener();

        // Options are lettered by index: index 2 gets 'A' + 2, which is 'C'.
        for (int i = 0; i < quiz.options.size(); i++) {
            View optionView = inflater.inflate(R.layout.multiple_item, null);
            TextView numberText = (TextView)optionView.findViewById(R.id.multiple_item_no);
            char letter = (char)('A' + i);
            numberText.setText(String.valueOf(letter));

            TextView contentText = (TextView)optionView.findViewById(R.id.multiple_item_content);
            contentText.setText(Html.fromHtml(quiz.options.get(i).content));

            View iconView = optionView.findViewById(R.id.multiple_item_icon);
            // Review mode overwrites the array from userChooseFlag. Chosen options turn red with a
            // ticked icon and correct ones turn green; a chosen correct option ends up green
            // because that colour is set last.
            if (answerMode.equals("1")) {
                if (quiz.options.get(i).userChooseFlag.equals("true")) {
                    quiz.multipleSelecteds[i] = true;
                }else {
                    quiz.multipleSelecteds[i] = false;
                }

                if (quiz.options.get(i).userChooseFlag.equals("true")) {
                    contentText.setTextColor(getResources().getColor(R.color.red));
                    iconView.setBackgroundResource(R.drawable.srudy_bt_checkbox_selected);
                }

                if (quiz.options.get(i).isAnswer.equals("true")) {
                    contentText.setTextColor(getResources().getColor(R.color.green));
                }
                // In review mode this is set on every pass, so submit is never blocked when the
                // question has at least one option.
                hasSelection = true;
            }else {
                // Outside review mode the ticks come from the array. Both the background and the
                // selected state are set because OptionClickListener toggles on isSelected.
                if (quiz.multipleSelecteds[i]) {
                    iconView.setBackgroundResource(R.drawable.srudy_bt_checkbox_selected);
                    iconView.setSelected(true);
                    hasSelection = true;
                }
            }
            optionIcons.add(iconView);
            // The index tag is how OptionClickListener finds the option's icon and its slot in the
            // array.
            optionView.setTag(i);
            optionView.setOnClickListener(optionListener);
            optionsLayout.addView(optionView);
        }

        // The first question hides the back button but keeps its space (INVISIBLE), and the last
        // one relabels submit.
        if (order == 0) {
            lastButton.setVisibility(View.INVISIBLE);
        }

        if (order == size - 1) {
            submitButton.setText("查看成绩");
        }

        lastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    navigationListener.onAnswerPrevious();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasSelection) {
                    showUnansweredToast(activity);
                    return;
                }
                // Without a listener the click does nothing and submitCount is not raised.
                if (navigationListener != null) {
                    // After the first submit this is 1, which makes OptionClickListener ignore
                    // further clicks.
                    submitCount++;
                    MultipleChoiceFragment.this.goToNext();
                }
            }
        });
    }

    /**
     * Only reached from the submit handler after its listener null check, which is why
     * navigationListener is used here without one.
     */
    @Override
    protected void goToNext() {
        //到了最后一题，按钮变为查看成绩
        if(order == size - 1) {
            lastButton.setVisibility(View.GONE);
            submitButton.setText("查看成绩");
        }else {
            submitButton.setText("下一题");
        }
        saveAnswer();
        //跳转下一题
        navigationListener.onAnswerNext();
        // The buttons are hidden only after the listener has been told to move on.
        submitButton.setVisibility(View.GONE);
        lastButton.setVisibility(View.GONE);
    }

    private void saveAnswer() {
    }

    class OptionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int selected = (Integer)v.getTag();
            // Clicks are ignored when submitCount is exactly 1 (after the first submit) and in
            // review mode.
            if (submitCount != 1) {
                if (answerMode.equals("1")) {
                    return;
                }
                View iconView = optionIcons.get(selected);
                // The icon's selected state is the toggle. The array is updated in step with it,
                // so a rebuilt fragment redraws the same ticks.
                if (iconView.isSelected()) {
                    iconView.setBackgroundResource(R.drawable.srudy_bt_checkbox_normal);
                    iconView.setSelected(false);
                    quiz.multipleSelecteds[selected] = false;
                }else {
                    iconView.setBackgroundResource(R.drawable.srudy_bt_checkbox_selected);
                    iconView.setSelected(true);
                    quiz.multipleSelecteds[selected] = true;
                }
                hasSelection = true;
            }
        }
    }
}
