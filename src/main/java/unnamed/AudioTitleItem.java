package unnamed;

/**
 * A header row of the audio page: its title and icon (a drawable resource id); TitleViewHolder
 * binds it.
 */
public class AudioTitleItem {
    public String title;
    public int iconRes;

    public AudioTitleItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    /**
     * Equal when iconRes and title match. Two null titles count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AudioTitleItem that = (AudioTitleItem) o;

        return iconRes == that.iconRes && !(title != null ? !title.equals(that.title) : that.title != null);

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal items hash alike.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + iconRes;
        return result;
    }
}
