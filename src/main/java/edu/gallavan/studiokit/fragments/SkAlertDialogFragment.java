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
     * Static fields hold the arguments, so a newer newInstance call overwrites what an earlier
     * fragment will show, and they are lost if the process restarts.
     */
    private static CharSequence mMessage;
    private static CharSequence mTitle;
    private static Activity     mActivity;

    public static SkAlertDialogFragment newInstance(CharSequence message, CharSequence title, Activity activity)
    {
        mMessage = message;
        mTitle = title;
        mActivity = activity;
        return new SkAlertDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        if (mTitle != null)
            builder.setTitle(mTitle);
        // The message is parsed as HTML, so it must not be null and markup in it is rendered; the
        // title is optional.
        builder.setMessage(Html.fromHtml(mMessage.toString())).setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }
}
