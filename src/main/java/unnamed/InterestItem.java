/*
 * Plain mutable record for one interest choice: a picture link, a title, a selection flag that
 * starts false, and an int index that InterestRepository fills with a string resource id.
 */
package unnamed;

public class InterestItem
{
    private int index;
    private String imageUrl;
    private boolean selected = false;
    private String title;

    public InterestItem()
    {
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
