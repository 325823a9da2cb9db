/*
 * Limits how many activities stay open by keeping them in weak-reference lists and finishing the
 * oldest one when a cap is reached. recordActivity classifies an activity by its ActivityType
 * annotation. It appends the activity to an overall list capped at 15 and to a per-type list
 * capped at 6, 4 or 2, and addToList does the eviction. onActivityResumed moves a revisited
 * activity to the tail of its type list so it is evicted last. onActivityDestroyed removes the
 * activity from both lists. All lists belong to the single instance from getInstance and are
 * created on first use.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

import com.wellatro.news.ui.search.SearchChannelActivity;
import com.wellatro.news.util.activityrecycle.ActivityType;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class ActivityRecycleManager {
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private  volatile static ActivityRecycleManager instance;

    /**
     * Holds every recorded activity except navigation-home ones, oldest at the head. Weak
     * references keep this list from holding activities alive, and cleared entries stay until they
     * are polled or removed.
     */
    private LinkedList<WeakReference<Activity>> allActivities;
    /**
     * Each type list stays null until the first activity of its type is recorded, so every reader
     * checks it for null.
     */
    private LinkedList<WeakReference<Activity>> newsContentActivities;
    private LinkedList<WeakReference<Activity>> feedListActivities;
    private LinkedList<WeakReference<Activity>> searchActivities;

    private ActivityRecycleManager() {
    }

    /**
     * Checks once without the lock, then again inside it, so two threads racing past the first
     * check still create only one manager.
     */
    public static ActivityRecycleManager getInstance() {
        if (instance == null) {
            synchronized (ActivityRecycleManager.class) {
                if (instance == null) {
                    instance = new ActivityRecycleManager();
                }
            }
        }

        return instance;
    }

    public void recordActivity(Activity activity) {
        if(activity == null) {
            return;
        }

        ActivityType.ActivityContentType activityType = getActivityContentType(activity);
        // Navigation-home activities are never tracked, so no cap can evict them.
        if(activityType == ActivityType.ActivityContentType.NAVI_HOME_ACTIVITY) {
            return;
        }

        if(allActivities == null) {
            allActivities = new LinkedList<>();
        }
        addToList(activity, allActivities, 15);

        // The activity also goes into its type list and can be evicted by either cap. Untyped
        // activities count only toward the overall cap.
        switch (activityType) {
            case NEWS_CONTENT_ACTIVITY:
                if(newsContentActivities == null) {
                    newsContentActivities = new LinkedList<>();
                }
                addToList(activity, newsContentActivities, 6);
                break;
            case FEED_LIST_ACTIVITY:
                if(feedListActivities == null) {
                    feedListActivities = new LinkedList<>();
                }
                addToList(activity, feedListActivities, 4);
                break;
            case SEARCH_ACTIVITY:
                if(searchActivities == null) {
                    searchActivities = new LinkedList<>();
                }
                addToList(activity, searchActivities, 2);
                break;
            case NAVI_HOME_ACTIVITY:
            case DEFAULT_ACTIVITY:
            default:
                break;
        }

        Logger2.verbose("ActivityRecycleManager", "list size is " + allActivities.size());
    }

    //清理 list 中 最早加入的 Activity
    private void addToList(Activity activity, LinkedList<WeakReference<Activity>> list, int maxCount){
        // An activity that is already finishing, a null list or a non-positive maxCount leaves the
        // list unchanged.
        if(activity == null || activity.isFinishing()) {
            return;
        }
        if(list != null && maxCount > 0){
            // A new SearchChannelActivity finishes every earlier SearchChannelActivity in this
            // list, but those entries stay in the list. It also finishes and removes each live
            // feed-list activity.
            if(activity instanceof SearchChannelActivity){
                for(Iterator<WeakReference<Activity>> it = list.descendingIterator(); it.hasNext();) {
                    WeakReference<Activity> activityRef = it.next();
                    if(activityRef.get() instanceof SearchChannelActivity && !activityRef.get().isFinishing()){
                        activityRef.get().finish();
                    }
                }
                if(feedListActivities!=null) {
                    for (Iterator<WeakReference<Activity>> it = feedListActivities.descendingIterator(); it.hasNext(); ) {
                        WeakReference<Activity> activityRef = it.next();
                        if (!activityRef.get().isFinishing()) {
                            activityRef.get().finish();
                            it.remove();
                        }
                    }
                }
            }
            // --------- remove the earlist activity --------------
            if (list.size() >= maxCount) {
                // Eviction example: the search list, capped at 2, holds [A, B]. Recording C polls
                // A, finishes A if it is still alive, then appends C, giving [B, C]. A cleared
                // reference at the head is dropped without finishing anything.
                WeakReference<Activity> activityWeakReference = list.poll();
                if(activityWeakReference != null && activityWeakReference.get() != null){
                    Activity earliestActivity = activityWeakReference.get();
                    if(!earliestActivity.isFinishing()){
                        try{
                            earliestActivity.finish();
                        }catch (Exception e){

                        }
                    }
                }
            }

            // A new reference is appended even if the activity is already listed, so recording the
            // same activity twice leaves a duplicate.
            list.add(new WeakReference<Activity>(activity));
        }
    }

    /**
     * 把当前 resume 的 activity 移动到对应 list 尾部
     * @param activity
     */
    public void onActivityResumed(Activity activity){
        // Acts only when the newest recorded activity is still alive and differs from the resumed
        // one, which means an older screen came back to the front.
        if(allActivities == null || activity == null || activity.isFinishing() || allActivities.size()<=0||allActivities.getLast()==null||allActivities.getLast().get()==null){
            return;
        }
        Activity lastActivity = allActivities.getLast().get();

        // Only the type list is reordered. allActivities keeps recording order, so the overall cap
        // still evicts by recording time.
        if(lastActivity != null && !lastActivity.isFinishing() && lastActivity != activity){
            ActivityType.ActivityContentType activityType = getActivityContentType(activity);
            switch (activityType) {
                case NEWS_CONTENT_ACTIVITY:
                    if(newsContentActivities != null) {
                        moveToEnd(newsContentActivities,activity);
                    }
                    break;
                case FEED_LIST_ACTIVITY:
                    if(feedListActivities != null) {
                        moveToEnd(feedListActivities,activity);
                    }
                    break;
                case SEARCH_ACTIVITY:
                    if(searchActivities != null) {
                        // Returning to a search activity empties feedListActivities at once into a
                        // local list, then finishes those activities 500 ms later through a
                        // Handler on the calling thread's Looper.
                        if(feedListActivities!=null){
                            Iterator<WeakReference<Activity>> it =feedListActivities.iterator();
                            final LinkedList<WeakReference<Activity>> sList =new LinkedList<>();
                            while (it.hasNext()){
                                sList.add(it.next());
                                it.remove();
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finishAll(sList);
                                }
                            },500);
                        }
                        moveToEnd(searchActivities,activity);
                    }
                    break;
                case NAVI_HOME_ACTIVITY:
                case DEFAULT_ACTIVITY:
                default:
                    break;
            }

        }
    }
     private void finishAll(LinkedList<WeakReference<Activity>> sList){
        for(WeakReference<Activity> la:sList){
            if(la!=null&& la.get()!=null&&!la.get().isFinishing()){
                la.get().finish();
            }

        }

     }
    //移动到list的最后
    private boolean moveToEnd(LinkedList<WeakReference<Activity>> list,Activity activity){
        // Returns true only when the activity was found and moved. An empty list, a cleared tail
        // reference, a finishing activity, an activity already at the tail, or one not in the list
        // all give false.
        if(list == null || list.size() <= 0 || list.getLast()==null || list.getLast().get()==null || activity == null || activity.isFinishing()){
            return false;
        }
        if(list.size() > 0){
            if(list.getLast().get() == activity){//此list末尾就是，不用移动即可
                return false;
            }
            // Scans from the tail and replaces the newest match with a new reference at the end.
            // Returning right after addLast keeps the iterator from being used after the list
            // changed.
            for(Iterator<WeakReference<Activity>> it=list.descendingIterator();it.hasNext();){
                WeakReference<Activity> la = it.next();
                if(la != null && la.get() == activity){
                    it.remove();
                    list.addLast(new WeakReference<Activity>(activity));
                    return true;
                }
            }
        }
        return false;

    }

    public void onActivityDestroyed(Activity activity){
        // An empty or never-created overall list ends the call before any type list is touched.
        if(activity == null || allActivities == null || allActivities.isEmpty()){
            return;
        }
        removeFromList(allActivities,activity);
        ActivityType.ActivityContentType activityType = getActivityContentType(activity);
        switch (activityType) {
            case NEWS_CONTENT_ACTIVITY:
                if(newsContentActivities != null) {
                    removeFromList(newsContentActivities,activity);
                }
                break;
            case FEED_LIST_ACTIVITY:
                if(feedListActivities != null) {
                    removeFromList(feedListActivities,activity);
                }
                break;
            case SEARCH_ACTIVITY:
                if(searchActivities != null) {
                    removeFromList(searchActivities,activity);
                }
                break;
            case NAVI_HOME_ACTIVITY:
            case DEFAULT_ACTIVITY:
            default:
                break;
        }
    }

    public boolean removeFromList(LinkedList<WeakReference<Activity>> list,Activity activity){
        if(list == null || activity == null){
            return false;
        }
        // Matches by identity from the tail and removes only the first match, so an older
        // duplicate stays.
        for(Iterator<WeakReference<Activity>> it=list.descendingIterator();it.hasNext();){
            WeakReference<Activity> la = it.next();
            if(la != null && la.get() == activity){
                it.remove();
                return true;
            }
        }
        return false;
    }

    public ActivityType.ActivityContentType getActivityContentType(Activity a){
        // Uses getAnnotation on the runtime class, so the annotation needs runtime retention.
        // Unannotated activities map to DEFAULT_ACTIVITY, and a null activity throws here.
        ActivityType type = a.getClass().getAnnotation(ActivityType.class);
        if(type != null) {
            return type.contentType();
        }
        else {
            return ActivityType.ActivityContentType.DEFAULT_ACTIVITY;
        }
    }
}
