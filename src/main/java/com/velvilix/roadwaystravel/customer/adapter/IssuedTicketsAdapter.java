/*
 * Lists issued tickets held as JSON objects and lets the user email any one of them. getView fills
 * a row from the ticket's JSON fields and wires its share control to shareDialog. shareDialog
 * checks an address typed into a dialog and then calls sendMail, which posts the address and the
 * ticket's serial number on the adapter's request queue. The dialog and the typed email live in
 * fields, so the response and error listeners dismiss whichever dialog shareDialog opened last.
 */
package com.velvilix.roadwaystravel.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class IssuedTicketsAdapter extends BaseAdapter {

    private Context context;
    private AlertDialog dialog;
    private LayoutInflater inflater;
    /**
     * Each entry must carry the string keys that getView and sendMail read; getCount reports the
     * list's size directly.
     */
    private List<JSONObject> issuedTicketsList;
    private String email;
    private RequestQueue queue;
    
    public IssuedTicketsAdapter(Context context, List<JSONObject> issuedTicketsList) {
        this.context = context;
        this.issuedTicketsList = issuedTicketsList;
        this.queue = Volley.newRequestQueue(context);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return issuedTicketsList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_ticket_item_layout, parent, false);
        }

		// The listener is replaced on every bind, so a recycled row shares the ticket at its
		// current position, not the one it was first made for.
		convertView.findViewById(R.id.linearLayoutShareNews).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog(position);
			}
		});

        // All six fields are read inside one try block: the first missing key stops the remaining
        // setText calls, and those views keep whatever text they had before.
        try {
            JSONObject jsonObject = issuedTicketsList.get(position);

            ((TextView) convertView.findViewById(R.id.textViewTicketRoute)).setText(jsonObject.getString("route"));
            ((TextView) convertView.findViewById(R.id.textViewBusOperator)).setText(jsonObject.getString("operatorName"));
            ((TextView) convertView.findViewById(R.id.textViewSeats)).setText(jsonObject.getString("selectedSeat"));
            ((TextView) convertView.findViewById(R.id.textViewBoardingPoint)).setText(jsonObject.getString("boardingPoint"));
            ((TextView) convertView.findViewById(R.id.textViewPrice)).setText(jsonObject.getString("totalAmount"));
            ((TextView) convertView.findViewById(R.id.textViewDate)).setText(jsonObject.getString("departureDate"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

	private void shareDialog(int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = inflater.inflate(R.layout.layout_share_ticket, null);

		EditText editTextToShareEmailID = view.findViewById(R.id.editTextToShareEmailID);
		Button buttonShareTicket = view.findViewById(R.id.buttonShareTicket);

		builder.setView(view);
		// Each share opens a new dialog and overwrites this field, which the response and error
		// listeners later dismiss.
		dialog = builder.create();
		dialog.show();

		buttonShareTicket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				email = editTextToShareEmailID.getText().toString();

				// An empty address is rejected before the format check, so the user sees
				// "required!" instead of a format error.
				if (email.isEmpty()) {
					editTextToShareEmailID.setError("required!");
				} else if (!isValidEmail(email)) {
					editTextToShareEmailID.setError("invalid email format!");
				} else {
					sendMail(position);
				}
			}
		});
	}

	private void sendMail(int position) {
		JSONObject requestData = new JSONObject();

		try {
			requestData.put("emailAddress", email);
			// If the ticket lacks ticketSerialNum, the exception is printed and the request is
			// still sent with only the address.
			requestData.put("ticketSerailNumber", issuedTicketsList.get(position).getString("ticketSerialNum"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The adapter's one queue, made in the constructor, serves every send.
		APIRequest apiRequest = new APIRequest(Request.Method.POST, APIs.shareTicket, requestData, mailResponse(), errorListener());
		AppUtils.customizeRequest(apiRequest);
		queue.add(apiRequest);
	}

	private Response.Listener<JSONObject> mailResponse() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The dialog is dismissed before the message is read, so it closes even when the
				// response has no message key.
				dialog.dismiss();

				System.out.println("response:: " + response);

				try {
					Toast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed send also closes the dialog and passes the error to
				// AppUtils.showErrorDialog.
				dialog.dismiss();
				error.printStackTrace();
				AppUtils.showErrorDialog(context, error);
			}
		};
	}

	private boolean isValidEmail(String email) {
		String regex = "^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@"
				+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pat = Pattern.compile(regex);
		return pat.matcher(email).matches();
	}
}
