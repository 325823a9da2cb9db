/*
 * Sends refresh events to listeners through a RefreshWorker; before the first addListener,
 * removeListener, refresh and refreshAt all return without doing anything.
 */
package unnamed;

public class FeedRefresher implements Listenable {
   // created lazily when the first listener is added
   private transient RefreshWorker worker;

   @Override
   public void addListener(Listenable.Listener listener) {
      // Only the null check and the creation are locked; the worker call after the block runs
      // outside the lock.
      synchronized (this) {
         if (worker == null) {
            worker = new RefreshWorker();
         }
      }
      worker.addListener(listener);
   }

   @Override
   public void removeListener(Listenable.Listener listener) {
      synchronized (this) {
         if (worker == null) {
            return;
         }
      }
      worker.removeListener(listener);
   }

   public void refresh() {
      synchronized (this) {
         if (worker == null) {
            return;
         }
      }
      // refresh reports position 0, the same value that refreshAt(0) would send.
      worker.notifyListeners(this, 0, null);
   }

   public void refreshAt(int position) {
      synchronized (this) {
         if (worker == null) {
            return;
         }
      }
      worker.notifyListeners(this, position, null);
   }
}
