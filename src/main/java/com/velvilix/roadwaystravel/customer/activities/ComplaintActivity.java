/*
 * Collects a complaint (name, mobile number, detail and a type picked from a fixed spinner list),
 * validates it when the button is pressed, and posts it as JSON through a Volley queue. onCreate
 * binds the views and the queue in init before populating the spinner and wiring the button, so
 * every later method relies on those fields being set. Each submit first copies the widget values
 * into string fields with getTexts; checkValidation then reads those fields, and only when it does
 * not return "error" does submitComplaint send them. The server's reply is shown in a dialog whose
 * OK button leaves the screen only when the status is "success".
 */
package com.velvilix.roadwaystravel.customer.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintActivity extends AppCompatActivity {
    EditText
            editTextComplaintName, editTextComplaintNumber,
            editTextComplaintDetail;
    Button buttonSubmitComplaint;
    /**
     * validationChecker is a shared flag: it is reset to "" at the start of each validation and
     * set to "error" by either error helper. spinnerFirstValue is both the placeholder entry and
     * the marker for "no type chosen".
     */
    String
            validationChecker = "",
            spinnerFirstValue = "--Complaint Type--",
            name,num,complaint,complaintType;
    Spinner spinnerComplaintType;

    /**
     * Created once in init, reused for every submit and stopped in onDestroy.
     */
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        init();
        initToolbar();
        populateSpinner();

        buttonSubmitComplaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTexts();
                // With the current checks the result is either "" or "error", so any field that
                // fails blocks the request.
                if (!checkValidation().equals("error")){
                    submitComplaint();
                }
            }
        });
    }

    public void init(){
        editTextComplaintName = findViewById(R.id.editTextComplaintName);
        editTextComplaintNumber = findViewById(R.id.editTextComplaintNumber);
        editTextComplaintDetail = findViewById(R.id.editTextComplaintDetail);
        spinnerComplaintType = findViewById(R.id.spinnerComplaintType);
        buttonSubmitComplaint = findViewById(R.id.buttonSubmitComplaint);

        queue = Volley.newRequestQueue(ComplaintActivity.this);
    }

    public void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Complaint Section");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    public void populateSpinner(){
        // The placeholder sits at index 0. A spinner shows its first item by default, so
        // complaintType equals spinnerFirstValue until the user picks a real type. Some labels end
        // in a space, and that space is sent as-is in the category.
        List<String> spinnerArray =  new ArrayList<String>();
        spinnerArray.add(spinnerFirstValue);
        spinnerArray.add("Booking Issue");
        spinnerArray.add("Bus operator ");
        spinnerArray.add("Customer care ");
        spinnerArray.add("General query");
        spinnerArray.add("Passenger Safety");
        spinnerArray.add("Refund");
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerComplaintType.setAdapter(spinnerArrayAdapter);
    }

    public void getTexts(){
        name = editTextComplaintName.getText().toString();
        num = editTextComplaintNumber.getText().toString();
        complaint = editTextComplaintDetail.getText().toString();
        // getSelectedItem has a value here because the adapter always holds at least the
        // placeholder.
        complaintType = spinnerComplaintType.getSelectedItem().toString();
    }

    /**
     * All checks run rather than stopping at the first failure, so every bad field is marked at
     * once. For example, an empty name plus the placeholder type marks both fields and returns
     * "error". For the number, the empty check comes first, so a blank field shows "required!"
     * rather than the format message.
     */
    public String checkValidation(){
        validationChecker = "";
        if (num.isEmpty()){
            validationErrorAction(editTextComplaintNumber,"required!");
        } else if (!AppUtils.isMobileNumberValid(num)){
            validationErrorAction(editTextComplaintNumber,"Invalid mobile number format");
        }
        if (name.isEmpty()){
            validationErrorAction(editTextComplaintName,"required!");
        }
        if (complaint.isEmpty()){
            validationErrorAction(editTextComplaintDetail,"required!");
        }
        if (complaintType.equals(spinnerFirstValue)){
            spinnerError(spinnerComplaintType,"Select complaint type");
        }

        return validationChecker;
    }

    public void validationErrorAction(EditText editText,String error){
        editText.setError(error);
        validationChecker = "error";
    }

    public void spinnerError(Spinner spinner,String error){
        validationChecker = "error";
        // The cast holds because simple_spinner_item inflates a TextView. The message replaces the
        // shown item's text in red until the spinner redraws that view.
        TextView errorText = (TextView)spinner.getSelectedView();
        errorText.setError(error);
        errorText.setTextColor(Color.RED);
        errorText.setText(error);
        errorText.setTextSize(15);
    }

    public void submitComplaint(){
        ProgressDialog dialog;
        dialog = new ProgressDialog(ComplaintActivity.this);
        dialog.setMessage("Loading...");
        // Not cancelable, so the user cannot dismiss it. Both the success and error listeners
        // close it, so it stays up until the request finishes.
        dialog.setCancelable(false);
        dialog.show();

        // The server receives the keys name, mobileNumber, category and review, filled from the
        // fields getTexts just set.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name",name);
            jsonObject.put("mobileNumber",num);
            jsonObject.put("category",complaintType);
            jsonObject.put("review",complaint);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        APIRequest apiRequest = new APIRequest(
                Request.Method.POST,
                APIs.complaint,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.dismiss();
                        System.out.println("response:: "+response);
                        try {
                            // status is read once and captured for the OK handler. If status or
                            // message is missing, a JSONException is thrown and AppUtils shows its
                            // generic dialog instead.
                            String status = response.getString("status");
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ComplaintActivity.this);
                            alertDialog.setTitle(status);
                            alertDialog.setMessage(response.getString("message"));
                            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only "success" closes the screen, through onBackPressed, so
                                    // the slide animation plays. Any other status keeps the form
                                    // and its entered values for another try.
                                    if (status.equals("success")){
                                        dialog.dismiss();
                                        onBackPressed();
                                    } else {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            alertDialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppUtils.JSONExceptionDialog(ComplaintActivity.this);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the progress dialog is closed and the error is
                // shown, so the user knows the complaint was not sent.
                dialog.dismiss();
                AppUtils.showErrorDialog(ComplaintActivity.this, error);
            }
        });
        AppUtils.customizeRequest(apiRequest);
        queue.add(apiRequest);
    }

    @Override
    protected void onDestroy() {
        queue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide animation applies to the finishing
        // transition.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the toolbar's up arrow through onBackPressed so it gets the same animation.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
