/*
 * Views accept their presenter and report isAlive, which presenters check before updating them.
 */
package unnamed;

public interface BaseView<T> {

    void setPresenter(T presenter);

    boolean isAlive();

}
