/*
 * Posts an image or text share to the SKLand app through an ISKLandAPI that the factory creates
 * once per instance. share first checks that the API exists and the app is installed. It then
 * branches on shareType: the image types validate the file, move it into the cache share
 * directory, grant read access to its content uri and send one image, while text sends an empty
 * image list. Both paths read the board id, tag list and launch source from customData and report
 * the API's boolean result through the callback, with 0 on success and 7 on failure.
 */
package com.quadavio.platform.sharesdk.platform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.util.Utils;
import com.quadavio.sklandsdk.ISKLandAPI;
import com.quadavio.sklandsdk.SKLandAPIFactory;
import com.quadavio.sklandsdk.ShareData;
import com.quadavio.sklandsdk.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SKLand extends BasePlatform{

    /**
     * share checks this for null and reports 7 before any other use, so a null from the factory
     * makes every share call fail without throwing.
     */
    private final ISKLandAPI iskLandAPI;
    private final int gameID;
    private final int defaultBoardID;
    /**
     * Holds the single id 9, and getPlatformId returns this same list instance on every call.
     */
    private final ArrayList<Integer> platformKey = new ArrayList<Integer>(Collections.singletonList(9));
    /**
     * 19 × 1024 × 1024 = 19,922,944 bytes; the check uses a strict greater-than, so a file of
     * exactly that size is still accepted.
     */
    private static final int MAX_IMAGE_SIZE = 19 * 1024 * 1024; // 19MB
    public SKLand(Context context, int gameID, int defaultBoardID){
        iskLandAPI = SKLandAPIFactory.INSTANCE.createSKLandAPI(context);
        this.gameID = gameID;
        this.defaultBoardID = defaultBoardID;
    }

    @Override
    public void share(Context context,String shareType, HGShareData shareData, HGShareApiCallback hgShareApiCallback){
        if(iskLandAPI == null){
            hgShareApiCallback.result(7, 0);
            return;
        }

        // The install check runs before the type switch, so even an unsupported type redirects to
        // the download page and reports 6 when the app is absent.
        if(!iskLandAPI.isSKLandInstalled()){
            iskLandAPI.redirectToSKLandDownloadPage();
            hgShareApiCallback.result(6, 0);
            return;
        }

        List<String> imageUris;
        switch (shareType){
            // Both image types share one path, and any title and description are sent along with
            // the single image.
            case "imageAndText":
            case "image":

                // A null or empty path, or one naming no existing file, ends with code 2 before
                // anything is copied.
                if(TextUtils.isEmpty(shareData.getImgPath()) || !(new File(shareData.getImgPath()).exists())){
                    hgShareApiCallback.result(2, 0);
                    return;
                }

                if(new File(shareData.getImgPath()).length() > MAX_IMAGE_SIZE){
                    hgShareApiCallback.result(3, 0);
                    return;
                }

                // move文件到cache下指定目录，并获得uri
                File moved = Utils.moveToCacheShare(context, shareData.getImgPath());
                if(moved == null){
                    hgShareApiCallback.result(7, 0);
                    return;
                }

                Uri uri = Utils.getUriFromFile(context, moved);
                if(uri == null){
                    hgShareApiCallback.result(7 , 0);
                    return;
                }

                // Grants read access on the content uri to the package named here, so the
                // receiving app can open the cached copy.
                context.grantUriPermission("com.quadavio.skland" , uri,Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // A missing title or description becomes an empty string, so ShareData is never
                // given null text.
                String title = !TextUtils.isEmpty(shareData.getTitle())?shareData.getTitle():"";
                String desc = !TextUtils.isEmpty(shareData.getDesc())?shareData.getDesc():"";
                // Starts from the constructor's default and is overridden only by an Integer or a
                // parsable String; for example "12" gives 12, "abc" hits the caught
                // NumberFormatException and keeps the default, and a Long value is ignored.
                int boardId = defaultBoardID;
                List<Tag> tagList = null;
                if(null != shareData.getCustomData()){
                    if(shareData.getCustomData().containsKey("boardId")){
                        Object data = shareData.getCustomData().get("boardId");
                        if(data instanceof Integer){
                            boardId = (int) data;
                        }else if(data instanceof String){
                            try{
                                boardId = Integer.parseInt((String)data);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    // tagList stays null when the key is absent and becomes an empty list when the
                    // value is neither a String nor a JSONArray. It is reset to null when the JSON
                    // is invalid or any element lacks an id or name, so one bad entry drops every
                    // tag; for example [{"id":"1","name":"a"}] yields one Tag.
                    if(shareData.getCustomData().containsKey("tagList")){
                        Object data = shareData.getCustomData().get("tagList");
                        try {
                            tagList = new ArrayList<>();
                            JSONArray jsonArray = null;
                            if(data instanceof String){
                                 jsonArray = new JSONArray((String) data);
                            }else if(data instanceof JSONArray){
                                jsonArray = (JSONArray)data;
                            }else{
                                jsonArray = new JSONArray();
                            }
                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                String id = object.getString("id");
                                String name = object.getString("name");
                                tagList.add(new Tag().copy(id, name));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tagList = null;
                        } catch (Exception e){
                            e.printStackTrace();
                            tagList = null;
                        }
                    }
                }
                // The list holds exactly one entry, the string form of the granted content uri.
                imageUris = new ArrayList<>();
                imageUris.add(uri.toString());
                String launchSource = getLaunchSource(shareData);
                ShareData skLandShareData = new ShareData(
                        title,
                        desc,
                        gameID,
                        boardId,
                        3,
                        null,
                        imageUris,
                        tagList
                );

                // The API's boolean alone picks the callback code: true reports 0, false reports
                // 7.
                boolean result = iskLandAPI.sharePostToSKLand(skLandShareData, launchSource);
                if(result){
                    hgShareApiCallback.result(0, 0);
                }else{
                    hgShareApiCallback.result(7, 0);
                }
                break;
            // Uses the same title, board and tag handling as the image branch, but has no file
            // checks and no uri grant, and sends an empty image list.
            case "text":
                String titleText = !TextUtils.isEmpty(shareData.getTitle())?shareData.getTitle():"";
                String descText = !TextUtils.isEmpty(shareData.getDesc())?shareData.getDesc():"";
                int boardIdText = defaultBoardID;
                List<Tag> tagListText = null;
                if(null != shareData.getCustomData()){
                    if(shareData.getCustomData().containsKey("boardId")){
                        Object data = shareData.getCustomData().get("boardId");
                        if(data instanceof Integer){
                            boardIdText = (int) data;
                        }else if(data instanceof String){
                            try{
                                boardIdText = Integer.parseInt((String)data);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    if(shareData.getCustomData().containsKey("tagList")){
                        Object data = shareData.getCustomData().get("tagList");
                        try {
                            tagListText = new ArrayList<>();
                            JSONArray jsonArray;
                            if(data instanceof String){
                                jsonArray = new JSONArray((String) data);
                            }else if(data instanceof JSONArray){
                                jsonArray = (JSONArray)data;
                            }else{
                                jsonArray = new JSONArray();
                            }
                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                String id = object.getString("id");
                                String name = object.getString("name");
                                tagListText.add(new Tag().copy(id, name));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tagListText = null;
                        }
                    }
                }
                imageUris = new ArrayList<>();
                String launchSourceText = getLaunchSource(shareData);
                ShareData skLandShareDataText = new ShareData(
                        titleText,
                        descText,
                        gameID,
                        boardIdText,
                        3,
                        null,
                        imageUris,
                        tagListText
                );
                boolean resultText = iskLandAPI.sharePostToSKLand(skLandShareDataText, launchSourceText);
                if(resultText){
                    hgShareApiCallback.result(0, 0);
                }else{
                    hgShareApiCallback.result(7, 0);
                }
                break;
            // Any other shareType reports 5 without calling the API.
            default:
                hgShareApiCallback.result(5, 0);
                break;
        }
    }

    /**
     * 从customData中获取启动来源
     */
    private String getLaunchSource(HGShareData shareData) {
        // Only a String under launchSource is used; null customData, an absent key or a non-String
        // value gives an empty string.
        if (shareData.getCustomData() != null && shareData.getCustomData().containsKey("launchSource")) {
            Object launchSource = shareData.getCustomData().get("launchSource");
            if (launchSource instanceof String) {
                return (String) launchSource;
            }
        }
        return "";
    }

    /**
     * Does nothing; share reports every outcome directly through its callback.
     */
    @Override
    public void receiveResult(int type, BaseReceiveData baseReceiveData) {

    }

    @Override
    public String getPlatformName() {
        return "skLand";
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    /**
     * resId is not consulted, so the same capability set is returned for every resource.
     */
    @Override
    public ShareCapability getShareCapability(int resId) {
        return ShareCapability.builder()
                .titleSupported(true)
                .contentSupported(true)
                .extraDataRequired(true)
                .build();
    }
}
