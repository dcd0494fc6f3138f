/*
 * Downloads a file from a URL once and keeps it in local storage under downloads/, reusing the
 * stored copy on later calls.
 */
package lorvario.common.gdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class NetFileHelper {

    public static final String DOWNLOADS_PREFIX = "downloads/";

    public static FileHandle loadFile(String path, String src) {
        FileHandle r = Gdx.files.local(DOWNLOADS_PREFIX + path);
        // Only a missing local file triggers a download. Nothing is compared with the source, so
        // an existing file is returned unchanged.
        if (!r.exists()) {
            InputStream s = NetFileHelper.getUrlStream(src);
            r.write(s, false);
        }
        return r;
    }

    public static InputStream getUrlStream(String url) {
        try {
            URL u = new URL(url);
            URLConnection c = u.openConnection();
            InputStream r = c.getInputStream();
            return r;
        } catch (MalformedURLException e) {
            throw new RuntimeException(e.getMessage());
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

}
