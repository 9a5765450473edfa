/*
 * Robolectric tests that drive the customer screens reached from the home booking screen: saved
 * tickets, ticket sharing, complaints, partner links, the about page, the committee page and
 * contacts. Each test first writes any saved tickets into the default preferences, then launches
 * the home screen with launch. It opens a screen through a drawer menu action or a home button and
 * picks up the started activity with follow. Results are checked in views, toasts and dialogs, and
 * in what the stub server recorded under its "pages" seed. The order matters because the home
 * screen reads the preferences only when it is launched.
 */
package com.velvilix.roadwaystravel.pages;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;

import com.velvilix.roadwaystravel.AppTestBase;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.activities.AboutUsActivity;
import com.velvilix.roadwaystravel.customer.activities.BookBusTicket;
import com.velvilix.roadwaystravel.customer.activities.CommitteeActivity;
import com.velvilix.roadwaystravel.customer.activities.ComplaintActivity;
import com.velvilix.roadwaystravel.customer.activities.MyTicketActivity;
import com.velvilix.roadwaystravel.customer.activities.PartnerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends AppTestBase {

    /**
     * Builds one ticket JSON object by concatenation; only route, serial and date vary, so every
     * ticket shows seats "A1,A2" and amount 2400, and the values are inserted without escaping.
     */
    private static String ticket(String route, String serial, String date) {
        return "{\"route\":\"" + route + "\",\"operatorName\":\"Sunpeak Transit\",\"selectedSeat\":\"A1,A2\",\"boardingPoint\":\"Kathmandu Bus Park\","
                + "\"totalAmount\":\"2400\",\"departureDate\":\"" + date + "\",\"ticketSerialNum\":\"" + serial + "\"}";
    }

    /**
     * Joins the tickets into a JSON array under "issuedTickets", e.g. two tickets become
     * "[{...},{...}]", then launches the home screen so it reads them.
     */
    private BookBusTicket homeWithTickets(String... tickets) {
        // With no tickets the key is not written, so whatever it already holds stays.
        if (tickets.length > 0) {
            // commit writes synchronously, so the value is in place before launch.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("issuedTickets", "[" + String.join(",", tickets) + "]").commit();
        }
        return launch(BookBusTicket.class);
    }

    /**
     * Runs the drawer item's action directly by menu id, without opening the drawer.
     */
    private void drawerItem(BookBusTicket home, int id) {
        ((NavigationView) home.findViewById(R.id.navigation_menu)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Lists the stub server keeps under "pages", such as "mails" and "complaints", show what the
     * app actually sent.
     */
    private JsonArray pages(String list) {
        return server.data().seed("pages").getAsJsonArray(list);
    }

    @Test
    public void myTicketsShowsTheNoTicketsPanelOrTheSavedTicketsNewestFirst() {
        BookBusTicket home = homeWithTickets();
        drawerItem(home, R.id.ticket);
        MyTicketActivity empty = follow(MyTicketActivity.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.linearLayoutNoTickets).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.listViewMyTickets).getVisibility());

        // TKT1009 is saved second yet is expected in row 0, so the list puts the latest ticket at
        // the top.
        home = homeWithTickets(ticket("Kathmandu-Pokhara", "TKT1001", "2024-05-01"), ticket("Pokhara-Chitwan", "TKT1009", "2024-05-03"));
        drawerItem(home, R.id.ticket);
        ListView list = follow(MyTicketActivity.class).findViewById(R.id.listViewMyTickets);
        assertEquals(2, list.getCount());
        String newest = textOf(list.getChildAt(0));
        assertTrue(newest, newest.contains("Pokhara-Chitwan") && newest.contains("2024-05-03") && newest.contains("A1,A2"));
        assertTrue(textOf(list.getChildAt(1)).contains("Kathmandu-Pokhara"));
    }

    /**
     * Opens the tickets screen and taps share on its first row; at least one ticket is needed or
     * getChildAt(0) is null.
     */
    private Dialog shareDialog(String... tickets) {
        BookBusTicket home = homeWithTickets(tickets);
        drawerItem(home, R.id.ticket);
        ListView list = follow(MyTicketActivity.class).findViewById(R.id.listViewMyTickets);
        list.getChildAt(0).findViewById(R.id.linearLayoutShareNews).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void shareTicketRefusesABadAddressAndSendsToAGoodOne() {
        Dialog dialog = shareDialog(ticket("Kathmandu-Pokhara", "TKT1001", "2024-05-01"));
        EditText email = dialog.findViewById(R.id.editTextToShareEmailID);
        // An address with no dot after the @ part must be rejected before anything is sent.
        email.setText("sita@mail");
        dialog.findViewById(R.id.buttonShareTicket).performClick();
        assertEquals("invalid email format!", email.getError().toString());
        // Letting pending work run first makes the empty "mails" list show that nothing was sent.
        idle();
        assertEquals(0, pages("mails").size());

        email.setText("sita@mail.com");
        dialog.findViewById(R.id.buttonShareTicket).performClick();
        // The dialog closes only after the server answers, so waiting for that orders the toast
        // and mail checks after the request.
        waitFor("the server's answer", () -> !dialog.isShowing());
        assertEquals("Ticket TKT1001 has been sent to sita@mail.com.", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"to\":\"sita@mail.com\",\"ticket\":\"TKT1001\"}", pages("mails").get(0).toString());
    }

    @Test
    public void complaintIsRefusedWhenIncompleteOrWithABadNumberAndOtherwiseKept() {
        drawerItem(homeWithTickets(), R.id.complaint);
        ComplaintActivity screen = follow(ComplaintActivity.class);
        EditText name = screen.findViewById(R.id.editTextComplaintName);
        EditText number = screen.findViewById(R.id.editTextComplaintNumber);
        EditText detail = screen.findViewById(R.id.editTextComplaintDetail);
        View submit = screen.findViewById(R.id.buttonSubmitComplaint);

        name.setText("Hari");
        // Five digits are rejected here, while the ten-digit number below is accepted.
        number.setText("12345");
        detail.setText("The bus left early.");
        submit.performClick();
        assertEquals("Invalid mobile number format", number.getError().toString());
        // The spinner still shows its hint row, so the type must be chosen before the form can
        // pass.
        assertEquals("Select complaint type\n", textOf(screen.findViewById(R.id.spinnerComplaintType)));

        number.setText("9841234567");
        ((Spinner) screen.findViewById(R.id.spinnerComplaintType)).setSelection(1);
        idle();
        // Once name, number and type are valid, clearing only the detail shows that it alone
        // blocks submission.
        detail.setText("");
        submit.performClick();
        assertEquals("required!", detail.getError().toString());
        idle();
        assertEquals(0, pages("complaints").size());

        detail.setText("The bus left early.");
        submit.performClick();
        AlertDialog answer = (AlertDialog) waitForDialog();
        assertTrue(textOf(answer), textOf(answer).startsWith("success\nThank you, Hari."));
        assertEquals("{\"name\":\"Hari\",\"mobileNumber\":\"9841234567\",\"category\":\"Booking Issue\",\"review\":\"The bus left early.\"}",
                pages("complaints").get(0).toString());
        // Pressing OK on the success alert finishes the complaint screen.
        answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachPartnerImageOpensItsLink() {
        drawerItem(homeWithTickets(), R.id.partners);
        PartnerActivity screen = follow(PartnerActivity.class);
        int[] images = {R.id.imageViewPartnerEsewa, R.id.imageViewPartnerDiyalo, R.id.imageViewPartnerBusSewa};
        // Links pair with images by index.
        String[] links = {"http://www.esewa.com.np", "http://www.software-partner.example", "http://www.bussewa.com"};
        for (int i = 0; i < images.length; i++) {
            screen.findViewById(images[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads the intent
            // its own click started.
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(links[i], view.getDataString());
        }
    }

    @Test
    public void aboutUsShowsTheServersPageAndEveryGalleryImage() {
        BookBusTicket home = homeWithTickets();
        drawerItem(home, R.id.aboutUs);
        // The drawer's start is taken from the queue here, so it does not get in the way of the
        // start triggered by the button below.
        assertEquals(AboutUsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.btnAbout).performClick();
        AboutUsActivity screen = follow(AboutUsActivity.class);
        WebView page = screen.findViewById(R.id.webViewAboutUs);
        waitFor("the about page", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // loaded as it is, not read as URL-encoded text
        assertEquals(server.data().seed("pages").getAsJsonObject("aboutUs").get("367").getAsString(), shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
        // The pager is the first child of the gallery container.
        ViewPager gallery = (ViewPager) ((ViewGroup) screen.findViewById(R.id.vPGallery)).getChildAt(0);
        // The seed's gallery holds three images.
        waitFor("the gallery", () -> gallery.getAdapter().getCount() == 3);
    }

    @Test
    public void committeeOpensTitledAndGoesBack() {
        BookBusTicket home = homeWithTickets();
        home.findViewById(R.id.btnCommittee).performClick();
        CommitteeActivity screen = follow(CommitteeActivity.class);
        assertEquals("Committee", screen.getSupportActionBar().getTitle().toString());
        // The up arrow finishes the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void contactsFromTheButtonAndTheDrawerShowTheOperatorsContacts() {
        BookBusTicket home = homeWithTickets();
        home.findViewById(R.id.btnContact).performClick();
        Dialog contacts = waitForDialog();
        assertTrue(textOf(contacts), textOf(contacts).contains("Contact Us\nHead Office, Kathmandu\n01-4412345\nPokhara Counter\n061-531234\nCustomer Care\n9801234567"));
        contacts.dismiss();

        // The drawer item must open the same contacts dialog as the home button.
        drawerItem(home, R.id.contacts);
        assertTrue(textOf(waitForDialog()).contains("Customer Care\n9801234567"));
    }
}
