package unnamed;

import java.util.List;

/**
 * Used to notify that chooser fragment has finished it's job
 */
public interface ChooseFragmentCallback {
    /**
     * Notify host activity after Wellatro Hao packages are selected
     * @param selectedPackages selected packages, non-empty list to be ensured
     */
    void onFinishChooseWellatroHao(List<ChannelInfo2> selectedPackages);

    /**
     * Notify host activity after Category list is chosen
     * @param selectedCategories selected categories, non-empty list to be ensured
     */
    void onFinishChooseCategory(List<Category> selectedCategories);

    /**
     * Notify host activity that category choosing should be reset
     */
    void onResetCategory();

    /**
     * Called from the tutorial dialog's left button, which opens the home page.
     */
    void launchHomePage();

    /**
     * Called from the tutorial dialog's right button, which opens the followed Wellatro Hao list.
     */
    void launchWellatroHao();
}
