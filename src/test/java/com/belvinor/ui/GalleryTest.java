/*
 * Robolectric tests drive the Gallery tab: the first album's picture grid and its load-more
 * button, the albums screen that replaces the grid's album, the paged viewer with its caption,
 * title and save-to-device option, and a thumbnail that cannot be loaded. openGallery creates the
 * harness only when the test has not already done so, which lets a test set stub data before
 * starting. It then starts the harness, opens the tab and waits for the grid to fill. tearDown
 * stops the harness if one was created.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.AppRun;
import com.belvinor.cache.FileCache;
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.ui.widget.ExtendedViewPager;
import com.belvinor.util.ALCUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The Gallery tab, its albums, the picture grid over pages and the paged viewer. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private AppRun run;

    @After
    public void tearDown() {
        if (run != null) {
            run.stop();
        }
    }

    private ImageGalleryActivity openGallery() throws Exception {
        // The last test creates the harness itself so it can replace the gallery data before
        // start().
        if (run == null) {
            run = new AppRun();
        }
        run.start();
        ImageGalleryActivity gallery = (ImageGalleryActivity) run.openTab("Gallery");
        run.waitFor(() -> grid(gallery).getAdapter().getCount() > 0);
        return gallery;
    }

    private static GridView grid(android.app.Activity a) {
        return (GridView) a.findViewById(ALCUtils.getResourceId("id", "gridview"));
    }

    private static View view(android.app.Activity a, String id) {
        return a.findViewById(ALCUtils.getResourceId("id", id));
    }

    @Test
    public void galleryShowsTheFirstAlbumsPicturesOverTwoPages() throws Exception {
        ImageGalleryActivity gallery = openGallery();
        // The first page shows two of the album's pictures, with the album name and its photo
        // count, and offers a load-more button.
        assertEquals(2, grid(gallery).getAdapter().getCount());
        assertTrue(AppRun.visibleTexts(gallery.getWindow().getDecorView()).containsAll(List.of("Our kitchen", "3 photos")));
        assertEquals(View.VISIBLE, view(gallery, "btn_load_more").getVisibility());

        view(gallery, "btn_load_more").performClick();
        // Load more brings the third picture; after settling, the button is gone.
        run.waitFor(() -> grid(gallery).getAdapter().getCount() == 3);
        run.settle();
        assertEquals(View.GONE, view(gallery, "btn_load_more").getVisibility());
    }

    @Test
    public void albumsScreenListsTheAlbumsAndTheChosenOneFillsTheGrid() throws Exception {
        ImageGalleryActivity gallery = openGallery();
        gallery.getToolbar().getMenu().performIdentifierAction(ALCToolbar.RIGHT_BUTTON1, 0);
        // The first right toolbar button starts the albums screen for a result, which run.open
        // then builds.
        Intent albumsIntent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        AlbumsActivity albums = (AlbumsActivity) run.open(albumsIntent);
        GridView albumGrid = grid(albums);
        run.waitFor(() -> albumGrid.getAdapter().getCount() == 2);
        View first = albumGrid.getAdapter().getView(0, null, albumGrid);
        View second = albumGrid.getAdapter().getView(1, null, albumGrid);
        // The current album, the first, is marked with its check view.
        assertEquals(View.VISIBLE, first.findViewById(ALCUtils.getResourceId("id", "album_check")).getVisibility());
        assertEquals(List.of("Events", "1 photo"), AppRun.visibleTexts(second));

        // Tapping an album finishes the albums screen. Its result is fed back to the gallery by
        // hand through receiveResult.
        albumGrid.performItemClick(second, 1, 1);
        assertTrue(albums.isFinishing());
        shadowOf(gallery).receiveResult(albumsIntent, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
        run.waitFor(() -> grid(gallery).getAdapter().getCount() == 1);
        assertTrue(AppRun.visibleTexts(gallery.getWindow().getDecorView()).containsAll(List.of("Events", "1 photo")));
    }

    @Test
    public void viewerOpensOnTheTappedPictureSwipesToTheNextAndSavesItToTheDevice() throws Exception {
        ImageGalleryActivity gallery = openGallery();
        GridView grid = grid(gallery);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ImagePagedActivity viewer = (ImagePagedActivity) run.settle();
        TextView caption = (TextView) view(viewer, "image_caption");
        ALCToolbar toolbar = (ALCToolbar) view(viewer, "toolbar_base");
        assertEquals("The wood-fired oven", caption.getText().toString());
        // The toolbar title shows the picture's position out of the total.
        assertEquals("1 of 2", toolbar.getTitle().toString());

        ((ExtendedViewPager) view(viewer, "image_paged_view")).setCurrentItem(1);
        assertEquals("Dough resting overnight", caption.getText().toString());
        assertEquals("2 of 2", toolbar.getTitle().toString());

        // The detail picture is downloaded before it can be saved.
        File detail = new File(FileCache.getFilePath("detail_" + FileCache.createFileName(run.server.getBaseUrl() + "images/photo_2.png")));
        run.waitFor(detail::isFile);
        toolbar.getMenu().performIdentifierAction(ALCToolbar.RIGHT_BUTTON1, 0);
        AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The toolbar's options dialog lists "Save to Albums" first.
        assertEquals("Save to Albums", options.getListView().getAdapter().getItem(0));
        shadowOf(options).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved image to Gallery", ShadowToast.getTextOfLatestToast());
        // The saved file is named after the picture's description.
        assertTrue(new File(FileCache.getDeviceGallaryDirectory(), "Dough resting overnight.png").isFile());
    }

    @Test
    public void aPictureTheServerCannotGiveKeepsTheThumbnailStub() throws Exception {
        run = new AppRun();
        // Custom gallery data holds one album with two photos; the second photo's image is one the
        // stub server has no file for.
        run.server.setData("gallery", "{\"Version\": \"7\", \"PerPage\": 4, \"albums\": [{\"album_id\": \"801\", \"albumname\": \"Our kitchen\", \"photo\": ["
                + "{\"ThumbnailImageUrl\": \"{{base}}images/photo_1.png\", \"DetailImageUrl\": \"{{base}}images/photo_1.png\", \"Description\": \"Oven\"},"
                + "{\"ThumbnailImageUrl\": \"{{base}}images/gone.png\", \"DetailImageUrl\": \"{{base}}images/gone.png\", \"Description\": \"Gone\"}]}]}");
        ImageGalleryActivity gallery = openGallery();
        GridView grid = grid(gallery);
        ImageView shown = (ImageView) grid.getAdapter().getView(0, null, grid);
        ImageView missing = (ImageView) grid.getAdapter().getView(1, null, grid);
        // A drawable not created from a resource id reports -1, so this waits until the first
        // thumbnail holds a downloaded image.
        run.waitFor(() -> shadowOf(shown.getDrawable()).getCreatedFromResId() == -1);
        run.settle();
        // The photo that could not be loaded still shows the ic_thumbnail drawable.
        assertEquals(ALCUtils.getResourceId("drawable", "ic_thumbnail"), shadowOf(missing.getDrawable()).getCreatedFromResId());
    }
}
