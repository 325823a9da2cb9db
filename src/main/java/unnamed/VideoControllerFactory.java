/*
 * Builds a video controller for a requested type, wraps it with that type in a ControllerHolder,
 * and registers any given listeners on it in order.
 */
package unnamed;

public final class VideoControllerFactory {
    public enum VideoType {
        NORMAL_VIDEO, VR_VIDEO, CONTINUOUS_VIDEO
    }

    public static final class ControllerHolder {
        public VideoType type;
        public PlayerCallback controller;

        public ControllerHolder(VideoType type, PlayerCallback controller) {
            this.type = type;
            this.controller = controller;
        }
    }

    public static ControllerHolder create(final VideoType type, PlayerCallback.PlayerEventListener... listeners) {
        ControllerHolder holder;
        switch (type) {
            case VR_VIDEO:
                holder = new ControllerHolder(type, new VideoFloatPresenter());
                break;
            case NORMAL_VIDEO:
                holder = new ControllerHolder(type, new VideoPlayController());
                break;
            case CONTINUOUS_VIDEO:
                holder = new ControllerHolder(type, new ContinuousVideoController());
                break;
            // All three constants have a case; the default keeps holder definitely assigned and
            // falls back to the plain controller.
            default:
                holder = new ControllerHolder(type, new VideoPlayController());
        }
        // A null varargs array adds nothing.
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                holder.controller.addListener(listeners[i]);
            }
        }
        return holder;
    }
}
