package unnamed;

import android.view.View;

/**
 * Parent class of holders that have logical components.
 * Provides convenient methods to hook self with a presenter.
 */
public class PresenterHolder extends RecyclerViewHolder implements WellatroHaoContract.View2{
    protected WellatroHaoContract.Presenter presenter;

    @Override
    public void setPresenter(WellatroHaoContract.Presenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    public boolean adjustToolbarPadding() {
        return false;
    }

    public PresenterHolder(View itemView) {
        super(itemView);
    }

    public void bindPresenter(WellatroHaoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * There is nothing to clear here.
     */
    @Override
    public void reset() {
    }
}
