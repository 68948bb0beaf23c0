/*
 * Caches banner images as files under a banners folder in the app's cache directory, named by the
 * caller's file name. Writes go through one single-thread executor, so they run in submission
 * order off the caller's thread. Reads run on the caller's thread and give null when the file
 * cannot be read.
 */
package com.melvaro.minecraftpe.minecraftpeservers.io;

import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BannerUtil {
    
    public static BannerUtil instance = new BannerUtil();
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Does nothing if a file of that name already exists, so each banner is written once until the
     * cache is emptied.
     */
    public final void writeBanner(final byte[] bytes, final String fileName) {
        executorService.submit(new Runnable() {
            public final void run() {
                File banner = getBanner(fileName);
                if(!banner.exists()) {
                    try {
                        // MainActivity.instance must already be set; getBanner depends on it as
                        // well.
                        File dir = new File(MainActivity.instance.getCacheDir() + "/banners");
                        if(!dir.exists()) {
                            // The folder is created on the first write; the size check only
                            // applies once it exists.
                            dir.mkdir();
                        } else {
                            File[] files = dir.listFiles();
                            if(files.length > 100) {
                                // clear the banner cache once it holds more than 100 files
                                for(File f : files) {
                                    f.delete();
                                }
                            }
                        }
                        FileOutputStream fos = new FileOutputStream(banner);
                        fos.write(bytes);
                        fos.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }
    
    public static File getBanner(String fileName) {
        return new File(MainActivity.instance.getCacheDir() + "/banners/", fileName);
    }

    /**
     * Returns the cached bytes, or null if the banner was never written or could not be read.
     */
    public final byte[] readBanner(String fileName) {
        byte[] bytes = null;
        File f = getBanner(fileName);
        try {
            FileInputStream fis = new FileInputStream(f);
            // The array is sized from available() and filled with a single read.
            bytes = new byte[fis.available()];
            fis.read(bytes);
            fis.close();
        } catch (FileNotFoundException ex) {
            bytes = null;
        } catch (IOException ex) {
            bytes = null;
        }
        return bytes;
    }
    
}
