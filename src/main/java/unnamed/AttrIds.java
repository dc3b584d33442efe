package unnamed;

import com.solrifen.mooc.jsfgxy.R;

/**
 * Attribute ids read by custom views, taken from the app's R.
 */
public final class AttrIds {

    public static final class StyleableIds {
        /**
         * The attribute id set for obtainStyledAttributes. Indexes into the result are the
         * matching R.styleable.RoundProgressBar_* values.
         */
        public static final int[] RoundProgressBar = R.styleable.RoundProgressBar;
    }
}
