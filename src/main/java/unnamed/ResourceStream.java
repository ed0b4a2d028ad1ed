/*
 * Opens either a raw resource, when resid is positive, or a file path. It serves random-access
 * reads by rewinding the stream and skipping forward on each readAt call. After close, readAt
 * returns zero-filled buffers.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 资源流 文件流读取工具类
 */
public class ResourceStream {
    private Context context;

    private InputStream stream;

    public ResourceStream(Context context, int resid, String path) {
        this.context = context;
        // A raw resource wins over the path; if neither applies or the file is missing, stream
        // stays null.
        if (resid > 0) {
            this.stream = this.context.getResources().openRawResource(resid);
        } else if (path != null) {
            try {
                this.stream = new FileInputStream(new File(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void close() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Nulling the stream makes later readAt calls skip reading.
        stream = null;
    }

    /**
     * Always returns a count-sized array, and bytes past a short read, or the whole array on
     * failure, stay zero. For example, readAt(100, 16) rewinds, skips 100 bytes and reads up to
     * 16.
     */
    public byte[] readAt(int pos, int count) {
        byte[] buffer = new byte[count];
        if (stream != null) {
            try {
                // reset() returns a resource stream to its start; a file stream has no reset and
                // goes back through its channel.
                if (stream instanceof FileInputStream) {
                    ((FileInputStream) stream).getChannel().position(0);
                } else {
                    stream.reset();
                }
                stream.skip(pos); // 跳到指定位置
                stream.read(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer;
    }
}
