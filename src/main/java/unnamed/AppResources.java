/*
 * Copies resource ids from the app's R into nested holder classes grouped by kind, so callers
 * reach them through these names instead of R. Each constant holds the same int as the R field it
 * names. Renaming or removing a resource in the app means changing the matching line here, or this
 * class stops compiling.
 */
package unnamed;

import com.solrifen.mooc.jsfgxy.R;

/**
 * Resource ids used by the com.module.basis code, taken from the app's R. The Style ids are
 * drawables.
 */
public final class AppResources {

    /**
     * These are layout ids for setContentView or AppHelper.inflate; each must name a file among
     * the app's layouts.
     */
    public static final class Layout {
        public static final int activity_theme = R.layout.activity_theme;
        public static final int basis_default_footer = R.layout.basis_default_footer;
        public static final int basis_message_dialog = R.layout.basis_message_dialog;
        public static final int basis_title_bar = R.layout.basis_title_bar;
        public static final int basis_module_recycle_list = R.layout.basis_module_recycle_list;
        public static final int fragment_base_write_bg = R.layout.fragment_base_write_bg;
        public static final int loading_page_empty = R.layout.loading_page_empty;
        public static final int loading_page_error = R.layout.loading_page_error;
        public static final int loading_page_loading = R.layout.loading_page_loading;
        public static final int pull_to_refresh_footer = R.layout.pull_to_refresh_footer;
    }

    /**
     * These are view ids. findViewById returns null for any id the searched view tree does not
     * contain, so each id works only with a layout that declares it.
     */
    public static final class Id {
        public static final int default_footer_progressbar = R.id.default_footer_progressbar;
        public static final int default_footer_title = R.id.default_footer_title;
        public static final int fl_fragment_container = R.id.fl_fragment_container;
        public static final int iv_back = R.id.iv_back;
        public static final int iv_message_icon = R.id.iv_message_icon;
        public static final int iv_title_bar_back = R.id.iv_title_bar_back;
        public static final int progress_wheel = R.id.progress_wheel;
        public static final int pull_to_refresh_progress = R.id.pull_to_refresh_progress;
        public static final int pull_to_refresh_text = R.id.pull_to_refresh_text;
        public static final int rl_content = R.id.rl_content;
        public static final int rl_custom_container = R.id.rl_custom_container;
        public static final int rl_dialog = R.id.rl_dialog;
        public static final int rl_footer_root = R.id.rl_footer_root;
        public static final int rl_progress = R.id.rl_progress;
        public static final int rl_progress_container = R.id.rl_progress_container;
        public static final int rl_single_message_container = R.id.rl_single_message_container;
        public static final int rl_system_msg_container = R.id.rl_system_msg_container;
        public static final int rl_title_container = R.id.rl_title_container;
        public static final int rv_cancel = R.id.rv_cancel;
        public static final int rv_finish = R.id.rv_finish;
        public static final int rv_list = R.id.rv_list;
        public static final int rv_reload = R.id.rv_reload;
        public static final int split = R.id.split;
        public static final int sv_list_root = R.id.sv_list_root;
        public static final int tv_message = R.id.tv_message;
        public static final int tv_progress_message = R.id.tv_progress_message;
        public static final int tv_progress_value = R.id.tv_progress_value;
        public static final int tv_single_message = R.id.tv_single_message;
        public static final int tv_title_bar_right = R.id.tv_title_bar_right;
        public static final int tv_title_bar_title = R.id.tv_title_bar_title;
        public static final int tv_username = R.id.tv_username;
    }

    /**
     * These are string resource ids, not text; resolve them with AppHelper.getString or
     * Context.getString before showing them.
     */
    public static final class StringRes {
        public static final int affirm = R.string.affirm;
        public static final int cancel = R.string.cancel;
        public static final int help = R.string.help;
        public static final int load_all = R.string.load_all;
        public static final int load_more = R.string.load_more;
        public static final int loosen_load_more = R.string.loosen_load_more;
        public static final int opration_confirm = R.string.opration_confirm;
        public static final int opration_hint = R.string.opration_hint;
        public static final int quit = R.string.quit;
        public static final int settings = R.string.settings;
        public static final int string_help_text = R.string.string_help_text;
    }

    /**
     * This is a color resource id, not a color value. Pass it through AppHelper.getColor before
     * painting, since using the id itself as a color gives an arbitrary color.
     */
    public static final class Color {
        public static final int page_bg = R.color.page_bg;
    }

    /**
     * Every entry here is an R.drawable id despite the class name. Pass it where a drawable
     * resource is expected, such as AppHelper.getDrawable or setBackgroundResource, and never as a
     * theme or style.
     */
    public static final class Style {
        public static final int basis_message_fail_tip = R.drawable.basis_message_fail_tip;
        public static final int basis_message_success_tip = R.drawable.basis_message_success_tip;
        public static final int basis_message_warning_tip = R.drawable.basis_message_warning_tip;
        public static final int basis_view_holder_pressed_bg = R.drawable.basis_view_holder_pressed_bg;
        /**
         * The id is resolved at use time, so the drawable can be swapped in the app's resources
         * without touching this line.
         */
        public static final int default_image = R.drawable.default_image;
        public static final int progress_small = R.drawable.progress_small;
    }
}
