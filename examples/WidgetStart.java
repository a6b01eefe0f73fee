import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import net.zenbetia.photowidget.R;
import net.zenbetia.photowidget.TestHost;
import net.zenbetia.photowidget.widgets.PhotoWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediastore.MediaStoreProvider;

/**
 * Does the launcher's part for one widget: puts the images of a folder into the media store,
 * adds a widget of the given size (dp), arrangement id and scale type, lets the provider and the
 * service draw it, and writes its first page to target/widget-page.png.
 * Run: mvn -B -q test -Dtest=WidgetStart -Dphotos=FOLDER [-Dsize=300x200] [-Darrangement=2] [-DscaleType=0]
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetStart {

    @Test
    public void start() throws Exception {
        File folder = new File(System.getProperty("photos", ""));
        if (!folder.isAbsolute()) {
            folder = new File("..", folder.getPath());  // relative to the repository root
        }
        String[] size = System.getProperty("size", "300x200").split("x");
        int width = Integer.parseInt(size[0]);
        int height = Integer.parseInt(size[1]);
        int arrangement = Integer.parseInt(System.getProperty("arrangement", "2"));
        int scaleType = Integer.parseInt(System.getProperty("scaleType", "0"));

        TestHost.mediaStore();
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(png|jpe?g|webp)"));
        if (files == null || files.length == 0) {
            throw new IllegalArgumentException("no images in " + folder.getCanonicalPath());
        }
        Arrays.sort(files);
        List<Long> ids = new ArrayList<>();
        for (File file : files) {
            ids.add(Long.parseLong(MediaStoreProvider.addImage(TestHost.app(), file, 1, folder.getName(),
                    file.lastModified() / 1000, 0).getLastPathSegment()));
        }

        int widgetId = 1;
        TestHost.bind(PhotoWidget.class, widgetId, width, height, width, height);
        TestHost.configure(widgetId, arrangement, scaleType, ids.stream().mapToLong(Long::longValue).toArray());
        TestHost.update(new PhotoWidget(), widgetId);

        ImageView page = TestHost.apply(TestHost.pages(widgetId).getViewAt(0)).findViewById(R.id.flipper_page_image_port);
        Bitmap bitmap = ((BitmapDrawable) page.getDrawable()).getBitmap();
        File out = new File("target/widget-page.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Widget " + width + "x" + height + " dp, arrangement " + arrangement + ", scale type "
                + scaleType + ", " + ids.size() + " photos from " + folder.getCanonicalPath()
                + "; first page: " + out.getAbsolutePath());
    }
}
