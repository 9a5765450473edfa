/*
 * Shows a receipt-printing dialog. The user picks a paired Bluetooth device, an RFCOMM socket to
 * it is opened on a background thread, and then either text lines or rendered views are written to
 * the socket's stream. Construction inflates the layout, wires the click targets and the device
 * spinner, and shows an inner AlertDialog held in dialog, which every exit path dismisses. The
 * status TextView also holds the dialog's state, because printAction and cancelAction compare its
 * text with the connected and actionCompleted strings. The socket that connectButtonAction stores
 * in mBluetoothSocket is read by initialisePrint and closed by the exit paths.
 */
package com.velvilix.roadwaystravel.utilities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velvilix.roadwaystravel.R;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothPrinterDialog extends AlertDialog implements View.OnClickListener {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * The dialog that is actually on screen, returned by show() in initPrintDialog; every close
     * path dismisses this one.
     */
    private AlertDialog dialog;
    private Button buttonActionComplete;
    private TextView tVPrintStatus;
    private ImageView iVStatusImage;
    private BluetoothAdapter mBluetoothAdapter;
    private Spinner spinnerBTList;
    /**
     * Set while a job is written and cleared on an IO failure or on close; while it is true,
     * printAction starts no new job from the connected state.
     */
    private boolean printing = false;
    private OutputStream mOutputStream = null;
    private BluetoothSocket mBluetoothSocket = null;
    private Context context;
    /**
     * Text-mode input, set only by the first constructor; viewList then stays null, which is what
     * routes initialisePrint to printEnglish.
     */
    private List<String> dataList;
    private List<String> infoList;
    /**
     * Image-mode input, set only by the second constructor, which leaves dataList and infoList
     * null.
     */
    private List<View> viewList;

    public BluetoothPrinterDialog(Context context, List<String> dataList, List<String> infoList) {
        super(context);
        this.context = context;
        this.dataList = dataList;
        this.infoList = infoList;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        initPrintDialog();
    }

    public BluetoothPrinterDialog(Context context, List<View> viewList) {
        super(context);
        this.context = context;
        this.viewList = viewList;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        initPrintDialog();
    }

    /**
     * The views and the spinner are wired before show() so the dialog opens ready; the layout is
     * inflated with a null parent because the builder attaches it.
     */
    private void initPrintDialog() {
        LayoutInflater factory = LayoutInflater.from(context);
        final View dialogView = factory.inflate(R.layout.layout_print_receipt, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setView(dialogView);
        printDialogInit(dialogView);
        populateSpinner();
        dialog = alertDialog.show();
    }

    private void printDialogInit(View view) {
        tVPrintStatus = view.findViewById(R.id.tVPrintStatus);
        iVStatusImage = view.findViewById(R.id.iVStatusImage);
        spinnerBTList = view.findViewById(R.id.spinnerBTList);
        buttonActionComplete = view.findViewById(R.id.buttonActionComplete);
        view.findViewById(R.id.lLCancel).setOnClickListener(this);
        view.findViewById(R.id.lLPrintData).setOnClickListener(this);
        view.findViewById(R.id.lLConnectPrinter).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lLConnectPrinter:
                connectButtonAction();
                break;
            case R.id.lLCancel:
                cancelAction();
                break;
            case R.id.lLPrintData:
                printAction();
                break;
        }
    }

    /**
     * The spinner starts with one placeholder at index 0, and paired devices are loaded again on
     * each tap, so a newly paired printer appears without reopening the dialog.
     */
    private void populateSpinner() {
        final List<String> mPairedDeviceList = new ArrayList<>();
        mPairedDeviceList.add("Please select printer");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, mPairedDeviceList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinnerBTList.setAdapter(adapter);
        spinnerBTList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP refreshes the list; returning false lets the spinner still open
                // its drop-down.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    try {
                        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                            // Removes earlier device entries but keeps the placeholder, so
                            // repeated taps add no duplicates; the adapter wraps this same list.
                            while (mPairedDeviceList.size() > 1) {
                                mPairedDeviceList.remove(1);
                            }
                            // With no paired devices the alert shows and only the placeholder is
                            // left.
                            if (pairedDevices.size() == 0) {
                                AppUtils.showAlertBox(context, "Print Receipt", context.getString(R.string.noPairedDevice));
                            }
                            // Entries are formatted as name#address, and connectButtonAction takes
                            // the address back from the end.
                            for (BluetoothDevice device : pairedDevices)
                                mPairedDeviceList.add(device.getName() + '#' + device.getAddress());
                        } else AppUtils.showAlertBox(context, "Print Receipt", context.getString(R.string.noBluetooth));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    private void connectButtonAction() {
        // The placeholder text marks that no choice was made, so it must match the entry added in
        // populateSpinner.
        if (spinnerBTList.getSelectedItem().toString().equals("Please select printer")) {
            AppUtils.showAlertBox(context, "Print Receipt", "Please select printer");
        } else {
            iVStatusImage.setImageResource(R.drawable.connecting_icon);
            tVPrintStatus.setText("Connecting with printer. Please wait...");

            // The connect blocks until the printer answers, so it runs off the main thread and the
            // handler posts its outcome back to the dialog.
            final Handler handler = new Handler();
            final String selected = spinnerBTList.getSelectedItem().toString();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A Bluetooth address in text form is 17 characters, so for example
                    // Printer#00:11:22:33:44:55 yields 00:11:22:33:44:55.
                    String macAddress = selected.substring(selected.length() - 17);
                    BluetoothSocket socket = null;
                    try {
                        // Closes the socket from an earlier attempt so that only one connection is
                        // held.
                        if (mBluetoothSocket != null) mBluetoothSocket.close();
                        BluetoothDevice mmDevice = mBluetoothAdapter.getRemoteDevice(macAddress);
                        // Kept in a local for cleanup on failure and in the field for
                        // initialisePrint and the close paths.
                        socket = mBluetoothSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                        socket.connect();
                        handler.post(() -> {
                            iVStatusImage.setImageResource(R.drawable.printer_connected);
                            tVPrintStatus.setText(context.getString(R.string.connected));
                        });
                    } catch (Exception bEx) {
                        bEx.printStackTrace();
                        // The half-open socket is closed, and the failure text then makes
                        // printAction refuse to print.
                        if (socket != null) try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        handler.post(() -> {
                            iVStatusImage.setImageResource(R.drawable.connection_broken);
                            tVPrintStatus.setText(context.getString(R.string.connectionFailed));
                        });
                    }
                }
            }).start();
        }
    }

    private void printAction() {
        // With the connected text, one job may start while printing is false, and with the
        // completed text, a reprint goes to the same socket. Any other text, such as connecting or
        // failed, shows the not-connected alert.
        if (tVPrintStatus.getText().toString().equals(context.getString(R.string.connected))) {
            if (mBluetoothAdapter.isEnabled()) {
                if (!printing) initialisePrint();
            } else {
                AppUtils.showAlertBox(context, "Print Receipt", context.getString(R.string.noBluetooth));
            }
        } else if (tVPrintStatus.getText().toString().equals(context.getString(R.string.actionCompleted))) {
            initialisePrint();
        } else
            AppUtils.showAlertBox(context, "Print Receipt", context.getString(R.string.not_connected));
    }

    /**
     * Writes the whole job on the calling thread, which is the UI thread when reached by a click.
     * On success it switches to the completed state and reveals the Done button.
     */
    private void initialisePrint() {
        try {
            printing = true;
            mOutputStream = mBluetoothSocket.getOutputStream();

            if (viewList != null) {
                for (int i = 0; i < viewList.size(); i++) {
                    // Each view is drawn to a bitmap and handed to PrintUtil with the stream and
                    // status views, and one feed follows each view.
                    new PrintUtil(false, mOutputStream, iVStatusImage, tVPrintStatus, loadBitmapFromView(viewList.get(i)));
                    mOutputStream.write(new byte[]{});
                    feedLine(1);
                }
            } else {
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.print_header);
                new PrintUtil(true, mOutputStream, iVStatusImage, tVPrintStatus, bm);
                printEnglish();
            }

            mOutputStream.flush();
            iVStatusImage.setImageResource(R.drawable.action_completed);
            tVPrintStatus.setText(context.getString(R.string.actionCompleted));
            buttonActionComplete.setVisibility(View.VISIBLE);

            // The Done listener is attached only after a successful job; it clears the flag,
            // closes the socket and dismisses the dialog.
            buttonActionComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    printing = false;
                    if (mBluetoothSocket != null) {
                        try {
                            mBluetoothSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                }
            });
        } catch (IOException e) {
            // The failure text blocks further prints until a new connect succeeds.
            printing = false;
            e.printStackTrace();
            iVStatusImage.setImageResource(R.drawable.connection_broken);
            tVPrintStatus.setText(context.getString(R.string.connectionFailed));
        }
    }

    /**
     * Draws the view at its current size, so it must already be laid out with nonzero width and
     * height.
     */
    private Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        return b;
    }

    /**
     * Writes left alignment and a feed, then each dataList line in GBK with a feed, then the
     * optional infoList block and a closing separator followed by four feeds.
     */
    private void printEnglish() throws IOException {
        mOutputStream.write(PrintUtil.ALIGN_LEFT);
        mOutputStream.write(AppTexts.FEED_LINE);

        for (int i = 0; i < dataList.size(); i++) {
            mOutputStream.write(dataList.get(i).getBytes("GBK"));
            feedLine(1);
        }

        // infoList must be non-null; when it is empty, its block and its separator are skipped.
        if (infoList.size() > 0) {
            // Separators use the platform default charset, while the data lines use GBK.
            mOutputStream.write("================================".getBytes());
            feedLine(1);
            for (int i = 0; i < infoList.size(); i++) {
                mOutputStream.write(infoList.get(i).getBytes("GBK"));
                feedLine(1);
            }
        }

        mOutputStream.write("================================".getBytes());
        feedLine(2);
        feedLine(2);
    }

    /**
     * After a completed job the dialog closes at once; otherwise the user must confirm leaving
     * without a ticket.
     */
    private void cancelAction() {
        if (tVPrintStatus.getText().toString().equals(context.getString(R.string.actionCompleted))) {
            printing = false;
            if (mBluetoothSocket != null) {
                try {
                    mBluetoothSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            dialog.dismiss();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle("Print Ticket");
            alertDialog.setMessage("Do you Wish to continue without printing the Ticket?");
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    printing = false;
                    if (mBluetoothSocket != null) {
                        try {
                            mBluetoothSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Qualified because the listener's dialog parameter, which is only the
                    // confirmation box, shadows the field.
                    BluetoothPrinterDialog.this.dialog.dismiss();
                }
            });

            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Closes only the confirmation box and leaves the printer dialog open.
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    private void feedLine(int count) throws IOException {
        for (int i = 0; i < count; i++) {
            mOutputStream.write(AppTexts.FEED_LINE);
        }
    }
}
