/*
 * Presenter base holding its view; notifyReady tells the view first and the presenter second, and
 * needs attachHost called beforehand.
 */
package unnamed;

public abstract class Presenter<V extends PresenterView> {
    protected V host;

    public void attachHost(V host) {
        this.host = host;
    }

    public void notifyReady() {
        host.onViewReady();
        onPresenterReady();
    }

    protected abstract void onPresenterReady();
}
