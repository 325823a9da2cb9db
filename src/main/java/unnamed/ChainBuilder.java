/*
 * Sets up a transition group with ordering 1 and adds three transitions in sequence: a
 * TransitionCompat(2), a CompatItemAnimator, then a TransitionCompat(1).
 */
package unnamed;

public class ChainBuilder extends TransitionGroup {

    public ChainBuilder() {
        super();
        setOrdering(1);
        addTransition(new TransitionCompat(2))
                .addTransition(new CompatItemAnimator())
                .addTransition(new TransitionCompat(1));

    }

}
