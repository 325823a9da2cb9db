/*
 * View contract that receives a typed presenter and reports whether toolbar padding should be
 * adjusted.
 */
package unnamed;

public interface PresenterView< T extends Presenter>
{
    public void setPresenter(T presenter);

    public boolean adjustToolbarPadding();
}
