package unnamed;

/**
 * Presenter side of the module's view-presenter pairs.
 */
public interface BasePresenter {

    /**
     * start to load data
     */
    void start();
}
