/*
 * Holds the interest tiles as process-wide static state. initItems builds one InterestItem per
 * index by pairing imageUrls[i] with titles[i], and the adapter then reads, toggles and queries
 * this same list. The methods that change or scan the list are synchronized on the class, so a
 * toggle and the any-selected check never interleave. A second call to initItems appends another
 * full set, because the list is never cleared.
 */
package unnamed;

import java.util.ArrayList;

public class InterestData
{
    /**
     * Sets both the list's initial capacity and the initItems loop bound. It must not exceed the
     * 16 entries in imageUrls and titles, or initItems stops part way with an index error and
     * returns false.
     */
    public static int itemCount = 16;
    public static volatile ArrayList<InterestItem> items = new ArrayList<>(itemCount);
    private static String[] imageUrls =
            {
                    "http://img.example/get-image/0BCVYOTewFc",
                    "http://img.example/get-image/0BD3wZNe1sO",
                    "http://img.example/get-image/0BCWAshAhJQ",
                    "http://img.example/get-image/0BD4473s8kS",
                    "http://img.example/get-image/0BD48XZ9wx6",
                    "http://img.example/get-image/0BD4CxvhbyC",
                    "http://img.example/get-image/0BD4GkaOakC",
                    "http://img.example/get-image/0BD4LRbtaNc",
                    "http://img.example/get-image/0BD4SPBFWPQ",
                    "http://img.example/get-image/0BD4W3rHIoq",
                    "http://img.example/get-image/0BD4ZUiXCSG",
                    "http://img.example/get-image/0BD4dNkfsGG",
                    "http://img.example/get-image/0BD4lxk5IrA",
                    "http://img.example/get-image/0BD4qJy1gxs",
                    "http://img.example/get-image/0BD4x33FCCG",
                    "http://img.example/get-image/0BD4zxcEgro",
            };

    private static String[] titles =
            {
                "时政","娱乐",
                "汽车","军事",
                "财经","科技",
                "篮球","足球",
                "养生","旅游",
                "时尚","育儿",
                "美食","健身",
                "运势","历史",

            };

    public InterestData()
    {
    }

    /**
     * Returns true at the first selected item; an empty list gives false.
     */
    public static synchronized boolean hasSelected()
    {
        for (InterestItem item : items)
        {
            if (item.isSelected()) return true;
        }

        return false;
    }


    /**
     * Flips one item's flag. An out-of-range position is caught, logged and reported as false, and
     * the list is left unchanged.
     */
    public static synchronized boolean toggleItem(int position)
    {
        boolean result = false;
        try
        {
            InterestItem item = items.get(position);
            boolean selected = item.isSelected();
            item.setSelected(!selected);

            result = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static synchronized boolean initItems()
    {
        boolean result = false;
        try
        {
            // New items keep their defaults (unselected, index 0); only picture and title are set
            // here.
            for (int index = 0; index < itemCount; ++index)
            {
                InterestItem item = new InterestItem();
                item.setImageUrl(imageUrls[index]);
                item.setTitle(titles[index]);
                items.add(item);
            }

            result = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }
}
