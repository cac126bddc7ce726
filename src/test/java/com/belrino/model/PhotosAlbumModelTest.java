package com.belrino.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhotosAlbumModelTest {

    private static PhotoModel fill(PhotosAlbumModel album, int month, long time) {
        PhotoModel photo = album.getMainPhoto(month);
        photo.setCreatedAt(time);
        photo.setPath("/photos/month" + month + ".jpg");
        return photo;
    }

    @Test
    public void twelveMonthsEachWithAnEmptySlotOfItsOwn() {
        PhotosAlbumModel album = new PhotosAlbumModel();
        for (int month = 1; month <= 12; month++) {
            PhotoModel slot = album.getMainPhoto(month);
            // Months are numbered 1 to 12. Month 13 has no slot and gives null.
            assertEquals(month, slot.getMonth());
            assertFalse(slot.isPhotoValid());
        }
        assertNull(album.getMainPhoto(13));
        assertNull(album.getLatestPhoto());
    }

    @Test
    public void theLatestMonthLeadsAndAClearedPhotoEmptiesItsSlot() {
        PhotosAlbumModel album = new PhotosAlbumModel();
        PhotoModel march = fill(album, 3, 3000L);
        PhotoModel june = fill(album, 6, 1000L);

        // June leads although its time (1000) is earlier than March's (3000), so the latest is
        // chosen by month.
        assertSame(june, album.getLatestPhoto());
        assertSame(march, album.getPhotoModel(3, 3000L));
        // A lookup needs both month and time to match.
        assertNull(album.getPhotoModel(6, 3000L));

        assertTrue(album.clearPhoto(6, 1000L));
        assertFalse(album.getMainPhoto(6).isPhotoValid());
        assertSame(march, album.getLatestPhoto());
        // The slot is already empty, so a second clear reports false.
        assertFalse(album.clearPhoto(6, 1000L));
    }
}
