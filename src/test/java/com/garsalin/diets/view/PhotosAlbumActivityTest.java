package com.garsalin.diets.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrino.model.PhotoModel;
import com.belrino.model.PhotosAlbumModel;
import com.garsalin.diets.HostDatabase;
import com.garsalin.diets.StartAppTest;
import com.garsalin.diets.TestModels;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosAlbumActivityTest {

    private Application app;

    /** The host's gallery (MediaStore): answers a picked image's Uri with the file behind it. */
    public static class Gallery extends ContentProvider {
        private final String path;

        Gallery(String path) {
            this.path = path;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { path });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Saved models are reset before and after each test so an album or profile from one test
        // never shows up in another.
        TestModels.reset();
        HostDatabase.link(app);
        // the host has a camera, so the menu offers the album
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    @After
    public void tearDown() throws Exception {
        TestModels.reset();
    }

    /**
     * Writes a solid 60 x 90 JPEG. The parent directory is created first because the cache
     * directories may not exist yet.
     */
    private static File writeImage(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Puts the image in the month's slot, as the album itself does. */
    private static PhotoModel fill(PhotosAlbumModel album, int month, File image) {
        PhotoModel photo = album.getMainPhoto(month);
        photo.setCreatedAt(System.currentTimeMillis() + month);
        photo.setPath(image.getPath());
        return photo;
    }

    /** Taps an empty month and picks "take a photo" (1) or "select from gallery" (0). */
    private static ShadowActivity.IntentForResult addTo(PhotosAlbumActivity album, GridView grid, int month, int source) {
        // Grid positions are zero-based, so month 3 is position 2.
        grid.performItemClick(null, month - 1, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(source);
        return shadowOf(album).getNextStartedActivityForResult();
    }

    /**
     * Child views only exist after populateItems, and child month - 1 is the cell for that month.
     */
    private static boolean showsPhoto(GridView grid, int month) {
        shadowOf(grid).populateItems();
        View cell = grid.getChildAt(month - 1);
        return cell.findViewById(R.id.belly_album_grid_photo).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theCameraAndTheGalleryFillTwoMonthsAndAnEmptyAnswerIsRefused() throws Exception {
        MyDietPlanActivity diet = Robolectric.buildActivity(MyDietPlanActivity.class).setup().get();
        Intent intent = ProfileActivityTest.openFromMenu(diet, app.getString(R.string.photos_album));
        PhotosAlbumActivity album = Robolectric.buildActivity(PhotosAlbumActivity.class, intent).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.progress_album_gridview);
        // There is one cell per month.
        assertEquals(12, grid.getAdapter().getCount());

        // month 3: the host's camera writes its picture where the app asked
        ShadowActivity.IntentForResult camera = addTo(album, grid, 3, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The image is written at the Uri the app put in EXTRA_OUTPUT before RESULT_OK is
        // delivered, because the album reads that file on the result.
        writeImage(new File(output.getPath()), Color.RED);
        shadowOf(album).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.added), ShadowToast.getTextOfLatestToast());

        // month 7: the host's gallery answers with a picked image, which the album copies
        File picked = writeImage(new File(app.getCacheDir(), "picked.jpg"), Color.BLUE);
        ShadowContentResolver.registerProviderInternal("media", new Gallery(picked.getPath()));
        ShadowActivity.IntentForResult gallery = addTo(album, grid, 7, 0);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(album).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        // refused: a gallery answer with no image in it
        gallery = addTo(album, grid, 9, 0);
        // An answer with no data Uri is refused with the corrupted-image toast, and month 9 stays
        // empty.
        shadowOf(album).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent());
        assertEquals(app.getString(R.string.error_corrupted_image), ShadowToast.getTextOfLatestToast());

        StartAppTest.settle();
        StartAppTest.saveScreen(album, new File("target/screens/album-two-months.png"));
        assertTrue(showsPhoto(grid, 3));
        assertTrue(showsPhoto(grid, 7));
        assertFalse(showsPhoto(grid, 9));
        PhotosAlbumModel saved = BaseActivity.getSavedBellyAlbumModel(app);
        // The camera photo is kept at the output path the app chose.
        assertEquals(output.getPath(), saved.getMainPhoto(3).getPath());
        File copy = new File(saved.getMainPhoto(7).getPath());
        // The gallery image is copied into a new file. The album does not point at the picked
        // file.
        assertTrue(copy.exists() && !copy.equals(picked));
        assertFalse(saved.getMainPhoto(9).isPhotoValid());
    }

    @Test
    public void theViewerShowsSharesAndDeletesAPhotoAndTheAlbumFollows() throws Exception {
        File image = writeImage(new File(app.getExternalCacheDir(), "month5.jpg"), Color.RED);
        PhotosAlbumModel saved = new PhotosAlbumModel();
        PhotoModel photo = fill(saved, 5, image);
        BaseActivity.saveBellyAlbumModel(saved, app);
        PhotosAlbumActivity album = Robolectric.buildActivity(PhotosAlbumActivity.class).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.progress_album_gridview);

        // Position 4 is month 5.
        grid.performItemClick(null, 4, 0);
        ShadowActivity.IntentForResult open = shadowOf(album).getNextStartedActivityForResult();
        // The viewer gets the photo's createdAt, not its path.
        assertEquals(photo.getCreatedAt().longValue(), open.intent.getLongExtra("EXTRAS_DATA", 0));
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, open.intent).setup().get();
        StartAppTest.settle();
        StartAppTest.saveScreen(viewer, new File("target/screens/photo-viewer.png"));
        assertEquals(app.getString(R.string.month) + " 5",
                ((TextView) viewer.findViewById(R.id.photo_viewer_bottom_text)).getText().toString());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) viewer.findViewById(R.id.photo_viewer_image)).getDrawable();
        // 60 is the width writeImage used, so a small photo is shown at full size.
        assertEquals(60, shown.getBitmap().getWidth());

        viewer.findViewById(R.id.photo_viewer_bottom_icon_share).performClick();
        // The share intent is wrapped in a chooser, so the ACTION_SEND intent is unwrapped from
        // EXTRA_INTENT.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));

        viewer.findViewById(R.id.photo_viewer_bottom_icon_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion runs from the dialog's click, so the main looper is idled before the file
        // and finish state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());
        assertFalse(image.exists());
        // The viewer's result is handed to the album by hand, so the album gets the same code and
        // data the viewer set.
        shadowOf(album).receiveResult(open.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertFalse(showsPhoto(grid, 5));
        assertFalse(BaseActivity.getSavedBellyAlbumModel(app).getMainPhoto(5).isPhotoValid());
    }

    @Test
    public void theViewerDecodesACameraSizedPhotoScaledDown() throws Exception {
        File image = new File(app.getExternalCacheDir(), "month6.jpg");
        image.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(image);
        // This is a camera-sized picture, far larger than the viewer's target. 1600 / 4 gives the
        // 400 checked below.
        Bitmap.createBitmap(1600, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        PhotosAlbumModel saved = new PhotosAlbumModel();
        PhotoModel photo = fill(saved, 6, image);
        BaseActivity.saveBellyAlbumModel(saved, app);
        // The viewer is opened directly with the createdAt and position extras the album would
        // send.
        Intent open = new Intent(app, PhotoViewerActivity.class)
                .putExtra("EXTRAS_DATA", photo.getCreatedAt().longValue()).putExtra("EXTRAS_POSITION", 6);
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, open).setup().get();
        StartAppTest.settle();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) viewer.findViewById(R.id.photo_viewer_image)).getDrawable();
        // the viewer asks for about 320 x 480, so the photo is read at a quarter of its size
        assertEquals(400, shown.getBitmap().getWidth());
    }

    @Test
    public void theMenuHeaderShowsTheLatestPhotoAndOpensTheAlbumAndTheProfile() throws Exception {
        PhotosAlbumModel saved = new PhotosAlbumModel();
        fill(saved, 2, writeImage(new File(app.getExternalCacheDir(), "month2.jpg"), Color.RED));
        fill(saved, 4, writeImage(new File(app.getExternalCacheDir(), "month4.jpg"), Color.BLUE));
        BaseActivity.saveBellyAlbumModel(saved, app);
        MyDietPlanActivity diet = Robolectric.buildActivity(MyDietPlanActivity.class).setup().get();
        diet.findViewById(R.id.header_slide_menu_btn).performClick();
        // The clock advances 300 ms after the menu button is tapped, before the header is
        // screenshotted and read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        StartAppTest.settle();
        StartAppTest.saveScreen(diet, new File("target/screens/menu-header.png"));
        ListView menu = (ListView) diet.findViewById(R.id.slide_menu_list);
        shadowOf(menu).populateItems();
        View header = menu.getChildAt(0);
        ImageView latest = (ImageView) header.findViewById(R.id.slide_menu_row_top_page_image);
        assertEquals(View.VISIBLE, latest.getVisibility());
        // month 4's blue picture, not month 2's red one
        Bitmap shown = ((BitmapDrawable) latest.getDrawable()).getBitmap();
        // Only the centre pixel is checked, with loose bounds, because JPEG compression shifts
        // colours slightly.
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);

        latest.performClick();
        assertEquals(PhotosAlbumActivity.class.getName(), shadowOf(diet).getNextStartedActivity().getComponent().getClassName());
        // A fresh activity is built because the first one has already started the album, and the
        // profile tap is checked on its own menu.
        MyDietPlanActivity again = Robolectric.buildActivity(MyDietPlanActivity.class).setup().get();
        menu = (ListView) again.findViewById(R.id.slide_menu_list);
        shadowOf(menu).populateItems();
        menu.getChildAt(0).findViewById(R.id.slide_menu_row_top_page_layout).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGalleryAnswerWithoutAReadableImageIsRefused() throws Exception {
        PhotosAlbumActivity album = Robolectric.buildActivity(PhotosAlbumActivity.class).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.progress_album_gridview);
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));

        // the gallery has no row for the picked image
        ShadowContentResolver.registerProviderInternal("media", new Gallery(null) {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            }
        });
        shadowOf(album).receiveResult(addTo(album, grid, 7, 0).intent, Activity.RESULT_OK, picked);
        assertEquals(app.getString(R.string.error_corrupted_image), ShadowToast.getTextOfLatestToast());
        assertFalse(BaseActivity.getSavedBellyAlbumModel(app).getMainPhoto(7).isPhotoValid());

        // the album was recreated while the gallery was open, so no month is selected
        File image = writeImage(new File(app.getCacheDir(), "picked.jpg"), Color.BLUE);
        ShadowContentResolver.registerProviderInternal("media", new Gallery(image.getPath()));
        // A new instance has no month selected, because the pick was never started from it, so
        // onActivityResult is called on it directly.
        PhotosAlbumActivity recreated = Robolectric.buildActivity(PhotosAlbumActivity.class).setup().get();
        recreated.onActivityResult(200, Activity.RESULT_OK, picked);
        // Without a selected month, the generic error toast appears, not the corrupted-image one,
        // and nothing is saved.
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(BaseActivity.getSavedBellyAlbumModel(app).getMainPhoto(7).isPhotoValid());
    }
}
