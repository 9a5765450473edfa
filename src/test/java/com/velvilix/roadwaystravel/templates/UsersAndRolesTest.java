/*
 * Robolectric tests of the operator's user and role-profile screens against a stub server. They
 * cover listing, filtering, deleting and resetting users, adding and editing a user with a role
 * and routes, refusing bad input, and role profiles whose saved rights decide whether a counter
 * user may extend trips. They also check that route ticks survive scrolling, that a role with no
 * rights saves, and that a failed role list closes its progress dialog. Results are checked both
 * on screen and in the stub server's "templates" seed, where contact and profile look rows up
 * through find.
 */
package com.velvilix.roadwaystravel.templates;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.activities.templateSetting.ExtendTripActivity;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.OpTripsActivity;
import com.velvilix.roadwaystravel.operator.activities.templateSetting.TemplateSetupActivity;
import com.velvilix.roadwaystravel.operator.activities.userSetting.AddEditRoleActivity;
import com.velvilix.roadwaystravel.operator.activities.userSetting.AddEditUserActivity;
import com.velvilix.roadwaystravel.operator.activities.userSetting.RoleSettingActivity;
import com.velvilix.roadwaystravel.operator.activities.userSetting.UsersActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UsersAndRolesTest extends OperatorScreens {
    @Test
    public void usersAreListedFilteredRemovedAndTheirNumberReset() throws Exception {
        signedIn(MANAGER);
        UsersActivity users = open(trips(), R.id.opMenuUsers, UsersActivity.class);
        // The empty line between the number and "Not Verified" is an empty text view in the row.
        assertTrue(textOf(row(users, R.id.rVUserList, "Bikash Shrestha")).contains("9851234567\n\nNot Verified"));

        ((EditText) users.findViewById(R.id.eTSearchUser)).setText("g");
        row(users, R.id.rVUserList, "Gita Rai").findViewById(R.id.btnEdit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lLDeleteUser).performClick();
        answer("The user Gita Rai has been successfully removed");
        ((EditText) users.findViewById(R.id.eTSearchUser)).setText("");
        idle();
        assertFalse(textOf(users.findViewById(R.id.rVUserList)).contains("Gita Rai"));
        assertNull(contact(22));

        row(users, R.id.rVUserList, "Hari Adhikari").findViewById(R.id.btnEdit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lLResetNum).performClick();
        // Resetting marks the user unverified on screen and on the server, and the seeded device
        // list is emptied.
        answer("The phone number(s) of user Hari Adhikari has been successfully reset");
        assertTrue(textOf(row(users, R.id.rVUserList, "Hari Adhikari")).contains("Not Verified"));
        assertFalse(contact(21).get("verified").getAsBoolean());
        assertEquals(0, server.data().seed("operator").getAsJsonArray("devices").size());
    }

    @Test
    public void aUserIsAddedWithRoleAndRoutesAndEditedAndBadInputIsRefused() throws Exception {
        signedIn(MANAGER);
        UsersActivity users = open(trips(), R.id.opMenuUsers, UsersActivity.class);
        users.findViewById(R.id.btnAddUser).performClick();
        AddEditUserActivity add = follow(AddEditUserActivity.class);
        ((EditText) add.findViewById(R.id.eTUserName)).setText("Sunil Tamang");
        ((EditText) add.findViewById(R.id.eTMobile1)).setText("12345");
        row(add, R.id.rVSelectRoles, "Counter Staff").performClick();
        // Two faults at once: no route is chosen, which the answer names, and a five-digit number,
        // which is flagged as an error on the mobile field's layout.
        add.findViewById(R.id.btnAddUser).performClick();
        answer("Please set at least one route");
        assertEquals("Not a valid mobile number!", ((TextInputLayout) add.findViewById(R.id.iLMobile1)).getError().toString());

        ((EditText) add.findViewById(R.id.eTMobile1)).setText("9845556677");
        add.findViewById(R.id.rLSelectRoutes).performClick();
        Dialog routes = waitForDialog();
        // Two routes are ticked, which the server stores as the route ids [4,7].
        row(routes, R.id.rVRoutes, "Kathmandu - Pokhara").performClick();
        row(routes, R.id.rVRoutes, "Chitwan - Kathmandu").performClick();
        routes.findViewById(R.id.btnDone).performClick();
        add.findViewById(R.id.btnAddUser).performClick();
        answer("New User Added!");
        // The add screen sets RESULT_OK before closing, and the new contact gets id 33 with the
        // picked profile's id 2.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JsonObject added = contact(33);
        assertEquals("[4,7]", added.get("routeId").toString());
        assertEquals(2, added.get("roleProfileId").getAsInt());

        // The finished add screen's result is handed back to the user list, after which the new
        // user's row is expected there.
        shadowOf(users).receiveResult(shadowOf(users).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        row(users, R.id.rVUserList, "Sunil Tamang").findViewById(R.id.btnEdit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lLEditUser).performClick();
        AddEditUserActivity edit = follow(AddEditUserActivity.class);
        ((EditText) edit.findViewById(R.id.eTUserName)).setText("Sunil K. Tamang");
        edit.findViewById(R.id.btnAddUser).performClick();
        answer("User updated successfully!");
        assertEquals("Sunil K. Tamang", contact(33).get("contact_name").getAsString());
        // Saving an edit that changes only the name keeps the user's routes.
        assertEquals("[4,7]", contact(33).get("routeId").toString());
    }

    @Test
    public void roleProfilesAreAddedAndEditedAndTheirRightsDecideWhatUsersSee() throws Exception {
        // Signed in as counter staff, whose rights do not yet include extending trips, so the
        // expand icon is refused.
        signedIn(COUNTER);
        TemplateSetupActivity templates = open(trips(), R.id.opMenuTemplates, TemplateSetupActivity.class);
        row(templates, R.id.rVTemplates, "Kathmandu - Pokhara").findViewById(R.id.iVExpand).performClick();
        answer("You are not authorized to extend trips");

        RoleSettingActivity roles = open(trips(), R.id.opMenuRoles, RoleSettingActivity.class);
        row(roles, R.id.rVRoleList, "Owner");
        roles.findViewById(R.id.ivAddRoleToolbar).performClick();
        AddEditRoleActivity add = follow(AddEditRoleActivity.class);
        ((EditText) add.findViewById(R.id.eTUserName)).setText("Checker");
        row(add, R.id.rVSelectRoles, "Summary Report").performClick();
        add.findViewById(R.id.btnAddProfile).performClick();
        waitFor("the role to be saved", add::isFinishing);
        // Rights are saved as a comma-separated string of numbers; a profile with only Summary
        // Report ticked stores "8".
        assertEquals("8", profile("Checker").get("role").getAsString());

        shadowOf(roles).receiveResult(shadowOf(roles).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        row(roles, R.id.rVRoleList, "Checker");
        row(roles, R.id.rVRoleList, "Counter Staff").findViewById(R.id.btnEditRole).performClick();
        AddEditRoleActivity edit = follow(AddEditRoleActivity.class);
        assertEquals("Counter Staff", ((EditText) edit.findViewById(R.id.eTUserName)).getText().toString());
        row(edit, R.id.rVSelectRoles, "Extend Trip").performClick();
        edit.findViewById(R.id.btnAddProfile).performClick();
        waitFor("the role to be saved", edit::isFinishing);
        // Ticking Extend Trip on the existing profile adds its number to the saved list, giving
        // "0,7,9".
        assertEquals("0,7,9", profile("Counter Staff").get("role").getAsString());

        templates = open(trips(), R.id.opMenuTemplates, TemplateSetupActivity.class);
        row(templates, R.id.rVTemplates, "Kathmandu - Pokhara").findViewById(R.id.iVExpand).performClick();
        // After the profile gains the right, the same tap by the counter user now starts the
        // extend screen.
        assertEquals(ExtendTripActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void routesScrolledPastKeepTheirTicks() throws Exception {
        signedIn(MANAGER);
        JsonArray routes = server.data().seed("templates").getAsJsonArray("routes");
        // Forty extra routes with ids 40 to 79 make the route list longer than the dialog, so rows
        // are recycled while scrolling.
        for (int id = 40; id < 80; id++) {
            JsonObject route = new JsonObject();
            route.addProperty("id", id);
            route.addProperty("operatorId", 367);
            route.addProperty("detail", "Route " + id);
            routes.add(route);
        }
        UsersActivity users = open(trips(), R.id.opMenuUsers, UsersActivity.class);
        row(users, R.id.rVUserList, "Gita Rai").findViewById(R.id.btnEdit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lLEditUser).performClick();
        AddEditUserActivity edit = follow(AddEditUserActivity.class);
        edit.findViewById(R.id.rLSelectRoutes).performClick();
        Dialog dialog = waitForDialog();
        RecyclerView list = dialog.findViewById(R.id.rVRoutes);
        // Scrolling far past the end brings the last route into view and recycles the first rows
        // with their ticks.
        list.scrollBy(0, 100000);
        row(list, "Route 79");
        dialog.findViewById(R.id.btnDone).performClick();
        edit.findViewById(R.id.btnAddUser).performClick();
        answer("User updated successfully!");
        // The user's single route id must come back unchanged, so recycling neither lost its tick
        // nor ticked another route.
        assertEquals("[6]", contact(22).get("routeId").toString());
    }

    @Test
    public void aRoleWithNoRightsIsSavedAndOpensAgain() throws Exception {
        signedIn(MANAGER);
        RoleSettingActivity roles = open(trips(), R.id.opMenuRoles, RoleSettingActivity.class);
        roles.findViewById(R.id.ivAddRoleToolbar).performClick();
        AddEditRoleActivity add = follow(AddEditRoleActivity.class);
        ((EditText) add.findViewById(R.id.eTUserName)).setText("Trainee");
        add.findViewById(R.id.btnAddProfile).performClick();
        waitFor("the role to be saved", add::isFinishing);
        // With no rights ticked the profile's role string is empty, and the editor must still open
        // on it by name.
        assertEquals("", profile("Trainee").get("role").getAsString());

        shadowOf(roles).receiveResult(shadowOf(roles).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        row(roles, R.id.rVRoleList, "Trainee").findViewById(R.id.btnEditRole).performClick();
        AddEditRoleActivity edit = follow(AddEditRoleActivity.class);
        assertEquals("Trainee", ((EditText) edit.findViewById(R.id.eTUserName)).getText().toString());
    }

    @Test
    public void aRefusedRoleListClosesItsProgress() throws Exception {
        signedIn(MANAGER);
        OpTripsActivity trips = trips();
        // A reply with status 0 for the util data makes the role list fail.
        server.on("GET", "configure/utilData/", call -> JsonParser.parseString("{\"status\": 0}"));
        open(trips, R.id.opMenuRoles, RoleSettingActivity.class);
        answer("Something went wrong");
        // Every dialog shown so far must be closed, including the progress dialog; textOf gives
        // the assertion its message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(textOf(dialog), dialog.isShowing());
        }
    }

    private JsonObject contact(int id) {
        return find("templates", "contacts", "id", String.valueOf(id));
    }

    private JsonObject profile(String name) {
        return find("templates", "roleProfiles", "name", name);
    }

    /**
     * Linear scan of one seeded list comparing the key's string form; it returns the first match,
     * or null when none matches, which the deleted-user check relies on.
     */
    private JsonObject find(String seed, String list, String key, String value) {
        for (JsonElement element : server.data().seed(seed).getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
