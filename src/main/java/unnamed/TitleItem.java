package unnamed;

/**
 * The title row of a card list: its title, icon, divider colour (resource ids) and whether the
 * top divider shows (CardTitleViewHolder binds it).
 */
public class TitleItem {
    public String title;
    public int iconRes;
    public int dividerColorRes;
    public boolean showTopDivider;

    public TitleItem(String title, int iconRes, int dividerColorRes) {
        // The top divider is hidden by default.
        this(title, iconRes, dividerColorRes, false);
    }

    public TitleItem(String title, int iconRes, int dividerColorRes, boolean showTopDivider) {
        this.title = title;
        this.iconRes = iconRes;
        this.dividerColorRes = dividerColorRes;
        this.showTopDivider = showTopDivider;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TitleItem titleItem = (TitleItem) o;

        // All four fields must match. Null texts are equal to each other.
        return iconRes == titleItem.iconRes
                && dividerColorRes == titleItem.dividerColorRes
                && showTopDivider == titleItem.showTopDivider
                && !(title != null ? !title.equals(titleItem.title) : titleItem.title != null);

    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + iconRes;
        result = 31 * result + dividerColorRes;
        result = 31 * result + (showTopDivider ? 1 : 0);
        return result;
    }
}
