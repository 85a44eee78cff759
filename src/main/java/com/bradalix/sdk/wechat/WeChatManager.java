/*
 * Singleton that sends WeChat auth and share requests and routes their results back. bind and
 * share store the caller's listener before sending. WXEntryActivity later passes WeChat's response
 * to onResp, which hands it to the stored listener of the matching type and clears it. Only one
 * bind listener and one share listener are held at a time, so a new request replaces a listener
 * still waiting. The IWXAPI is created once from the manifest app id and reused by every call.
 */
package com.bradalix.sdk.wechat;

import android.content.Context;
import android.text.TextUtils;

import com.bradalix.pay.virtual.utils.LOG;
import com.bradalix.sdk.SDKManager;
import com.bradalix.sdk.bean.SDKShareParam;
import com.garvefen.sdk.SdkUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信绑定与分享；结果由 wxapi.WXEntryActivity 交回 {@link #onResp(BaseResp)}
 */
public class WeChatManager {

    private static final String TAG = "WeChatManager";

    /** 清单 meta-data 中的微信 AppID */
    public static final String WECHAT_APP_ID = "WECHAT_APP_ID";

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static WeChatManager instance;

    /**
     * Built on the first getApi call and kept from then on; later contexts do not change it.
     */
    private IWXAPI api;
    private BindListener bindListener;
    private ShareListener shareListener;

    private WeChatManager() {
    }

    public static synchronized WeChatManager getInstance() {
        if (instance == null) {
            instance = new WeChatManager();
        }
        return instance;
    }

    /**
     * 创建并注册微信接口
     */
    public IWXAPI getApi(Context context) {
        if (api == null) {
            String appId = SdkUtils.getMetaString(context, WECHAT_APP_ID);
            // The application context is used so the cached api holds no Activity reference.
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
            api.registerApp(appId);
        }
        return api;
    }

    /**
     * 微信授权绑定，成功时回调授权 code
     */
    public void bind(BindListener listener) {
        // When WeChat is not installed the caller gets onError at once and no listener is stored.
        IWXAPI wxApi = getInstalledApi();
        if (wxApi == null) {
            listener.onError();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "bind_" + System.currentTimeMillis();
        // Stored before sendReq because the answer arrives later through onResp; if sending fails
        // it is cleared and the caller gets onError immediately.
        bindListener = listener;
        if (!wxApi.sendReq(req)) {
            LOG.e(TAG, "微信授权请求发送失败");
            bindListener = null;
            listener.onError();
        }
    }

    /**
     * 分享网页（有链接时）或文字到微信会话/朋友圈
     */
    public void share(SDKShareParam param, ShareListener listener) {
        IWXAPI wxApi = getInstalledApi();
        if (wxApi == null) {
            listener.onError();
            return;
        }
        WXMediaMessage msg;
        // With a URL, a webpage card is sent with title and description. Without one, plain text
        // is sent, taken from the description or, when that is empty, from the title.
        if (!TextUtils.isEmpty(param.getUrl())) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = param.getUrl();
            msg = new WXMediaMessage(webpage);
            msg.title = param.getTitle();
            msg.description = param.getDescription();
        } else {
            String text = TextUtils.isEmpty(param.getDescription()) ? param.getTitle() : param.getDescription();
            WXTextObject textObject = new WXTextObject();
            textObject.text = text;
            msg = new WXMediaMessage(textObject);
            msg.description = text;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share_" + System.currentTimeMillis();
        req.message = msg;
        // Scene 1 posts to Timeline; any other value, such as 0 or 2, sends to a chat session.
        req.scene = param.getScene() == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        shareListener = listener;
        if (!wxApi.sendReq(req)) {
            LOG.e(TAG, "微信分享请求发送失败");
            shareListener = null;
            listener.onError();
        }
    }

    /**
     * 微信返回结果，交给等待中的监听
     */
    public void onResp(BaseResp resp) {
        LOG.d(TAG, "onResp type=" + resp.getType() + " errCode=" + resp.errCode + " errStr=" + resp.errStr);
        // Each listener is taken and cleared before it is called, so a repeated response finds
        // null and is dropped. Responses of any other type are only logged.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            BindListener listener = bindListener;
            bindListener = null;
            if (listener == null) {
                return;
            }
            // Any errCode other than ERR_OK, such as a user cancel, becomes onError.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                listener.onSuccess(((SendAuth.Resp) resp).code);
            } else {
                listener.onError();
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            ShareListener listener = shareListener;
            shareListener = null;
            if (listener == null) {
                return;
            }
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                listener.onSuccess();
            } else {
                listener.onError();
            }
        }
    }

    private IWXAPI getInstalledApi() {
        // SDKManager's current activity serves as the context if this is the first getApi call.
        IWXAPI wxApi = getApi(SDKManager.getInstance().getActivity());
        if (!wxApi.isWXAppInstalled()) {
            LOG.e(TAG, "未安装微信");
            return null;
        }
        return wxApi;
    }
}
