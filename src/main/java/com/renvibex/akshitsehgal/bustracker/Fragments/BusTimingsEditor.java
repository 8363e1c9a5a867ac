/*
 * Lets the user edit two bus timing strings, morning and evening, and save them to the Firebase
 * Realtime Database. newInstance puts a Specification into the arguments. onCreateDialog reads it,
 * and initialSetup splits each timing into start, end and suffix text views. Tapping a start or
 * end view opens timePicker, which formats the chosen time and writes it back; the end picker also
 * sets the suffix. Save joins the views back into strings of the form start - end suffix and
 * writes both as one object under the Specifications child of the school node, showing a progress
 * dialog until the write completes.
 */
package com.renvibex.akshitsehgal.bustracker.Fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renvibex.akshitsehgal.bustracker.Models.Specification;
import com.renvibex.akshitsehgal.bustracker.Models.Utility;
import com.renvibex.akshitsehgal.bustracker.R;

import java.util.Calendar;

public class BusTimingsEditor extends DialogFragment {

    /**
     * Static, so it is shared by every instance; onCreateDialog sets it before initialSetup reads
     * it.
     */
    private static Specification specification;
    /**
     * m1, m2 and m3 hold the morning start, end and suffix, and e1, e2 and e3 hold the same for
     * evening, as initialSetup and the Save handler use them.
     */
    private TextView m1,m2,m3,e1,e2,e3;
    /**
     * Captured in onCreateDialog so the write callback can still show toasts after Save has closed
     * the dialog.
     */
    private Context context;
    private Utility util;

