/*
 * Describes one layout arrangement with an id, label, help text, icon and thumbnail drawables and
 * a category number, and builds the fixed catalogue of them from string and drawable resources.
 * findById looks an id up in that catalogue, so the ids persisted by ArrangementPreference resolve
 * to a label and an icon.
 */
package net.zenbetia.photowidget.arrangementpicker;

import android.content.Context;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.ArrayList;
import java.util.List;

import net.zenbetia.photowidget.R;

public class Arrangement {

    public int id;
    public String label;
    public String helpText;
    public int iconRes;
    public int thumbRes;
    public int category;

    public Arrangement(int id, String label, String helpText, int iconRes, int thumbRes, int category) {
        this.id = id;
        this.label = label;
        this.helpText = helpText;
        this.iconRes = iconRes;
        this.thumbRes = thumbRes;
        this.category = category;
    }

    /**
     * A new list is built from resources on each call, so labels follow the current configuration.
     * Ids are grouped by hundreds (0–2, 100–101, 200–201) and are the values stored in
     * preferences, so renumbering an entry changes what stored values resolve to.
     */
    public static List<Arrangement> loadAll(Context c) {
        List<Arrangement> out = new ArrayList<>();

        out.add(new Arrangement(0, c.getString(R.string.arrangement_name_rectangle), c.getString(R.string.arrangement_help_rectangle), R.drawable.arg_rectangle, R.drawable.arg_thumb_rectangle, 0));
        out.add(new Arrangement(1, c.getString(R.string.arrangement_name_treemap), c.getString(R.string.arrangement_help_treemap), R.drawable.arg_treemap, R.drawable.arg_thumb_treemap, 1));
        out.add(new Arrangement(2, c.getString(R.string.arrangement_name_grid), c.getString(R.string.arrangement_help_grid), R.drawable.arg_grid, R.drawable.arg_thumb_grid, 2));

        out.add(new Arrangement(100, c.getString(R.string.arrangement_name_circle), c.getString(R.string.arrangement_help_circle), R.drawable.arg_circle, R.drawable.arg_thumb_circle, 0));
        out.add(new Arrangement(101, c.getString(R.string.arrangement_name_circular_grid), c.getString(R.string.arrangement_help_circular_grid), R.drawable.arg_circle_grid, R.drawable.arg_thumb_circle_grid, 2));

        out.add(new Arrangement(200, c.getString(R.string.arrangement_name_hexagon), c.getString(R.string.arrangement_help_hexagon), R.drawable.arg_hexagon, R.drawable.arg_thumb_hexagon, 0));
        out.add(new Arrangement(201, c.getString(R.string.arrangement_name_beehive), c.getString(R.string.arrangement_help_beehive), R.drawable.arg_beehive, R.drawable.arg_thumb_beehive, 2));

        return out;
    }

    public static Arrangement findById(Context context, int id) {
        List<Arrangement> arrangements = loadAll(context);
        for (Arrangement arg : arrangements) {
            if(arg.id == id) {
                return arg;
            }
        }
        // An unknown id falls back to the first entry, id 0. For example, findById(c, 3) returns
        // the rectangle entry rather than null.
        return arrangements.get(0);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
