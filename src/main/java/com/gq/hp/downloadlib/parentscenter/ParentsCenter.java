/*
 * Shows a bundled web page in a dialog and connects it to the host app through a JavaScript
 * bridge. The state passed to show selects the page: 0 opens the parents page, 1 opens the rest
 * countdown and any other value opens the login page. Rest events from TimeManager open the
 * countdown page unless resting is disabled. A purchase runs toPay, then queryIsBuy, dealIsBuy,
 * preparePay and dealPay, and the host finishes it through onPayResp; the outcome reaches
 * IsBuyListener. Paying and user image upload first check the uid in the login-state JSON; "-1"
 * opens the login page, logined resumes the pending work and closePage cancels it with a false
 * result.
 */
package com.gq.hp.downloadlib.parentscenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gq.hp.downloadlib.commen.DialogWebPage;
import com.gq.hp.downloadlib.commen.LoginStateHolder;
import com.gq.hp.downloadlib.http.HttpSender;
import com.gq.hp.downloadlib.http.IHttpResult;
import com.gq.hp.downloadlib.utils.PermissionsUtil;
import com.gq.hp.downloadlib.utils.SpUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONObject;

public class ParentsCenter extends DialogWebPage {
    private static final String TAG = "ParentsCenter";

    public interface EyesModeListener{
        void onChange(String mode);
    }
    public interface SexListener{
        void loginSex(boolean isMale);
    }
    public interface LikesListener{
        void likes(String likes);
    }
    public interface IsBuyListener{
        void isBuy(boolean isBuy);
    }
    public interface IsLoadListener{
        void isLoad(boolean isLoad);
    }
    /**
     * Bridge object registered with the page in initCaller. It drives page navigation and returns
     * the login-state JSON that toPay, uploadUserImg, logined and getLikesNum parse.
     */
    private H5AndAndroidCaller mCaller;
    /**
     * When false, rest events only log and the countdown page is not opened.
     */
    private boolean mRestEnable = true;
    /**
     * Set by toPay and cleared by dealIsBuy or closePage. While it is set, a "not bought" answer
     * starts an order instead of being reported.
     */
    private boolean isPaying = false;
    /**
     * True while a user image upload waits for login. logined then replays uploadUserImg with the
     * saved arguments below, and closePage reports false instead.
     */
    private boolean isUploaddingUserimg = false;

    private EyesModeListener mEyesModeListener;
    private SexListener sexListener;
    private IsBuyListener isBuyListener;
    private IsLoadListener isLoadListener;

    /**
     * Last order returned by preparePay. dealPay, onPayResp and getAppId read it, so it must be
     * set before a pay response arrives.
     */
    private PrepareBean prepareBean;
    /**
     * Uid of the latest ownership query. preparePay and onPayResp reuse it for the same purchase.
     */
    private String payUid;
    /**
     * Saved upload arguments, so logined can replay the upload after login.
     */
    private String userImgLocalUrl;
    private String gametype;
    /**
     * Stored by changeIcon and read when the picked image comes back through onActivityResult.
     */
    private UploadFileBean uploadIconBean;

    /**
     * isShowAccount is static in PcService, so the most recently constructed instance decides it
     * for all of them.
     */
    public ParentsCenter(Activity activity,boolean isShowAccount) {
        super(activity,"file:///android_asset/dist/index.html");
        PcService.isShowAccount = isShowAccount;
    }

    @Override
    protected void initCaller() {
        // The bridge is exposed to page scripts under the name "android". mCaller must exist
        // before onShow runs, because every state calls into it.
        mCaller =  new H5AndAndroidCaller(activity.getApplication(), mAgentWeb, this);
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", mCaller);
    }

    @Override
    protected void show(int state) {
        super.show(state);
    }

    @Override
    protected void onShow(int state) {
        if(state == 0){
            Log.e(TAG,"家长中心");
            mCaller.enterParentsPage();
        }else if(state == 1){
            // The rest end value from TimeManager is handed to the countdown page; the log prints
            // it next to the current time for comparison.
            long limitTime =  TimeManager.getInstance(activity.getApplication()).getRestEnd();
            Log.e(TAG,"当前"+System.currentTimeMillis()+" 计算:"+limitTime);
            mCaller.enterCountPage(limitTime);
        }else{
            mCaller.enterLoginPage();
        }
    }

