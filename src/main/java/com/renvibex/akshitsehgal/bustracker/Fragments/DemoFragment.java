/*
 * Shows a dialog with the app name, the logo and an underlined link that opens a demo video. A
 * click first tries a vnd.youtube intent for the YouTube app. If no activity handles it, the same
 * video id opens as a web URL in a browser. DISMISS closes the dialog.
 */
package com.renvibex.akshitsehgal.bustracker.Fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvibex.akshitsehgal.bustracker.R;

public class DemoFragment extends DialogFragment {

    private TextView videoDemo;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.popup_window, null);
        videoDemo = view.findViewById(R.id.video_demo);
        // Underlining marks the text as a link.
        videoDemo.setPaintFlags(videoDemo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        videoDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + "aKn6TxAluG8"));
                    // NEW_TASK launches the viewer in its own task rather than on this activity's
                    // stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Throws ActivityNotFoundException when nothing handles the vnd.youtube
                    // scheme, which sends control to the web fallback.
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // No YouTube app installed, fall back to the browser
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + "aKn6TxAluG8"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setView(view)
                .setIcon(R.drawable.logo)
                .setTitle(R.string.app_name)
                .setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                });
        return builder.create();
    }

}
