/*
 * Exercises the bus setup screens of today's first trip against the stub server: the bus name and
 * type, the bus number list, and the trip's staff. Each test starts from openBusSetup, taps
 * through the screens, and reads the stub's stored templates and seed to confirm that changes
 * reached the server. Failures are produced by stopping the server and starting a new one into the
 * shared server field, by emptying seed lists, or by holding the stub data's lock so no answer
 * comes.
 */
package com.velvilix.roadwaystravel.tripsetup;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.AddSelectStaffActivity;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.BusNumberSetupActivity;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.BusSetupActivity;
import com.velvilix.roadwaystravel.stubserver.StubServer;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripSetupTest extends TripSetupBase {

    /**
     * Reads the trip template that the stub server now holds, so the tests can check that edits
     * were saved there.
     */
    private JsonObject template(String id) {
        return server.data().template(id);
    }

    private BusNumberSetupActivity openBusNumbers(BusSetupActivity setup) {
        setup.findViewById(R.id.tVBusNumChange).performClick();
        BusNumberSetupActivity numbers = follow(BusNumberSetupActivity.class);
        RecyclerView list = numbers.findViewById(R.id.rVBusNoList);
        // Five rows is the seeded count, and the later tests build on it.
        waitFor("the bus numbers", () -> list.getChildCount() == 5);
        return numbers;
    }

    private static String number(RecyclerView list, int row) {
        return text(list.getChildAt(row), R.id.busNumText);
    }

    @Test
    public void busNameIsPickedAndBusTypeAddedAndSectionsFollowTheRights() throws Exception {
        BusSetupActivity setup = openBusSetup();
        // a staff list that failed to load leaves the name and type setups as they were
        server.stop();
        setup.findViewById(R.id.tVAddedStaff).performClick();
        dialogShowing("Could not reach the server");
        // Later calls reach the server only after the restarted instance is stored back into the
        // shared field.
        server = StubServer.start();
        setup.findViewById(R.id.tVBusNameChange).performClick();
        Dialog names = dialogShowing("Bus Name Setup");
        choose(names.findViewById(R.id.spinnerSetup), "Sunpeak Express");
        names.findViewById(R.id.buttonSave).performClick();
        waitFor("the new bus name", () -> text(setup, R.id.tVNewBusName).equals("Sunpeak Express"));
        assertEquals("Sunpeak Express", template("T101").get("busName").getAsString());
        // A fresh setup screen reads from the server, which proves the name was saved; the first
        // screen stays in use after this.
        BusSetupActivity reopened = openBusSetup();
        assertEquals("Sunpeak Express", text(reopened, R.id.tVNewBusName));

        setup.findViewById(R.id.tVBusTypeChange).performClick();
        Dialog types = dialogShowing("Bus Type Setup");
        types.findViewById(R.id.buttonAddNew).performClick();
        ((EditText) types.findViewById(R.id.eTValue)).setText("Sofa Seater");
        ((EditText) types.findViewById(R.id.eTAmenities)).setText("Bed\nBlanket");
        types.findViewById(R.id.buttonSave).performClick();
        waitFor("the new bus type", () -> text(setup, R.id.tVNewBusType).equals("Sofa Seater"));
        assertEquals("Sofa Seater", template("T101").get("busType").getAsString());
        // Each line of the amenities box becomes one item, e.g. "Bed\nBlanket" is stored as
        // ["Bed","Blanket"].
        assertEquals("[\"Bed\",\"Blanket\"]", template("T101").get("amenities").toString());

        int[] sections = {R.id.rLBusNoSetup, R.id.rLBusNameSetup, R.id.rLBusTypeSetup, R.id.rLStaffSetup, R.id.lLNoRole};
        // Each case stores a roles string in preferences, paired with a mask holding one character
        // per entry of sections, in the same order. "00100" means only the bus type section is
        // visible and the no-role panel is hidden.
        String[][] cases = {{"3,4,5,6", "11110"}, {"5", "00100"}, {"0,9", "00001"}};
        for (String[] rights : cases) {
            AppUtils.getPreferences(app).edit().putString(AppUtils.ROLES, rights[0]).apply();
            // The layout follows the roles read when the screen is created, so the screen is
            // launched again with the same intent.
            BusSetupActivity again = launch(BusSetupActivity.class, setup.getIntent());
            for (int i = 0; i < sections.length; i++) {
                assertEquals(rights[0] + " #" + i, rights[1].charAt(i) == '1', again.findViewById(sections[i]).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void pickedBusNumberIsRefusedWhenOnAnotherBusAndOtherwiseShownOnTheTrip() throws Exception {
        BusSetupActivity setup = openBusSetup();
        BusNumberSetupActivity numbers = openBusNumbers(setup);
        RecyclerView list = numbers.findViewById(R.id.rVBusNoList);
        // newest first: row 0 is the spare number, row 3 is T102's
        assertEquals("Ba 2 Kha 9090", number(list, 0));
        // This number is already set on another trip, so confirming it brings a refusal and the
        // screen stays open.
        list.getChildAt(3).performClick();
        press(dialogShowing("Ba 3 Kha 5678"), BUTTON_POSITIVE);
        waitFor("the refusal", () -> "The Selected Bus Number has been Set to Another Bus".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(numbers.isFinishing());

        list.getChildAt(0).performClick();
        press(dialogShowing("Ba 2 Kha 9090"), BUTTON_POSITIVE);
        waitFor("the screen to close", numbers::isFinishing);
        assertEquals("Ba 2 Kha 9090", template("T101").get("busNo").getAsString());
        // The picker's result code and intent are handed back by hand, and only then does the
        // setup screen show the new number.
        shadowOf(setup).receiveResult(new Intent(setup, BusNumberSetupActivity.class),
                shadowOf(numbers).getResultCode(), shadowOf(numbers).getResultIntent());
        assertEquals("Ba 2 Kha 9090", text(setup, R.id.tVNewBusNum));
    }

    @Test
    public void busNumbersAreAddedSearchedEditedAndDeleted() throws Exception {
        BusNumberSetupActivity numbers = openBusNumbers(openBusSetup());
        RecyclerView list = numbers.findViewById(R.id.rVBusNoList);
        numbers.findViewById(R.id.ivAddBusToolbar).performClick();
        Dialog add = dialogShowing("Zone");
        choose(add.findViewById(R.id.zoneListSpinner), "Na");
        choose(add.findViewById(R.id.lotListSpinner), "3");
        ((EditText) add.findViewById(R.id.busNumEditText)).setText("4455");
        add.findViewById(R.id.adNewBusNumButton).performClick();
        // Six rows means the new number was added on top of the five seeded ones.
        waitFor("the longer list", () -> list.getChildCount() == 6);
        assertEquals("Na 3 Kha 4455", number(list, 0));

        numbers.findViewById(R.id.iVSearchBusToolbar).performClick();
        ((EditText) numbers.findViewById(R.id.eTSearch)).setText("kha 1");
        // The lower-case query still matches two numbers, so the filter ignores case.
        waitFor("the search", () -> list.getAdapter().getItemCount() == 2);

        // row 0 is now T104's "Ba 4 Kha 1111"; the operator already has "Ba 2 Kha 1234"
        list.getChildAt(0).findViewById(R.id.iVEditBusNo).performClick();
        Dialog edit = dialogShowing("Zone");
        choose(edit.findViewById(R.id.lotListSpinner), "2");
        EditText no = edit.findViewById(R.id.busNumEditText);
        no.setText("1234");
        edit.findViewById(R.id.adNewBusNumButton).performClick();
        // The duplicate is refused and the edit dialog stays open, so the same field can be
        // changed and saved again.
        dialogShowing("The bus number Ba 2 Kha 1234 already exists");
        no.setText("1235");
        edit.findViewById(R.id.adNewBusNumButton).performClick();
        waitFor("the edited number", () -> !edit.isShowing());
        assertEquals("Ba 2 Kha 1235", number(list, 0));
        // Editing a number also changes it on the trip template that uses it.
        assertEquals("Ba 2 Kha 1235", template("T104").get("busNo").getAsString());

        list.getChildAt(1).findViewById(R.id.iVDltBusNo).performClick();
        press(dialogShowing("remove this bus number"), BUTTON_POSITIVE);
        // Deleting leaves one row, because the filter is still applied.
        waitFor("the deleted row", () -> list.getAdapter().getItemCount() == 1);
        assertFalse(server.data().seed("tripsetup").toString().contains("\"no\":\"1234\""));
        ((EditText) numbers.findViewById(R.id.eTSearch)).setText("");
        waitFor("the whole list", () -> list.getAdapter().getItemCount() > 1);
        // Clearing the search brings back all five: six after the add, less the deleted one.
        assertEquals(5, list.getAdapter().getItemCount());
        ((EditText) numbers.findViewById(R.id.eTSearch)).setText("9999");
        waitFor("a search matching none", () -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void busNumberFormsAskForAChoiceWhenAListCameBackEmpty() throws Exception {
        BusNumberSetupActivity numbers = openBusNumbers(openBusSetup());
        JsonArray vTypes = server.data().seed("tripsetup").getAsJsonArray("vTypes");
        // With the vehicle types emptied before either form opens, the form has nothing to choose
        // and must refuse to save.
        while (vTypes.size() > 0) {
            vTypes.remove(0);
        }
        numbers.findViewById(R.id.ivAddBusToolbar).performClick();
        Dialog add = dialogShowing("Zone");
        ((EditText) add.findViewById(R.id.busNumEditText)).setText("4455");
        add.findViewById(R.id.adNewBusNumButton).performClick();
        press(dialogShowing("Please select the lot, zone and vehicle type"), BUTTON_POSITIVE);
        // The add dialog is closed so that the next dialog found is the edit form.
        add.dismiss();

        ((RecyclerView) numbers.findViewById(R.id.rVBusNoList)).getChildAt(0).findViewById(R.id.iVEditBusNo).performClick();
        Dialog edit = dialogShowing("Zone");
        ((EditText) edit.findViewById(R.id.busNumEditText)).setText("4455");
        edit.findViewById(R.id.adNewBusNumButton).performClick();
        dialogShowing("Please select the lot, zone and vehicle type");
    }

    @Test
    public void staffPickedForTheTripShowInItsStaffList() throws Exception {
        JsonArray members = server.data().seed("tripsetup").getAsJsonArray("staff");
        // Forty extra helpers, with ids 10 to 49 and ten-digit phones such as 9841100010, make the
        // choice list long enough to need scrolling.
        for (int id = 10; id < 50; id++) {
            members.add(JsonParser.parseString("{\"id\": " + id + ", \"operatorId\": 367, \"name\": \"Helper " + id
                    + "\", \"phoneNo\": \"98411000" + id + "\", \"staffTypeId\": 3}"));
        }
        BusSetupActivity setup = openBusSetup();
        setup.findViewById(R.id.tVStaffChange).performClick();
        AddSelectStaffActivity staff = follow(AddSelectStaffActivity.class);
        waitForLoad();
        staff.findViewById(R.id.rLSelectExisting).performClick();
        Dialog choices = dialogShowing("Select Staff");
        RecyclerView rows = choices.findViewById(R.id.rVAddedStaff);
        waitFor("the staff to choose from", () -> rows.getChildCount() > 0);
        assertEquals("Driver : Dipak Lama", ((TextView) rows.getChildAt(0)).getText().toString());
        // The first row is picked and then scrolled away, so the choice has to survive its row
        // being reused.
        rows.getChildAt(0).performClick();
        // its row is used again for members further down
        for (int i = 0; i < 10; i++) {
            rows.scrollBy(0, 100);
        }
        press(choices, BUTTON_POSITIVE);
        staff.findViewById(R.id.buttonStaffSave).performClick();
        dialogShowing("Staff successfully added to the trip");

        setup.findViewById(R.id.tVAddedStaff).performClick();
        String shown = textOf(dialogShowing("Bikash Rai"));
        // The trip's staff list must show the existing conductor together with the driver just
        // added, including his phone.
        assertTrue(shown, shown.contains("Suman KC\nConductor") && shown.contains("Dipak Lama\nDriver\n9841100003"));
    }

    @Test
    public void staffScreenComesBackWhenTheRetriedLoadSucceeds() throws Exception {
        BusSetupActivity setup = openBusSetup();
        server.stop();
        setup.findViewById(R.id.tVStaffChange).performClick();
        AddSelectStaffActivity staff = follow(AddSelectStaffActivity.class);
        // While the server is down, the loading staff screen shows its error panel and hides the
        // form.
        waitFor("the error panel", () -> staff.findViewById(R.id.lLError).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, staff.findViewById(R.id.cVMain).getVisibility());
        server = StubServer.start();
        // Retrying against the new server swaps the panels back.
        staff.findViewById(R.id.btnTryAgain).performClick();
        waitFor("the form", () -> staff.findViewById(R.id.cVMain).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, staff.findViewById(R.id.lLError).getVisibility());
    }

    @Test
    public void staffFormTappedWhileItsListsLoadDoesNotClose() throws Exception {
        openBusSetup().findViewById(R.id.tVStaffChange).performClick();
        synchronized (server.data()) {
            // the server answers nothing while the test holds its data
            AddSelectStaffActivity staff = follow(AddSelectStaffActivity.class);
            ShadowDialog.getLatestDialog().onBackPressed(); // back closes the progress dialog
            staff.findViewById(R.id.rLSelectExisting).performClick();
            dialogShowing("No staff available to select from");
            staff.findViewById(R.id.buttonAddNew).performClick();
            // Only one entry is in the type spinner because the staff types never arrived.
            assertEquals(1, ((Spinner) staff.findViewById(R.id.spinnerSetup)).getCount());
            // Tapping the form while its lists are unloaded must not close the screen.
            assertFalse(staff.isFinishing());
        }
    }

    @Test
    public void newStaffMemberNeedsAValidPhoneAndAType() throws Exception {
        openBusSetup().findViewById(R.id.tVStaffChange).performClick();
        AddSelectStaffActivity staff = follow(AddSelectStaffActivity.class);
        waitForLoad();
        staff.findViewById(R.id.buttonAddNew).performClick();
        Spinner type = staff.findViewById(R.id.spinnerSetup);
        // The spinner's selected view only exists once it is laid out, and the type error is set
        // on that view.
        waitFor("the form", () -> type.getSelectedView() != null);
        EditText phone = staff.findViewById(R.id.eTPhone);
        ((EditText) staff.findViewById(R.id.eTName)).setText("Kiran Thapa");
        phone.setText("12345");
        staff.findViewById(R.id.buttonStaffSave).performClick();
        // A five-digit phone is rejected before the missing type is checked.
        assertEquals("Invalid Phone Number", phone.getError().toString());
        phone.setText("9841100009");
        staff.findViewById(R.id.buttonStaffSave).performClick();
        assertEquals("Select staff Type", ((TextView) type.getSelectedView()).getError().toString());

        choose(type, "Conductor");
        staff.findViewById(R.id.buttonStaffSave).performClick();
        dialogShowing("Would you like to add another staff?");
        // The stored member carries the Conductor type id and the phone that was entered, which
        // shows the save reached the seed.
        assertTrue(server.data().seed("tripsetup").get("staff").toString().contains("\"phoneNo\":\"9841100009\",\"staffTypeId\":2,\"id\":6,\"name\":\"Kiran Thapa\""));
    }
}
