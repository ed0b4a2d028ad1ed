/*
 * Keeps one status-bar notification in step with download tasks. Callers push tasks through
 * updateNotification or updateNotifications. Active visible tasks (status 0, 1 or 2) go into
 * activeDownloads, and finished visible ones (status 5) are gathered into finishedDownloads, which
 * is reloaded from DownloadController. refreshActive and refreshFinished turn these maps into
 * NotificationItem objects, which showItem renders through NotificationHelper and posts to
 * NotificationCenter under TAG. The progress notification and the failure summary both use id
 * 1003, so each post replaces whatever was shown before.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.iflytek.business.download.DownloadInfoActivity;
import com.iflytek.speechcloud.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DownloadNotificationManager implements DownloadNotifyListener {

    private static final String          TAG = DownloadNotificationManager.class.getSimpleName();
    private              NotificationCenter  notificationCenter;
    /**
     * Cleared and refilled with a single entry keyed 1003 on each showDownloadList call; that
     * value may be null when no item could be built.
     */
    private              HashMap          notificationItems;
    /**
     * Active, visible tasks keyed by task id; an id is removed when its task stops, finishes or is
     * cancelled.
     */
    private              HashMap          activeDownloads;
    /**
     * Finished visible tasks keyed by id; loadFinishedFromStore rebuilds it from
     * DownloadController's task list, and cancelAll empties it.
     */
    private              HashMap          finishedDownloads;
    private              Context          context;

    public DownloadNotificationManager(Context context) {
        this.context = context;
        this.notificationCenter = NotificationCenter.getInstance(context);
        this.notificationItems = new HashMap();
        this.activeDownloads = new HashMap();
        this.finishedDownloads = new HashMap();
    }

    /**
     * Builds the item for one task, or returns null when the task is invisible, or is neither
     * active nor status 4. Active tasks get the system download icon, an ongoing progress item and
     * a text chosen by status: 2, then 1, otherwise 0. A status-4 task gets the app icon, no text
     * and ongoing false. A null title falls back to the task's own title.
     */
    private NotificationItem createActiveItem(String title, DownloadTask task) {
        boolean ongoing = true;
        if(task.isVisible()) {
            int status = task.getStatus();
            int iconRes;
            String text;
            Intent intent;
            if(title == null) {
                title = task.getTitle();
            }

            if(this.isActiveAndVisible(task)) {
                iconRes = android.R.drawable.stat_sys_download;
                Intent emptyIntent = new Intent();
                if(status == 2) {
                    text = this.context.getString(R.string.download_running);
                    intent = emptyIntent;
                } else if(status == 1) {
                    text = this.context.getString(R.string.download_pending);
                    intent = emptyIntent;
                } else {
                    text = this.context.getString(R.string.download_running_paused);
                    intent = emptyIntent;
                }
            } else {
                if(status != 4) {
                    return null;
                }

                iconRes = R.drawable.icon;
                ongoing = false;
                text = null;
                intent = new Intent();
            }

            NotificationItem item = new NotificationItem();
            item.id = 1003L;
            item.iconRes = iconRes;
            item.text = text;
            item.contentIntent = intent;
            item.deleteIntent = null;
            item.ongoing = ongoing;
            // Seeds the item's sizes and first name; sizes are added only when the total is
            // positive, so an unknown total leaves both at 0.
            item.accumulate(title, task.getDownloadedSize(), task.getTotalSize());
            return item;
        } else {
            return null;
        }
    }

    /**
     * Renders and posts an item, ignoring null. The title joins up to two stored names and adds
     * "..." when more than two were counted; names A and B with nameCount 3 give "A, B...".
     * Ongoing items become progress notifications and the rest plain ones, posted under TAG and
     * item.id, so a later post with the same id replaces the earlier notification.
     */
    private void showItem(NotificationItem item) {
        if(item != null) {
            StringBuilder titleBuilder = new StringBuilder(item.names[0]);
            if(item.nameCount > 1) {
                titleBuilder.append(", ");
                titleBuilder.append(item.names[1]);
                if(item.nameCount > 2) {
                    titleBuilder.append("...");
                }
            }

            if(item.ongoing) {
                // With no known total, the text becomes the paused string whatever the task's
                // status is.
                if(item.totalSize <= 0L) {
                    item.text = this.context.getString(R.string.download_running_paused);
                }
            }

            String title = titleBuilder.toString();
            LogUtil.debug(TAG, "NotificationItem title : " + title + " , description : " + item.text + " , id : " + item.id + ", running : " + item.ongoing);
            Notification notification;
            if(item.ongoing) {
                notification = NotificationHelper.createProgressNotification(this.context, item.iconRes, item.contentIntent, item.deleteIntent, title, item.text, item.downloadedSize, item.totalSize);
            } else {
                notification = NotificationHelper.createNotification(this.context, item.iconRes, item.contentIntent, item.deleteIntent, title, item.text);
            }

            this.notificationCenter.notify(TAG, item.id, notification);
        }

    }

    /**
     * Builds one item for the list (the multi-task form when there are several tasks) and posts it
     * as id 1003; an empty list posts nothing and leaves notificationItems as it was.
     */
    private void showDownloadList(List tasks) {
        if(!tasks.isEmpty()) {
            // Clearing first keeps the map to the single 1003 entry, so the loop below shows only
            // this item.
            this.notificationItems.clear();
            NotificationItem item;
            if(tasks.size() > 1) {
                item = this.createMultiActiveItem(tasks);
            } else {
                DownloadTask task = (DownloadTask)tasks.iterator().next();
                LogUtil.debug(TAG, "DownloadInfo type : " + task.getType() + " , visibility : " + task.isVisible() + " , status : " + task.getStatus());
                item = this.createActiveItem(null, task);
            }

            this.notificationItems.put(Long.valueOf(1003L), item);
            Iterator iterator = this.notificationItems.values().iterator();

            while(iterator.hasNext()) {
                NotificationItem current = (NotificationItem)iterator.next();
                LogUtil.logError(TAG, "update download item id : " + current.id);
                this.showItem(current);
            }

        }
    }

    /**
     * Collects the active visible tasks and shows them. When activeDownloads is empty nothing is
     * posted or cancelled; refreshFinished handles that case.
     */
    private void refreshActive() {
        if(!this.activeDownloads.isEmpty()) {
            ArrayList activeList = new ArrayList();
            Iterator iterator = this.activeDownloads.values().iterator();

            while(iterator.hasNext()) {
                DownloadTask task = (DownloadTask)iterator.next();
                // Stored entries are re-checked here, so a task in the map whose status no longer
                // passes is left out of the list.
                if(this.isActiveAndVisible(task)) {
                    activeList.add(task);
                }
            }

            LogUtil.debug(TAG, "active download size : " + activeList.size());
            this.showDownloadList(activeList);
        }

    }

    private void showFinished(List tasks) {
        if(!tasks.isEmpty()) {
            this.showItem(this.createFinishedItem(tasks));
        }

    }

    /**
     * Summarizes finished tasks in one non-ongoing item titled with the app name, with the failure
     * string as text. The content intent opens DownloadInfoActivity with every task id in an
     * extra, and carries the error action when at least one task has status 5. Returns null for a
     * null or empty list.
     */
    private NotificationItem createFinishedItem(List tasks) {
        NotificationItem item;
        if(tasks != null && tasks.size() >= 1) {
            long[] ids = new long[tasks.size()];
            int errorCount = 0;

            int index;
            for(index = 0; index < tasks.size(); ++index) {
                ids[index] = ((DownloadTask)tasks.get(index)).getId();
                if(((DownloadTask)tasks.get(index)).getStatus() == 5) {
                    ++errorCount;
                }
            }

            String appName = this.context.getString(R.string.app_name);
            String failureText = this.context.getString(R.string.download_failure);
            Intent intent = new Intent(this.context, DownloadInfoActivity.class);
            if(errorCount > 0) {
                intent.setAction("com.iflytek.speechcloud.ACTION_SOWNLOAD_ERROR");
            }

            // NEW_TASK lets the activity start from a notification, outside any activity;
            // SINGLE_TOP with CLEAR_TOP reuses an existing DownloadInfoActivity and clears the
            // activities above it instead of stacking a new instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            intent.putExtra("com.iflytek.speechcloud.EXTRA_CLICK_FINISH_ERROR_ID", ids);
            item = new NotificationItem();
            item.id = 1003L;
            item.iconRes = R.drawable.icon;
            item.text = failureText;
            item.contentIntent = intent;
            item.deleteIntent = null;
            item.ongoing = false;
            // Sizes of 0 keep the item's totals at 0; only the app name is recorded as a name.
            item.accumulate(appName, 0L, 0L);
        } else {
            LogUtil.debug(TAG, "createMutiActiveNotification | download info is null or size less 1");
            item = null;
        }

        return item;
    }

    /**
     * Removes the 1003 notification when no active downloads remain, then posts the failure
     * summary for the finished visible tasks, which uses id 1003 again.
     */
    private void refreshFinished() {
        if(this.activeDownloads.size() == 0) {
            LogUtil.debug(TAG, "active download task is 0, remove active notification");
            // Id 1003 takes the direct-cancel branch of cancelNotification, so this call does not
            // recurse back into refreshFinished.
            this.cancelNotification(1003L);
        }

        if(!this.finishedDownloads.isEmpty()) {
            ArrayList finishedList = new ArrayList();
            Iterator iterator = this.finishedDownloads.values().iterator();

            while(iterator.hasNext()) {
                DownloadTask task = (DownloadTask)iterator.next();
                if(this.isFinishedAndVisible(task)) {
                    finishedList.add(task);
                }
            }

            LogUtil.debug(TAG, "finish or error download size : " + finishedList.size());
            this.showFinished(finishedList);
        }

    }

    /**
     * Shows the task with the highest id, titled with a fixed prefix and that task's title, plus
     * the task count when there is more than one task. Returns null when the list is empty or
     * pickLatest finds no task.
     */
    private NotificationItem createMultiActiveItem(List tasks) {
        NotificationItem item = null;
        if(tasks != null && tasks.size() >= 1) {
            DownloadTask latest = this.pickLatest(tasks);
            if(latest != null) {
                String title;
                if(tasks.size() == 1) {
                    title = "\u6b63\u5728\u4e0b\u8f7d" + latest.getTitle();
                } else {
                    title = "\u6b63\u5728\u4e0b\u8f7d" + latest.getTitle() + " , \u5171" + tasks.size() + "\u9879";
                }

                item = this.createActiveItem(title, latest);
            }
        } else {
            LogUtil.debug(TAG, "createMutiActiveNotification | download info is null or size less 1");
            item = null;
        }

        return item;
    }

    /**
     * Rebuilds finishedDownloads from every task DownloadController holds, keeping the visible,
     * non-hidden ones with status 5; a null or empty list leaves the map empty.
     */
    private void loadFinishedFromStore() {
        if(this.finishedDownloads != null) {
            this.finishedDownloads.clear();
        }

        ArrayList storedTasks = DownloadController.getInstance(this.context).getDownloadTasks();
        if(storedTasks != null && storedTasks.size() > 0) {
            Iterator iterator = storedTasks.iterator();

            while(iterator.hasNext()) {
                DownloadTask task = (DownloadTask)iterator.next();
                if(this.isFinishedAndVisible(task)) {
                    this.finishedDownloads.put(Long.valueOf(task.getId()), task);
                }
            }

        }
    }

    /**
     * True for a visible task with status 0, 1 or 2; only these tasks are kept in activeDownloads
     * and drawn with progress.
     */
    private boolean isActiveAndVisible(DownloadTask task) {
        boolean active = false;
        if(task.isVisible()) {
            int status = task.getStatus();
            if(status == 0 || status == 1 || status == 2) {
            	active = true;
            }
        }

        return active;
    }

    // Returns the task with the highest id.
    private DownloadTask pickLatest(List list) {
        // maxId starts at 0, so only positive ids can be picked, and a list whose ids are all 0 or
        // less yields null. Among equal ids the first one seen wins; ids 3, 7, 5 pick 7.
        DownloadTask task = null;
        if(list != null && list.size() != 0) {
            long maxId = 0L;
            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
                DownloadTask tmpTask = (DownloadTask)iterator.next();
                long currentMax;
                if(tmpTask.getId() > maxId) {
                    currentMax = tmpTask.getId();
                } else {
                    // A task that is not newer is dropped by restoring the previous best, so task
                    // and maxId always hold the maximum seen so far.
                    tmpTask = task;
                    currentMax = maxId;
                }
                task = tmpTask;
                maxId = currentMax;
            }
        }

        return task;
    }

    /**
     * True for a visible, non-hidden task with status 5; only these enter finishedDownloads and
     * the failure summary.
     */
    private boolean isFinishedAndVisible(DownloadTask task) {
        boolean b = false;
        if(task.isVisible()) {
            int status = task.getStatus();
            if(!task.isHidden() && status == 5) {
                b = true;
            }
        }

        return b;
    }

    /**
     * Status-4 tasks are the ones createActiveItem renders as a plain, non-ongoing item.
     */
    public boolean isStoppedAndVisible(DownloadTask task) {
        return task.isVisible() && task.getStatus() == 4;
    }

    /**
     * Removes every notification from NotificationCenter and forgets the finished tasks.
     * activeDownloads is kept, so the next refresh can post the progress item again.
     */
    @Override
    public void cancelAll() {
        LogUtil.debug(TAG, "cancelAllNotification");
        this.notificationCenter.cancelAll();
        this.finishedDownloads.clear();
    }

    /**
     * Ids 1001, 1002 and 1003 are notification ids and are cancelled directly. Any other id is
     * taken as a task id: it is removed from the maps, and both notifications are rebuilt from
     * what remains.
     */
    @Override
    public void cancelNotification(long id) {
        LogUtil.debug(TAG, "cancelNotification id = " + id);
        if(id != 1003L && id != 1001L && id != 1002L) {
            // The task is looked up first so that it leaves finishedDownloads only if it still
            // counts as finished and visible.
            DownloadTask task = DownloadManager.getInstance().getTask(id);
            this.activeDownloads.remove(Long.valueOf(id));
            if(task != null && this.isFinishedAndVisible(task)) {
                this.finishedDownloads.remove(Long.valueOf(id));
            }

            this.refreshActive();
            this.refreshFinished();
        } else {
            this.notificationCenter.cancel(TAG, id);
        }

    }

    /**
     * Routes one task by its state. Active tasks are stored and the progress item is redrawn.
     * Finished ones reload the finished set and redraw both items. Stopped ones are dropped, and
     * the 1003 notification is removed once none remain. Invisible ones are cancelled by id.
     * Synchronized so that two updates cannot change the maps at the same time.
     */
    @Override
    public synchronized void updateNotification(DownloadTask task) {
        if(task != null) {
            if(!this.isActiveAndVisible(task)) {
                if(this.isFinishedAndVisible(task)) {
                    LogUtil.debug(TAG, "updateNotification | isFinishOrErrorAndVisible infoId = " + task.getId());
                    // Reloading from the store picks up every finished task, not only this one,
                    // before the active entry is removed.
                    this.loadFinishedFromStore();
                    this.activeDownloads.remove(Long.valueOf(task.getId()));
                    this.refreshActive();
                    this.refreshFinished();
                } else if(this.isStoppedAndVisible(task)) {
                    LogUtil.debug(TAG, "updateNotification | isStoppedAndVisible infoId = " + task.getId());
                    this.activeDownloads.remove(Long.valueOf(task.getId()));
                    if(this.activeDownloads.size() == 0) {
                        this.cancelNotification(1003L);
                    } else {
                        this.refreshActive();
                        this.refreshFinished();
                    }
                } else if(!task.isVisible()) {
                    this.cancelNotification(task.getId());
                } else {
                    this.refreshActive();
                    this.showItem(this.createActiveItem(null, task));
                }
            } else {
                LogUtil.debug(TAG, "updateNotification | isActiveAndVisible infoId = " + task.getId());
                this.activeDownloads.put(Long.valueOf(task.getId()), task);
                this.refreshActive();
            }
        }

    }

    public synchronized void showFinishInstallNotification(DownloadTask task, int status) {
        LogUtil.debug(TAG, "updateFinishInstallNotification");
    }

    /**
     * Batch form: each task goes into activeDownloads, gets cancelled, or joins a list of other
     * visible tasks. The progress item is redrawn once, then each other task gets an item. A
     * status-4 task yields a plain item and any other status yields null, which showItem skips;
     * since all items use id 1003, the last one posted is what remains.
     */
    @Override
    public synchronized void updateNotifications(Collection tasks) {
        if(tasks != null && !tasks.isEmpty()) {
            ArrayList visibleTasks = new ArrayList();
            Iterator iterator = tasks.iterator();

            while(iterator.hasNext()) {
                DownloadTask task = (DownloadTask)iterator.next();
                if(this.isActiveAndVisible(task)) {
                    this.activeDownloads.put(Long.valueOf(task.getId()), task);
                } else if(!task.isVisible()) {
                    this.cancelNotification(task.getId());
                } else {
                    visibleTasks.add(task);
                }
            }

            this.refreshActive();
            iterator = visibleTasks.iterator();

            while(iterator.hasNext()) {
                DownloadTask visibleTask = (DownloadTask)iterator.next();
                this.showItem(this.createActiveItem(null, visibleTask));
            }

        }
    }

    public synchronized void showStartInstallNotification(DownloadTask task) {
        LogUtil.debug(TAG, "updateStartInstallNotification");
    }
}
