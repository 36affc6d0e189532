/*
 * Fetches service cards from the host app, parses them into groups of items and shows each group
 * as a card with two product slots inside a container the caller supplies, loading product images
 * over HTTP. startInitForHag asks the host for "getHagServiceAbility"; its success callback runs
 * parseFromHagJsonData and then updateViewForHagContent. On the UI thread, updateViewForHagContent
 * inflates the cards, fills hagLoadTaskList and sends image requests through sendHttpRequestFor.
 * The shared hagImgCallback matches each image response to a task by request tag. Every card slot
 * and "more" link opens HagDisplayActivity through one listener that reads the title and URL from
 * an Intent stored as the view's tag.
 */
package com.dralanix.xdsplugin.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.act.BaseActivity;
import com.dralanix.xdsplugin.act.HagDisplayActivity;
import com.dralanix.xdsplugin.util.LogUtil;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;
import com.huawei.smarthome.plugin.communicate.ICallback;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HagManager {

    private static final String TAG = HagManager.class.getSimpleName() + "_DEBUG";

    /**
     * Held weakly so that a pending host or HTTP callback does not keep the activity alive. The
     * click listener and updateViewForHagContent check get() for null and skip their work once the
     * activity is gone.
     */
    private final WeakReference<BaseActivity> activity;
    /**
     * One listener is shared by every card slot and "more" link. It works only because each of
     * those views carries an Intent tag holding TAG_HAG_TITLE and TAG_HAG_URL.
     */
    private final View.OnClickListener hagClickListener;

    /**
     * These extra keys are used both on the tag Intents and on the Intent that starts
     * HagDisplayActivity, so the same keys travel from the card to the display screen.
     */
    public static final String TAG_HAG_TITLE = "tag_hag_title";
    public static final String TAG_HAG_URL = "tag_hag_url";

    /**
     * Holds one task per filled product slot. It is rebuilt on each view update and searched by
     * hagImgCallback to find which ImageView a downloaded image belongs to.
     */
    private final List<HagLoadTask> hagLoadTaskList;
    /**
     * A single callback serves every image request and tells them apart only by the request tag.
     */
    private final Callback hagImgCallback;
    private final OkHttpClient okHttpClient;

    public HagManager(final BaseActivity activity) {
        this.activity = new WeakReference<> (activity);
        this.hagClickListener = view -> {
            try {
                String hagTitle = null;
                String hagWebUrl = null;
                Object tagObj = view.getTag();
                if (tagObj != null) {
                    // A non-null tag is cast to Intent; a tag of any other type throws
                    // ClassCastException, which the catch at the end logs.
                    Intent intent = (Intent) tagObj;
                    hagTitle = intent.getStringExtra(TAG_HAG_TITLE);
                    hagWebUrl = intent.getStringExtra(TAG_HAG_URL);
                }
                // Without a URL nothing is opened. A missing or empty title is allowed and only
                // leaves that extra off the launch Intent.
                if (hagWebUrl == null || hagWebUrl.isEmpty()) {
                    LogUtil.writeLog(TAG, "checked webUrl is invalid in hag data.[★]");
                    return;
                }
                if (this.activity.get() != null) {
                    Intent intent = new Intent(this.activity.get(), HagDisplayActivity.class);
                    if (hagTitle != null && !hagTitle.isEmpty()) {
                        intent.putExtra(TAG_HAG_TITLE, hagTitle);
                    }
                    intent.putExtra(TAG_HAG_URL, hagWebUrl);
                    this.activity.get().startActivity(intent);
                }
            } catch (Exception e) {
                LogUtil.writeLog(TAG, e.toString());
            }
        };
        this.hagLoadTaskList = new ArrayList<> ();
        this.hagImgCallback = new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                // Request and exception are checked for null before logging. A failed download is
                // only logged, so the slot keeps whatever image it already showed.
                String tag = request == null ? "" : "tag=" + request.tag() + ",";
                String exStr = "e=";
                exStr += e != null ? e.toString() : "";
                String logStr = "onFailure().(" + tag + exStr + ")";
                Log.e(TAG, logStr);
            }

            @Override
            public void onResponse(final Response response) {
                ResponseBody body = null;
                try {
                    // sendHttpRequestFor tags each request with the task's tag, so the tag is cast
                    // back to String here to look the task up.
                    String tag = (String) response.request().tag();
                    body = response.body();
                    // Linear search over the current tasks: the first task whose tag equals the
                    // request tag consumes the body.
                    for (HagLoadTask hagLoadTask : hagLoadTaskList) {
                        if (hagLoadTask.getTag().equals(tag)) {
                            byte[] pData = body.bytes();
                            // decodeByteArray returns null for bytes it cannot decode as an image.
                            // In that case a null bitmap is stored and the check below leaves the
                            // view untouched.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(pData, 0, pData.length);
                            hagLoadTask.setImgBitmap(bitmap);
                            if (hagLoadTask.getImgView() != null && hagLoadTask.getImgBitmap() != null) {
                                // This callback runs on an OkHttp worker thread, and views may
                                // only be changed on the UI thread, so the bitmap is posted there.
                                HagManager.this.activity.get().runOnUiThread(() -> {
                                    try {
                                        hagLoadTask.getImgView().setImageBitmap(hagLoadTask.getImgBitmap());
                                    } catch (Exception e2) {
                                        LogUtil.writeLog(TAG, e2.toString());
                                    }
                                });
                            }
                            // the response body can only be read once
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                } finally {
                    // Closing in finally releases the response whether a task matched, no task
                    // matched, or decoding threw.
                    if (body != null) {
                        try {
                            body.close();
                        } catch (IOException e2) {
                            LogUtil.writeLog(TAG, e2.toString());
                        }
                    }
                }
            }
        };
        this.okHttpClient = new OkHttpClient();
    }

    /**
     * The lock covers only building and sending the request; the ICallback methods are not
     * synchronized themselves. Any exception while building the request, for example while reading
     * the device from ConstData, is logged and no call is made.
     */
    public synchronized void startInitForHag(final ViewGroup lay_hag_content) {
        LogUtil.writeLog(TAG, "try start hag process.");
        try {
            LogUtil.writeLog(TAG, "start req for original hag data.");
            final JSONObject jsonParam = new JSONObject();
            jsonParam.put("functionName", "getHagServiceAbility");
            jsonParam.put("accessId", ConstData.get().getDevice().getAccessId());
            jsonParam.put("deviceId", ConstData.get().getDevice().getDeviceId());
            jsonParam.put("productId", ConstData.get().getDevice().getProductId());
            LogUtil.writeLog(TAG, "try req for call getHagServiceAbility().");
            // Only onSuccess touches the view. onFailure just logs, so the container keeps its
            // previous contents and visibility.
            HostRemoteControlManager.getInstance().call(jsonParam.toString(), new ICallback() {
                @Override
                public void onSuccess(final int errCode, final String errMsg, final String response) {
                    try {
                        String logStr = "call getHagServiceAbility() onSuccess.";
                        logStr += "(errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response + ")";
                        LogUtil.writeLog(TAG, logStr);
                        // errCode is not checked: any response that reaches onSuccess is parsed.
                        // Unparseable data yields an empty list, which updateViewForHagContent
                        // turns into a hidden container.
                        List<HagGroup> hagDataList = parseFromHagJsonData(response);
                        LogUtil.writeLog(TAG, "parse end and update view for hag.");
                        updateViewForHagContent(hagDataList, lay_hag_content);
                        LogUtil.writeLog(TAG, "update view for hag end.");
                    } catch (Exception e) {
                        LogUtil.writeLog(TAG, e.toString());
                    }
                }

                @Override
                public void onFailure(final int errCode, final String errMsg, final String response) {
                    String logStr = "call getHagServiceAbility() onFailure.";
                    logStr += "(errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response + ")";
                    LogUtil.writeLog(TAG, logStr + "[★]");
                }
            });
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    /**
     * Expects a JSON array of groups, each with "ability" and "items". Nested try blocks make a
     * failure skip only its own item or group, and an outer failure returns whatever was gathered
     * so far. Only groups of type "ImageGridTemplate" with a non-empty gridContent are kept.
     * Example: for three groups where the second lacks "ability", groups one and three are
     * returned.
     */
    private List<HagGroup> parseFromHagJsonData(final String response) {
        List<HagGroup> hagDataList = new ArrayList<> ();
        try {
            LogUtil.writeLog(TAG, "start parse hag data.");
            final JSONArray jsonArr = new JSONArray(response);
            final int hagGroupCount = jsonArr.length();
            for (int i = 0; i < hagGroupCount; i ++) {
                try {
                    final HagGroup hagGroup = new HagGroup();
                    JSONObject hagGroupJson = jsonArr.getJSONObject(i);
                    JSONObject abilityJson = hagGroupJson.getJSONObject("ability");
                    hagGroup.setAbilityName(abilityJson.getString("name"));
                    hagGroup.setLanguage(abilityJson.getString("language"));
                    JSONObject itemsJson = hagGroupJson.getJSONObject("items");
                    String type = itemsJson.getString("type");
                    if ("ImageGridTemplate".equals(type)) {
                        JSONObject contentJson = itemsJson.getJSONObject("content");
                        JSONArray gridContentJsonArr = contentJson.getJSONArray("gridContent");
                        // moreInfoLink is optional. If reading it fails, the more-info fields stay
                        // unset but the group is still kept.
                        if (contentJson.has("moreInfoLink")) {
                            try {
                                JSONObject moreInfoJson = contentJson.getJSONObject("moreInfoLink");
                                hagGroup.setMoreInfoText(moreInfoJson.getString("buttonText"));
                                hagGroup.setMoreInfoUrl(moreInfoJson.getString("webURL"));
                            } catch (Exception e) {
                                LogUtil.writeLog(TAG, e.toString());
                            }
                        }
                        int gridContentCount = gridContentJsonArr.length();
                        // The group is added as long as gridContent had at least one entry, even
                        // if every item in it failed to parse. The view code later skips groups
                        // with empty item lists.
                        if (gridContentCount > 0) {
                            for (int j = 0; j < gridContentCount; j++) {
                                try {
                                    HagItem hagItem = new HagItem();
                                    JSONObject gridContentJson = gridContentJsonArr.getJSONObject(j);
                                    JSONArray auxiliaryInfoJsonArr = gridContentJson.getJSONArray("auxiliaryInfo");
                                    // An item is kept only when auxiliaryInfo, its first price
                                    // array and imageInfoList are all non-empty, and only the
                                    // first entry of each is read. Items that fail these checks
                                    // are dropped without a log line, unlike items that throw.
                                    if (auxiliaryInfoJsonArr.length() > 0) {
                                        JSONArray priceJsonArr = auxiliaryInfoJsonArr.getJSONObject(0).getJSONArray("price");
                                        if (priceJsonArr.length() > 0) {
                                            JSONObject priceJson = priceJsonArr.getJSONObject(0);
                                            hagItem.setPriceUnit(priceJson.getString("priceUnit"));
                                            // getDouble is narrowed to float, so very precise
                                            // prices lose digits.
                                            float originalPrice = (float) priceJson.getDouble("originalPrice");
                                            float price = (float) priceJson.getDouble("price");
                                            hagItem.setOriginalPrice(originalPrice);
                                            hagItem.setPrice(price);
                                            JSONObject primaryInfoJson = gridContentJson.getJSONObject("primaryInfo");
                                            JSONObject primaryTextJson = primaryInfoJson.getJSONObject("primaryText");
                                            hagItem.setPrimaryText(primaryTextJson.getString("text"));
                                            JSONArray imageInfoListJsonArr = gridContentJson.getJSONObject("imageInfo").getJSONArray("imageInfoList");
                                            if (imageInfoListJsonArr.length() > 0) {
                                                hagItem.setImageUrl(imageInfoListJsonArr.getJSONObject(0).getString("url"));
                                                hagItem.setWebUrl(gridContentJson.getJSONObject("detailUrl").getString("webURL"));
                                                // order is what updateViewForHagContent later sorts
                                                // by to decide which item fills which slot.
                                                hagItem.setOrder(gridContentJson.getInt("order"));
                                                hagGroup.getItemList().add(hagItem);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    LogUtil.writeLog(TAG, "exception when parse hagItem.(" + e.toString() + ")[★]");
                                }
                            }
                            hagDataList.add(hagGroup);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.writeLog(TAG, "exception when parse hagGroup.(" + e.toString() + ")[★]");
                }
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when parse hagData.(" + e.toString() + ")[★]");
        }
        return hagDataList;
    }

    /**
     * Does all of its work on the UI thread. A null or empty list hides the container. Otherwise
     * the old tasks and cards are cleared, one card is built per group that has items, and then
     * images are loaded for the new tasks.
     */
    private void updateViewForHagContent(final List<HagGroup> hagDataList, final ViewGroup lay_hag_content) {
        if (activity.get() != null) {
            activity.get().runOnUiThread(() -> {
                try {
                    if (hagDataList == null || hagDataList.isEmpty()) {
                        lay_hag_content.setVisibility(View.GONE);
                        LogUtil.writeLog(TAG, "checked hagContent is empty so hide it.[★]");
                        return;
                    }
                    // Clearing drops the tasks of an earlier render, so late image responses for
                    // them find no match in hagImgCallback and are discarded.
                    hagLoadTaskList.clear();
                    lay_hag_content.removeAllViews();
                    lay_hag_content.setVisibility(View.VISIBLE);
                    for (HagGroup hagData : hagDataList) {
                        List<HagItem> hagItemList = hagData.getItemList();
                        if (hagItemList == null || hagItemList.isEmpty()) {
                            continue;
                        }
                        // Sorts the group's own list in place by ascending order. ArrayList.sort
                        // is stable, so items with equal order keep their parse order.
                        hagItemList.sort(Comparator.comparingInt(HagItem::getOrder));
                        // attachToRoot is false, so the container only sets the layout params, and
                        // the card is added explicitly once it is filled.
                        View hagGroupView = LayoutInflater.from(activity.get()).inflate(
                                R.layout.lay_hag_group, lay_hag_content, false);
                        ViewGroupHag viewGroupHag = new ViewGroupHag();
                        viewGroupHag.tv_hag_title = hagGroupView.findViewById(R.id.tv_hag_title);
                        viewGroupHag.tv_about_more = hagGroupView.findViewById(R.id.tv_about_more);
                        // INVISIBLE keeps the link's space in the layout. The link is shown only
                        // when both its text and its URL are non-empty.
                        viewGroupHag.tv_about_more.setVisibility(View.INVISIBLE);
                        String moreInfoText = hagData.getMoreInfoText();
                        String moreInfoUrl = hagData.getMoreInfoUrl();
                        if (moreInfoText != null && !moreInfoText.isEmpty()
                                && moreInfoUrl != null && !moreInfoUrl.isEmpty()) {
                            viewGroupHag.tv_about_more.setText(moreInfoText);
                            // the click listener expects an Intent carrying title and url
                            Intent moreInfoIntent = new Intent();
                            moreInfoIntent.putExtra(TAG_HAG_TITLE, hagData.getAbilityName());
                            moreInfoIntent.putExtra(TAG_HAG_URL, moreInfoUrl);
                            viewGroupHag.tv_about_more.setTag(moreInfoIntent);
                            viewGroupHag.tv_about_more.setVisibility(View.VISIBLE);
                            viewGroupHag.tv_about_more.setOnClickListener(hagClickListener);
                        }
                        viewGroupHag.lay_left_content = hagGroupView.findViewById(R.id.lay_left_content);
                        // Both slots start INVISIBLE, and the item loop uses their visibility as
                        // the record of which slots are already filled.
                        viewGroupHag.lay_left_content.setVisibility(View.INVISIBLE);
                        viewGroupHag.iv_left_product_img = hagGroupView.findViewById(R.id.iv_left_product_img);
                        viewGroupHag.tv_left_product_name = hagGroupView.findViewById(R.id.tv_left_product_name);
                        viewGroupHag.tv_left_product_price = hagGroupView.findViewById(R.id.tv_left_product_price);
                        viewGroupHag.lay_right_content = hagGroupView.findViewById(R.id.lay_right_content);
                        viewGroupHag.lay_right_content.setVisibility(View.INVISIBLE);
                        viewGroupHag.iv_right_product_img = hagGroupView.findViewById(R.id.iv_right_product_img);
                        viewGroupHag.tv_right_product_name = hagGroupView.findViewById(R.id.tv_right_product_name);
                        viewGroupHag.tv_right_product_price = hagGroupView.findViewById(R.id.tv_right_product_price);
                        viewGroupHag.tv_hag_title.setText(hagData.getAbilityName());
                        // The first item fills the left slot, the second fills the right slot, and
                        // a third reaches the break. Example: orders 3, 1, 2 sort to 1, 2, 3; item
                        // 1 goes left, item 2 goes right, and item 3 is logged and dropped.
                        for (HagItem hagItem : hagItemList) {
                            int leftVisibility = viewGroupHag.lay_left_content.getVisibility();
                            int rightVisibility = viewGroupHag.lay_right_content.getVisibility();
                            // A task is created for every item before the slot check, but the
                            // break skips the add, so the third item's task never reaches
                            // hagLoadTaskList.
                            HagLoadTask hagLoadTask = new HagLoadTask();
                            hagLoadTask.setImgUrl(hagItem.getImageUrl());
                            String rmbPrice = "";
                            // A price is shown only for CNY above 0.000001; zero or any other
                            // currency gives an empty string, and the price view is set to GONE.
                            // Example: 12.5 CNY shows "￥12.5".
                            if ("CNY".equals(hagItem.getPriceUnit())
                                    && hagItem.getPrice() > 0.000001) {
                                rmbPrice = "￥" + hagItem.getPrice();
                            }
                            String tempHagTitle = hagData.getAbilityName();
                            String tempWebUrl = hagItem.getWebUrl();
                            // Each slot gets its own Intent, so the shared click listener opens
                            // that item's webUrl under the group's title.
                            Intent hagIntent = new Intent();
                            hagIntent.putExtra(TAG_HAG_TITLE, tempHagTitle);
                            hagIntent.putExtra(TAG_HAG_URL, tempWebUrl);
                            if (leftVisibility == View.VISIBLE) {
                                if (rightVisibility == View.VISIBLE) {
                                    LogUtil.writeLog(TAG, "checked hagGroup count more than 2.");
                                    break;
                                }
                                viewGroupHag.tv_right_product_name.setText(hagItem.getPrimaryText());
                                viewGroupHag.tv_right_product_price.setText(rmbPrice);
                                viewGroupHag.tv_right_product_price.setVisibility("".equals(rmbPrice) ? View.GONE : View.VISIBLE);
                                viewGroupHag.lay_right_content.setVisibility(View.VISIBLE);
                                viewGroupHag.lay_right_content.setTag(hagIntent);
                                viewGroupHag.lay_right_content.setOnClickListener(hagClickListener);
                                hagLoadTask.setImgView(viewGroupHag.iv_right_product_img);
                            } else {
                                viewGroupHag.tv_left_product_name.setText(hagItem.getPrimaryText());
                                viewGroupHag.tv_left_product_price.setText(rmbPrice);
                                viewGroupHag.tv_left_product_price.setVisibility("".equals(rmbPrice) ? View.GONE : View.VISIBLE);
                                viewGroupHag.lay_left_content.setVisibility(View.VISIBLE);
                                viewGroupHag.lay_left_content.setTag(hagIntent);
                                viewGroupHag.lay_left_content.setOnClickListener(hagClickListener);
                                hagLoadTask.setImgView(viewGroupHag.iv_left_product_img);
                            }
                            hagLoadTaskList.add(hagLoadTask);
                        }
                        // A card is added only after both slots are filled; groups without items
                        // were already skipped by the continue above.
                        lay_hag_content.addView(hagGroupView);
                    }
                } catch (Exception e) {
                    // An exception partway through leaves the cards added so far on screen, and
                    // the loop below still loads images for the tasks collected up to that point.
                    LogUtil.writeLog(TAG, "exception when update hag view.(" + e.toString() + ")[★]");
                }
                // A task that already holds a bitmap is shown directly; otherwise a download is
                // requested. Tasks without an image URL are skipped.
                for (HagLoadTask hagLoadTask : hagLoadTaskList) {
                    try {
                        if (hagLoadTask.getImgUrl() != null) {
                            if (hagLoadTask.getImgBitmap() != null) {
                                hagLoadTask.getImgView().setImageBitmap(hagLoadTask.getImgBitmap());
                            } else {
                                // The task's tag goes on the request so that hagImgCallback can
                                // route the response back to this task's ImageView.
                                sendHttpRequestFor(hagLoadTask.getImgUrl(), hagLoadTask.getTag());
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.writeLog(TAG, e.toString());
                    }
                }
            });
        }
    }

    /**
     * enqueue returns at once, and the callback runs later on OkHttp's threads. An invalid or null
     * URL makes url() throw, and the caller's per-task catch logs it.
     */
    private void sendHttpRequestFor(final String imgUrl, final String tag) {
        Request request = new Request.Builder().url(imgUrl).tag(tag).build();
        okHttpClient.newCall(request).enqueue(hagImgCallback);
    }

    /**
     * Holds the views of one inflated card: a title, a "more" link, and left and right product
     * slots, each with an image, a name and a price.
     */
    private static class ViewGroupHag {

        protected TextView tv_hag_title;
        protected TextView tv_about_more;
        protected ViewGroup lay_left_content;
        protected ImageView iv_left_product_img;
        protected TextView tv_left_product_name;
        protected TextView tv_left_product_price;
        protected ViewGroup lay_right_content;
        protected ImageView iv_right_product_img;
        protected TextView tv_right_product_name;
        protected TextView tv_right_product_price;
    }
}
