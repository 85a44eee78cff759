// Stand-in for the GDT (优量汇) ad SDK's DownloadConfirmCallBack: a parameter type only; this app
// calls none of its members.
package com.qq.e.comm.compliance;

public interface DownloadConfirmCallBack {
}
