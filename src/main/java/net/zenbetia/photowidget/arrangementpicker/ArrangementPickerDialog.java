/*
 * Shows the arrangement catalogue for an ArrangementPreference and applies the tapped entry to it.
 * Binding the dialog view puts Arrangement.loadAll into an ArrangementAdapter on an
 * AutoGridLayoutManager given a column width. A tap calls selectArrangement on the preference and
 * dismisses the dialog. The selected id is seeded from the preference on a fresh start, or from
 * saved state after recreation, and it is always saved.
 */
package net.zenbetia.photowidget.arrangementpicker;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import net.zenbetia.photowidget.AutoGridLayoutManager;
import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;

public class ArrangementPickerDialog extends PreferenceDialogFragmentCompat implements ArrangementAdapter.OnArrangementSelectedListener {

    private static final String ARG_KEY = "key";
    private static final String ARG_ARRANGEMENT = "arrangement";

    /**
     * Starts at 0, the id of the first catalogue entry, and stays 0 when neither the preference
     * nor saved state supplies a value.
     */
    private int selectedArrangement = 0;

    public static ArrangementPickerDialog newInstance(String key) {
        final Bundle args = new Bundle();
        final ArrangementPickerDialog fragment = new ArrangementPickerDialog();
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onArrangementSelected(int arrangementId) {
        DebugLog.logDebug("selected arrangement %s", arrangementId);
        selectedArrangement = arrangementId;
        DialogPreference preference = getPreference();
        if (preference instanceof ArrangementPreference) {
            ArrangementPreference argPreference = (ArrangementPreference) preference;
            // selectArrangement persists the id and redraws the row icon before the dialog is
            // dismissed.
            argPreference.selectArrangement(selectedArrangement);
        }
        dismiss();
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        DebugLog.logDebug("onBindDialogView()");
        RecyclerView argList = view.findViewById(R.id.arrangementList);
        ArrangementAdapter adapter = new ArrangementAdapter(Arrangement.loadAll(getContext()), this);
        final Resources r = getResources();
        // The arrangement item size, in pixels, is the column width handed to
        // AutoGridLayoutManager, and requireActivity() throws if the fragment is detached.
        final int columnWidth = r.getDimensionPixelSize(R.dimen.arrangement_item_size);
        AutoGridLayoutManager mgr = new AutoGridLayoutManager(requireActivity(), columnWidth);
        argList.setLayoutManager(mgr);
        argList.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logDebug("onCreate()");
        if (savedInstanceState == null) {
            DialogPreference p = getPreference();
            if (p instanceof ArrangementPreference) {
                ArrangementPreference argPreference = (ArrangementPreference) p;
                selectedArrangement = argPreference.getSelectedArrangement();
                DebugLog.logDebug("new start and arrangement is %s", selectedArrangement);
            }
        } else {
            if (savedInstanceState.containsKey(ARG_ARRANGEMENT)) {
                selectedArrangement = savedInstanceState.getInt(ARG_ARRANGEMENT, 0);
                DebugLog.logDebug("restore arrangement to %s", selectedArrangement);
            } else {
                DebugLog.logDebug("restore arrangement failed for missing key %s", ARG_ARRANGEMENT);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        DebugLog.logDebug("onSaveInstanceState arrangement:%s", selectedArrangement);
        super.onSaveInstanceState(outState);
        // Saved unconditionally, unlike the app picker, so recreation always finds
        // ARG_ARRANGEMENT, and 0 is written when nothing was chosen.
        outState.putInt(ARG_ARRANGEMENT, selectedArrangement);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // positiveResult is only logged, because the value was already applied in
        // onArrangementSelected.
        DebugLog.logDebug("onDialogClosed() positiveResult:%s arrangement:%s", positiveResult, selectedArrangement);
    }
}
