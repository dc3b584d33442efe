/*
 * Inflates the bar layout in the constructor and asks the subclass, through the abstract hooks,
 * for the title, whether the back and right buttons show, and what their clicks do. The hooks run
 * from the superclass constructor, before the subclass's field initializers, so their answers must
 * not depend on subclass fields. The context comes from AppHelper rather than a page, and
 * getRootView hands the built bar to the page that adds it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A page's title bar: a back button, the title and a right button. Subclasses give the title and
 * the clicks.
 */
public abstract class TitleBar {
    private View rootView;
    private View backButton;
    private View rightButton;

    public TitleBar() {
        // Inflated against a throwaway parent so the bar keeps its layout's width and height.
        rootView = LayoutInflater.from(AppHelper.getContext()).inflate(AppResources.Layout.basis_title_bar, new RelativeLayout(AppHelper.getContext()), false);
        if (isTransparentBackground()) {
            rootView.setBackgroundDrawable(null);
        }
        TextView titleView = (TextView) rootView.findViewById(AppResources.Id.tv_title_bar_title);
        titleView.setText(getTitle());
        // Runs after the title text is set, so a subclass can restyle it or replace the text.
        initTitleView(titleView);

        backButton = rootView.findViewById(AppResources.Id.iv_title_bar_back);
        backButton.setVisibility(isShowBackButton() ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });

        rightButton = rootView.findViewById(AppResources.Id.tv_title_bar_right);
        // Visibility is decided once, here in the constructor; hideRightButton can still hide the
        // button later.
        rightButton.setVisibility(isShowMenu() ? View.VISIBLE : View.GONE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick(v);
            }
        });
    }

    protected abstract String getTitle();

    protected abstract void initTitleView(TextView tvTitle);

    protected boolean isTransparentBackground() {
        return false;
    }

    protected abstract boolean isShowBackButton();

    /** Whether the right button shows. */
    protected abstract boolean isShowMenu();

    protected abstract void onBackClick();

    protected abstract void onRightClick(View button);

    public View getRootView() {
        return rootView;
    }

    public void hideRightButton() {
        rightButton.setVisibility(View.GONE);
    }

    /**
     * Replaces the listener set in the constructor, so onRightClick is no longer called.
     */
    public void setRightButtonClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }
}
