/*
 * Builds one row per entry of quiz.options, lettered from A, and lets the user reorder them by
 * tapping two rows; the back and submit buttons pass navigation on to navigationListener. The
 * inflater kept in onCreateView is used again in onActivityCreated to build the rows once the
 * activity exists. optionIcons and optionTexts are filled in option order, so an option's index,
 * its row tag and its slot in both lists all match, and the click listener relies on that.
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
import com.solrifen.zhitu.phone.entity.test.Option;
import com.solrifen.zhitu.phone.ui.test.TestActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordering page. Tapping one option and then another swaps their content and order, so the
 * arrangement is kept in quiz.options and outlives this fragment's views.
 */
public class SortQuizFragment extends BaseTestFragment {
    private TestActivity activity;
    private LayoutInflater inflater;
    OptionClickListener optionListener;
    private View rootView;
    LinearLayout optionsLayout;
    private List<View> optionIcons = new ArrayList<View>();
    private List<TextView> optionTexts = new ArrayList<TextView>();
    /**
     * Index of the option picked first, -1 when none is picked.
     */
    int picked = -1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for onActivityCreated, which inflates every option row with it; when there is no
        // container, no view is built.
        this.inflater = inflater;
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
            // The letter comes from the index: index 0 shows A and index 2 shows C.
            numberText.setText(String.valueOf((char)('A' + i)));

            TextView contentText = (TextView)optionView.findViewById(R.id.radio_item_content);
            contentText.setText(Html.fromHtml(quiz.options.get(i).content));

            // In mode "1" an option standing at its own place is green, any other red.
            if (answerMode.equals("1")) {
                // order counts from 1, so the option at index 0 is in place when its order is 1.
                if (quiz.options.get(i).order == i + 1) {
                    contentText.setTextColor(getResources().getColor(R.color.green));
                } else {
                    contentText.setTextColor(getResources().getColor(R.color.red));
                }
            }

            optionIcons.add(optionView.findViewById(R.id.radio_item_icon));
            optionTexts.add(contentText);
            // The tag holds the index that the click listener reads back to find the option and
            // its entries in optionIcons and optionTexts.
            optionView.setTag(i);
            optionView.setOnClickListener(optionListener);
            optionsLayout.addView(optionView);
        }

        // The first question, order 0, has nothing before it; INVISIBLE hides the back button but
        // keeps its space in the layout.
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

        // Any arrangement is an answer, so the page never blocks on an unanswered toast.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    // The count goes up before the move, and the option listener lets options move
                    // only while this count is not 1.
                    submitCount++;
                    SortQuizFragment.this.goToNext();
                }
            }
        });
    }

    /**
     * Sets the submit label for the next page, asks navigationListener for the next question, and
     * then hides both of this page's buttons.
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
        //跳转下一题
        navigationListener.onAnswerNext();
        submitButton.setVisibility(View.GONE);
        lastButton.setVisibility(View.GONE);
    }

    /**
     * Works in pairs of taps, using picked as the state between them.
     */
    class OptionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int selected = (Integer)v.getTag();
            // Options move only before the first submit and never in mode "1".
            if (submitCount != 1) {
                if (answerMode.equals("1")) {
                    return;
                }
                // The first tap of a pair only marks its icon and remembers the index.
                if (picked == -1) {
                    picked = selected;
                    optionIcons.get(selected).setBackgroundResource(R.drawable.srudy_bt_radiobox_selected);
                    return;
                }
                // The second tap swaps content and order between the two options in quiz.options.
                // For example, picked 0 (X, order 2) and selected 2 (Y, order 1) become 0 (Y,
                // order 1) and 2 (X, order 2). Tapping the same option twice swaps it with itself
                // and only clears the mark.
                Option first = quiz.options.get(picked);
                Option second = quiz.options.get(selected);
                String content = first.content;
                int place = first.order;
                first.content = second.content;
                first.order = second.order;
                second.content = content;
                second.order = place;
                optionTexts.get(picked).setText(Html.fromHtml(first.content));
                optionTexts.get(selected).setText(Html.fromHtml(second.content));
                // Only the first pick's icon was marked, so only that icon is reset, and picked
                // goes back to -1 for the next pair.
                optionIcons.get(picked).setBackgroundResource(R.drawable.srudy_bt_radiobox_normal);
                picked = -1;
            }
        }
    }
}
