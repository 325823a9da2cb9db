// Stand-in for the transitionseverywhere library (com.transitionseverywhere.ChangeBounds): the platform bounds
// change.
package com.transitionseverywhere;

public class ChangeBounds extends Transition {

    public ChangeBounds() {
        super(new android.transition.ChangeBounds());
    }
}
