package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pixelArt.org.R;

/**
 * A dialog that lists getCount rows for the user to choose from.
 */
public class DialogMaster {

    public interface SelectableDialogListener {
        /**
         * @return true to close the dialog
         */
        boolean onSelected(int position);

        void bind(View itemView, int index);

        void save();

        void onCancel();

        int getCount();

        /**
         * Row height in the design units of AutoUtils.
         */
        int getItemHeight();
    }

    /**
     * The dialog layout holds the title, the list and the cancel and ok buttons; ok, which saves,
     * shows only when withSave is set.
     */
    public static void showSelectableDialog(Activity activity, int title, int dialogLayout, int itemLayout, boolean withSave, final SelectableDialogListener listener) {
        View view = activity.getLayoutInflater().inflate(dialogLayout, null, false);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        final LinearLayout list = view.findViewById(R.id.list);
        for (int i = 0; i < listener.getCount(); i++) {
            final int position = i;
            View item = activity.getLayoutInflater().inflate(itemLayout, list, false);
            item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listener.getItemHeight()));
            AutoUtils.auto(item);
            listener.bind(item, position);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener.onSelected(position)) {
                        dialog.dismiss();
                    } else {
                        for (int j = 0; j < list.getChildCount(); j++) {
                            listener.bind(list.getChildAt(j), j);
                        }
                    }
                }
            });
            list.addView(item);
        }
        view.findViewById(R.id.ok).setVisibility(withSave ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.save();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onCancel();
            }
        });
        dialog.show();
    }
}
