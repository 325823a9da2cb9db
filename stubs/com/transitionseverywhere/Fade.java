// Stand-in for the transitionseverywhere library (com.transitionseverywhere.Fade): the platform fade.
package com.transitionseverywhere;

public class Fade extends Transition {

    public Fade() {
        super(new android.transition.Fade());
    }
}
