/*
 * Shows the trip template passed in the intent, lets the user collect up to five photos from the
 * camera or gallery, and uploads them one by one as multipart JPEG posts named after the selected
 * template's id. Tapping the route selector fetches the operator's templates, reusing them while
 * the operator id is unchanged, and opens a dialog whose pick returns through
 * onExtendRouteSelected and replaces selectedTemplate. Uploading is a chain: showProgress calls
 * initUpload, which posts images[progressStatus], and each successful response advances
 * progressStatus and calls initUpload again until it equals total.
 */
package com.velvilix.roadwaystravel.operator.activities.templateSetting;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OperatorDTO;
import com.velvilix.roadwaystravel.operator.DTOs.TripTemplateDTO;
import com.velvilix.roadwaystravel.operator.adapter.templateSettingAdapters.ExtendTripRoutesAdapter;
import com.velvilix.roadwaystravel.operator.adapter.templateSettingAdapters.SelectedImageAdapter;
import com.velvilix.roadwaystravel.operator.listeners.ExtendRouteSelectedListener;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.velvilix.roadwaystravel.utilities.VolleyMultipartRequest;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddImageActivity extends AppCompatActivity implements ExtendRouteSelectedListener, View.OnClickListener {

    /**
     * Holds this, so lambdas and listener registrations can pass the activity as Context and as
     * listener.
     */
    private AddImageActivity activity;

    private Button btnSubmit;

    private TextView tVExRoute, tVDeparture, tVBusType, tVSelectedOP, tVUploadStatus, tVpercent;
    private TextView tVSelectRoute, tVMultiOpHeader;

    private AlertDialog progressDialog, routeDialog;

    private OperatorDTO.OperatorsBean selectedOp;
    private RelativeLayout rLSelectOp;
    private LinearLayout lLTempSelected;

    private RequestQueue requestQueue;

    private RecyclerView rVSelectedImage;
    /**
     * Bitmaps in the order they were picked, which is also the upload order; replaced by a new
     * empty list once every image has uploaded.
     */
    private List<Bitmap> images;

    /**
     * Templates from the last successful fetch; null until then.
     */
    private List<TripTemplateDTO> templateList;

    /**
     * Request codes that tell the camera and gallery results apart in onActivityResult, so the two
     * values must differ.
     */
    private int camera = 1;
    private int gallery = 2;

    /**
     * Id of the operator whose templates are in templateList; 0 until a fetch succeeds, and
     * compared with the selected operator before reusing the list.
     */
    private int fetchedOpId;

    /**
     * Its template id names every uploaded file; it starts from the intent extra and is replaced
     * when a route is picked.
     */
    private TripTemplateDTO selectedTemplate;

    private Gson gson;

    public AddImageActivity(){
        activity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, whose findViewById calls would otherwise return
        // null.
        setContentView(R.layout.activity_add_image);

        init();
        initToolbar();
    }

    private void init(){
        btnSubmit          = findViewById(R.id.btnSubmit);
        tVExRoute          = findViewById(R.id.tVExRoute);
        tVBusType          = findViewById(R.id.tVBusType);
        rLSelectOp         = findViewById(R.id.rLSelectOp);
        tVDeparture        = findViewById(R.id.tVDeparture);
        tVSelectedOP     = findViewById(R.id.tVSelectedOP);
        tVSelectRoute      = findViewById(R.id.tVSelectRoute);
        lLTempSelected     = findViewById(R.id.lLTempSelected);
        rVSelectedImage    = findViewById(R.id.rVSelectedImage);
        tVMultiOpHeader    = findViewById(R.id.tVMultiOpHeader);

        gson = new Gson();
        images  = new ArrayList<>();
        // One queue for the activity, used by the template fetch and by every image upload.
        requestQueue = Volley.newRequestQueue(activity);

        btnSubmit.setOnClickListener(activity);
        tVSelectRoute.setOnClickListener(activity);
        findViewById(R.id.lLCamera).setOnClickListener(activity);
        findViewById(R.id.lLGallery).setOnClickListener(activity);

        // Shared by the template fetch: its response listener and activityErrorListener both
        // dismiss it.
        progressDialog = AppUtils.progressDialog(activity, "Please wait..");
        // Handed on by TemplateSetupAdapter; fetchExtendData dereferences it without a check.
        selectedOp = (OperatorDTO.OperatorsBean) getIntent().getSerializableExtra("operatorDTO");

        TextView tVRoute = findViewById(R.id.tVRoute);
        TextView tVOperator = findViewById(R.id.tVOperator);
        ImageView iVTripsIcon = findViewById(R.id.iVTripsIcon);
        TextView tVTripNumber = findViewById(R.id.tVTripNumber);
        TextView tVVehicleType = findViewById(R.id.tVVehicleType);
        TextView tVDepartureTime = findViewById(R.id.tVDepartureTime);

        // The "template" extra must be present, since it is dereferenced at once; the same
        // template fills both the header card and the selected-route summary.
        selectedTemplate = (TripTemplateDTO) getIntent().getSerializableExtra("template");
        iVTripsIcon.setImageResource(getImageSource(selectedTemplate.getBusType().getName()));
        tVRoute.setText(selectedTemplate.getRoute().getName());
        tVOperator.setText(selectedTemplate.getBusName().getName());
        // Concatenating with "" passes a String, so an int count is not taken by the setText(int)
        // overload as a string resource id.
        tVTripNumber.setText(""+selectedTemplate.getAvailableTripsCount());
        tVVehicleType.setText(selectedTemplate.getBusType().getName());
        tVDepartureTime.setText(selectedTemplate.getDepartureTime());
        lLTempSelected.setVisibility(View.VISIBLE);
        tVExRoute.setText(selectedTemplate.getRoute().getName());
        tVDeparture.setText(selectedTemplate.getDepartureTime());
        tVBusType.setText(selectedTemplate.getBusType().getName());
    }

    /**
     * getImageSource picks from this array by index, so the order matters: for example, index 6
     * must stay ac_deluxe and index 10 semi_deluxe.
     */
    private int[] busesImages = {
            R.drawable.hiace,
            R.drawable.winger,
            R.drawable.sumo,
            R.drawable.tatasumo,
            R.drawable.ecovan,
            R.drawable.prime_ac_deluxe,
            R.drawable.ac_deluxe,
            R.drawable.deluxe,
            R.drawable.normal,
            R.drawable.volvo,
            R.drawable.semi_deluxe};

    /**
     * The exact-name checks run before the substring checks, and "TataSumo" is tested before
     * "Sumo", which it contains, as in TemplateSetupAdapter. Names that match nothing fall back to
     * the semi-deluxe icon. A null name throws.
     */
    private int getImageSource(String busTypeName){
        if(busTypeName.equalsIgnoreCase("Ac Deluxe"))
            return busesImages[6];
        else if(busTypeName.equalsIgnoreCase("Deluxe"))
            return busesImages[7];
        else if(busTypeName.equalsIgnoreCase("Volvo"))
            return busesImages[9];
        else if(busTypeName.equalsIgnoreCase("Semi Deluxe"))
            return busesImages[10];
        else if(busTypeName.equalsIgnoreCase("Prime AC Deluxe"))
            return busesImages[5];
        else if(busTypeName.equalsIgnoreCase("Normal"))
            return busesImages[8];
        else if(busTypeName.contains("Hiace") || busTypeName.contains("Haice"))
            return busesImages[0];
        else if(busTypeName.contains("Winger"))
            return busesImages[1];
        else if(busTypeName.contains("TataSumo"))
            return busesImages[3];
        else if(busTypeName.contains("Sumo"))
            return busesImages[2];
        else if(busTypeName.contains("Ecovan"))
            return busesImages[4];
        else
            return busesImages[10];
    }


    private void initToolbar() {
        this.setSupportActionBar(findViewById(R.id.toolbar));
        this.getSupportActionBar().setTitle("Customer Reviews");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /*
     * Method called when back button is pressed on Toolbar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's Up arrow acts like the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // At least two images are needed; total is fixed here for the whole upload, so
                // with 3 images the progress bar's maximum is 3.
                if(images.size() > 1){
                    total = images.size();
                    showProgress();
                }else
                    AppUtils.showAlertBox(activity, "Info!", "At least 2 images must be selected");
                break;
            case R.id.lLCamera:
                // The limit is checked before the camera or gallery is launched, so the list can
                // never grow past five.
                if(images.size() >= 5){
                    AppUtils.showAlertBox(activity, "Info!", "You can only select 5 images");
                }else{
                    // Without EXTRA_OUTPUT, the camera app returns only a small bitmap in the
                    // "data" extra, which onActivityResult reads.
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, camera);
                }
                break;
            case R.id.lLGallery:
                if(images.size() >= 5){
                    AppUtils.showAlertBox(activity, "Info!", "You can only select 5 images");
                }else{
                    // ACTION_PICK on external images returns a content Uri in data.getData(),
                    // which getBitmapFromUri decodes.
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent, gallery);
                }
                break;
            case R.id.tVSelectRoute:
                // fetch trip details for selected operator

                if(rLSelectOp.getVisibility() == View.VISIBLE){
                    if(selectedOp != null){
                        if(templateList != null && templateList.size() > 0){
                            if(fetchedOpId == selectedOp.getId()){
                                showRoutesDialog();
                            }else{
                                fetchExtendData();
                            }
                        }else{
                            fetchExtendData();
                        }
                    }else{
                        AppUtils.showAlertBox(activity, "Info!", "Please select an operator to Continue");
                    }
                }
                else{
                    if(templateList != null && templateList.size() > 0){
                        showRoutesDialog();
                    }else{
                        fetchExtendData();
                    }
                }


                break;
            default: break;
        }
    }

    private void fetchExtendData(){
        progressDialog.show();
        // The URL is the extendTripData base followed by the operator id, so selectedOp must be
        // non-null here.
        String url = APIs.extendTripData + selectedOp.getId();

        APIRequest request = new APIRequest(Request.Method.GET, url, extendTripDataResponse(), activityErrorListener());
        AppUtils.customizeRequest(request);

        requestQueue.add(request);

    }

    private Response.Listener<JSONObject> extendTripDataResponse(){
        return response -> {
            System.out.println("response:: "+response);
            try{
                if(response.getInt("status") == 1){
                    // Recording the id lets later taps on the route selector skip the network for
                    // this operator.
                    fetchedOpId = selectedOp.getId();
                    templateList = new ArrayList<>();
                    JSONArray templatesArray = response.getJSONArray("templates");

                    for(int i = 0; i < templatesArray.length(); i++){
                        // Each array element is written back to a string and parsed by Gson into a
                        // TripTemplateDTO.
                        String tempStr = templatesArray.getJSONObject(i).toString();
                        templateList.add(gson.fromJson(tempStr, TripTemplateDTO.class));
                    }

                    showRoutesDialog();
                    progressDialog.dismiss();
                }else{
                    progressDialog.dismiss();
                    // On a non-1 status, templateList and fetchedOpId keep their previous values.
                    AppUtils.showAlertBox(activity, "Error!", response.getString("message"));
                }
            }catch (JSONException e){
                e.printStackTrace();
                progressDialog.dismiss();
                AppUtils.JSONExceptionDialog(activity);
            }
        };
    }

    /**
     * A new dialog is built on every call; routeDialog always points to the latest one, which is
     * the one onExtendRouteSelected dismisses.
     */
    private void showRoutesDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View customView = View.inflate(activity, R.layout.layout_extend_routes, null);

        RecyclerView rVExtendRoutes  = customView.findViewById(R.id.rVExtendRoutes);
        rVExtendRoutes.setLayoutManager(new LinearLayoutManager(activity));
        rVExtendRoutes.setAdapter(new ExtendTripRoutesAdapter(this.activity, templateList, activity));
        builder.setView(customView);
        routeDialog = builder.create();

        routeDialog.show();
    }

    @Override
    public void onExtendRouteSelected(TripTemplateDTO selectedTemplate) {
        // This relies on showRoutesDialog having set routeDialog before the adapter reports a
        // pick.
        routeDialog.dismiss();
        this.selectedTemplate = selectedTemplate;
        lLTempSelected.setVisibility(View.VISIBLE);
        tVExRoute.setText(this.selectedTemplate.getRoute().getName());
        tVDeparture.setText(this.selectedTemplate.getDepartureTime());
        tVBusType.setText(this.selectedTemplate.getBusType().getName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code other than camera or gallery is ignored.
        if (requestCode == camera) {
            if(resultCode == RESULT_OK){
                Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                images.add(thumbnail);
                setSelectedImages();

            }else{
                AppUtils.showAlertBox(activity, "Error!", "Fetching image failed. Please try again later.");
            }
        }else if(requestCode == gallery) {

            if (resultCode == RESULT_OK) {
                try {
                    // An IOException is only logged: no image is added and no message is shown.
                    Bitmap galleryImg = getBitmapFromUri(data.getData());
                    images.add(galleryImg);
                    setSelectedImages();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                AppUtils.showAlertBox(activity, "Error!", "Fetching image failed. Please try again later.");
            }
        }
    }

    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        // The descriptor is opened read-only and closed once the bitmap is decoded.
        ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }

    private void setSelectedImages(){
        // The grid, two columns wide, gets a new adapter over the same list after each pick;
        // Submit becomes visible from the first image, although it asks for two.
        rVSelectedImage.setLayoutManager(new GridLayoutManager(activity, 2));
        SelectedImageAdapter imageAdapter = new SelectedImageAdapter(activity, images);
        rVSelectedImage.setAdapter(imageAdapter);
        rVSelectedImage.setVisibility(View.VISIBLE);
        btnSubmit.setVisibility(View.VISIBLE);
    }


    ProgressBar progressBar;
    /**
     * Index of the next image to send, and also the count already uploaded; it is not reset on
     * failure, so Retry resumes where the upload stopped.
     */
    private int progressStatus = 0;
    private int total = 0;
    private Dialog uploadingDialog;
    // show pop up with progress bar
    private void showProgress(){
        // Not cancelable, so only the end of the chain or an error closes it.
        uploadingDialog = new Dialog(activity);
        uploadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadingDialog.setContentView(R.layout.layout_progress_bar);
        uploadingDialog.setCancelable(false);
        uploadingDialog.show();
        // initUpload queues the first request before the views below are looked up; Volley
        // delivers responses on the main thread after this method returns, so the views are set by
        // then.
        initUpload();

        // initialize all views in progress bar
        progressBar = uploadingDialog.findViewById(R.id.progress_bar);
        tVpercent = uploadingDialog.findViewById(R.id.tVpercent);
        tVUploadStatus = uploadingDialog.findViewById(R.id.tVUploadStatus);

        // set total value of progress bar
        progressBar.setMax(total);

    }

    private void initUpload(){
        // With total 3, progressStatus 0, 1 and 2 each send one image; reaching 3 ends the chain.
        if(progressStatus != total){
            uploadImages(images.get(progressStatus));
        }else{
            uploadingDialog.dismiss();
            // Resetting the list and counters lets a fresh batch start from zero.
            images = new ArrayList<>();
            progressStatus = 0;
            total = 0;
            rVSelectedImage.setVisibility(View.GONE);

            AppUtils.showAlertBox(activity, "success", "Image upload successful!");
        }

    }

    private void uploadImages(Bitmap bitmap){
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                APIs.uploadImages, uploadImageResponse(), activityErrorListener()){
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getAuthorization();
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart > params  = new HashMap<>();

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The JPEG is compressed at full quality.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

                // Every image for a template gets the same name; for example, template id 12 gives
                // "image.12.jpg".
                String imageName = "image."+selectedTemplate.getTemplateId()+".jpg";

                params.put("file", new DataPart( imageName, byteArrayOutputStream.toByteArray(), "image/jpeg"));

                return params;
            }
        };

        AppUtils.customizeRequest(multipartRequest);

        requestQueue.add(multipartRequest);
    }

    private Response.Listener<NetworkResponse> uploadImageResponse(){
        return response -> {
            System.out.println("response:: "+response.statusCode);
            // Only a 200 response is parsed; any other status closes the progress dialog and
            // offers Retry.
            if(response.statusCode == 200){
                try{
                    String resultResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonObject = new JSONObject(resultResponse);

                    System.out.println("response:: "+jsonObject);
                    if(jsonObject.getInt("status") == 1){
                        progressStatus = progressStatus+1;
                        progressBar.setProgress(progressStatus);

                        tVUploadStatus.setText(progressStatus +" / "+total);
                        // Multiplying before dividing keeps integer precision: 1 of 3 gives 100 /
                        // 3 = 33, so "33 %", where dividing first would give 0.
                        tVpercent.setText( (100 * progressStatus) / total +" %");

                        initUpload();
                    }else{
                        uploadingDialog.dismiss();
                        AppUtils.showAlertBox(activity, "Error!", jsonObject.getString("message"));
                    }
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }catch (JSONException je){
                    je.printStackTrace();
                    uploadingDialog.dismiss();
                    AppUtils.showAlertBox(activity, "Error!", "Image upload failed!");
                }
            }else{
                uploadingDialog.dismiss();
                AlertDialog.Builder alertBox = AppUtils.getAlertBox(activity, "Error!", "Image upload failed!");
                // Retry reopens the progress dialog and re-sends the image at progressStatus, the
                // one that failed.
                alertBox.setPositiveButton("Retry", (dialog, which) -> {
                    showProgress();
                });
                alertBox.setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                });
                alertBox.show();
            }

        };
    }

    /**
     * Shared by the template fetch and the uploads, so it closes both dialogs; uploadingDialog
     * stays null until the first submit.
     */
    private Response.ErrorListener activityErrorListener(){
        return error -> {
            error.printStackTrace();
            progressDialog.dismiss();
            if(uploadingDialog != null)
                uploadingDialog.dismiss();
            // show error popup
            AppUtils.showErrorDialog(activity, error);
        };
    }

}
