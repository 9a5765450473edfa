/*
 * Robolectric tests that drive the operator's template screens against a stub server: the template
 * list and its running dates, extending a template's bus name, departure time, points and dates,
 * refusing a reversed date range, deleting one point, and uploading images. Each test signs in as
 * a manager and walks from the trips screen through the menu into the template list. It then
 * clicks and types into views, and checks both what the screens show and what the app's requests
 * left in server.data(). Two helpers are shared. pickBs finds the three NumberPickers of the
 * Bikram Sambat dialog the screen opens, converts an AD LocalDate with DateConverter and confirms
 * it. openExtend reaches the extend screen of the Kathmandu - Chitwan template.
 */
package com.velvilix.roadwaystravel.templates;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hornet.dateconverter.DateConverter;
import com.hornet.dateconverter.Model;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.activities.templateSetting.AddImageActivity;
import com.velvilix.roadwaystravel.operator.activities.templateSetting.ExtendTripActivity;
import com.velvilix.roadwaystravel.operator.activities.templateSetting.TemplateSetupActivity;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.OpTripsActivity;
import com.velvilix.roadwaystravel.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TemplatesTest extends OperatorScreens {
    @Test
    public void templatesListShowsBusRouteTimesAndRunningDates() throws Exception {
        signedIn(MANAGER);
        TemplateSetupActivity templates = open(trips(), R.id.opMenuTemplates, TemplateSetupActivity.class);
        assertEquals("Sunpeak Transit", ((TextView) templates.findViewById(R.id.tVOpName)).getText().toString());
        String row = textOf(row(templates, R.id.rVTemplates, "Kathmandu - Chitwan"));
        // The row text is its text views joined by newlines, so this checks bus name, bus type and
        // departure time in that order; the assertion message is the whole row, so a failure shows
        // what the row held.
        assertTrue(row, row.contains("Sunpeak Micro\nHiace\n6:45 AM\n61\n"));
        // Four templates are expected from the seed, so adding a template to the stub data means
        // changing this count.
        assertEquals(4, ((RecyclerView) templates.findViewById(R.id.rVTemplates)).getAdapter().getItemCount());

        // The dates icon opens a dialog listing the template's running dates; the count of 64
        // comes from the seeded dates for this template.
        row(templates, R.id.rVTemplates, "Kathmandu - Chitwan").findViewById(R.id.iVDates).performClick();
        RecyclerView dates = ShadowDialog.getLatestDialog().findViewById(R.id.rVDates);
        assertEquals(64, dates.getAdapter().getItemCount());
        // Rows are matched by text, and LocalDate.toString gives the ISO form, for example
        // 2024-05-01 style, so today's running date must be listed in that form.
        assertTrue(textOf(row(dates, LocalDate.now().toString())).length() > 0);
    }

    @Test
    public void extendChangesBusTimeAndPointsAndItsTripsShowOnTheTripsScreen() throws Exception {
        signedIn(MANAGER);
        LocalDate today = LocalDate.now();
        // Dropping every running date after day 5 leaves days 10 to 12 free, so the range picked
        // below must create exactly three trips and day 13 can be shown not to run.
        server.data().runningDates("T103").removeIf(date -> date.isAfter(today.plusDays(5)));
        OpTripsActivity trips = trips();
        ExtendTripActivity extend = openExtend(trips);

        extend.findViewById(R.id.btnAddBusName).performClick();
        Dialog busName = waitForDialog();
        Spinner names = busName.findViewById(R.id.spinnerSetup);
        // The bus name is chosen by its text, not its position, so the seed's order of names does
        // not matter; if nothing matches, the spinner keeps its current choice.
        for (int i = 0; i < names.getCount(); i++) {
            if (names.getItemAtPosition(i).equals("Sunpeak Express")) {
                names.setSelection(i);
            }
        }
        busName.findViewById(R.id.buttonSave).performClick();
        answer("Bus Name Successfully Updated");

        extend.findViewById(R.id.tVDepartTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time set here is expected back on the server as "09:15 AM", so the app must write it
        // zero-padded with AM/PM.
        time.updateTime(9, 15);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();

        extend.findViewById(R.id.rLPickup).performClick();
        // idle lets the pickup list lay out before its row is looked up by text.
        idle();
        ((EditText) row(extend, R.id.rVExtendRoutes, "Kathmandu Bus Park").findViewById(R.id.eTPickupPoint)).setText("Kalanki");
        extend.findViewById(R.id.btnSave).performClick();
        extend.findViewById(R.id.rLDrop).performClick();
        extend.findViewById(R.id.btnAdd).performClick();
        idle();
        RecyclerView drops = extend.findViewById(R.id.rVExtendRoutes);
        // The template has two drop points, so the added row is the third child and index 2 below
        // refers to it.
        waitFor("the new drop row", () -> drops.getChildCount() == 3);
        ((EditText) drops.getChildAt(2).findViewById(R.id.eTDropPoint)).setText("Narayangadh");
        ((EditText) drops.getChildAt(2).findViewById(R.id.eTDropPrice)).setText("780");
        extend.findViewById(R.id.btnSave).performClick();

        // The first Next leads on to the date fields; the second Next, after both dates are
        // picked, submits the range.
        extend.findViewById(R.id.buttonNext).performClick();
        extend.findViewById(R.id.lLDateFrom).performClick();
        // Days 10 to 12 inclusive give three dates, which is the "(3 new trips)" answer expected
        // below.
        pickBs(today.plusDays(10));
        extend.findViewById(R.id.lLDateTo).performClick();
        pickBs(today.plusDays(12));
        extend.findViewById(R.id.buttonNext).performClick();
        answer("(3 new trips)");
        // A successful extension finishes the screen.
        assertTrue(extend.isFinishing());

        JsonObject template = server.data().template("T103");
        assertEquals("09:15 AM", template.get("departureTime").getAsString());
        assertEquals("Sunpeak Express", template.get("busName").getAsString());
        assertEquals("Kalanki", template.getAsJsonArray("pickupPoint").get(0).getAsJsonObject().get("pointAddress").getAsString());
        JsonArray dropPoints = template.getAsJsonArray("dropPoint");
        // Index 2 is the drop point added above, so the earlier two points kept their places in
        // the array.
        assertEquals("Narayangadh", dropPoints.get(2).getAsJsonObject().get("pointAddress").getAsString());
        assertEquals(780, dropPoints.get(2).getAsJsonObject().get("price").getAsInt());
        assertTrue(server.data().runningDates("T103").containsAll(List.of(today.plusDays(10), today.plusDays(11), today.plusDays(12))));
        // Day 13 not running shows that the "To" date ends the range and nothing past it is added.
        assertFalse(server.data().runningDates("T103").contains(today.plusDays(13)));

        trips.findViewById(R.id.tVTripDate).performClick();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = today.plusDays(11);
        // DatePickerDialog months run from 0, hence getMonthValue() - 1; day 11 is the middle of
        // the new range.
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // today's row shows until that day's trips come
        waitFor("the day's trip at 09:15 AM", () -> textOf(row(trips, R.id.rVTrips, "Kathmandu - Chitwan")).contains("09:15 AM"));
    }

    @Test
    public void aReversedRangeIsRefusedAndNothingIsSubmitted() throws Exception {
        signedIn(MANAGER);
        ExtendTripActivity extend = openExtend(trips());
        // The running-date count taken before is compared after the refusals to prove nothing
        // reached the server.
        int running = server.data().runningDates("T103").size();

        extend.findViewById(R.id.buttonNext).performClick();
        // "To" is picked first (day 5), so picking day 8 as "From" lies after it and must be
        // refused, leaving the From field at its placeholder.
        extend.findViewById(R.id.lLDateTo).performClick();
        pickBs(LocalDate.now().plusDays(5));
        extend.findViewById(R.id.lLDateFrom).performClick();
        pickBs(LocalDate.now().plusDays(8));
        answer("Please select a date earlier than the one selected in 'To' section!");
        assertEquals("-- date --", ((TextView) extend.findViewById(R.id.tVDateFrom)).getText().toString());

        // With "From" still empty, Next is refused with the missing-dates answer instead of
        // submitting.
        extend.findViewById(R.id.buttonNext).performClick();
        answer("Please select From To dates!");
        assertEquals(running, server.data().runningDates("T103").size());
    }

    @Test
    public void deletingAPointLeavesTheOthersAsTheyWere() throws Exception {
        signedIn(MANAGER);
        ExtendTripActivity extend = openExtend(trips());
        RecyclerView points = extend.findViewById(R.id.rVExtendRoutes);
        // a new row's two fields, then the second point and its price as they were; the overlay,
        // the fields and the delete button
        String[][] cases = {{"Kalanki", "07:00 AM", "Kathmandu Ring Road", "700"}, {"Narayangadh", "780", "Chitwan City Centre", "850"}};
        // Each row of ids lines up with the same row of cases: row 0 handles pickup points, row 1
        // drop points.
        int[][] ids = {{R.id.rLPickup, R.id.eTPickupPoint, R.id.eTTime, R.id.iVDeletePickup}, {R.id.rLDrop, R.id.eTDropPoint, R.id.eTDropPrice, R.id.iVDeleteDrop}};
        // Each pass opens the list, appends a third row, fills it, deletes the first saved point,
        // confirms and saves. It then reopens the list, where 3 rows minus the deleted one must
        // leave 2, the first being the former second point with its fields unchanged.
        for (int i = 0; i < 2; i++) {
            extend.findViewById(ids[i][0]).performClick();
            extend.findViewById(R.id.btnAdd).performClick();
            waitFor("the new row", () -> points.getChildCount() == 3);
            ((EditText) points.getChildAt(2).findViewById(ids[i][1])).setText(cases[i][0]);
            ((EditText) points.getChildAt(2).findViewById(ids[i][2])).setText(cases[i][1]);
            // The first row is deleted while the new third row still holds unsaved text, which is
            // the case where fields could shift between rows.
            points.getChildAt(0).findViewById(ids[i][3]).performClick();
            answer("Do you want to delete");
            extend.findViewById(R.id.btnSave).performClick();

            extend.findViewById(ids[i][0]).performClick();
            waitFor("the two points left", () -> points.getChildCount() == 2);
            String kept = textOf(points.getChildAt(0));
            assertTrue(kept, kept.startsWith(cases[i][2]) && kept.endsWith("\n" + cases[i][3] + "\n"));
            extend.findViewById(R.id.btnSave).performClick();
        }
    }

    @Test
    public void twoToFiveImagesAreUploadedToTheChosenTemplateAndFewerAreRefused() throws Exception {
        signedIn(MANAGER);
        TemplateSetupActivity templates = open(trips(), R.id.opMenuTemplates, TemplateSetupActivity.class);
        // The image settings of this template are saved under id T102, as the server checks below
        // show.
        row(templates, R.id.rVTemplates, "Kathmandu - Pokhara").findViewById(R.id.iVImageSetting).performClick();
        AddImageActivity images = follow(AddImageActivity.class);

        images.findViewById(R.id.tVSelectRoute).performClick();
        Dialog routes = waitForDialog();
        // The route picked in the dialog must show on the screen before any image is added.
        row(routes, R.id.rVExtendRoutes, "Pokhara - Kathmandu").performClick();
        idle();
        assertEquals("Pokhara - Kathmandu", ((TextView) images.findViewById(R.id.tVExRoute)).getText().toString());

        images.findViewById(R.id.lLGallery).performClick();
        Intent pick = shadowOf(images).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(app.getCacheDir(), "photo.jpg");
        // A real 40 by 30 JPEG is written to the cache so the app can read it through the file Uri
        // returned by the gallery pick.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(images).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        images.findViewById(R.id.btnSubmit).performClick();
        // One picked image is below the two-image minimum, so submit is refused.
        answer("At least 2 images must be selected");

        images.findViewById(R.id.lLCamera).performClick();
        Intent capture = shadowOf(images).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap thumbnail = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.RED);
        // The camera result carries its Bitmap in the "data" extra, which gives the second
        // selected image.
        shadowOf(images).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        assertEquals(2, ((RecyclerView) images.findViewById(R.id.rVSelectedImage)).getAdapter().getItemCount());

        images.findViewById(R.id.btnSubmit).performClick();
        answer("Image upload successful!");
        JsonArray kept = server.data().seed("templates").getAsJsonObject("uploads").getAsJsonArray("T102");
        assertEquals(2, kept.size());
        for (int i = 0; i < 2; i++) {
            // Each upload is stored as Base64; its second byte must be 0xD8, as in the JPEG start
            // marker, so both the file and the camera Bitmap were sent as JPEG.
            byte[] jpeg = Base64.getDecoder().decode(kept.get(i).getAsJsonObject().get("data").getAsString());
            assertEquals(0xD8, jpeg[1] & 0xFF);
        }
        // The template's image list gains a name built from the template id and an index, checked
        // here for the second image.
        assertTrue(server.data().template("T102").getAsJsonArray("imgList").toString().contains("T102-2.jpg"));

        // a reply that is not the server's JSON ends the upload and says so
        server.on("POST", "operatorControl/uploadImage", call -> new StubServer.Raw(200, "text/plain", "busy".getBytes()));
        // Two more camera shots meet the two-image minimum, so the failure answer below comes from
        // the plain-text reply rather than the count.
        for (int i = 0; i < 2; i++) {
            images.findViewById(R.id.lLCamera).performClick();
            shadowOf(images).receiveResult(shadowOf(images).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        }
        images.findViewById(R.id.btnSubmit).performClick();
        answer("Image upload failed!");
    }

    /** Picks a day in the Bikram Sambat picker that the screen opened. */
    private void pickBs(LocalDate day) {
        // The list is refilled on every poll, and cleared first so repeated polls don't pile up
        // pickers; the wait ends only once the latest showing dialog holds exactly three.
        List<NumberPicker> pickers = new ArrayList<>();
        waitFor("the date picker", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            pickers.clear();
            if (dialog != null && dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), pickers);
            }
            return pickers.size() == 3;
        });
        // GregorianCalendar takes a zero-based month; the resulting model's month is set one
        // higher on the month picker.
        Model bs = new DateConverter().getNepaliDate(new GregorianCalendar(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth()));
        // The pickers are used by position as year, month and day, relying on collect returning
        // them in layout order.
        pickers.get(0).setValue(bs.getYear());
        pickers.get(1).setValue(bs.getMonth() + 1);
        pickers.get(2).setValue(bs.getDay());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // idle lets the screen handle the confirmed date before the caller carries on.
        idle();
    }

    /**
     * Depth-first walk of the view tree that adds each NumberPicker in layout order without
     * looking inside it, so its own child views are never counted.
     */
    private static void collect(View view, List<NumberPicker> pickers) {
        if (view instanceof NumberPicker) {
            pickers.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), pickers);
            }
        }
    }

    /** Opens the extend screen of the Kathmandu - Chitwan template from the trips screen. */
    private ExtendTripActivity openExtend(OpTripsActivity trips) {
        TemplateSetupActivity templates = open(trips, R.id.opMenuTemplates, TemplateSetupActivity.class);
        // The expand icon of the template row starts the extend screen, which follow then returns
        // as the started activity.
        row(templates, R.id.rVTemplates, "Kathmandu - Chitwan").findViewById(R.id.iVExpand).performClick();
        ExtendTripActivity extend = follow(ExtendTripActivity.class);
        return extend;
    }
}
