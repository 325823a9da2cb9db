/*
 * Lazily created singleton over one boolean preference: the guide counts as due while the flag is
 * unset, and markAddGroupTipShown sets it for good.
 */
package unnamed;

/**
 * Remembers which one-time guides were shown; the add-group guide is shown once.
 */
public class DialogManager {
    private static final String ADD_GROUP_TIP_SHOWN = "add_group_tip_shown";
    private static DialogManager instance;

    /**
     * synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /** True until the add-group guide was shown once. */
    public boolean isAddGroupTipDue() {
        return !GlobalPreference.getInstance().getBoolean(ADD_GROUP_TIP_SHOWN, false);
    }

    /**
     * Gives the same answer as isAddGroupTipDue under another name.
     */
    public boolean isDisabledTip() {
        return isAddGroupTipDue();
    }

    public void markAddGroupTipShown() {
        GlobalPreference.getInstance().setBoolean(ADD_GROUP_TIP_SHOWN, true);
    }
}
