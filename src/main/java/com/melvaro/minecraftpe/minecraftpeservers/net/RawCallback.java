package com.melvaro.minecraftpe.minecraftpeservers.net;

// a callback that never uses JSONArrays, used for binary downloads
public abstract class RawCallback {

    public abstract void onDownload(byte[] downloadBuffer);

    public abstract void onException(Exception exception);

}
