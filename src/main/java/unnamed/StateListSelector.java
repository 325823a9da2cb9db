/*
 * Keeps state specs and their animators in insertion order. updateState switches animators only
 * when the winning entry changes, and it cancels the running animator first. A shared listener
 * clears currentAnimator when that animator ends, so a finished animation is not cancelled or
 * reversed later.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.util.StateSet;

import java.util.ArrayList;

/**
 * Runs the animator mapped to the first state spec that matches the
 * current drawable state.
 */
final class StateListSelector {
    private final ArrayList<StateEntry> stateEntries = new ArrayList<StateEntry>();
    private StateEntry currentEntry = null;
    ValueAnimatorCompat currentAnimator = null;
    /**
     * One listener is shared by every animator; the identity check ignores ends from animators
     * that are no longer current.
     */
    private final ValueAnimatorCompat.AnimatorListener animatorListener = new ValueAnimatorCompat.AnimatorListenerAdapter2()
    {
        @Override
        public void onAnimationEnd(@NonNull ValueAnimatorCompat animation)
        {
            if(currentAnimator == animation)
            {
                currentAnimator = null;
            }
        }
    };

    public void addState(@NonNull int[] as, @NonNull ValueAnimatorCompat animator)
    {
        StateListSelector.StateEntry stateentry = new StateListSelector.StateEntry(as, animator);
        animator.setListener(animatorListener);
        // Entries are tried in the order added, so a specific spec must come before a broader one.
        // An empty spec matches every state and belongs last.
        stateEntries.add(stateentry);
    }

    void updateState(int[] drawableState)
    {
        int count = stateEntries.size();
        StateListSelector.StateEntry entry = null;
        int offset = 0;
        do
        {
            // With no match the loop ends with entry null. For example, with specs [pressed] and
            // [] added in that order, state {focused} picks the second entry; without the empty
            // spec it would pick none.
            if(offset >= count)
            {
                entry = null;
                break;
            }
            entry = stateEntries.get(offset);
            if(StateSet.stateSetMatches(entry.stateSpec, drawableState))
            {
                break;
            }
            offset++;
        } while(true);
        // While the same entry keeps matching nothing restarts, so repeated calls with equal
        // states leave a running animation alone.
        if(entry != currentEntry)
        {
            if(currentEntry != null)
            {
                // The old animation is cancelled before the new one starts; when nothing matches,
                // it is cancelled and none is started.
                cancel();
            }
            currentEntry = entry;
            if(entry != null)
            {
                start(entry);
            }
        }
    }

    private void start(@NonNull StateListSelector.StateEntry entry)
    {
        currentAnimator = entry.animator;
        currentAnimator.start();
    }

    private void cancel()
    {
        if(currentAnimator != null)
        {
            currentAnimator.cancel();
            currentAnimator = null;
        }
    }

    public void jumpToEnd()
    {
        if(currentAnimator != null)
        {
            currentAnimator.reverse();
            // The reference is dropped after reverse, so a later cancel does not touch that
            // animator.
            currentAnimator = null;
        }
    }

    static class StateEntry
    {
        final int stateSpec[];
        final ValueAnimatorCompat animator;

        StateEntry(@NonNull int[] as, @NonNull ValueAnimatorCompat animator2)
        {
            stateSpec = as;
            animator = animator2;
        }
    }

}
