// Stand-in for the GDT (优量汇) ad SDK's DownloadConfirmListener: only the member this app implements.
package com.qq.e.comm.compliance;

import android.app.Activity;

public interface DownloadConfirmListener {
    void onDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack callBack);
}
