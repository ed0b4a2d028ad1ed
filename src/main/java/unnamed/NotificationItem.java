/*
 * Mutable record for one notification before it is built: icon, intents, text, an ongoing flag,
 * summed byte counts and up to two display names.
 */
package unnamed;

import android.content.Intent;

class NotificationItem {
    long downloadedSize;
    Intent  contentIntent;
    Intent  deleteIntent;
    long    totalSize;
    int     nameCount;
    String[] names;
    String  subText;
    long    id;
    int     iconRes;
    String  text;
    boolean ongoing;

    NotificationItem() {
        this.downloadedSize = 0L;
        this.totalSize = 0L;
        this.nameCount = 0;
        this.names = new String[2];
        this.subText = null;
    }

    /**
     * Adds sizes only when the total is positive and stores at most two names. Calls after the
     * second name only raise nameCount: A, B, C leave names A and B with nameCount 3.
     */
    void accumulate(String title, long downloaded, long total) {
        if(total > 0L) {
            this.totalSize += total;
            this.downloadedSize += downloaded;
        }

        if(this.nameCount < 2) {
            // a title equal to the first one is not counted again
            if(this.nameCount > 0 && this.names[0].equalsIgnoreCase(title)) {
                return;
            }
            this.names[this.nameCount] = title;
        }

        ++this.nameCount;
    }
}
