/*
 * Lets the user build a post around a local photo, with text, emoji and labels, and publish it
 * through a chain of three network requests. onCreate decodes the photo passed as "photo_path". It
 * shows the photo sharp and as a blurred backdrop, and it can pre-fill text for a repost. Tapping
 * publish shows a loading dialog and calls getUpYunParams; that call's success calls uploadPhoto,
 * and uploadPhoto's success calls realPublishFeed. Each step runs inside the previous request's
 * callback, so the order is fixed. Each step's failure callback dismisses the shared
 * loadingDialog, and errno -3 at any step offers a dialog that finishes all activities and opens
 * GuideActivity.
 */
package com.zenlemex.im.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelia.fastblur.Fast2Blur;
import com.zenlemex.im.R;
import com.zenlemex.im.adapter.ListFeedAdapter;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.dialog.LoadingDialog;
import com.zenlemex.im.dialog.OkDialog;
import com.zenlemex.im.net.EmoHttpRestClient;
import com.zenlemex.im.net.EmoJsonResponseHandler;
import com.zenlemex.im.struct.PublishFeed;
import com.zenlemex.im.struct.UpYunBean;
import com.zenlemex.im.utils.AppManager;
import com.zenlemex.im.utils.EmoStringUtils;
import com.zenlemex.im.utils.EmojiUtils;
import com.zenlemex.im.utils.UIUtils;
import com.zenlemex.im.utils.WHLog;
import com.loopj.android.http.RequestParams;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconHandler;
import com.rockerhieu.emojicon.EmojiconSpan;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the toolbar views and as the emoji fragment's click and
 * backspace listener, so emoji input flows from EmojiconsFragment back into etPublish.
 */
