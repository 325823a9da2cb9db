package unnamed;

/**
 * EventBus payload: whether any interest is selected right now.
 */
public class InterestSelectedEvent
{
    public boolean selected;
}
