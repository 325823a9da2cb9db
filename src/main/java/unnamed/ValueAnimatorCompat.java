/*
 * Wraps an AnimatorImpl and forwards every call to it unchanged, so callers never touch the
 * animation engine directly. The package-private constructor takes the impl, and AnimatorFactory
 * is how other code obtains ready wrappers. The impl's callbacks take no arguments. setListener
 * and setOnEnd wrap them in anonymous classes that pass this wrapper to the caller's
 * AnimatorListener or EndCallback, so user code always gets back the ValueAnimatorCompat it
 * registered on.
 */
package unnamed;

import android.view.animation.Interpolator;

/**
 * Public wrapper that hands every call to an AnimatorImpl, so callers only deal with ValueAnimatorCompat and
 * its callback types.
 */
public class ValueAnimatorCompat {

    /**
     * Engine contract that every wrapper call is forwarded to. Its callbacks carry no arguments,
     * and the outer class adds the wrapper reference.
     */
    abstract static class AnimatorImpl {

        /**
         * Start, end and cancel notices raised by the impl; setListener maps each one to the
         * matching AnimatorListener method.
         */
        interface ListenerCallbacks {
            void onStart();
            void onEnd();
            void onCancel();
        }

        /**
         * A single end notice, kept apart from ListenerCallbacks so that an end callback can be
         * registered without a full listener.
         */
        interface CompleteCallback {
            void onComplete();
        }

        abstract void setFloatValues(float from, float to);
        abstract void setDuration(long duration);
        abstract void setInterpolator(Interpolator interpolator);
        abstract void setListener(ListenerCallbacks listener);
        abstract void setEndListener(CompleteCallback onComplete);
        abstract float getFraction();
        abstract int getRepeatCount();
        abstract boolean isRunning();
        abstract long getDuration();
        abstract void start();
        abstract float getProgress();
        abstract void reverse();
        abstract void cancel();
        abstract void setIntValues(int from, int to);
    }

    /**
     * Source of wrappers. The constructor is package-private, so code outside the package gets
     * instances only through a factory like this.
     */
    public interface AnimatorFactory {
        ValueAnimatorCompat createAnimator();
    }

    /**
     * The only state. It is final, so a wrapper stays bound to one impl for its whole life. The
     * constructor does not check it and every method dereferences it, so a non-null impl is
     * required.
     */
    private final AnimatorImpl impl;

    ValueAnimatorCompat(AnimatorImpl impl) {
        this.impl = impl;
    }

    public void start() {
        impl.start();
    }

    public boolean isRunning() {
        return impl.isRunning();
    }

    public void setInterpolator(Interpolator value) {
        impl.setInterpolator(value);
    }

    /**
     * The callback is wrapped so it receives this wrapper instead of the impl. Passing null clears
     * the end listener.
     */
    public void setOnEnd(final EndCallback callback) {
        if(callback != null) {
            // The anonymous class captures both the callback and this wrapper, so the impl keeps
            // them reachable for as long as it holds the end listener.
            impl.setEndListener(new AnimatorImpl.CompleteCallback() {
                @Override
                public void onComplete() {
                    callback.onComplete(ValueAnimatorCompat.this);
                }
            });
        } else {
            impl.setEndListener(null);
        }
    }

    /**
     * Each callback is wrapped to pass this wrapper. Passing null removes the listener from the
     * impl.
     */
    public void setListener(final AnimatorListener listener) {
        if(listener != null) {
            // One adapter forwards all three events. An AnimatorListenerAdapter2 subclass can be
            // passed here to handle only some of them.
            impl.setListener(new AnimatorImpl.ListenerCallbacks() {
                @Override
                public void onStart() {
                    listener.onAnimationStart(ValueAnimatorCompat.this);
                }

                @Override
                public void onEnd() {
                    listener.onAnimationEnd(ValueAnimatorCompat.this);
                }

                @Override
                public void onCancel() {
                    listener.onAnimationCancel(ValueAnimatorCompat.this);
                }
            });
        } else {
            impl.setListener(null);
        }
    }

    public void setIntValues(int from, int to) {
        impl.setIntValues(from, to);
    }

    public int getRepeatCount() {
        return impl.getRepeatCount();
    }

    public void setFloatValues(float from, float to) {
        impl.setFloatValues(from, to);
    }

    /**
     * getFraction and getProgress are separate impl calls; their meaning comes from the impl, not
     * from this wrapper.
     */
    public float getFraction() {
        return impl.getFraction();
    }

    public void setDuration(long value) {
        impl.setDuration(value);
    }

    public void cancel() {
        impl.cancel();
    }

    public float getProgress() {
        return impl.getProgress();
    }

    public void reverse() {
        impl.reverse();
    }

    public long getDuration() {
        return impl.getDuration();
    }

    public interface AnimatorListener {
        /**
         * <p>Notifies the start of the animation.</p>
         *
         * @param animation The started animation.
         */
        void onAnimationStart(ValueAnimatorCompat animation);

        /**
         * <p>Notifies the end of the animation.</p>
         *
         * @param animation The animation which reached its end.
         */
        void onAnimationEnd(ValueAnimatorCompat animation);

        /**
         * <p>Notifies the cancellation of the animation.</p>
         *
         * @param animation The animation which was canceled.
         */
        void onAnimationCancel(ValueAnimatorCompat animation);
    }

    /**
     * No-op base class, so subclasses only override the events they need.
     */
    public static class AnimatorListenerAdapter2 implements AnimatorListener {

        /**
         * Protected, so the adapter can only be created by subclassing it, for example as an
         * anonymous subclass passed to setListener.
         */
        protected AnimatorListenerAdapter2() { }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAnimationStart(ValueAnimatorCompat animation) {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAnimationEnd(ValueAnimatorCompat animation) {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAnimationCancel(ValueAnimatorCompat animation) {
            
        }
    }

    /**
     * setOnEnd wraps this in the impl's CompleteCallback, and it receives the wrapper that fired.
     */
    public interface EndCallback {
        void onComplete(ValueAnimatorCompat animator);
    }
}