public class PublishActivity extends BaseActivity implements
        View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    protected static final String TAG = "PublishActivity";
    public static final int RESULT_OK = 1;
    private ImageView ivBack;
    private TextView tvPublish;
    private EmojiconEditText etPublish;
    private TextView tvInputCount;
    private ImageView imChangePan;
    private ImageView imBlurBg;
    private ImageView imAddLabel;
    private ImageView imShowPhoto;

    /**
     * True while the emoji panel is meant to be visible; showEmoji flips it after every
     * transaction, and the editor's touch listener reads it.
     */
    boolean isEmojiPanShow = false;
    /**
     * Path of the local image, which feeds the preview decode, the full-screen viewer and the
     * multipart upload, so the file on disk is uploaded rather than the downsampled bitmap.
     */
    private String photoPath;
    /**
     * Half-size decode of the photo; it also decides portrait or landscape when publishing and is
     * recycled in onDestroy.
     */
    private Bitmap showBitmap;
    private Bitmap bgBitmap;
    /**
     * Created on the first publish tap and reused for later taps; the network callbacks dismiss
     * it.
     */
    private LoadingDialog loadingDialog;
    private EmoHttpRestClient client = EmoHttpRestClient.getInstance();
    /**
     * Read from the "from_source" extra, defaulting to -1; the value 2 switches the screen into
     * repost mode, which pre-fills the text and posts to the repost endpoint with repost_id.
     */
    private int from_source;
    private String feedContent;
    private String repostId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        // setBackground decodes this path, so it must be read before initView and setBackground
        // run.
        photoPath = getIntent().getStringExtra("photo_path");
        WHLog.d("photoPath=" + photoPath);
        initView();
        setBackground();

        Bundle bundle = getIntent().getExtras();
        from_source = bundle.getInt("from_source", -1);
        // In repost mode the previous post's text is copied into the editor; the text watcher is
        // already attached, so the remaining-count label updates too.
        if (from_source == 2) {
            feedContent = bundle.getString("feed_content");
            repostId = bundle.getString("repost_id");
            etPublish.setText(feedContent);

        }
        // When the emoji panel is showing, touching the editor toggles it off through showEmoji;
        // returning false leaves the touch unconsumed, so the EditText still handles it normally.
        etPublish.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isEmojiPanShow)
                    showEmoji();
                return false;
            }
        });
    }


    private void initView() {
        imBlurBg = (ImageView) findViewById(R.id.im_blur_bg);
        ivBack = (ImageView) findViewById(R.id.iv_publish_back);
        tvPublish = (TextView) findViewById(R.id.tv_publish_publish);
        etPublish = (EmojiconEditText) findViewById(R.id.et_publish);
        tvInputCount = (TextView) findViewById(R.id.tv_input_count);
        imChangePan = (ImageView) findViewById(R.id.change_input_pan);
        imAddLabel = (ImageView) findViewById(R.id.im_add_label);
        imShowPhoto = (ImageView) findViewById(R.id.im_show_photo);

        ivBack.setOnClickListener(this);
        tvPublish.setOnClickListener(this);
        imChangePan.setOnClickListener(this);
        imAddLabel.setOnClickListener(this);
        imShowPhoto.setOnClickListener(this);
        // The watcher keeps tvInputCount showing how many of 150 characters remain.
        etPublish.addTextChangedListener(new InputContentTextWatch());

    }

    private void setBackground() {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = false;
        // inSampleSize 2 keeps every second pixel in each direction, so a 4000x3000 photo becomes
        // a 2000x1500 bitmap, a quarter of the memory.
        option.inSampleSize = 2;
        option.outWidth = 400;
        option.outHeight = 400;
        showBitmap = BitmapFactory.decodeFile(photoPath, option);
        showBitmap.getByteCount();
        imShowPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imShowPhoto.setImageBitmap(showBitmap);
        // The blur is applied to a mutable ARGB_8888 copy, so the sharp preview keeps its own
        // pixels; the return value of buildNormal is not used, so the code relies on the call
        // altering bgBitmap itself.
        bgBitmap = showBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Fast2Blur.buildNormal(bgBitmap, 30);
        imBlurBg.setImageBitmap(bgBitmap);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_publish_back:
                onBackLeft();
                break;

            // Starts the publish chain; the dialog stays up until a callback in one of the three
            // requests dismisses it.
            case R.id.tv_publish_publish:
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                }
                loadingDialog.show();
                getUpYunParams();
                break;

            case R.id.im_show_photo:
                showImage();
                break;

            case R.id.im_add_label:
                onAddLabel();
                break;

            case R.id.change_input_pan:
                showEmoji();

                break;

            default:
                break;
        }
    }

    /**
     * 显示或隐藏表情面板
     */
    private void showEmoji() {
        hideIme();//隐藏输入法
        // bottom_in and botton_out animate the panel as it is shown or hidden.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.bottom_in, R.anim.botton_out);

        // The fragment is created once and afterwards only shown or hidden, so it keeps its state
        // between toggles; the first call puts it into rl_emoji with replace, which matches the
        // flag turning true.
        if (emojiFrag == null)
            emojiFrag = EmojiconsFragment.newInstance(false);

        if (emojiFrag.isAdded()) {
            if (isEmojiPanShow)
                ft.hide(emojiFrag).commit();
            else
                ft.show(emojiFrag).commit();
        } else
            ft.replace(R.id.rl_emoji, emojiFrag).commit();

        // Flipped after the commit, so on the first call false becomes true while the fragment is
        // being added.
        isEmojiPanShow = !isEmojiPanShow;
    }

    /**
     * 隐藏输入法
     */
    private void hideIme() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(etPublish.getWindowToken(), 0);
    }

    /**
     * Opens ShowHeaderActivity with the file path and type "local" so the viewer reads the image
     * from disk.
     */
    private void showImage() {
        Bundle bundle = new Bundle();
        bundle.putString("imageUrl", photoPath);
        bundle.putString("type", "local");
        UIUtils.openActivity(this, ShowHeaderActivity.class, bundle);
    }

    /**
     * 返回上一页
     */
    private void onBackLeft() {
        finish();
    }

    /**
     * 添加标签
     */
    private void onAddLabel() {
        // Sends request code 1, but onActivityResult does not check it.
        UIUtils.openActivityForResult(this, AddLabelActivity.class, 1);
    }

    /**
     * Only onTextChanged does work; the other two callbacks are empty.
     */
    class InputContentTextWatch implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String content = s.toString();
            int len = content.length();
            // The counter updates only while the text is at most 150 characters. For example, 140
            // characters shows "10". At 151 or more the label keeps its last value, which is "0"
            // if the text grew one character at a time.
            if (len <= 150)
                tvInputCount.setText(String.valueOf(150
                        - len));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * 获取UpYun参数
     */
    private void getUpYunParams() {
        // First step: asks the server for upload parameters, sending an empty JSON body because no
        // params are added.
        String url = AppConfig.ServiceUrl.strGetImageParam;

        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        client.post(this, url, params, new EmoJsonResponseHandler<UpYunBean>(UpYunBean.class) {
            @Override
            public void failure(int statusCode, Throwable e) {
                UIUtils.showShortToast("发布失败");
                loadingDialog.dismiss();
            }

            @Override
            public void success(int statusCode, UpYunBean response, String rawJsonResponse) {

                // With errno 0, response.data carries upload_url, policy, signature and url, which
                // the next two steps use.
                if (response.errno == 0) {
                    //用获取到的参数上传图片
                    uploadPhoto(response.data);

                } else {
                    loadingDialog.dismiss();
                    UIUtils.showShortToast("请求参数失败");
                }
            }

            /**
             * errno为-3时弹框并返回引导页
             */
            @Override
            public void error(int statusCode, int errno, String errmsg, String usermsg) {
                // Session error: the OkDialog button finishes every activity through AppManager
                // and opens GuideActivity, and the loading dialog is dismissed right after in
                // either branch.
                if (errno == -3) {
                    OkDialog dialog = new OkDialog(PublishActivity.this, R.style.dialog_no_frame, usermsg);
                    dialog.setListener(new OkDialog.BtnClickListener() {

                        @Override
                        public void onBtnClick(Dialog dialog, int id) {
                            AppManager.getAppManager().finishAllActivity();
                            UIUtils.openActivity(PublishActivity.this, GuideActivity.class);

                        }
                    });
                    dialog.show();
                }
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 上传图片到UpYun
     */
    private void uploadPhoto(UpYunBean.UpYunData data) {
        // Second step: builds a multipart form with the image file plus the server-issued policy
        // and signature, and posts it to data.upload_url.
        RequestParams params = new RequestParams();
        try {
            // RequestParams.put with a File declares FileNotFoundException. Any exception here is
            // swallowed, and the request is still sent with whatever parts were added before it.
            params.put("file", new File(photoPath));
            params.put("policy", data.policy);
            params.put("signature", data.signature);
        } catch (Exception e) {

        }


        client.post(this, data.upload_url, params, new EmoJsonResponseHandler<UploadResponse>(UploadResponse.class) {
            @Override
            public void failure(int statusCode, Throwable e) {
                UIUtils.showShortToast("发布失败");
                loadingDialog.dismiss();
            }

            @Override
            public void success(int statusCode, UploadResponse response, String rawJsonResponse) {
                // The upload counts as successful only when its message field equals "ok". The
                // image url for the feed comes from the first step's data, not from this response.
                if (TextUtils.equals(response.message, "ok")) {

                    //上传图片成功,对数据进行封装,调用feed接口
                    realPublishFeed(data);

                } else {
                    UIUtils.showShortToast("上传图片失败");
                    loadingDialog.dismiss();
                }
            }

            /**
             * errno为-3时弹框并返回引导页
             */
            @Override
            public void error(int statusCode, int errno, String errmsg, String usermsg) {
                // As in getUpYunParams, errno -3 offers the return-to-guide dialog; here the
                // loading dialog is dismissed only in the other branch.
                if (errno == -3) {
                    OkDialog dialog = new OkDialog(PublishActivity.this, R.style.dialog_no_frame, usermsg);
                    dialog.setListener(new OkDialog.BtnClickListener() {

                        @Override
                        public void onBtnClick(Dialog dialog, int id) {
                            AppManager.getAppManager().finishAllActivity();
                            UIUtils.openActivity(PublishActivity.this, GuideActivity.class);

                        }
                    });
                    dialog.show();
                } else {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 发布
     */
    private void realPublishFeed(UpYunBean.UpYunData data) {
        //feed属性
        String image = data.url;                                                        //图片地址
        // Third step: builds the feed body from the uploaded image url, the editor text with its
        // emoji converted, the saved location and the photo's orientation.
        JSONObject jsonLocation = new JSONObject();                                    //地理位置
        String content = etPublish.getText().toString();                            //文字内容
        etPublish.getText();
        // Emoji entered through the panel are spans over the text. Each span that EmojiconHandler
        // recognises is replaced by the key string EmojiUtils returns for its id.
        EmojiconSpan[] spans = etPublish.getText().getSpans(0,
                content.length(), EmojiconSpan.class);
        StringBuffer sbContent = new StringBuffer(content);
        if (!TextUtils.isEmpty(content)) {
            int lastLen = 0;
            boolean isFirstReplace = true;

            for (int i = 0; i < spans.length; i++) {
                int id = EmojiconHandler.getIdByResourceId(spans[i]
                        .getResourceId());
                // Spans whose resource maps to -1 stay as they are and leave lastLen unchanged.
                if (id != -1) {
                    String strEmoji = EmojiUtils.getKey(id);

                    int start = spans[i].getStart();
                    int end = spans[i].getEnd();
                    // Each replacement changes the buffer length, so lastLen sums the size
                    // differences and shifts later span offsets by that amount. For example, a
                    // 2-character emoji at 3..5 replaced by a 6-character key gives lastLen 4, so
                    // the next span at 8..10 is replaced at 12..14. The shift assumes each span
                    // lies after those already replaced.
                    if (!isFirstReplace) {
                        start = start + lastLen;
                        end = end + lastLen;
                    }
                    String oneEmoji = sbContent.substring(start, end);
                    sbContent.replace(start, end, strEmoji);
                    isFirstReplace = false;
                    lastLen = lastLen
                            + (strEmoji.length() - oneEmoji.length());

                    Log.i("strEmoji2", "content=" + content);
                }
            }

        }
        content = sbContent.toString();
        String latlng;
        String area;
        // Location comes from the "location" preferences file and is used only when lat, lng and
        // location are all non-empty; it is sent as latlng "lat,lng" plus area.
        SharedPreferences sharedPreferences = getSharedPreferences("location", Context.MODE_PRIVATE);
        String lat = sharedPreferences.getString("lat", null);
        String lng = sharedPreferences.getString("lng", null);
        String location = sharedPreferences.getString("location", null);
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng) && !TextUtils.isEmpty(location)) {
            latlng = lat + "," + lng;
            area = location;
        } else {
            // Fallback values, sent when any of the three preferences is missing or empty.
            latlng = "123.13131,13.23111";
            area = "北京市,海淀区";
        }

        // JSONObject.put declares JSONException, hence the try.
        try {
            jsonLocation.put("latlng", latlng);
            jsonLocation.put("area", area);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("image_url", image);
        int direction = ListFeedAdapter.PORTRAIT;
        // Orientation comes from the decoded bitmap, and only a strictly taller image counts as
        // PORTRAIT. A 1000x1000 photo is therefore sent as LANDSCAPE, and the value goes over as a
        // string.
        if (showBitmap.getWidth() < showBitmap.getHeight()) {
            direction = ListFeedAdapter.PORTRAIT;
        } else {
            direction = ListFeedAdapter.LANDSCAPE;
        }
        params.put("direction", direction + "");
        params.put("content", content);
        params.put("location", jsonLocation);
        // Repost mode adds the source post id and sets is_private to "0", and the request goes to
        // strRepost instead of strPublish.
        if (from_source == 2) {
            params.put("repost_id", repostId);
            params.put("is_private", "0");
        }

        String publishUrl = null;
        if (from_source == 2) {
            publishUrl = AppConfig.ServiceUrl.strRepost;
        } else {
            publishUrl = AppConfig.ServiceUrl.strPublish;
        }
        client.post(this, publishUrl, params, new EmoJsonResponseHandler<PublishFeed>(PublishFeed.class) {
            @Override
            public void success(int statusCode, PublishFeed response, String rawJsonResponse) {
                //发布成功
                loadingDialog.dismiss();
                UIUtils.showShortToast("发布成功");
                //返回主界面
                Intent intent = new Intent(PublishActivity.this, MainActivity.class);
                // CLEAR_TOP removes the activities above an existing MainActivity in the task, and
                // the extras hand it the new post together with from_source 1.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.putExtra("repost_data", response.data);
                intent.putExtra("from_source", 1);
                startActivity(intent);
                finish();
            }

            @Override
            public void failure(int statusCode, Throwable e) {
                //发布失败
                loadingDialog.dismiss();
                UIUtils.showShortToast("发布失败");
            }

            /**
             * errno为-3时弹框并返回引导页
             */
            @Override
            public void error(int statusCode, int errno, String errmsg, String usermsg) {
                // errno -3 gets the return-to-guide dialog; any other errno dismisses the loading
                // dialog and reports failure.
                if (errno == -3) {
                    OkDialog dialog = new OkDialog(PublishActivity.this, R.style.dialog_no_frame, usermsg);
                    dialog.setListener(new OkDialog.BtnClickListener() {

                        @Override
                        public void onBtnClick(Dialog dialog, int id) {
                            AppManager.getAppManager().finishAllActivity();
                            UIUtils.openActivity(PublishActivity.this, GuideActivity.class);

                        }
                    });
                    dialog.show();
                } else {
                    loadingDialog.dismiss();
                    UIUtils.showShortToast("发布失败");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The preview and its blurred copy are separate bitmaps, so each is recycled on its own
        // once the screen is destroyed.
        if (showBitmap != null) {
            showBitmap.recycle();
            showBitmap = null;
        }
        if (bgBitmap != null) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
        //取消所有和此Activity有关的网络请求
        client.cancleByContext(this, true);
    }

    /**
     * Shape the upload response is parsed into; only message is read.
     */
    static class UploadResponse {

        public int code;
        public String message;


    }

    /**
     * Created on first use in showEmoji and reused for every later toggle.
     */
    EmojiconsFragment emojiFrag;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-null returned intent is treated as a label result, whatever the request or
        // result code. The "label" string is wrapped by EmoStringUtils.makeLabel, added to the end
        // of the current text, and the cursor is placed after it.
        if (data != null) {
            Bundle bundle = data.getExtras();
            String label = bundle.getString("label");
            String taggedLabel = EmoStringUtils.makeLabel(label);
            String oriString = etPublish.getText().toString();
            // An empty tagged label leaves the text untouched.
            if (!TextUtils.isEmpty(taggedLabel)) {
                String curString;
                if (!TextUtils.isEmpty(oriString)) {
                    curString = oriString + taggedLabel;
                } else {
                    curString = taggedLabel;
                }
                etPublish.setText(curString);
                etPublish.setSelection(curString.length());
            }
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // The panel's backspace key edits etPublish through the library helper, so the keyboard is
        // not needed.
        EmojiconsFragment.backspace(etPublish);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the chosen emoji into etPublish; these are the spans that realPublishFeed later
        // turns into keys.
        EmojiconsFragment.input(etPublish, emojicon);
        Log.d("onEmoji", "emojiconStr=" + emojicon.getEmoji() + " resId=" + emojicon.getIcon() + " value=" + emojicon.getValue());
    }
}
