/*
 * Presenter contract with start and stop calls; PresenterView is typed by it.
 */
package unnamed;

public interface Presenter
{
    public void start();

    public void stop();
}