    /**
     * The Specification is kept in the arguments, which onCreateDialog reads into the static field
     * that initialSetup uses, so a dialog restored after the process was killed shows it again.
     */
    public static BusTimingsEditor newInstance(Specification busTiming) {
        BusTimingsEditor busTimingsEditor = new BusTimingsEditor();
        Bundle args = new Bundle();
        args.putSerializable("specification", busTiming);
        busTimingsEditor.setArguments(args);
        return busTimingsEditor;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_bus_timings_editor, null);
        context = getContext();
        util = new Utility(context);
        // Read before initialSetup below, which parses this field.
        specification = (Specification) getArguments().getSerializable("specification");
        m1 = view.findViewById(R.id.m1);
        m2 = view.findViewById(R.id.m2);
        m3 = view.findViewById(R.id.m3);
        e1 = view.findViewById(R.id.e1);
        e2 = view.findViewById(R.id.e2);
        e3 = view.findViewById(R.id.e3);
        // Only the four tappable views are underlined; m3 and e3 have no listener and change only
        // through the end pickers.
        m1.setPaintFlags(m1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        m2.setPaintFlags(m2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        e1.setPaintFlags(e1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        e2.setPaintFlags(e2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Runs after the views are found, since it fills them.
        initialSetup();
        m1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Codes 1 to 4 tell timePicker which field to fill: 1 is morning start, 2 is
                // morning end plus suffix, 3 is evening start, and 4 is evening end plus suffix.
                timePicker(1);
            }
        });
        m2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePicker(2);
            }
        });
        e1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePicker(3);
            }
        });
        e2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePicker(4);
            }
        });
        return new AlertDialog.Builder(getContext())
                .setView(view)
                .setIcon(R.drawable.ic_access_time_black_24dp)
                .setTitle("Bus Timings")
                .setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                })
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!util.isNetworkAvailableAndConnected()) {
                            Toast.makeText(getContext(),
                                    "No Internet Connection",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            util.showProgressDialog("Processing");
                            // The school id is the part of the display name before the first #; a
                            // name without # yields the whole name.
                            String schoolId = FirebaseAuth.getInstance().getCurrentUser()
                                    .getDisplayName().split("#")[0];
                            // This local shadows the static field. With m1 at 08:00, m2 at 09:15
                            // and m3 at am, the morning string is 08:00 - 09:15 am, the same shape
                            // that initialSetup splits back apart.
                            Specification specification = new Specification(m1.getText()
                                    +" - "+m2.getText()+" "+m3.getText(),
                                    e1.getText()+" - "+e2.getText()+" "+e3.getText());
                            // setValue replaces the whole Specifications node with both strings at
                            // once.
                            FirebaseDatabase.getInstance().getReference().child(schoolId)
                                    .child("Specifications").setValue(specification,
                                    new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                            // The callback runs after Save has closed the dialog,
                                            // so the toasts use the stored context field.
                                            util.dismissProgressDialog();
                                            if (databaseError == null)
                                                Toast.makeText(context, "Updated Successfully",
                                                        Toast.LENGTH_SHORT).show();
                                            else
                                                Toast.makeText(context, "An error occurred",
                                                        Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    }
                }).create();
    }

    /**
     * Opens a 12-hour TimePickerDialog preset to the current time; field selects which field
     * receives the result.
     */
    private void timePicker(final int field){
        // The picker opens preset to the current time of day.
        Calendar calendar = Calendar.getInstance();
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        // false selects the 12-hour clock in the picker, and getTheme passes this fragment's
        // dialog theme.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                getTheme(), new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hour,
                                  int minute) {
                // Converts the 24-hour hour into a two-digit 12-hour form with am or pm; for
                // example 14:05 becomes 02:05 pm and 9:30 becomes 09:30 am.
                String suffix = "am";
                String hs,ms;
                // Midnight is written as 00 am, not 12 am.
                if(hour == 0){
                    suffix = "am";
                    hs = "00";
                }else {
                    if (hour < 10){
                        hs = "0"+hour;
                    } else if (hour >= 10 && hour <=11){
                        hs = String.valueOf(hour);
                    }else if (hour >12){
                        hour = hour - 12;
                        if (hour<10)
                            hs = "0"+hour;
                        else
                            hs = String.valueOf(hour);
                        suffix = "pm";
                    }else {
                        hs = String.valueOf(hour);
                        suffix = "pm";
                    }
                }
                // Minutes are zero-padded, so 5 becomes 05.
                if(minute<10){
                    ms = "0"+minute;
                } else {
                    ms = String.valueOf(minute);
                }
                // Start fields take no suffix, so the one suffix from the end picker labels the
                // whole range; codes other than 1 to 4 change nothing.
                switch (field) {
                    case 1:
                        m1.setText(hs + ":" + ms);
                        break;
                    case 2:
                        m2.setText(hs + ":" + ms);
                        m3.setText(suffix);
                        break;
                    case 3:
                        e1.setText(hs + ":" + ms);
                        break;
                    case 4:
                        e2.setText(hs + ":" + ms);
                        e3.setText(suffix);
                        break;
                }

            }
        },h,m,false);
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }

    /**
     * Precondition: each timing has a hyphen followed by a space, the end and the suffix;
     * otherwise the array indexing throws.
     */
    private void initialSetup() {
        // For 08:00 - 09:15 am, splitting on the hyphen gives 08:00 with a trailing space, then a
        // part with a leading space followed by 09:15 and am.
        String []morning = specification.getMorning().split("-");
        String morningStart = morning[0].split(" ")[0];
        // Index 1, not 0, because the leading space makes the first token empty; index 2 is then
        // the suffix.
        String morningEnd = morning[1].split(" ")[1];
        String morningSuffix = morning[1].split(" ")[2];
        m1.setText(morningStart);
        m2.setText(morningEnd);
        m3.setText(morningSuffix);

        // Evening strings are parsed the same way.
        String []evening = specification.getEvening().split("-");
        String eveningStart = evening[0].split(" ")[0];
        String eveningEnd = evening[1].split(" ")[1];
        String eveningSuffix = evening[1].split(" ")[2];
        e1.setText(eveningStart);
        e2.setText(eveningEnd);
        e3.setText(eveningSuffix);
    }
}
