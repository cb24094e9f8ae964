/*
 * Alert dialog fragment that shows a message rendered from HTML, an optional title and an OK
 * button that dismisses it, reading the message and title from its argument bundle.
 */
package edu.gallavan.studiokit.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;

public class SkAlertDialogFragment extends DialogFragment
{

    /**
     * The message and title travel in the arguments, so each fragment keeps its own and a
     * fragment that the system recreates still has them.
     */
    public static SkAlertDialogFragment newInstance(CharSequence message, CharSequence title, Activity activity)
    {
        Bundle args = new Bundle();
        args.putCharSequence("message", message);
        args.putCharSequence("title", title);
        SkAlertDialogFragment fragment = new SkAlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The message must be non-null, because it is converted to a string for HTML parsing
        // below.
        CharSequence message = getArguments().getCharSequence("message");
        CharSequence title = getArguments().getCharSequence("title");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With a null title the dialog is shown without a title bar text.
        if (title != null)
            builder.setTitle(title);
        // Html.fromHtml renders markup in the message, so tags such as <b> appear as formatting
        // rather than literal text.
        builder.setMessage(Html.fromHtml(message.toString())).setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The OK button only dismisses the dialog and starts no other action.
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }
}
