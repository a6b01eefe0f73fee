/*
 * Renders widget pages end to end through the remote views factory against a test media store,
 * then samples pixels of the resulting bitmaps. Photos are plain colours or red/blue halves, so a
 * colour sampled at a fractional position shows where and how a photo was drawn. The tests cover
 * arrangement, scale type, custom crop, rotation, transparency, spacing, corners, the other
 * orientation, caching across size changes and deleted photos, and how photos split into pages.
 * Settings change through set, which clears the widget's cached pages first, so each render
 * reflects the new value.
 */
package net.zenbetia.photowidget.services;

import static net.zenbetia.photowidget.TestHost.*;
import static org.junit.Assert.*;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RemoteViewsService;

import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.WidgetPhotoCache;
import net.zenbetia.photowidget.layout.CellGrid;
import net.zenbetia.photowidget.layout.PhotoRenderer;
import net.zenbetia.photowidget.layout.fill.FillLayout;
import net.zenbetia.photowidget.settings.PhotoWidgetPrefs;
import net.zenbetia.photowidget.widgets.PhotoWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class PhotoWidgetServiceTest {
    /**
     * The widget id every binding, setting and cache entry in these tests uses.
     */
    private static final int WIDGET = 21;

    @Before
    public void setUp() {
        mediaStore();
    }

    /**
     * Applies the factory's RemoteViews for the position, finds the ImageView for one orientation
     * and returns its bitmap. The cast throws ClassCastException if the drawable is not a
     * BitmapDrawable.
     */
    private static Bitmap page(RemoteViewsService.RemoteViewsFactory pages, int position, int imageId) {
        ImageView image = apply(pages.getViewAt(position)).findViewById(imageId);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * Asks for a new factory on each call, so the page reflects the current settings, and returns
     * the portrait image.
     */
    private static Bitmap portrait(int position) {
        return page(pages(WIDGET), position, R.id.flipper_page_image_port);
    }

    /**
     * Samples every fourth pixel in both directions and needs an exact match, alpha included. Any
     * area at least 4 pixels wide and tall is always hit, but thinner marks can be missed.
     */
    private static boolean shows(Bitmap bitmap, int color) {
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Changes a setting as saving it would, dropping the rendered pages. */
    private static void set(int key, Object value) {
        // Cleared before the write, so the next render cannot reuse a page drawn with the old
        // value.
        WidgetPhotoCache.getInstance(app()).clearWidget(WIDGET);
        String name = app().getString(key);
        // The value's runtime type chooses the SharedPreferences setter. Anything that is not an
        // Integer or a Boolean is cast to String.
        if (value instanceof Integer) {
            prefs(WIDGET).edit().putInt(name, (Integer) value).apply();
        } else if (value instanceof Boolean) {
            prefs(WIDGET).edit().putBoolean(name, (Boolean) value).apply();
        } else {
            prefs(WIDGET).edit().putString(name, (String) value).apply();
        }
    }

    /** A w x h photo, red on its left half and blue on its right, stored turned by this orientation. */
    private static long halves(int w, int h, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(RED);
        Paint paint = new Paint();
        paint.setColor(BLUE);
        // Blue starts at w / 2. With an odd w, integer division gives the extra column to blue.
        canvas.drawRect(w / 2, 0, w, h, paint);
        File file = new File(app().getCacheDir(), "halves.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Adds the file to the test media store with the given orientation and returns the ID
        // taken from the last segment of the returned content URI.
        return Long.parseLong(MediaStoreProvider.addImage(app(), file, 1, "Camera", 1000, orientation).getLastPathSegment());
    }

    @Test
    public void everyArrangementDrawsThePhotosInsideItsCells() throws Exception {
        long red = photo("red.png", RED);
        long blue = photo("blue.png", BLUE);
        // Both size slots are 600 x 300, so portrait pages are 600 wide.
        bind(PhotoWidget.class, WIDGET, 600, 300, 600, 300);
        // These arrangements give one photo per page: two photos make two pages, each with its
        // photo at the centre.
        for (int arrangement : new int[]{0, 100, 200}) {
            configure(WIDGET, arrangement, 2, red, blue);
            RemoteViewsService.RemoteViewsFactory pages = pages(WIDGET);
            assertEquals(2, pages.getCount());
            Bitmap first = page(pages, 0, R.id.flipper_page_image_port);
            assertEquals(600, first.getWidth());
            assertEquals(RED, color(first, 0.5f, 0.5f));
            assertEquals(BLUE, color(page(pages, 1, R.id.flipper_page_image_port), 0.5f, 0.5f));
            // a circle or hexagon leaves the corners empty
            assertEquals(arrangement == 0 ? RED : Color.TRANSPARENT, color(first, 0.05f, 0.05f));
        }
        // These arrangements put both photos on one page, so both colours must show somewhere on
        // it.
        for (int arrangement : new int[]{1, 2, 101, 201}) {
            configure(WIDGET, arrangement, 2, red, blue);
            RemoteViewsService.RemoteViewsFactory pages = pages(WIDGET);
            assertEquals(1, pages.getCount());
            Bitmap both = page(pages, 0, R.id.flipper_page_image_port);
            assertTrue("arrangement " + arrangement, shows(both, RED) && shows(both, BLUE));
        }
        // the grid has room for three photos side by side on this wide widget
        configure(WIDGET, 2, 2, red, blue);
        Bitmap grid = portrait(0);
        // Sampled at about a sixth, a half and five sixths of the width. The third column has no
        // photo, so it stays transparent.
        assertEquals(RED, color(grid, 0.17f, 0.5f));
        assertEquals(BLUE, color(grid, 0.5f, 0.5f));
        assertEquals(Color.TRANSPARENT, color(grid, 0.83f, 0.5f));
    }

    @Test
    public void scaleTypesCropFitFillOrUseTheCustomCrop() throws Exception {
        // A 200 x 100 photo, red on the left and blue on the right, on a square 160 x 160 widget.
        // With spacing and corner radius at 0, the photo can reach the edges.
        long photo = halves(200, 100, 0);
        bind(PhotoWidget.class, WIDGET, 160, 160, 160, 160);
        configure(WIDGET, 0, 0, photo);
        set(R.string.pref_spacing_btw_photos, 0);
        set(R.string.pref_photo_corner_radius, 0);

        // centre crop: the middle square of the photo, edge to edge
        Bitmap crop = portrait(0);
        // Centre crop keeps the middle 100 x 100 of the photo, x 50..150. Its left half (50..100)
        // is red and its right half is blue, so a quarter across is red and three quarters across
        // is blue, right up to the top and bottom edges.
        assertEquals(RED, color(crop, 0.25f, 0.02f));
        assertEquals(BLUE, color(crop, 0.75f, 0.98f));

        // fit inside: the whole photo, with empty bands above and below
        set(R.string.pref_photo_scale_type, "1");
        Bitmap fit = portrait(0);
        // Fit scales the 2:1 photo to 160 x 80, centred, leaving empty bands 40 pixels tall above
        // and below. y = 16 falls in the top band, while the middle row shows both halves.
        assertEquals(Color.TRANSPARENT, color(fit, 0.5f, 0.1f));
        assertEquals(RED, color(fit, 0.1f, 0.5f));
        assertEquals(BLUE, color(fit, 0.9f, 0.5f));

        // fill: stretched over the whole cell
        set(R.string.pref_photo_scale_type, "2");
        Bitmap fill = portrait(0);
        // Fill stretches the photo to 160 x 160, so points near the top and bottom edges still
        // carry it.
        assertEquals(RED, color(fill, 0.1f, 0.05f));
        assertEquals(BLUE, color(fill, 0.9f, 0.95f));

        // custom crop of the left half only
        set(R.string.pref_photo_scale_type, "3");
        set(R.string.pref_custom_crop, "{\"version\":1,\"left\":0.0,\"top\":0.0,\"right\":0.5,\"bottom\":1.0}");
        Bitmap custom = portrait(0);
        // The crop keeps x 0 to 0.5 of the photo, which is all red, so no blue pixel survives even
        // at the right of the cell.
        assertEquals(RED, color(custom, 0.9f, 0.5f));
        assertFalse(shows(custom, BLUE));
        // on a photo shown turned a quarter, red above blue, the left half keeps both
        configure(WIDGET, 0, 3, halves(800, 600, 90));
        custom = portrait(0);
        // Stored red-left and blue-right with orientation 90, the 800 x 600 photo displays as 600
        // x 800 with red above blue. The crop's left half holds both colours, so the crop is taken
        // from the photo as displayed. A crop of the stored pixels would be all red.
        assertEquals(RED, color(custom, 0.5f, 0.1f));
        assertEquals(BLUE, color(custom, 0.5f, 0.9f));
    }

    @Test
    public void rotationTransparencySpacingAndCornersApply() throws Exception {
        long photo = halves(200, 100, 0);
        bind(PhotoWidget.class, WIDGET, 160, 160, 160, 160);
        configure(WIDGET, 0, 2, photo);
        set(R.string.pref_photo_rotation, "90");
        set(R.string.pref_photo_transparency, 128);
        set(R.string.pref_spacing_btw_photos, 19);
        set(R.string.pref_photo_corner_radius, 50);
        Bitmap page = portrait(0);

        // turned a quarter clockwise: the left half is now on top
        assertEquals(255, Color.red(color(page, 0.5f, 0.3f)), 2);
        // Colour channels are checked within 2 of 255 to allow rounding in the half-transparent
        // pixels.
        assertEquals(255, Color.blue(color(page, 0.5f, 0.7f)), 2);
        // Alpha near 128 shows the transparency applied once; applying it twice would give about
        // 128 × 128 / 255 ≈ 64.
        assertEquals(128, Color.alpha(color(page, 0.5f, 0.3f)), 2);
        // a margin of 5% each side, and rounded corners inside it
        assertEquals(Color.TRANSPARENT, color(page, 0.5f, 0.02f));
        // 7% in from both edges lies inside the margin but is cut off by the rounded corner, while
        // 7% down at the middle of the top edge is painted.
        assertEquals(Color.TRANSPARENT, color(page, 0.07f, 0.07f));
        assertNotEquals(Color.TRANSPARENT, color(page, 0.5f, 0.07f));
        // centre crop applies the transparency once too
        set(R.string.pref_photo_scale_type, "0");
        // Without a scale type setting, alpha must still be about 128, not 64.
        assertEquals(128, Color.alpha(color(portrait(0), 0.5f, 0.3f)), 2);

        // drawn again, a renderer keeps its cells as laid out
        CellGrid grid = new CellGrid(new Point(100, 100), 1);
        new FillLayout().layoutFill(grid);
        PhotoRenderer renderer = new PhotoRenderer(app(), grid).setScaleType("2").setShrinkPercent(19);
        renderer.drawPhotos(Collections.singletonList(photo)).drawPhotos(Collections.singletonList(photo));
        assertEquals(new RectF(0, 0, 100, 100), new RectF(grid.getCells()[0].getRect()));
    }

    @Test
    public void theOtherOrientationShowsAMessageUnlessBothAreRendered() throws Exception {
        // The portrait slot is 160 x 160 and the landscape slot is 200 x 120, as the 200-wide
        // landscape page below shows.
        bind(PhotoWidget.class, WIDGET, 160, 160, 200, 120);
        configure(WIDGET, 0, 2, photo("red.png", RED));
        RemoteViewsService.RemoteViewsFactory pages = pages(WIDGET);
        // Only the portrait page carries the photo. The landscape image is a message page, dark
        // grey at its corner.
        assertEquals(RED, color(page(pages, 0, R.id.flipper_page_image_port), 0.5f, 0.5f));
        Bitmap landscape = page(pages, 0, R.id.flipper_page_image_land);
        assertEquals(Color.DKGRAY, color(landscape, 0.02f, 0.02f));

        set(R.string.pref_force_both_orientation, true);
        // With both orientations forced, the landscape page is rendered at its own width of 200
        // and shows the photo.
        landscape = page(pages(WIDGET), 0, R.id.flipper_page_image_land);
        assertEquals(200, landscape.getWidth());
        assertEquals(RED, color(landscape, 0.5f, 0.5f));
    }

    @Test
    public void pagesAreCachedPerSizeAndOriginalsStandInForDeletedPhotos() throws Exception {
        long red = photo("red.png", RED);
        long blue = photo("blue.png", BLUE);
        bind(PhotoWidget.class, WIDGET, 160, 160, 160, 160);
        configure(WIDGET, 0, 2, red, blue);
        set(R.string.pref_cache_photo_source, true);
        // Keeping originals is on while red is first rendered and off while blue is, so only red
        // has a kept original to fall back on.
        assertEquals(RED, color(portrait(0), 0.5f, 0.5f));
        set(R.string.pref_cache_photo_source, false);
        assertEquals(BLUE, color(portrait(1), 0.5f, 0.5f));
        for (long id : new long[]{red, blue}) {
            // Deletes both photos from the media store by their content URIs. From here on, only
            // rendered pages or a kept original can show them.
            app().getContentResolver().delete(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)), null, null);
        }

        // the rendered page is reused while the widget keeps its size
        assertEquals(BLUE, color(portrait(1), 0.5f, 0.5f));
        // a new size drops the rendered pages: the photo without a kept original shows its error
        AppWidgetManager.getInstance(app()).updateAppWidgetOptions(WIDGET, sizes(150, 150, 150, 150));
        // The error page is dark grey near its corner.
        assertEquals(Color.DKGRAY, color(portrait(1), 0.1f, 0.1f));
        // and the kept original stands in for the other
        assertEquals(RED, color(portrait(0), 0.5f, 0.5f));
    }

    @Test
    public void pagesSplitByCustomPageSizeAndGrid() throws Exception {
        // Seven red photos, paged on a 300 x 150 widget.
        long[] ids = new long[7];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = photo("p" + i + ".png", RED);
        }
        bind(PhotoWidget.class, WIDGET, 300, 150, 300, 150);
        configure(WIDGET, 1, 2, ids);
        // Custom paging with 3 photos a page splits seven into ceil(7 / 3) = 3 pages.
        PhotoWidgetPrefs.setCustomPagingOn(app(), WIDGET, true);
        PhotoWidgetPrefs.setCustomPageSize(app(), WIDGET, 3);
        assertEquals(3, pages(WIDGET).getCount());

        // A custom 2 x 2 grid holds 4 photos a page, so seven make ceil(7 / 4) = 2 pages.
        PhotoWidgetPrefs.setPhotoArrangement(app(), WIDGET, 2);
        PhotoWidgetPrefs.setCustomRowSize(app(), WIDGET, 2);
        PhotoWidgetPrefs.setCustomColumnSize(app(), WIDGET, 2);
        assertEquals(2, pages(WIDGET).getCount());

        // both orientations: a 2 x 2 grid either way keeps the pages paired
        set(R.string.pref_force_both_orientation, true);
        assertEquals(2, pages(WIDGET).getCount());
        // without custom paging each orientation has its own grid (3 and 2 photos a page here),
        // and positions run through every pair of their pages
        PhotoWidgetPrefs.setCustomPagingOn(app(), WIDGET, false);
        // Rebound with a 100 x 300 and a 300 x 400 slot. At 3 and 2 photos a page, the
        // orientations have ceil(7 / 3) = 3 and ceil(7 / 2) = 4 pages, and every pairing counts: 3
        // × 4 = 12.
        bind(PhotoWidget.class, WIDGET, 100, 300, 300, 400);
        assertEquals(12, pages(WIDGET).getCount());
    }
}
