/*
 * View side of a presenter, which is told through onViewReady that its content is ready.
 */
package unnamed;

public interface PresenterView {
    void onViewReady();
}
