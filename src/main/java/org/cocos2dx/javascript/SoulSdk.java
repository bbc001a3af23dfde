/*
 * Static entry points the game calls to reach platform services: ads, purchases, sign-in, events,
 * sharing, store review, notifications, scheduled work, clipboard and vibration. Most methods
 * forward to Soul* singletons or AdHelper. Calls that touch UI-bound services are posted to the
 * activity's UI thread with runOnUiThread, so they return before the work runs. Shared state is
 * small: a game-running flag and the last reported exception message. initSdk should precede the
 * ad, pay and area calls, and initGame needs RemoteConfig.init to have run so its map exists.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.ixtafen.policy.Policy;
import com.ixtafen.policy.listener.PolicyListener;
import com.gghelper.boot.AdHelper;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.mmoon.mrxczjd.meta.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.Soul.SoulAd;
import org.cocos2dx.javascript.Soul.SoulArea;
import org.cocos2dx.javascript.Soul.SoulAuth;
import org.cocos2dx.javascript.Soul.SoulEvnt;
import org.cocos2dx.javascript.Soul.SoulGameCenter;
import org.cocos2dx.javascript.Soul.SoulHttp;
import org.cocos2dx.javascript.Soul.SoulPay;
import org.cocos2dx.javascript.Soul.SoulShare;
import org.cocos2dx.javascript.Soul.SoulWebView;
import org.cocos2dx.javascript.Soul.SoulWork;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class SoulSdk {
    /**
     * Plain static flag, written only by setIsRuningGame and read by getIsRuningGame.
     */
    private static boolean isRuningGame = false;

    /**
     * SoulArea is only fetched here so its singleton gets created early, and SoulEvnt is set up
     * last.
     */
    public static void initSdk(){
        SoulPay.getInstance().init();
        SoulAd.getInstance().init();
        SoulArea.getInstance();
        SoulEvnt.init();
    }

    /**
     * Restores cached remote config values from local storage into RemoteConfig's map.
     */
    public static void initGame(){
//        remote config
        RemoteConfig.getInstance().loadLocation();
    }

    public static void auth(String gameService){
        SoulAuth.Instance().authStart(gameService);
    }

    public static void authLogout(){
        SoulAuth.Instance().signOut();
    }

    public static void initGameCenter(FrameLayout _FrameLayout){

        SoulGameCenter.getInstance().init(_FrameLayout);
    }

    /**
     * Posted to the UI thread, so the ad SDK may not be ready when this returns.
     */
    public static void initAds(String key,String ids){
        Log.e("SoulSdk","initAds");
        SDKWrapper.getInstance().getActivity().runOnUiThread(()->SoulAd.getInstance().initAds(key, ids));
    }

    /**
     * Rewarded and interstitial playback and loading go through AdHelper, not SoulAd.
     */
    public static void playReward(){

        AdHelper.showReward();
    }

    private static void playSoulAdReward(){
        SoulAd.getInstance().playReward();
    }

    public static void playInters(){
        AdHelper.showInter();
    }

    private static void showSoulAdInterstitial(){
        SoulAd.getInstance().showInterstitial();
    }

    public static void loadReward()
    {
        AdHelper.loadReward();
    }

    private static void loadSoulAdReward(){
        SoulAd.getInstance().loadReward();
    }

    public static void loadInters()
    {
        AdHelper.loadInter();
    }

    public static void openDebug(){
        SDKWrapper.getInstance().getActivity().runOnUiThread(()->SoulAd.getInstance().debug());
    }

    public static void showPrivatePolicy(){
        AppActivity activity = SDKWrapper.getInstance().getActivity();
        activity.runOnUiThread(()->showPolicyDialog(activity));
    }

    private static void showPolicyDialog(AppActivity pInstance){
        Policy.newDialog(pInstance)
                .setMode(2)
                .setBannerPlacement(Policy.BannerPlacement.Invisible)
                .setPolicyAction(Policy.PolicyAction.ShowDialog)
                .setListener(new PolicyListener() {
                    @Override
                    public void onExit() {
                        Log.e("EwPolicySDK","onExit");
                        SDKWrapper.getInstance().event("SOUl_SDK_PRIVATEPOLICY_FAIL","");
                    }

                    @Override
                    public void onAccept() {
                        Log.e("EwPolicySDK","onAccept");
                        SDKWrapper.getInstance().event("SOUl_SDK_PRIVATEPOLICY_ACCEPT","");
                    }
                }).show();
    }

    /**
     * Message of the most recent postException call, used to drop consecutive duplicates.
     */
    private static String _lastErr = "";
    /**
     * Returns "" when versionName is null or empty, and also when the package lookup throws,
     * because version keeps its initial value.
     */
    public static String getVersion() {
        String version="";
        try {
            PackageManager manager = SDKWrapper.getInstance().getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(SDKWrapper.getInstance().getContext().getPackageName(), 0);
            version  =  info.versionName;
            if(version==null || version.length()<=0) return "";
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return version;
    }

    /**
     * Uploads the message and stack as JSON plus a dump of every local storage entry, but only
     * when msg differs from the previous call's msg. For example, messages A, A, B, A upload A, B,
     * A. _lastErr is updated even when the upload throws, so an identical follow-up is not
     * retried.
     */
    public static void postException(String evt,String msg,String stack){
        if (!_lastErr.equals(msg)){
            JsonObject err_json=new JsonObject();
            err_json.addProperty("message",msg);
            err_json.addProperty("stack",stack);
            String err_result=err_json.toString();

            JsonObject user_data=new JsonObject();
            int len=Cocos2dxLocalStorage.getLength();

            // Walks local storage by index, reading each key and then its value.
            for (int i=0;i<len;i++){
                String key= Cocos2dxLocalStorage.getKey(i);
                user_data.addProperty(key,Cocos2dxLocalStorage.getItem(key));
            }
            Context ctx=SDKWrapper.getInstance().getContext();
            HashMap<String, String> params= new HashMap<String, String>();
            params.put("client_id", ctx.getPackageName());
            params.put("version", getVersion());
            params.put("type", "Android");
            params.put("exception",err_result);
            params.put("user_data",user_data.toString());
            try
            {
                // Failures are caught below and only printed, so the caller never sees an upload
                // error.
                String err_post_result=SoulHttp.postFormData(System.getProperty("soul.exception.url", "https://exceptions.example/api/client/exception"),params);
                Log.e("SoulSdk","err_result: "+err_post_result);
            }
            catch(Exception e)
            {
                System.out.println("上传，发生异常"+e.getMessage());
            }
        }
        _lastErr = msg;
    }

    /**
     * Returns the device's default zone ID, such as "Europe/Paris".
     */
    public static String getLocationTimeZone()
    {

        return TimeZone.getDefault().getID();
    }

    public static String getPrice(String sku) {
        return SoulPay.getInstance().getPrice(sku);
    }

    /**
     * Booleans are returned as 1 or 0 for the game side.
     */
    public static int isCanPay(){
        return SoulPay.getInstance().isCanPay() ? 1:0;
    }

    /**
     * Splits an ampersand-separated list, so "gem_a&gem_b" becomes two SKUs, and queries them on
     * the UI thread.
     */
    public static void getGoodsInfo(String skuList){
        SDKWrapper.getInstance().getActivity().runOnUiThread(()->{
            Log.e("SoulSdk",skuList);
            String[] itemsArray=skuList.split("&");
            SoulPay.getInstance().getGoodsInfo(Arrays.asList(itemsArray));
        });

    }

    public static void pay(String sku){
        SDKWrapper.getInstance().getActivity().runOnUiThread(()-> SoulPay.getInstance().payItem(sku));
    }

    /**
     * Returns 1 only when purchasing is possible and the billing connection is up.
     */
    public static int isConnection(){
        return SoulPay.getInstance().isCanPay() && SoulPay.getInstance().isConnection() ?1:0;
    }

    /**
     * This and the two history queries do nothing when not connected; resumeHistoryOrder differs
     * from queryHistoryOrder only by passing true.
     */
    public static void queryMakeOrder(){
        if (SoulPay.getInstance().isConnection()){
            SoulPay.getInstance().queryMakeOder();
        }
    }

    public static void queryHistoryOrder(){
        if (SoulPay.getInstance().isConnection()){
            SoulPay.getInstance().queryHistoryOder(false);
        }
    }

    public static void resumeHistoryOrder(){
        if (SoulPay.getInstance().isConnection()){
            SoulPay.getInstance().queryHistoryOder(true);
        }
    }

    /**
     * Halves SoulArea's height and truncates, so 75 becomes 37.
     */
    public static int getAreaHeight(){
        return SoulArea.getInstance().getAreaHeight()/2;
    }

    public static void on_event_adjust(String json){
        SoulEvnt.event_adjust(json);
    }

    public static void on_event_object(String evt,String json)
    {
        SoulEvnt.onEventObject(evt,json);
    }

    public static void on_event_um(String evt,String json){
        SoulEvnt.event_um(evt,json);
    }

    public static void on_event_firebase(String evt,String json){
        SoulEvnt.event_firebase(evt,json);
    }

    public static void ShareImage(String filepath) throws FileNotFoundException {
        SoulShare.ShareImage(filepath);
    }

    public static void ShareText(String filepath)
    {
        SoulShare.ShareText(filepath);
    }

    /**
     * Runs the review flow on the UI thread, passing the activity as the context.
     */
    public static void userJudge(){
        final AppActivity activity = SDKWrapper.getInstance().getActivity();
        activity.runOnUiThread(()-> openGooglePlay(activity));
    }

    /**
     * The context must be an Activity, because it is cast when the review flow is launched. The
     * complete listener launches the flow with the returned ReviewInfo or logs the request's
     * exception, while the failure and success listeners only log.
     */
    public static void openGooglePlay(Context context){
        Log.e("SoulSdk" , "openGooglePlay");
        ReviewManager manager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow((Activity) context, reviewInfo);
                flow.addOnCompleteListener(flowTask -> {
                    Log.e("SoulSdk" , "评价完成");
                });

            } else {
                Log.e("SoulSdk" , task.getException().getMessage());
            }
        });
        request.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                Log.e("SoulSdk" , exception.getMessage());
            }
        });
        request.addOnSuccessListener(new OnSuccessListener<ReviewInfo>() {
            @Override
            public void onSuccess(ReviewInfo reviewInfo) {
                Log.e("SoulSdk" , "addOnSuccessListener");
            }
        });
    }

    public static void toWebGame(String url){
        SDKWrapper.getInstance().getActivity().runOnUiThread(()->openWebGame(SDKWrapper.getInstance().getActivity(), url));
    }

    private static void openWebGame(AppActivity activity, String url){
        Intent intent = new Intent(activity, SoulWebView.class);
        intent.putExtra("web_game_name", url);
        activity.startActivity(intent);
    }

    public static void showPrivacy(String urlLink){
        SDKWrapper.getInstance().getActivity().runOnUiThread(()->openPrivacy(SDKWrapper.getInstance().getActivity(), urlLink));
    }

    private static void openPrivacy(AppActivity activity, String urlLink){
        Intent intent = new Intent(activity, PrivacyActivity.class);
        intent.setData(Uri.parse(urlLink));
        activity.startActivity(intent);
    }


    public static void showEmail(String email){
        SDKWrapper.getInstance().getActivity().runOnUiThread(()->openEmail(email, SDKWrapper.getInstance().getActivity()));
    }

    private static void openEmail(String email, AppActivity activity){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"+email));
        activity.startActivity(Intent.createChooser(emailIntent, "Select email application."));
    }

    public static void signInGameCenter(){
        startGameCenterSignIn();
    }

    private static void startGameCenterSignIn(){
        SoulGameCenter.getInstance().startSignInIntent();
    }

    public static void signOutGameCenter(){
        signOutOfGameCenter();
    }

    private static void signOutOfGameCenter(){
        SoulGameCenter.getInstance().signOut();
    }

    /**
     * Score submission is posted to the UI thread.
     */
    public static void submitScore(String key,int score){
        SDKWrapper.getInstance().getActivity().runOnUiThread(()->SoulGameCenter.getInstance().submitScore(key,score));
    }

    public static void vibrate(){
        // Vibrates for 300 milliseconds.
        Log.e("SoulSdk","vibrate");
        ((Vibrator) SDKWrapper.getInstance().getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
    }

    public static void sharegame() throws IOException {

    }

    /**
     * Sets the clipboard on the UI thread as plain text labelled "text".
     */
    public static void copyTextToClipboard( final String string) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {

            @Override

            public void run() {

                final android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager)Cocos2dxHelper.getActivity().getSystemService( Context.CLIPBOARD_SERVICE );

                android.content.ClipData clipData = ClipData.newPlainText("text", string);

                clipboardManager.setPrimaryClip(clipData);
            }
        });
    }

    /**
     * Builds a notification that reopens AppActivity with CLEAR_TOP through an immutable
     * PendingIntent.
     */
    public static void sendNotification(String message,String title) {
        Log.e("Notification",message);
        Intent intent = new Intent(Cocos2dxHelper.getActivity(), AppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(Cocos2dxHelper.getActivity(), 0, intent,
                PendingIntent. FLAG_IMMUTABLE );
        String channelId = Cocos2dxHelper.getActivity().getString(R.string. default_notification_channel_id );
        Uri defaultSoundUri = RingtoneManager.getDefaultUri (RingtoneManager. TYPE_NOTIFICATION );
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder( Cocos2dxHelper.getActivity(), channelId)
                        .setSmallIcon(R.mipmap. ic_launcher )
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel( true )
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        // On Android 8.0 and above the channel is created before posting; re-creating an existing
        // channel has no effect.
        NotificationManager notificationManager =
                (NotificationManager) Cocos2dxHelper.getActivity().getSystemService(Context. NOTIFICATION_SERVICE );
//         Since android Oreo notification channel is needed.
        if (Build. VERSION .SDK_INT >= Build. VERSION_CODES .O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager. IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Fixed ID 0, so each new notification replaces the one still shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Queues a one-time SoulWork request with the given input data and delay, tagged with id.
     */
    public static void addWork(Data builder,int delay,String id){
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SoulWork. class ).setInitialDelay(delay, TimeUnit.SECONDS ).setInputData(builder).addTag(id).build();
        WorkManager.getInstance(Cocos2dxHelper.getActivity()).enqueue(request).getResult();
    }

    /**
     * Packs the text under "body" and "title" as the worker's input data.
     */
    public static void addNotification(String message,String title,int delay,String id) {
        Data.Builder builder=new Data.Builder();
        builder.putString("body",message);
        builder.putString("title",title);
        addWork(builder.build(),delay,id);
    }

    /**
     * Expects the same id string that was passed to addNotification or addWork.
     */
    public static void cancelWork(String id){
        WorkManager.getInstance(Cocos2dxHelper.getActivity()).cancelAllWorkByTag(id);
    }

    public static void setIsRuningGame(boolean value){
        isRuningGame=value;
    }

    public static boolean getIsRuningGame(){
        return isRuningGame;
    }
}
