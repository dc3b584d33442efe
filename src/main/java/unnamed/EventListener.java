package unnamed;

/**
 * Implemented by the host activity so the fragment on show can hand itself over.
 */
public interface EventListener {
    /**
     * Called with the fragment itself when that fragment is shown.
     */
    void setCurrentFragment(ActivityFragment f);
}