    /**
     * Registers the rest listener. If TimeManager reports a value above 1, it fires TimeManager's
     * stored rest listener 2000 ms later on the main looper, so a pending rest opens the countdown
     * once the page is ready. Values of 0 or 1 only log.
     */
    public void init(){
        addRestListener(new TimeManager.RestListener() {
            @Override
            public void onRest() {
                if(mRestEnable){
                    show(1);
                }else{
                    Log.e(TAG,"休息界面被禁用");
                }
            }
        });
        if(ifRest() > 1){
            Log.e(TAG," needrest:");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    TimeManager.getInstance(activity.getApplication()).getRestListener().onRest();
                }
            },2000);
        }else{
            Log.e(TAG," unneedrest:");
        }
    }

    /**
     * Public entry that opens the parents page (state 0).
     */
    public void show(){
        show(0);
    }

    public void setRestEnable(boolean enable){
        mRestEnable = enable;
    }

    /**
     * Writes a static field in LoginStateHolder, so the value is shared across instances and read
     * back by getInitSex.
     */
    public void setSex(boolean isMale){
        LoginStateHolder.mInitSex = isMale;
    }

    /**
     * Returns the saved eyes mode so the caller can apply it at once; the listener only hears
     * later changes.
     */
    public String addEyesModeListener(EyesModeListener mEyesModeListener){
        this.mEyesModeListener = mEyesModeListener;
        return getInitEyesMode();
    }

    private void addRestListener(TimeManager.RestListener mRestListener){
        TimeManager.getInstance(activity.getApplication()).addRestListener(mRestListener);
    }

    protected int ifRest(){
        return TimeManager.getInstance(activity.getApplication()).ifRest();
    }

    /**
     * Notifies the listener first, then persists under "eyesmode", the same key getInitEyesMode
     * reads.
     */
    protected void eyesModeChange(String msg){
        if(mEyesModeListener != null){
            mEyesModeListener.onChange(msg);
        }
        SpUtil.putString(activity,"eyesmode",msg);
    }

    protected void saveTimeLimit(TimeLimitBean timeLimitBean){
        TimeManager.getInstance(activity.getApplication()).saveTimeLimit(timeLimitBean);
    }

    protected boolean getInitSex(){
        return LoginStateHolder.mInitSex;
    }
    /**
     * Returns "-1" when no mode has been saved, or when the saved mode is empty.
     */
    protected String getInitEyesMode(){
        String mode = SpUtil.getString(activity,"eyesmode");
        if(mode != null && !mode.equals("")){
            return mode;
        }else{
            return "-1";
        }
    }

    /**
     * Called after the page reports a login. It always re-queries ownership: with isPaying set the
     * purchase continues, and otherwise the result is just reported. A pending image upload is
     * then replayed.
     */
    protected void logined(String uid){
        if(sexListener != null){
            String loginStateStr = mCaller.getLoginState();
            LoginStateBean loginStateBean  = new Gson().fromJson(loginStateStr , LoginStateBean.class);
            sexListener.loginSex(loginStateBean.getBabySex());
        }
        queryIsBuy(uid);
        if(isUploaddingUserimg) uploadUserImg(userImgLocalUrl,gametype,isLoadListener);
    }

    /**
     * Closing the page ends any pending pay or upload, and each ended one gets a single false
     * callback.
     */
    protected void closePage(){
        if(isPaying){
            isPaying = false;
            if(isBuyListener != null) isBuyListener.isBuy(false);
        }
        if(isUploaddingUserimg){
            isUploaddingUserimg = false;
            if(isLoadListener != null) isLoadListener.isLoad(false);
        }
    }

    public void addSexListener(SexListener sexListener){
        this.sexListener = sexListener;
    }

    /**
     * The flag is set before the login check. That way, after a login opened from here, logined's
     * query sees isPaying and carries on into ordering.
     */
    public void toPay(){
        isPaying = true;
        String loginStateStr = mCaller.getLoginState();
        LoginStateBean loginStateBean  = new Gson().fromJson(loginStateStr , LoginStateBean.class);
        if(loginStateBean.getUid().equals("-1")){
            Toast.makeText(activity, "请您先进行登录", Toast.LENGTH_SHORT).show();
            show(2);
        }else{
            queryIsBuy(loginStateBean.getUid());
        }
    }

    private void queryIsBuy(String uid){
        payUid = uid;
        PcService.queryIsBuy(activity, uid, new PcService.ResultListener<Boolean>() {
            @Override
            public void onSuccess(Boolean isBuy) {
                dealIsBuy(isBuy);
            }
            @Override
            public void onFail(String errmsg) {
                if(isBuyListener != null) isBuyListener.isBuy(false);
            }
        });
    }

    /**
     * Example: if isPaying is set and the query says false, an order is prepared; if it says true,
     * true is reported. If isPaying is not set, the answer is passed straight on.
     */
    private void dealIsBuy(boolean isBuy){
        if(isPaying){
            isPaying = false;
            if(isBuy){
                if(isBuyListener != null) isBuyListener.isBuy(true);
            }else{
                preparePay();
            }
        }else{
            if(isBuyListener != null) isBuyListener.isBuy(isBuy);
        }
    }
    /**
     * The order is used only when the result field equals "ok"; any other result, or a request
     * failure, reports false.
     */
    private void preparePay(){
        PcService.preparePay(activity, payUid, new PcService.ResultListener<PrepareBean>() {
            @Override
            public void onSuccess(PrepareBean data) {
                prepareBean = data;
                if(prepareBean.getResult().equals("ok")){
                    dealPay();
                }else{
                    Log.e(TAG," 预下单请求失败");
                    if(isBuyListener != null) isBuyListener.isBuy(false);
                }
            }
            @Override
            public void onFail(String errmsg) {
                if(isBuyListener != null) isBuyListener.isBuy(false);
            }
        });
    }
    /**
     * Only a failure to start payment is reported here; success arrives later through onPayResp.
     */
    private void dealPay(){
        PcService.dealPay(activity, prepareBean, new PcService.BoolResultListener() {
            @Override
            public void onResp(boolean success) {
                if(!success && isBuyListener != null) isBuyListener.isBuy(false);
            }
        });
    }
    /**
     * The host forwards the pay SDK response here. It is verified against payUid and the stored
     * order before IsBuyListener hears the outcome.
     */
    public void onPayResp(BaseResp baseResp){
        PcService.onPayResp(baseResp, payUid, prepareBean, new PcService.BoolResultListener() {
            @Override
            public void onResp(boolean success) {
                if(isBuyListener != null) isBuyListener.isBuy(success);
            }
        });
    }

    /**
     * Returns null until preparePay has stored an order.
     */
    public String getAppId(){
        String appId = null;
        if(prepareBean != null) appId = prepareBean.getContent().getAppId();
        return appId;
    }
    public void addIsBuyListener(IsBuyListener isBuyListener){
        this.isBuyListener = isBuyListener;
    }

    /**
     * Arguments are saved before the login check so that logined can replay this call. When logged
     * in, the result goes straight to the given listener.
     */
    public void uploadUserImg(String userImgLocalUrl, String gametype, IsLoadListener isLoadListener){
        this.isLoadListener = isLoadListener;
        this.userImgLocalUrl = userImgLocalUrl;
        this.gametype = gametype;
        String loginStateStr = mCaller.getLoginState();
        LoginStateBean loginStateBean  = new Gson().fromJson(loginStateStr , LoginStateBean.class);
        if(loginStateBean.getUid().equals("-1")){
            Toast.makeText(activity,"请先进行登录",Toast.LENGTH_SHORT).show();
            isUploaddingUserimg = true;
            show(2);
        }else{
            isUploaddingUserimg = false;
            PcService.uploadUserImg(activity, loginStateBean.getUid(),userImgLocalUrl, gametype,new PcService.BoolResultListener() {
                @Override
                public void onResp(boolean success) {
                    isLoadListener.isLoad(success);
                }
            });
        }
    }

    /**
     * Keeps the upload target, then starts the permission check and image picker. The picked image
     * returns through onActivityResult.
     */
    protected void changeIcon(UploadFileBean uploadIconBean){
        this.uploadIconBean = uploadIconBean;
        PcService.changeIcon(activity);
    }
    /**
     * Forwards permission results to PermissionsUtil, which runs the callback that changeIcon
     * registered.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,  @NonNull int[] grantResults){
        PermissionsUtil.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // 100 is the request code of the image picker started in PcService.changeIcon
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            uploadIcon(selectedImage);
        }
    }

    /**
     * Decodes and clips the picked image, then uploads it. On success the page reloads its icon;
     * exceptions while decoding are printed and dropped.
     */
    private void uploadIcon(Uri selectedImage){
        try {
            Bitmap bitmap = ImageUtil.getBitmapFormUri(activity,selectedImage);
            bitmap = ImageUtil.clipBitmap(bitmap);
            PcService.uploadIcon(activity, bitmap, uploadIconBean, new PcService.BoolResultListener() {
                @Override
                public void onResp(boolean isSuccess) {
                    if(isSuccess) mCaller.reloadIcon();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Reports "0" when logged out, when the request fails or when the body lacks a readable
     * "count" field. Otherwise it reports the count string returned by the server.
     */
    public void getLikesNum(LikesListener likesListener){
        String loginStateStr = mCaller.getLoginState();
        LoginStateBean loginStateBean  = new Gson().fromJson(loginStateStr , LoginStateBean.class);
        if(loginStateBean.getUid().equals("-1")){
            likesListener.likes("0");
        }else{
            String url = "https://service.example/app/community/getlikenum?uid="+loginStateBean.getUid()+"&from=app_"+ activity.getPackageName();
            HttpSender.doGet(url, new IHttpResult() {
                @Override
                public void success(String response) {
                    try{
                        JSONObject jsonObject = new JSONObject(response);
                        likesListener.likes(jsonObject.getString("count"));
                    }catch (Exception e){
                        likesListener.likes("0");
                    }
                }
                @Override
                public void error(String msg) {
                    likesListener.likes("0");
                }
            });
        }
    }
}
