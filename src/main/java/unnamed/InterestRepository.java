/*
 * Lazily created singleton holding five choices; each InterestItem stores a string resource id in
 * its index field and has no title or picture. loadItems fills the list once, guarded by the
 * loaded flag. toggleItem keeps the choice single, because selecting one item clears every other.
 * getItems refuses to return an empty list, so loadItems must run first.
 */
package unnamed;

import com.wellatro.news.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class InterestRepository
{
    public static int itemCount = 5;
    public volatile List<InterestItem> items = new ArrayList<>(itemCount);

    /**
     * Set only after all items are added. If a load fails, the flag stays false and the next
     * loadItems tries again, appending after any items already added.
     */
    AtomicBoolean loaded = new AtomicBoolean(false);
    private static InterestRepository instance;

    private static int[] titleIds =
            {
            R.string.stringStudent,
            R.string.white_collar,
            R.string.Elite,
            R.string.worker,
            R.string.retired,
            };

    private InterestRepository()
    {

    }

    public List<InterestItem> getItems() throws  Exception
    {
        // Throws a checked Exception instead of returning an empty list, so callers must handle
        // the not-loaded case.
        if ( items == null || items.size() == 0 ) throw new Exception( "interestItemBeanArrayList is null" );
        else  return items;
    }

    /**
     * Creates the instance on first call, checking again inside the class lock so that two racing
     * threads cannot both construct one.
     */
    public static InterestRepository getInstance()
    {
        if ( instance == null )
        {
            synchronized( InterestRepository.class )
            {
                if ( instance == null ) instance = new InterestRepository();
            }
        }
        return instance;
    }

    public synchronized boolean hasSelected()
    {
        boolean result = false;
        try
        {
            for (InterestItem item : items)
            {
                if (item.isSelected()) return true;
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns true when the list was already loaded or every item was added. It returns false only
     * when adding failed, such as itemCount exceeding the length of titleIds.
     */
    public synchronized boolean loadItems()
    {
        boolean result = true;

        if ( !loaded.get() ) {
            try {
                for (int index = 0; index < itemCount; ++index) {
                    InterestItem item = new InterestItem();
                    item.setIndex(titleIds[index]);
                    items.add(item);
                }

                loaded.set( true );
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }

        return result;
    }

    public synchronized boolean toggleItem(int position)
    {
        boolean result = false;
        try
        {
            // Example: with item 1 selected, tapping 3 selects 3 and the loop clears 1; tapping 3
            // again deselects it and nothing is selected. At most one item is ever selected.
            boolean selected = !items.get( position ).isSelected();
            items.get( position ).setSelected( selected );
            for ( int index = 0; index < itemCount; ++index )
            {
                if ( index != position && items.get( index ).isSelected() ) items.get( index ).setSelected( false );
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
