/*
 * Shows one single-answer question as lettered options with radio icons, plus back and submit
 * buttons. The chosen index is kept in quiz.radioSelected, and submit is refused while it is -1.
 * In answer mode "1" the stored user choice and the correct option are coloured and clicks are
 * ignored. On submit, saveAnswer writes the choice into each option's userChooseFlag, and then the
 * navigation listener is asked for the next question.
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
import com.solrifen.zhitu.phone.ui.test.TestActivity;

import java.util.ArrayList;
import java.util.List;

public class RadioChoiceFragment extends BaseTestFragment {
    private TestActivity activity;
    private LayoutInflater inflater;
    OptionClickListener optionListener;
    private View rootView;
    LinearLayout optionsLayout;
    private List<View> optionIcons = new ArrayList<View>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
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

        for (int i = 0; i < quiz.options.size(); i++) {
            View optionView = inflater.inflate(R.layout.radio_item, null);

            TextView numberText = (TextView)optionView.findViewById(R.id.radio_item_no);
            char letter = (char)('A' + i);
            numberText.setText(String.valueOf(letter));

            TextView contentText = (TextView)optionView.findViewById(R.id.radio_item_content);
            contentText.setText(Html.fromHtml(quiz.options.get(i).content));

            // Set once for each option marked as an answer, so if several are marked the last one
            // wins. A correct option at index 1 gives "正确答案: B".
            if (quiz.options.get(i).isAnswer.equals("true")) {
                correctAnswerText = "正确答案: " + Character.toString (letter);
            }

            View iconView = optionView.findViewById(R.id.radio_item_icon);

            // Review mode takes radioSelected from the stored flag and colours the chosen option
            // red and the correct one green; green wins when they are the same option.
            if (answerMode.equals("1")) {
                if (quiz.options.get(i).userChooseFlag.equals("true")) {
                    quiz.radioSelected = i;
                }

                if (quiz.options.get(i).userChooseFlag.equals("true")) {
                    contentText.setTextColor(getResources().getColor(R.color.red));
                    iconView.setBackgroundResource(R.drawable.srudy_bt_radiobox_selected);
                }

                if (quiz.options.get(i).isAnswer.equals("true")) {
                    contentText.setTextColor(getResources().getColor(R.color.green));
                }
            }else {
                // Outside review mode the icon follows userChooseFlag, which saveAnswer writes, so
                // returning to a question shows the last submitted choice.
                if (quiz.options.get(i).userChooseFlag.equals("true")) {
                    iconView.setBackgroundResource(R.drawable.srudy_bt_radiobox_selected);
                }
            }

            optionIcons.add(iconView);
            optionView.setTag(i);
            optionView.setOnClickListener(optionListener);
            optionsLayout.addView(optionView);
        }

        // The first question hides the back button but keeps its space, and the last one relabels
        // submit.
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
                // -1 means no option has been clicked or restored in review mode.
                if (quiz.radioSelected == -1) {
                    showUnansweredToast(activity);
                    return;
                }
                // Without a listener the click does nothing and submitCount stays unchanged.
                if (navigationListener != null) {
                    submitCount++;
                    RadioChoiceFragment.this.goToNext();
                }
            }
        });
    }

    /**
     * 跳转到下一题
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
        // The buttons are hidden only after onAnswerNext returns.
        submitButton.setVisibility(View.GONE);
        lastButton.setVisibility(View.GONE);
    }

    private void saveAnswer() {
        // Runs before onAnswerNext. The chosen option's flag is set and the others are cleared, so
        // a changed answer is not drawn next to the old one on return.
        for (int i = 0; i < quiz.options.size(); i++) {
            // With radioSelected 2 and four options, the flags become "false", "false", "true",
            // "false".
            quiz.options.get(i).userChooseFlag = i == quiz.radioSelected ? "true" : "false";
        }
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
                // Every icon is redrawn, so exactly one shows as selected; its index is then
                // stored as the answer.
                for (int i = 0; i < optionIcons.size(); i++) {
                    View iconView = optionIcons.get(i);
                    if (i == selected) {
                        iconView.setBackgroundResource(R.drawable.srudy_bt_radiobox_selected);
                        iconView.setSelected(true);
                    }else {
                        iconView.setBackgroundResource(R.drawable.srudy_bt_radiobox_normal);
                        iconView.setSelected(false);
                    }
                }
                quiz.radioSelected = selected;
            }
        }
    }
}
