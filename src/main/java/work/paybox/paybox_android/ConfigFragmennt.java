/*
 * Shows the server's device config for viewing and editing. The views are created, the config is
 * requested, and the reply fills the tax id and cash fields and starts a download of the stored
 * logo. The user can take or pick a new logo, which is resized and paired with a grayscale copy.
 * The two cash cards open CashFormActivity and write its result back into configJSonData. Submit
 * uploads both logo bitmaps when the logo changed and then posts the whole config. configJSonData
 * must be loaded before the cards or submit do anything, and logoUpdated decides whether the
 * uploads run first.
 */
package work.paybox.paybox_android;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import work.paybox.paybox_android.api.Api;
import work.paybox.paybox_android.api.DownloadBitmapTask;
import work.paybox.paybox_android.api.GetRawData;
import work.paybox.paybox_android.api.UploadBitmapTask;
import work.paybox.paybox_android.model.BitmapManager;

/**
 * Handles its own button clicks and three async task callbacks. onDownloadComplete receives both
 * the config reply and the reply to an update.
 */
public class ConfigFragmennt
        extends android.support.v4.app.Fragment
        implements
        View.OnClickListener,
        GetRawData.OnDownloadComplete,
        UploadBitmapTask.OnUploadComplete,
        DownloadBitmapTask.OnDownloadComplete {
    
    /**
     * Request code for the gallery chooser, matched in onActivityResult.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    /**
     * Request code for the camera capture, also used as the permission request code for both the
     * camera and the storage permission.
     */
    private static final int RESULT_CAPTURE_IMAGE = 2;
    
    
    //-- View --
    ImageView switchBtn;
    ImageView photoView;
    /**
     * Holds the original bitmap first and its grayscale copy second. It is null until a logo is
     * loaded or picked, or the default pair replaces it, and is never set back to null afterwards.
     */
    Pair<Bitmap, Bitmap> bitmapPhoto = null;
    /**
     * Bundled default image. A pair holding two references to it stands in whenever loading or
     * processing a logo fails.
     */
    Bitmap defBitmapPhoto;
    TextView addPhotoTv;
    
    
    TextInputEditText taxIdTv;
    TextInputEditText maxChangeCashTv;
    TextInputEditText maxChangeCoinTv;
    TextInputEditText minChangeTv;
    
    Button submitBtn;
    
    
    /**
     * Counts finished uploads of the current submit; it is reset to zero when a submit starts and
     * again when it reaches two.
     */
    Integer ImageUploadCompleteCount = 0;
    /**
     * Download URLs returned by the two uploads. They go into the config only when both are
     * non-empty.
     */
    String logoNameOriginal = "";
    String logoNameFiltered = "";
    
    
    /**
     * Called from onCreateView, so it runs before onViewCreated and the config request is already
     * in flight before the card listeners exist.
     */
    private void initInstances(View rootview) {
        defBitmapPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.paybox_default);
    
        switchBtn = rootview.findViewById(R.id.switchBtn);
        switchBtn.setOnClickListener(this);
        
        
        photoView = rootview.findViewById(R.id.photoView) ;
        photoView.setOnClickListener(this);
        
        
        taxIdTv = rootview.findViewById(R.id.tax_id);
        maxChangeCashTv = rootview.findViewById(R.id.max_change_cash);
        maxChangeCoinTv = rootview.findViewById(R.id.max_change_coin);
        minChangeTv = rootview.findViewById(R.id.min_change);
        
        
        submitBtn = rootview.findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(this);
        
    
    
        // The config is requested as soon as the views exist. Until the reply arrives, or when the
        // request failed, configJSonData is null and the cash cards and submit do nothing.
        GetRawData getRawData = new GetRawData(this);
        // Each request in this class carries the same access-token header taken from the shared
        // Api instance.
        getRawData.setHeaderAndValue(Api.INSTANCE.getXAccessToken(), Api.INSTANCE.getToken());
        getRawData.setRequestMethod("POST");
        getRawData.execute(Api.INSTANCE.getBaseMobileURL() + "/client/config/get");
    }
    
    
    //-- Info tooltips and cash form buttons --
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        
        
        // Kept because inside the anonymous listeners below, this refers to the listener, not the
        // fragment.
        ConfigFragmennt me = this;
    
        // Width of the whole physical display, not of this fragment's window. Tooltips are capped
        // at 80 percent of it, e.g. 864 px on a 1080 px wide screen.
        Integer width = Resources.getSystem().getDisplayMetrics().widthPixels;
    
    
        final ImageView infoBtn1 = view.findViewById(R.id.changeAcceptedInfoBtn) ;
        infoBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tooltip closes on a touch inside or outside it, or after 8000 ms, and
                // appears 300 ms after the tap.
                Tooltip.Builder builder =
                    new Tooltip.Builder(101)
                        .anchor(infoBtn1, Tooltip.Gravity.TOP)
                        .closePolicy(new Tooltip.ClosePolicy()
                            .insidePolicy(true, false)
                            .outsidePolicy(true, false), 8000)
                        .activateDelay(0)
                        .showDelay(300)
                        .text("ท่านต้องการปิดรับธนบัตรใดบ้างหากยอดขายต่ำว่าค่าที่กำหนด เช่น หากขายต่ำกว่า 100 บาท จะไม่รับชำระด้วยธนบัตรใบละ 1,000 บาทเป็นต้น")
                        ;
                Tooltip.make(
                    getContext(),
                    builder
                        .maxWidth((int)(width*.80))
                        .withArrow(true)
                        .withOverlay(false)
                        .withStyleId(R.style.ToolTipLayoutHoianStyle)
                        .floatingAnimation(new Tooltip.AnimationBuilder()
                            .setDuration(800)
                            .setRadius(4)
                            .build())
                        
                        .build()
                ).show();
            }
        });
    
        final ImageView infoBtn2 = view.findViewById(R.id.changeRefillInfoBtn) ;
        infoBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same tooltip id 101, style and delays as the first one, but it closes after 5000
                // ms.
                Tooltip.Builder builder =
                    new Tooltip.Builder(101)
                        .anchor(infoBtn2, Tooltip.Gravity.TOP)
                        .closePolicy(new Tooltip.ClosePolicy()
                            .insidePolicy(true, false)
                            .outsidePolicy(true, false), 5000)
                        .activateDelay(0)
                        .showDelay(300)
                        .text("กำหนดมูลค่าเงินแต่ละถุงที่เตรียมไว้ทอน")
                    ;
                Tooltip.make(
                    getContext(),
                    builder
                        .maxWidth((int)(width*.80))
                        .withArrow(true)
                        .withOverlay(false)
                        .withStyleId(R.style.ToolTipLayoutHoianStyle)
                        .floatingAnimation(new Tooltip.AnimationBuilder()
                            .setDuration(800)
                            .setRadius(4)
                            .build())
                
                        .build()
                ).show();
            }
        });
    
        
        CardView changeCardView = view.findViewById(R.id.changeBtn);
        changeCardView
            .setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before the config reply has been parsed there are no values to edit, so
                        // the tap is ignored.
                        if(configJSonData == null) { return; }
                        // Stores this fragment in CashFormActivity's static field before the form
                        // starts.
                        CashFormActivity.CONFIG_FRAGMENT = me;
    
                        Intent intent = new Intent(getActivity(), CashFormActivity.class);
                        intent.putExtra("title", "Accept cash");
    
                        try {
                            // Each key of cash_accepted_value goes into the intent as a string
                            // extra under its own name. If the key is missing, the JSONException
                            // is caught and the form still opens with only the title.
                            JSONObject cash = configJSonData.getJSONObject("cash_accepted_value");
                            if(cash != null) {
                                Iterator<String> t = cash.keys();
                                while(t.hasNext()){
                                    String key = t.next();
    
                                    intent.putExtra(key, cash.getString(key));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
    
                        // The request code is matched in onActivityResult to write the result back
                        // to "cash_accepted_value"; RESULT_CHANGE_REFILL_VALUE below writes to
                        // "change_refill_value".
                        startActivityForResult(intent, CashFormActivity.RESULT_CASH_ACCEPTED_VALUE);
                    }
                }
            );
    
    
    
    
    
        // Same flow as the accepted-cash card, but it reads change_refill_value and uses the
        // refill request code.
        CardView refillCardView = view.findViewById(R.id.refillBtn);
        refillCardView
            .setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(configJSonData == null) { return; }
                        CashFormActivity.CONFIG_FRAGMENT = me;
    
                        Intent intent = new Intent(getActivity(), CashFormActivity.class);
                        intent.putExtra("title", "Refill cash");
    
                        try {
                            JSONObject cash = configJSonData.getJSONObject("change_refill_value");
                            if(cash != null) {
                                Iterator<String> t = cash.keys();
                                while(t.hasNext()){
                                    String key = t.next();
    
                                    intent.putExtra(key, cash.getString(key));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
    
                        startActivityForResult(intent, CashFormActivity.RESULT_CHANGE_REFILL_VALUE);
                    }
                }
            );
    }
    
    
    
    
    
    
    
    
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootview;
    
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootview = inflater.inflate(R.layout.fragment_config, container, false);
        initInstances(rootview);
        
        return rootview;
    }
    
    /**
     * Pixel size passed to BitmapManager.resizeBitmap for every taken or picked image, and sent as
     * logoImage_width on every submit.
     */
    Integer imageSize = 120;
    
    
    /**
     * Parses str as a base-10 int and returns def on any NumberFormatException. For example "12a",
     * "", " 5" with a leading space and "99999999999" (above Integer.MAX_VALUE) all give def.
     */
    private Integer toInteger(String str, Integer def) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
        }
        return def;
    }
    
    
    @Override
    public void onClick(View view) {
        if(view == photoView) {
            // Position 0 is Camera and any other position opens the gallery. Because the dialog is
            // not cancelable, back and outside taps don't close it; only a choice does.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    
            //list of items
            String[] items = {"Camera", "Gallery"};
    
            builder.setTitle("Choose Image Source");
            builder.setCancelable(false);
    
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    if (position == 0){
                        openCamera();
                    }else {
                        requestImageUpload();
                    }
                }
            });
    
    
    
            builder.show();
            
        } else if(view == switchBtn) {
            // Each tap shows the other image of the pair. The pair itself stays in original/gray
            // order, so the upload sends each under its own name however often this was tapped.
            // With no image loaded, the default bitmap is shown.
            Bitmap newBitmap = defBitmapPhoto;
            if(bitmapPhoto != null) {
                Bitmap shown = ((BitmapDrawable)photoView.getDrawable()).getBitmap();
                newBitmap = (shown == bitmapPhoto.first) ? bitmapPhoto.second : bitmapPhoto.first;
            }
            photoView.setImageBitmap(newBitmap);
        }
        else if(view == submitBtn) {
            // Without a loaded config there is nothing to send back.
            if(configJSonData == null) { return; }
            // A new image is uploaded first, and submit then runs from OnUploadComplete once both
            // uploads finish. Otherwise the config is sent at once.
            if(logoUpdated) {
                ImageUploadCompleteCount = 0;
    
                UploadBitmapTask uploadBitmapTask = new UploadBitmapTask(this);
                uploadBitmapTask.setHeaderAndValue(Api.INSTANCE.getXAccessToken(), Api.INSTANCE.getToken());
                // bitmapPhoto is never null here, because onActivityResult sets it together with
                // logoUpdated. The original goes in the first task and the grayscale copy in the
                // second, and both tasks get the same "logo" argument.
                uploadBitmapTask.setBitmap(bitmapPhoto.first);
                uploadBitmapTask.execute("logo");
    
    
                UploadBitmapTask uploadBitmapTask2 = new UploadBitmapTask(this);
                uploadBitmapTask2.setHeaderAndValue(Api.INSTANCE.getXAccessToken(), Api.INSTANCE.getToken());
                uploadBitmapTask2.setBitmap(bitmapPhoto.second);
                uploadBitmapTask2.execute("logo");
            } else {
                submit();
            }
        }
    }
    
    /**
     * Merges the form fields into configJSonData and posts the whole object back. The reply comes
     * to onDownloadComplete, where its status key shows the result dialog.
     */
    private void submit() {
        try {
            // Both names are set by the uploads of this submit. When no upload ran, the loaded
            // logo and logo_filtered are sent back unchanged.
            if(logoUpdated) {
                configJSonData.put("logo", logoNameOriginal);
                configJSonData.put("logo_filtered", logoNameFiltered);
            }
            configJSonData.put("logoImage_width", imageSize);
    
    
            // Sent as the typed text, so leading zeros survive; the cash fields below are
            // converted to ints.
            configJSonData.put("tax_id", "" + taxIdTv.getText().toString());
    
            // A fresh object replaces the loaded cash object, so only these three keys are sent
            // under cash. A blank or non-numeric field becomes 0, e.g. an empty min_change field
            // sends 0.
            JSONObject cashJSONObject = new JSONObject();
            cashJSONObject.put("max_change_cash", toInteger(maxChangeCashTv.getText().toString(), 0));
            cashJSONObject.put("max_change_coin", toInteger(maxChangeCoinTv.getText().toString(), 0));
            cashJSONObject.put("min_change", toInteger(minChangeTv.getText().toString(), 0));
            configJSonData.put("cash", cashJSONObject);
    
        } catch (JSONException e) {
            // If a put fails, the request below still goes out with whatever was merged before the
            // failure.
            e.printStackTrace();
        }
    
        GetRawData getRawData = new GetRawData(this);
        getRawData.setHeaderAndValue(Api.INSTANCE.getXAccessToken(), Api.INSTANCE.getToken());
        getRawData.setJsonContent(configJSonData);
        getRawData.execute(Api.INSTANCE.getBaseMobileURL() + "/client/config/update");
    
    }
    
    /**
     * On Android 6.0 and later without storage-read permission, this only asks for it and opens
     * nothing. The gallery opens on a later call that finds the permission granted; below 6.0 the
     * permission check is skipped.
     */
    private void requestImageUpload() {
        //Check permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            &&  (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            
            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, RESULT_CAPTURE_IMAGE);
        } else {
            //Open gallery if permission granted.
            
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // The chooser is started on the hosting activity, not on this fragment, with request
            // code RESULT_LOAD_IMAGE.
            getActivity().startActivityForResult(Intent.createChooser(intent, "Select Photo"), RESULT_LOAD_IMAGE);
    
        }
    }
    
    /**
     * Follows the same permission pattern as requestImageUpload, for the camera.
     */
    private void openCamera() {
        //Check permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            
            requestPermissions(new String[]{Manifest.permission.CAMERA}, RESULT_CAPTURE_IMAGE);
        } else {
            //Open camera if permission granted.
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // No output location is given, so the camera app returns a small bitmap in the "data"
            // extra, which onActivityResult reads.
            getActivity().startActivityForResult(cameraIntent, RESULT_CAPTURE_IMAGE);
        }
    }
    
    /**
     * Returns a new bitmap of the same size and config, filled with backgroundColor, with the
     * source drawn on top at 0,0, so transparent pixels take that color. With convertToGray, a
     * zero-saturation color filter makes the copy grayscale; otherwise a null paint draws it
     * unchanged. A null source gives null.
     */
    private Bitmap processBitmap(Bitmap bitmap, int backgroundColor, boolean convertToGray) {
    
        if(bitmap == null) { return null; }
        
        Bitmap myBitmap = Bitmap.createBitmap (bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        // The callers pass 0xffffffff, which is opaque white.
        myBitmap.eraseColor(backgroundColor);
        Canvas canvas = new Canvas(myBitmap);
    
    
        Paint paint = null;
        if(convertToGray) {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            paint = new Paint();
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            paint.setColorFilter(filter);
        }
        canvas.drawBitmap(bitmap, 0, 0, paint);
        
        return myBitmap;
    }
    
    
    
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final Activity activity = getActivity();
        // A cancelled pick, or a result without an intent, leaves all state unchanged.
        if(resultCode != Activity.RESULT_OK){
            return;
        }
        if (null == data){
            return;
        }
    
    
        
        switch (requestCode) {
            case RESULT_LOAD_IMAGE:
                try {
                    // Any exception while reading, resizing or graying falls back to the default
                    // pair.
                    Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), data.getData());
                    originalBitmap = BitmapManager.resizeBitmap(originalBitmap, imageSize);
                    
                    Bitmap grayBitmap = processBitmap(originalBitmap, 0xffffffff, true);
                    
                    bitmapPhoto = new Pair<>(originalBitmap, grayBitmap);
                } catch (Exception e) {
                    bitmapPhoto = new Pair<>(defBitmapPhoto, defBitmapPhoto);
                }
                
                photoView.setImageBitmap(bitmapPhoto.first);
                // Set even when the default pair was used, so the next submit uploads the default
                // image as the new logo.
                logoUpdated = true;
    
                break;
            case RESULT_CAPTURE_IMAGE:
                try {
                    // A missing extras bundle throws here and is caught like any other failure.
                    Bitmap originalBitmap = (Bitmap)data.getExtras().get("data");
                    originalBitmap = BitmapManager.resizeBitmap(originalBitmap, imageSize);
                    
                    Bitmap grayBitmap = processBitmap(originalBitmap, 0xffffffff, true);
                    
                    bitmapPhoto = new Pair<>(originalBitmap, grayBitmap);
                } catch (Exception e) {
                    bitmapPhoto = new Pair<>(defBitmapPhoto, defBitmapPhoto);
                }
    
    
                photoView.setImageBitmap(bitmapPhoto.first);
                logoUpdated = true;
    
    
                break;
            // The form's result is read as one int extra per name in CashFormActivity.moneyList,
            // and a name it left out becomes 0. The new object replaces the whole
            // cash_accepted_value, which drops any loaded key that is not in moneyList.
            case CashFormActivity.RESULT_CASH_ACCEPTED_VALUE:
                try {
                    Bundle data_b = data.getExtras();
                    
                    JSONObject newCashAccepted = new JSONObject();
                    for(int i = 0; i < CashFormActivity.moneyList.length; i++) {
                        newCashAccepted.put(CashFormActivity.moneyList[i], data_b.getInt(CashFormActivity.moneyList[i], 0));
                    }
    
					configJSonData.put("cash_accepted_value", newCashAccepted);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                break;
            // Same rebuild as above, stored under change_refill_value.
            case CashFormActivity.RESULT_CHANGE_REFILL_VALUE:
                try {
                    Bundle data_b = data.getExtras();
    
                    JSONObject newCashAccepted = new JSONObject();
                    for(int i = 0; i < CashFormActivity.moneyList.length; i++) {
                        newCashAccepted.put(CashFormActivity.moneyList[i], data_b.getInt(CashFormActivity.moneyList[i], 0));
                    }
    
                    configJSonData.put("change_refill_value", newCashAccepted);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
    
                break;
        }
    }
    
    
    /**
     * Config object from the last successful get reply. It is null until then, and the forms and
     * submit edit it in place.
     */
    JSONObject configJSonData = null;
    @Override
    public void onDownloadComplete(String data, GetRawData.DownloadStatus status) {
        // A reply that arrives after the user left this screen has no views or dialog to fill.
        if(status != GetRawData.DownloadStatus.OK || getContext() == null) {
            return;
        }

        try {
            // The same callback handles the get reply and the update reply from submit. Only a
            // top-level status key tells them apart.
            JSONObject jObjMain = new JSONObject(data);


            //-- a "status" field means this is the result of an update --
            Object errorObj = null;
            if(jObjMain.has("status")) {
                errorObj = jObjMain.get("status");
            }
            if(errorObj != null) {
                // For example, a status of true gives the title "Update true!". The OK button only
                // closes the dialog, and configJSonData is left as it was.
                String titleMsg = "Update " + errorObj.toString() + "!";
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(titleMsg).setCancelable(false);
        
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int i)
                    {
                        ;
                    }
                });
        
                builder.show();
        
                return;
            }

            try {
                // Assigned before any field is read. A reply missing logo, tax_id or cash
                // therefore still enables the cards and submit, and the fields after the failing
                // read keep their old text.
                configJSonData = jObjMain;
                
                setLogoByURL(configJSonData.getString("logo"));
    
                
                // A tax id that is zero in any form, such as "0" or "000", or that is not a whole
                // number shows as an empty field. "0105" parses to 105 and is shown as "0105".
                String tax_id = configJSonData.getString("tax_id");
                try {
                    if(Long.parseLong(tax_id) == 0L) {
                        tax_id = "";
                    }
                } catch (Exception e) {
                    tax_id = "";
                }
                
                taxIdTv.setText(tax_id);
    
                // The values are shown in their string forms; submit parses them back into ints.
                JSONObject cash = configJSonData.getJSONObject("cash");
                if(cash != null) {
                    maxChangeCashTv.setText(cash.getString("max_change_cash"));
                    maxChangeCoinTv.setText(cash.getString("max_change_coin"));
                    minChangeTv.setText(cash.getString("min_change"));
                }
    
            } catch (JSONException e) {
                e.printStackTrace();
                
                return;
            }
    
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Writes the URL back under logo and starts the download, whose bitmap reaches
     * OnDownloadComplete. The task's mDownloadStatus is read right after execute. Unless it reads
     * OK then, or if anything throws, the default pair is shown and logoUpdated cleared.
     * OnDownloadComplete can still replace the image when the bitmap arrives.
     */
    private void setLogoByURL(String logoURL) {
        Boolean isToDefault = true;
        try {
            configJSonData.put("logo", logoURL);
    
            DownloadBitmapTask downloadBitmapTask = new DownloadBitmapTask(this);
            downloadBitmapTask.execute(logoURL);
    
            if (downloadBitmapTask.mDownloadStatus != DownloadBitmapTask.DownloadStatus.OK) {
                isToDefault = true;
            } else {
                isToDefault = false;
            }
        } catch (Exception e) {
            isToDefault = true;
        }
    
    
        if(isToDefault) {
            bitmapPhoto = new Pair<>(defBitmapPhoto, defBitmapPhoto);
        
            photoView.setImageBitmap(bitmapPhoto.first);
            logoUpdated = false;
        }
    }
    
    
    
    
    /**
     * True once a new image was taken or picked, even if its load fell back to the default. It is
     * false after a logo comes from the server, and decides whether submit uploads first and sends
     * new logo names.
     */
    boolean logoUpdated = false;
    
    
    @Override
    public void OnUploadComplete(String data, UploadBitmapTask.UploadStatus status) {
        ImageUploadCompleteCount++;
    
        // Two uploads run on each submit and this callback counts them. The first completion is
        // stored as the original logo URL and the second as the filtered one, so each name depends
        // on which upload finishes first, not on which bitmap it carried. A failed upload still
        // counts toward the two, and its name stays empty; then nothing is sent, so the stored
        // logo is kept and the next submit uploads again.
        if(ImageUploadCompleteCount == 2) {
            ImageUploadCompleteCount = 0;
            logoNameFiltered = "";
            try {
                // Each upload reply is parsed for its download_url. A reply that is not JSON or
                // lacks the key leaves that name empty.
                logoNameFiltered = new JSONObject(data).getString("download_url");
            
            } catch (JSONException e) {
                e.printStackTrace();
            }
        
            if(!logoNameOriginal.isEmpty() && !logoNameFiltered.isEmpty()) {
                submit();
            }
        } else {
            logoNameOriginal = "";
            try {
                logoNameOriginal = new JSONObject(data).getString("download_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    
    
    
    
    /**
     * Runs when the logo started by setLogoByURL arrives; a null bitmap leaves the shown image
     * untouched. The downloaded image is paired with a white-backed gray copy without resizing.
     * logoUpdated is cleared because this is the stored logo, not a new one.
     */
    @Override
    public void OnDownloadComplete(Bitmap originalBitmap, DownloadBitmapTask.DownloadStatus status) {
        if(originalBitmap == null) { return; }
        
    
        try {
            Bitmap grayBitmap = processBitmap(originalBitmap, 0xffffffff, true);
            bitmapPhoto = new Pair<>(originalBitmap, grayBitmap);
        } catch (Exception e) {
            bitmapPhoto = new Pair<>(defBitmapPhoto, defBitmapPhoto);
        }
    
    
        photoView.setImageBitmap(bitmapPhoto.first);
        logoUpdated = false;
        
    }
}
