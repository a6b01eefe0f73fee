/*
 * Shows a dialog that narrows an album's images by a name keyword, a size range and a date range,
 * and hands the result to a SearchListener as an AlbumStats. Both range sliders work in percent
 * (0–100) of the album's full span: percentOf turns stored bounds into thumb positions when the
 * view is built, and valueFromPercent turns thumbs back into real values for labels and when
 * applying. Apply sends a new AlbumStats and Reset sends null, and each then dismisses the dialog.
 * The album and listener live only in fields, so they must be set through newInstance or the
 * setters before the dialog is created.
 */
package net.zenbetia.photowidget.chooser;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.RangeSlider;
import com.google.android.material.textfield.TextInputEditText;

import java.util.List;

import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.Utils;
import net.zenbetia.photowidget.chooser.model.Album;
import net.zenbetia.photowidget.chooser.model.AlbumStats;

public class SearchDialog extends DialogFragment {
    private SearchListener listener;
    private Album album;
    private TextInputEditText keywordInput;
    private RangeSlider dateSlider;
    private RangeSlider sizeSlider;

    /**
     * The arguments bundle stays empty; album and listener go straight into fields.
     */
    public static SearchDialog newInstance(Album album, SearchListener listener) {
        SearchDialog instance = new SearchDialog();
        instance.setArguments(new Bundle());
        instance.setListener(listener);
        instance.setAlbum(album);

        return instance;
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.menu_chooser_search));
        // createSearchView assigns keywordInput and both sliders, so it must run before the focus
        // request below.
        builder.setView(createSearchView());
        builder.setPositiveButton(R.string.chooser_photo_search_apply, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                applySearch();
            }
        });
        builder.setNegativeButton(R.string.chooser_photo_search_reset, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                resetSearch();
            }
        });

        // create the AlertDialog object and return it
        Dialog result = builder.create();

        final Window window = result.getWindow();
        if (window != null) {
            // Focusing the keyword field with SOFT_INPUT_STATE_VISIBLE opens the keyboard when the
            // dialog appears, and ADJUST_PAN shifts the window instead of resizing it.
            keywordInput.requestFocus();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs in onResume because an AlertDialog's buttons are only available once the dialog is
        // shown.
        SortDialog.setButtonColor(this, DialogInterface.BUTTON_POSITIVE, R.color.colorAccent);
    }

    /**
     * Maps value onto 0–100 within [minValue, maxValue]; e.g. value 150, min 100, max 300 gives
     * 50/200*100 = 25.0. An empty range or an out-of-range value throws, so callers check maxValue
     * > minValue first.
     */
    private float percentOf(long value, long minValue, long maxValue) {
        if (maxValue <= minValue) {
            throw new IllegalArgumentException("max value must be bigger than min value");
        }

        if (value < minValue || value > maxValue) {
            throw new IllegalArgumentException("value must be with in min and max");
        }

        double diff = value - minValue;
        double range = maxValue - minValue;
        float res = (float) ((diff / range) * 100);
        // The clamp keeps floating-point error inside the slider's 0–100 scale.
        if (res < 0) {
            return 0;
        } else {
            return Math.min(res, 100);
        }
    }

    /**
     * Inverse of percentOf, rounded to the nearest long; e.g. 25% of min 100, max 300 gives
     * round(200*25/100 + 100) = 150. Percent outside 0–100 throws.
     */
    private long valueFromPercent(float percent, long minValue, long maxValue) {
        if (maxValue <= minValue) {
            throw new IllegalArgumentException("max value must be bigger than min value");
        }

        if (percent < 0 || percent > 100) {
            throw new IllegalArgumentException("percentage must be between 0 and 100");
        }
        double range = maxValue - minValue;
        long res = Math.round((range * percent) / 100 + minValue);
        if (res < minValue) {
            return minValue;
        } else {
            return Math.min(res, maxValue);
        }
    }

    /**
     * Reads the current keyword and slider thumbs into a fresh AlbumStats; without a listener or
     * album it only logs and leaves the dialog open.
     */
    private void applySearch() {
        if (listener == null || album == null) {
            DebugLog.logError("callback or album is null");
            return;
        }

        AlbumStats stats = new AlbumStats();
        // A null Editable becomes an empty keyword.
        stats.name = keywordInput.getText() != null ? keywordInput.getText().toString() : "";

        List<Float> sliderValues = sizeSlider.getValues();
        // Unless the slider holds exactly two thumbs, the album's full size range is used.
        if (sliderValues.size() == 2) {
            stats.minSize = valueFromPercent(sliderValues.get(0), album.minSize, album.maxSize);
            stats.maxSize = valueFromPercent(sliderValues.get(1), album.minSize, album.maxSize);
        } else {
            stats.minSize = album.minSize;
            stats.maxSize = album.maxSize;
        }

        // Same fallback for dates: the album's full date range.
        sliderValues = dateSlider.getValues();
        if (sliderValues.size() == 2) {
            stats.minDate = valueFromPercent(sliderValues.get(0), album.minDate, album.maxDate);
            stats.maxDate = valueFromPercent(sliderValues.get(1), album.minDate, album.maxDate);
        } else {
            stats.minDate = album.minDate;
            stats.maxDate = album.maxDate;
        }

        if (listener != null) {
            listener.onSearch(stats);
            // Dismissed only after the listener has received the stats.
            dismiss();
        }
    }

    /**
     * Inflates the search layout and fills it from the album's active filter; with no album, the
     * controls keep their layout defaults.
     */
    private View createSearchView() {
        View result = View.inflate(getContext(), R.layout.chooser_fragment_search, null);
        keywordInput = result.findViewById(R.id.etKeyword);
        sizeSlider = result.findViewById(R.id.rsSize);
        dateSlider = result.findViewById(R.id.rsDate);

        if (album == null) {
            return result;
        }

        // Pre-fills the keyword of the active filter, or clears it when none is set.
        keywordInput.setText(album.stats == null ? "" : album.stats.name);


        // percentOf would throw on an empty range, so an album whose sizes are all equal gets a
        // disabled slider instead.
        if (album.maxSize > album.minSize) {
            // Without an active filter, the thumbs sit at the slider's own ends, which is the
            // whole album range.
            sizeSlider.setValues(
                    album.stats == null ? sizeSlider.getValueFrom() :
                            percentOf(album.stats.minSize, album.minSize, album.maxSize),
                    album.stats == null ? sizeSlider.getValueTo() :
                            percentOf(album.stats.maxSize, album.minSize, album.maxSize));
            // Thumb labels show the real size for a percent position rather than the percent
            // itself.
            sizeSlider.setLabelFormatter (new LabelFormatter(){
                @Override
                public String getFormattedValue(float value) {
                    long sizeValue = valueFromPercent(value, album.minSize, album.maxSize);
                    return Utils.formatSizeSi(sizeValue);
                }
            });
        } else {
            sizeSlider.setEnabled(false);
        }

        // Same handling for dates: an album whose images all share one date gets a disabled
        // slider.
        if (album.maxDate > album.minDate) {
            dateSlider.setValues(
                    album.stats == null ? dateSlider.getValueFrom() :
                            percentOf(album.stats.minDate, album.minDate, album.maxDate),
                    album.stats == null ? dateSlider.getValueTo() :
                            percentOf(album.stats.maxDate, album.minDate, album.maxDate));

            dateSlider.setLabelFormatter (new LabelFormatter(){
                @Override
                public String getFormattedValue(float value) {
                    long dateValue = valueFromPercent(value, album.minDate, album.maxDate);
                    // The stored dates are multiplied by 1000 before formatting, so they are held
                    // in seconds.
                    return Utils.formatDate("yyyy/MM/dd", dateValue * 1000);
                }
            });
        } else {
            dateSlider.setEnabled(false);
        }

        return result;
    }

    /**
     * Sends null instead of stats, so the listener gets no bounds at all.
     */
    private void resetSearch() {
        if (listener != null) {
            listener.onSearch(null);
            dismiss();
        }
    }

    public interface SearchListener {
        void onSearch(AlbumStats stats);
    }
}
