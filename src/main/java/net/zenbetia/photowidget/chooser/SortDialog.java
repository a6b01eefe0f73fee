/*
 * Shows a dialog that picks the chooser's sort field and sort order and stores both in
 * AppPreferences. Its radio buttons are built at runtime from resource arrays, and each keeps its
 * sort-by value in a view tag. The two dialog buttons choose the order (positive writes 1,
 * negative writes 0); pressing either saves the checked field and that order, notifies the
 * listener and dismisses. onResume gives the button for the stored order the accent colour, using
 * the static setButtonColor helper that SearchDialog also uses.
 */
package net.zenbetia.photowidget.chooser;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.radiobutton.MaterialRadioButton;

import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.Utils;
import net.zenbetia.photowidget.settings.app.AppPreferences;

public class SortDialog extends DialogFragment {

    /**
     * requireDialog throws if the fragment has no dialog; non-AlertDialogs are ignored, and a
     * button that does not exist yet is skipped. buttonType may name any button, not only the
     * positive one.
     */
    public static void setButtonColor(DialogFragment dlg, int buttonType, int colorId) {
        Dialog d = dlg.requireDialog();
        if (d instanceof AlertDialog) {
            Button positiveButton = (((AlertDialog) d).getButton(buttonType));
            if (positiveButton != null) {
                positiveButton.setTextColor(ContextCompat.getColor(dlg.getContext(), colorId));
            }
        }
    }
    /**
     * Filled with generated radio buttons in onCreateDialog and read by applySort.
     */
    private RadioGroup sortGroup;
    private SortListener listener;

    public interface SortListener {
        void onSortApplied();
    }

    public static SortDialog newInstance(SortListener listener) {
        Bundle args = new Bundle();

        SortDialog fragment = new SortDialog();
        fragment.setArguments(args);
        fragment.setListener(listener);

        return fragment;
    }

    public void setListener(SortListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View sortView = View.inflate(getContext(), R.layout.chooser_fragment_sort, null);
        sortGroup = sortView.findViewById(R.id.rgSortBy);
        final int curSortBy = AppPreferences.getChooserSortBy(getContext());
        // The value and label arrays are indexed together, so the label array needs at least as
        // many entries as the values, and the sort-order labels need at least two.
        final int[] sortByValues = getResources().getIntArray(R.array.pref_chooser_sort_by_value);
        final String[] sortByLabels = getResources().getStringArray(R.array.pref_chooser_sort_by_label);
        final String[] sortOrderLabels = getResources().getStringArray(R.array.pref_chooser_sort_order_label);
        for(int i = 0; i < sortByValues.length; i++) {
            // A generated id is needed so the group can check the button and report it back
            // through getCheckedRadioButtonId.
            int id = ViewCompat.generateViewId();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;

            RadioButton radioButton = new MaterialRadioButton(getContext());
            radioButton.setLayoutParams(params);
            radioButton.setText(sortByLabels[i]);
            radioButton.setId(id);
            // The tag carries the sort-by value itself, not the position, and applySort reads it
            // back.
            radioButton.setTag(R.string.tag_sort_by_value, sortByValues[i]);

            sortGroup.addView(radioButton);

            // Preselects the stored choice; if no value matches, nothing is checked and applySort
            // later falls back to 0.
            if (curSortBy == sortByValues[i]) {
                sortGroup.check(id);
            }
        }

        builder.setTitle(getString(R.string.menu_chooser_sort));
        builder.setView(sortView);
        // Positive stores order 1 and negative order 0, and each is labelled from the matching
        // entry of the order labels.
        builder.setPositiveButton(sortOrderLabels[1], new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                applySort(1);
            }
        });
        builder.setNegativeButton(sortOrderLabels[0], new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                applySort(0);
            }
        });

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // E.g. stored order 0 gives the negative button the accent and the positive one the
        // primary colour, marking the order currently in use.
        int order = AppPreferences.getChooserSortOrder(getContext());
        if (order == 0) {
            setButtonColor(this, DialogInterface.BUTTON_POSITIVE, R.color.colorPrimary);
            setButtonColor(this, DialogInterface.BUTTON_NEGATIVE, R.color.colorAccent);
        } else {
            setButtonColor(this, DialogInterface.BUTTON_POSITIVE, R.color.colorAccent);
            setButtonColor(this, DialogInterface.BUTTON_NEGATIVE, R.color.colorPrimary);
        }
    }

    /**
     * Both preferences are written before the listener is called, so the listener sees the new
     * values when it reads them.
     */
    private void applySort(int sortOrder) {
        int radioButtonID = sortGroup.getCheckedRadioButtonId();
        RadioButton radioButton = sortGroup.findViewById(radioButtonID);
        // The tag holds an int and is read back through its string form, falling back to 0 if
        // parsing fails or no radio is checked.
        int idx = radioButton == null ? 0 : Utils.parseIntOrDefault(String.valueOf(radioButton.getTag(R.string.tag_sort_by_value)), 0);
        // idx holds the tag's sort-by value, not the button's position.
        AppPreferences.setChooserSortBy(requireContext(), idx);
        AppPreferences.setChooserSortOrder(requireContext(), sortOrder);

        if (listener != null) {
            listener.onSortApplied();
        }
        dismiss();
    }
}
