// Stand-in for the GDT (优量汇) ad SDK's DownloadConfirmCallBack: only the member this app calls.
package com.qq.e.comm.compliance;

public interface DownloadConfirmCallBack {
    void onConfirm();
}
